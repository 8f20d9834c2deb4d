/*
 * Checks how the game screen starts from saved data and how pausing and destroying its surface
 * settle animations and save. Tests write progress or a board with save, reset the in-memory
 * player with freshPlayer, and only then build a GameScreen, so it has to load what was saved. The
 * pause test adds arrivals to the in-flight lists by hand, then checks that destroying the surface
 * credits each of them once, both in memory and in a newly loaded GameProgress and GameBoard.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Record;
import com.ralmeto.timtomtiagooblyne.board.Slot;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class GameLifecycleTest {
    private GameScreen screen;

    @Before
    public void freshPlayer() throws Exception {
        GameScreen.freshPlayer();
    }

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void aNewPlayerGetsTheFirstCityAndMusicAtTheSavedVolume() throws Exception {
        GameProgress saved = ApplicationGooblyne.getData();
        // Volume 9 is saved before the reset so the new screen reads it back; music plays at 9 /
        // 15 of full on the left channel.
        saved.volumeMusic = 9;
        saved.save();
        GameScreen.freshPlayer();
        screen = new GameScreen();
        // A board generated for (1, 1) is the reference: the screen's first layer must equal it,
        // with 1 on the centre cell (4, 4).
        GameBoard first = new GameBoard();
        first.generate(1, 1);
        assertArrayEquals(first.tiles[0], screen.board().tiles[0]);
        assertEquals(1, screen.board().tiles[0][4][4]);
        assertEquals(1, screen.level().userLevel);
        assertEquals(1, screen.level().cityNumber);
        MediaPlayer music = (MediaPlayer) GameScreen.get(screen.activity.soundPlayer, "music");
        assertTrue(music.isPlaying());
        assertEquals(9 / 15f, shadowOf(music).getLeftVolume(), 1e-6);
    }

    @Test
    public void aSavedGameComesBackFromItsFileAndProgress() throws Exception {
        GameBoard saved = new GameBoard();
        saved.generate(3, 2);
        // One cell set to 33 lets a loaded board be told apart from a freshly generated one;
        // progress is saved to match level 3 and city 2.
        saved.tiles[0][0][0] = 33;
        saved.save();
        GameProgress progress = ApplicationGooblyne.getData();
        progress.userLevel = 3;
        progress.cityNumber = 2;
        progress.userPoint = 77;
        progress.goldCount = 5;
        progress.save();
        GameScreen.freshPlayer();
        screen = new GameScreen();
        assertArrayEquals(saved.tiles[0], screen.board().tiles[0]);
        GameProgress level = screen.level();
        assertEquals(3, level.userLevel);
        assertEquals(2, level.cityNumber);
        assertEquals(77, level.userPoint);
        assertEquals(5, level.goldCount);
    }

    @Test
    public void pauseCreditsWhatIsInFlightOnceSavesAndResumeRestores() throws Exception {
        screen = new GameScreen();
        GameProgress level = ApplicationGooblyne.getData();
        int chocolates = level.itemCounts[1];
        long dropped = System.currentTimeMillis();
        screen.drop(0, 3, 3); // Biscuit on a Slim yellow gooblyne: its +1 caption is in flight
        assertEquals(5, screen.board().tiles[0][3][3]);
        screen.controller.pause();
        Thread.sleep(50); // the frame being drawn ends
        // A coin and a Chocolate whose flight is over: they land at the next frame drawn.
        long past = System.currentTimeMillis() - 10000;
        ((ArrayList) screen.field("coins")).add(new Slot(0, 0, 0, 0, past));
        ((ArrayList) screen.field("flyingItems")).add(new Record(0, 0, 0, 0, 1, past));
        // Destroying the surface settles everything in flight: the +1 caption gives 1 point, the
        // coin 20 + 1 = 21 gold, the Record one more of item 1, biscuits 50 - 1 = 49, and the
        // saved progress must match.
        screen.holder.destroy();
        GameProgress saved = new GameProgress();
        for (GameProgress p : new GameProgress[] {level, saved}) {
            assertEquals(1, p.userPoint);
            assertEquals(21, p.goldCount);
            assertEquals(chocolates + 1, p.itemCounts[1]);
            assertEquals(49, p.itemCounts[0]);
        }
        // The board file was written as well and keeps the 5 at (3, 3).
        GameBoard file = new GameBoard();
        assertTrue(file.load());
        assertEquals(5, file.tiles[0][3][3]);

        // Clearing the cell in memory shows that resume reloads the board from its file, bringing
        // the 5 back.
        screen.board().tiles[0][3][3] = 0;
        screen.controller.resume();
        screen.show();
        assertEquals(5, screen.board().tiles[0][3][3]);
        while (System.currentTimeMillis() < dropped + 2500) { // the caption's flight has ended
            screen.holder.awaitFrames(1, 500);
        }
        // After the caption's flight time and two more frames, the values are unchanged, so
        // nothing was credited twice.
        assertTrue(screen.holder.awaitFrames(2, 5000));
        assertEquals(1, level.userPoint);
        assertEquals(21, level.goldCount);
        assertEquals(chocolates + 1, level.itemCounts[1]);
    }
}
