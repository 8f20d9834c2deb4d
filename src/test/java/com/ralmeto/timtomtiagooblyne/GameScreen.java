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
 * Tests only: the game screen as the app joins it, ActivityMain with its MainView on a GameSurface
 * (480x800) and the real game thread behind it, with touches sent through MainView as a phone sends
 * them; the game's state is read (and set up) through GameThread's fields.
 */
final class GameScreen {
    final ActivityController<ActivityMain> controller;
    final ActivityMain activity;
    final MainView view;
    final GameSurface.Holder holder;
    private long downTime;

    /** A fresh player: no saved progress in memory, no sounds loaded. */
    static void freshPlayer() {
        set(ApplicationGooblyne.class, "data", null);
        new SoundPlayer().release();
    }

    GameScreen() throws Exception {
        this(true);
    }

    /** Opens the game screen; until the window has focus the game thread waits, so a test may set it up. */
    GameScreen(boolean focus) throws Exception {
        GameSurface.playsMusic();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.mainView);
        holder = GameSurface.of(view);
        holder.create(480, 800);
        if (focus) {
            play();
        }
    }

    /** The window gets focus: the thread draws. */
    void play() throws Exception {
        view.onWindowFocusChanged(true);
        assertTrue(holder.awaitFrames(3, 5000));
    }

    /** The surface is created and the window gets focus, as when the screen shows again. */
    void show() throws Exception {
        holder.create(480, 800);
        play();
    }

    /** Leaves as a phone does: pause, the surface goes away, the view is detached. */
    void close() {
        controller.pause();
        holder.destroy();
        controller.stop().destroy();
    }

    /** A private field of owner, or a static one of owner when it is a class. */
    static Object get(Object owner, String name) {
        try {
            return declared(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field declared(Object owner, String name) throws NoSuchFieldException {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    GameThread game() {
        return (GameThread) get(view, "gameThread");
    }

    Object field(String name) {
        return get(game(), name);
    }

    int intField(String name) {
        return (Integer) field(name);
    }

    int mode() {
        return intField("displayMode");
    }

    GameBoard board() {
        return (GameBoard) field("board");
    }

    GameProgress level() {
        return (GameProgress) field("progress");
    }

    Rect rect(int index) {
        return ((Rect[]) field("cellRects"))[index];
    }

    int cellX(int col) {
        return intField("boardX") + col * intField("cellSize") + intField("cellSize") / 2;
    }

    int cellY(int row) {
        return intField("boardY") + row * intField("cellSize") + intField("cellSize") / 2;
    }

    void frames(int n) throws InterruptedException {
        assertTrue(holder.awaitFrames(n, 5000));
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

    /** Keeps the finger down until the game's clock, read once a frame, is past a tap (130 ms). */
    void hold() throws InterruptedException {
        assertTrue(until(() -> (Long) field("now") - (Long) field("endTime") > 130, 2000));
    }

    /** Waits for the game to reach mode and runs the commands it sent; false after timeoutMillis. */
    boolean awaitMode(int mode, long timeoutMillis) throws InterruptedException {
        until(() -> mode() == mode, timeoutMillis);
        idle();
        return mode() == mode;
    }

    /** Runs the commands the game thread sent ActivityMain. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event as the phone hands it to the view; time is ms after the last down. */
    void touch(int action, float x, float y, long time) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, downTime + time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A short tap: up 50 ms after down. */
    void tap(int x, int y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        touch(MotionEvent.ACTION_UP, x, y, 50);
        holder.awaitFrames(2, 1000);
        idle();
    }

    /** Shows the slot of item at the strip's start (as a drag of the strip would) and drags it onto the cell. */
    void drop(int item, int col, int row) throws Exception {
        Rect strip = rect(2);
        int slot = intField("slotSize");
        int perLine = intField("slotsAcross");
        GameThread game = game();
        synchronized (holder) { // between two frames, as a drag of the strip moves it
            game.stripOffset = Math.max(strip.width() - (65 / perLine + 1) * slot, -(item / perLine) * slot);
        }
        int x = game.stripOffset + item / perLine * slot + slot / 2;
        int y = strip.top + item % perLine * slot + slot / 2;
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        frames(1);
        // Straight up out of the strip first, so that the strip does not scroll.
        touch(MotionEvent.ACTION_MOVE, x, strip.top - 10, 150);
        frames(1);
        touch(MotionEvent.ACTION_MOVE, cellX(col), cellY(row), 300);
        frames(1);
        touch(MotionEvent.ACTION_UP, cellX(col), cellY(row), 450);
        frames(2);
        idle();
    }

    /** The SoundPlayer sound of res/raw id rawId was played. */
    static boolean played(int rawId) {
        SoundPool pool = (SoundPool) get(SoundPlayer.class, "pool");
        return pool != null && shadowOf(pool).wasResourcePlayed(rawId);
    }
}
