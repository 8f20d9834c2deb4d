/*
 * Checks the start screen's banner, buttons and logo under Robolectric. Tests build the activity,
 * change network state with network or the shared progress through ApplicationGooblyne.getData,
 * and press buttons through tap, which also asserts the click sound and animation before returning
 * whatever activity the click started. Progress is reset before each test, and the default time
 * zone, which the Sunday test moves, is put back after each.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

    /**
     * JUnit builds a new instance for every test, so this holds the zone as it was before that
     * test, and restoreZone puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshProgressAndSounds() {
        GameScreen.freshPlayer();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The system's connectivity broadcast, with a connected network or none. */
    private static void network(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With connected false no active network is set; the CONNECTIVITY_ACTION broadcast plus a
        // looper idle lets any registered receiver see the change before the next tap.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button: sound 1 and the 70 ms click animation, then what the button opens. */
    private static Intent tap(ActivityStart start, int id) {
        View button = start.findViewById(id);
        button.performClick();
        assertTrue(GameScreen.played(R.raw.sound_1));
        assertEquals(70, button.getAnimation().getDuration());
        // Gives null when the click started nothing, which the offline test relies on.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void theBannerAsksForAnAdUntilThePlayerHasPaid() {
        ActivityController<ActivityStart> c = Robolectric.buildActivity(ActivityStart.class).setup();
        AdView banner = c.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Reads the banner's request field; a non-null value means an ad request was made.
        assertNotNull(GameScreen.get(banner, "request"));

        // Both isPremium and modified are raised, and the pause and resume cycle is what makes the
        // activity check progress again and hide the banner.
        ApplicationGooblyne.getData().isPremium = true;
        ApplicationGooblyne.getData().modified = true;
        c.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void playOfflineShowsMessage26AndOpensNothing() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        network(false);
        // Offline, the click still plays its sound and animates, but no activity starts and
        // message 26 appears as a toast.
        assertNull(tap(start, R.id.llStart));
        assertEquals(LocalizedText.getMessage(26), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOnlineOpensTheGame() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        network(true);
        assertEquals(ActivityMain.class.getName(), tap(start, R.id.llStart).getComponent().getClassName());
    }

    @Test
    public void optionsOpensTheSettings() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        assertEquals(ActivityPreference.class.getName(), tap(start, R.id.llOptions).getComponent().getClassName());
    }

    @Test
    public void wwwOpensTheSite() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        Intent site = tap(start, R.id.llWeb);
        // The site button sends a view intent whose data is the site's address.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.studio.example/", site.getDataString());
    }

    @Test
    public void onSundayFromLevel8TheLogoIsG2() {
        // The device's zone is moved by whole days until its date is a Sunday.
        int day = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
        // Worked case: on a Thursday DAY_OF_WEEK is 5 and SUNDAY is 1, so (1 - 5 + 7) % 7 = 3
        // whole days are added to the current offset, moving the local date forward to Sunday; on
        // a Sunday the shift is 0.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis())
                + (Calendar.SUNDAY - day + 7) % 7 * 86400000, "Sunday"));
        // Same Sunday, two fresh activities: at level 7 the logo has no image, at level 8 it shows
        // drawable g2.
        ApplicationGooblyne.getData().userLevel = 7;
        ImageView logo = Robolectric.buildActivity(ActivityStart.class).setup().get().findViewById(R.id.ivG);
        assertNull(logo.getDrawable());

        ApplicationGooblyne.getData().userLevel = 8;
        logo = Robolectric.buildActivity(ActivityStart.class).setup().get().findViewById(R.id.ivG);
        // getCreatedFromResId gives the resource id the drawable was loaded from.
        assertEquals(R.drawable.g2, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
