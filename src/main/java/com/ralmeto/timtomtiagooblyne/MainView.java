/*
 * Provides the game surface. It forwards the surface lifecycle, touches, gestures and focus
 * changes to a GameThread that does the drawing. init must be called before the surface appears,
 * because it creates the first thread and stores the metrics and handler used to make later ones.
 * When the surface is created, the thread is started or reactivated, and a new thread replaces one
 * that has already finished. When the surface is destroyed, the thread is only deactivated.
 */
package com.ralmeto.timtomtiagooblyne;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralmeto.timtomtiagooblyne.util.GestureListener;

/**
 * Main view of application<br>
 * Główny widok aplikacji
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback {

    private GestureDetector gestureDetector;
    private GameThread gameThread;
    private Handler handler = null;
    private DisplayMetrics metrics;

    /**
     * Main view<br>
     * Główny obszar
     *
     * @param context
     * @param attrs
     */
    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GestureListener receives this view so that flings can come back through onFling.
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        setFocusable(true);
        // регистрируем callback для контроля за поверхностью
        getHolder().addCallback(this);
    }

    public void pauseGame() {
        this.gameThread.pauseGame();
    }

    public void handleCommand(int command, int p2, int p3, int p4) {
        this.gameThread.handleCommand(command, p2, p3, p4, 0);
    }

    /**
     * Must run before any surface callback or input, since every other method dereferences
     * gameThread. The metrics and handler are kept to build a replacement thread later.
     */
    public void init(DisplayMetrics metrics, Handler handler) {
        this.metrics = metrics;
        this.handler = handler;
        gameThread = new GameThread(this.getHolder(), metrics, handler);
    }

    /**
     * Scrolling handler<br>
     * Obsługa przesuwania
     *
     * @param e1
     * @param e2
     * @param velocityX
     * @param velocityY
     */
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        gameThread.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Click Handler<br>
     * Obsługa kliknięcia
     * @param event
     * @return
     */
    public boolean onTouch(MotionEvent event) {
        gameThread.onTouch(event);
        return true;
    }

    public void resumeGame() {
        gameThread.resumeGame();
    }

    public void onMotion(MotionEvent event) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the thread when the view leaves the window.
        gameThread.stopThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        gameThread.handleTouchEvent(event);
        // Every event goes both to the gesture detector and to the thread. ACTION_UP goes through
        // performClick for accessibility. Other actions return true so the rest of the gesture
        // keeps arriving.
        return event.getAction() == MotionEvent.ACTION_UP ? performClick() : true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        gameThread.setWindowFocus(hasFocus);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        gameThread.setSurfaceSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Java thread cannot be started twice. A TERMINATED thread is replaced by a new one. A
        // NEW thread is started, and a running one is only reactivated.
        switch (gameThread.getState()) {
            case TERMINATED:
                gameThread = new GameThread(holder, metrics, handler);
                gameThread.activate();
                gameThread.start();
                break;
            default:
                gameThread.activate();
                if (!gameThread.isAlive()) gameThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread is only deactivated, not stopped, so surfaceCreated can reactivate the same
        // thread.
        gameThread.deactivate();
    }
}
