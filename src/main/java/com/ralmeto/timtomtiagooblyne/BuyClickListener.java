package com.ralmeto.timtomtiagooblyne;

import android.content.Intent;
import android.preference.Preference;

/**
 * Buy preference change listener<br>
 * Obsługa kupowania
 */
class BuyClickListener implements Preference.OnPreferenceClickListener {
    final ActivityPreference preference;

    BuyClickListener(ActivityPreference preference) {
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
