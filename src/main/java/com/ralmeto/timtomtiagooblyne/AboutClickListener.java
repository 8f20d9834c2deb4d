package com.ralmeto.timtomtiagooblyne;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference about application.<br>
 * Preferencja o aplikacji
 */
class AboutClickListener implements Preference.OnPreferenceClickListener {

    final ActivityPreference preference;

    AboutClickListener(ActivityPreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference pr) {
        preference.startActivity(new Intent(preference.getApplicationContext(), ActivityAbout.class));
        // Returning false marks the click as not handled, so the preference's own click handling
        // still runs after ActivityAbout is started.
        return false;
    }
}
