package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.Effect2;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Sprite;
import com.ralmeto.timtomtiagooblyne.board.TimedEvent;
import java.util.ArrayList;
import java.util.Random;

public class GameThread extends Thread {
    private int selectedPixelX;
    private int selectedPixelY;
    private int targetCol;
    private int targetRow;
    private int followCursorOffset;
    private long currentTime;
    private long bonusActivateTime;
    private long flashStartTime;
    private float bounceAngle;
    private float bounceVelocity;
    private boolean running;
    private boolean paused;
    private int cellSize2;
    private int halfTile;
    private int boardLeft;
    private int boardTop;
    private int phase = 0;
    private final int frameDelay;
    private Bitmap[] tileBitmaps;
    private final Bitmap.Config bitmapConfig;
    private int[] pixelBuffer;
    private boolean startMainthread;
    private int bounceFrames;
    private int bounceIconIndex;
    private int bounceX;
    private int bounceY;
    private long bounceStartTime;
    private boolean rotationChanged;
    private int flashColor;
    private int flashMode;
    private Rect highlightRect;
    private int highlightState;
    private long selectTime;
    private int shuffleCount;
    private boolean specialTriggered;
    private ArrayList chainCells;
    private ArrayList chainVisited;
    private long lastChainTime;
    private int waveMode;
    private SurfaceHolder surfaceHolder;
    private int displayMode;
    private GameProgress level;
    private GameBoard board;
    private Random random;
    private ArrayList cellsToClear;
    private ArrayList pendingMoves;
    private ArrayList timedEvents;
    private ArrayList sprites;
    private BonusAnimation bonusAnimation;
    private int gridSize;
    private Rect[] cellRects;
    private int selectedRow;
    private int selectedCol;
    private boolean needsRedraw;
    private boolean stopped;
    private int state;
    private Paint textPaint;
    private Paint shadowPaint;
    private Paint titlePaint;
    private Paint linePaint;
    private Paint fillPaint;
    private Paint scorePaint;
    private Paint hintPaint;
    private Paint overlayPaint;

