/*
 * Plays item drops on the live game board through the GameScreen harness with the GameSurface
 * shadow, then checks tiles, inventory counts, sounds, medals and what is still in flight. Each
 * test starts from a fresh player and a new screen, reaches progress and board through level and
 * board, and edits cells with put, which writes layer 0 as tiles[0][row][col] while tests give
 * cells column first. Points, gold and flown items are only counted when their animation lands, so
 * assertions on them wait with screen.until and a timeout, and a second GameProgress confirms what
 * was saved.
 */
package com.ralmeto.timtomtiagooblyne;

import static com.ralmeto.timtomtiagooblyne.GameScreen.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;

import com.ralmeto.timtomtiagooblyne.adapter.MedalItem;
import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Dropping items from the strip on board cells (the item/tile pairs of the game's rules). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the strip's boxes run off the bitmap as it scrolls, which the legacy canvas refuses
public class GameDropTest {
    /**
     * Set up anew in open and released in close, so each test works on its own screen and board.
     */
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

    /**
     * Cells are given column first but stored row first, so tile(3, 4) reads tiles[0][4][3].
     */
    int tile(int col, int row) {
        return board.tiles[0][row][col];
    }

    void put(int col, int row, int tile) {
        board.tiles[0][row][col] = tile;
    }

    /**
     * Size of a list field on the screen, read by name such as coins or flyingItems, counting
     * items not yet landed.
     */
    int inFlight(String list) {
        return ((List<?>) screen.field(list)).size();
    }

    @Test
    public void biscuitsFeedASlimGooblyneUntilItLeavesAndEachPointLandsOnTheHud() throws Exception {
        // A new player's board: slim yellow gooblynes (4) around Tim, 50 Biscuits (item 0).
        assertEquals(4, tile(3, 3));
        // Item 0 on a 4 turns it into 5 and spends one biscuit at once, but the point only arrives
        // when its caption lands, hence 0 before the wait.
        screen.drop(0, 3, 3);
        assertEquals(5, tile(3, 3));
        assertEquals(49, level.itemCounts[0]);
        assertEquals(49, new GameProgress().itemCounts[0]);
        assertTrue(played(R.raw.sound_1));
        assertEquals(0, level.userPoint);
        assertTrue(screen.until(() -> level.userPoint == 1, 4000));

        // Second drop gives 6, the third empties the cell: 50 - 3 = 47 biscuits, and points reach
        // 1 + 1 + 3 = 5.
        screen.drop(0, 3, 3);
        assertEquals(6, tile(3, 3));
        screen.drop(0, 3, 3);
        // Fed three times it leaves (+3, sound 51) with a chance of Biscuits coming back later.
        assertEquals(0, tile(3, 3));
        assertEquals(47, level.itemCounts[0]);
        assertTrue(played(R.raw.sound_19));
        assertTrue(screen.until(() -> level.userPoint == 5, 4000));
    }

    @Test
    public void fireBakesAnEggWhenItsFlameEndsAndTheBakingMedalStepPaysACoin() throws Exception {
        // Cell (2, 2) becomes 7 and gets two of item 4; one is spent and bake score 29 + 1 = 30
        // reaches the first step, so medal 6 goes to level 1 straight away.
        put(2, 2, 7);
        level.itemCounts[4] = 2;
        level.medalScores[6] = 29; // one bake short of the medal's first step (30)
        screen.drop(4, 2, 2);
        assertEquals(1, level.itemCounts[4]);
        assertTrue(played(R.raw.sound_10));
        assertEquals(30, level.medalScores[6]);
        assertEquals(1, level.medalLevels[6]);
        // The tile turns 10 only once the flame ends, so it is waited for; the medal step's coin
        // lifts gold 20 to 21 on landing, together with 10 points.
        assertTrue(screen.until(() -> tile(2, 2) == 10, 3000));
        assertTrue(screen.until(() -> level.userPoint == 10 && level.goldCount == 21, 4000));
        assertEquals(21, new GameProgress().goldCount);

        // ActivityMedal is built after the drop and must show the same level and score in adapter
        // row 6.
        ActivityMedal medals = Robolectric.buildActivity(ActivityMedal.class).setup().get();
        MedalItem baking = (MedalItem) ((ListView) medals.findViewById(R.id.lvList)).getAdapter().getItem(6);
        assertEquals(1, baking.level);
        assertEquals(30, baking.count);
    }

    @Test
    public void iceShrinksAFatGooblyneAndFreezesItSoThatItRejectsDrops() throws Exception {
        // Item 7 on a 5 leaves a 4 and sets counts at that cell to 5; afterwards item 0 is refused
        // there: tile, the 50 biscuits and sound 106 show nothing was spent.
        put(3, 3, 5);
        level.itemCounts[7] = 1;
        screen.drop(7, 3, 3);
        assertEquals(4, tile(3, 3));
        assertEquals(5, board.counts[3][3]);
        assertEquals(0, level.itemCounts[7]);
        assertTrue(played(R.raw.sound_109));

        screen.drop(0, 3, 3);
        assertEquals(4, tile(3, 3));
        assertEquals(50, level.itemCounts[0]);
        assertTrue(played(R.raw.sound_106));
        assertTrue(screen.until(() -> level.userPoint == 1, 4000));
    }

    @Test
    public void aBombEmptiesTheBlockAroundTheCellButTimAndAWizardGhostStay() throws Exception {
        for (int i = 0; i < 9; i++) { // walls on the border keep Tim from leaving through the gap
            put(i, 0, 8);
            put(i, 8, 8);
            put(0, i, 8);
            put(8, i, 8);
        }
        // Drop cell (3, 3) holds 33 and (2, 2) holds 106; after the blast the four listed cells
        // are empty while (4, 4) keeps 1, (2, 2) keeps 106 and (5, 5), outside the block, keeps
        // its 4.
        put(3, 3, 33);
        put(2, 2, 106);
        level.itemCounts[8] = 1;
        screen.drop(8, 3, 3);
        assertEquals(0, level.itemCounts[8]);
        assertTrue(played(R.raw.sound_104));
        assertTrue(screen.until(() -> tile(3, 3) == 0 && tile(2, 4) == 0 && tile(4, 3) == 0
                && tile(3, 4) == 0 && tile(4, 2) == 0, 3000));
        assertEquals(1, tile(4, 4));
        assertEquals(106, tile(2, 2));
        assertEquals(4, tile(5, 5));
        assertTrue(screen.until(() -> level.userPoint == 25, 4000));
    }

    @Test
    public void aPickaxeChipsGravelOffARockThreeTimesAndBreaksItTheFourth() throws Exception {
        put(1, 1, 33);
        // Four uses: the first three leave the 33 in place and spend one each (3, 2, 1 left), the
        // fourth clears the cell.
        level.itemCounts[52] = 4;
        for (int hit = 1; hit <= 3; hit++) {
            screen.drop(52, 1, 1);
            assertEquals(33, tile(1, 1));
            assertEquals(4 - hit, level.itemCounts[52]);
        }
        assertTrue(played(R.raw.sound_5));
        screen.drop(52, 1, 1);
        assertEquals(0, tile(1, 1));
        assertEquals(0, level.itemCounts[52]);
        assertTrue(played(R.raw.sound_103));
        // Two Gravel (item 6) fly to their slot for each chip and are counted when they land.
        assertTrue(screen.until(() -> level.itemCounts[6] == 6 && level.userPoint == 46, 5000));
        // Three chips at two Gravel each make 6, and a new GameProgress shows the same count.
        assertEquals(6, new GameProgress().itemCounts[6]);
    }

    @Test
    public void aHammerBreaksAPiggyBankIntoCoinsThatRaiseGoldWhenTheyLand() throws Exception {
        put(6, 2, 54);
        level.itemCounts[53] = 1;
        // The cell clears at once, but gold stays 20 until each coin lands.
        screen.drop(53, 6, 2);
        assertEquals(0, tile(6, 2));
        assertEquals(0, level.itemCounts[53]);
        assertTrue(played(R.raw.sound_103));
        // Counted right after the drop, so the wait below knows the exact gold to expect: between
        // 1 and 4 coins, 20 + coins.
        int coins = inFlight("coins");
        assertTrue(coins >= 1 && coins <= 4);
        assertEquals(20, level.goldCount);
        assertTrue(screen.until(() -> level.goldCount == 20 + coins && level.userPoint == 20, 5000));
        assertEquals(20 + coins, new GameProgress().goldCount);
    }

    @Test
    public void aWizardGhostTradesABiscuitForAChocolateThatFliesToItsSlot() throws Exception {
        put(7, 7, 106);
        // The 106 stays on its cell and a biscuit is spent; one item is put in flight, and item 1
        // only rises to 1 when it lands.
        screen.drop(0, 7, 7);
        assertEquals(106, tile(7, 7));
        assertEquals(49, level.itemCounts[0]);
        assertTrue(played(R.raw.sound_80));
        assertEquals(1, inFlight("flyingItems"));
        assertEquals(0, level.itemCounts[1]);
        assertTrue(screen.until(() -> level.itemCounts[1] == 1 && level.userPoint == 1, 4000));
        assertEquals(1, new GameProgress().itemCounts[1]);
    }

    @Test
    public void aDropWithoutReactionKeepsTheItemAndADropOffTheBoardReleasesTheDrag() throws Exception {
        put(0, 8, 33);
        // The 33 at (0, 8) does not react to item 0: cell, the 50 biscuits and sound 106 show
        // nothing was spent.
        screen.drop(0, 0, 8);
        assertEquals(33, tile(0, 8));
        assertEquals(50, level.itemCounts[0]);
        assertTrue(played(R.raw.sound_106));

        // Picked up, carried over a cell, then let go on the HUD and in the margin beside cell 8.
        int slot = screen.intField("slotSize");
        // y is the middle of the strip's first slot; a press there, a move up past the strip's top
        // and a move over cell (3, 3) carry item 0 as a drag, and counts[3][3] reads 1 while it
        // hovers.
        int y = screen.rect(2).top + slot / 2;
        screen.touch(MotionEvent.ACTION_DOWN, slot / 2, y, 0);
        screen.frames(1);
        screen.touch(MotionEvent.ACTION_MOVE, slot / 2, screen.rect(2).top - 10, 150);
        screen.touch(MotionEvent.ACTION_MOVE, screen.cellX(3), screen.cellY(3), 300);
        screen.frames(1);
        assertEquals(1, board.counts[3][3]);
        // Released at (240, 40), off the board: held item goes back to -1, phase to 0, and
        // counts[3][3] reads 3.
        screen.touch(MotionEvent.ACTION_MOVE, 240, 40, 400);
        screen.touch(MotionEvent.ACTION_UP, 240, 40, 450);
        assertEquals(-1, screen.intField("heldItem"));
        assertEquals(0, screen.intField("phase"));
        assertEquals(3, board.counts[3][3]);

        screen.touch(MotionEvent.ACTION_DOWN, slot / 2, y, 0);
        screen.frames(1);
        screen.touch(MotionEvent.ACTION_MOVE, slot / 2, screen.rect(2).top - 10, 150);
        // x 479 lies past the ninth cell, so this release on row 3 finds no cell: no biscuit is
        // spent, the 4 at (3, 3) stays and no caption starts.
        screen.touch(MotionEvent.ACTION_UP, 479, screen.cellY(3), 300);
        assertEquals(-1, screen.intField("heldItem"));
        assertEquals(4, tile(3, 3));
        assertEquals(50, level.itemCounts[0]);
        assertEquals(0, inFlight("captions"));
    }

    @Test
    public void aWhistleOnAStrayGhostWakesTheSleepingSnakeAtOnce() throws Exception {
        BonusAnimation snake = (BonusAnimation) screen.field("bonusAnimation");
        // Board, level and the freeze deadline are changed under the holder's lock, as in the
        // other edits made while frames run.
        synchronized (screen.holder) {
            level.userLevel = 21;
            board.tiles[0][7][7] = 130;
            board.tiles[0][1][1] = 113;
            level.itemCounts[64] = 1;
            // No waking by chance within the test.
            GameScreen.set(screen.game(), "freezeDeadline", System.currentTimeMillis() + 3600000L);
        }
        // After three frames the stage is still 0, so the snake is asleep; item 64 on the 113 at
        // (1, 1) then wakes it, and (7, 7) goes from 130 to 132.
        screen.frames(3);
        assertEquals(0, snake.stage);
        screen.drop(64, 1, 1);
        assertEquals(0, level.itemCounts[64]);
        assertTrue(played(R.raw.sound_121));
        assertTrue(screen.until(() -> snake.stage == 1, 5000));
        assertEquals(132, board.tiles[0][7][7]);
    }
}
