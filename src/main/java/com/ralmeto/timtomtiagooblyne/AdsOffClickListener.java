/*
 * Opens the purchase screen when the remove-ads preference is clicked. It goes to the same
 * ActivityBuy destination as the buy-gold entry.
 */
package com.ralmeto.timtomtiagooblyne;

import android.content.Intent;
import android.preference.Preference;

/**
 * AdsOff preference change listener<br>
 * Obsługa wyłączaniu reklam
 */
class AdsOffClickListener implements Preference.OnPreferenceClickListener {
    final ActivityPreference activity;

    AdsOffClickListener(ActivityPreference activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.activity.startActivity(new Intent(this.activity.getApplicationContext(), ActivityBuy.class));
        // False leaves the click unconsumed so the preference's default handling still runs.
        return false;
    }
}
