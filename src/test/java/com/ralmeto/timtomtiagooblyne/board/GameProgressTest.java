/*
 * Checks GameProgress: the starting values for a new player, a save read back by a second
 * instance, medal levels derived from medal scores, and the row lookup in rewardTable. A newly
 * built GameProgress holds what an earlier save wrote, so the save test needs no separate load
 * call.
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
public class GameProgressTest {

    @Test
    public void newPlayerStartsAtLevelOneCityOneWithTwentyGoldAndFiftyOfItemZero() {
        GameProgress progress = new GameProgress();
        assertEquals(1, progress.userLevel);
        assertEquals(1, progress.cityNumber);
        assertEquals(20, progress.goldCount);
        assertEquals(50, progress.itemCounts[0]);
        assertEquals(0, progress.itemCounts[1]);
        assertEquals(-1, progress.factoryItem1);
    }

    @Test
    public void saveIsReadBackByANewProgress() {
        GameProgress progress = new GameProgress();
        progress.goldCount = 345;
        progress.userLevel = 7;
        progress.cityNumber = 3;
        progress.itemCounts[65] = 4;
        progress.medalScores[3] = 75;
        progress.save();

        GameProgress loaded = new GameProgress();
        assertEquals(345, loaded.goldCount);
        assertEquals(7, loaded.userLevel);
        assertEquals(3, loaded.cityNumber);
        assertEquals(4, loaded.itemCounts[65]);
        assertEquals(75, loaded.medalScores[3]);
        // Levels are not stored: they are rebuilt from the scores (50 <= 75 < 100 is step 2).
        assertEquals(2, loaded.medalLevels[3]);
    }

    @Test
    public void updateMedalReportsAChangeOnlyWhenAThresholdIsCrossed() {
        GameProgress progress = new GameProgress();
        // A score of 4 puts medal 4 at level 1 and updateMedal returns true. The same score again
        // changes nothing and returns false. A score of 100 jumps straight to level 5.
        progress.medalScores[4] = 4;
        assertTrue(progress.updateMedal(4));
        assertEquals(1, progress.medalLevels[4]);
        progress.medalScores[4] = 4;
        assertFalse(progress.updateMedal(4));
        progress.medalScores[4] = 100;
        assertTrue(progress.updateMedal(4));
        assertEquals(5, progress.medalLevels[4]);
    }

    @Test
    public void findRowIndexGivesTheLastRowOfARepeatedKeyAndMinusOneBelowTheFirst() {
        // findRowIndex matches on each row's first column. 20005 falls to row 6, whose key is
        // 20001, so a key between rows takes the last row at or below it. A key past every row
        // gives the last row, and a key below the first row gives -1.
        assertEquals(6, GameProgress.findRowIndex(GameProgress.rewardTable, 20005));
        assertEquals(3, GameProgress.findRowIndex(GameProgress.rewardTable, 10002));
        assertEquals(-1, GameProgress.findRowIndex(GameProgress.rewardTable, 10000));
        assertEquals(GameProgress.rewardTable.length - 1,
                GameProgress.findRowIndex(GameProgress.rewardTable, 999999));
        assertArrayEquals(new int[] {20001, 23, 220, 1}, GameProgress.rewardTable[6]);
    }
}
