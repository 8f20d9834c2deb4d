package com.ralmeto.timtomtiagooblyne.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralmeto.timtomtiagooblyne.MainView;

/**
 * Hands the gestures that MainView's GestureDetector finds on to MainView: a fling to onFling, a
 * tap to onTouch and a scroll to onMotion.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final MainView view;

    public GestureListener(MainView view) {
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The detector passes no first event when it missed the down; the game reads its position.
        if (e1 == null) return false;
        view.onFling(e1, e2, velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return view.onTouch(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        view.onMotion(e2);
        return true;
    }
}
