/*
 * Drives the real game thread through progress events: Tim's escape path after a drop, moving on
 * to the next city or level and saving it, the skip-city wait and the interstitial, a balloon
 * exit, the factory's recipe spin and the snake's wake-and-sleep cycle. Each test starts from a
 * fresh player and builds the screen without focus, so the board and progress can be arranged
 * before any frame runs. Some tests then give focus with play and wait on displayMode with until,
 * driving the game through touches. Others call private GameThread methods directly through call,
 * after setting now, canvas or displayMode by reflection. The tests edit board.tiles and level in
 * place and expect the thread to see those edits.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Record;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Progress on the game screen: Tim's way out, the next city or level, the factory and the snake. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
public class GameProgressJobsTest {
    private GameScreen screen;
    private GameThread game;
    /**
     * The shared progress object from ApplicationGooblyne; the tests assume the game thread reads
     * and writes this same instance, so setting userLevel or itemCounts here changes the game.
     */
    private GameProgress level;
    private GameBoard board;

    @Before
    public void openTheGame() throws Exception {
        // Clears the progress held in memory, so no test inherits a level or city left behind by
        // an earlier one.
        GameScreen.freshPlayer();
        // Until the window has focus the game thread waits, so the rule tests drive it alone.
        screen = new GameScreen(false);
        game = screen.game();
        level = ApplicationGooblyne.getData();
        board = screen.board();
    }

    @After
    public void closeTheGame() {
        // Pauses, drops the surface and destroys the activity, so the next test builds its own
        // screen.
        screen.close();
    }

    /**
     * Matches a private GameThread method by name and argument count only, not by parameter types,
     * and invokes it on this test's thread. For example, call("maybeSpawnBonus", 2, 2) finds the
     * two-parameter method, and invoke unboxes the Integers to ints.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : GameThread.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        // Reached only when no declared method has both that name and that arity.
        throw new NoSuchMethodException(name);
    }

    @Test
    public void timHopsOutWhenADropOpensHisWayAndTheNextCityIsSaved() throws Exception {
        // Focus first, so that the thread draws frames and the drops below go through real touch
        // events.
        screen.play();
        // Level 1, city 1: eight gooblynes around Tim. The one to his right is fat enough to burst.
        board.tiles[0][4][5] = 6;
        // A drop that leaves him enclosed: the search finds no way.
        screen.drop(0, 3, 3);
        // Item 0 dropped on (3,3) leaves 5 in that cell. Mode stays 0, which shows that no hop
        // began because Tim is still enclosed.
        assertEquals(5, board.tiles[0][3][3]);
        assertEquals(0, screen.mode());
        // The drop on (5,4), the fat gooblyne to Tim's right, opens his way, and the thread
        // switches to mode 1 within a few frames.
        screen.drop(0, 5, 4);
        assertTrue(screen.until(() -> screen.mode() == 1, 5000));
        // Points are (col, row): the path starts on Tim's cell (4,4), passes the freed (5,4) and
        // ends at (9,4), one column past the nine-column board.
        List<?> path = (List<?>) screen.field("hopPath");
        assertEquals(new Point(4, 4), path.get(0));
        assertEquals(new Point(5, 4), path.get(1));
        assertEquals(new Point(9, 4), path.get(path.size() - 1));
        // Tim's cell is emptied as soon as he sets off.
        assertEquals(0, board.tiles[0][4][4]);

        // Five hops of 350 ms, then the banners of the next city.
        assertTrue(screen.until(() -> screen.mode() == 11, 8000));
        // Two more frames let the switch to the new city finish before the checks.
        screen.frames(2);
        assertEquals(1, level.userLevel);
        assertEquals(2, level.cityNumber);
        // The new city puts Tim back on the centre cell, value 1.
        assertEquals(1, board.tiles[0][4][4]);
        // A newly built GameProgress reads back city 2, which shows the move was saved; the file
        // check shows gooblyne.bin was written in the app's files directory.
        assertEquals(2, new GameProgress().cityNumber);
        assertTrue(new File(screen.activity.getFilesDir(), "gooblyne.bin").isFile());
    }

    @Test
    public void timFindsHisWayOutPastADeadEnd() throws Exception {
        // Empty cells: a ring around Tim, open below on his left, and a way out to the right
        // edge from the ring's lower right corner.
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // Traced: cells with rows and columns 3–5 are empty except (4,5) below Tim, which
                // stays 5, so the ring is a horseshoe. Its left branch ends at (3,5), while (6,5)
                // to (8,5) lead from (5,5) to the right edge.
                boolean ring = row >= 3 && row <= 5 && col >= 3 && col <= 5 && (col != 4 || row != 5);
                board.tiles[0][row][col] = ring || (row == 5 && col > 5) ? 0 : 5;
            }
        }
        board.tiles[0][4][4] = 1;
        // Runs the round start, and with it the way search, directly; the window never has focus.
        // Mode 1 means a path was found.
        call("startNewRound");
        assertEquals(1, screen.mode());
        List<?> path = (List<?>) screen.field("hopPath");
        // The last point (9,5) is off the board on row 5, so the search went round the dead end.
        assertEquals(new Point(9, 5), path.get(path.size() - 1));
    }

    @Test
    public void skipCityAfterItsMinuteGoesToTheNextCityAndSendsTheInterstitial() throws Exception {
        level.userLevel = 4;
        // A skip made just now, so the button's minute has not yet passed.
        level.cityNumber = 15;
        level.timeLastSkipCity = System.currentTimeMillis();
        screen.play();
        // Entry 15 of cellRects is the area this test taps as the skip button.
        Rect skip = screen.rect(15);
        screen.tap(skip.centerX(), skip.centerY());
        screen.frames(3);
        // Within its minute the button does nothing.
        assertEquals(0, screen.mode());
        assertEquals(15, level.cityNumber);

        // Moving the last skip back 60001 ms puts it just past one minute.
        level.timeLastSkipCity -= 60001;
        screen.tap(skip.centerX(), skip.centerY());
        assertTrue(screen.until(() -> screen.mode() == 11, 5000));
        assertEquals(4, level.userLevel);
        // The skip keeps level 4 and moves to city 16, passing through the banners in mode 11.
        assertEquals(16, level.cityNumber);
        Object ad = screen.activity.interstitialAd;
        // No interstitial has been requested while the banners show.
        assertNull(GameScreen.get(ad, "request"));

        // When the banner ends, a player who has not paid gets command 6, and city 16 at level 4
        // loads the interstitial.
        assertTrue(screen.until(() -> screen.mode() == 0, 8000));
        screen.frames(2);
        // Runs on the main looper the command the thread sent when the banners ended, which loads
        // the ad and fills request.
        GameScreen.idle();
        assertNotNull(GameScreen.get(ad, "request"));
    }

    @Test
    public void aBalloonCarryingTimOffTheBoardLeadsToTheNextCity() throws Exception {
        // A green balloon (piece 15) that took Tim from the centre, one step before leaving at
        // the right edge.
        int[] balloon = board.records[0];
        // The balloon record: slot 0 holds the piece; slots 1–4 hold two cells, (8,4) and (9,4),
        // the second one column past the board.
        balloon[0] = 15;
        balloon[1] = 8;
        balloon[2] = 4;
        balloon[3] = 9;
        balloon[4] = 4;
        balloon[5] = 31;
        balloon[12] = 1;
        // Tim is aboard, so his centre cell is empty.
        board.tiles[0][4][4] = 0;
        // Mode 12 is set before focus, so the first frames already run the balloon.
        GameScreen.set(game, "displayMode", 12);
        screen.play();
        assertTrue(screen.until(() -> screen.mode() == 11, 5000));
        assertEquals(2, level.cityNumber);
        assertEquals(1, board.tiles[0][4][4]);
        // Once it is gone, Tim is back on the centre cell and the balloon's record is cleared.
        assertEquals(0, board.records[0][0]);
    }

    @Test
    public void theFactorySpinsFourItemsIntoTheirRecipe() throws Exception {
        // Tile 32 at (1,1) is the factory; the counts match exactly what the four drops spend.
        board.tiles[0][1][1] = 32;
        level.itemCounts[14] = 2;
        level.itemCounts[17] = 1;
        level.itemCounts[12] = 1;
        screen.play();
        screen.drop(14, 1, 1);
        screen.drop(14, 1, 1);
        screen.drop(17, 1, 1);
        // Three items do not start the factory; the fourth switches to mode 2.
        assertEquals(0, screen.mode());
        screen.drop(12, 1, 1);
        assertEquals(2, screen.mode());
        // The slots fill in drop order.
        assertEquals(14, level.factoryItem1);
        assertEquals(14, level.factoryItem2);
        assertEquals(17, level.factoryItem3);
        assertEquals(12, level.factoryItem4);
        // Each drop takes one from itemCounts, leaving all three at 0.
        assertEquals(0, level.itemCounts[14] + level.itemCounts[17] + level.itemCounts[12]);

        // The spin takes 4.5 s; it is moved back so that the next frame ends it.
        GameScreen.set(game, "spinStartTime", (long) screen.field("spinStartTime") - 4500);
        assertTrue(screen.until(() -> screen.mode() == 0, 5000));
        assertEquals(-1, level.factoryItem1);
        // Production clears the factory cell and counts one production toward its medal.
        assertEquals(0, board.tiles[0][1][1]);
        assertEquals(1, level.medalScores[GameProgress.medalProductions]);
        boolean hydrogenBomb = false;
        // The product joins flyingItems as a Record; the loop looks for kind 9 among them.
        for (Object o : (List<?>) screen.field("flyingItems")) {
            hydrogenBomb |= ((Record) o).kind == 9;
        }
        assertTrue(hydrogenBomb);
    }

    @Test
    public void aCityCompletedGoesToTheNextCityBelowLevelCostAndToTheNextLevelAtIt() throws Exception {
        long now = System.currentTimeMillis();
        // A fixed now lets the time written to timeLastSkipCity be compared exactly.
        GameScreen.set(game, "now", now);
        // One point short of levelCost(2), so completing the city keeps level 1.
        level.userPoint = GameProgress.levelCost(2) - 1;
        // The 50th city completed reaches the first step of the Cities medal.
        level.medalScores[GameProgress.medalCities] = 49;
        call("startNextLevel", new Point(4, 4));
        assertEquals(1, level.userLevel);
        assertEquals(2, level.cityNumber);
        // Staying in the level leaves the points as they were.
        assertEquals(GameProgress.levelCost(2) - 1, level.userPoint);
        assertEquals(11, screen.mode());
        assertEquals(50, level.medalScores[GameProgress.medalCities]);
        assertEquals(1, level.medalLevels[GameProgress.medalCities]);
        // Exactly one coin and one burst are queued for the completion.
        assertEquals(1, ((List<?>) screen.field("coins")).size());
        assertEquals(1, ((List<?>) screen.field("bursts")).size());

        // Exactly at the cost, the level rises, the city resets to 1 and the points drop to 0.
        level.userPoint = GameProgress.levelCost(2);
        call("startNextLevel", new Point(4, 4));
        assertEquals(2, level.userLevel);
        assertEquals(1, level.cityNumber);
        assertEquals(0, level.userPoint);
        // With the one-minute wait seen in the skip test, now − 45000 leaves 15 s before the new
        // level's first skip is allowed.
        assertEquals(now - 45000, level.timeLastSkipCity);
        assertEquals(51, level.medalScores[GameProgress.medalCities]);
        // Reading back shows the new level and city were saved.
        GameProgress saved = new GameProgress();
        assertEquals(2, saved.userLevel);
        assertEquals(1, saved.cityNumber);
    }

    @Test
    public void eachRecipeOfTheLevelTableComesOutOfTheFactoryAndOtherMixesGoBack() throws Exception {
        long now = System.currentTimeMillis();
        GameScreen.set(game, "now", now);
        // drawFactorySpin draws, so the thread needs a canvas even though the screen never got
        // focus.
        GameScreen.set(game, "canvas", new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // Points the last touched cell at the factory placed on (2,2).
        GameScreen.set(game, "lastTileCol", 2);
        GameScreen.set(game, "lastTileRow", 2);
        List<?> badges = (List<?>) screen.field("flyingItems");
        for (int[] row : level.levelTable) {
            // Rows with a negative fifth entry are skipped; the other rows give four ingredients
            // in entries 0–3 and the product in entry 4.
            if (row[4] < 0) {
                continue;
            }
            board.tiles[0][2][2] = 32;
            // The ingredients go into the slots in a different order from the table's (3, 1, 2,
            // 0), and the factory must still find the recipe.
            level.factoryItem1 = row[3];
            level.factoryItem2 = row[1];
            level.factoryItem3 = row[2];
            level.factoryItem4 = row[0];
            GameScreen.set(game, "displayMode", 2);
            // 4600 ms ago, past the 4.5 s spin.
            GameScreen.set(game, "spinStartTime", now - 4600);
            badges.clear();
            call("drawFactorySpin");
            assertEquals(0, screen.mode());
            assertEquals(0, board.tiles[0][2][2]);
            // After a production, all slots return to -1.
            assertEquals(-1, level.factoryItem4);
            Record result = (Record) badges.get(badges.size() - 1);
            assertEquals(row[4], result.kind);
            // The product's badge is timed 1800 ms after now.
            assertEquals(now + 1800, result.time);
        }

        board.tiles[0][2][2] = 32;
        // Three of item 16 and one of item 4 make a recipe; one of each does not.
        level.factoryItem1 = 16;
        level.factoryItem2 = 4;
        level.factoryItem3 = level.factoryItem4 = 0;
        GameScreen.set(game, "displayMode", 2);
        badges.clear();
        call("drawFactorySpin");
        assertEquals(0, screen.mode());
        assertEquals(32, board.tiles[0][2][2]);
        assertEquals(4, badges.size());
        assertEquals(0, ((Record) badges.get(3)).kind);
    }

    @Test
    public void theSnakeWakesAfterTheCityDeadlineCrawlsAndSleepsInItsNest() throws Exception {
        long now = System.currentTimeMillis();
        level.userLevel = 21;
        // Tile 130 at (2,2) is the nest; level 21 is set before the snake appears.
        board.tiles[0][2][2] = 130;
        // A Random that always returns 0 makes each of the snake's choices repeatable.
        GameScreen.set(game, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        });
        GameScreen.set(game, "canvas", new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        BonusAnimation snake = (BonusAnimation) screen.field("bonusAnimation");
        // A new city puts the deadline 10 s ahead; looking before it does not move it.
        GameScreen.set(game, "now", now);
        // Sets the deadline 10 s after now.
        call("setFreezeDeadline");
        GameScreen.set(game, "now", now + 5000);
        // Five seconds in, before the deadline, nothing changes.
        call("maybeSpawnBonus", 2, 2);
        assertEquals(130, board.tiles[0][2][2]);
        assertEquals(0, snake.stage);
        GameScreen.set(game, "now", now + 10001);
        // 10001 ms is just past the deadline: the nest becomes 132, stage 1 begins, and the path
        // holds the head plus the nest at index 1.
        call("maybeSpawnBonus", 2, 2);
        assertEquals(132, board.tiles[0][2][2]);
        assertEquals(1, snake.stage);
        assertEquals(2, snake.path.size());
        assertEquals(new Point(2, 2), snake.path.get(1));

        // Twelve steps take the head one cell on; the tail stays in the nest while it grows.
        Point target = new Point(snake.path.get(0));
        // Twelve moves spaced 300 ms apart, 3.6 s in all.
        for (int i = 1; i <= 12; i++) {
            GameScreen.set(game, "now", now + 10001 + i * 300);
            call("advanceMoves");
        }
        assertEquals(3, snake.path.size());
        assertEquals(target, snake.path.get(1));
        assertEquals(new Point(2, 2), snake.path.get(2));

        // The head back in the nest: the snake sleeps there again.
        snake.path.set(0, new Point(2, 2));
        for (int i = 13; i <= 24; i++) {
            GameScreen.set(game, "now", now + 10001 + i * 300);
            call("advanceMoves");
        }
        assertEquals(130, board.tiles[0][2][2]);
        assertEquals(0, snake.stage);
        // Sleeping again: the nest is back to 130, stage 0, and the path is empty.
        assertFalse(snake.path.size() > 0);
    }
}
