/*
 * Opens the about screen when its preference is clicked, starting ActivityAbout from the
 * preference activity's application context.
 */
package com.ralmeto.timtomtiagooblyne;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference about application.<br>
 * Preferencja o aplikacji
 */
class AboutClickListener implements Preference.OnPreferenceClickListener {

    final ActivityPreference activity;

    AboutClickListener(ActivityPreference activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference pr) {
        activity.startActivity(new Intent(activity.getApplicationContext(), ActivityAbout.class));
        // Returning false leaves the click unconsumed, so the preference's own default click
        // handling still runs.
        return false;
    }
}
