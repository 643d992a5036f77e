package com.elnezo.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.drareria.pay.utils.EncryptionUtils;
import com.pelvivia.util.AppUtil2;

import org.json.JSONObject;

/**
 * Request encoding and the device description sent with business requests.
 */
public class DataUtils {

    /** Encodes a request body with the shared protocol key; "" when it cannot. */
    public static String strCode(String str) {
        try {
            return EncryptionUtils.strCode(str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Encodes the voucher payload of the pay page, in the same scheme. */
    public static String strCodeVoucher(String str) {
        return strCode(str);
    }

    public static JSONObject getSDKInfo(String gameId, Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("gameId", gameId);
            info.put("sdkVersion", PhoneData.SDKVERSION);
            info.put("sdkVerCode", PhoneData.SDKVERSIONCODE);
            info.put("platform", PhoneData.PLATFORM);
            info.put("mid", PhoneData.MID);
            info.put("channel", getChannelStr(context));
            info.put("packageName", context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("appVersionName", packageInfo.versionName);
            info.put("appVersionCode", packageInfo.versionCode);
            info.put("osVerName", Build.VERSION.RELEASE);
            info.put("osVerCode", Build.VERSION.SDK_INT);
            info.put("brand", DeviceUtils.getBrand());
            info.put("model", DeviceUtils.getModel());
            info.put("resolution", DeviceUtils.getResolution(context));
            info.put("netinfo", DeviceUtils.getNetworkType(context));
            info.put("adid", DeviceUtils.getAndroidId(context));
            info.put("oaid", DeviceUtils.get50OAID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /** The channel id from the APK's meta-data "channel"; "" when there is none. */
    public static String getChannelStr(Context context) {
        String channel = AppUtil2.getMetaData(context, "channel");
        return channel == null ? "" : channel;
    }
}
