/*
 * Checks the info panel, a piece's bounce and the screen flash by reading pixels from frames drawn
 * by the GameScreen harness. Touch handling and drawing run apart from the test thread, so tests
 * wait for new frames with holder.awaitFrames before sampling lastFrame, and wait for a mode
 * change with awaitMode. textPixels maps a line of the panel's source rectangle onto the screen,
 * scaled by the width ratio of rect 21 to rect 22 and centred on rect 1, and counts near-black
 * pixels there as text.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameInfoPanelTest {
    private GameScreen screen;

    @Before
    public void open() throws Exception {
        GameScreen.freshPlayer();
        screen = new GameScreen();
    }

    @After
    public void close() {
        screen.close();
    }

    /** Dark (text) pixels on the panel's line whose baseline lies at panel pixel y, height h. */
    private int textPixels(Bitmap frame, int y, int h) throws Exception {
        Rect source = screen.rect(22);
        // k scales panel pixels to screen pixels; rows run from baseline y - h to y, measured from
        // the source's centre, and only columns left of cx are scanned. Worked case: k = 2, source
        // centre y 150, y = 220, h = 60 gives rows cy + 20 to cy + 140.
        float k = screen.rect(21).width() / (float) source.width();
        int cx = screen.rect(1).centerX();
        int cy = screen.rect(1).centerY();
        int dark = 0;
        for (int sy = (int) (cy + (y - h - source.centerY()) * k); sy < cy + (y - source.centerY()) * k; sy++) {
            for (int sx = (int) (cx - source.centerX() * k); sx < cx; sx++) {
                int c = frame.getPixel(sx, sy);
                // A pixel counts as text when all three channels are below 60.
                dark += (Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60) ? 1 : 0;
            }
        }
        return dark;
    }

    private int centrePixel() throws Exception {
        // Two new frames are awaited so the sample shows the state at the time of the call, not an
        // older frame.
        assertTrue(screen.holder.awaitFrames(2, 5000));
        return screen.holder.lastFrame().getPixel(screen.rect(1).centerX(), screen.rect(1).centerY());
    }

    @Test
    public void aShortTapOpensThePanelAndBackClosesItInsideTheGame() throws Exception {
        int board = centrePixel();
        // The band's last pixel column lies past the ninth cell: a tap there finds no cell.
        screen.tap(479, screen.cellY(4));
        assertEquals(0, screen.mode());
        // A tap on the centre cell sets mode 4, and the activity's screen field follows to 4.
        screen.tap(screen.cellX(4), screen.cellY(4));
        assertTrue(screen.awaitMode(4, 5000));
        assertEquals(4, GameScreen.get(screen.activity, "screen"));
        screen.holder.awaitFrames(30, 2000);
        Bitmap frame = screen.holder.lastFrame();
        // The panel covers the board's centre; its name line and Tim's hint line carry text.
        assertEquals(Color.rgb(223, 220, 190), frame.getPixel(screen.rect(1).centerX(), screen.rect(1).centerY()));
        int divisor = screen.intField("imageScaleDivisor");
        assertTrue(textPixels(frame, 220 / divisor, 60 / divisor) > 50);
        assertTrue(textPixels(frame, 300 / divisor, 40 / divisor) > 50);
        // Touches on the board do nothing while the panel shows.
        screen.tap(screen.cellX(4), screen.cellY(4));
        assertEquals(4, screen.mode());

        // Back closes the panel, not the activity, and the centre pixel returns to the board's
        // colour from before; only a second back with no panel open finishes the activity.
        screen.activity.onBackPressed();
        assertTrue(screen.awaitMode(0, 5000));
        assertEquals(0, GameScreen.get(screen.activity, "screen"));
        assertFalse(screen.activity.isFinishing());
        assertEquals(board, centrePixel());

        // Play goes on: a tap on an inventory slot opens its panel with the item's availability.
        Rect strip = screen.rect(2);
        screen.tap(strip.left + 20, strip.top + 20);
        assertTrue(screen.awaitMode(4, 5000));
        screen.holder.awaitFrames(30, 2000);
        assertTrue(textPixels(screen.holder.lastFrame(), 300 / divisor, 40 / divisor) > 50);
        screen.activity.onBackPressed();
        assertTrue(screen.awaitMode(0, 5000));
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void aTapOnAPieceInTheLastRecordBouncesThatPiece() throws Exception {
        // Piece 1 on cell (2, 6), in the middle of a long step.
        int[] piece = screen.board().records[15];
        long now = System.currentTimeMillis();
        synchronized (screen.holder) {
            // Both cell pairs, indices 1 and 2 and indices 3 and 4, are set to (2, 6); the current
            // time is split across 7 and 8, low half first.
            piece[1] = piece[3] = 2;
            piece[2] = piece[4] = 6;
            piece[7] = (int) now;
            piece[8] = (int) (now >> 32);
            piece[9] = 100000;
            piece[0] = 1;
        }
        screen.tap(screen.cellX(2), screen.cellY(6));
        // The tap picks icon 1 and starts a five-frame bounce.
        assertEquals(1, screen.intField("bounceIconIndex"));
        assertEquals(5, screen.intField("bounceFrames"));
    }

    @Test
    public void aFlashLightsTheScreenAndFadesOut() throws Exception {
        // Hydrogen bomb on a Gold mine flashes the screen.
        screen.board().tiles[0][0][0] = 80;
        ApplicationGooblyne.getData().itemCounts[9] = 1;
        // Sampled at rect 0's centre x, five pixels below rect 1's top; the red channel must jump
        // by more than 40 after the drop and be back to its old value 900 ms and two frames later.
        int x = screen.rect(0).centerX();
        int y = screen.rect(1).top + 5;
        int before = Color.red(screen.holder.lastFrame().getPixel(x, y));
        screen.drop(9, 0, 0);
        int flash = Color.red(screen.holder.lastFrame().getPixel(x, y));
        assertTrue(before + " -> " + flash, flash > before + 40);
        Thread.sleep(900);
        assertTrue(screen.holder.awaitFrames(2, 5000));
        assertEquals(before, Color.red(screen.holder.lastFrame().getPixel(x, y)));
    }
}
