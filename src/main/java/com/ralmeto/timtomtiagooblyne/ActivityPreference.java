/*
 * Builds the settings screen from the preference XML and gives each entry a localized title and
 * summary by message number. Volume and vibration entries read from the shared GameProgress
 * object, and their listeners write changes back to it. The buy-gold and remove-ads entries both
 * open the purchase screen, and the about entry opens the about screen. On a device without a
 * vibrator, vibration is switched off, saved, and locked.
 */
package com.ralmeto.timtomtiagooblyne;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

/**
 * Preference activity<br>
 * Preference
 */
public class ActivityPreference extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        // Called before any LocalizedText.getMessage lookup in this method.
        LocalizedText.detectLanguage(getBaseContext());

        super.onCreate(savedInstanceState);
        // Every findPreference key below must exist in this XML. A missing key returns null, and
        // the next setTitle call then throws NullPointerException.
        addPreferencesFromResource(R.xml.preference);

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The same GameProgress object is passed to every listener below, so their changes all
        // land in one shared state.
        GameProgress data = ApplicationGooblyne.getData();
        Preference preference;

        //Audio
        preference = findPreference("audio");
        preference.setTitle(LocalizedText.getMessage(11));

        //Sound Volume
        preference = findPreference("volumeSound");
        preference.setTitle(LocalizedText.getMessage(9));
        preference.setSummary(LocalizedText.getMessage(10));
        // Seeds the slider default from the saved progress. SoundVolumeListener then saves each
        // new value into the same object.
        preference.setDefaultValue(data.volumeSound);
        preference.setOnPreferenceChangeListener(new SoundVolumeListener(this, data));

        //Music Volume
        preference = findPreference("volumeMusic");
        preference.setTitle(LocalizedText.getMessage(12));
        preference.setSummary(LocalizedText.getMessage(13));
        preference.setDefaultValue(data.volumeMusic);
        preference.setOnPreferenceChangeListener(new MusicVolumeListener(this, data));

        //Web pages
        preference = findPreference("webpage");
        preference.setTitle(LocalizedText.getMessage(14));

        preference = findPreference("webpage1");
        preference.setTitle(LocalizedText.getMessage(15));

        preference = findPreference("webpage2");
        preference.setTitle(LocalizedText.getMessage(16));

        preference = findPreference("webpage3");
        preference.setTitle(LocalizedText.getMessage(29));

        //Preferences
        preference = findPreference("preference");
        preference.setTitle(LocalizedText.getMessage(17));

        //Other
        preference = findPreference("other");
        preference.setTitle(LocalizedText.getMessage(31));

        //App
        preference = findPreference("app");
        preference.setTitle(LocalizedText.getMessage(32));

        //Buy gold
        preference = findPreference("buygold");
        preference.setTitle(LocalizedText.getMessage(49));
        preference.setSummary(LocalizedText.getMessage(50));
        // Both the buy-gold and remove-ads listeners open ActivityBuy.
        preference.setOnPreferenceClickListener(new BuyClickListener(this));

        //Remove advertising
        preference = findPreference("adsoff");
        preference.setTitle(LocalizedText.getMessage(47));
        preference.setSummary(LocalizedText.getMessage(48));
        preference.setOnPreferenceClickListener(new AdsOffClickListener(this));

        //About app
        preference = findPreference("about");
        preference.setTitle(LocalizedText.getMessage(30));
        preference.setOnPreferenceClickListener(new AboutClickListener(this));

        //Is Vibrate
        SwitchPreference vibrationPreference = (SwitchPreference) findPreference("preference1");
        vibrationPreference.setTitle(LocalizedText.getMessage(18));
        // The vibrator is looked up through the application context kept by ApplicationGooblyne.
        Vibrator v = (Vibrator) ApplicationGooblyne.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator, the flag is forced off and saved, and the switch is unchecked and
        // disabled. No change listener is attached, so the switch cannot be turned back on.
        if (!v.hasVibrator()) {
            data.isVibrate = false;
            data.save();
            vibrationPreference.setChecked(false);
            vibrationPreference.setSummary(LocalizedText.getMessage(21));
            vibrationPreference.setEnabled(false);
        } else {
            // The switch mirrors the saved flag: summary 19 when on, 20 when off.
            // VibrationListener keeps this summary in step after each toggle.
            vibrationPreference.setChecked(data.isVibrate);
            if (data.isVibrate)
                vibrationPreference.setSummary(LocalizedText.getMessage(19));
            else
                vibrationPreference.setSummary(LocalizedText.getMessage(20));
            vibrationPreference.setOnPreferenceChangeListener(new VibrationListener(this, data, vibrationPreference));
        }

    }

}
