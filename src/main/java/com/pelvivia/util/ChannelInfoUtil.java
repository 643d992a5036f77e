package com.pelvivia.util;

import android.content.Context;

import com.pelvivia.WlbConfigure;

/**
 * Channel values put into the report header.
 */
public class ChannelInfoUtil {

    /**
     * The APK's meta-data "channel", or null when it has none.
     */
    public static String getChannel(Context context) {
        return AppUtil2.getMetaData(context, "channel");
    }

    /**
     * The value given to WlbConfigure.setMainChannel.
     */
    public static String getMainChannel(Context context) {
        return WlbConfigure.getMainChannel();
    }
}
