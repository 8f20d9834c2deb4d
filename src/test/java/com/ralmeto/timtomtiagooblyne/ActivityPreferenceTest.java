/*
 * Robolectric tests for ActivityPreference, the settings list. open() builds the activity through
 * setup, and tap() clicks the list row that holds a given preference. The tests then read the
 * preference's state, the in-memory GameProgress and a freshly built GameProgress, which shows
 * what was saved. nextStarted() turns the intent started by a row into one comparable string, and
 * find() digs a widget out of a row's view hierarchy.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.SeekBarPreference;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityPreferenceTest {

    @Before
    public void freshProgress() {
        GameScreen.freshPlayer();
    }

    private static ActivityPreference open() {
        return Robolectric.buildActivity(ActivityPreference.class).setup().get();
    }

    /** Taps the row of a key in the settings list. */
    private static void tap(ActivityPreference settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // This compares by identity, because the adapter's items are the Preference objects
            // that findPreference returns.
            if (adapter.getItem(i) == settings.findPreference(key)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A key with no row in the list fails the test here, rather than passing silently without
        // a click.
        throw new AssertionError("no row " + key);
    }

    private static String nextStarted(ActivityPreference settings) {
        Intent next = shadowOf(settings).getNextStartedActivity();
        // An explicit intent gives its class name and an implicit one gives its action and data
        // URI, so a single string comparison covers both kinds.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // This is a depth-first search in child order that returns the first view of the type, or
        // null when the tree has none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachVolumeSliderSavesItsValue() {
        ActivityPreference settings = open();
        GameProgress data = ApplicationGooblyne.getData();
        for (String key : new String[] {"volumeSound", "volumeMusic"}) {
            SeekBarPreference slider = (SeekBarPreference) settings.findPreference(key);
            // getView builds the slider's row so the SeekBar inside it can be moved.
            SeekBar bar = find(slider.getView(null, settings.getListView()), SeekBar.class);
            bar.setProgress(7);
            // What the seek bar tells its preference when the player drags it.
            slider.onProgressChanged(bar, 7, true);
        }
        assertEquals(7, data.volumeSound);
        assertEquals(7, data.volumeMusic);
        // A new GameProgress checks that the slider values reached storage, not only the shared
        // instance.
        GameProgress saved = new GameProgress();
        assertEquals(7, saved.volumeSound);
        assertEquals(7, saved.volumeMusic);
    }

    @Test
    public void theVibrationSwitchSavesAndShowsItsSummary() {
        ActivityPreference settings = open();
        SwitchPreference vibration = (SwitchPreference) settings.findPreference("preference1");
        // With a vibrator present, the fresh player's switch starts checked and shows message 19.
        assertTrue(vibration.isChecked());
        assertEquals(LocalizedText.getMessage(19), vibration.getSummary());

        // A single tap on the row turns the switch off, changes its summary to message 20, and
        // saves the flag.
        tap(settings, "preference1");
        assertFalse(vibration.isChecked());
        assertEquals(LocalizedText.getMessage(20), vibration.getSummary());
        assertFalse(ApplicationGooblyne.getData().isVibrate);
        assertFalse(new GameProgress().isVibrate);
    }

    @Test
    public void withoutAVibratorTheSwitchIsOffAndDisabled() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // This is set before open(), because the activity looks for a vibrator while it builds the
        // list.
        shadowOf(vibrator).setHasVibrator(false);
        ActivityPreference settings = open();
        SwitchPreference vibration = (SwitchPreference) settings.findPreference("preference1");
        assertFalse(vibration.isChecked());
        assertFalse(vibration.isEnabled());
        assertEquals(LocalizedText.getMessage(21), vibration.getSummary());
        // The saved progress also says off, so the missing vibrator forces the flag down in
        // storage too.
        assertFalse(new GameProgress().isVibrate);
    }

    @Test
    public void rowsOpenBuyAboutAndTheWebPagesAndTheAdRowShowsABanner() {
        ActivityPreference settings = open();
        tap(settings, "buygold");
        assertEquals(ActivityBuy.class.getName(), nextStarted(settings));
        // Both the buygold row and the adsoff row lead to ActivityBuy.
        tap(settings, "adsoff");
        assertEquals(ActivityBuy.class.getName(), nextStarted(settings));
        tap(settings, "about");
        assertEquals(ActivityAbout.class.getName(), nextStarted(settings));
        for (String page : new String[] {"webpage1", "webpage2", "webpage3"}) {
            tap(settings, page);
            // Each of the three web rows starts an ACTION_VIEW intent for the same page.
            assertEquals(Intent.ACTION_VIEW + " http://www.studio.example/", nextStarted(settings));
        }

        Preference ad = settings.findPreference("ad");
        AdView banner = find(ad.getView(null, settings.getListView()), AdView.class);
        // The ad row's view holds a banner ad view that has been given a request.
        assertNotNull(GameScreen.get(banner, "request"));
    }
}
