package com.elnezo.update;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A newer build of the game that must be installed: where to download it, the name of its file
 * (without ".apk"), its size as shown ("12.3M"), its MD5, its package, version name and code.
 */
public class UpdateInfo implements Serializable {

    public String url;
    public String filename;
    public String fileLength;
    public String fileMd5;
    public String packageName;
    public String version;
    public int versionCode;

    public void parseObject(JSONObject info) {
        url = info.optString("url");
        filename = info.optString("filename");
        fileLength = info.optString("fileLength");
        fileMd5 = info.optString("fileMd5");
        packageName = info.optString("packageName");
        version = info.optString("version");
        versionCode = info.optInt("versionCode");
    }
}
