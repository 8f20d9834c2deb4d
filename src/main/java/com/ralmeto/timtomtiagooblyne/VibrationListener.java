/*
 * Handles the vibration switch in the settings screen. It stores the new state in the shared
 * GameProgress, updates the switch summary to match (message 19 when on, 20 when off), and
 * persists the change. It is attached only on devices that have a vibrator.
 */
package com.ralmeto.timtomtiagooblyne;

import android.preference.Preference;
import android.preference.SwitchPreference;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

/**
 * Vibration preference change listener<br>
 * Obsługa zmiany wibracji
 */
class VibrationListener implements Preference.OnPreferenceChangeListener {
    final ActivityPreference activity;
    final GameProgress data;
    final SwitchPreference vibrationPreference;

    VibrationListener(ActivityPreference activity, GameProgress data, SwitchPreference vibrationPreference) {
        this.activity = activity;
        this.data = data;
        this.vibrationPreference = vibrationPreference;
    }

    @Override
    public boolean onPreferenceChange(Preference pr, Object newValue) {
        // The new value is parsed from its string form: "true" in any case gives true, and any
        // other text gives false.
        data.isVibrate = Boolean.parseBoolean(newValue.toString());
        if (data.isVibrate) vibrationPreference.setSummary(LocalizedText.getMessage(19));
        else vibrationPreference.setSummary(LocalizedText.getMessage(20));
        data.save();
        // True accepts the change, so the switch shows the new state.
        return true;
    }
}
