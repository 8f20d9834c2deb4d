package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

    @Before
    public void freshProgress() throws Exception {
        Field data = ApplicationGooblyne.class.getDeclaredField("data");
        data.setAccessible(true);
        data.set(null, null);
    }

    private static Object requestOf(InterstitialAd ad) throws Exception {
        Field request = InterstitialAd.class.getDeclaredField("request");
        request.setAccessible(true);
        return request.get(ad);
    }

    @Test
    public void showsTheVersionNameAndRequestsAnInterstitialForAPlayerWhoHasNotPaid() throws Exception {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("v1.0\n", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertNotNull(requestOf(about.interstitialAd));
    }

    @Test
    public void aPremiumPlayerGetsNoInterstitial() {
        GameProgress data = ApplicationGooblyne.getData();
        data.isPremium = true;
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertNull(about.interstitialAd);
    }
}
