/*
 * Saves a sound volume change from the settings screen into the shared GameProgress and persists
 * it right away.
 */
package com.ralmeto.timtomtiagooblyne;

import android.preference.Preference;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;

/**
 * Sound preference change listener<br>
 * Obsługa zmiany dźwięku
 */
class SoundVolumeListener implements Preference.OnPreferenceChangeListener {
    final ActivityPreference activity;
    final GameProgress data;

    SoundVolumeListener(ActivityPreference activity, GameProgress data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value must be an Integer. Any other type throws ClassCastException before
        // anything is saved.
        data.volumeSound = (Integer) newValue;
        data.save();
        return true;
    }
}
