/*
 * Robolectric tests for ActivityBuy, which lists a premium unlock and three gold packs. buy() taps
 * a row's button and takes the intent the activity started for a result. It then builds
 * PurchaseActivity with that intent and hands the result code and data back to ActivityBuy, so the
 * whole purchase round trip runs on the JVM. The static paid switch on PurchaseActivity decides
 * the store's answer. A fresh GameProgress shows whether a change reached storage, not just the
 * shared instance.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.adapter.Product;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.android.vending.billing.PurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityBuyTest {

    @Before
    @After
    public void freshProgressAndUnpaidStore() {
        // This runs both before and after every test, so a paid switch left on by one test never
        // reaches another test or test class.
        GameScreen.freshPlayer();
        storePays(false);
    }

    /** Test code alone switches the billing stand-in to paid. */
    private static void storePays(boolean paid) {
        GameScreen.set(PurchaseActivity.class, "paid", paid);
    }

    private static View row(ActivityBuy buy, int position) {
        ListView list = buy.findViewById(R.id.lvList);
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one; a row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps "buy" on a row and hands the store's answer back, as the system does on a device. */
    private static void buy(ActivityBuy buy, int position) {
        row(buy, position).findViewById(R.id.bBuy).performClick();
        // The tap must have started an activity for a result; if it did not, request is null and
        // the next line fails.
        ShadowActivity.IntentForResult request = shadowOf(buy).getNextStartedActivityForResult();
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, request.intent).create().get();
        // The code and data that PurchaseActivity set while being created are delivered as if it
        // had finished.
        shadowOf(buy).receiveResult(request.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    private static String button(ActivityBuy buy, int position) {
        return ((TextView) row(buy, position).findViewById(R.id.bBuy)).getText().toString();
    }

    @Test
    public void listsPremiumAndThreeGoldPacks() {
        ActivityBuy buy = Robolectric.buildActivity(ActivityBuy.class).setup().get();
        ListView list = buy.findViewById(R.id.lvList);
        assertEquals(4, list.getAdapter().getCount());
        String[] keys = {"premium", "g100", "g500", "g2000"};
        for (int i = 0; i < 4; i++) {
            assertEquals(keys[i], ((Product) list.getAdapter().getItem(i)).key);
        }
        assertEquals(LocalizedText.getMessage(39), ((TextView) row(buy, 0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(LocalizedText.getMessage(41), button(buy, 0));
    }

    @Test
    public void theStoreAnswersNotPaidAndNothingChanges() {
        ActivityBuy buy = Robolectric.buildActivity(ActivityBuy.class).setup().get();
        // Row 2 is the g500 pack.
        buy(buy, 2);
        assertEquals(LocalizedText.getMessage(44), ShadowToast.getTextOfLatestToast());
        // The unpaid answer leaves the starting 20 gold both in memory and in the saved progress.
        assertEquals(20, ApplicationGooblyne.getData().goldCount);
        assertEquals(20, new GameProgress().goldCount);
        buy(buy, 0);
        assertFalse(ApplicationGooblyne.getData().isPremium);
    }

    @Test
    public void aPaidGoldPackAddsItsGoldAndSaves() {
        storePays(true);
        ActivityBuy buy = Robolectric.buildActivity(ActivityBuy.class).setup().get();
        buy(buy, 2);
        // The 20 starting gold plus the 500 of pack g500 gives 520.
        assertEquals(520, ApplicationGooblyne.getData().goldCount);
        assertEquals(520, new GameProgress().goldCount);
        assertEquals(LocalizedText.getMessage(45) + "\nNow you have 520 golds.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPremiumIsSavedShownAsPurchasedAndHidesTheBanners() {
        storePays(true);
        ActivityBuy buy = Robolectric.buildActivity(ActivityBuy.class).setup().get();
        assertEquals(View.VISIBLE, buy.findViewById(R.id.adView).getVisibility());
        buy(buy, 0);

        assertTrue(ApplicationGooblyne.getData().isPremium);
        assertTrue(new GameProgress().isPremium);
        assertEquals(View.GONE, buy.findViewById(R.id.adView).getVisibility());
        ListView list = buy.findViewById(R.id.lvList);
        // A new row view from the adapter, so the check sees the adapter's state after buying
        // rather than the row laid out before it.
        Button premium = list.getAdapter().getView(0, null, list).findViewById(R.id.bBuy);
        assertEquals(LocalizedText.getMessage(42), premium.getText().toString());
        assertFalse(premium.isEnabled());

        // A separate ActivityShop built afterwards also hides its banner, so the premium state
        // holds across activities.
        ActivityShop shop = Robolectric.buildActivity(ActivityShop.class).setup().get();
        assertEquals(View.GONE, shop.findViewById(R.id.adView).getVisibility());
    }
}
