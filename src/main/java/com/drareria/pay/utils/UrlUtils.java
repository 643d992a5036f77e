/*
 * Small URL and intent helpers. isHttpUrl checks case-sensitively for an "http:" or "https:"
 * prefix and is false for null. deviceCanHandleIntent reports whether any activity resolves the
 * intent.
 */
package com.drareria.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class UrlUtils {

	public static boolean isHttpUrl(final String url) {
		return null != url
				&& (url.startsWith("http:") || url.startsWith("https:"));
	}

	public static boolean deviceCanHandleIntent(final Context context,
			final Intent intent) {
		// Stays false when there is no package manager, no activity matches, or the query throws
		// anything.
		boolean result = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (null == packageManager) {
				return result;
			}
			List<ResolveInfo> activities = packageManager.queryIntentActivities(
					intent, 0);
			if (null != activities && !activities.isEmpty()) {
				result = true;
			}
		} catch (Throwable th) {
			// ignore
		}
		return result;
	}
}
