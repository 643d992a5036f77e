#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks each AAR's classes onto the class path, makes R with
# Debian's aapt, and writes the config that tells Robolectric where the app's resources are.
set -euo pipefail
base=$1; t=$2
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for a in "$t"/aar/*.aar; do
  n=$(basename "$a" .aar)
  rm -rf "$t/aar/$n"; mkdir -p "$t/aar/$n"
  unzip -qo "$a" -d "$t/aar/$n"
  if [ -f "$t/aar/$n/classes.jar" ]; then unzip -qo "$t/aar/$n/classes.jar" -d "$t/classes" -x 'META-INF/*'; fi
done
aapt package -f -m --auto-add-overlay --extra-packages androidx.appcompat:androidx.core:androidx.gridlayout:com.bumptech.glide \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$t/aar/appcompat/res" -S "$t/aar/core/res" -S "$t/aar/glide/res" -S "$t/aar/gridlayout/res" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.elnezo\n' \
  "$base/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
