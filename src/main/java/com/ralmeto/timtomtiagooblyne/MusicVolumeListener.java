/*
 * Saves a music volume change from the settings screen into the shared GameProgress and persists
 * it right away.
 */
package com.ralmeto.timtomtiagooblyne;

import android.preference.Preference;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;

/**
 * Music preference change listener<br>
 * Obsługa zmiany muzyki
 */
class MusicVolumeListener implements Preference.OnPreferenceChangeListener {
    final ActivityPreference activity;
    final GameProgress data;

    MusicVolumeListener(ActivityPreference activity, GameProgress data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public boolean onPreferenceChange(Preference pr, Object newValue) {
        // The new value must be an Integer. Any other type throws ClassCastException before
        // anything is saved.
        data.volumeMusic = (Integer) newValue;
        data.save();
        // True accepts the change, so the preference stores the new value too.
        return true;
    }
}
