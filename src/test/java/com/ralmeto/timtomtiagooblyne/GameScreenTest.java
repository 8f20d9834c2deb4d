package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {

    @Before
    public void freshProgress() throws Exception {
        Field data = ApplicationGooblyne.class.getDeclaredField("data");
        data.setAccessible(true);
        data.set(null, null);
        GameSurface.playsMusic();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Opens the game screen; its surface shows and the window gets focus, as on a phone. */
    private static ActivityController<ActivityMain> open() throws Exception {
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        GameSurface.of(c.get().mainView).create(480, 800);
        c.get().mainView.onWindowFocusChanged(true);
        assertTrue(GameSurface.of(c.get().mainView).awaitFrames(3, 5000));
        return c;
    }

    /** Leaves as a phone does: pause, the surface goes away, the view is detached. */
    private static void leave(ActivityController<ActivityMain> c) {
        c.pause();
        GameSurface.of(c.get().mainView).destroy();
        c.stop().destroy();
    }

    @Test
    public void theGameThreadDrawsTheBoardWithTimAtTheCentre() throws Exception {
        ActivityController<ActivityMain> c = open();
        Bitmap frame = GameSurface.of(c.get().mainView).lastFrame();
        Rect band = ((Rect[]) field(field(c.get().mainView, "gameThread"), "cellRects"))[1];
        int cell = band.height() / 9;
        leave(c);

        int tim = frame.getPixel(band.centerX(), band.centerY());
        int empty = frame.getPixel(band.centerX() - 3 * cell, band.centerY() - 3 * cell);
        assertEquals(255, Color.alpha(empty));
        assertEquals(empty, frame.getPixel(band.centerX() + 3 * cell, band.centerY() + 3 * cell));
        assertNotEquals(empty, tim);
    }

    @Test
    public void leavingSavesTheGameAndComingBackRestoresIt() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gooblyne.bin");
        ActivityController<ActivityMain> c = open();
        GameBoard board = (GameBoard) field(field(c.get().mainView, "gameThread"), "board");
        board.tiles[0][1][1] = board.tiles[0][3][3];
        ApplicationGooblyne.getData().goldCount = 77;
        assertFalse(saved.exists());
        leave(c);
        assertTrue(saved.exists());

        freshProgress(); // the app's process ends: only what was saved remains
        c = open();
        Object thread = field(c.get().mainView, "gameThread");
        assertEquals(77, ((GameProgress) field(thread, "level")).goldCount);
        GameBoard restored = (GameBoard) field(thread, "board");
        assertNotEquals(board, restored);
        assertNotEquals(0, restored.tiles[0][1][1]);
        assertEquals(board.tiles[0][3][3], restored.tiles[0][1][1]);
        leave(c);
    }
}
