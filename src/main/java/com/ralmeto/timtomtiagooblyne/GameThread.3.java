/*
 * Runs the rules and drawing for a 9x9 grid game: it reacts to travelling moves, to pieces
 * stepping from cell to cell and to one-time cell events by rewriting board.tiles, counts and
 * timers. Each reaction queues Effect2 moves in pendingMoves, adds Sprite animations to sprites
 * and sends numbered commands, and it sets stateChanged or boardLocked when pieces vanish or the
 * board must stop. Every effect created takes `now` as its start time, plus any delay, so `now`
 * must be current before these methods run. Pieces live as int records in board.records, read and
 * written by advancePiece, onPieceTimeout and the launch methods. Drawing reuses the cellRect
 * field for every bitmap.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.Effect;
import com.ralmeto.timtomtiagooblyne.board.Effect2;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Sprite;
import com.ralmeto.timtomtiagooblyne.board.Triple;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

//게임 쓰레드
public class GameThread extends Thread {
    //데이터
    private GameProgress level;
    /**
     * Grids are indexed row first: tiles[layer][row][col], counts[row][col] and timers[row][col];
     * layer 0 holds the tile id and layer 4 a rotation in degrees.
     */
    private GameBoard board;

    private Rect sourceRect;
    /**
     * Effect2 moves queued by trySpawnMove, trySpawnMoveAt and handleMove; a step of a chained
     * move adds the next step here.
     */
    private ArrayList pendingMoves;
    /**
     * Sprite animations queued by every rule method; each one's start time is `now`, plus a delay
     * where one is given.
     */
    private ArrayList sprites;
    private Random random;

    private int selectedCol;
    private int selectedRow;
    private boolean dragging;
    /**
     * Shared destination rectangle, overwritten before each drawBitmap call, so its value means
     * nothing between draws.
     */
    private Rect cellRect;
    /**
     * Timestamp used as the base start time for every sprite, move and cell timer created here.
     */
    private long now;
    private long bonusStart;
    /**
     * Set to true whenever a piece or tile is removed from play.
     */
    private boolean stateChanged;
    private ArrayList particles;
    /**
     * Set to true by tile 113 events, by resetBoard3 and by setupCornerTraps.
     */
    private boolean boardLocked;
    private BonusAnimation bonusAnimation;
    private int flashColor;
    private Paint flashPaint2;
    private int phase = 0;
    private Paint labelPaint;
    private int counter;
    private Paint badgePaint;
    private Paint labelBgPaint;
    private int bounceIconIndex;
    private BitmapCache bitmapCache;//게임 비트맵 캐시
    private Paint bitmapPaint;
    private boolean running;
    private int scale;
    private final int frameDelay;
    private Canvas canvas;
    /**
     * Entry 22 gives the width and height used by drawStatusBar.
     */
    private Rect[] cellRects;
    /**
     * Rotation per piece, indexed the same way as board.records.
     */
    private int[] boardState;
    private int halfTile;
    private Bitmap[] tileBitmaps;
    private final Bitmap.Config bitmapConfig;
    /**
     * Value 12 lets flagged type 15 pieces leave the grid and turns off their search for tile 116.
     */
    private int displayMode = 0;
    /**
     * Scratch list of four Triples that findPath clears and refills at each cell it enters.
     */
    private ArrayList popups;
    /**
     * Cell keys for which triggerCellEvent adds no marker sprite.
     */
    private ArrayList blockedKeys;
    /**
     * Cell keys already triggered; the tile reaction in triggerCellEvent runs only while a cell's
     * key is absent.
     */
    private ArrayList listTwo;
    private boolean flipped;

    /**
     * Draws a square bitmap, centerY pixels from its middle to each edge, on an ellipse around
     * (localX, localY). theta is in degrees and scale is the radius. The ellipse is stretched 1.4
     * times on y, or on x when flipped. Index -1 or a missing bitmap draws nothing. The scale
     * parameter hides the field of the same name.
     */
    private void drawRotatedBitmap(int bitmapIndex, int localX, int localY, float theta, float scale, int centerY) {
        if (bitmapIndex != -1) {
            Bitmap bitmap = bitmapCache.getBitmap(bitmapIndex, true);
            if (bitmap != null) {
                float dx = 1.0F;
                float dy = 1.4F;

                if (flipped) {
                    dx = 1.4F;
                    dy = 1.0F;
                }
                // Degrees to radians. Example: theta 90, radius 10, not flipped: x = localX + 10
                // and y = localY + cos(90°)·14 ≈ localY.
                int x = (int) (Math.sin(theta * 0.0174532925) * scale * dx) + localX;
                int y = (int) (Math.cos(theta * 0.0174532925) * scale * dy) + localY;

                cellRect.set(x - centerY, y - centerY, x + centerY, y + centerY);
                canvas.drawBitmap(bitmap, sourceRect, cellRect, badgePaint);
            }
        }
    }

    /**
     * Draws a label, then the four icons from row bounceIconIndex of level.levelTable with a plus
     * icon between each pair, sized from cellRects[22]. Positions use only that rectangle's width
     * and height, not its offset, so they are measured from the canvas origin.
     */
    private void drawStatusBar(Canvas canvas) {
        int width = cellRects[22].width();
        int height = cellRects[22].height();
        // Integer division, so the label position moves in whole steps as scale changes.
        canvas.drawText(LocalizedText.getMessage(3), 120 / scale, 200 / scale, labelPaint);
        int[] icon = level.levelTable[bounceIconIndex];
        int segment = width / 8;
        int halfSegment = height / 2;
        // Example: width 800 gives segment 100 and startX 0. Icons are drawn at x 50, 250, 450 and
        // 650, with plus icons at 150, 350 and 550.
        int startX = width / 2 - segment * 4;

        int iconCenter = segment / 2 + startX;
        for (int i = 0; i < 4; i++) {
            int iconIndex = icon[i];
            Bitmap iconBitmap = bitmapCache.getBitmap(iconIndex, true);
            // A missing icon neither moves x on nor draws its plus, so the icons after it shift
            // left.
            if (iconBitmap != null) {
                cellRect.set(iconCenter, halfSegment, iconCenter + segment, halfSegment + segment);
                canvas.drawBitmap(iconBitmap, sourceRect, cellRect, bitmapPaint);
                iconCenter += segment;
                if (i < 3) {
                    Bitmap plusBitmap = bitmapCache.getIcon(16);// +버튼
                    if (plusBitmap != null) {
                        cellRect.set(iconCenter, halfSegment, iconCenter + segment, halfSegment + segment);
                        canvas.drawBitmap(plusBitmap, sourceRect, cellRect, bitmapPaint);
                    }
                    iconCenter += segment;
                }
            }
        }
    }

    /**
     * A positive delta is always added. A negative one is applied only when clampPoints reports it
     * below zero, and the total is then held at zero: 30 points with a delta of -50 gives -20,
     * which becomes 0.
     */
    private void addScoreDelta(Effect effect) {
        if (effect.scoreDelta > 0) {
            level.userPoint += effect.scoreDelta;
        } else if (clampPoints(effect.scoreDelta) < 0) {
            level.userPoint += effect.scoreDelta;
            if (level.userPoint < 0) {
                level.userPoint = 0;
            }
        }
    }

    /**
     * Handles one step of a chained move landing on (toCol, toRow), then queues the next step
     * unless propagateFrom blocks it. If step 0 lands on cell A, the steps visit A, A+(1,0),
     * A+(1,-1), A+(1,-2), A+(0,-2), A+(-1,-2), A+(-1,-1), A+(-1,0) and A again, circling A+(0,-1),
     * which step 9 reaches to end the chain.
     */
    private void handleMove(Effect2 move) {
        boolean blocked = false;
        boolean playedOnEmpty = false;

        // A landing off the grid skips the tile reaction but still lets the chain go on.
        if (move.toCol >= 0 && move.toCol < 9 && move.toRow >= 0 && move.toRow < 9) {
            blocked = propagateFrom(move.toCol, move.toRow);

            if (!blocked) {
                // Empty cells are only noted in mode 2, tiles 1 to 3 are left alone, and any other
                // tile reacts by mode and sends command 6.
                switch (board.tiles[0][move.toRow][move.toCol]) {
                    case 0:
                        if (move.mode == 2) {
                            playedOnEmpty = true;
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        break;

                    default:
                        switch (move.mode) {
                            case 1:
                                Sprite local = newItem(1, move.toCol, move.toRow);
                                sprites.add(local);
                                if (move.step != 9) {
                                    // The final step leaves the tile in place.
                                    setCell(move.toCol, move.toRow, 0);
                                }
                                break;
                            case 2:
                                if (move.step != 9) {
                                    local = newDelayedTask(1, move.toCol, move.toRow, 92, 0, 0);
                                    sprites.add(local);
                                }
                                break;
                            case 3:
                                break;
                        }

                        sendCommand(3, 6, 0, 0);
                        break;
                }
            }

        }

        if (!blocked) {
            int nextCol = move.toCol;
            int nextRow = move.toRow;
            int direction=0;

            // In mode 2, an empty cell reached on steps 1 to 8 is filled with tile 92, leaving a
            // trail.
            if (playedOnEmpty && move.step >= 1 && move.step <= 8) {
                setCell(nextCol, nextRow, 92);
            }

            switch (move.step) {
                case 0:// 우
                    nextCol = move.toCol + 1;
                    direction = 270;
                    break;
                case 1:
                case 2:
                    nextRow = move.toRow - 1;
                    direction = 180;
                    break;
                case 3:
                case 4:
                    nextCol = move.toCol - 1;
                    direction = 90;
                    break;
                case 5:
                case 6:
                    nextRow = move.toRow + 1;
                    direction = 0;
                    break;
                case 7:// 우
                    nextCol = move.toCol + 1;
                    direction = 270;
                    break;
                case 8:
                    nextRow = move.toRow - 1;
                    direction = 180;
                    break;
                // The last step ends the chain: it writes tile 96 with rotation 180 at the move's
                // origin cell.
                case 9:
                    board.tiles[4][move.originRow][move.originCol] = 180;
                    setCell(move.originCol, move.originRow, 96);
                    break;
            }

            if (move.step != 9) {
                // The next step starts from this step's pixel target, lasts 180 and carries the
                // origin and mode forward, so the ring stays tied to one origin.
                Effect2 newMove = new Effect2(96, move.toX, move.toY, columnToX(nextCol), rowToY(nextRow), move.toCol, move.toRow, nextCol, nextRow, now, 180, direction);
                newMove.step = move.step + 1;
                newMove.originCol = move.originCol;
                newMove.originRow = move.originRow;
                newMove.mode = move.mode;
                pendingMoves.add(newMove);
            }
        }
    }

    /**
     * Removes piece record arr at (col, row) with a removal sprite whose value is -50 per user
     * level, so level 3 gives -150.
     */
    private void launchMove(int[] arr, int col, int row) {
        sendCommand(3, 10, 0, 0);
        sendCommand(3, 20, 0, 0);

        Sprite local = new Sprite(2, col, row, columnToX(col), rowToY(row), now, 20, -1, level.userLevel * -50);
        sprites.add(local);
        clearCell(arr);
        stateChanged = true;
    }

    /**
     * Queues a 700-long move that starts after delay, only if the source cell is on the grid and
     * holds tileType. The source is emptied at once, so the same tile can't be launched twice. The
     * destination is not checked and may be off the grid.
     */
    private boolean trySpawnMove(int sourceCol, int sourceRow, int destinationCol, int destinationRow, int delay, int tileType) {
        if (sourceCol >= 0 && sourceRow >= 0 && sourceCol < 9 && sourceRow < 9 && board.tiles[0][sourceRow][sourceCol] == tileType) {
            pendingMoves.add(new Effect2(tileType, columnToX(sourceCol), rowToY(sourceRow), columnToX(destinationCol), rowToY(destinationRow),
                    sourceCol, sourceRow, destinationCol, destinationRow, now + delay, 700, computeAngle(sourceCol, sourceRow, destinationCol, destinationRow)));
            setCell(sourceCol, sourceRow, 0);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Like trySpawnMove, but the check is on the destination instead: it must be on the grid and
     * hold `expected`. The source cell is not bounds-checked before it is emptied.
     */
    private boolean trySpawnMoveAt(int sourceCol, int sourceRow, int destinationCol, int destinationRow, int delay, int tileType, int expected) {
        if (destinationCol >= 0 && destinationRow >= 0 && destinationCol < 9 && destinationRow < 9 && board.tiles[0][destinationRow][destinationCol] == expected) {
            pendingMoves.add(new Effect2(tileType, columnToX(sourceCol), rowToY(sourceRow), columnToX(destinationCol), rowToY(destinationRow),
                    sourceCol, sourceRow, destinationCol, destinationRow, now + delay, 700, computeAngle(sourceCol, sourceRow, destinationCol, destinationRow)));
            setCell(sourceCol, sourceRow, 0);

            return true;
        } else {
            return false;
        }
    }

    /**
     * The first call for a cell runs a reaction chosen by tileIndex. Afterwards, unless a
     * proactive tile fired or the key is in blockedKeys, a marker sprite is added with alive set
     * to false: type 5 when isMove is true, type 6 otherwise. Returns true only when an
     * isValidCode or isInIdListTwo tile reacted.
     */
    private boolean triggerCellEvent(int tileIndex, int col, int row, boolean isMove) {
        boolean proactivate = false;
        // true when the cell gets a marker sprite
        boolean skipBlocked = true;
        int key = cellKey(col, row);
        if (!listTwo.contains(key)) {
            listTwo.add(Integer.valueOf(key));
            switch (tileIndex) {
                case 106:
                    sendCommand(3, 44, 0, 0);
                    break;
                case 113:
                    sendCommand(3, 44, 0, 0);
                    boardLocked = true;
                    break;
                default:
                    // isValidCode is checked first, so a tile in both sets takes this branch.
                    if (GameProgress.isValidCode(tileIndex)) {
                        sendCommand(3, 6, 0, 0);
                        Sprite local = newMoveTask(1, col, row, 0, 15);
                        sprites.add(local);
                        proactivate = true;
                        skipBlocked = false;
                    } else if (GameProgress.isInIdListTwo(tileIndex)) {
                        Sprite local;
                        sendCommand(3, 3, 0, 0);
                        local = newMoveTask(2, col, row, 10, 10);
                        sprites.add(local);
                        skipBlocked = false;
                        proactivate = true;
                    } else if (tileIndex == 61) {
                        // Tile 61 runs markLine and returns false, so its cell still gets a
                        // marker.
                        markLine(col, row);
                    }
                    break;
            }
        }

        if (skipBlocked && !blockedKeys.contains(key)) {
            Sprite local;
            if (isMove) {
                local = newMoveTask(5, col, row, -1, 0);
            } else {
                local = newMoveTask(6, col, row, -1, 0);
            }

            local.alive = false;
            sprites.add(local);
        }

        return proactivate;
    }

    // depth-first search over open empty cells towards the board edge, nearest edge first
    private boolean findPath(int col, int row, ArrayList arr) {
        boolean foundPath = false;
        if (col < 9 && col >= 0 && row < 9 && row >= 0) {
            if (board.open[row][col] && board.tiles[0][row][col] == 0) {
                arr.add(new Point(col, row));
                // Nothing here reopens a cell, so board.open has to be reset before another
                // search.
                board.open[row][col] = false;
                popups.clear();
                popups.add(new Triple(col, -1, 0));
                popups.add(new Triple(8 - col, 1, 0));
                popups.add(new Triple(row, 0, -1));
                popups.add(new Triple(8 - row, 0, 1));
                Collections.sort(popups);

                for (int i = 0; i < 4 && !foundPath; i++) {
                    Triple triple = (Triple) popups.get(i);
                    // The second and third values given to each Triple are read back as weight and
                    // rank and used as column and row steps.
                    foundPath = findPath(triple.weight + col, triple.rank + row, arr);
                }

                if (!foundPath) {
                    arr.remove(arr.size() - 1);
                }
            }
        } else {
            // The exit point sits just outside the edge next to the last cell, with left tried
            // first: (0,5) gives (-1,5), and a corner like (0,0) always exits left.
            Point p = (Point) arr.get(arr.size() - 1);
            if (p.x == 0) {
                arr.add(new Point(-1, p.y));
                foundPath = true;
            } else if (p.x == 8) {
                arr.add(new Point(9, p.y));
                foundPath = true;
            } else if (p.y == 0) {
                arr.add(new Point(p.x, -1));
                foundPath = true;
            } else {
                arr.add(new Point(p.x, 9));
                foundPath = true;
            }
        }

        return foundPath;
    }

    /**
     * Applies only when the point lies on the edge, all four corners hold tile 113 and no corner
     * count is 5. It restarts the corners, fills the 28 other edge cells with tile 33 at random
     * rotations, adds frame 7 markers, sets the centre to tile 1, starts a green flash and locks
     * the board.
     */
    private boolean setupCornerTraps(Point point) {
        boolean applied = false;
        if ((point.x == 0 || point.y == 0 || point.x == 8 || point.y == 8)
                && board.tiles[0][0][0] == 113 && board.tiles[0][8][0] == 113 && board.tiles[0][0][8] == 113 && board.tiles[0][8][8] == 113
                && board.counts[0][0] != 5 && board.counts[8][0] != 5 && board.counts[0][8] != 5 && board.counts[8][8] != 5) {
            board.counts[0][0] = 4;
            board.timers[0][0] = now;
            board.counts[8][0] = 4;
            board.timers[8][0] = now;
            board.counts[0][8] = 4;
            board.timers[0][8] = now;
            board.counts[8][8] = 4;
            board.timers[8][8] = now;
            int delay = 0;
            // Timers are staggered by 60 per cell in the order left, right, top, bottom for each
            // i, so the 28 cells start from now to now+1620.
            for (int i = 1; i < 8; i++) {
                Sprite local = newMoveTask(6, 0, i, -1, 0);
                local.alive = false;
                local.frame = 7;
                sprites.add(local);
                local = newMoveTask(6, 8, i, -1, 0);
                local.alive = false;
                local.frame = 7;
                sprites.add(local);
                local = newMoveTask(5, i, 0, -1, 0);
                local.alive = false;
                local.frame = 7;
                sprites.add(local);
                local = newMoveTask(5, i, 8, -1, 0);
                local.alive = false;
                local.frame = 7;
                sprites.add(local);
                board.tiles[0][i][0] = 33;
                board.tiles[4][i][0] = random.nextInt(360);
                board.counts[i][0] = 4;
                board.timers[i][0] = now + delay;
                delay += 60;

                board.tiles[0][i][8] = 33;
                board.tiles[4][i][8] = random.nextInt(360);
                board.counts[i][8] = 4;
                board.timers[i][8] = now + delay;
                delay += 60;

                board.tiles[0][0][i] = 33;
                board.tiles[4][0][i] = random.nextInt(360);
                board.counts[0][i] = 4;
                board.timers[0][i] = now + delay;
                delay += 60;

                board.tiles[0][8][i] = 33;
                board.tiles[4][8][i] = random.nextInt(360);
                board.counts[8][i] = 4;
                board.timers[8][i] = now + delay;
                delay += 60;
            }

            sendCommand(3, 40, 0, 0);
            board.tiles[0][4][4] = 1;
            bonusStart = now;

            flashColor = Color.rgb(50, 205, 50);
            stateChanged = true;
            particles.clear();
            setState(0);
            applied = true;
            boardLocked = true;
        }

        return applied;
    }

    /**
     * Strikes cell (col, row) as seen from point. Only an unfinished tile 44 returns true. It sets
     * timers so that cell fires at +1200, point's cell becomes 44 at +1600 and the centre at
     * +2000. Tile 92 bursts and isInIdListTwo tiles are cleared with a sprite. Off-grid cells do
     * nothing.
     */
    private boolean strikeCell(Point point, int col, int row) {
        if (col >= 0 && row >= 0 && col < 9 && row < 9) {
            int tileId = board.tiles[0][row][col];
            switch (tileId) {
                case 44:
                    if (board.counts[row][col] != 5) {
                        board.counts[row][col] = 4;
                        board.timers[row][col] = now + 1200L;
                        // The particle count is -100 per user level, so level 2 gives -200.
                        spawnParticles(-level.userLevel * 100, columnToX(col), rowToY(row), 0);
                        board.tiles[0][point.y][point.x] = 44;
                        board.counts[point.y][point.x] = 4;
                        board.timers[point.y][point.x] = now + 1600L;
                        board.counts[4][4] = 4;
                        board.timers[4][4] = now + 2000L;
                        return true;
                    }
                    break;

                case 92:
                    sendCommand(3, 65, 0, 0);
                    spawnBurst(col, row, 1);
                    return false;

                default:
                    if (GameProgress.isInIdListTwo(tileId)) {
                        sendCommand(3, 6, 0, 0);
                        int posX = columnToX(col);
                        int posY = rowToY(row);
                        board.tiles[0][row][col] = 0;
                        Sprite local = new Sprite(1, col, row, posX, posY, now, 20, -1, 0);
                        sprites.add(local);
                        spawnParticles(5, posX, posY, 0);
                        stateChanged = true;
                    }
                    break;
            }
        }

        return false;
    }

    private boolean isValidState(int[] arr) {
        // Fails only in display mode 12, for a flagged piece (arr[12] == 1) whose target column or
        // row (arr[3], arr[4]) is -1 or 9, that is off the grid.
        boolean invalid = displayMode == 12 && arr[12] == 1 && (arr[3] == -1 || arr[3] == 9 || arr[4] == -1 || arr[4] == 9);
        return !invalid;
    }

    private boolean isSameLine(int[] arr1, int[] arr2) {
        // Compares the current column and row, so it is true when both pieces stand on the same
        // cell.
        return arr1[1] == arr2[1] && arr1[2] == arr2[2];
    }

    /**
     * Clears all 16 piece records, then sends a wave of type 2 sprites from the selected cell
     * across every cell except the centre. Each starts 100 per unit of distance later plus up to
     * 299 at random, so distance 3 starts at now+300 to now+599, and lasts 20 to 69.
     */
    private void resetBoard3() {
        vibrate(800);
        updatePieces();
        bonusAnimation.frame = 0;

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (col != 4 || row != 4) {
                    switch (board.tiles[0][row][col]) {
                        case 113:
                            // A finished 113 tile (count 5) gets value 50. An unfinished one sends
                            // command 44 and locks the board.
                            if (board.counts[row][col] == 5) {
                                Sprite lockedSprite = new Sprite(2, col, row, this.columnToX(col), this.rowToY(row), this.now + (((long) (distance(col, row, this.selectedCol, this.selectedRow) * 100))) + ((long) this.random.nextInt(300)), this.random.nextInt(50) + 20, 0, 50);
                                this.sprites.add(lockedSprite);
                            } else {
                                sendCommand(3, 44, 0, 0);
                                Sprite sprite = new Sprite(2, col, row, this.columnToX(col), this.rowToY(row), this.now + (((long) (this.distance(col, row, this.selectedCol, this.selectedRow) * 100))) + ((long) this.random.nextInt(300)), this.random.nextInt(50) + 20, -1, 0);
                                this.sprites.add(sprite);
                                this.boardLocked = true;
                            }
                            break;
                        default:
                            Sprite sprite2 = new Sprite(2, col, row, this.columnToX(col), this.rowToY(row), this.now + (((long) (this.distance(col, row, this.selectedCol, this.selectedRow) * 100))) + ((long) this.random.nextInt(300)), this.random.nextInt(50) + 20, 0, 0);
                            this.sprites.add(sprite2);
                            break;
                    }
                }
            }
        }
        this.bonusStart = this.now;
        // -1 as an ARGB int is opaque white.
        this.flashColor = -1;
    }

    /**
     * Assumes board.records holds at least 16 entries.
     */
    private void updatePieces() {
        int i = 0;
        while (i < 16) {
            this.clearCell(this.board.records[i]);
            ++i;
        }
    }

    private Sprite newMoveTask(int taskType, int col, int row, int data, int value) {
        return new Sprite(taskType, col, row, this.columnToX(col), this.rowToY(row), this.now, 20, data, value);
    }

    /**
     * data comes before flag here, and flag is passed as the Sprite's last value; the start is
     * now+delay.
     */
    private Sprite newDelayedTask(int actionType, int col, int row, int data, int flag, int delay) {
        return new Sprite(actionType, col, row, this.columnToX(col), this.rowToY(row), ((long) delay) + this.now, 20, data, flag);
    }

    /**
     * Calls addDropAt for all eight neighbours, including off-grid cells around an edge, so bounds
     * are left to addDropAt.
     */
    private void notifyNeighbors(int col, int row) {
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                if (c != col || r != row) {
                    addDropAt(c, r);
                }
            }
        }
    }

    /**
     * Item 67 swaps the cell for a random tile and restarts that cell's count at 4 from now. Items
     * other than 20 and 67 do nothing.
     */
    private void handleItem(int item, int col, int row) {
        switch (item) {
            case 20:
                sendCommand(3, 14, 0, 0);
                break;

            case 67:
                sendCommand(3, 15, 0, 0);
                int newItem = pickRandomTile();
                setCell(col, row, newItem);
                board.timers[row][col] = now;
                board.counts[row][col] = 4;
                break;
        }
    }

    /**
     * Moves piece record `index` to (col, row) and picks its next target. Record fields: [0] type,
     * [1],[2] cell, [3],[4] target, [6] direction (0 left, 1 right, 2 up, 3 down), [7],[8] start
     * time, [11] steps taken, [12] flag. Types 11 to 15 first look for an unfinished tile 116 and
     * are used up on it. That search is skipped when forceTimeout is set, in mode 12 or at the
     * centre.
     */
    private void advancePiece(int index, int col, int row, boolean forceTimeout) {
        int[] arr = board.records[index];
        int arrType = arr[0];
        boolean foundTarget = false;
        int targetCol = 0;
        int targetRow = 0;
        if (!forceTimeout && displayMode != 12 && (col != 4 || row != 4)) {
            switch (arrType) {
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    // Scans row by row; the first unfinished 116 found is taken.
                    for (int i = 0; i < 9; i++) {
                        for (int j = 0; j < 9; j++) {
                            switch (board.tiles[0][i][j]) {
                                case 116:
                                    if (board.counts[i][j] != 5) {
                                        foundTarget = true;
                                        targetRow = i;
                                        targetCol = j;
                                    }
                                    break;
                            }

                            if (foundTarget) {
                                break;
                            }
                        }

                        if (foundTarget) {
                            break;
                        }
                    }
                    break;
            }
        }

        Sprite local;
        if (foundTarget) {
            sendCommand(3, 6, 0, 0);
            setCell(targetCol, targetRow, 0);
            local = new Sprite(2, col, row, columnToX(col), rowToY(row), now, 20, 116, 0);
            sprites.add(local);
            clearCell(arr);
            stateChanged = true;
        } else {
            arr[1] = col;
            arr[2] = row;
            // Steps taken, compared with the user level in onPieceTimeout.
            arr[11] = arr[11] + 1;
            int switchValue = arr[6];
            int oldDirection = switchValue;
            int minBound;
            int maxBound;
            switch (arrType) {
                case 15:
                    if (displayMode == 12 && arr[12] == 1) {
                        minBound = -1;
                        maxBound = 9;
                    } else {
                        // One time in five a new random direction is picked, otherwise the piece
                        // keeps going.
                        byte prob = 5;
                        int boundCheckCol = random.nextInt(prob);
                        if (boundCheckCol == 0) {
                            switchValue = random.nextInt(4);
                            minBound = 0;
                            maxBound = 8;
                        } else {
                            minBound = 0;
                            maxBound = 8;
                        }
                    }
                    break;

                case 16:
                    // Type 16, and flagged type 15 in mode 12, are bounded by -1 and 9 so they can
                    // step off the grid; isValidState rejects that case in mode 12.
                    minBound = -1;
                    maxBound = 9;
                    break;

                default:
                    byte prob = 5;
                    int boundCheckCol = random.nextInt(prob);
                    if (boundCheckCol == 0) {
                        switchValue = random.nextInt(4);
                        minBound = 0;
                        maxBound = 8;
                    } else {
                        minBound = 0;
                        maxBound = 8;
                    }
                    break;
            }

            switch (switchValue) {
                case 0:
                    // At a bound the piece bounces. Heading left at column 0 sends it to column 1
                    // and turns it right; otherwise it moves one cell, so (5,3) heading down
                    // targets (5,4).
                    if (col == minBound) {
                        arr[3] = 1;
                        switchValue = 1;
                    } else {
                        arr[3] = col - 1;
                    }
                    arr[4] = row;
                    break;

                case 1:
                    if (col == maxBound) {
                        arr[3] = col - 1;
                        switchValue = 0;
                    } else {
                        arr[3] = col + 1;
                    }
                    arr[4] = row;
                    break;

                case 2:
                    if (row == minBound) {
                        arr[4] = 1;
                        switchValue = 3;
                    } else {
                        arr[4] = row - 1;
                    }
                    arr[3] = col;
                    break;

                case 3:
                    if (row == maxBound) {
                        arr[4] = row - 1;
                        switchValue = 2;
                    } else {
                        arr[4] = row + 1;
                    }
                    arr[3] = col;
                    break;
            }

            arr[5] = 0;
            // start time stored as low and high int halves
            arr[7] = (int) now;
            arr[8] = (int) (now >> 32);
            switch (arr[0]) {
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                case 10:
                    // These types store a turn only when the direction changed; all others reset
                    // their rotation to 0.
                    if (switchValue != oldDirection) {
                        boardState[index] = rotationFor(oldDirection, switchValue, false);
                    }
                    break;

                default:
                    boardState[index] = 0;
                    break;
            }

            arr[6] = switchValue;
            resolveMatches();
        }
    }

    /**
     * Ends a piece's step. Once steps taken reach the user level the piece is removed. Otherwise
     * the tile under it decides: an empty non-centre cell gets a type 7 sprite with 11, listed
     * tiles are changed to another idSetG tile, tiles 35 and 51 remove the piece, and tile 130
     * sends command 78 only.
     */
    private void onPieceTimeout(int[] arr) {
        int col = arr[1];
        int row = arr[2];

        if (arr[11] >= level.userLevel) {
            sendCommand(3, 6, 0, 0);
            Sprite local = new Sprite(1, col, row, columnToX(col), rowToY(row), now, 20, -1, 0);
            local.alive = false;
            sprites.add(local);
            clearCell(arr);
            stateChanged = true;
        } else {
            int cellValue = board.tiles[0][row][col];

            switch (cellValue) {
                case 0:
                    if (col == 4 && row == 4) {
                        break;
                    }
                    sendCommand(3, 60, 0, 0);
                    sprites.add(newMoveTask(7, col, row, 11, 0));
                    break;
                case 4:
                case 9:
                case 11:
                case 14:
                case 15:
                case 19:
                case 20:
                case 70:
                    sendCommand(3, 60, 0, 0);
                    int targetValue = GameProgress.idSetG[random.nextInt(GameProgress.idSetG.length)];
                    // idSetG must hold some value other than cellValue, or this loop cannot end.
                    while (targetValue == cellValue) {
                        targetValue = GameProgress.idSetG[random.nextInt(GameProgress.idSetG.length)];
                    }

                    Sprite local = newMoveTask(7, col, row, targetValue, 0);
                    sprites.add(local);
                    break;

                case 35:
                case 51:
                    sendCommand(3, 6, 0, 0);
                    sendCommand(3, 20, 0, 0);
                    local = new Sprite(2, col, row, columnToX(col), rowToY(row), now, 20, -1, 0);
                    sprites.add(local);
                    clearCell(arr);
                    stateChanged = true;
                    break;

                case 130:
                    sendCommand(3, 78, 0, 0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Same removal as launchMove but sends command 6 first instead of 10; the sprite still starts
     * at now.
     */
    private void launchDelayedMove(int[] arr, int col, int row) {
        sendCommand(3, 6, 0, 0);
        sendCommand(3, 20, 0, 0);
        Sprite local = new Sprite(2, col, row, columnToX(col), rowToY(row), now, 20, -1, level.userLevel * -50);
        sprites.add(local);
        clearCell(arr);
        stateChanged = true;
    }
}
