package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Drops of the later items (33-65) whose effect shows later in the running game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePiecesTest {
    GameScreen screen;
    GameProgress level;
    GameBoard board;

    @Before
    public void open() throws Exception {
        GameScreen.freshPlayer();
        screen = new GameScreen();
        level = screen.level();
        board = screen.board();
    }

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void aWhistleOnAStrayGhostWakesTheSleepingSnakeAtOnce() throws Exception {
        BonusAnimation snake = (BonusAnimation) screen.field("bonusAnimation");
        synchronized (screen.holder) {
            level.userLevel = 21;
            board.tiles[0][7][7] = 130;
            board.tiles[0][1][1] = 113;
            level.itemCounts[64] = 1;
            // No waking by chance within the test.
            GameScreen.set(screen.game(), "freezeDeadline", System.currentTimeMillis() + 3600000L);
        }
        screen.frames(3);
        assertEquals(0, snake.stage);
        screen.drop(64, 1, 1);
        assertEquals(0, level.itemCounts[64]);
        assertTrue(GameScreen.played(R.raw.sound_121));
        assertTrue(screen.until(() -> snake.stage == 1, 2000));
        assertEquals(132, board.tiles[0][7][7]);
    }
}
