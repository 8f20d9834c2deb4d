/*
 * Runs the board logic and drawing of the game on a thread of its own. Shot handlers such as
 * applyImpact and applyBlast take a column and row from a shot array and read the tile code in
 * layer 0 of board.tiles. Depending on that code they queue Sprite, TimedEffect or Bonus objects,
 * rewrite cells, and send numbered commands to a Handler. drawCell turns each cell's state, timer
 * and layers into a scale, shake, fade or pulse while it paints onto the shared canvas through the
 * shared cellRect and badgePaint. Every timer and delay is measured against the shared now field,
 * so now must be current before any of these methods run.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralmeto.timtomtiagooblyne.model.Bonus;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Sprite;
import com.ralmeto.timtomtiagooblyne.model.TimedEffect;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.Interpolators;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GameThread extends Thread {
   private int slotSize;

   /**
    * Shared clock value that every timer, start time and delay in this class is compared against.
    */
   private long now;

   /**
    * Set to now together with flashColor whenever a fill, line bonus or bonus time starts.
    */
   private long flashStart;

   private boolean running;

   private Canvas canvas;

   private int cellSize;

   private int boardSize;

   private int boardLeft;

   private int boardTop;

   /**
    * Drawing hides the pulsing tiles when this is 11 and skips drawQuad when it is 2.
    */
   private int phase = 0;

   private int displayMode = 0;

   private final int frameDelay;

   private Bitmap[] tileBitmaps;

   private int[] boardState;

   private boolean landscape;

   private int slotsPerLine;

   private boolean stateChanged;

   private boolean boardChanged;

   private int flashColor;

   private boolean bonusActive;

   private boolean bonusRowDone;

   private boolean boardLocked;

   private int bonusCount;

   /**
    * A value of -1 means no override; any other value forces the alpha of every tile drawn in
    * drawCell, though the pulse cases can still replace it.
    */
   private int flashAlpha;

   private int animLimit;

   /**
    * maybeStartBonusTime only acts once now passes this value, and a trigger pushes it 240000
    * ahead.
    */
   private long nextBonusTime;

   private int animMode;

   /**
    * Counts the boosted drop rolls in dropRandomBonuses; once it reaches 10, no more boosting
    * happens.
    */
   private int boostCount;

   /**
    * sendCommand drops every command silently while this is null.
    */
   private Handler handler;

   private int counter;

   private Interpolators interpolator;

   private GameProgress progress;

   private GameBoard board;

   private BitmapCache bitmapCache;

   private Random random;

   /**
    * Read as Point objects by tryLineBonus.
    */
   private ArrayList marks;

   private ArrayList pendingCells;

   private ArrayList bonuses;

   private ArrayList timedSprites;

   private ArrayList sprites;

   private int columnCount;

   private Rect[] cachedRects;

   private Rect sourceRect;

   private Paint badgePaint;

   /**
    * Destination rectangle reused by every draw; drawCell sets it to the scaled cell and drawQuad
    * overwrites it with quarters.
    */
   private Rect cellRect;

   // Whether the given item code is already unlocked at the current progress.
   private boolean isUnlocked(int code) {
      // Walks UNLOCKS in order and stops at the first entry whose threshold entry[0] exceeds the
      // current index, so the table must be sorted by ascending threshold. For example, with
      // current 5 and entries {3, a} and {7, code}, the loop breaks at the second entry and
      // returns false.
      boolean unlocked = false;
      int current = GameProgress.progressIndex(progress.stage, progress.round);
      for (int n = 0; n < GameProgress.UNLOCKS.length; n++) {
         int[] entry = GameProgress.UNLOCKS[n];
         if (entry[0] > current) {
            break;
         }
         if (entry[1] == code) {
            unlocked = true;
            break;
         }
      }
      return unlocked;
   }

   /**
    * Tries the right, left, below and above neighbours in that fixed order, passing 0, 200, 100
    * and 300 as the fifth argument, and stops at the first one tryMoveFrom accepts. The tile code
    * is spawned at the original cell only after a success.
    */
   private boolean tryMoveToNeighbor(int x, int y, int code, int extra) {
      boolean moved = tryMoveFrom(x, y, x + 1, y, 0, code, extra);
      if (!moved) {
         moved = tryMoveFrom(x, y, x - 1, y, 200, code, extra);
         if (!moved) {
            moved = tryMoveFrom(x, y, x, y + 1, 100, code, extra);
            if (!moved) {
               moved = tryMoveFrom(x, y, x, y - 1, 300, code, extra);
            }
         }
      }
      if (moved) {
         spawnTile(code, x, y);
      }
      return moved;
   }

   // Fills every empty cell of the board, one after another.
   private boolean tryFillBoard(Point point) {
      // Nothing changes unless canFillFrom accepts the point, and the return value reports that
      // result.
      boolean allowed = canFillFrom(point.x, point.y);
      if (allowed) {
         sendCommand(3, 78, 0, 0);
         sendCommand(3, 40, 0, 0);
         // The centre cell (4, 4) is set to 1 before the loop, so it is never among the empty
         // cells filled below.
         board.tiles[0][4][4] = 1;
         flashStart = now;
         flashColor = Color.rgb(139, 69, 19);
         // Empty cells get code 8 and state 4 in row-major order, each starting 70 later than the
         // one before. For example, if only (row 0, col 0) and (row 0, col 2) are empty, they
         // start at now and now + 70.
         int delay = 0;
         for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {
               if (board.tiles[0][row][column] == 0) {
                  board.tiles[0][row][column] = 8;
                  board.cellStates[row][column] = 4;
                  board.timers[row][column] = now + delay;
                  delay += 70;
               }
            }
         }
         stateChanged = true;
         pendingCells.clear();
         setDisplayMode(0);
      }
      return allowed;
   }

   /**
    * Maps 1 to 180, 2 to 90 and 3 to 270; every other value, including 0 and negatives, maps to 0.
    */
   private int directionToAngle(int direction) {
      int angle;
      switch (direction) {
      case 1:
         angle = 180;
         break;

      case 2:
         angle = 90;
         break;

      case 3:
         angle = 270;
         break;

      default:
         angle = 0;
         break;
      }
      return angle;
   }

   private void addSparkle(int x, int y) {
      // The bounds check runs before indexing, so callers may pass neighbours outside the 9x9
      // grid. The sprite's start is randomised up to 299 after now so that several sparkles do not
      // begin together.
      if (x >= 0 && y >= 0 && x < 9 && y < 9
            && GameProgress.isValidCode(board.tiles[0][y][x])) {
         sendCommand(3, 80, 0, 0);
         sprites.add(new Sprite(9, x, y, columnToX(x), rowToY(y),
               random.nextInt(300) + now, 20, 0, progress.stage * 2));
      }
   }

   /**
    * Unlike tryMoveToNeighbor, every neighbour is tried independently with the neighbour as first
    * argument, so up to four tiles can be spawned, each at a neighbour that accepted.
    */
   private void spreadToNeighbors(int x, int y, int code) {
      if (tryMoveInto(x + 1, y, x, y, 0, code)) {
         spawnTile(code, x + 1, y);
      }
      if (tryMoveInto(x - 1, y, x, y, 200, code)) {
         spawnTile(code, x - 1, y);
      }
      if (tryMoveInto(x, y + 1, x, y, 100, code)) {
         spawnTile(code, x, y + 1);
      }
      if (tryMoveInto(x, y - 1, x, y, 300, code)) {
         spawnTile(code, x, y - 1);
      }
   }

   // Queues bonuses flying from (x, y) to their slot, 300 ms apart.
   private void addBonuses(int type, int count, int delay, int x, int y) {
      // Only one coordinate of the target is computed, depending on orientation; the other stays
      // 0. With type 60, slotsPerLine 8 and slotSize 40, the offset is 60 % 8 * 40 = 160 from
      // cachedRects[2]. A count of zero or less queues nothing.
      int slotX = 0;
      int slotY = 0;
      for (int n = 0; n < count; n++) {
         if (landscape) {
            slotX = cachedRects[2].left + type % slotsPerLine * slotSize;
         } else {
            slotY = cachedRects[2].top + type % slotsPerLine * slotSize;
         }
         bonuses.add(new Bonus(x, y, slotX, slotY, type, now + delay));
         delay += 300;
      }
   }

   private void applyImpact(int[] shot) {
      int x = shot[1];
      int y = shot[2];
      // shot[1] and shot[2] are the column and row. Once shot[11] reaches the stage, the shot ends
      // whatever the tile, leaving an inactive type-1 sprite.
      if (shot[11] >= progress.stage) {
         sendCommand(3, 6, 0, 0);
         Sprite sprite = new Sprite(1, x, y, columnToX(x), rowToY(y), now,
               20, -1, 0);
         sprite.active = false;
         sprites.add(sprite);
         finishShot(shot);
         stateChanged = true;
      } else {
         int tile = board.tiles[0][y][x];
         switch (tile) {
         case 0: {
            // An empty centre cell is left alone; any other empty cell gets a move task to code 4.
            // Neither this case nor the swap case finishes the shot.
            if (x == 4 && y == 4) {
               break;
            }
            sendCommand(3, 60, 0, 0);
            sprites.add(newMoveTask(7, x, y, 4, 0));
            break;
         }

         case 7:
         case 12:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27: {
            sendCommand(3, 60, 0, 0);
            int replacement;
            // Draws from SWAP_TILES until the result differs from the current tile. The table
            // therefore needs at least one entry other than that tile, or the loop never ends.
            do {
               replacement = GameProgress.SWAP_TILES[random
                     .nextInt(GameProgress.SWAP_TILES.length)];
            } while (replacement == tile);
            sprites.add(newMoveTask(7, x, y, replacement, 0));
            break;
         }

         case 35:
         case 51: {
            sendCommand(3, 6, 0, 0);
            sendCommand(3, 20, 0, 0);
            sprites.add(new Sprite(2, x, y, columnToX(x), rowToY(y), now, 20,
                  -1, 0));
            finishShot(shot);
            stateChanged = true;
            break;
         }

         case 130:
            sendCommand(3, 78, 0, 0);
            break;

         default:
            break;
         }
      }
   }

   private void dropRandomBonuses(int[] shot, int x, int y) {
      int round = progress.round;
      int current = GameProgress.progressIndex(progress.stage, round);
      // Bonuses start at the delay computeDropDelay derives from 600. Each success then pushes
      // later entries back by count * 300, so bonuses from different entries keep their 300
      // spacing.
      int delay = computeDropDelay(shot, x, y, 600);
      int last = GameProgress.lastAvailable(GameProgress.DROPS, current);
      // Rolls every DROPS entry up to lastAvailable for the current index. In each entry, [2] is
      // the one-in-N chance, [1] the bonus type, and [3] the largest random count.
      for (int n = 0; n <= last; n++) {
         int[] drop = GameProgress.DROPS[n];
         int chance = drop[2];
         // every tenth round the first ten rolls get better odds
         if (round % 10 == 0 && boostCount < 10) {
            // Halving turns a chance of 8 into 4, doubling the odds.
            chance /= 2;
            boostCount++;
         }
         if (random.nextInt(chance) == 0) {
            int type = drop[1];
            // allowedBonusCount may reduce the random count in 1..drop[3]; a result of zero queues
            // nothing.
            int count = allowedBonusCount(type, random.nextInt(drop[3]) + 1);
            if (count > 0) {
               addBonuses(type, count, delay, x, y);
               delay += count * 300;
            }
         }
      }
   }

   private boolean addSparkleFrom(int x, int y, int targetX, int targetY) {
      boolean sparked = false;
      // The source cell (x, y) is checked for tile 21, but the sparkle is placed at the target
      // cell.
      if (x >= 0 && y >= 0 && x < 9 && y < 9 && board.tiles[0][y][x] == 21) {
         sendCommand(3, 80, 0, 0);
         sprites.add(new Sprite(9, targetX, targetY, columnToX(targetX),
               rowToY(targetY), random.nextInt(300) + now, 20, 0,
               progress.stage * 2));
         sparked = true;
      }
      return sparked;
   }

   private boolean tryLineBonus(Point point) {
      Iterator iterator = marks.iterator();
      boolean triggered;
      while (true) {
         // Finds the first mark that shares a row or column with the point and whose cell is not
         // in state 5. Only that mark gets the 8000 TimedEffect, with parameters in 0..1 and 1..3.
         if (!iterator.hasNext()) {
            triggered = false;
            break;
         }
         Point mark = (Point) iterator.next();
         if ((mark.x == point.x || mark.y == point.y)
               && board.cellStates[mark.y][mark.x] != 5) {
            timedSprites.add(new TimedEffect(2, now, 8000, mark.x, mark.y,
                  new int[] { random.nextInt(2), random.nextInt(3) + 1 }));
            triggered = true;
            break;
         }
      }
      if (triggered) {
         // Every mark not in state 5 is popped, not only the matching one, and its whole row and
         // column are set to 2 in layer 2.
         for (Point mark : (ArrayList<Point>) marks) {
            if (board.cellStates[mark.y][mark.x] != 5) {
               board.cellStates[mark.y][mark.x] = 4;
               board.timers[mark.y][mark.x] = now;
               for (int column = 0; column < 9; column++) {
                  board.tiles[2][mark.y][column] = 2;
               }
               for (int row = 0; row < 9; row++) {
                  board.tiles[2][row][mark.x] = 2;
               }
            }
         }
         // fill the border of the board, one cell after another
         int delay = 0;
         // Each pass schedules four border cells 40 apart. Corners are visited twice and the later
         // timer wins: (0, 0) first gets now as part of the left column, then now + 80 as part of
         // the top row.
         for (int n = 0; n < 9; n++) {
            board.tiles[0][n][0] = 8;
            board.cellStates[n][0] = 4;
            board.timers[n][0] = now + delay;
            delay += 40;
            board.tiles[0][n][8] = 8;
            board.cellStates[n][8] = 4;
            board.timers[n][8] = now + delay;
            delay += 40;
            board.tiles[0][0][n] = 8;
            board.cellStates[0][n] = 4;
            board.timers[0][n] = now + delay;
            delay += 40;
            board.tiles[0][8][n] = 8;
            board.cellStates[8][n] = 4;
            board.timers[8][n] = now + delay;
            delay += 40;
         }
         sendCommand(3, 40, 0, 0);
         board.tiles[0][4][4] = 1;
         flashStart = now;
         flashColor = Color.rgb(250, 120, 200);
         stateChanged = true;
         pendingCells.clear();
         setDisplayMode(0);
      }
      // A hit stops tile 115 from pulsing in drawCell, and a miss turns that pulse back on.
      bonusActive = triggered;
      return triggered;
   }

   private int columnToX(int column) {
      // With boardLeft 20 and cellSize 50, column 3 starts at 20 + 150 = 170; rowToY works the
      // same way from boardTop.
      return boardLeft + cellSize * column;
   }

   private void drawCell(int mode, int x, int y) {
      int tile = board.tiles[0][y][x];
      if (tile == 0) {
         return;
      }

      // Tile 11 adds to bonusCount on every frame it is drawn, not once. Tile 103 is drawn with
      // the image for animLimit.
      switch (tile) {
      case 11:
         bonusCount++;
         break;

      case 103:
         tile = animLimit;
         break;

      default:
         break;
      }

      float factor = 1.0F;
      int offsetX = 0, offsetY = 0;
      // Each mode advances board.cellStates when its timer runs out. Mode 1 grows from 1.0 to 2.7
      // over 300, then holds as state 2. Mode 3 shrinks from 2.7 to 1.0 over 600, then returns to
      // 0. Mode 4 grows, then restarts its timer as state 3, which gives a grow-then-shrink pop.
      switch (mode) {
      case 1:
         if (interpolator.isRunning(board.timers[y][x], now, 300L)) {
            factor = interpolator.interpolate(1.0F, 2.7F, 1);
         } else {
            board.cellStates[y][x] = 2;
         }
         break;

      case 2:
         factor = 2.7F;
         break;

      case 3:
         if (interpolator.isRunning(board.timers[y][x], now, 600L)) {
            factor = interpolator.interpolate(2.7F, 1.0F, 1);
         } else {
            board.cellStates[y][x] = 0;
         }
         break;

      case 4:
         if (interpolator.isRunning(board.timers[y][x], now, 300L)) {
            factor = interpolator.interpolate(1.0F, 2.7F, 1);
         } else {
            board.cellStates[y][x] = 3;
            board.timers[y][x] = now;
         }
         break;

      case 5:
         // shaking
         if (interpolator.isRunning(board.timers[y][x], now,
               board.animDuration[y][x])) {
            // random.nextInt(9) - 4 shakes the cell by -4..4 pixels on each axis until
            // animDuration ends; after that, tile 62 queues a move to 63.
            offsetX = random.nextInt(9) - 4;
            offsetY = random.nextInt(9) - 4;
         } else {
            board.cellStates[y][x] = 0;
            switch (tile) {
            case 62:
               sprites.add(newMoveTask(8, x, y, 63, 100));
               break;

            default:
               break;
            }
         }
         break;

      default:
         break;
      }
      int size = (int) (factor * cellSize);

      // The growth is split between both sides so the image stays centred. With cellSize 40 and
      // factor 2.7, size is 108 and inset is 34.
      int inset = (size - cellSize) / 2;
      int left = columnToX(x) - inset + offsetX;
      int top = rowToY(y) - inset + offsetY;
      cellRect.set(left, top, left + size, top + size);

      Bitmap image = bitmapCache.getTile(tile);
      if (image != null) {
         boolean fading = false;
         long fadeTime = board.fadeTimes[y][x];

         // A fade time at or before now fades the tile from 255 to 0 over 3000. When the fade
         // ends, the fade time is cleared, a tile with a valid code is emptied, and boardChanged
         // is set. Otherwise layer 3 acts as transparency, giving alpha 255 minus that value.
         if (fadeTime != 0L && fadeTime <= now) {
            if (interpolator.isRunning(fadeTime, now, 3000L)) {
               badgePaint.setAlpha((int) interpolator.interpolate(255.0F, 0.0F, 0));

               fading = true;
            } else {
               badgePaint.setAlpha(0);

               board.fadeTimes[y][x] = 0L;

               if (GameProgress.isValidCode(board.tiles[0][y][x])) {
                  setCell(x, y, 0);
               }
               boardChanged = true;
            }
         } else {
            badgePaint.setAlpha(255 - board.tiles[3][y][x]);
         }

         if (flashAlpha != -1) {
            badgePaint.setAlpha(flashAlpha);
         }

         // hidden items pulse until they are revealed
         switch (tile) {
         case 93:
         case 105:
         case 106:
         case 107:
         case 108:
         case 110:
         case 111:
         case 112:
         case 114:
         case 116:
         case 117:
         case 118:
         case 119:
         case 120:
            if (displayMode == 11) {
               badgePaint.setAlpha(0);
               break;
            }
            if (board.cellStates[y][x] == 5) {
               badgePaint.setAlpha(255);
               break;
            }
            // Triangle wave on now / 40 with a period of 200, shifted by tile * 20, so the result
            // ranges 0..80. With now 4000 and tile 93: 1960 % 200 = 160, |160 - 100| = 60, and 60
            // - 20 = 40.
            badgePaint.setAlpha(Math.max(0,
                  (int) Math.abs((now / 40L + tile * 20) % 200L - 100L) - 20));
            break;

         // Tiles 109, 113 and 115 pulse only while boardLocked, bonusRowDone or bonusActive,
         // respectively, is false.
         case 109:
            if (displayMode == 11) {
               badgePaint.setAlpha(0);
               break;
            }
            if (!boardLocked && board.cellStates[y][x] != 5) {
               badgePaint.setAlpha(Math.max(0,
                     (int) Math.abs((now / 40L + tile * 20) % 200L - 100L) - 20));
               break;
            }
            badgePaint.setAlpha(255);
            break;

         case 113:
            if (displayMode == 11) {
               badgePaint.setAlpha(0);
               break;
            }
            if (!bonusRowDone && board.cellStates[y][x] != 5) {
               badgePaint.setAlpha(Math.max(0,
                     (int) Math.abs((now / 40L + tile * 20) % 200L - 100L) - 20));
               break;
            }
            badgePaint.setAlpha(255);
            break;

         case 115:
            if (displayMode == 11) {
               badgePaint.setAlpha(0);
               break;
            }
            if (!bonusActive && board.cellStates[y][x] != 5) {
               badgePaint.setAlpha(Math.max(0,
                     (int) Math.abs((now / 40L + tile * 20) % 200L - 100L) - 20));
               break;
            }
            badgePaint.setAlpha(255);
            break;

         default:
            break;
         }

         // Layer 4 holds a rotation in degrees. save and restore keep it from affecting later
         // draws.
         int rotation = board.tiles[4][y][x];
         if (rotation == 0) {
            canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
         } else {
            canvas.save();
            canvas.rotate(rotation, cellRect.centerX(), cellRect.centerY());

            canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);

            canvas.restore();
         }

         if (fading) {
            // The current alpha is reused as degrees of rotation, and the overlay grows stronger
            // as the tile fades. A tile alpha of 55 gives (255 - 55) / 2 + 50 = 150 in mode 2.
            switch (animMode) {
            case 1:
               canvas.save();
               canvas.rotate(badgePaint.getAlpha(), cellRect.centerX(), cellRect
                     .centerY());
               badgePaint.setAlpha(60);

               canvas.drawBitmap(bitmapCache.getIcon(11, true), sourceRect,
                     cellRect, badgePaint);

               canvas.restore();
               break;

            case 2:
               badgePaint.setAlpha((255 - badgePaint.getAlpha()) / 2 + 50);

               canvas.drawBitmap(bitmapCache.getEffect(19), sourceRect,
                     cellRect, badgePaint);
               break;

            case 3:
               badgePaint.setAlpha((255 - badgePaint.getAlpha()) / 2 + 100);

               canvas.drawBitmap(bitmapCache.getOverlay(7), sourceRect, cellRect,
                     badgePaint);

               canvas.save();
               canvas.rotate(badgePaint.getAlpha(), cellRect.centerX(), cellRect
                     .centerY());
               badgePaint.setAlpha(60);

               canvas.drawBitmap(bitmapCache.getIcon(11, true), sourceRect,
                     cellRect, badgePaint);

               canvas.restore();
               break;

            default:
               break;
            }
         }

         // Tile 32 draws its quarters inside the scaled rectangle. The bonus checks for tiles 35
         // and 130 run as part of drawing those cells.
         switch (tile) {
         case 32:
            drawQuad(left, top, size);
            break;

         case 35:
            maybeStartBonusTime(x, y);
            break;

         case 130:
            maybeSpawnBonus(x, y);
            break;

         default:
            break;
         }
      }
   }

   /**
    * Packs the four ints under fixed keys so that the Handler's thread can read them from the
    * message data.
    */
   private void sendCommand(int command, int param1, int param2, int param3) {
      if (handler != null) {
         Message message = handler.obtainMessage();

         Bundle data = new Bundle();
         data.putInt("command", command);
         data.putInt("param1", param1);
         data.putInt("param2", param2);
         data.putInt("param3", param3);
         message.setData(data);

         handler.sendMessage(message);
      }
   }

   private void applyBlast(int[] shot) {
      int x = shot[1];
      int y = shot[2];
      // Unlike applyImpact, there is no stage cutoff here; only the tile under the shot decides
      // what happens.
      switch (board.tiles[0][y][x]) {
      case 35:
      case 44:
      case 51: {
         sendCommand(3, 3, 0, 0);
         sprites.add(new Sprite(2, x, y, columnToX(x), rowToY(y), now, 20, -1, 0));
         finishShot(shot);
         break;
      }

      case 55:
         // Tiles 55 and 102 change only if startCellAnimation accepts, and 102 leaves the shot
         // running.
         if (startCellAnimation(x, y, 3, 100)) {
            sendCommand(3, 10, 0, 0);
            setCell(x, y, 0);
            spawnParticles(100, cellRect.centerX(), cellRect.centerY(), 9);
            finishShot(shot);
         }
         break;

      case 102:
         if (startCellAnimation(x, y, 11, random.nextInt(100) + 50)) {
            sendCommand(3, 38, 0, 0);
            sendCommand(3, 20, 0, 0);
            setCell(x, y, 0);
         }
         break;

      case 120:
         // A cell in state 5 blocks this case. Otherwise one bonus of type 60 is queued 2000 after
         // now, flying from the cell centre.
         if (board.cellStates[y][x] != 5) {
            sendCommand(3, 25, 0, 0);
            sendCommand(3, 28, 0, 0);
            setCell(x, y, 0);
            addBonuses(60, 1, 2000, cellCenterX(x), cellCenterY(y));
            spawnParticles(100, cellRect.centerX(), cellRect.centerY(), 250);
            finishShot(shot);
         }
         break;

      case 130:
         sendCommand(3, 78, 0, 0);
         break;

      default:
         break;
      }
   }

   // Sparks every neighbouring cell of (x, y) that holds tile 21.
   private boolean sparkNeighbors(int x, int y) {
      boolean sparked = false;
      // Scans the 3x3 block around (x, y) and skips the centre. Each tile 21 found adds its own
      // sprite at (x, y), so two such neighbours give two sprites.
      for (int row = y - 1; row <= y + 1; row++) {
         for (int column = x - 1; column <= x + 1; column++) {
            if ((column != x || row != y) && addSparkleFrom(column, row, x, y)) {
               sparked = true;
            }
         }
      }
      return sparked;
   }

   private boolean tryNeighborSwap(Point point) {
      // Uses the same right, left, below, above order as tryMoveToNeighbor and stops at the first
      // successful trySwap.
      boolean swapped = trySwap(point, point.x + 1, point.y);
      if (!swapped) {
         swapped = trySwap(point, point.x - 1, point.y);
         if (!swapped) {
            swapped = trySwap(point, point.x, point.y + 1);
            if (!swapped) {
               swapped = trySwap(point, point.x, point.y - 1);
            }
         }
      }
      return swapped;
   }

   private int rowToY(int row) {
      return boardTop + cellSize * row;
   }

   private Sprite newSprite(int type, int x, int y, int param) {
      return new Sprite(type, x, y, columnToX(x), rowToY(y), now, 20, 0, param);
   }

   private void maybeStartBonusTime(int x, int y) {
      // Once now passes nextBonusTime, refreshBonus runs on every call, and each call has a 1 in
      // 15 chance to trigger. Only a trigger moves the deadline forward, so a miss retries on the
      // next call.
      if (now > nextBonusTime) {
         refreshBonus();
         if (random.nextInt(15) == 0) {
            startShake(300);
            sendCommand(3, 38, 0, 0);
            // State 4 with a fresh timer gives the grow-then-shrink pop in drawCell.
            board.cellStates[y][x] = 4;
            board.timers[y][x] = now;
            nextBonusTime = now + 240000L;
            startCellAnimation(x, y, 2, 150);
            flashColor = Color.rgb(0, 255, 0);
            flashStart = now;
         }
      }
   }

   // Draws the four quarter icons of the current progress into the cell.
   private void drawQuad(int x, int y, int size) {
      if (displayMode != 2) {
         // An odd size leaves the right and bottom quarters one pixel wider: size 41 gives s 20
         // and a right quarter of 21. An icon of -1 or a missing bitmap skips that quarter.
         int s = size / 2;

         if (progress.topLeftIcon != -1) {
            Bitmap image = bitmapCache.getIcon(progress.topLeftIcon, true);
            if (image != null) {
               cellRect.set(x, y, x + s, y + s);
               canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
            }
         }

         if (progress.topRightIcon != -1) {
            Bitmap image = bitmapCache.getIcon(progress.topRightIcon, true);
            if (image != null) {
               cellRect.set(x + s, y, x + size, y + s);
               canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
            }
         }

         if (progress.bottomLeftIcon != -1) {
            Bitmap image = bitmapCache.getIcon(progress.bottomLeftIcon, true);
            if (image != null) {
               cellRect.set(x, y + s, x + s, y + size);
               canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
            }
         }

         if (progress.bottomRightIcon != -1) {
            Bitmap image = bitmapCache.getIcon(progress.bottomRightIcon, true);
            if (image != null) {
               cellRect.set(x + s, y + s, x + size, y + size);
               canvas.drawBitmap(image, sourceRect, cellRect, badgePaint);
            }
         }
      }
   }
}
