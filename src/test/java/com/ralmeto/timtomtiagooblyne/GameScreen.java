package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralmeto.timtomtiagooblyne.util.SoundPlayer;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests only: the game screen as the app joins it, ActivityMain with its MainView on a GameSurface
 * and the real game thread behind it, with touches sent through MainView as a phone sends them.
 */
final class GameScreen {
    final ActivityController<ActivityMain> controller;
    final ActivityMain activity;
    final MainView view;
    final GameSurface.Holder holder;

    /** A fresh player: no saved progress in memory, no sounds loaded. */
    static void freshPlayer() throws Exception {
        Field data = ApplicationGooblyne.class.getDeclaredField("data");
        data.setAccessible(true);
        data.set(null, null);
        new SoundPlayer().release();
    }

    GameScreen() throws Exception {
        GameSurface.playsMusic();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.mainView);
        holder = GameSurface.of(view);
        show();
    }

    /** The surface is created and the window gets focus, as when the screen shows. */
    void show() throws Exception {
        holder.create(480, 800);
        view.onWindowFocusChanged(true);
        assertTrue(holder.awaitFrames(3, 5000));
    }

    void close() {
        holder.destroy();
        controller.pause().stop().destroy();
    }

    static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    Object game() throws Exception {
        return get(view, "gameThread");
    }

    Object field(String name) throws Exception {
        return get(game(), name);
    }

    int mode() throws Exception {
        return (Integer) field("displayMode");
    }

    /** Waits for the game to reach mode, frame by frame; false after timeoutMillis. */
    boolean awaitMode(int mode, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (mode() != mode && System.currentTimeMillis() < end) {
            holder.awaitFrames(1, 500);
        }
        idle();
        return mode() == mode;
    }

    /** Runs the commands the game thread sent ActivityMain. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Rect rect(int index) throws Exception {
        return ((Rect[]) field("cellRects"))[index];
    }

    int[] cellCentre(int col, int row) throws Exception {
        int size = (Integer) field("cellSize2");
        return new int[] {(Integer) field("boardWidth") + size * col + size / 2,
                (Integer) field("boardHeight") + size * row + size / 2};
    }

    void touch(long down, long time, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /** A short tap: up 50 ms after down. */
    void tap(int x, int y) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
        holder.awaitFrames(2, 1000);
        idle();
    }

    /** Drags the item of inventory slot onto board cell (col, row), slowly enough not to fling. */
    void drop(int slot, int col, int row) throws Exception {
        Rect strip = rect(2);
        int size = (Integer) field("cellSize");
        int perLine = (Integer) field("columnCount2");
        int sx = strip.left + slot / perLine * size + size / 2;
        int sy = strip.top + slot % perLine * size + size / 2;
        int[] cell = cellCentre(col, row);
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, sx, sy);
        holder.awaitFrames(10, 1000);
        touch(t, t + 200, MotionEvent.ACTION_MOVE, sx, strip.top - 10);
        touch(t, t + 250, MotionEvent.ACTION_MOVE, cell[0], cell[1]);
        touch(t, t + 700, MotionEvent.ACTION_UP, cell[0], cell[1]);
        holder.awaitFrames(2, 1000);
        idle();
    }
}
