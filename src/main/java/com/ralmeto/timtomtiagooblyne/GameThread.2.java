/*
 * Runs the per-frame drawing and board rules of a tile game on an Android SurfaceHolder. The state
 * is a 9x9 board in GameBoard (tiles[0][row][col], counts, stamps, timers, bits, records), an
 * inventory strip of at most 66 item cells, and four bonus slots in GameProgress where -1 marks an
 * empty slot. Drawing methods paint into the shared canvas field using the layout rects in
 * cellRects and the Paint fields, so canvas must be set before they run. Nearly every method reads
 * the shared now timestamp to time animations and events. Rule methods change the board and queue
 * work on the sprites, timedEvents, pendingMoves and events lists, and setState records each mode
 * change in displayMode and also sends it as a command.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.Effect2;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Message2;
import com.ralmeto.timtomtiagooblyne.board.Sprite;
import com.ralmeto.timtomtiagooblyne.board.TimedEvent;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.Interpolator;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Holds all game state as mutable fields shared by its methods, so those methods are meant to run
 * one after another on this thread.
 */
public class GameThread extends Thread {

    /**
     * Pixel point where the bonus items start their spin in displayMode 2.
     */
    private int selectedPixelX;
    private int selectedPixelY;
    /**
     * Board cell (column, row) where a finished bonus drops its result.
     */
    private int lastTileCol;
    private int lastTileRow;
    /**
     * Scroll offset of the inventory strip in pixels, usually zero or negative; drawBoardCells
     * uses it to work out which cells are visible.
     */
    int boardOffset;
    private int cellSize;
    private int cursorOffset;
    private long now;
    private long lastActionTime;
    private long lastUpdateB;
    private long bonusStart;
    private int messageY;
    /**
     * drawGrid uses this as the x coordinate of the point the bonus items meet at, with messageY
     * as its y.
     */
    private int fadeLevel;
    private boolean running;

    private Canvas canvas;

    private int tileSize;
    private int boardLeft;
    /**
     * Set to 0 when a round starts and when stale cells fade.
     */
    private int phase = 0;
    /**
     * Current mode set by setState: 0 lets a round start, 2 runs the bonus animation, and 11
     * follows a full slot match of item 48.
     */
    private int displayMode = 0;

    private final int frameDelay;

    private Bitmap[] tileBitmaps;
    private final Bitmap.Config bitmapConfig;
    private int[] pixelBuffer;
    /**
     * Chooses the horizontal or vertical bitmap set and whether the strip length is the height or
     * the width of cellRects[2].
     */
    private boolean flipped;
    private int lastTile;
    /**
     * Number of inventory cells in each strip column; cell indexes advance by this much per
     * column.
     */
    private int itemsPerRow;
    private boolean redrawPending;
    private boolean stateChanged;
    private boolean boardChanged;
    private int flashColor;
    private boolean bonusActive;
    /**
     * Spin direction of the bonus animation, either -1 or +1.
     */
    private int direction;
    private Rect barRectSmall;
    private Rect barRectWide;
    private Rect barRectMedium;
    private Rect barRectNarrow;
    private Rect barRectTall;
    private Rect barRectSlim;
    private boolean clearRequested;
    private int animIndex;
    private SurfaceHolder surfaceHolder;
    private int surfaceWidth;
    private int surfaceHeight;
    private float scale;

    private Interpolator interpolator;

    private GameProgress level;
    private GameBoard board;
    private BitmapCache bitmapCache;
    private Random random;

    private ArrayList cellsToClear;
    private ArrayList particles;
    private ArrayList events;
    private ArrayList pendingMoves;
    private ArrayList timedEvents;
    private ArrayList sprites;
    private BonusAnimation bonusAnimation;

    private int rectCount;
    /**
     * Screen layout rects by index: 0 bonus overlay, 2 inventory strip, 3 HUD, 4-11 frame sides
     * and corners, 12-16 and 20 HUD targets, 17-18 HUD source rects, 19 counter origin.
     */
    private Rect[] cellRects;
    private int labelHalfWidth;
    private int labelPadding;
    private Rect sourceRect;
    private Rect targetRect;
    private int selectedRow;
    private int selectedCol;
    private int frameIndex;
    private boolean paused;
    /**
     * Index of the dragged inventory item, or -1 when nothing is dragged; assignSlot stores it
     * into a bonus slot.
     */
    private int dragState;

