/*
 * Passes every message posted to this handler on to ActivityMain.handleCommand.
 */
package com.ralmeto.timtomtiagooblyne;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final ActivityMain activity;

    MainHandler(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleCommand(msg);
    }
}
