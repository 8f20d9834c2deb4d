/*
 * Renders real frames with native graphics and checks the first drawn board: the cells three cells
 * diagonally up-left and down-right of the centre are opaque and identical, while the centre
 * pixel, where Tim is drawn, differs. The screen is closed after the frame is captured and before
 * any pixel is read.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {

    @Test
    public void theGameThreadDrawsTheBoardWithTimAtTheCentre() throws Exception {
        GameScreen.freshPlayer();
        GameScreen screen = new GameScreen();
        // The last frame is kept before closing; entry 1 of cellRects is the board area, nine
        // cells high.
        Bitmap frame = screen.holder.lastFrame();
        Rect band = screen.rect(1);
        int cell = band.height() / 9;
        screen.close();

        int tim = frame.getPixel(band.centerX(), band.centerY());
        int empty = frame.getPixel(band.centerX() - 3 * cell, band.centerY() - 3 * cell);
        assertEquals(255, Color.alpha(empty));
        assertEquals(empty, frame.getPixel(band.centerX() + 3 * cell, band.centerY() + 3 * cell));
        assertNotEquals(empty, tim);
    }
}
