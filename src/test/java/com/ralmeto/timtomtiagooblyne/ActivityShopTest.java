/*
 * Drives the shop activity under Robolectric: each test resets the shared player through
 * GameScreen.freshPlayer, opens the shop with openShop, then reads list rows through row and text
 * or clicks their buttons. A purchase is checked in three places at once: the activity's own data,
 * the gold label, and a separately built GameProgress that must show the same numbers. Dialog and
 * started-activity checks idle the main looper first so that queued UI work has run.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.adapter.ShopItem;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityShopTest {

    /**
     * Runs both before and after each test, so gold spent or levels changed by one test never
     * carry into the next.
     */
    @Before
    @After
    public void freshProgressAndSounds() {
        GameScreen.freshPlayer();
    }

    /**
     * setup creates, starts and resumes the activity; idling the main looper then runs posted
     * work, such as list layout, before any row is read.
     */
    private static ActivityShop openShop() {
        ActivityShop shop = Robolectric.buildActivity(ActivityShop.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    /**
     * ListView only holds views for visible rows, so the adapter position is shifted by the first
     * visible one; a position outside the visible window gives null from getChildAt.
     */
    private static View row(ActivityShop shop, int position) {
        ListView list = shop.findViewById(R.id.lvList);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSixtySixItemsWithCountLevelAndPrice() {
        ActivityShop shop = openShop();
        ListView list = shop.findViewById(R.id.lvList);
        // The adapter holds 66 entries, and a new player's gold label reads 20.
        assertEquals(66, list.getAdapter().getCount());
        assertEquals("20", text(shop.getWindow().getDecorView(), R.id.tvGoldCount));

        View first = row(shop, 0);
        assertEquals(LocalizedText.getItemName(0), text(first, R.id.tvName));
        assertEquals("Available: 1. level", text(first, R.id.tvReq));
        assertEquals("50", text(first, R.id.tvCount));
        assertEquals("pcs", text(first, R.id.tvPiece));
        assertEquals("1", text(first, R.id.tvCost));

        // The level needed comes from itemLevel and the price from itemPrice.
        ShopItem last = (ShopItem) list.getAdapter().getItem(65);
        assertEquals(25, last.level);
        assertEquals(100, last.cost);
        assertEquals(0, last.count);
    }

    @Test
    public void buyingWithEnoughGoldTakesThePriceAddsOneAndSaves() {
        ActivityShop shop = openShop();
        // Row 0 costs 1 gold and needs level 1, so a new player can buy it: gold 20 - 1 = 19 and
        // count 50 + 1 = 51.
        row(shop, 0).findViewById(R.id.bAdd).performClick();

        assertEquals(19, shop.data.goldCount);
        assertEquals(51, shop.data.itemCounts[0]);
        assertEquals("19", text(shop.getWindow().getDecorView(), R.id.tvGoldCount));
        assertTrue(GameScreen.played(R.raw.sound_1));
        // A separately built GameProgress must carry the same numbers, which is how the test
        // checks that the purchase was saved.
        GameProgress saved = new GameProgress();
        assertEquals(19, saved.goldCount);
        assertEquals(51, saved.itemCounts[0]);
    }

    @Test
    public void tooLittleGoldPlaysSound106AndItsDialogOpensBuy() {
        // Gold is zeroed before the activity opens, so the shop starts with 0 and the 1-gold item
        // cannot be paid.
        ApplicationGooblyne.getData().goldCount = 0;
        ActivityShop shop = openShop();
        row(shop, 0).findViewById(R.id.bAdd).performClick();

        assertTrue(GameScreen.played(R.raw.sound_106));
        assertEquals(0, shop.data.goldCount);
        assertEquals(50, shop.data.itemCounts[0]);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(LocalizedText.getMessage(43), shadowOf(dialog).getTitle().toString());
        assertEquals(LocalizedText.getMessage(4), shadowOf(dialog).getMessage().toString());
        // The positive button starts ActivityBuy; idling the looper lets that start reach the
        // shadow's record of started activities.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ActivityBuy.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anItemAboveThePlayersLevelCannotBeBought() {
        ActivityShop shop = openShop();
        // Item 1 needs level 2; a new player is at level 1.
        View locked = row(shop, 1);
        // The locked row's button is disabled and its requirement text is red, while row 0 stays
        // enabled for contrast.
        assertFalse(locked.findViewById(R.id.bAdd).isEnabled());
        assertEquals(Color.RED, ((TextView) locked.findViewById(R.id.tvReq)).getCurrentTextColor());
        assertTrue(row(shop, 0).findViewById(R.id.bAdd).isEnabled());
    }

    @Test
    public void theBuyGoldButtonOpensBuyAndCloseLeaves() {
        ActivityShop shop = openShop();
        // getNextStartedActivity takes the recorded intent; the close button then only has to
        // finish the activity.
        shop.findViewById(R.id.bBuy).performClick();
        assertEquals(ActivityBuy.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        shop.findViewById(R.id.bClose).performClick();
        assertTrue(shop.isFinishing());
    }
}