    private Paint gridPaint;
    private Paint linePaint;
    private Paint labelPaint;
    private Paint boldLabelPaint;
    private Paint bigStrokePaint;
    private Paint bigFillPaint;
    private Paint bigOutlinePaint;
    private Paint bigTextPaint;
    private Paint smallOutlinePaint;
    private Paint strokePaint;
    private Paint overlayPaint;
    private Paint dimPaint;
    private Paint shadowPaint;
    private Paint fillPaintA;
    private Paint textPaint;
    private Paint labelBgPaint;
    private Paint circlePaint;
    private Paint flashPaint;
    private Paint highlightPaint;
    private Paint borderPaint;
    private Paint accentPaint;
    private Paint bitmapPaint;
    private Paint alphaPaint;

    /**
     * Scratch rect reused by layoutCell, drawPiece and the match effects; any value in it lasts
     * only until the next method writes it.
     */
    private Rect cellRect;
    private Rect labelRect;
    private int labelHeight;

    /**
     * Does work only in displayMode 2, drawing the bonus overlay and spin and resolving the bonus
     * once its 4500 ms have passed since lastUpdateB; the resolving frame leaves mode 2, so it
     * runs once per bonus.
     */
    private void drawGrid() {
        switch (displayMode) {
            case 2: {
                // The overlay fades in from alpha 0 to 190 over the first 1500 ms and then stays
                // at 190.
                if (interpolator.inProgress(lastUpdateB, now, 1500L)) {
                    flashPaint.setColor(Color.argb((int) interpolator.interpolate(0.0F, 190.0F, 5), 0, 0, 30));
                } else {
                    flashPaint.setColor(Color.argb(190, 0, 0, 30));
                }
                canvas.drawRect(cellRects[0], flashPaint);
                // While this window is open the four slot items are drawn; on the first frame
                // after it the else branch resolves the bonus.
                if (interpolator.inProgress(lastUpdateB, now, 4500L)) {
                    // The four collected items spin around a shrinking circle towards the target point
                    int offset = tileSize * 3;
                    // Three full turns (1080 degrees) over the animation, turning clockwise or
                    // anticlockwise by the sign of direction.
                    float angle = interpolator.interpolate(0.0F, direction * 1080, 0);
                    // Items grow from an eighth of a tile to a full tile.
                    int size = (int) interpolator.interpolate((float) (tileSize / 8), (float) tileSize, 1);
                    int x;
                    int y;
                    // For the first 3500 ms the radius goes from boardLeft to three tiles while
                    // the centre moves from the selected pixel to (fadeLevel, messageY).
                    if (interpolator.inProgress(lastUpdateB, now, 3500L)) {
                        offset = (int) interpolator.interpolate((float) boardLeft, (float) offset, 0);
                        x = (int) interpolator.interpolate((float) selectedPixelX, (float) fadeLevel, 1);
                        y = (int) interpolator.interpolate((float) selectedPixelY, (float) messageY, 1);
                    } else {
                        // The boolean result is ignored; the call is made so the next interpolate
                        // spans the last 1000 ms after the 3500 ms move.
                        interpolator.inProgress(lastUpdateB + 3500L, now, 1000L);
                        // In that last second the radius shrinks to zero, so the four items meet
                        // at the target point.
                        offset = (int) interpolator.interpolate(offset, 0.0F, 2);
                        x = fadeLevel;
                        y = messageY;
                    }
                    // The four slot items are spaced 90 degrees apart on the same circle.
                    drawRotatedBitmap(level.factoryItem1, x, y, angle, offset, size);
                    drawRotatedBitmap(level.factoryItem2, x, y, angle + 90.0F, offset, size);
                    drawRotatedBitmap(level.factoryItem3, x, y, angle + 180.0F, offset, size);
                    drawRotatedBitmap(level.factoryItem4, x, y, angle + 270.0F, offset, size);
                } else {
                    // Bonus finished
                    boolean victory = false;
                    // Each levelCodes row holds four item ids, then a result selector at index 4
                    // and a particle value at index 5. A row matches when each of its four ids
                    // equals some slot item, so repeated ids each count: a row of four equal ids
                    // matches as soon as one slot holds that id.
                    for (int i = 0; i < level.levelCodes.length; i++) {
                        int matches = 0;
                        for (int j = 0; j < 4; j++) {
                            int id = level.levelCodes[i][j];
                            if (id == level.factoryItem1 || id == level.factoryItem2
                                    || id == level.factoryItem3 || id == level.factoryItem4) {
                                ++matches;
                            }
                        }
                        // Only the first matching row is used; the break below stops the search.
                        if (matches == 4) {
                            victory = true;
                            vibrate(300);
                            int bonusSquare = level.levelCodes[i][4];
                            // Negative selectors pick fixed effects; any other value is an item id
                            // dropped once on the target cell after 1800 ms.
                            switch (bonusSquare) {
                                case -3:
                                    sendCommand(3, 61, 0, 0);
                                    startWaveFrom(lastTileCol, lastTileRow);
                                    break;
                                case -2:
                                    sendCommand(3, 25, 0, 0);
                                    // By the argument order seen in spawnChain (item, count,
                                    // delay, x, y), this drops eight of item 5 after 1200 ms at
                                    // the centre of cell (4, 4).
                                    scheduleDrops(5, 8, 1200, columnToX2(4), rowToY2(4));
                                    break;
                                case -1:
                                    sendCommand(3, 38, 0, 0);
                                    trySpawnAt(lastTileCol, lastTileRow, 1, 120);
                                    break;
                                default:
                                    sendCommand(3, 25, 0, 0);
                                    sprites.add(newItem(7, lastTileCol, lastTileRow));
                                    scheduleDrops(bonusSquare, 1, 1800, columnToX2(lastTileCol), rowToY2(lastTileRow));
                                    break;
                            }
                            // The target cell is emptied whatever the result was.
                            setCell(lastTileCol, lastTileRow, 0);
                            spawnParticles(level.levelCodes[i][5], fadeLevel, messageY, 500);
                            spawnBurst2(GameProgress.typeThree, fadeLevel, messageY);
                            boardChanged = true;
                            break;
                        }
                    }
                    // With no matching row, four slots of item 48 trigger the special message
                    // path; any other mix is refunded, dropping the four items back 200, 400, 600
                    // and 800 ms later.
                    boolean special = false;
                    if (!victory) {
                        special = checkSpecialDateMatch();
                        if (special) {
                            setCell(lastTileCol, lastTileRow, 0);
                        } else {
                            sendCommand(3, 45, 0, 0);
                            int cx = columnToX2(lastTileCol);
                            int cy = rowToY2(lastTileRow);
                            scheduleDrops(level.factoryItem1, 1, 200, cx, cy);
                            scheduleDrops(level.factoryItem2, 1, 400, cx, cy);
                            scheduleDrops(level.factoryItem3, 1, 600, cx, cy);
                            scheduleDrops(level.factoryItem4, 1, 800, cx, cy);
                        }
                    }
                    // Slots go back to -1, the empty marker assignSlot checks. This has to come
                    // after both branches above, since they read the slot values.
                    level.factoryItem1 = level.factoryItem2 = level.factoryItem3 = level.factoryItem4 = -1;
                    // The special path has already switched to state 11, so setting 0 here would
                    // override it.
                    if (!special) {
                        setState(0);
                    }
                    redrawPending = true;
                    stateChanged = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /*
     * Check for four items of type 48 in the bonus slots; on 14 February this gives a special reward
     */
    private boolean checkSpecialDateMatch() {
        // Returns true and switches to state 11 whenever all four slots hold item 48; the calendar
        // only chooses which message, command and particles follow.
        if (level.factoryItem1 == 48
                && level.factoryItem2 == 48
                && level.factoryItem3 == 48
                && level.factoryItem4 == 48) {
            GregorianCalendar calendar = new GregorianCalendar();
            // Calendar MONTH is zero-based, so the value 1 means the second month.
            int month = calendar.get(GregorianCalendar.MONTH);
            int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
            if (month == 1 && day == 14) {
                // Valentine's day!
                events.add(new Message2(3, 0, now));
                sendCommand(3, 66, 0, 0);
                spawnParticles(level.userLevel * 1000, fadeLevel, messageY, 3200);
            } else {
                events.add(new Message2(4, 0, now));
                sendCommand(3, 44, 0, 0);
            }
            setState(11);
            return true;
        }
        return false;
    }

    /**
     * Draws the strip background and then only the inventory cells that can be on screen, each
     * with its bitmap and a count label.
     */
    private void drawBoardCells() {
        canvas.drawRect(cellRects[2], fillPaintA);
        switch (displayMode) {
            case 1:
            case 11:
            case 12:
            case 13:
                // Items are drawn dimmed at alpha 80 while the mode is 1, 11, 12 or 13.
                alphaPaint.setAlpha(80);
                break;
            default:
                alphaPaint.setAlpha(255);
                break;
        }
        // First visible cell: full columns scrolled past, times cells per column. With boardOffset
        // -250, cellSize 100 and itemsPerRow 3 this is 250/100*3 = 6; a positive offset gives a
        // value below zero, which is clamped to 0.
        int firstCell = Math.max(0, -boardOffset / cellSize * itemsPerRow);
        // One past the last visible cell, capped at 66. With a strip length of 800 and the values
        // above, (800+250)/100+1 = 11 columns, so 33.
        int lastCell = Math.min(66, (((flipped ? cellRects[2].height() : cellRects[2]
                .width()) - boardOffset) / cellSize + 1) * itemsPerRow);
        for (int i = firstCell; i < lastCell; ++i) {
            layoutCell(i);
            int count = level.itemCounts[i];
            // A pulsing circle marks the dragged cell, and also cell 0 on level 1 until typeZero
            // is unlocked.
            if (dragState == i || (i == 0 && level.userLevel == 1 && level.typeUnlocked[GameProgress.typeZero] == 0)) {
                // now/10 % cellSize is a sawtooth, and its distance from cursorOffset makes a
                // triangle pulse; a third of cursorOffset is added and the radius is capped at
                // cursorOffset minus labelPadding.
                canvas.drawCircle(
                        cellRect.centerX(),
                        cellRect.centerY(),
                        Math.min(cursorOffset - labelPadding,
                                (int) Math.abs(((long) now) / 10 % cellSize - cursorOffset)
                                        + (cursorOffset / 3)), circlePaint);
            }
            // The bitmap variant depends on whether the item count is above zero.
            Bitmap bitmap = bitmapCache.getItemBitmap(i, count > 0);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, sourceRect, cellRect, alphaPaint);
            }
            int labelX = cellRect.centerX();
            // The label box sits on the bottom edge of the cell, labelHalfWidth either side of its
            // centre.
            labelRect.set(labelX - labelHalfWidth, cellRect.bottom - labelHeight,
                    labelX + labelHalfWidth, cellRect.bottom);
            canvas.drawRect(labelRect, labelBgPaint);
            canvas.drawText(Integer.toString(count), labelRect.centerX(),
                    labelRect.bottom - labelPadding, textPaint);
        }
    }

    /**
     * Draws the same corner bitmap into the four corner rects 8 to 11, choosing the source bitmap
     * and source rect by orientation; a missing bitmap draws nothing.
     */
    private void drawCornerBitmaps() {
        Bitmap bitmap;
        if (flipped) {
            bitmap = bitmapCache.getBitmap(12);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectSmall, cellRects[8], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectSmall, cellRects[9], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectSmall, cellRects[10], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectSmall, cellRects[11], bitmapPaint);
            }
        } else {
            bitmap = bitmapCache.getBitmap(13);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectNarrow, cellRects[8], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectNarrow, cellRects[9], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectNarrow, cellRects[10], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectNarrow, cellRects[11], bitmapPaint);
            }
        }
    }

    /**
     * Draws the frame sides, one bitmap for rects 4 and 6 and another for rects 5 and 7, choosing
     * the set by orientation.
     */
    private void drawSideBitmaps() {
        Bitmap bitmap;
        if (flipped) {
            bitmap = bitmapCache.getBitmap(10);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectWide, cellRects[4], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectWide, cellRects[6], bitmapPaint);
            }
            bitmap = bitmapCache.getBitmap(11);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectMedium, cellRects[5], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectMedium, cellRects[7], bitmapPaint);
            }
        } else {
            bitmap = bitmapCache.getBitmap(14);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectTall, cellRects[4], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectTall, cellRects[6], bitmapPaint);
            }
            bitmap = bitmapCache.getBitmap(15);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, barRectSlim, cellRects[5], bitmapPaint);
                canvas.drawBitmap(bitmap, barRectSlim, cellRects[7], bitmapPaint);
            }
        }
    }

    /**
     * The counters are left out in mode 10 and the bitmap for slot 3 is left out in mode 9. HUD
     * images 0, 1 and 4 are copied from source rect 17, and 2 and 3 from source rect 18.
     */
    private void drawHud() {
        canvas.drawRect(cellRects[3], fillPaintA);
        if (displayMode != 10) {
            drawCounters(cellRects[19].left, cellRects[19].top);
        }
        Bitmap bitmap = getCachedBitmap(0);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cellRects[17], cellRects[12], bitmapPaint);
        }
        bitmap = getCachedBitmap(1);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cellRects[17], cellRects[13], bitmapPaint);
        }
        bitmap = getCachedBitmap(2);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cellRects[18], cellRects[14], bitmapPaint);
        }
        bitmap = getCachedBitmap(4);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, cellRects[17], cellRects[15], bitmapPaint);
        }
        // The toggle image depends on both the orientation and which side the inventory is on.
        if (flipped) {
            if (level.inventoryOnBottom) {
                bitmap = bitmapCache.getBitmap(6);
            } else {
                bitmap = bitmapCache.getBitmap(5);
            }
        } else {
            if (level.inventoryOnBottom) {
                bitmap = bitmapCache.getBitmap(8);
            } else {
                bitmap = bitmapCache.getBitmap(7);
            }
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, sourceRect, cellRects[16], bitmapPaint);
        }
        bitmap = getCachedBitmap(3);
        if (bitmap != null && displayMode != 9) {
            canvas.drawBitmap(bitmap, cellRects[18], cellRects[20], bitmapPaint);
        }
    }

    /*
     * Toggle the orientation of the frame bar (left/right or up/down)
     */
    private void toggleOrientation() {
        level.inventoryOnBottom = !level.inventoryOnBottom;
        // The new side is saved, then layoutRects rebuilds the rects so the next frame draws the
        // strip on that side.
        level.save();
        layoutRects();
    }

    /*
     * Check for loss of points (every minute)
     */
    private void tickIdleTimer() {
        // Level 1 is exempt, and this fires at most once per 60000 ms measured from
        // timeLastSkipCity, which is reset to now right away.
        if (level.userLevel != 1 && now - level.timeLastSkipCity > 60000L) {
            sendCommand(3, 2, 0, 0);
            level.timeLastSkipCity = now;
            stateChanged = true;
            // Particles show at rect 15 only when clampPoints returns a value below zero.
            int cost = clampPoints(-GameProgress.squareCost(level.userLevel));
            if (cost < 0) {
                spawnParticles(cost, cellRects[15].centerX(), cellRects[15].centerY(), 200);
            }
            // When fewer than 10 of item 0 are left, six are dropped with no delay.
            if (level.itemCounts[0] < 10) {
                scheduleDrops(0, 6, 0, cellRects[15].centerX(), cellRects[15].centerY());
            }
            // Clears all sprites and sets clearRequested.
            sprites.clear();
            clearRequested = true;
        }
    }

    /*
     * Reset the board, but keep the level progress
     */
    private void resetBoard2() {
        // Clears counts and stamps for all 81 cells but leaves tiles and timers for generate to
        // rebuild from the current level and city.
        for (int x = 0; x < 9; ++x) {
            for (int y = 0; y < 9; ++y) {
                board.counts[x][y] = 0;
                board.stamps[x][y] = 0L;
            }
        }
        level.resetFactoryItems();
        board.generate(level.userLevel, level.cityNumber);
    }

    private void startNewRound() {
        // Only in mode 0. It seeds particles with the centre point (4, 4) and tries findPath
        // toward its right, left, lower and upper neighbours in turn, clearing the list between
        // tries.
        if (displayMode == 0) {
            board.resetOpen();
            particles.add(new Point(4, 4));
            boolean movable = findPath(5, 4, particles);
            if (!movable) {
                particles.clear();
                particles.add(new Point(4, 4));
                movable = findPath(3, 4, particles);
                if (!movable) {
                    particles.clear();
                    particles.add(new Point(4, 4));
                    movable = findPath(4, 5, particles);
                    if (!movable) {
                        particles.clear();
                        particles.add(new Point(4, 4));
                        movable = findPath(4, 3, particles);
                    }
                }
            }
            // When no direction works, the mode stays 0 and the board is left as it was.
            if (movable) {
                collectMarkedCells();
                lastTile = -1;
                sendCommand(3, 4, 0, 0);
                vibrate(200);
                // Emptying the centre tile and entering mode 1 happen only after a path was found.
                board.tiles[0][4][4] = 0;
                lastActionTime = now;
                phase = 0;
                selectedRow = selectedCol = dragState = -1;
                setState(1);
            }
        }
    }

    /*
     * Find all cells holding tile 115, and add them to cellsToClear
     */
    private void collectMarkedCells() {
        // Points are stored as (column, row), so x is the inner index j.
        cellsToClear.clear();
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                switch (board.tiles[0][i][j]) {
                    case 115:
                        cellsToClear.add(new Point(j, i));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clears any selection or drag, then moves every cell whose count is 1 or 2 to 3 and stamps
     * its timer with now; other counts are left alone.
     */
    private void fadeStaleCells() {
        selectedRow = selectedCol = dragState = -1;
        phase = 0;
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                switch (board.counts[i][j]) {
                    case 1:
                    case 2:
                        board.counts[i][j] = 3;
                        board.timers[i][j] = now;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * Add a timed event for the selected cell
     */
    private void addTimedEvent() {
        // Event 2 on the selected cell lasts 2000 to 5999 ms; its parameters are 0 or 1 and then 1
        // to 3.
        timedEvents.add(new TimedEvent(2, now, random.nextInt(4000) + 2000,
                selectedCol, selectedRow,
                new int[] { random.nextInt(2), random.nextInt(3) + 1 }));
    }

    /**
     * Queues a 300 ms move of the selected cell one step in the direction edgeDirection picks,
     * with pixel and cell endpoints and a facing angle from computeAngle.
     */
    private void addEffect() {
        int direction = edgeDirection(selectedCol, selectedRow);
        int offsetX = directionSign(direction);
        int offsetY = directionOf(direction);
        Effect2 task = new Effect2(14, columnToX(selectedCol), rowToY(selectedRow),
                columnToX(selectedCol + offsetX), rowToY(selectedRow + offsetY),
                selectedCol, selectedRow, selectedCol + offsetX, selectedRow + offsetY, now, 300,
                computeAngle(selectedCol, selectedRow, selectedCol + offsetX, selectedRow + offsetY));
        task.direction = direction;
        task.stepX = offsetX;
        task.stepY = offsetY;
        task.stage = 1;
        pendingMoves.add(task);
    }

    /*
     * Put the dragged item into the first free bonus slot; filling the fourth starts the bonus animation
     */
    private void assignSlot() {
        // Fills the first empty (-1) slot with the dragged item. When all four are already full
        // the call does nothing.
        if (level.factoryItem1 == -1) {
            level.factoryItem1 = dragState;
            sendCommand(3, 30, 0, 0);
        } else if (level.factoryItem2 == -1) {
            level.factoryItem2 = dragState;
            sendCommand(3, 30, 0, 0);
        } else if (level.factoryItem3 == -1) {
            level.factoryItem3 = dragState;
            sendCommand(3, 30, 0, 0);
        } else if (level.factoryItem4 == -1) {
            sendCommand(3, 29, 0, 0);
            level.factoryItem4 = dragState;
            // nextInt(2) gives 0 or 1, mapped to -1 or +1.
            direction = random.nextInt(2) * 2 - 1;
            lastUpdateB = now;
            // bonusStart is 3700 ms ahead, 800 ms before the 4500 ms animation ends.
            bonusStart = now + 4500L - 800L;
            flashColor = -1;
            setState(2);
        }
    }

    /*
     * Spawn an item sprite on every cell holding tile 11
     */
    private void spawnItems() {
        // Spawns one sprite per cell holding tile 11, each starting 0 to 49 ms after now so they
        // do not all move in step.
        vibrate(400);
        sendCommand(3, 5, 0, 0);
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                if (board.tiles[0][i][j] == 11) {
                    sprites.add(new Sprite(1, j, i, columnToX(j), rowToY(i), now
                            + random.nextInt(50), 20, 0, 0));
                }
            }
        }
    }

    /*
     * Find the first free record slot
     * 
     * @return the index if open, else -1
     */
    private int findFreeSlot() {
        // A record with 0 in its first field counts as free; the search covers all 16 records.
        for (int i = 0; i < 16; ++i) {
            if (board.records[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Check all pending items to clear for the necessary conditions, and act on it
     */
    private void resolveMatches() {
        // Compares every ordered pair of used records, so each pair is seen twice. Types 1 and 6
        // clear each other, as do types 8 and 9, and type 16 clears types 11 to 15, but in each
        // case only when isSameLine holds.
        for (int i = 0; i < 16; ++i) {
            int[] recordOne = board.records[i];
            if (recordOne[0] == 0) {
                continue;
            }
            for (int j = 0; j < 16; ++j) {
                if (i == j) {
                    continue;
                }
                int[] recordTwo = board.records[j];
                if (recordTwo[0] == 0) {
                    continue;
                }
                switch (recordOne[0]) {
                    case 1:
                    case 6: {
                        switch (recordTwo[0]) {
                            case 1:
                            case 6:
                                if (isSameLine(recordOne, recordTwo)) {
                                    clearCell(recordOne);
                                    clearCell(recordTwo);
                                    animateRect(recordOne);
                                    // spawnSprites gets the centre of the shared cellRect as it
                                    // stands after animateRect(recordOne).
                                    spawnSprites(cellRect.centerX(), cellRect.centerY());
                                }
                                break;
                        }
                        break;
                    }
                    case 8:
                    case 9: {
                        switch (recordTwo[0]) {
                            case 8:
                            case 9:
                                if (isSameLine(recordOne, recordTwo)) {
                                    clearCell(recordOne);
                                    clearCell(recordTwo);
                                    animateRect(recordOne);
                                    spawnSprites(cellRect.centerX(), cellRect.centerY());
                                }
                                break;
                        }
                        break;
                    }
                    case 16: {
                        switch (recordTwo[0]) {
                            case 11:
                            case 15:
                            case 12:
                            case 13:
                            case 14:
                                if (isSameLine(recordOne, recordTwo)) {
                                    clearCell(recordTwo);
                                    sendCommand(3, 6, 0, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /*
     * If the selected tile is a valid item, schedule every other valid item to trigger with a
     * delay that grows with its distance from the selected cell
     * 
     * @return true if the items were scheduled
     */
    private boolean tryUseItem() {
        boolean started;
        // Does nothing unless the selected tile is a valid code. Otherwise it resets the trigger
        // times in bits and gives each other valid tile a time now plus 400 ms per unit of
        // distance.
        if (GameProgress.isValidCode(board.tiles[0][selectedRow][selectedCol])) {
            animIndex = 1;
            vibrate(1500);
            sendCommand(3, 16, 0, 0);
            board.clearBits();
            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    int tile = board.tiles[0][i][j];
                    switch (tile) {
                        // Tiles 106 and 113 never get a trigger time.
                        case 106:
                        case 113:
                            break;
                        default:
                            if (GameProgress.isValidCode(tile)) {
                                // A tile at distance 3 from the selected cell triggers 1200 ms
                                // after now.
                                int delay = distance(j, i, selectedCol, selectedRow) * 400;
                                board.bits[i][j] = now + delay; // Trigger delay
                            }
                            break;
                    }
                }
            }
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    /*
     * End-of-round pass over the board: sprites for tiles 119, 128 and 129, a timed event for
     * tile 109 and a fade-out for every other valid item
     */
    private void finishRound() {
        // Goes over every cell once; a tile of 119, 128 or 129 gets a sprite, and if it is also a
        // valid code it goes through the fade branch as well.
        sendCommand(3, 62, 0, 0);
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                int tile = board.tiles[0][i][j];
                switch (tile) {
                    case 119:
                    case 128:
                    case 129:
                        Sprite sprite = newMoveTask(8, j, i, -1, 0);
                        sprite.originX = 997;
                        sprites.add(sprite);
                        break;
                    default:
                        break;
                }
                if (GameProgress.isValidCode(tile)) {
                    switch (tile) {
                        case 109:
                            bonusActive = true;
                            // Tile 109 sets bonusActive and gets a 30000 ms timed event with a
                            // parameter of 1 to 6.
                            timedEvents.add(new TimedEvent(2, now, 30000, j, i, new int[] {
                                    0, random.nextInt(6) + 1 }));
                            break;
                        default:
                            // Tile 84 is changed to 83 before it fades.
                            if (tile == 84) {
                                setCell(j, i, 83);
                            }
                            // The count of 5 with a stamp of 10000 to 59999 and a timer of now
                            // sets the fade timing for each cell.
                            board.counts[i][j] = 5;
                            board.stamps[i][j] = random.nextInt(50000) + 10000;
                            board.timers[i][j] = now;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Horizontal movement wins: moving right gives 270, left 90, down 0; moving up, or no movement
     * at all, gives 180.
     */
    private int computeAngle(int startX, int startY, int endX, int endY) {
        int angle;
        if (startX < endX) {
            angle = 270;
        } else if (startX > endX) {
            angle = 90;
        } else if (startY < endY) {
            angle = 0;
        } else {
            angle = 180;
        }
        return angle;
    }

    /*
     * Turning angle from one direction to another
     */
    private int rotationFor(int direction, int from, boolean alt) {
        // Maps direction codes 0, 1 and 3 to 0, 180 and 270 degrees, and any other code to 90,
        // then returns start minus end with -270 folded to 90. Direction 1 from 3 gives 180 - 270
        // = -90. Unless alt is set, direction 3 from 0 returns -90 in place of 270.
        int angle;
        if (alt || direction != 3 || from != 0) {
            int start, end;
            switch (direction) {
                case 0:
                    start = 0;
                    break;
                case 1:
                    start = 180;
                    break;
                case 3:
                    start = 270;
                    break;
                default:
                    start = 90;
                    break;
            }
            switch (from) {
                case 0:
                    end = 0;
                    break;
                case 1:
                    end = 180;
                    break;
                case 3:
                    end = 270;
                    break;
                default:
                    end = 90;
                    break;
            }
            angle = start - end;
            if (angle == -270) {
                angle = 90;
            }
        } else {
            angle = -90;
        }
        return angle;
    }

    /*
     * Helper function for item drops with a cooldown dependent on the previous drop
     */
    private int spawnChain(int[] itemList, int x, int y, int cooldown) {
        // Drops each item once, 300 ms apart, starting 300 ms after cooldown. The return value is
        // 300 ms past the last drop, so chained calls keep the spacing: cooldown 0 with two items
        // drops at 300 and 600 and returns 900. A null list returns cooldown unchanged.
        if (itemList != null) {
            int cd = cooldown + 300;
            for (int item : itemList) {
                scheduleDrops(item, 1, cd, x, y);
                cd += 300;
            }
            return cd;
        } else {
            return cooldown;
        }
    }

    private long packLong(int[] values, int offset) {
        // values[8] goes into the upper 32 bits and values[7] is added as a signed int; 1 and 5
        // give 4294967301.
        return ((long) values[8] << 32) + values[7];
    }

    private Runnable createRunnable(final float velocity) {
        // The runnable keeps a reference to this thread along with the fling velocity.
        return new FlingRunnable(this, velocity);
    }

    /*
     * Draw one piece of the bonus animation path, moving from its cell towards the previous one
     */
    private void drawPiece(float startX, int slot, int bitmapId, boolean statik) {
        // Each call eases the slot's rotation 10 degrees toward zero and stores it back in
        // bonusAnimation. slot must be at least 1, since the piece before it in the path is read.
        int rotation = bonusAnimation.rotations[slot];
        if (rotation > 0) {
            bonusAnimation.rotations[slot] = rotation -= 10;
        } else if (rotation < 0) {
            bonusAnimation.rotations[slot] = rotation += 10;
        }
        Point current = (Point) bonusAnimation.path.get(slot);
        Point previous = (Point) bonusAnimation.path.get(slot - 1);
        int sx = columnToX(current.x);
        int sy = rowToY(current.y);
        if (statik) {
            cellRect.set(sx, sy, tileSize + sx, tileSize + sy);
        } else {
            // startX runs in twelfths of the way to the previous cell; at 6 the piece is halfway
            // there.
            int mx = sx + (int) ((columnToX(previous.x) - sx) / 12.0F * startX);
            int my = sy + (int) ((rowToY(previous.y) - sy) / 12.0F * startX);
            cellRect.set(mx, my, tileSize + mx, tileSize + my);
        }
        Bitmap bitmap = bitmapCache.getBitmap(bitmapId);
        if (bitmap != null) {
            // The head piece wobbles while it has no rotation of its own
            if (slot == 1 && rotation == 0) {
                // now/22 % 60 - 30, taken as an absolute value, forms a triangle from 0 to 30, so
                // the head wobbles between -15 and +15 degrees about every 1320 ms.
                rotation = (int) Math.abs(now / 22L % 60L - 30L) - 15;
            }
            int angle = computeAngle(current.x, current.y, previous.x, previous.y) + rotation;
            // Pieces without a rotation skip the canvas save, rotate and restore.
            if (angle == 0) {
                canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaint);
            } else {
                canvas.save();
                canvas.rotate(angle, cellRect.centerX(), cellRect.centerY());
                canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Entering state 3 drops tileBitmaps[5]; every state change is sent as command 2.
     */
    private void setState(int state) {
        displayMode = state;
        switch (displayMode) {
            case 3:
                tileBitmaps[5] = null;
                break;
            default:
                break;
        }
        sendCommand(2, state, 0, 0);
    }

    /*
     * Create a burst of items on the specified coordinate
     */
    private void spawnBurst(int x, int y, int amount) {
        // Empties the cell and adds a sprite there, then queues amount drops, one every 300 ms
        // starting 1000 ms after now. Each item is chosen at random from a list picked by
        // userLevel: 5 to 7 use midLevelItems, 8 to 10 use highLevelItems, and all other levels
        // use baseLevelItems.
        setCell(x, y, 0);
        sprites.add(new Sprite(8, x, y, columnToX(x), rowToY(y), now, 5, -1, 0));
        for (int i = 0; i < amount; ++i) {
            switch (level.userLevel) {
                case 5:
                case 6:
                case 7:
                    scheduleDrops(GameProgress.midLevelItems[random.nextInt(GameProgress.midLevelItems.length)], 1,
                            i * 300 + 1000, columnToX2(x), rowToY2(y));
                    break;
                case 8:
                case 9:
                case 10:
                    scheduleDrops(GameProgress.highLevelItems[random.nextInt(GameProgress.highLevelItems.length)], 1,
                            i * 300 + 1000, columnToX2(x), rowToY2(y));
                    break;
                default:
                    scheduleDrops(GameProgress.baseLevelItems[random.nextInt(GameProgress.baseLevelItems.length)], 1,
                            i * 300 + 1000, columnToX2(x), rowToY2(y));
                    break;
            }
        }
    }
}
