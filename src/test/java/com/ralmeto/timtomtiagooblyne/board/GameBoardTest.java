/*
 * Checks GameBoard's generation and its file round trip. generate takes two numbers, and layer 0
 * of tiles, a 9 by 9 grid indexed [layer][y][x], is compared cell by cell. Random layouts are
 * generated many times so that a rule that only fails now and then is caught. The save test sets
 * one entry in each stored array, saves, and reads the file back into a fresh board.
 */
package com.ralmeto.timtomtiagooblyne.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    @Test
    public void layout10001PlacesOnlyTheFixedFeatures() {
        GameBoard board = new GameBoard();
        board.generate(1, 1);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // Centre cell 4,4 holds 1, the rest of the 3 by 3 block around it holds 4, and
                // every other cell is 0.
                int expected = (x == 4 && y == 4) ? 1 : (x >= 3 && x <= 5 && y >= 3 && y <= 5) ? 4 : 0;
                assertEquals("cell " + x + "," + y, expected, board.tiles[0][y][x]);
            }
        }
    }

    @Test
    public void layout10002PlacesOnlyItsTableTypesAndItsFixedTile() {
        GameBoard board = new GameBoard();
        // Generation is random, so twenty runs check that only types 0, 4 and 7 appear, besides
        // the fixed 7 at row 2, column 5.
        for (int run = 0; run < 20; run++) {
            board.generate(1, 2);
            assertEquals(7, board.tiles[0][2][5]);
            assertEquals(1, board.tiles[0][4][4]);
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    int t = board.tiles[0][y][x];
                    assertTrue("type " + t, t == 0 || t == 4 || t == 7 || (x == 4 && y == 4));
                }
            }
        }
    }

    @Test
    public void aStageZeroRowDropsItsType() {
        // itemTable adds type 16 from makeKey(2, 3) on and drops it again at makeKey(2, 6).
        GameBoard board = new GameBoard();
        boolean seenBefore = false;
        // Forty runs make it very likely that generate(2, 5) places type 16 at least once, while
        // generate(2, 6) must never place it.
        for (int run = 0; run < 40; run++) {
            board.generate(2, 5);
            seenBefore |= contains(board, 16);
            board.generate(2, 6);
            assertFalse(contains(board, 16));
        }
        assertTrue(seenBefore);
    }

    @Test
    public void saveAndLoadRoundTripThroughTheFile() {
        GameBoard board = new GameBoard();
        // Before this test saves anything, load finds no file and returns false.
        assertFalse(new GameBoard().load());
        board.generate(3, 4);
        board.tiles[4][1][2] = 90;
        board.counts[3][4] = 5;
        board.timers[5][6] = 1234567890123L;
        board.stamps[7][8] = 42L;
        board.bits[0][1] = -7L;
        board.records[2][0] = 6;
        board.records[2][16] = 99;
        board.records[3][7] = 11;
        board.save();

        long before = System.currentTimeMillis();
        GameBoard loaded = new GameBoard();
        assertTrue(loaded.load());
        for (int l = 0; l < 5; l++) {
            assertArrayEquals(board.tiles[l], loaded.tiles[l]);
        }
        assertArrayEquals(board.counts, loaded.counts);
        assertArrayEquals(board.timers, loaded.timers);
        assertArrayEquals(board.stamps, loaded.stamps);
        assertArrayEquals(board.bits, loaded.bits);
        assertEquals(99, loaded.records[2][16]);
        // An active record gets the load time; an empty one keeps what it had.
        long time = ((long) loaded.records[2][8] << 32) | (loaded.records[2][7] & 0xFFFFFFFFL);
        assertTrue(time >= before);
        assertEquals(11, loaded.records[3][7]);
    }

    private static boolean contains(GameBoard board, int type) {
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (board.tiles[0][y][x] == type) {
                    return true;
                }
            }
        }
        return false;
    }
}
