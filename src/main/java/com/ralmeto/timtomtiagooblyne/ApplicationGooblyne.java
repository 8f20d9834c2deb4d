/*
 * Application subclass that holds the process-wide state. It keeps a static reference to itself as
 * a global Context, a lazily created GameProgress shared by all screens, and a record of which
 * activity is in front. Activities set the record on resume and clear it on pause or destroy.
 * getContext and isLargeScreen return or use the instance saved in onCreate, so they need the
 * application to have been created.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;

public class ApplicationGooblyne extends Application {

    /**
     * Set in onCreate. Stays null until the application object exists.
     */
    static private ApplicationGooblyne instance;
    static private GameProgress data;
    /**
     * Written by activities in onResume and cleared by them in onPause and onDestroy.
     */
    private Activity currentActivity = null;

    /**
     * Get context<br>
     * Pobierz context
     *
     * @return
     */
    public static Context getContext() {
        return ApplicationGooblyne.instance;
    }

    /**
     * Get data<br>
     * Pobierz dane
     *
     * @return
     */
    static public GameProgress getData() {
        // Created on first call. Every later call returns the same object, so all screens and
        // listeners share one progress state.
        if (data == null) data = new GameProgress();
        return data;
    }

    /**
     * Check for a large screen<br>
     * Sprawdź czy duży ekran
     *
     * @return
     */
    static public boolean isLargeScreen() {
        // The size class is masked out of screenLayout. LARGE and XLARGE give true, while SMALL
        // and NORMAL give false.
        return ((instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void clearCurrentActivity(Activity activity) {
        // Clears only if the caller is the activity recorded now. A late pause from an activity
        // that another one has already replaced leaves the newer record in place.
        if ((currentActivity != null) && (currentActivity.equals(activity)))
            currentActivity = null;
    }


    @Override
    public void onCreate() {
        // Assigned before super.onCreate so the static accessors work from the start.
        instance = this;
        super.onCreate();
    }

}
