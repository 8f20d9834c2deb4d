package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;

/**
 * The start example: the app started as a phone starts it. The launcher activity named by the
 * manifest opens, the device is online, Play opens the game screen, and GameThread draws it on the
 * host's surface (GameSurface). Pictures of both screens go to target/. Run with
 * {@code mvn -B test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void startsTheAppAndPlays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is online: a connected network, announced by the system's sticky broadcast.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameSurface.playsMusic();

        // The launcher's tap: the manifest's MAIN/LAUNCHER activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> starting = launch(launch);
        Activity start = starting.get();
        save(start.getWindow().getDecorView(), "target/start-screen.png");

        start.findViewById(R.id.llStart).performClick();
        Intent play = shadowOf(start).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), play.getComponent().getClassName());
        starting.pause().stop(); // the game screen covers the start screen
        ActivityController<? extends Activity> game = launch(play);

        // The system's part: the window shows, its surface is created at the view's size, and
        // the window gets focus.
        MainView view = game.get().findViewById(R.id.mainView);
        GameSurface.Holder holder = GameSurface.of(view);
        holder.create(view.getWidth(), view.getHeight());
        view.onWindowFocusChanged(true);
        assertTrue(holder.awaitFrames(5, 5000));
        Bitmap frame = holder.lastFrame();
        try (FileOutputStream out = new FileOutputStream("target/game-screen.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Leaving: the activity pauses, its surface goes away (the game is saved), it ends.
        game.pause();
        holder.destroy();
        game.stop().destroy();
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
