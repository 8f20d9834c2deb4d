/*
 * Covers the commands and taps handled between the game thread and ActivityMain: the gold and
 * medal areas start the shop and medal activities, a ten-finger touch opens a dialog whose words
 * act on the game, command 3 maps sound codes to SoundPlayer sounds, command 6 loads the
 * interstitial by level and city, and connectivity broadcasts switch the game offline and back.
 * Commands go straight to handleCommand through command, and the commands the game thread posts
 * run when idle drains the main looper. Each test opens a focused screen and clears the player
 * before and after.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class GameScreenCommandsTest {
    private GameScreen screen;

    @Before
    public void open() throws Exception {
        GameScreen.freshPlayer();
        screen = new GameScreen();
    }

    @After
    public void close() throws Exception {
        screen.close();
        // Clears progress again, so nothing this test changed lingers in memory.
        GameScreen.freshPlayer();
    }

    /**
     * Packs command, param1 and param2 into a Bundle and calls handleCommand on the test thread,
     * so the command runs without going through the game thread or the looper.
     */
    private void command(int command, int param1, int param2) {
        Bundle data = new Bundle();
        data.putInt("command", command);
        data.putInt("param1", param1);
        data.putInt("param2", param2);
        Message message = new Message();
        message.setData(data);
        screen.activity.handleCommand(message);
    }

    private Object adRequest() throws Exception {
        // request is null while no interstitial has been asked for.
        return GameScreen.get(screen.activity.interstitialAd, "request");
    }

    /**
     * As when coming back from another activity: pause and lose the surface, then resume, recreate
     * the surface and regain focus.
     */
    private void returnToTheGame() throws Exception {
        screen.controller.pause();
        screen.holder.destroy();
        screen.controller.resume();
        screen.show();
    }

    @Test
    public void theGoldTileOpensTheShopAndTheMedalAreaTheMedals() throws Exception {
        // Entry 20 of cellRects is the gold tile this test taps.
        Rect gold = screen.rect(20);
        screen.tap(gold.centerX(), gold.centerY());
        // Mode 9 while the shop is open, and the tap plays sound_1.
        assertEquals(9, screen.mode());
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ActivityShop.class.getName(), started.getComponent().getClassName());
        assertTrue(GameScreen.played(R.raw.sound_1));

        returnToTheGame();
        // Back in the game, mode returns to 0.
        assertEquals(0, screen.mode());
        Rect medals = screen.rect(19);
        screen.tap(medals.centerX(), medals.centerY());
        // The medal area gives mode 10 and starts ActivityMedal.
        assertEquals(10, screen.mode());
        started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ActivityMedal.class.getName(), started.getComponent().getClassName());
    }

    private AlertDialog tenFingers() {
        // Ten pointers along y = 400 at x = 20, 60, …, 380.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[10];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[10];
        for (int i = 0; i < 10; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 40 * i + 20;
            coords[i].y = 400;
        }
        long t = SystemClock.uptimeMillis();
        // A single POINTER_DOWN for pointer index 9, the tenth finger, with all ten pointers down.
        screen.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN
                | (9 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Runs the posted command that shows the dialog.
        GameScreen.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void enter(AlertDialog dialog, String word) {
        ((EditText) shadowOf(dialog).getView()).setText(word);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameScreen.idle();
    }

    @Test
    public void aTenFingerTouchOpensTheCheatDialog() throws Exception {
        AlertDialog dialog = tenFingers();
        assertTrue(dialog.isShowing());
        enter(dialog, "lang");
        // "lang" shows a toast with the device language and plays nothing; "abracadabra" plays
        // sound_106.
        assertEquals(Locale.getDefault().getLanguage(), ShadowToast.getTextOfLatestToast());
        assertFalse(GameScreen.played(R.raw.sound_106));
        enter(tenFingers(), "abracadabra");
        assertTrue(GameScreen.played(R.raw.sound_106));
    }

    @Test
    public void soundCodesMapToSoundPlayerIdsAndUnknownCodesPlayNothing() throws Exception {
        command(3, 46, 0);
        assertTrue(GameScreen.played(R.raw.sound_106));
        command(3, 2, 0);
        assertTrue(GameScreen.played(R.raw.sound_30));
        // Code 92 maps to no sound, so nothing is played; sound_1 is checked because nothing has
        // played it yet in this test.
        command(3, 92, 0);
        assertFalse(GameScreen.played(R.raw.sound_1));
    }

    @Test
    public void anInterstitialLoadsOnlyFromStageFourEveryFifteenLevelsAndNeverForPremium() throws Exception {
        // Pairs are (level, city): (3,1) and (3,16) are below level 4, and (4,2) and (10,15) are
        // cities not of the form 15k + 1. The ad cases (4,1), (4,16) and (9,31) are all at level 4
        // or above with city 1, 16 or 31.
        int[][] noAd = {{3, 1}, {3, 16}, {4, 2}, {10, 15}};
        for (int[] c : noAd) {
            command(6, c[0], c[1]);
            assertNull(c[0] + "/" + c[1], adRequest());
        }
        int[][] ad = {{4, 1}, {4, 16}, {9, 31}};
        for (int[] c : ad) {
            // request is reset, so each case is judged on its own.
            GameScreen.set(screen.activity.interstitialAd, "request", null);
            command(6, c[0], c[1]);
            assertNotNull(c[0] + "/" + c[1], adRequest());
        }

        // The game asks for one when the banners of a new city end, unless the player has paid.
        GameProgress level = ApplicationGooblyne.getData();
        level.userLevel = 4;
        level.cityNumber = 16;
        for (boolean premium : new boolean[] {true, false}) {
            GameScreen.set(screen.activity.interstitialAd, "request", null);
            level.isPremium = premium;
            // Forces the end of a new city's banners: mode 11 with lostRound set. awaitMode then
            // runs the command the thread sends.
            GameScreen.set(screen.game(), "lostRound", true);
            GameScreen.set(screen.game(), "displayMode", 11);
            assertTrue(screen.awaitMode(0, 5000));
            // A premium player gets no request; the others get one.
            assertEquals(premium, adRequest() == null);
        }
    }

    @Test
    public void aConnectivityChangeTakesTheGameOfflineAndBackOnline() throws Exception {
        ConnectivityManager connectivity =
                (ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; the broadcast puts the game in mode 13.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameScreen.idle();
        assertEquals(13, screen.mode());
        // The centre cell, Tim's, is tapped while offline and the mode does not change.
        screen.tap(screen.cellX(4), screen.cellY(4)); // offline, touches are ignored
        assertEquals(13, screen.mode());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        screen.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameScreen.idle();
        assertEquals(0, screen.mode());
        screen.tap(screen.cellX(4), screen.cellY(4));
        assertTrue(screen.awaitMode(4, 5000));
    }
}
