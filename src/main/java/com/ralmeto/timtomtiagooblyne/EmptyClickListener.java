/*
 * Dialog button listener that closes the dialog and does nothing else.
 */
package com.ralmeto.timtomtiagooblyne;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final ActivityMain activity;

    EmptyClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