    // Applies the held item (state) to the tapped tile and plays the resulting reaction.
    private void onTap(int x, int y) {
        if (handleTapAt(x, y)) {
            int tapCol = (x - boardLeft) / cellSize2;
            int tapRow = (y - boardTop) / cellSize2;
            if (isOnPath(tapCol, tapRow)) {
                sendCommand(3, 46, 0, 0);
                refresh();
            } else {
                int curseItemUsed = 0;
                int curseRewarded = 0;
                int curseSound = 1;
                int[] seq = null;
                if (selectedCol != -1) {
                    int frozen;
                    if (board.counts[selectedRow][selectedCol] == 5) {
                        frozen = 1;
                    } else {
                        frozen = 0;
                    }
                    selectTime = currentTime;
                    int cellX = columnToX(selectedCol);
                    int cellY = rowToY(selectedRow);
                    highlightRect.set(cellX, cellY, cellSize2 + cellX, cellSize2 + cellY);
                    highlightState = state;
                    int tileType = board.tiles[0][selectedRow][selectedCol];
                    int dstShow = 1;
                    if (frozen != 0) {
                        // frozen tiles only accept a few tile types
                        switch (tileType) {
                            case 81:
                            case 85:
                            case 92:
                            case 113:
                                break;
                            default:
                                dstShow = 0;
                                sendCommand(3, 46, 0, 0);
                                selectedRow = -1;
                                selectedCol = -1;
                                state = -1;
                                phase = 0;
                                break;
                        }
                    }
                    if (dstShow != 0) {
                        int reaction = 0;
                        int rewarded;
                        int itemUsed;
                        int nextType;
                        int points;
                        int sound;
                        // first: what the held item does to the tile
                        action: switch (state) {
                            case 4:
                                switch (tileType) {
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 9:
                                    case 11:
                                    case 14:
                                    case 15:
                                    case 19:
                                    case 20:
                                    case 41:
                                    case 43:
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 66:
                                    case 67:
                                    case 70:
                                    case 83:
                                    case 84:
                                    case 95:
                                    case 96:
                                    case 121:
                                    case 122:
                                    case 123:
                                    case 130:
                                        {
                                            sendCommand(3, 3, 0, 0);
                                            itemUsed = 1;
                                            sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                    columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, -level.userLevel * 2));
                                            rewarded = 0;
                                            points = 0;
                                            sound = 20;
                                            nextType = -1;
                                            break action;
                                        }
                                    case 7:
                                    case 12:
                                    case 13:
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 25:
                                    case 26:
                                    case 27:
                                    case 29:
                                    case 30:
                                    case 34:
                                    case 65:
                                    case 68:
                                    case 71:
                                    case 72:
                                    case 85:
                                    case 86:
                                    case 89:
                                    case 91:
                                    case 94:
                                    case 97:
                                        {
                                            sprites.add(newMoveTask(2, selectedCol, selectedRow, 10, 10));
                                            queueEffect(GameProgress.typeSix, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 3;
                                            break action;
                                        }
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            sendCommand(3, 3, 0, 0);
                                            itemUsed = 1;
                                            sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                    columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, -level.userLevel * 2));
                                            rewarded = 0;
                                            points = 0;
                                            sound = 20;
                                            nextType = -1;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 7:
                                switch (tileType) {
                                    case 4:
                                    case 9:
                                    case 11:
                                    case 14:
                                    case 19:
                                    case 20:
                                    case 41:
                                    case 43:
                                    case 44:
                                    case 53:
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 64:
                                    case 66:
                                    case 67:
                                    case 70:
                                    case 83:
                                    case 95:
                                    case 96:
                                    case 102:
                                    case 103:
                                    case 104:
                                    case 105:
                                    case 107:
                                    case 108:
                                    case 109:
                                    case 110:
                                    case 111:
                                    case 112:
                                    case 113:
                                    case 114:
                                    case 116:
                                    case 117:
                                    case 118:
                                    case 119:
                                    case 120:
                                    case 121:
                                    case 122:
                                    case 123:
                                    case 130:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = currentTime;
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 53;
                                        break action;
                                    case 5:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = currentTime;
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 4;
                                        points = 1;
                                        sound = 53;
                                        break action;
                                    case 6:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = currentTime;
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 5;
                                        points = 1;
                                        sound = 53;
                                        break action;
                                    case 84:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = currentTime;
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 83;
                                        points = 5;
                                        sound = 53;
                                        break action;
                                    case 106:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                    case 115:
                                        board.counts[selectedRow][selectedCol] = 5;
                                        board.stamps[selectedRow][selectedCol] = random.nextInt(55000) + 5000;
                                        board.timers[selectedRow][selectedCol] = currentTime;
                                        collectMarkedCells();
                                        for (Point point : (ArrayList<Point>) cellsToClear) {
                                            if (board.counts[point.y][point.x] == 5) {
                                                for (int col = 0; col < 9; col++) {
                                                    board.tiles[2][point.y][col] = 0;
                                                }
                                                for (int row = 0; row < 9; row++) {
                                                    board.tiles[2][row][point.x] = 0;
                                                }
                                            }
                                        }
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 53;
                                        break action;
                                    default:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 8:
                                switch (tileType) {
                                    case 53:
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 26;
                                        break action;
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            explodeAt(selectedCol, selectedRow);
                                            rewarded = 1;
                                            itemUsed = 0;
                                            nextType = -1;
                                            points = 25;
                                            sound = 43;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        explodeAt(selectedCol, selectedRow);
                                        rewarded = 1;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 25;
                                        sound = 43;
                                        break action;
                                }
                            case 9:
                                switch (tileType) {
                                    case 53:
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 26;
                                        break action;
                                    case 80:
                                        flashStartTime = currentTime;
                                        flashColor = Color.rgb(255, 235, 190);
                                        flashMode = 2;
                                        vibrate(800);
                                        sound = 5;
                                        rewarded = 1;
                                        for (int row = 0; row < 9; row++) {
                                            for (int col = 0; col < 9; col++) {
                                                switch (board.tiles[0][row][col]) {
                                                    case 64:
                                                        {
                                                            Sprite sprite = new Sprite(8,
                                                                    col, row, columnToX(col), rowToY(row), currentTime, 20, 0, 999);
                                                            sprite.path = new int[]{37};
                                                            sprite.deadline = currentTime + 3400L - 200L;
                                                            sprites.add(sprite);
                                                            break;
                                                        }
                                                    case 105:
                                                        {
                                                            Sprite sprite = new Sprite(8,
                                                                    col, row, columnToX(col), rowToY(row), currentTime, 20, 0, 777);
                                                            sprite.path = new int[]{54};
                                                            sprite.deadline = currentTime + 3400L - 200L;
                                                            sprites.add(sprite);
                                                            break;
                                                        }
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        itemUsed = 0;
                                        nextType = 0;
                                        points = 125;
                                        break action;
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            flashMode = 3;
                                            startStorm();
                                            rewarded = 1;
                                            itemUsed = 0;
                                            nextType = -1;
                                            points = 220;
                                            sound = 5;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        flashMode = 3;
                                        startStorm();
                                        rewarded = 1;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 220;
                                        sound = 5;
                                        break action;
                                }
                            case 10:
                                vibrate(300);
                                switch (tileType) {
                                    case 33:
                                        {
                                            sprites.add(newMoveTask(2, selectedCol, selectedRow, 31, 6));
                                            seq = new int[2];
                                            seq[0] = 6;
                                            seq[1] = 6;
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 6;
                                            break action;
                                        }
                                    case 35:
                                        {
                                            sprites.add(newMoveTask(1, selectedCol, selectedRow, -1, 1));
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 6;
                                            break action;
                                        }
                                    case 53:
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 26;
                                        break action;
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            sprites.add(newItem(1, selectedCol, selectedRow, 1));
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 6;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        {
                                            sprites.add(newItem(1, selectedCol, selectedRow, 1));
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 0;
                                            sound = 6;
                                            break action;
                                        }
                                }
                            case 11:
                                switch (tileType) {
                                    case 32:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                    case 44:
                                        triggerShake();
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = -150;
                                        sound = 20;
                                        break action;
                                    case 53:
                                        {
                                            if (level.userLevel >= 23) {
                                                if (!tryFeed()) {
                                                    break;
                                                }
                                                rewarded = 1;
                                                itemUsed = 0;
                                                nextType = -1;
                                                points = 47;
                                                sound = 1;
                                                break action;
                                            }
                                            sprites.add(newMoveTask(7, selectedCol, selectedRow, 54, 500));
                                            rewarded = 1;
                                            itemUsed = 0;
                                            nextType = -1;
                                            points = 0;
                                            sound = 42;
                                            break action;
                                        }
                                    case 106:
                                    case 113:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        if (!tryFeed()) {
                                            break;
                                        }
                                        rewarded = 1;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 47;
                                        sound = 1;
                                        break action;
                                }
                                rewarded = 0;
                                itemUsed = 0;
                                nextType = -1;
                                points = 0;
                                sound = 1;
                                break;
                            case 12:
                                switch (tileType) {
                                    case 4:
                                    case 9:
                                    case 11:
                                    case 14:
                                    case 15:
                                    case 19:
                                    case 20:
                                    case 41:
                                    case 43:
                                    case 53:
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 64:
                                    case 66:
                                    case 67:
                                    case 70:
                                    case 83:
                                    case 84:
                                    case 95:
                                    case 96:
                                    case 102:
                                    case 103:
                                    case 104:
                                    case 105:
                                    case 107:
                                    case 109:
                                    case 110:
                                    case 111:
                                    case 112:
                                    case 113:
                                    case 114:
                                    case 115:
                                    case 116:
                                    case 117:
                                    case 118:
                                    case 120:
                                    case 121:
                                    case 122:
                                    case 123:
                                    case 130:
                                        triggerShake();
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = -1;
                                        points = 1;
                                        sound = 49;
                                        break action;
                                    case 5:
                                        triggerShake();
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 4;
                                        points = 1;
                                        sound = 49;
                                        break action;
                                    case 6:
                                        triggerShake();
                                        rewarded = 0;
                                        itemUsed = 1;
                                        nextType = 5;
                                        points = 1;
                                        sound = 49;
                                        break action;
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 108:
                                        {
                                            int total = 0;
                                            int row = 0;
                                            while (row < 9) {
                                                int col = 0;
                                                int rowTotal = total;
                                                while (col < 9) {
                                                    int next;
                                                    if (board.tiles[0][row][col] != 108) {
                                                        next = rowTotal;
                                                    } else {
                                                        sprites.add(newDelayedTask(1, col, row, 0, 0, random.nextInt(300)));
                                                        next = rowTotal + 20;
                                                    }
                                                    col++;
                                                    rowTotal = next;
                                                }
                                                row++;
                                                total = rowTotal;
                                            }
                                            rewarded = 1;
                                            itemUsed = 0;
                                            nextType = -1;
                                            points = total;
                                            sound = 71;
                                            break action;
                                        }
                                    default:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 36:
                                {
                                    int outSound;
                                    int outPoints;
                                    int outType;
                                    int outRewarded;
                                    int outItemUsed;
                                    int outReaction;
                                    switch (tileType) {
                                        case 0:
                                            outRewarded = 1;
                                            outItemUsed = 0;
                                            outType = 49;
                                            outPoints = 1;
                                            outSound = 37;
                                            outReaction = 0;
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 8:
                                        case 32:
                                        case 44:
                                        case 49:
                                        case 115:
                                        case 130:
                                        case 132:
                                            outReaction = 0;
                                            outSound = 1;
                                            outPoints = 0;
                                            outType = -1;
                                            outItemUsed = 0;
                                            outRewarded = 0;
                                            break;
                                        case 35:
                                        case 117:
                                        case 118:
                                            outReaction = 1;
                                            outSound = 1;
                                            outPoints = 0;
                                            outType = -1;
                                            outItemUsed = 0;
                                            outRewarded = 0;
                                            break;
                                        case 53:
                                            outType = -1;
                                            outRewarded = 0;
                                            outItemUsed = 1;
                                            outPoints = 1;
                                            outSound = 26;
                                            outReaction = 0;
                                            break;
                                        case 106:
                                        case 113:
                                            outSound = 44;
                                            outPoints = 0;
                                            outType = -1;
                                            outRewarded = 0;
                                            outItemUsed = 0;
                                            outReaction = 0;
                                            break;
                                        default:
                                            {
                                                int delay = 100;
                                                int found = 0;
                                                int row = 0;
                                                while (row < 9) {
                                                    int rowFound = found;
                                                    int rowDelay = delay;
                                                    for (int col = 0; col < 9; col++) {
                                                        if (board.tiles[0][row][col] == 49) {
                                                            setCell(col, row, tileType);
                                                            spawnParticles(20, columnToX(col), rowToY(row), rowDelay);
                                                            rowDelay += 100;
                                                            board.counts[row][col] = 4;
                                                            board.timers[row][col] = currentTime;
                                                            rowFound = 1;
                                                        }
                                                    }
                                                    row++;
                                                    delay = rowDelay;
                                                    found = rowFound;
                                                }
                                                if (found != 0) {
                                                    vibrate(200);
                                                    flashStartTime = currentTime;
                                                    flashColor = -16711681;
                                                    outRewarded = 1;
                                                    outItemUsed = 0;
                                                    outType = 0;
                                                    outPoints = 50;
                                                    outSound = 7;
                                                    outReaction = 0;
                                                    break;
                                                }
                                                outReaction = 0;
                                                outSound = 1;
                                                outPoints = 0;
                                                outType = -1;
                                                outItemUsed = 0;
                                                outRewarded = 0;
                                                break;
                                            }
                                    }
                                    reaction = outReaction;
                                    sound = outSound;
                                    points = outPoints;
                                    nextType = outType;
                                    rewarded = outRewarded;
                                    itemUsed = outItemUsed;
                                    break;
                                }
                            case 41:
                                switch (tileType) {
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 9:
                                    case 11:
                                    case 14:
                                    case 19:
                                    case 20:
                                    case 41:
                                    case 43:
                                    case 53:
                                    case 58:
                                    case 59:
                                    case 60:
                                    case 64:
                                    case 66:
                                    case 67:
                                    case 70:
                                    case 77:
                                    case 83:
                                    case 84:
                                    case 95:
                                    case 96:
                                    case 102:
                                    case 121:
                                    case 122:
                                    case 123:
                                    case 130:
                                    case 131:
                                        {
                                            itemUsed = 1;
                                            sprites.add(new Sprite(4, selectedCol, selectedRow,
                                                    columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, -level.userLevel * 2));
                                            rewarded = 0;
                                            points = 0;
                                            sound = 3;
                                            nextType = -1;
                                            break action;
                                        }
                                    case 106:
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    case 113:
                                        if (frozen != 0) {
                                            itemUsed = 1;
                                            sprites.add(new Sprite(4, selectedCol, selectedRow,
                                                    columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, -level.userLevel * 2));
                                            rewarded = 0;
                                            points = 0;
                                            sound = 3;
                                            nextType = -1;
                                            break action;
                                        }
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 44;
                                        break action;
                                    default:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 59:
                                switch (tileType) {
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 70:
                                    case 130:
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                    default:
                                        if (GameProgress.isPiece(tileType)) {
                                            rewarded = 0;
                                            itemUsed = 1;
                                            nextType = -1;
                                            points = 1;
                                            sound = 26;
                                            break action;
                                        }
                                        reaction = 1;
                                        rewarded = 0;
                                        itemUsed = 0;
                                        nextType = -1;
                                        points = 0;
                                        sound = 1;
                                        break action;
                                }
                            case 63:
                                switch (tileType) {
                                    case 106:
                                        curseSound = 44;
                                        break;
                                    case 113:
                                        if (frozen != 0) {
                                            Sprite sprite = new Sprite(9,
                                                    tapCol, tapRow, columnToX(tapCol), rowToY(tapRow), currentTime, 15, 0, 1);
                                            sprite.movingPlatform = false;
                                            sprites.add(sprite);
                                            curseSound = 80;
                                            curseItemUsed = 1;
                                            break;
                                        }
                                        curseSound = 44;
                                        break;
                                    case 117:
                                        {
                                            Sprite sprite = new Sprite(8,
                                                    tapCol, tapRow, columnToX(tapCol), rowToY(tapRow), currentTime, 15, 118, 150);
                                            sprite.movingPlatform = false;
                                            sprites.add(sprite);
                                            curseSound = 80;
                                            curseRewarded = 1;
                                            break;
                                        }
                                    case 127:
                                    case 130:
                                        curseSound = 78;
                                        break;
                                    default:
                                        if (GameProgress.isPiece(tileType)) {
                                            Sprite sprite = new Sprite(9,
                                                    tapCol, tapRow, columnToX(tapCol), rowToY(tapRow), currentTime, 15, 0, 1);
                                            sprite.movingPlatform = false;
                                            sprites.add(sprite);
                                            curseSound = 80;
                                            curseItemUsed = 1;
                                            break;
                                        }
                                        reaction = 1;
                                        break;
                                }
                                rewarded = curseRewarded;
                                itemUsed = curseItemUsed;
                                nextType = -1;
                                points = 0;
                                sound = curseSound;
                                break;
                            default:
                                reaction = 1;
                                rewarded = 0;
                                itemUsed = 0;
                                nextType = -1;
                                points = 0;
                                sound = 1;
                                break;
                        }
                        int consume;
                        // second: how the tile itself reacts to the held item
                        tileReaction: {
                            if (reaction != 0) {
                                fallback: switch (tileType) {
                                    case 0:
                                        {
                                            int outSound;
                                            int outPoints;
                                            int outType;
                                            int outRewarded;
                                            int outConsume;
                                            switch (state) {
                                                case 13:
                                                    outSound = 37;
                                                    outType = 61;
                                                    outRewarded = 1;
                                                    outPoints = 1;
                                                    outConsume = itemUsed;
                                                    break;
                                                case 30:
                                                    outSound = 37;
                                                    outType = 69;
                                                    outPoints = 1;
                                                    outConsume = 1;
                                                    outRewarded = rewarded;
                                                    break;
                                                case 37:
                                                    outSound = 37;
                                                    outType = 124;
                                                    outPoints = 1;
                                                    outConsume = 1;
                                                    outRewarded = rewarded;
                                                    break;
                                                case 39:
                                                    outSound = 37;
                                                    outType = 94;
                                                    outPoints = 1;
                                                    outConsume = 1;
                                                    outRewarded = rewarded;
                                                    break;
                                                case 62:
                                                    outSound = 37;
                                                    outType = 126;
                                                    outPoints = 1;
                                                    outConsume = 1;
                                                    outRewarded = rewarded;
                                                    break;
                                                default:
                                                    outSound = sound;
                                                    outPoints = points;
                                                    outType = nextType;
                                                    outRewarded = rewarded;
                                                    outConsume = itemUsed;
                                                    break;
                                            }
                                            sound = outSound;
                                            points = outPoints;
                                            nextType = outType;
                                            rewarded = outRewarded;
                                            consume = outConsume;
                                            break tileReaction;
                                        }
                                    case 4:
                                        switch (state) {
                                            case 0:
                                            case 59:
                                                nextType = 5;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 1:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 8;
                                                break;
                                            case 2:
                                                sound = 20;
                                                itemUsed = 1;
                                                points = -5;
                                                break;
                                            case 3:
                                            case 6:
                                            case 19:
                                            case 20:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 44:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 56;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                nextType = 5;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 5:
                                        switch (state) {
                                            case 0:
                                            case 59:
                                                nextType = 6;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 1:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 8;
                                                break;
                                            case 2:
                                                nextType = 4;
                                                sound = 20;
                                                itemUsed = 1;
                                                points = -5;
                                                break;
                                            case 3:
                                            case 6:
                                            case 19:
                                            case 20:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 44:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 56;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                nextType = 6;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 6:
                                        switch (state) {
                                            case 0:
                                            case 59:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            case 1:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 8;
                                                break;
                                            case 2:
                                                nextType = 5;
                                                sound = 20;
                                                itemUsed = 1;
                                                points = -5;
                                                break;
                                            case 3:
                                            case 5:
                                            case 6:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 43:
                                            case 44:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 56;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 7:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 9;
                                                rewarded = 1;
                                                points = 4;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 9:
                                        switch (state) {
                                            case 2:
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    sound = 20;
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    sprites.add(new Sprite(2, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 20, 0, 0));
                                                    itemUsed = 1;
                                                    points = -25;
                                                    break;
                                                }
                                                sound = 26;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                board.tiles[4][selectedRow][selectedCol] = board.tiles[1][selectedRow][selectedCol] * 90;
                                                seq = new int[1];
                                                seq[0] = 4;
                                                rewarded = 1;
                                                points = 12;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 19:
                                                {
                                                    sound = 36;
                                                    int[] angles = board.tiles[4][selectedRow];
                                                    int col = selectedCol;
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    angles[col] = 0;
                                                    rewarded = 1;
                                                    points = 30;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 11:
                                        switch (state) {
                                            case 0:
                                            case 1:
                                                {
                                                    sound = 8;
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    setCell(selectedCol, selectedRow, 0);
                                                    if (selectedCol > 0 && (selectedCol - 1 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol - 1] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol - 1), py, selectedCol, selectedRow, selectedCol - 1,
                                                                selectedRow, currentTime, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                    }
                                                    if (selectedRow > 0 && (selectedCol != 4 || selectedRow - 1 != 4)
                                                            && board.tiles[0][selectedRow - 1][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow - 1), selectedCol, selectedRow, selectedCol, selectedRow - 1,
                                                                currentTime + 100L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                    }
                                                    if (selectedCol < 8 && (selectedCol + 1 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol + 1] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol + 1), py, selectedCol, selectedRow, selectedCol + 1,
                                                                selectedRow, currentTime + 300L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                    }
                                                    if (selectedRow < 8 && (selectedCol != 4 || selectedRow + 1 != 4)
                                                            && board.tiles[0][selectedRow + 1][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow + 1), selectedCol, selectedRow, selectedCol, selectedRow + 1,
                                                                currentTime + 200L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                    }
                                                    itemUsed = 1;
                                                    points = 1;
                                                    break;
                                                }
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 28:
                                            case 29:
                                            case 32:
                                                {
                                                    sound = 8;
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    setCell(selectedCol, selectedRow, 0);
                                                    if (selectedCol > 1 && (selectedCol - 2 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol - 2] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol - 2), py, selectedCol, selectedRow, selectedCol - 2,
                                                                selectedRow, currentTime, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                    }
                                                    if (selectedRow > 1 && (selectedCol != 4 || selectedRow - 2 != 4)
                                                            && board.tiles[0][selectedRow - 2][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow - 2), selectedCol, selectedRow, selectedCol, selectedRow - 2,
                                                                currentTime + 100L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                    }
                                                    if (selectedCol < 7 && (selectedCol + 2 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol + 2] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol + 2), py, selectedCol, selectedRow, selectedCol + 2,
                                                                selectedRow, currentTime + 300L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                    }
                                                    if (selectedRow < 7 && (selectedCol != 4 || selectedRow + 2 != 4)
                                                            && board.tiles[0][selectedRow + 2][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow + 2), selectedCol, selectedRow, selectedCol, selectedRow + 2,
                                                                currentTime + 200L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                    }
                                                    rewarded = 1;
                                                    points = 44;
                                                    break;
                                                }
                                            case 35:
                                            case 49:
                                                {
                                                    sound = 8;
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    setCell(selectedCol, selectedRow, 0);
                                                    if (selectedCol > 0 && (selectedCol - 1 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol - 1] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol - 1), py, selectedCol, selectedRow, selectedCol - 1,
                                                                selectedRow, currentTime + 400L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                    }
                                                    if (selectedRow > 0 && (selectedCol != 4 || selectedRow - 1 != 4)
                                                            && board.tiles[0][selectedRow - 1][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow - 1), selectedCol, selectedRow, selectedCol, selectedRow - 1,
                                                                currentTime + 500L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                    }
                                                    if (selectedCol < 8 && (selectedCol + 1 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol + 1] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol + 1), py, selectedCol, selectedRow, selectedCol + 1,
                                                                selectedRow, currentTime + 700L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                    }
                                                    if (selectedRow < 8 && (selectedCol != 4 || selectedRow + 1 != 4)
                                                            && board.tiles[0][selectedRow + 1][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow + 1), selectedCol, selectedRow, selectedCol, selectedRow + 1,
                                                                currentTime + 600L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                    }
                                                    if (selectedCol > 1 && (selectedCol - 2 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol - 2] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol - 2), py, selectedCol, selectedRow, selectedCol - 2,
                                                                selectedRow, currentTime, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                    }
                                                    if (selectedRow > 1 && (selectedCol != 4 || selectedRow - 2 != 4)
                                                            && board.tiles[0][selectedRow - 2][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow - 2), selectedCol, selectedRow, selectedCol, selectedRow - 2,
                                                                currentTime + 100L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                    }
                                                    if (selectedCol < 7 && (selectedCol + 2 != 4 || selectedRow != 4)
                                                            && board.tiles[0][selectedRow][selectedCol + 2] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py,
                                                                columnToX(selectedCol + 2), py, selectedCol, selectedRow, selectedCol + 2,
                                                                selectedRow, currentTime + 300L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                    }
                                                    if (selectedRow < 7 && (selectedCol != 4 || selectedRow + 2 != 4)
                                                            && board.tiles[0][selectedRow + 2][selectedCol] != 8) {
                                                        pendingMoves.add(new Effect2(11, px, py, px,
                                                                rowToY(selectedRow + 2), selectedCol, selectedRow, selectedCol, selectedRow + 2,
                                                                currentTime + 200L, 800,
                                                                computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                    }
                                                    rewarded = 1;
                                                    points = 88;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 12:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 13;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 13:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 14;
                                                rewarded = 1;
                                                points = 7;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 14:
                                        switch (state) {
                                            case 5:
                                                sound = 34;
                                                nextType = 0;
                                                startFireworks();
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 15:
                                        switch (state) {
                                            case 5:
                                                sound = 35;
                                                seq = new int[1];
                                                seq[0] = 7;
                                                rewarded = 1;
                                                points = 12;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    nextType = 0;
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                }
                                                break;
                                            case 7:
                                                itemUsed = 1;
                                                points = 1;
                                                sound = 49;
                                                triggerShake();
                                                break;
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 35:
                                                sound = 36;
                                                points = 80;
                                                nextType = 0;
                                                rewarded = 1;
                                                seq = new int[5];
                                                seq[0] = 7;
                                                seq[1] = 7;
                                                seq[2] = 7;
                                                seq[3] = 7;
                                                seq[4] = 7;
                                                break;
                                            case 41:
                                                sound = 35;
                                                seq = new int[1];
                                                seq[0] = 5;
                                                rewarded = 1;
                                                points = 12;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    nextType = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 16:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    points = 2;
                                                    Sprite sprite = new Sprite(1,
                                                            selectedCol, selectedRow, columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, 15);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 5:
                                                sound = 34;
                                                seq = new int[1];
                                                seq[0] = 3;
                                                rewarded = 1;
                                                points = 11;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                if (board.tiles[1][selectedRow][selectedCol] >= 2) {
                                                    nextType = 0;
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                }
                                                break;
                                            case 7:
                                            case 14:
                                            case 15:
                                            case 21:
                                            case 26:
                                            case 41:
                                                sound = 3;
                                                itemUsed = 1;
                                                points = 1;
                                                nextType = 77;
                                                break;
                                            case 50:
                                                sound = 69;
                                                rewarded = 1;
                                                points = 12;
                                                seq = new int[1];
                                                seq[0] = 57;
                                                nextType = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 17:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(2, selectedCol, selectedRow, 0, 1));
                                                    break;
                                                }
                                            case 14:
                                                sound = 32;
                                                nextType = 18;
                                                itemUsed = 1;
                                                points = 3;
                                                break;
                                            case 16:
                                                sound = 33;
                                                nextType = 21;
                                                itemUsed = 1;
                                                points = 5;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 18:
                                        switch (state) {
                                            case 4:
                                                sound = 6;
                                                vibrate(350);
                                                for (int row = selectedRow - 1; row <= selectedRow + 1; row++) {
                                                    for (int col = selectedCol - 1; col <= selectedCol + 1; col++) {
                                                        if (col >= 0 && row >= 0 && col < 9 && row < 9
                                                                && (col != 4 || row != 4)) {
                                                            sprites.add(new Sprite(2, col, row,
                                                                    columnToX(col), rowToY(row), currentTime + random.nextInt(200),
                                                                    random.nextInt(50) + 50, 0, 0));
                                                        }
                                                    }
                                                }
                                                rewarded = 1;
                                                points = 21;
                                                break;
                                            case 14:
                                                sound = 31;
                                                seq = new int[1];
                                                seq[0] = 5;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 9;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 19:
                                        switch (state) {
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 32:
                                                sound = 26;
                                                seq = new int[1];
                                                seq[0] = 38;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 105;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 20:
                                        switch (state) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 19:
                                            case 20:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 38:
                                            case 39:
                                            case 42:
                                            case 44:
                                            case 49:
                                            case 60:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 22:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    sound = 28;
                                                    nextType = 34;
                                                    itemUsed = 1;
                                                    points = 1;
                                                    timedEvents.add(new TimedEvent(1, currentTime, 700, selectedCol,
                                                            selectedRow, null));
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 23:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 70;
                                                rewarded = 1;
                                                points = 4;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 24:
                                        switch (state) {
                                            case 47:
                                                sound = 28;
                                                if (trySpawnAt(selectedCol, selectedRow, 4, 30)) {
                                                    rewarded = 1;
                                                    points = 7;
                                                    queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                }
                                                nextType = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 25:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 20;
                                                rewarded = 1;
                                                points = 4;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 26:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                nextType = 15;
                                                rewarded = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 27:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 29;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 28:
                                        switch (state) {
                                            case 4:
                                            case 6:
                                            case 17:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, -25));
                                                    break;
                                                }
                                            case 38:
                                                nextType = 65;
                                                rewarded = 1;
                                                points = 25;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 29:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 30;
                                                itemUsed = 1;
                                                points = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 30:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                if (trySpawnAt(selectedCol, selectedRow, 1, 120)) {
                                                    sendCommand(3, 38, 0, 0);
                                                    rewarded = 1;
                                                    points = 15;
                                                    queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                }
                                                nextType = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 31:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    Sprite sprite = newItem(1, selectedCol, selectedRow, 14);
                                                    sprite.path = new int[]{17};
                                                    sprite.done = true;
                                                    sprites.add(sprite);
                                                    itemUsed = 1;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 32:
                                        targetCol = selectedCol;
                                        targetRow = selectedRow;
                                        selectedPixelX = columnToX(selectedCol);
                                        selectedPixelY = rowToY(selectedRow);
                                        if (level.activeItem != -1) {
                                            bonusActivateTime = currentTime;
                                            setState(2);
                                            consume = itemUsed;
                                            break tileReaction;
                                        }
                                        showItemHint();
                                        consume = 1;
                                        break tileReaction;
                                    case 33:
                                        switch (state) {
                                            case 52:
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    sound = 6;
                                                    nextType = 0;
                                                    itemUsed = 1;
                                                    points = 1;
                                                    break;
                                                }
                                                sound = 67;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                seq = new int[2];
                                                seq[0] = 6;
                                                seq[1] = 6;
                                                rewarded = 1;
                                                points = 15;
                                                break;
                                            case 53:
                                                if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    sound = 6;
                                                    nextType = 0;
                                                    itemUsed = 1;
                                                    points = 1;
                                                    break;
                                                }
                                                sound = 67;
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                seq = new int[1];
                                                seq[0] = 6;
                                                rewarded = 1;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 34:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 11;
                                                itemUsed = 1;
                                                points = 6;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 35:
                                        sound = 3;
                                        switch (state) {
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                {
                                                    sendCommand(3, 23, 0, 0);
                                                    sprites.add(newMoveTask(4, selectedCol, selectedRow, -1, 1));
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                            case 7:
                                                {
                                                    sendCommand(3, 23, 0, 0);
                                                    rewarded = 1;
                                                    seq = new int[1];
                                                    seq[0] = 5;
                                                    sprites.add(newMoveTask(4, selectedCol, selectedRow, -1, 12));
                                                    consume = itemUsed;
                                                    break tileReaction;
                                                }
                                            case 16:
                                                {
                                                    if (board.tiles[1][selectedRow][selectedCol] < 3) {
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        sprites.add(newMoveTask(1, selectedCol, selectedRow, -1, 1));
                                                        rotationChanged = true;
                                                        if (trySpawnAt(selectedCol, selectedRow, 1, 120)) {
                                                            rewarded = 1;
                                                            points = 5;
                                                            sendCommand(3, 38, 0, 0);
                                                            consume = itemUsed;
                                                            break tileReaction;
                                                        }
                                                        break fallback;
                                                    }
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, -1, 1));
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                            default:
                                                {
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, -1, 1));
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                        }
                                    case 36:
                                        switch (state) {
                                            case 4:
                                            case 14:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(0, selectedCol, selectedRow, 0, 19));
                                                    break;
                                                }
                                            case 5:
                                                sound = 6;
                                                explodeAt(selectedCol, selectedRow);
                                                rewarded = 1;
                                                points = 22;
                                                seq = new int[5];
                                                seq[0] = 14;
                                                seq[1] = 14;
                                                seq[2] = 14;
                                                seq[3] = 14;
                                                seq[4] = 14;
                                                break;
                                            case 15:
                                                sound = 41;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 30;
                                                seq = new int[1];
                                                seq[0] = 26;
                                                break;
                                            case 41:
                                                sound = 6;
                                                explodeAt(selectedCol, selectedRow);
                                                rewarded = 1;
                                                points = 42;
                                                seq = new int[10];
                                                seq[0] = 14;
                                                seq[1] = 14;
                                                seq[2] = 14;
                                                seq[3] = 14;
                                                seq[4] = 14;
                                                seq[5] = 14;
                                                seq[6] = 14;
                                                seq[7] = 14;
                                                seq[8] = 14;
                                                seq[9] = 14;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 39:
                                        switch (state) {
                                            case 22:
                                                nextType = 40;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            case 23:
                                                nextType = 46;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            case 30:
                                                nextType = 0;
                                                seq = new int[2];
                                                seq[0] = 30;
                                                seq[1] = 30;
                                                rewarded = 1;
                                                points = 6;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 40:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 39, 1));
                                                    break;
                                                }
                                            case 5:
                                                sound = 27;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 21;
                                                seq = new int[1];
                                                seq[0] = 24;
                                                break;
                                            case 41:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(new Sprite(4, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 39, 1));
                                                    break;
                                                }
                                            case 51:
                                                sound = 21;
                                                rewarded = 1;
                                                nextType = 39;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 41:
                                        switch (state) {
                                            case 2:
                                                {
                                                    itemUsed = 1;
                                                    sound = 20;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, -15));
                                                    break;
                                                }
                                            case 3:
                                            case 25:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 24:
                                                sound = 26;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 24;
                                                seq = new int[1];
                                                seq[0] = 21;
                                                break;
                                            case 26:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 7;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 42:
                                        switch (state) {
                                            case 21:
                                                sound = 19;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 19;
                                                seq = new int[1];
                                                seq[0] = 28;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 43:
                                        switch (state) {
                                            case 0:
                                            case 1:
                                            case 22:
                                            case 23:
                                            case 30:
                                            case 32:
                                                sound = 26;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 28:
                                                sound = 18;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 145;
                                                seq = new int[13];
                                                seq[0] = 8;
                                                seq[1] = 10;
                                                seq[2] = 14;
                                                seq[3] = 2;
                                                seq[4] = 6;
                                                seq[5] = 16;
                                                seq[6] = 25;
                                                seq[7] = 36;
                                                seq[8] = 5;
                                                seq[9] = 4;
                                                seq[10] = 1;
                                                seq[11] = 7;
                                                seq[12] = 23;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 44:
                                        switch (state) {
                                            case 2:
                                            case 12:
                                                rewarded = 1;
                                                points = 99;
                                                sound = 49;
                                                triggerEvent(44);
                                                break;
                                            case 3:
                                            case 33:
                                                sound = 26;
                                                itemUsed = 1;
                                                break;
                                            case 4:
                                            case 15:
                                            case 20:
                                            case 38:
                                                itemUsed = 1;
                                                points = -15;
                                                sound = 20;
                                                triggerShake();
                                                break;
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                sound = 34;
                                                points = -15;
                                                itemUsed = 1;
                                                triggerShake();
                                                break;
                                            case 35:
                                                sound = 36;
                                                points = 80;
                                                nextType = 0;
                                                rewarded = 1;
                                                seq = new int[5];
                                                seq[0] = 8;
                                                seq[1] = 8;
                                                seq[2] = 8;
                                                seq[3] = 8;
                                                seq[4] = 8;
                                                break;
                                            case 46:
                                                {
                                                    sound = 58;
                                                    nextType = 0;
                                                    rewarded = 1;
                                                    points = 90;
                                                    trySpawnAt(selectedCol, selectedRow, 8, 60);
                                                    break;
                                                }
                                            case 48:
                                                sound = 36;
                                                sendCommand(3, 66, 0, 0);
                                                points = 100;
                                                itemUsed = 1;
                                                releaseAt(selectedCol, selectedRow, 2);
                                                break;
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 44;
                                                points = -5;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 46:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 39, 1));
                                                    break;
                                                }
                                            case 5:
                                                sound = 27;
                                                nextType = 47;
                                                rewarded = 1;
                                                points = 17;
                                                break;
                                            case 41:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    sprites.add(new Sprite(4, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 39, 1));
                                                    break;
                                                }
                                            case 51:
                                                sound = 21;
                                                rewarded = 1;
                                                nextType = 39;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 47:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    sprites.add(newMoveTask(2, selectedCol, selectedRow, 39, 1));
                                                    itemUsed = 1;
                                                    break;
                                                }
                                            case 51:
                                            case 52:
                                                points = 1;
                                                sound = 37;
                                                nextType = 39;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 48:
                                        switch (state) {
                                            case 30:
                                                sound = 19;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 21;
                                                seq = new int[1];
                                                seq[0] = 27;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 50:
                                        switch (state) {
                                            case 16:
                                                nextType = 52;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 51:
                                        switch (state) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 14:
                                            case 16:
                                            case 18:
                                            case 19:
                                            case 22:
                                            case 23:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 38:
                                            case 39:
                                            case 42:
                                            case 45:
                                            case 46:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                            case 64:
                                            case 65:
                                                sound = 3;
                                                nextType = randomVariant(50);
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(4, selectedCol, selectedRow, randomVariant(50), 1));
                                                    break;
                                                }
                                            case 7:
                                                {
                                                    sound = 3;
                                                    nextType = randomVariant(50);
                                                    rewarded = 1;
                                                    points = 6;
                                                    seq = new int[1];
                                                    seq[0] = 5;
                                                    sprites.add(newMoveTask(4, selectedCol, selectedRow, -1, 0));
                                                    break;
                                                }
                                            case 24:
                                            case 25:
                                            case 57:
                                                if (trySpawnAt(selectedCol, selectedRow, 1, 120)) {
                                                    sound = 3;
                                                    sendCommand(3, 38, 0, 0);
                                                    nextType = randomVariant(50);
                                                    rewarded = 1;
                                                    points = 12;
                                                }
                                                break;
                                            case 31:
                                                sound = 3;
                                                nextType = randomVariant(50);
                                                rewarded = 1;
                                                points = 54;
                                                seq = new int[1];
                                                seq[0] = 32;
                                                break;
                                            case 34:
                                                sound = 3;
                                                nextType = randomVariant(50);
                                                rewarded = 1;
                                                points = 78;
                                                seq = new int[1];
                                                seq[0] = 35;
                                                break;
                                            case 58:
                                                {
                                                    sound = 6;
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, 1));
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 52:
                                        switch (state) {
                                            case 4:
                                                sound = 3;
                                                nextType = 51;
                                                rewarded = 1;
                                                points = 9;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 53:
                                        {
                                            int outSound;
                                            switch (state) {
                                                case 4:
                                                    {
                                                        sendCommand(3, 3, 0, 0);
                                                        Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0,
                                                                25);
                                                        sprite.path = new int[]{29};
                                                        sprite.done = true;
                                                        sprites.add(sprite);
                                                        outSound = 20;
                                                        break;
                                                    }
                                                case 5:
                                                case 21:
                                                case 43:
                                                    outSound = 34;
                                                    points = 1;
                                                    break;
                                                default:
                                                    outSound = 26;
                                                    points = 1;
                                                    break;
                                            }
                                            sound = outSound;
                                            consume = 1;
                                            break tileReaction;
                                        }
                                    case 54:
                                        switch (state) {
                                            case 53:
                                                {
                                                    sound = 6;
                                                    nextType = 0;
                                                    rewarded = 1;
                                                    points = 20;
                                                    int count = random.nextInt(4) + 1;
                                                    for (int i = 0; i < count; i++) {
                                                        addPopup(columnToX(selectedCol), rowToY(selectedRow), i * 400);
                                                    }
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 55:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, -20));
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    sound = 10;
                                                    nextType = 0;
                                                    rewarded = 1;
                                                    points = 9;
                                                    trySpawnAt(selectedCol, selectedRow, 3, 100);
                                                    consume = itemUsed;
                                                    break tileReaction;
                                                }
                                            default:
                                                sound = 10;
                                                consume = 1;
                                                break tileReaction;
                                        }
                                    case 56:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    points = 2;
                                                    Sprite sprite = newHopSprite(1, selectedCol, selectedRow);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 5:
                                                sound = 34;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 6:
                                            case 47:
                                                nextType = 57;
                                                rewarded = 1;
                                                points = 4;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 57:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, -25));
                                                    break;
                                                }
                                            case 26:
                                                sound = 54;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 46;
                                                seq = new int[1];
                                                seq[0] = 33;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 58:
                                        switch (state) {
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 20:
                                                sound = 66;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 50;
                                                seq = new int[1];
                                                seq[0] = 48;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 59:
                                        switch (state) {
                                            case 3:
                                                sound = 26;
                                                nextType = 79;
                                                rewarded = 1;
                                                points = 16;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 60:
                                        rollPrize: switch (state) {
                                            case 0:
                                            case 1:
                                            case 22:
                                            case 23:
                                            case 30:
                                            case 32:
                                            case 49:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 2:
                                                {
                                                    sound = 20;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, -level.userLevel * 2));
                                                    break;
                                                }
                                            case 3:
                                            case 19:
                                            case 20:
                                            case 21:
                                            case 24:
                                            case 25:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 31:
                                            case 34:
                                            case 35:
                                            case 38:
                                                sound = 55;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 33:
                                                sound = 26;
                                                nextType = 0;
                                                itemUsed = 1;
                                                // rare jackpots, otherwise a small or a mixed prize
                                                switch (random.nextInt(1000)) {
                                                    case 0:
                                                        points = 1000;
                                                        if (level.userLevel >= 11) {
                                                            seq = new int[7];
                                                            seq[0] = 9;
                                                            seq[1] = 9;
                                                            seq[2] = 9;
                                                            seq[3] = 9;
                                                            seq[4] = 9;
                                                            seq[5] = 9;
                                                            seq[6] = 9;
                                                        }
                                                        break rollPrize;
                                                    case 1:
                                                        points = 1000;
                                                        if (level.userLevel >= 16) {
                                                            seq = new int[10];
                                                            seq[0] = 53;
                                                            seq[1] = 53;
                                                            seq[2] = 53;
                                                            seq[3] = 53;
                                                            seq[4] = 53;
                                                            seq[5] = 53;
                                                            seq[6] = 53;
                                                            seq[7] = 53;
                                                            seq[8] = 53;
                                                            seq[9] = 53;
                                                        }
                                                        break rollPrize;
                                                    default:
                                                        if (random.nextBoolean()) {
                                                            points = 300;
                                                            seq = new int[4];
                                                            seq[0] = 6;
                                                            seq[1] = 6;
                                                            seq[2] = 6;
                                                            seq[3] = 6;
                                                            break rollPrize;
                                                        }
                                                        points = 1;
                                                        seq = new int[37];
                                                        seq[0] = 6;
                                                        seq[1] = 6;
                                                        seq[2] = 6;
                                                        seq[3] = 6;
                                                        seq[4] = 5;
                                                        seq[5] = 5;
                                                        seq[6] = 5;
                                                        seq[7] = 5;
                                                        seq[8] = 4;
                                                        seq[9] = 4;
                                                        seq[10] = 4;
                                                        seq[11] = 4;
                                                        seq[12] = 10;
                                                        seq[13] = 10;
                                                        seq[14] = 10;
                                                        seq[15] = 10;
                                                        seq[16] = 21;
                                                        seq[17] = 21;
                                                        seq[18] = 21;
                                                        seq[19] = 21;
                                                        seq[20] = 1;
                                                        seq[21] = 1;
                                                        seq[22] = 1;
                                                        seq[23] = 1;
                                                        seq[24] = 3;
                                                        seq[25] = 3;
                                                        seq[26] = 3;
                                                        seq[27] = 3;
                                                        seq[28] = 0;
                                                        seq[29] = 2;
                                                        seq[30] = 13;
                                                        seq[31] = 14;
                                                        seq[32] = 22;
                                                        seq[33] = 11;
                                                        seq[34] = 23;
                                                        seq[35] = 27;
                                                        seq[36] = 30;
                                                        break rollPrize;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 61:
                                        switch (state) {
                                            case 12:
                                                if (currentTime - lastChainTime > 1500L) {
                                                    sound = 11;
                                                    lastChainTime = currentTime;
                                                    rewarded = 1;
                                                    points = 35;
                                                    chainCells.clear();
                                                    chainVisited.clear();
                                                    collectChain(selectedCol, selectedRow);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 64:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 20;
                                                    sendCommand(3, 3, 0, 0);
                                                    nextType = 0;
                                                    itemUsed = 1;
                                                    Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0,
                                                            -55);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 5:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 65:
                                        switch (state) {
                                            case 4:
                                            case 6:
                                            case 17:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    itemUsed = 1;
                                                    sprites.add(newMoveTask(1, selectedCol, selectedRow, 0, -25));
                                                    break;
                                                }
                                            case 12:
                                            case 40:
                                                sound = 9;
                                                nextType = 66;
                                                rewarded = 1;
                                                points = 65;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 66:
                                        switch (state) {
                                            case 0:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 32:
                                                sound = 9;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 30:
                                                sound = 9;
                                                nextType = 67;
                                                rewarded = 1;
                                                points = 90;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 67:
                                        switch (state) {
                                            case 0:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 32:
                                                sound = 9;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 68:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 9;
                                                bounceFrames = 3;
                                                bounceX = columnToX(selectedCol) + halfTile;
                                                bounceY = rowToY(selectedRow) + halfTile;
                                                bounceIconIndex = random.nextInt(level.bonusIcons.length);
                                                bounceStartTime = currentTime;
                                                bounceAngle = random.nextInt(60) - 30;
                                                bounceVelocity = 0.0F;
                                                setState(3);
                                                queueEffect(GameProgress.typeBurst, bounceX - followCursorOffset, bounceY - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 69:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0, 3);
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 70:
                                        switch (state) {
                                            case 0:
                                            case 59:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 1:
                                                sound = 51;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 3;
                                                break;
                                            case 2:
                                                sound = 20;
                                                itemUsed = 1;
                                                points = -5;
                                                break;
                                            case 3:
                                            case 19:
                                            case 20:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 26:
                                            case 27:
                                            case 28:
                                            case 29:
                                            case 30:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 44:
                                            case 49:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 56;
                                                break;
                                            case 5:
                                            case 21:
                                            case 43:
                                                sound = 34;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 71:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    sound = 28;
                                                    int tile;
                                                    do {
                                                        tile = random.nextInt(66);
                                                    } while (tile == 44 || tile == 65 || tile == 63
                                                            || tile == 61 || tile == 43);
                                                    seq = new int[1];
                                                    seq[0] = tile;
                                                    nextType = 0;
                                                    itemUsed = 1;
                                                    points = 40;
                                                    queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 72:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 0;
                                                itemUsed = 1;
                                                points = 50;
                                                addPopup(columnToX(selectedCol), rowToY(selectedRow), 200);
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 73:
                                        switch (state) {
                                            case 12:
                                                sound = 24;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 15;
                                                seq = new int[1];
                                                seq[0] = 40;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 74:
                                        switch (state) {
                                            case 40:
                                                sound = 24;
                                                rewarded = 1;
                                                points = 50;
                                                flashStartTime = currentTime;
                                                flashColor = -256;
                                                refillBoard();
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                if (board.tiles[1][selectedRow][selectedCol] >= 2) {
                                                    board.tiles[1][selectedRow][selectedCol] = 0;
                                                    nextType = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 75:
                                        switch (state) {
                                            case 12:
                                            case 40:
                                                sound = 24;
                                                nextType = 76;
                                                rewarded = 1;
                                                points = 14;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 76:
                                        switch (state) {
                                            case 5:
                                                sound = 23;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 22;
                                                seq = new int[1];
                                                seq[0] = 41;
                                                break;
                                            case 7:
                                                sound = 23;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 22;
                                                seq = new int[1];
                                                seq[0] = 5;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 77:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    rewarded = 1;
                                                    points = 2;
                                                    Sprite sprite = new Sprite(1,
                                                            selectedCol, selectedRow, columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, 15);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 5:
                                                sound = 34;
                                                rewarded = 1;
                                                points = 5;
                                                nextType = 16;
                                                break;
                                            case 50:
                                                sound = 69;
                                                rewarded = 1;
                                                points = 12;
                                                seq = new int[1];
                                                seq[0] = 57;
                                                nextType = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 78:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0, 1);
                                                    sprite.done = true;
                                                    sprite.path = new int[]{16};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 45:
                                                sound = 22;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 25;
                                                seq = new int[1];
                                                seq[0] = 46;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 80:
                                        switch (state) {
                                            case 51:
                                            case 52:
                                                sound = 67;
                                                nextType = 98;
                                                rewarded = 1;
                                                points = 30;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 81:
                                        switch (state) {
                                            case 52:
                                                if (board.counts[selectedRow][selectedCol] == 5) {
                                                    itemUsed = 1;
                                                    board.counts[selectedRow][selectedCol] = 0;
                                                    int item = GameProgress.bagItems[random.nextInt(GameProgress.bagItems.length)];
                                                    Sprite sprite = newMoveTask(7, selectedCol, selectedRow, 82,
                                                            66);
                                                    sprite.path = new int[]{item, item, item};
                                                    sprites.add(sprite);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 83:
                                        switch (state) {
                                            case 5:
                                                sound = 34;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 6:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 21;
                                                nextType = 84;
                                                if (random.nextInt(4) == 0) {
                                                    sendCommand(3, 47, 0, 0);
                                                    rewarded = 1;
                                                    points = 40;
                                                    seq = new int[5];
                                                    seq[0] = 47;
                                                    seq[1] = 47;
                                                    seq[2] = 47;
                                                    seq[3] = 47;
                                                    seq[4] = 47;
                                                    break;
                                                }
                                                if (random.nextInt(200) == 0) {
                                                    sendCommand(3, 47, 0, 0);
                                                    rewarded = 1;
                                                    points = 1000;
                                                    seq = new int[5];
                                                    seq[0] = 9;
                                                    seq[1] = 9;
                                                    seq[2] = 9;
                                                    seq[3] = 9;
                                                    seq[4] = 9;
                                                    break;
                                                }
                                                itemUsed = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 84:
                                        switch (state) {
                                            case 5:
                                                sound = 34;
                                                rewarded = 1;
                                                points = 1;
                                                break;
                                            case 26:
                                                sound = 21;
                                                nextType = 83;
                                                rewarded = 1;
                                                points = 55;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 85:
                                        switch (state) {
                                            case 47:
                                                if (board.counts[selectedRow][selectedCol] == 5) {
                                                    board.counts[selectedRow][selectedCol] = 0;
                                                    sound = 28;
                                                    itemUsed = 1;
                                                    queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                    Sprite sprite = newMoveTask(8, selectedCol, selectedRow, 0,
                                                            100);
                                                    if (random.nextBoolean()) {
                                                        sprite.path = new int[]{40, 40, 40, 40, 40};
                                                    } else {
                                                        sprite.path = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
                                                    }
                                                    sprites.add(sprite);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 86:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                {
                                                    sound = 48;
                                                    sprites.add(newMoveTask(7, selectedCol, selectedRow, GameProgress.randomTiles[random.nextInt(GameProgress.randomTiles.length)],
                                                            random.nextInt(90) + 11));
                                                    itemUsed = 1;
                                                    queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 87:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sendCommand(3, 3, 0, 0);
                                                    sprites.add(newMoveTask(2, selectedCol, selectedRow, 88, 14));
                                                    queueEffect(GameProgress.typeSix, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                    itemUsed = 1;
                                                    break;
                                                }
                                            case 47:
                                                rewarded = 1;
                                                points = 12;
                                                sound = 28;
                                                sendCommand(3, 16, 0, 0);
                                                sendCommand(3, 20, 0, 0);
                                                nextType = 0;
                                                waveMode = 2;
                                                board.resetWaveTimes();
                                                board.waveTimes[selectedRow][selectedCol] = currentTime;
                                                // the wave spreads out from the tapped cell
                                                for (int row = 0; row < 9; row++) {
                                                    for (int col = 0; col < 9; col++) {
                                                        board.waveTimes[row][col] = currentTime + distance(col, row, selectedCol, selectedRow)
                                                                * (random.nextInt(100) + 200);
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 89:
                                        switch (state) {
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 28;
                                                nextType = 44;
                                                points = 33;
                                                rewarded = 1;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 90:
                                        {
                                            if (board.tiles[1][selectedRow][selectedCol] < 5) {
                                                board.tiles[1][selectedRow][selectedCol]++;
                                                sound = 68;
                                                points = board.tiles[1][selectedRow][selectedCol] * 100;
                                                switch (state) {
                                                    case 1:
                                                        seq = new int[10];
                                                        seq[0] = 1;
                                                        seq[1] = 1;
                                                        seq[2] = 1;
                                                        seq[3] = 1;
                                                        seq[4] = 1;
                                                        seq[5] = 1;
                                                        seq[6] = 1;
                                                        seq[7] = 1;
                                                        seq[8] = 1;
                                                        seq[9] = 1;
                                                        consume = 1;
                                                        break tileReaction;
                                                    default:
                                                        if (random.nextBoolean()) {
                                                            seq = new int[3];
                                                            seq[0] = state;
                                                            seq[1] = state;
                                                            seq[2] = state;
                                                            consume = 1;
                                                            break tileReaction;
                                                        }
                                                        seq = new int[4];
                                                        seq[0] = state;
                                                        seq[1] = state;
                                                        seq[2] = state;
                                                        seq[3] = state;
                                                        consume = 1;
                                                        break tileReaction;
                                                }
                                            }
                                            sound = 6;
                                            sprites.add(newMoveTask(2, selectedCol, selectedRow, 0, -1000));
                                            consume = 1;
                                            break tileReaction;
                                        }
                                    case 91:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 64;
                                                nextType = 0;
                                                points = GameProgress.levelTarget(level.userLevel) / 5;
                                                itemUsed = 1;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 92:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, 1));
                                                    break;
                                                }
                                            case 47:
                                                if (frozen != 0) {
                                                    sendCommand(3, 65, 0, 0);
                                                    releaseAt(selectedCol, selectedRow, 3);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 93:
                                        counter: switch (state) {
                                            case 53:
                                                switch (board.tiles[1][selectedRow][selectedCol]) {
                                                    case 0:
                                                        sound = 44;
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        rewarded = 1;
                                                        points = 50;
                                                        break counter;
                                                    case 1:
                                                        sound = 55;
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        rewarded = 1;
                                                        points = 100;
                                                        break counter;
                                                    case 2:
                                                        sound = 20;
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        rewarded = 1;
                                                        points = 150;
                                                        break counter;
                                                    case 3:
                                                        sound = 6;
                                                        board.tiles[1][selectedRow][selectedCol]++;
                                                        rewarded = 1;
                                                        points = 200;
                                                        break counter;
                                                    default:
                                                        board.tiles[1][selectedRow][selectedCol] = 0;
                                                        sound = 43;
                                                        nextType = 0;
                                                        rewarded = 1;
                                                        points = 250;
                                                        break counter;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 94:
                                        switch (state) {
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sound = 81;
                                                nextType = 95;
                                                points = 15;
                                                rewarded = 1;
                                                queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 95:
                                        switch (state) {
                                            case 30:
                                                sound = 81;
                                                nextType = 96;
                                                points = 25;
                                                rewarded = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 96:
                                        switch (state) {
                                            case 24:
                                                {
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    Effect2 effect = new Effect2(96,
                                                            px, py, px, rowToY(selectedRow + 1), selectedCol, selectedRow, selectedCol,
                                                            selectedRow + 1, currentTime, 180, 0);
                                                    effect.originCol = selectedCol;
                                                    effect.originRow = selectedRow;
                                                    effect.variant = 1;
                                                    pendingMoves.add(effect);
                                                    sound = 81;
                                                    nextType = 0;
                                                    points = 32;
                                                    rewarded = 1;
                                                    break;
                                                }
                                            case 49:
                                                {
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    Effect2 effect = new Effect2(96,
                                                            px, py, px, rowToY(selectedRow + 1), selectedCol, selectedRow, selectedCol,
                                                            selectedRow + 1, currentTime, 180, 0);
                                                    effect.originCol = selectedCol;
                                                    effect.originRow = selectedRow;
                                                    effect.variant = 2;
                                                    pendingMoves.add(effect);
                                                    sound = 81;
                                                    nextType = 0;
                                                    points = 32;
                                                    rewarded = 1;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 97:
                                        switch (state) {
                                            case 47:
                                                {
                                                    sound = 28;
                                                    itemUsed = 1;
                                                    queueEffect(GameProgress.typeBurst, columnToX(selectedCol) + halfTile - followCursorOffset, rowToY(selectedRow) + halfTile - followCursorOffset);
                                                    Sprite sprite = newMoveTask(8, selectedCol, selectedRow, 0, 17);
                                                    sprite.path = new int[]{GameProgress.surpriseItems[random.nextInt(GameProgress.surpriseItems.length)]};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 98:
                                        switch (state) {
                                            case 53:
                                                sound = 67;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 40;
                                                addPopup(columnToX(selectedCol), rowToY(selectedRow), 200);
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 99:
                                        switch (state) {
                                            case 58:
                                                {
                                                    if (trySpawnAt(selectedCol, selectedRow, 11, random.nextInt(100) + 50)) {
                                                        sendCommand(3, 38, 0, 0);
                                                        nextType = 0;
                                                        points = 15;
                                                        rewarded = 1;
                                                        break;
                                                    }
                                                    sound = 6;
                                                    points = 0;
                                                    sprites.add(newMoveTask(2, selectedCol, selectedRow, 0, 0));
                                                    itemUsed = 1;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 100:
                                        switch (state) {
                                            case 51:
                                            case 52:
                                                sound = 67;
                                                nextType = 101;
                                                rewarded = 1;
                                                points = 11;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 101:
                                        switch (state) {
                                            case 53:
                                                sound = 67;
                                                nextType = 0;
                                                rewarded = 1;
                                                points = 15;
                                                seq = new int[]{55};
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 102:
                                        {
                                            int spawnType = 0;
                                            int spawnPoints = 0;
                                            switch (state) {
                                                case 35:
                                                    spawnType = 13;
                                                    sound = 26;
                                                    spawnPoints = 50;
                                                    break;
                                                case 37:
                                                    spawnType = 14;
                                                    sound = 47;
                                                    spawnPoints = 20;
                                                    break;
                                                case 49:
                                                    spawnType = 12;
                                                    sound = 47;
                                                    spawnPoints = 150;
                                                    break;
                                                case 54:
                                                    spawnType = 15;
                                                    sound = 47;
                                                    spawnPoints = 120;
                                                    break;
                                                case 55:
                                                    spawnType = 11;
                                                    sound = 47;
                                                    spawnPoints = random.nextInt(100) + 50;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (spawnType != 0) {
                                                if (trySpawnAt(selectedCol, selectedRow, spawnType, spawnPoints)) {
                                                    sendCommand(3, 38, 0, 0);
                                                    board.tiles[1][selectedRow][selectedCol]++;
                                                    if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                        board.tiles[1][selectedRow][selectedCol] = 0;
                                                        nextType = 0;
                                                    }
                                                    points = 14;
                                                    rewarded = 1;
                                                    consume = itemUsed;
                                                    break tileReaction;
                                                }
                                                sound = 6;
                                                points = 0;
                                                sprites.add(newMoveTask(2, selectedCol, selectedRow, 0, 0));
                                                consume = 1;
                                                break tileReaction;
                                            }
                                            break;
                                        }
                                    case 103:
                                        switch (state) {
                                            case 1:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                }
                                                sound = 26;
                                                rewarded = 1;
                                                points = 25;
                                                rotationChanged = true;
                                                break;
                                            case 48:
                                                {
                                                    int moved = 0;
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    switch (board.tiles[4][selectedRow][selectedCol]) {
                                                        case 0:
                                                            if (selectedRow < 8 && (selectedCol != 4 || selectedRow + 1 != 4)) {
                                                                pendingMoves.add(new Effect2(103, px,
                                                                        py, px, rowToY(selectedRow + 1), selectedCol, selectedRow,
                                                                        selectedCol, selectedRow + 1, currentTime, 1000,
                                                                        computeAngle(selectedCol, selectedRow, selectedCol, selectedRow + 1)));
                                                                moved = 1;
                                                            }
                                                            break;
                                                        case 90:
                                                            if (selectedCol > 0 && (selectedCol - 1 != 4 || selectedRow != 4)) {
                                                                pendingMoves.add(new Effect2(103, px,
                                                                        py, columnToX(selectedCol - 1), py, selectedCol, selectedRow,
                                                                        selectedCol - 1, selectedRow, currentTime, 1000,
                                                                        computeAngle(selectedCol, selectedRow, selectedCol - 1, selectedRow)));
                                                                moved = 1;
                                                            }
                                                            break;
                                                        case 180:
                                                            if (selectedRow > 0 && (selectedCol != 4 || selectedRow - 1 != 4)) {
                                                                pendingMoves.add(new Effect2(103, px,
                                                                        py, px, rowToY(selectedRow - 1), selectedCol, selectedRow,
                                                                        selectedCol, selectedRow - 1, currentTime, 1000,
                                                                        computeAngle(selectedCol, selectedRow, selectedCol, selectedRow - 1)));
                                                                moved = 1;
                                                            }
                                                            break;
                                                        case 270:
                                                            if (selectedCol < 8 && (selectedCol + 1 != 4 || selectedRow != 4)) {
                                                                pendingMoves.add(new Effect2(103, px,
                                                                        py, columnToX(selectedCol + 1), py, selectedCol, selectedRow,
                                                                        selectedCol + 1, selectedRow, currentTime, 1000,
                                                                        computeAngle(selectedCol, selectedRow, selectedCol + 1, selectedRow)));
                                                                moved = 1;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    if (moved != 0) {
                                                        sound = 8;
                                                        sendCommand(3, 66, 0, 0);
                                                        rewarded = 1;
                                                        points = 50;
                                                        setCell(selectedCol, selectedRow, 0);
                                                    }
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 105:
                                        switch (state) {
                                            case 13:
                                                {
                                                    sound = 11;
                                                    itemUsed = 1;
                                                    Sprite sprite = newMoveTask(8, selectedCol, selectedRow, 0, 50);
                                                    sprite.path = new int[]{54};
                                                    sprites.add(sprite);
                                                    break;
                                                }
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 106:
                                        switch (state) {
                                            case 0:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 1;
                                                consume = 1;
                                                break tileReaction;
                                            case 1:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 0;
                                                consume = 1;
                                                break tileReaction;
                                            case 5:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 7;
                                                consume = 1;
                                                break tileReaction;
                                            case 7:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 5;
                                                consume = 1;
                                                break tileReaction;
                                            case 22:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 23;
                                                consume = 1;
                                                break tileReaction;
                                            case 23:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 22;
                                                consume = 1;
                                                break tileReaction;
                                            case 27:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 30;
                                                consume = 1;
                                                break tileReaction;
                                            case 28:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 21;
                                                consume = 1;
                                                break tileReaction;
                                            case 32:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 31;
                                                consume = 1;
                                                break tileReaction;
                                            case 33:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 26;
                                                consume = 1;
                                                break tileReaction;
                                            case 35:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 34;
                                                consume = 1;
                                                break tileReaction;
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                consume = 1;
                                                break tileReaction;
                                            case 46:
                                                sound = 7;
                                                points = 1;
                                                seq = new int[1];
                                                seq[0] = 45;
                                                consume = 1;
                                                break tileReaction;
                                            case 60:
                                                rewarded = 1;
                                                sound = 26;
                                                points = 5;
                                                consume = itemUsed;
                                                break tileReaction;
                                            case 61:
                                                {
                                                    sound = 80;
                                                    sendCommand(3, 20, 0, 0);
                                                    Sprite sprite = newMoveTask(9, selectedCol, selectedRow, 0,
                                                            500);
                                                    sprite.path = new int[]{65};
                                                    sprites.add(sprite);
                                                    consume = 1;
                                                    break tileReaction;
                                                }
                                            case 64:
                                                sound = 84;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        setCell(((Point) bonusAnimation.path.get(1)).x, ((Point) bonusAnimation.path.get(1)).y, 130);
                                                        bonusAnimation.stage = 4;
                                                        points = 30;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                consume = itemUsed;
                                                break tileReaction;
                                            default:
                                                break fallback;
                                        }
                                    case 107:
                                        switch (state) {
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                consume = itemUsed;
                                                break tileReaction;
                                            default:
                                                sound = 91;
                                                consume = itemUsed;
                                                break tileReaction;
                                        }
                                    case 108:
                                        {
                                            sound = 72;
                                            Sprite sprite = newMoveTask(1, selectedCol, selectedRow, 0, 1);
                                            sprite.points = 998;
                                            sprites.add(sprite);
                                            consume = 1;
                                            break tileReaction;
                                        }
                                    case 109:
                                        bonus: switch (state) {
                                            case 2:
                                                if (tryTransform(selectedCol, selectedRow, 7)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 3:
                                                if (tryTransform(selectedCol, selectedRow, 59)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 14:
                                                if (tryTransform(selectedCol, selectedRow, 17)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 20:
                                                if (tryTransform(selectedCol, selectedRow, 58)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 21:
                                                if (tryTransform(selectedCol, selectedRow, 42)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 30:
                                                if (tryTransform(selectedCol, selectedRow, 48)) {
                                                    sound = 14;
                                                    points = 3;
                                                    itemUsed = 1;
                                                }
                                                break;
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 110:
                                        bonus: switch (state) {
                                            case 5:
                                            case 21:
                                            case 41:
                                                sound = 87;
                                                break;
                                            case 43:
                                                flashMode = 4;
                                                flashColor = Color.rgb(255, 250, 220);
                                                flashStartTime = currentTime;
                                                sound = 86;
                                                rewarded = 1;
                                                points = 500;
                                                for (int row = 0; row < 9; row++) {
                                                    for (int col = 0; col < 9; col++) {
                                                        if (col != 4 || row != 4) {
                                                            shuffleCount = 0;
                                                            board.tiles[0][row][col] = 92;
                                                            board.tiles[4][row][col] = random.nextInt(360);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 64:
                                                sound = 84;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        setCell(((Point) bonusAnimation.path.get(1)).x, ((Point) bonusAnimation.path.get(1)).y, 130);
                                                        bonusAnimation.stage = 4;
                                                        points = 30;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 111:
                                        switch (state) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 20:
                                            case 26:
                                            case 28:
                                            case 29:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 38:
                                            case 39:
                                            case 44:
                                            case 49:
                                                sound = 74;
                                                itemUsed = 1;
                                                points = 1;
                                                nextType = 112;
                                                break;
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                nextType = 112;
                                                break;
                                            case 18:
                                                if (board.tiles[1][selectedRow][selectedCol] < 3) {
                                                    board.tiles[1][selectedRow][selectedCol]++;
                                                    sound = 31;
                                                    rewarded = 1;
                                                    points = 30;
                                                    seq = new int[1];
                                                    seq[0] = 5;
                                                    if (board.tiles[1][selectedRow][selectedCol] >= 3) {
                                                        board.tiles[1][selectedRow][selectedCol] = 0;
                                                        nextType = 0;
                                                    }
                                                }
                                                break;
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 112:
                                        bonus: switch (state) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 20:
                                            case 26:
                                            case 28:
                                            case 29:
                                            case 31:
                                            case 32:
                                            case 33:
                                            case 34:
                                            case 35:
                                            case 38:
                                            case 39:
                                            case 44:
                                            case 49:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 5:
                                            case 21:
                                            case 41:
                                            case 43:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 19:
                                                sound = 73;
                                                rewarded = 1;
                                                points = 45;
                                                nextType = 111;
                                                break;
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 113:
                                        switch (state) {
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 114:
                                        switch (state) {
                                            case 19:
                                                sound = 90;
                                                rewarded = 1;
                                                points = 50;
                                                // moves one step toward the board centre
                                                if (selectedRow < 4) {
                                                    pendingMoves.add(new Effect2(114, columnToX(selectedCol),
                                                            rowToY(selectedRow), columnToX(selectedCol), rowToY(selectedRow + 1), selectedCol, selectedRow,
                                                            selectedCol, selectedRow + 1, currentTime, 6000, 0));
                                                } else if (selectedRow > 4) {
                                                    pendingMoves.add(new Effect2(114, columnToX(selectedCol),
                                                            rowToY(selectedRow), columnToX(selectedCol), rowToY(selectedRow - 1), selectedCol, selectedRow,
                                                            selectedCol, selectedRow - 1, currentTime, 6000, 180));
                                                } else if (selectedCol < 4) {
                                                    pendingMoves.add(new Effect2(114, columnToX(selectedCol),
                                                            rowToY(selectedRow), columnToX(selectedCol + 1), rowToY(selectedRow), selectedCol, selectedRow,
                                                            selectedCol + 1, selectedRow, currentTime, 6000, 270));
                                                } else {
                                                    pendingMoves.add(new Effect2(114, columnToX(selectedCol),
                                                            rowToY(selectedRow), columnToX(selectedCol - 1), rowToY(selectedRow), selectedCol, selectedRow,
                                                            selectedCol - 1, selectedRow, currentTime, 6000, 90));
                                                }
                                                board.tiles[4][selectedRow][selectedCol] = 0;
                                                setCell(selectedCol, selectedRow, 8);
                                                break;
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 115:
                                        switch (state) {
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 116:
                                        switch (state) {
                                            case 64:
                                                sound = 82;
                                                rewarded = 1;
                                                specialTriggered = true;
                                                points = 10;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 117:
                                        bonus: switch (state) {
                                            case 36:
                                                rewarded = 1;
                                                points = 99;
                                                sound = 49;
                                                triggerEvent(49);
                                                break;
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 118:
                                        bonus: switch (state) {
                                            case 36:
                                                rewarded = 1;
                                                points = 5;
                                                sound = 88;
                                                triggerEvent(53);
                                                break;
                                            case 50:
                                                rewarded = 1;
                                                points = 299;
                                                sound = 88;
                                                seq = new int[5];
                                                seq[0] = 50;
                                                seq[1] = 50;
                                                seq[2] = 50;
                                                seq[3] = 50;
                                                seq[4] = 50;
                                                nextType = 0;
                                                break;
                                            case 64:
                                                sound = 84;
                                                sendCommand(3, 88, 0, 0);
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        setCell(((Point) bonusAnimation.path.get(1)).x, ((Point) bonusAnimation.path.get(1)).y, 130);
                                                        bonusAnimation.stage = 4;
                                                        points = 30;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 119:
                                        bonus: switch (state) {
                                            case 1:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                }
                                                sound = 14;
                                                rewarded = 1;
                                                points = 11;
                                                rotationChanged = true;
                                                break;
                                            case 12:
                                                sound = 38;
                                                rewarded = 1;
                                                points = 111;
                                                // pushes every tile in the facing direction off the board
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        {
                                                            int px = columnToX(selectedCol);
                                                            int endY = rowToY(9);
                                                            for (int row = selectedRow + 1; row < 9; row++) {
                                                                if (selectedCol != 4 || row != 4) {
                                                                    int py = rowToY(row);
                                                                    Effect2 effect = new Effect2(board.tiles[0][row][selectedCol],
                                                                            px, py, px, endY, selectedCol, row, selectedCol, 9,
                                                                            currentTime, 3000, board.tiles[4][row][selectedCol]);
                                                                    effect.steps = 6;
                                                                    pendingMoves.add(effect);
                                                                    setCell(selectedCol, row, 0);
                                                                }
                                                            }
                                                            break bonus;
                                                        }
                                                    case 90:
                                                        {
                                                            int py = rowToY(selectedRow);
                                                            int endX = columnToX(-1);
                                                            for (int col = selectedCol - 1; col >= 0; col--) {
                                                                if (selectedRow != 4 || col != 4) {
                                                                    int px = columnToX(col);
                                                                    Effect2 effect = new Effect2(board.tiles[0][selectedRow][col],
                                                                            px, py, endX, py, col, selectedRow, -1, selectedRow,
                                                                            currentTime, 3000, board.tiles[4][selectedRow][col]);
                                                                    effect.steps = 6;
                                                                    pendingMoves.add(effect);
                                                                    setCell(col, selectedRow, 0);
                                                                }
                                                            }
                                                            break bonus;
                                                        }
                                                    case 180:
                                                        {
                                                            int px = columnToX(selectedCol);
                                                            int endY = rowToY(-1);
                                                            for (int row = selectedRow - 1; row >= 0; row--) {
                                                                if (selectedCol != 4 || row != 4) {
                                                                    int py = rowToY(row);
                                                                    Effect2 effect = new Effect2(board.tiles[0][row][selectedCol],
                                                                            px, py, px, endY, selectedCol, row, selectedCol, -1,
                                                                            currentTime, 3000, board.tiles[4][row][selectedCol]);
                                                                    effect.steps = 6;
                                                                    pendingMoves.add(effect);
                                                                    setCell(selectedCol, row, 0);
                                                                }
                                                            }
                                                            break bonus;
                                                        }
                                                    case 270:
                                                        {
                                                            int py = rowToY(selectedRow);
                                                            int endX = columnToX(9);
                                                            for (int col = selectedCol + 1; col < 9; col++) {
                                                                if (selectedRow != 4 || col != 4) {
                                                                    int px = columnToX(col);
                                                                    Effect2 effect = new Effect2(board.tiles[0][selectedRow][col],
                                                                            px, py, endX, py, col, selectedRow, 9, selectedRow,
                                                                            currentTime, 3000, board.tiles[4][selectedRow][col]);
                                                                    effect.steps = 6;
                                                                    pendingMoves.add(effect);
                                                                    setCell(col, selectedRow, 0);
                                                                }
                                                            }
                                                            break bonus;
                                                        }
                                                    default:
                                                        break bonus;
                                                }
                                            case 64:
                                                sound = 84;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        setCell(((Point) bonusAnimation.path.get(1)).x, ((Point) bonusAnimation.path.get(1)).y, 130);
                                                        bonusAnimation.stage = 4;
                                                        points = 30;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 120:
                                        bonus: switch (state) {
                                            case 64:
                                                sound = 83;
                                                rewarded = 1;
                                                switch (bonusAnimation.stage) {
                                                    case 1:
                                                    case 2:
                                                        bonusAnimation.stage = 3;
                                                        points = 20;
                                                        break bonus;
                                                    default:
                                                        break bonus;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 121:
                                        switch (state) {
                                            case 0:
                                            case 22:
                                            case 23:
                                            case 30:
                                            case 42:
                                            case 45:
                                            case 46:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                            case 64:
                                            case 65:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 2:
                                                sound = 20;
                                                points = -10;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                            case 21:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 6:
                                            case 47:
                                                sendCommand(3, 67, 0, 0);
                                                sound = 20;
                                                points = -5;
                                                itemUsed = 1;
                                                break;
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 49:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 15;
                                                break;
                                            case 43:
                                                sound = 34;
                                                points = 15;
                                                rewarded = 1;
                                                break;
                                            case 57:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 17;
                                                nextType = 78;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 122:
                                        switch (state) {
                                            case 0:
                                            case 1:
                                            case 22:
                                            case 23:
                                            case 25:
                                            case 30:
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 49:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 2:
                                                sound = 20;
                                                points = -10;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                }
                                                sound = 34;
                                                rewarded = 1;
                                                points = 8;
                                                rotationChanged = true;
                                                break;
                                            case 6:
                                            case 41:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sendCommand(3, 67, 0, 0);
                                                sound = 20;
                                                points = -5;
                                                itemUsed = 1;
                                                break;
                                            case 21:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                }
                                                sound = 34;
                                                rewarded = 1;
                                                points = 8;
                                                rotationChanged = true;
                                                break;
                                            case 24:
                                                {
                                                    int px = columnToX(selectedCol);
                                                    int py = rowToY(selectedRow);
                                                    int moved;
                                                    // slides the row or column in the facing direction, stopping before the centre
                                                    slide: {
                                                        switch (board.tiles[4][selectedRow][selectedCol]) {
                                                            case 0:
                                                                {
                                                                    int limit;
                                                                    if (selectedCol == 4 && selectedRow < 4) {
                                                                        if (3 != selectedRow) {
                                                                            setCell(selectedCol, 3, 0);
                                                                            limit = 3;
                                                                        } else {
                                                                            limit = 3;
                                                                        }
                                                                    } else {
                                                                        limit = 9;
                                                                    }
                                                                    if (selectedRow < limit) {
                                                                        for (int row = selectedRow; row < limit; row++) {
                                                                            int fromY = rowToY(row);
                                                                            int toY = rowToY(row + 1);
                                                                            pendingMoves.add(new Effect2(board.tiles[0][row][selectedCol],
                                                                                    px, fromY, px, toY, selectedCol, row, selectedCol,
                                                                                    row + 1, currentTime, 1000, board.tiles[4][row][selectedCol]));
                                                                            setCell(selectedCol, row, 0);
                                                                        }
                                                                        moved = 1;
                                                                        break slide;
                                                                    }
                                                                    break;
                                                                }
                                                            case 90:
                                                                {
                                                                    int limit;
                                                                    if (selectedRow == 4 && selectedCol > 4) {
                                                                        if (5 != selectedCol) {
                                                                            setCell(5, selectedRow, 0);
                                                                            limit = 5;
                                                                        } else {
                                                                            limit = 5;
                                                                        }
                                                                    } else {
                                                                        limit = -1;
                                                                    }
                                                                    if (selectedCol > limit) {
                                                                        for (int col = selectedCol; col > limit; col--) {
                                                                            int fromX = columnToX(col);
                                                                            int toX = columnToX(col - 1);
                                                                            pendingMoves.add(new Effect2(board.tiles[0][selectedRow][col],
                                                                                    fromX, py, toX, py, col, selectedRow, col - 1,
                                                                                    selectedRow, currentTime, 1000, board.tiles[4][selectedRow][col]));
                                                                            setCell(col, selectedRow, 0);
                                                                        }
                                                                        moved = 1;
                                                                        break slide;
                                                                    }
                                                                    break;
                                                                }
                                                            case 180:
                                                                {
                                                                    int limit;
                                                                    if (selectedCol == 4 && selectedRow > 4) {
                                                                        if (5 != selectedRow) {
                                                                            setCell(selectedCol, 5, 0);
                                                                            limit = 5;
                                                                        } else {
                                                                            limit = 5;
                                                                        }
                                                                    } else {
                                                                        limit = -1;
                                                                    }
                                                                    if (selectedRow > limit) {
                                                                        for (int row = selectedRow; row > limit; row--) {
                                                                            int fromY = rowToY(row);
                                                                            int toY = rowToY(row - 1);
                                                                            pendingMoves.add(new Effect2(board.tiles[0][row][selectedCol],
                                                                                    px, fromY, px, toY, selectedCol, row, selectedCol,
                                                                                    row - 1, currentTime, 1000, board.tiles[4][row][selectedCol]));
                                                                            setCell(selectedCol, row, 0);
                                                                        }
                                                                        moved = 1;
                                                                        break slide;
                                                                    }
                                                                    break;
                                                                }
                                                            case 270:
                                                                {
                                                                    int limit;
                                                                    if (selectedRow == 4 && selectedCol < 4) {
                                                                        if (3 != selectedCol) {
                                                                            setCell(3, selectedRow, 0);
                                                                            limit = 3;
                                                                        } else {
                                                                            limit = 3;
                                                                        }
                                                                    } else {
                                                                        limit = 9;
                                                                    }
                                                                    if (selectedCol < limit) {
                                                                        for (int col = selectedCol; col < limit; col++) {
                                                                            int fromX = columnToX(col);
                                                                            int toX = columnToX(col + 1);
                                                                            pendingMoves.add(new Effect2(board.tiles[0][selectedRow][col],
                                                                                    fromX, py, toX, py, col, selectedRow, col + 1,
                                                                                    selectedRow, currentTime, 1000, board.tiles[4][selectedRow][col]));
                                                                            setCell(col, selectedRow, 0);
                                                                        }
                                                                        moved = 1;
                                                                        break slide;
                                                                    }
                                                                    break;
                                                                }
                                                            default:
                                                                break;
                                                        }
                                                        moved = 0;
                                                    }
                                                    if (moved != 0) {
                                                        sound = 75;
                                                        rewarded = 1;
                                                        points = 10;
                                                        queueEffect(GameProgress.typeSlide, columnToX(selectedCol), rowToY(selectedRow));
                                                    }
                                                    break;
                                                }
                                            case 43:
                                                switch (board.tiles[4][selectedRow][selectedCol]) {
                                                    case 0:
                                                        board.tiles[4][selectedRow][selectedCol] = 270;
                                                        break;
                                                    case 90:
                                                        board.tiles[4][selectedRow][selectedCol] = 0;
                                                        break;
                                                    case 180:
                                                        board.tiles[4][selectedRow][selectedCol] = 90;
                                                        break;
                                                    default:
                                                        board.tiles[4][selectedRow][selectedCol] = 180;
                                                        break;
                                                }
                                                sound = 34;
                                                rewarded = 1;
                                                points = 8;
                                                rotationChanged = true;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 123:
                                        switch (state) {
                                            case 0:
                                            case 1:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 30:
                                                sound = 26;
                                                itemUsed = 1;
                                                points = 1;
                                                break;
                                            case 2:
                                                sound = 20;
                                                points = -5000;
                                                itemUsed = 1;
                                                break;
                                            case 5:
                                            case 21:
                                                sound = 34;
                                                points = 1;
                                                itemUsed = 1;
                                                break;
                                            case 6:
                                            case 47:
                                            case 50:
                                            case 51:
                                            case 52:
                                            case 53:
                                                sendCommand(3, 67, 0, 0);
                                                sound = 20;
                                                points = -100;
                                                itemUsed = 1;
                                                break;
                                            case 32:
                                            case 33:
                                            case 35:
                                            case 49:
                                                sound = 26;
                                                rewarded = 1;
                                                points = 15;
                                                break;
                                            case 43:
                                                sound = 34;
                                                points = 15;
                                                rewarded = 1;
                                                break;
                                            case 48:
                                                sound = 66;
                                                rewarded = 1;
                                                points = level.userLevel * 1000;
                                                nextType = 92;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 124:
                                        switch (state) {
                                            case 48:
                                                {
                                                    sound = 66;
                                                    rewarded = 1;
                                                    sprites.add(newMoveTask(8, selectedCol, selectedRow, 110, 100));
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 125:
                                        switch (state) {
                                            case 55:
                                                sound = 79;
                                                rewarded = 1;
                                                nextType = 0;
                                                seq = new int[3];
                                                seq[0] = 59;
                                                seq[1] = 59;
                                                seq[2] = 59;
                                                points = 7;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 127:
                                        sound = 78;
                                        switch (state) {
                                            case 18:
                                                rewarded = 1;
                                                nextType = 0;
                                                points = 60;
                                                seq = new int[1];
                                                seq[0] = 63;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 128:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, 1));
                                                    break;
                                                }
                                            case 56:
                                                sound = 77;
                                                rewarded = 1;
                                                nextType = 129;
                                                points = 5;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 129:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, 1));
                                                    break;
                                                }
                                            case 12:
                                                if (trySpawnAt(selectedCol, selectedRow, 16, 10)) {
                                                    sound = 76;
                                                    rewarded = 1;
                                                    nextType = 0;
                                                    points = 10;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 130:
                                        sound = 78;
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 131:
                                        switch (state) {
                                            case 5:
                                                sound = 34;
                                                rewarded = 1;
                                                nextType = 43;
                                                points = 4;
                                                break;
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    case 132:
                                        switch (state) {
                                            case 4:
                                                {
                                                    sound = 3;
                                                    itemUsed = 1;
                                                    sprites.add(new Sprite(1, selectedCol, selectedRow,
                                                            columnToX(selectedCol), rowToY(selectedRow), currentTime, 5, 0, 1));
                                                    seq = new int[1];
                                                    seq[0] = 16;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        consume = itemUsed;
                                        break tileReaction;
                                    default:
                                        break;
                                }
                            }
                            consume = itemUsed;
                        }
                        if (points != 0) {
                            spawnParticles(points, columnToX(selectedCol) + halfTile, rowToY(selectedRow) + halfTile, 0);
                        }
                        if (nextType != -1) {
                            setCell(selectedCol, selectedRow, nextType);
                        }
                        if (rewarded == 0) {
                            if (seq != null) {
                                spawnChain(seq, screenX(selectedCol), screenY(selectedRow), 500);
                            }
                        } else {
                            consume = 1;
                            spawnWave(seq, screenX(selectedCol), screenY(selectedRow));
                        }
                        if (consume == 0) {
                            if (sound == 1) {
                                sendCommand(3, 46, 0, 0);
                            } else {
                                sendCommand(3, sound, 0, 0);
                            }
                        } else {
                            sendCommand(3, sound, 0, 0);
                            useItem(state, columnToX(selectedCol), rowToY(selectedRow));
                        }
                    }
                }
                showTouchEffect(screenX(selectedCol), screenY(selectedRow), 100);
                refresh();
            }
        }
    }
}
