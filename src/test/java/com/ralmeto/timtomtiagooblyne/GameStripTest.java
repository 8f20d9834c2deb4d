package com.ralmeto.timtomtiagooblyne;

import static com.ralmeto.timtomtiagooblyne.GameScreen.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The inventory strip: drag, fling and the side toggle, through MainView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the strip's boxes run off the bitmap as it scrolls, which the legacy canvas refuses
public class GameStripTest {
    GameScreen screen;
    GameThread game;
    int y;

    @Before
    public void open() throws Exception {
        GameScreen.freshPlayer();
        screen = new GameScreen();
        game = screen.game();
        y = screen.rect(2).top + 20;
    }

    @After
    public void close() {
        screen.close();
    }

    /** A slow drag along the strip in steps of step px, then the finger lifts. */
    void drag(int fromX, int step, int steps) throws Exception {
        screen.touch(MotionEvent.ACTION_DOWN, fromX, y, 0);
        for (int i = 1; i <= steps; i++) {
            screen.frames(1);
            screen.touch(MotionEvent.ACTION_MOVE, fromX + i * step, y, i * 100);
        }
        screen.hold();
        screen.touch(MotionEvent.ACTION_UP, fromX + steps * step, y, steps * 100 + 50);
    }

    /** A quick swipe along the strip (the swipe itself drags it by toX - fromX); the fling runs on its own thread until it slows down. */
    void fling(int fromX, int toX) throws Exception {
        screen.touch(MotionEvent.ACTION_DOWN, fromX, y, 0);
        screen.touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 15);
        screen.hold();
        screen.touch(MotionEvent.ACTION_UP, toX, y, 30);
        assertTrue(screen.until(() -> !game.flinging, 5000));
    }

    @Test
    public void aDragScrollsTheStripAndAFlingCarriesItOnSoThatTheSlotUnderTheFingerIsPickedUp() throws Exception {
        drag(400, -30, 10);
        assertEquals(-300, game.stripOffset);
        assertEquals(0, screen.mode());

        fling(400, 100);
        int offset = game.stripOffset;
        assertTrue(offset < -300 - 300);

        // Slot 0 (50 Biscuits) was scrolled away: the same place now holds an empty slot.
        screen.touch(MotionEvent.ACTION_DOWN, 20, y, 0);
        assertEquals(-1, screen.intField("heldItem"));
        screen.hold();
        screen.touch(MotionEvent.ACTION_UP, 20, y, 300);
        // That press picked nothing up, so a later move across the board leaves the strip.
        screen.touch(MotionEvent.ACTION_DOWN, screen.cellX(4), screen.cellY(2), 0);
        screen.touch(MotionEvent.ACTION_MOVE, screen.cellX(6), screen.cellY(2), 100);
        assertEquals(offset, game.stripOffset);
        screen.hold();
        screen.touch(MotionEvent.ACTION_UP, screen.cellX(6), screen.cellY(2), 300);
        // Flung back, it stops at the start: the first slot is under the finger again.
        fling(100, 450);
        int slot = screen.intField("slotSize");
        assertTrue(game.stripOffset <= 0 && game.stripOffset > -slot);
        screen.touch(MotionEvent.ACTION_DOWN, game.stripOffset + slot / 2, y, 0);
        assertEquals(0, screen.intField("heldItem"));
    }

    @Test
    public void theStripStopsAtItsFirstAndLastSlotsWhetherDraggedOrFlung() throws Exception {
        Rect strip = screen.rect(2);
        int slot = screen.intField("slotSize");
        int end = strip.width() - 33 * slot; // 66 slots, two a column
        drag(20, 40, 3);
        assertEquals(0, game.stripOffset);
        fling(100, 450);
        assertEquals(0, game.stripOffset);

        drag(460, -slot, 5);
        for (int i = 0; i < 6; i++) {
            drag(460, -slot, 5);
        }
        assertTrue(game.stripOffset >= end && game.stripOffset < end + slot);
        // A fling from there slows down to the last pixel the strip may go.
        fling(400, 50);
        assertEquals(end, game.stripOffset);
    }

    @Test
    public void theSideToggleSwapsStripAndHudAndSavesTheSide() throws Exception {
        Rect toggle = new Rect(screen.rect(16));
        screen.touch(MotionEvent.ACTION_DOWN, toggle.centerX(), toggle.centerY(), 0);
        screen.frames(1);
        screen.touch(MotionEvent.ACTION_UP, toggle.centerX(), toggle.centerY(), 50);
        assertFalse(screen.level().inventoryOnBottom);
        assertFalse(new GameProgress().inventoryOnBottom);
        GameScreen.idle(); // command 3 from the game thread plays the sound
        assertTrue(played(R.raw.sound_1));
        assertEquals(0, screen.mode());
        assertEquals(new Rect(0, 0, 480, 161), screen.rect(2));
        assertEquals(new Rect(0, 638, 480, 800), screen.rect(3));

        // The strip now lets items out downwards, onto the board.
        screen.touch(MotionEvent.ACTION_DOWN, 20, 20, 0);
        screen.frames(1);
        screen.touch(MotionEvent.ACTION_MOVE, 20, 170, 150);
        screen.touch(MotionEvent.ACTION_MOVE, screen.cellX(3), screen.cellY(3), 300);
        screen.frames(1);
        screen.touch(MotionEvent.ACTION_UP, screen.cellX(3), screen.cellY(3), 450);
        assertEquals(5, screen.board().tiles[0][3][3]);
        assertEquals(49, screen.level().itemCounts[0]);

        screen.touch(MotionEvent.ACTION_DOWN, screen.rect(16).centerX(), screen.rect(16).centerY(), 0);
        assertTrue(screen.level().inventoryOnBottom);
        assertEquals(new Rect(0, 638, 480, 800), screen.rect(2));
    }
}
