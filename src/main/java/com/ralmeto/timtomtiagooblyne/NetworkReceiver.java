package com.ralmeto.timtomtiagooblyne;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ActivityMain for CONNECTIVITY_ACTION while it is resumed; every change makes it
 * read the network state again.
 */
class NetworkReceiver extends BroadcastReceiver {
    final ActivityMain activity;

    NetworkReceiver(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateNetworkState();
    }
}
