package com.elnezo.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * Turns each connectivity change into a NetworkConnEvent telling whether a network is now
 * connected. The sticky broadcast replayed on registering is no change, so it is not passed on
 * (DownloadDialogActivity would otherwise restart the download it has just begun).
 */
public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        EventBus.getDefault().post(new NetworkConnEvent(Utils.isNetworkAvailable(context)));
    }
}
