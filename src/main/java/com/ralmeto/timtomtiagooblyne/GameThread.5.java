/*
 * Drives a nine-by-nine game board and its side panel from one thread: it lays out the screen,
 * reacts to pieces arriving on cells, and moves play on to the next city or level. Pieces are int
 * records that hold their column at index 1, their row at index 2, an action at index 0, and extra
 * state at 11 and 12. processCell, interactCell and useCell read the board layers: layer 0 holds
 * the decoration, layer 2 a flag and layer 4 a rotation in degrees. From these they queue sprites,
 * timed events, drops and commands, and they set stateChanged or redrawPending for later frames.
 * layoutRects must run before layoutCell, pointToIndex, drawCounters and spawnBurst2, because
 * those read the cellRects, cellSize, columnCount2 and origin values it computes.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Item;
import com.ralmeto.timtomtiagooblyne.board.Message2;
import com.ralmeto.timtomtiagooblyne.board.Sprite;
import com.ralmeto.timtomtiagooblyne.board.TimedEvent;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import java.util.ArrayList;
import java.util.Random;

public class GameThread extends Thread {

	private final int frameDelay;

	/**
	 * Current time for this pass; new sprites, timed events, messages and board timers are all
	 * stamped with it.
	 */
	private long now;

	private Bitmap[] tileBitmaps;

	private final Bitmap.Config bitmapConfig;

	private BitmapCache bitmapCache;

	private int[] boardState;

	private boolean flipped;

	private long bounceStartTime;

	private int canvasWidth;

	private int canvasHeight;

	/**
	 * Slots per line of the inventory panel; layoutRects sets it to 2 or 3.
	 */
	private int columnCount2;

	private boolean redrawPending;

	private boolean stateChanged;

	private boolean bonusRowDone;

	private boolean boardLocked;

	private boolean bonusActive;

	private int forcedAlpha;

	private long freezeDeadline;

	private boolean bonusReady;

	private Rect barRectWide;

	private Rect barRectMedium;

	private Rect barRectTall;

	private Rect barRectSlim;

	private boolean lostRound;

	/** * Направление перехода ячейки */
	private final int[] dirDx;

	/** * Направление перехода ячейки */
	private final int[] dirDy;

	private int animSteps;

	private int animPhase;

	private int counter;

	private GameProgress level;

	private GameBoard board;

	private Random random;

	private ArrayList particles;

	private ArrayList explosions;

	private ArrayList events;

	private ArrayList bursts;

	private ArrayList pendingMoves;

	private ArrayList timedEvents;

	private ArrayList sprites;

	private BonusAnimation bonusAnimation;

	private int originX;

	private int originY;

	private int pageIndex;

	/**
	 * layoutRects fills slots 2 to 20; slot 2 is the inventory panel that pointToIndex and
	 * layoutCell divide into slots, and slot 19 is the counter area used by drawCounters and
	 * spawnBurst2.
	 */
	private Rect[] cellRects;

	/** * Canvas для рисования */
	private Canvas canvas;

	private int gapSize;

	private int labelPadding;

	int boardOffset;

	private int cellSize2;

	private int boardOffsetY;

	private Rect sourceRect;

	private Rect bitmapFullRect;

	private int selectedRow;

	private int selectedCol;

	private long bonusStart;

	private boolean dragging2;

	private int boardLeft;

	private int boardTop;

	private int boardWidth;

	private int boardHeight;

	private boolean dragging;

	private int dragState;

	private Paint bigFillPaint;

	private Paint textPaint;

	private Paint bitmapPaint;

	/**
	 * Shared scratch rectangle; layoutCell and drawCounters overwrite it, so it holds whatever
	 * either of them wrote last.
	 */
	private Rect cellRect;

	private int phase = 0;

	/**
	 * Side of one inventory slot in pixels, derived in layoutRects from the panel size divided by
	 * columnCount2.
	 */
	private int cellSize;

	/** * Отступ от угла ячейки до середины */
	private int cursorOffset;

	private SurfaceHolder surfaceHolder;

	private boolean running;

	private boolean paused;

	/**
	 * Drops are scheduled at the pixel origin of cell (4,4), chosen by userLevel and cityNumber;
	 * for example userLevel 3 with cityNumber 6 passes both the %2 and %3 tests, giving drops
	 * (14,1,300), (1,2,450), (6,1,600), (14,1,750), (2,1,500) and (22,1,900), while userLevel 1 in
	 * city 3 or 5 schedules none.
	 */
	private void startNextLevel(Point screenCenter) {

		forcedAlpha = 0;

		int p0 = columnToX2(4);
		int p1 = rowToY2(4);
		switch (level.userLevel) {

		case 1:

			switch (level.cityNumber) {

			case 1:
				scheduleDrops(6, 1, 300, p0, p1);
				break;

			case 2:
				scheduleDrops(6, 1, 300, p0, p1);
				scheduleDrops(2, 1, 450, p0, p1);
				break;

			case 4:
			case 6:
			case 8:
				scheduleDrops(6, 1, 300, p0, p1);
				scheduleDrops(2, 1, 450, p0, p1);
				break;
			}

			break;

		case 2:
		case 3:
		case 4:
		case 5:
			scheduleDrops(14, 1, 300, p0, p1);
			scheduleDrops(1, 2, 450, p0, p1);
			if (level.cityNumber % 2 == 0) {
				scheduleDrops(6, 1, 600, p0, p1);
				scheduleDrops(14, 1, 750, p0, p1);
			}

			if (level.cityNumber % 3 == 0) {
				scheduleDrops(2, 1, 500, p0, p1);
				if (level.userLevel >= 3)
					scheduleDrops(22, 1, 900, p0, p1);
			}
			break;

		}

		// The screen cell is turned into pixels as boardWidth or boardHeight plus cell times
		// cellSize2 minus cursorOffset, and one typeTwo medal step is credited there.
		spawnBurst2(GameProgress.typeTwo, boardWidth + screenCenter.x * cellSize2
				- cursorOffset, boardHeight + screenCenter.y * cellSize2 - cursorOffset);
		bonusReady = false;
		animPhase = 0;
		animSteps = 2;
		bonusActive = false;
		boardLocked = false;
		bonusRowDone = false;
		bonusStart = 0;
		// Pending moves and timed events are dropped so that nothing queued in the old city is
		// carried into the new one.
		pendingMoves.clear();
		timedEvents.clear();

		// Leveling up depends only on points reaching the cost of the next level; it resets points
		// to zero and the city to 1 and releases tile bitmaps 0 to 2, while a plain city change
		// only increments cityNumber and releases bitmap 1.
		boolean levelUpNeeded = level.userPoint >= GameProgress.levelCost(level.userLevel + 1);
		if (levelUpNeeded) {

			sendCommand(3, 12, 0, 0);

			level.userLevel++;
			events.add(new Message2(1, level.userLevel, now));
			events.add(new Message2(2, 1, now + 1000));
			if (level.userLevel == 2) {
				level.timeLastSkipCity = now - 45000;
			}
			level.cityNumber = 1;
			level.userPoint = 0;
			explosions.clear();
			tileBitmaps[0] = null;
			tileBitmaps[1] = null;
			tileBitmaps[2] = null;
		} else {

			level.cityNumber++;
			tileBitmaps[1] = null;
			events.add(new Message2(2, level.cityNumber, now));
		}

		// The board is reset before level.save and board.save so that the saved state is the fresh
		// board for the new city.
		lostRound = true;
		resetBoard2();

		setState(11);
		phase = 0;
		selectedRow = -1;
		selectedCol = -1;
		dragState = -1;
		level.save();
		board.save();
		bonusAnimation.reset();
		bonusAnimation.update();
		particles.clear();
		setShakeDeadline();
		resetBoard();
	}

	/**
	 * Zeroes the first 17 entries of a piece record, which marks it as empty; the array must have
	 * at least 17 elements.
	 */
	private void clearCell(int[] list) {
		for (int i = 0; i < 17; i++)
			list[i] = 0;
	}

	/**
	 * Example: originX 100, cellSize2 40 and column 4 give 260.
	 */
	private int columnToX2(int column) {
		return originX + cellSize2 * column;
	}

	/**
	 * Acts only from userLevel 21 up. A pending bonusReady forces a spawn; otherwise, once now has
	 * passed freezeDeadline, each call has a 1 in 15 chance, and before that deadline it calls
	 * resetBoard instead. A spawn sets the cell to 132 and starts the animation with a duration of
	 * 10 to 14.
	 */
	private void maybeSpawnBonus2(int p0, int p1) {
		if (level.userLevel >= 21) {

			boolean shouldSpawn = false;

			if (bonusReady) {
				bonusReady = false;
				shouldSpawn = true;
			} else {
				if (now > freezeDeadline) {
					shouldSpawn = random.nextInt(15) == 0;
				} else {
					resetBoard();
				}
			}
			if (shouldSpawn) {

				vibrate(300);
				sendCommand(3, 78, 0, 0);

				setCell(p0, p1, 132);
				bonusAnimation.duration = random.nextInt(5) + 10;
				bonusAnimation.startTime = now;
				bonusAnimation.start(p0, p1);
				bonusAnimation.type = 1;
				bonusAnimation.update();
			}
		}

	}

	/**
	 * Every call advances the medal progress for kind. Only when updateMedal returns true does it
	 * call onItemEmpty medalLevels[kind] times and queue an Item from (p0,p1) to the centre of the
	 * counter area, offset by cursorOffset. redrawPending is set either way.
	 */
	private void spawnBurst2(int kind, int p0, int p1) {
		level.medalProgress[kind]++;

		boolean shouldSpawn = level.updateMedal(kind);
		if (shouldSpawn) {

			int count = level.medalLevels[kind];
			for (int i = 0; i < count; i++) {
				onItemEmpty(kind, cellRects[19].centerX() - boardLeft, cellRects[19].centerY()
						- boardLeft);

			}
			bursts.add(new Item(kind, count, p0, p1, cellRects[19].centerX()
					- cursorOffset, cellRects[19].centerY() - cursorOffset, now));
		}
		redrawPending = true;
	}

	/**
	 * Handles a piece that lands on column cell[1], row cell[2]. A record whose cell[11] has
	 * reached the current userLevel, outside the centre row and column, becomes a sprite and is
	 * emptied. A flag in layer 2 starts a delayed move instead. Otherwise the decoration in layer
	 * 0 picks the reaction.
	 */
	private void processCell(int[] cell) {

		int c = cell[1];
		int r = cell[2];

		int lastState = cell[11];

		if (lastState >= level.userLevel && c != 4 && r != 4) {
			sprites.add(new Sprite(8, c, r, columnToX(c), rowToY(r), now, 20,
					44, 0));
			clearCell(cell);
			stateChanged = true;
			return;
		}

		if (board.tiles[2][r][c] == 1) {
			launchDelayedMove(cell, c, r);
			return;
		}

		int decoration = board.tiles[0][r][c];

		switch (decoration) {

		case 0:

			// The empty centre cell (4,4) has no reaction.
			if (c == 4 && r == 4) {
				break;
			}

			sendCommand(3, 59, 0, 0);

			// cityNumber % 4 picks the id set; city 6 gives 2, so idSetF. Remainder 3 only spawns
			// at userLevel 23 or above, and it also stores a random rotation of 0, 90, 180 or 270
			// in layer 4.
			switch (level.cityNumber % 4) {

			case 0:
				sprites.add(newMoveTask(8, c, r, GameProgress.idSetD
						[random.nextInt(GameProgress.idSetD.length)], random
						.nextInt(30) + 1));
				break;

			case 1:
				sprites.add(newMoveTask(8, c, r, GameProgress.idSetE
						[random.nextInt(GameProgress.idSetE.length)], random
						.nextInt(30) + 1));
				break;

			case 2:
				sprites.add(newMoveTask(8, c, r, GameProgress.idSetF
						[random.nextInt(GameProgress.idSetF.length)], random
						.nextInt(30) + 1));
				break;

			case 3:

				if (level.userLevel >= 23) {

					sprites.add(newMoveTask(8, c, r, 128, random
							.nextInt(30) + 1));

					board.tiles[4][r][c] = random.nextInt(4) * 90;
				}

				break;
			}
			break;

		case 1:
		case 41:
		case 43:
		case 53:
		case 58:
		case 59:
		case 60:
		case 64:
		case 66:
		case 67:
		case 121:
		case 122:
		case 123:

			sendCommand(3, 49, 0, 0);

			// The delay falls between 10000 and 59999 in the units of now, the state is 0 or 1,
			// and the object id is 1 to 3.
			int delay = random.nextInt(50000) + 10000;
			int state = random.nextInt(2);
			int objectId = random.nextInt(3) + 1;
			timedEvents.add(new TimedEvent(2, now, delay, c, r, new int[] {
					state, objectId }));
			break;

		case 8:
			sendCommand(3, 6, 0, 0);
			sprites.add(newMoveTask(1, c, r, 0, random.nextInt(10) + 1));
			break;

		case 17:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 18, 30));
			break;

		case 24:

			// trySpawnAt returns false when every record slot is taken; the decoration is then
			// kept and only a successful spawn clears the tile.
			boolean review = trySpawnAt(c, r, 10, 20);
			if (review) {
				sendCommand(3, 50, 0, 0);
				setCell(c, r, 0);
			}
			break;

		case 27:
		case 29:
		case 30:

			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 90, 500));
			break;

		case 28:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 65, 30));
			break;

		case 35:
		case 51:

			launchDelayedMove(cell, c, r);
			break;

		case 37:
		case 62:
		case 81:
		case 85:
		case 92:

			// A count of 5 marks a cell that is already armed, so a second piece does not reset
			// its stamp; the stamp is drawn from 10000 to 39999.
			if (board.counts[r][c] == 5) {
				break;
			}

			sendCommand(3, 60, 0, 0);

			board.counts[r][c] = 5;
			board.stamps[r][c] = random.nextInt(30000) + 10000;
			board.timers[r][c] = now;
			break;

		case 39:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 40, 30));
			break;

		case 50:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 52, 30));
			break;

		case 55:

			boolean spawn = trySpawnAt(c, r, 3, 20);
			if (spawn) {
				sendCommand(3, 10, 0, 0);
				setCell(c, r, 0);
			}
			break;

		case 63:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 62, 30));
			break;

		case 75:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 76, 30));
			break;

		case 77:
			sendCommand(3, 60, 0, 0);
			sprites.add(newMoveTask(8, c, r, 16, 30));
			break;

		case 82:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 81, 30));
			break;

		case 84:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 83, 30));
			break;

		case 94:
			sendCommand(3, 9, 0, 0);
			sprites.add(newMoveTask(8, c, r, 95, 30));
			break;

		case 99:
		case 102:

			// The spawn parameter runs from 50 to 149. On success, only layer 0 is cleared
			// directly, without going through setCell.
			boolean success = trySpawnAt(c, r, 11, random.nextInt(100) + 50);
			if (success) {
				sendCommand(3, 38, 0, 0);
				board.tiles[0][r][c] = 0;
			}
			break;

		case 108:
			sendCommand(3, 72, 0, 0);
			break;

		case 111:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 112, 3));
			break;

		case 112:
			sendCommand(3, 21, 0, 0);
			sprites.add(newMoveTask(8, c, r, 111, 3));
			break;

		// Decoration 128 is placed by the empty-cell case only in cities where cityNumber % 4 is
		// 3; in every other city it turns into 129.
		case 128:
			if (level.cityNumber % 4 != 3) {
				sendCommand(3, 77, 0, 0);
				sprites.add(newMoveTask(8, c, r, 129, 30));
			}
			break;

		case 130:
			sendCommand(3, 78, 0, 0);
			break;
		}
	}

	/**
	 * Returns false whenever dragging is set. Otherwise it returns false only when running is
	 * false, paused is true and dragging2 is true all at once.
	 */
	private boolean isActive() {
		return (running || !paused || !dragging2) && !dragging;
	}

	/**
	 * Takes a free record slot, sets its facing, type (slot 0) and parameter (slot 9), and then
	 * places it with advancePiece. Type 16 maps the tile rotation 90 to 0, 270 to 1 and 0 to 3,
	 * with any other value such as 180 giving 2; other types get a random facing from 0 to 3. The
	 * return value tells whether a slot was found.
	 */
	private boolean trySpawnAt(int col, int row, int type, int param2) {

		int index = findFreeSlot();
		boolean spawned = index != -1;
		if (spawned) {

			int[] slot = board.records[index];
			switch (type) {

			case 16:
				// Facing is taken from the tile's rotation in degrees
				switch (board.tiles[4][row][col]) {

				case 90:
					slot[6] = 0;
					break;

				case 270:
					slot[6] = 1;
					break;

				case 0:
					slot[6] = 3;
					break;

				default:
					slot[6] = 2;
					break;
				}
				break;

			default:
				slot[6] = random.nextInt(4);
				break;
			}

			slot[0] = type;
			slot[9] = param2;

			advancePiece(index, col, row, true);
		}

		return spawned;
	}

	private int rowToY2(int row) {
		return originY + cellSize2 * row;
	}

	private void restoreState() {

		level = ApplicationGooblyne.getData();
		// If the saved board cannot be loaded, a fresh board is built so that play can continue.
		if (!board.load()) {
			resetBoard2();
		}
		bonusAnimation.refresh();
		tileBitmaps[3] = null;
	}

	/**
	 * Draws one medal bitmap per item type in a grid of tiles a quarter of the counter area's
	 * width. The cursor moves only when a bitmap exists, but the row wraps after each type index
	 * with remainder 3, not after a count of drawn tiles.
	 */
	private void drawCounters(int baseX, int baseY) {

		int tileSize = cellRects[19].width() / 4;

		int x = baseX;
		int y = baseY;

		// Four counters per row
		for (int type = 0; type < GameProgress.ITEM_TYPE_COUNT; type++) {

			Bitmap bmp = bitmapCache.get(type, level.medalLevels[type]);
			if (bmp != null) {

				cellRect.set(x, y, x + tileSize, y + tileSize);
				canvas.drawBitmap(bmp, sourceRect, cellRect, bitmapPaint);

				if (type % 4 == 3) {
					x = baseX;
					y += tileSize;
				} else {
					x += tileSize;
				}
			}
		}
	}

	/**
	 * Negative coordinates are replaced by boardLeft. An amount of zero adds no particle, while
	 * negative amounts such as -500 are passed on.
	 */
	private void spawnParticles(int p1, int p2, int p3, int p4) {

		if (p2 < 0) {
			p2 = boardLeft;
		}
		if (p3 < 0) {
			p3 = boardLeft;
		}

		if (p1 != 0) {
			addParticle(p1, p2, p3, p4);
		}
	}

	/**
	 * Applies a piece's action to its cell within the 9x9 grid; coordinates outside it are
	 * ignored. The decoration and the action in cell[0] together decide the effect, and cell[12]
	 * records what happened so that later pieces can react to it.
	 */
	private void interactCell(int[] cell) {

		int c = cell[1];
		int r = cell[2];

		if (c < 0 || r < 0 || c >= 9 || r >= 9) {
			return;
		}

		int decoration = board.tiles[0][r][c];

		switch (decoration) {

		case 1:

			if (cell[0] != 15) {
				break;
			}

			spawnParticles(500, columnToX(c) + boardLeft,
					rowToY(r) + boardLeft, 0);

			sendCommand(3, 12, 0, 0);
			vibrate(200);

			cell[12] = 1;
			setState(12);
			// Clears the centre tile and records 1 in cell[12]; the branch for decorations 35, 44
			// and 51 puts 1 back at the centre when a record carrying that mark arrives.
			board.tiles[0][4][4] = 0;

			phase = 0;
			dragState = -1;
			selectedRow = -1;
			selectedCol = -1;

			// Every cell with count 1 or 2 is moved to 3 and its timer restarted at now.
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {

					switch (board.counts[y][x]) {
					case 1:
					case 2:
						board.counts[y][x] = 3;
						board.timers[y][x] = now;
						break;

					default:
						break;
					}
				}
			}

			stateChanged = true;
			break;

		case 4:
		case 5:
		case 6:

			if (cell[0] != 14) {
				break;
			}
			spawnParticles(30, columnToX(c) + boardLeft, rowToY(r) + boardLeft, 0);
			sendCommand(3, 89, 0, 0);
			cell[12] = 4;
			setCell(c, r, 0);
			stateChanged = true;
			break;

		case 35:
		case 44:
		case 51:

			if (cell[12] == 1) {
				board.tiles[0][4][4] = 1;
				setState(0);
				vibrate(500);
				spawnParticles(-500, columnToX(c) + boardLeft, rowToY(r) + boardLeft, 0);
			}
			sendCommand(3, 6, 0, 0);

			Sprite item = new Sprite(2, c, r, columnToX(c), rowToY(r), now,
					20, -1, 0);
			item.alive = false;
			sprites.add(item);
			clearCell(cell);
			stateChanged = true;
			break;
		}

		// Runs after the decoration switch. A record emptied above has action 0 by now, so this
		// block is skipped for it.
		int action = cell[0];
		if (action == 12) {

			// Only an armed cell, with count 5, is cleared. Its decoration is copied into cell[12]
			// and its count returned to 0.
			if (board.counts[r][c] == 5) {
				spawnParticles(60, columnToX(c) + boardLeft, rowToY(r) + boardLeft, 0);
				sendCommand(3, 89, 0, 0);
				cell[12] = decoration;
				setCell(c, r, 0);
				board.counts[r][c] = 0;
				stateChanged = true;
			}
		}
	}

	/**
	 * Works only while bonusActive is set. The rotation becomes a direction index through % 360 /
	 * 45 % 8, so 270 gives 6, and dirDx and dirDy then give the neighbour. The neighbour must lie
	 * inside the grid and not already hold type; it is given zero count and rotation and then set
	 * to type. Returns true only when a cell was changed.
	 */
	private boolean pushCell(int col, int row, int type) {

		if (bonusActive) {
			// Rotation in degrees, reduced to one of eight directions
			int dir = board.tiles[4][row][col] % 360 / 45 % 8;
			int dx = col + dirDx[dir];
			int dy = row + dirDy[dir];
			if (isInsideGrid(dx, dy) && board.tiles[0][dy][dx] != type) {

				board.counts[dy][dx] = 0;
				board.tiles[4][dy][dx] = 0;

				setCell(dx, dy, type);
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a touch point to an inventory slot. Not flipped, with boardOffset 0, cellSize 150,
	 * columnCount2 2 and panel top 0, the point (350,160) gives 2*2+1 = 5. Points at or before
	 * boardOffset, or results outside 0 to 65, give -1.
	 */
	private int pointToIndex(int x, int y) {

		int index;
		if (flipped) {

			if ((y - boardOffset) > 0) {
				index = columnCount2 * ((y - boardOffset) / cellSize)
						+ ((x - cellRects[2].left) / cellSize);
			} else {
				index = -1;
			}
		} else {

			if ((x - boardOffset) > 0) {
				index = columnCount2 * ((x - boardOffset) / cellSize)
						+ ((y - cellRects[2].top) / cellSize);
			} else {
				index = -1;
			}
		}

		if (index < 0 || index >= 66) {
			index = -1;
		}

		return index;
	}

	/**
	 * Euclidean distance rounded down plus one, so it is never below 1; (0,0) to (3,4) gives 6.
	 */
	private int distance(int x1, int y1, int x2, int y2) {

		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		return (int) Math.sqrt(dx * dx + dy * dy) + 1;
	}

	private Sprite newItem(int type, int c, int r) {
		return new Sprite(type, c, r, columnToX(c), rowToY(r), now, 20, 0, 0);
	}

	/**
	 * Splits the canvas into the inventory panel (cellRects[2]) and the rest (cellRects[3]);
	 * inventoryOnBottom decides which one comes first and flipped decides whether the split runs
	 * along x or y. It then sizes the slots, scales the bars, and places squares 12 to 16, then 20
	 * and 19, and the drawing origin.
	 */
	private void layoutRects() {

		int extra1 = 0;
		int extra2 = 0;

		if (level.inventoryOnBottom) {

			if (flipped) {
				cellRects[2].set(boardWidth + boardTop, 0, canvasWidth, canvasHeight);
				cellRects[3].set(0, 0, boardWidth, canvasHeight);
			} else {
				cellRects[2].set(0, boardHeight + boardTop, canvasWidth, canvasHeight);
				cellRects[3].set(0, 0, canvasWidth, boardHeight);
			}

		} else {

			if (flipped) {
				cellRects[2].set(0, 0, boardWidth, canvasHeight);
				cellRects[3].set(boardWidth + boardTop, 0, canvasWidth, canvasHeight);
			} else {
				cellRects[2].set(0, 0, canvasWidth, boardHeight);
				cellRects[3].set(0, boardHeight + boardTop, canvasWidth, canvasHeight);
			}
		}

		// Three slots per line are kept only on a large screen where the slot would still be at
		// least 120 pixels; a panel 300 high gives 100, so it falls back to 2 slots of 150.
		columnCount2 = 3;
		if (flipped) {
			cellSize = cellRects[2].width() / columnCount2;
		} else {
			cellSize = cellRects[2].height() / columnCount2;
		}
		if (!ApplicationGooblyne.isLargeScreen() || cellSize < 120) {
			columnCount2 = 2;
			if (flipped) {
				cellSize = cellRects[2].width() / columnCount2;
			} else {
				cellSize = cellRects[2].height() / columnCount2;
			}
		}

		cursorOffset = cellSize / 2;

		boardOffsetY = cellSize * 2;

		// Bar images are scaled to the panel, keeping their aspect ratio
		if (flipped) {

			Rect rect;
			if (level.inventoryOnBottom) {
				rect = cellRects[3];
			} else {
				rect = cellRects[2];
			}
			cellRects[4].set(rect.left, rect.top, rect.right,
					(int) ((float) rect.width() / barRectWide.width() * barRectWide.height()));
			cellRects[5].set(rect.left, rect.bottom
					- (int) ((float) rect.width() / barRectMedium.width() * barRectMedium.height()),
					rect.right, rect.bottom);
			// Strips 32 pixels thick line the two edges, the far one shifted inward by 9.
			cellRects[8].set(rect.left, rect.top, rect.left + 32, rect.bottom);
			cellRects[9].set(rect.right - 9, rect.top, rect.right + 32 - 9, rect.bottom);

			Rect otherRect;
			if (level.inventoryOnBottom) {
				otherRect = cellRects[2];
			} else {
				otherRect = cellRects[3];
			}
			cellRects[6].set(otherRect.left, otherRect.top, otherRect.right,
					(int) ((float) otherRect.width() / barRectWide.width() * barRectWide.height()));
			cellRects[7].set(otherRect.left, otherRect.bottom
					- (int) ((float) otherRect.width() / barRectMedium.width() * barRectMedium.height()),
					otherRect.right, otherRect.bottom);
			cellRects[10].set(otherRect.left, otherRect.top, otherRect.left + 32, otherRect.bottom);
			cellRects[11].set(otherRect.right - 9, otherRect.top, otherRect.right + 32 - 9, otherRect.bottom);

		} else {

			Rect rect;
			if (level.inventoryOnBottom) {
				rect = cellRects[3];
			} else {
				rect = cellRects[2];
			}
			cellRects[4].set(rect.left, rect.top,
					(int) ((float) rect.height() / barRectTall.height() * barRectTall.width()), rect.bottom);
			cellRects[5].set(rect.right
					- (int) ((float) rect.height() / barRectSlim.height() * barRectSlim.width()),
					rect.top, rect.right, rect.bottom);
			cellRects[8].set(rect.left, rect.bottom - 9, rect.right, rect.bottom + 32 - 9);
			cellRects[9].set(rect.left, rect.top, rect.right, rect.top + 32);

			Rect otherRect;
			if (level.inventoryOnBottom) {
				otherRect = cellRects[2];
			} else {
				otherRect = cellRects[3];
			}
			cellRects[6].set(otherRect.left, otherRect.top,
					(int) ((float) otherRect.height() / barRectTall.height() * barRectTall.width()), otherRect.bottom);
			cellRects[7].set(otherRect.right
					- (int) ((float) otherRect.height() / barRectSlim.height() * barRectSlim.width()),
					otherRect.top, otherRect.right, otherRect.bottom);
			cellRects[10].set(otherRect.left, otherRect.bottom - 9, otherRect.right, otherRect.bottom + 32 - 9);
			cellRects[11].set(otherRect.left, otherRect.top, otherRect.right, otherRect.top + 32);
		}

		if (flipped) {
			extra2 = cellRects[4].height() / 2;
		} else {
			extra1 = cellRects[4].width() / 2;
		}

		// The square area is inset by labelPadding and by half of bar 4 along the split axis.
		int squareL = labelPadding + cellRects[3].left + extra1;
		int squareT = labelPadding + cellRects[3].top + extra2;
		int squareR = -labelPadding + cellRects[3].right - extra1;
		int squareB = -labelPadding + cellRects[3].bottom - extra2;

		int squareW = 0;
		int squareH = 0;

		if (flipped) {
			// Each square takes half of the available span minus gapSize; a span of 400 with a gap
			// of 10 gives 190.
			squareW = (squareR - squareL) / 2 - gapSize;
			squareH = squareW;
		} else {
			squareH = (squareB - squareT) / 2 - gapSize;
			squareW = squareH;
		}

		cellRects[12].set(squareL, squareT, squareL + squareW, squareT + squareH);
		cellRects[13].set(squareL + squareW + labelPadding, squareT, squareL + 2 * squareW + labelPadding, squareT + squareH);

		if (flipped) {

			if (level.inventoryOnBottom) {
				cellRects[15].set(squareL, squareB - squareH, squareL + squareW, squareB);
				cellRects[16].set(labelPadding + squareL + squareW, squareB - squareH, labelPadding + squareL + 2 * squareW, squareB);
			} else {
				cellRects[16].set(squareL, squareB - squareH, squareL + squareW, squareB);
				cellRects[15].set(labelPadding + squareL + squareW, squareB - squareH, labelPadding + squareL + 2 * squareW, squareB);
			}
		} else {
			if (level.inventoryOnBottom) {
				cellRects[15].set(squareR - squareW, squareT, squareR, squareT + squareH);
				cellRects[16].set(squareR - squareW, labelPadding + squareT + squareH, squareR, labelPadding + squareT + 2 * squareH);
			} else {
				cellRects[15].set(squareR - squareW, squareB - squareH, squareR, squareB);
				cellRects[16].set(squareR - squareW, -labelPadding + squareB - 2 * squareH, squareR, -labelPadding + squareB - squareH);
			}
		}

		cellRects[14].set(squareL, labelPadding + squareT + squareH, labelPadding + squareL + 2 * squareW, labelPadding + squareT + 2 * squareH);

		int w;
		int h;
		int wUnit;
		int hUnit;
		if (flipped) {
			wUnit = cellRects[14].left;
			hUnit = labelPadding + cellRects[14].bottom;
			w = wUnit + cellRects[14].width();
			h = hUnit + cellRects[14].height();
		} else {
			wUnit = labelPadding + cellRects[13].right;
			hUnit = cellRects[13].top;
			w = wUnit + cellRects[14].width();
			h = hUnit + cellRects[14].height();
		}

		// Rect 20 sits beside square 13, or below square 14 when flipped, and rect 19 sits
		// directly below rect 20; both are the size of square 14.
		cellRects[20].set(wUnit, hUnit, w, h);
		wUnit = cellRects[20].left;
		hUnit = labelPadding + cellRects[20].bottom;
		w = wUnit + cellRects[14].width();
		h = hUnit + cellRects[14].height();
		cellRects[19].set(wUnit, hUnit, w, h);
		// Origin for columnToX2 and rowToY2, pulled back by cursorOffset so that coordinates point
		// at a cell's corner.
		originX = boardWidth + boardLeft - cursorOffset;
		originY = boardHeight + boardLeft - cursorOffset;
	}

	/**
	 * Writes the pixel rectangle of inventory slot index into cellRect. Not flipped, index 5 with
	 * columnCount2 2 and cellSize 150 lands 300 to the right of boardOffset plus the panel's left
	 * edge and 150 below its top.
	 */
	private void layoutCell(int index) {
		int x;
		int y;
		if (flipped) {
			x = cellRects[2].left + (index % columnCount2) * cellSize;
			y = boardOffset + cellRects[2].top + (index / columnCount2) * cellSize;
		} else {
			x = boardOffset + cellRects[2].left + (index / columnCount2) * cellSize;
			y = cellRects[2].top + (index % columnCount2) * cellSize;
		}
		cellRect.set(x, y, x + cellSize, y + cellSize);
	}

	private void useCell(int[] list) {

		int c = list[1];
		int r = list[2];

		// A flag in layer 2 starts a move at once, ahead of any decoration handling.
		if (board.tiles[2][r][c] == 1) {
			launchMove(list, c, r);
			return;
		}

		int decoration = board.tiles[0][r][c];

		switch (decoration) {

		case 35:
		case 44:
		case 51:
			launchMove(list, c, r);
			break;

		case 47:
			sendCommand(3, 10, 0, 0);
			scheduleDrops(20, 1, 2000, columnToX2(c), rowToY2(r));
			// The particle position is read from the shared cellRect, not from cell (c,r).
			spawnParticles(200, cellRect.centerX(), cellRect.centerY(), 250);
			setCell(c, r, 39);
			break;

		case 130:
			sendCommand(3, 78, 0, 0);
			break;
		}
	}

	/**
	 * Restarts the bounce timer at now before switching to state 5.
	 */
	private void resetTimer() {
		bounceStartTime = now;
		setState(5);
	}
}
