package com.ralmeto.timtomtiagooblyne;

import android.content.Intent;
import android.preference.Preference;

/**
 * AdsOff preference change listener<br>
 * Obsługa wyłączaniu reklam
 */
class AdsOffClickListener implements Preference.OnPreferenceClickListener {
    final ActivityPreference preference;

    AdsOffClickListener(ActivityPreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.preference.startActivity(new Intent(this.preference.getApplicationContext(), ActivityBuy.class));
        // Returning false marks the click as not handled, so the preference's own click handling
        // still runs after ActivityBuy is started.
        return false;
    }
}
