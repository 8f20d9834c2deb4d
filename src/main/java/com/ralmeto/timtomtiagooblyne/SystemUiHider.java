package com.ralmeto.timtomtiagooblyne;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Hides the system bars on ActivityMain's window, adding each flag only on API levels that define
 * it.
 */
class SystemUiHider implements Runnable {
    final ActivityMain activity;

    SystemUiHider(ActivityMain activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void run() {
        // Starts from the current flags, so bits set elsewhere are kept.
        int newUiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        // Navigation bar hiding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Stable layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        // Status bar hiding, layout behind the system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // Immersive mode.
        // Note that this flag doesn't do anything by itself, it only augments the behavior
        // of HIDE_NAVIGATION and FLAG_FULLSCREEN.
        // Sticky immersive mode makes the navigation and status bars
        // semi-transparent, and the UI flag does not get cleared when the user interacts with
        // the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // All gathered flags are applied in a single call.
        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
}
