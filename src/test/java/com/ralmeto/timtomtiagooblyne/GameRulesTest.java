/*
 * Checks GameThread's board rules with no screen: a thread built with a null first argument and a
 * main-looper Handler is sized to 480x800 and never started. Layer 0 of tiles and all records are
 * zeroed before each test. Helpers read and write private fields and invoke private methods by
 * their exact parameter types. centre turns a cell into its pixel centre from cellSize and the
 * named margin field. Stored progress is cleared before and after each test.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Sprite;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Board rules of GameThread that need no screen: the thread is laid out but never started. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    GameThread game;
    GameBoard board;

    @Before
    public void open() throws Exception {
        // Clears the saved progress before the thread is built, so the thread does not start from
        // progress left by another test.
        freshProgress();
        game = new GameThread(null, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics(),
                new Handler(Looper.getMainLooper()));
        // Lays out the board, which sets cellSize and the margins that centre reads.
        game.setSurfaceSize(480, 800);
        board = (GameBoard) get("board");
        // Only layer 0 of tiles is zeroed; each record row is cleared as well.
        for (int[] row : board.tiles[0]) {
            Arrays.fill(row, 0);
        }
        for (int[] record : board.records) {
            Arrays.fill(record, 0);
        }
    }

    /**
     * Also called from open, so the static data is null both before and after each test.
     */
    @After
    public void freshProgress() throws Exception {
        Field data = ApplicationGooblyne.class.getDeclaredField("data");
        data.setAccessible(true);
        data.set(null, null);
    }

    Object get(String name) throws Exception {
        Field f = GameThread.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    void set(String name, Object value) throws Exception {
        Field f = GameThread.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(game, value);
    }

    /**
     * Unlike call in the progress tests, this one needs the exact parameter types, such as
     * int.class for int arguments.
     */
    void call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = GameThread.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(game, args);
    }

    @SuppressWarnings("unchecked")
    List<Sprite> sprites() throws Exception {
        return (List<Sprite>) get("sprites");
    }

    int centre(String margin, int cell) throws Exception {
        int size = (Integer) get("cellSize");
        // For example, with cellSize 40 and boardX 20, cell 5 gives 20 + 200 + 20 = 240.
        return (Integer) get(margin) + size * cell + size / 2;
    }

    @Test
    public void twoPiecesMeetingOnACellAimTheSpellAtThatCell() throws Exception {
        // Pieces 1 and 6 meet on cell (5, 6); a creature elsewhere gets a sprite aimed at them.
        board.tiles[0][8][0] = 4;
        int[] one = board.records[0];
        int[] six = board.records[1];
        one[0] = 1;
        six[0] = 6;
        // Both records start and end on (5,6), so the two pieces meet there.
        one[1] = six[1] = one[3] = six[3] = 5;
        one[2] = six[2] = one[4] = six[4] = 6;
        call("resolveMatches", new Class<?>[0]);

        // Both records are cleared once the match is resolved.
        assertEquals(0, one[0]);
        assertEquals(0, six[0]);
        Sprite aimed = sprites().get(0);
        assertEquals(3, aimed.left);
        assertEquals(centre("boardX", 5), aimed.originX);
        assertEquals(centre("boardY", 6), aimed.originY);
    }

    @Test
    public void aLaserGivenEnergyAgainFiresAgain() throws Exception {
        // Laser 61 at (2, 2), a slim gooblyne (4) on its row at (6, 2); the player holds Energy (12).
        board.tiles[0][2][2] = 61;
        GameProgress level = (GameProgress) get("progress");
        level.itemCounts[12] = 2;
        for (int shot = 1; shot <= 2; shot++) {
            // The gooblyne is set again before each shot, since a hit may change its cell.
            board.tiles[0][2][6] = 4;
            sprites().clear();
            set("now", 10000L * shot);
            set("heldItem", 12);
            set("selectedCol", 2);
            set("selectedRow", 2);
            // A tap on the selected laser cell while Energy is held.
            call("onTap", new Class<?>[] {int.class, int.class}, centre("boardX", 2), centre("boardY", 2));

            boolean hit = false;
            for (Sprite s : sprites()) {
                // The check for a shot is a sprite with left 1, top 6 and right 2.
                hit |= s.left == 1 && s.top == 6 && s.right == 2;
            }
            assertTrue("shot " + shot, hit);
            // Each shot spends one Energy: 1 left after the first shot, 0 after the second.
            assertEquals(2 - shot, level.itemCounts[12]);
        }
    }
}
