package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.SoundPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The game screen of a new player on a 480x800 phone, driven by touches through MainView; the
 * game's state is read (and set up) through GameThread's fields.
 */
class GameTouches {
    final ActivityController<ActivityMain> controller;
    final MainView view;
    final GameSurface.Holder holder;
    final GameThread game;
    final GameProgress level;
    final GameBoard board;
    final Rect[] rects;
    private long downTime;

    GameTouches() throws Exception {
        Field data = ApplicationGooblyne.class.getDeclaredField("data");
        data.setAccessible(true);
        data.set(null, null);
        new SoundPlayer().release();
        GameSurface.playsMusic();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        view = controller.get().findViewById(R.id.mainView);
        holder = GameSurface.of(view);
        holder.create(480, 800);
        view.onWindowFocusChanged(true);
        assertTrue(holder.awaitFrames(3, 5000));
        game = (GameThread) field(view, "gameThread");
        level = (GameProgress) field(game, "level");
        board = (GameBoard) field(game, "board");
        rects = (Rect[]) field(game, "cellRects");
    }

    void close() {
        holder.destroy();
        controller.pause().stop().destroy();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    int intField(String name) throws Exception {
        return (Integer) field(game, name);
    }

    /** A touch event as the phone hands it to the view; time is ms after the last down. */
    void touch(int action, int x, int y, long time) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, downTime + time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    void frames(int n) throws InterruptedException {
        assertTrue(holder.awaitFrames(n, 2000));
    }

    /** Polls frame by frame until the condition holds; false after timeoutMillis. */
    boolean until(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            holder.awaitFrames(1, 500);
        }
        return true;
    }

    int cellX(int col) throws Exception {
        return intField("boardWidth") + col * intField("cellSize2") + intField("cellSize2") / 2;
    }

    int cellY(int row) throws Exception {
        return intField("boardHeight") + row * intField("cellSize2") + intField("cellSize2") / 2;
    }

    /** Shows the slot of item at the strip's start (as a drag of the strip would) and drags it onto the cell. */
    void drop(int item, int col, int row) throws Exception {
        int slot = intField("cellSize");
        int perLine = intField("columnCount2");
        synchronized (holder) { // between two frames, as a drag of the strip moves it
            game.boardOffset = Math.max(rects[2].width() - (65 / perLine + 1) * slot, -(item / perLine) * slot);
        }
        int x = game.boardOffset + item / perLine * slot + slot / 2;
        int y = rects[2].top + item % perLine * slot + slot / 2;
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        frames(1);
        touch(MotionEvent.ACTION_MOVE, x, rects[2].top - 10, 150);
        frames(1);
        touch(MotionEvent.ACTION_MOVE, cellX(col), cellY(row), 300);
        frames(1);
        touch(MotionEvent.ACTION_UP, cellX(col), cellY(row), 450);
        frames(1);
    }

    /** The SoundPlayer sound that command 3 mapped to was played. */
    static boolean played(int rawId) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Field pool = SoundPlayer.class.getDeclaredField("pool");
        pool.setAccessible(true);
        return pool.get(null) != null && shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(rawId);
    }
}
