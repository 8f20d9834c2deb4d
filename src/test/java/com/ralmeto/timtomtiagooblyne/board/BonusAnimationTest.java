/*
 * Drives BonusAnimation by hand, calling start, update and finish directly and setting its stage
 * and limit fields. One test grows the snake at its nest and lets it crawl on the 9 by 9 board;
 * the other saves a running snake and reads it back with refresh.
 */
package com.ralmeto.timtomtiagooblyne.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BonusAnimationTest {

    @Test
    public void growsFromItsNestToItsLimitThenCrawlsAlongAdjacentCells() {
        BonusAnimation snake = new BonusAnimation();
        snake.limit = 10;
        // start places the first point, so each update below adds one more point at the nest,
        // until path holds limit points.
        snake.start(0, 0);
        for (int cell = 1; cell < 10; cell++) {
            snake.update();
            assertEquals(cell + 1, snake.path.size());
            assertEquals(new Point(0, 0), snake.path.get(cell));
        }
        assertEquals(2, snake.stage);
        // Once grown, the length stays at limit, and the points keep one cell apart, on the board
        // and off its centre cell.
        for (int cell = 0; cell < 100; cell++) {
            snake.update();
            assertEquals(10, snake.path.size());
            for (int i = 1; i < 10; i++) {
                Point a = snake.path.get(i - 1);
                Point b = snake.path.get(i);
                assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.y - b.y));
                assertTrue(a.x >= 0 && a.y >= 0 && a.x < 9 && a.y < 9 && !(a.x == 4 && a.y == 4));
            }
        }
        snake.stage = 4;
        snake.finish();
        assertEquals(0, snake.stage);
        assertEquals(0, snake.path.size());
    }

    @Test
    public void saveAndRefreshKeepTheSnakeAcrossARestart() {
        BonusAnimation fresh = new BonusAnimation();
        // With nothing saved, refresh leaves the snake idle at stage zero.
        fresh.refresh();
        assertEquals(0, fresh.stage);

        BonusAnimation snake = new BonusAnimation();
        snake.limit = 12;
        snake.start(7, 1);
        for (int cell = 0; cell < 5; cell++) {
            snake.update();
        }
        snake.stage = 3;
        snake.save();

        BonusAnimation loaded = new BonusAnimation();
        loaded.refresh();
        assertEquals(3, loaded.stage);
        assertEquals(12, loaded.limit);
        assertEquals(snake.path, loaded.path);
        assertTrue(loaded.lastTime > 0);
    }
}
