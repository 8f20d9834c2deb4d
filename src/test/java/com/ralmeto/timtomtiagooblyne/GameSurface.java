package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of the game screen, which a phone's system does: the surface of MainView. Its
 * holder hands the game thread a Canvas on a Bitmap, paced like a display, keeps the last posted
 * frame, and sends the surface callbacks when a test creates, sizes or destroys the surface. Use
 * with {@code @Config(shadows = GameSurface.class)}.
 */
@Implements(SurfaceView.class)
public class GameSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The device's media player, which plays any music file the game hands it. */
    public static void playsMusic() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    public static Holder of(SurfaceView view) {
        return ((GameSurface) org.robolectric.shadow.api.Shadow.extract(view)).holder;
    }

    public static class Holder extends FakeSurfaceHolder {
        private Bitmap surface;
        private Bitmap posted;
        private int frames;

        /** Creates and sizes the surface, as the system does when the window shows. */
        public void create(int width, int height) {
            synchronized (this) {
                surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                posted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
        }

        /** Destroys the surface, as the system does when the window hides. */
        public void destroy() {
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceDestroyed(this);
            }
            synchronized (this) {
                surface = null;
            }
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            try {
                Thread.sleep(16); // a display hands out about 60 frames a second
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (this) {
                return surface == null ? null : new Canvas(surface);
            }
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                if (surface != null) {
                    new Canvas(posted).drawBitmap(surface, 0, 0, null);
                }
                frames++;
                notifyAll();
            }
        }

        @Override
        public Rect getSurfaceFrame() {
            synchronized (this) {
                return surface == null ? new Rect() : new Rect(0, 0, surface.getWidth(), surface.getHeight());
            }
        }

        /** Waits until count more frames have been posted; false after timeoutMillis. */
        public synchronized boolean awaitFrames(int count, long timeoutMillis) throws InterruptedException {
            int target = frames + count;
            long end = System.nanoTime() + timeoutMillis * 1_000_000L;
            while (frames < target) {
                long left = (end - System.nanoTime()) / 1_000_000L;
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
            return true;
        }

        /** A copy of the last posted frame. */
        public synchronized Bitmap lastFrame() {
            return posted.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
