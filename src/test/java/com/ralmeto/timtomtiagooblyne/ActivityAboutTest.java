/*
 * Robolectric tests for ActivityAbout: each test starts from GameScreen.freshPlayer, builds the
 * activity through setup, and checks the version text and whether an interstitial ad is prepared,
 * which depends on the player's isPremium flag.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

    @Before
    public void freshProgress() {
        // Runs before each test, so a premium flag set by one test does not carry into the next.
        GameScreen.freshPlayer();
    }

    @Test
    public void showsTheVersionNameAndRequestsAnInterstitialForAPlayerWhoHasNotPaid() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("v1.0\n", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertNotNull(GameScreen.get(about.interstitialAd, "request"));
    }

    @Test
    public void aPremiumPlayerGetsNoInterstitial() {
        GameProgress data = ApplicationGooblyne.getData();
        // Set before the activity is built, because the activity decides on an interstitial while
        // setup creates it.
        data.isPremium = true;
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertNull(about.interstitialAd);
    }
}
