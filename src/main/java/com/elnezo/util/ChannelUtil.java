package com.elnezo.util;

import android.content.Context;

import com.elnezo.http.DataUtils;

import java.util.Locale;

public class ChannelUtil {

    /**
     * True for a VIP channel package: the channel id in the APK's meta-data contains "vip"
     * (any case).
     */
    public static boolean isVipChannel(Context context) {
        String channel = DataUtils.getChannelStr(context);
        return channel != null && channel.toLowerCase(Locale.US).contains("vip");
    }
}
