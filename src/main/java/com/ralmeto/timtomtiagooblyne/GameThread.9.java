/*
 * Runs the drawing and input handling for a 9 by 9 board game drawn on a SurfaceHolder. run loops
 * on this thread: it waits on the instance monitor while isActive() returns true, then stamps now,
 * locks the canvas and calls updateFrame under the holder's lock. Touch and fling callbacks change
 * fields the frame code reads, such as touchPoint, phase, dragState, the selection and
 * board.counts and timers. The lifecycle methods set flags under the same monitor and call notify
 * to wake the waiting loop. setSize must run before any drawing or touch handling, because it
 * computes cellSize, the board margins and the cellRects those paths depend on.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.Effect;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Record;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.Interpolator;
import java.util.ArrayList;
import java.util.Random;

/**
 * The monitor of this instance guards the flags the lifecycle methods change and run waits on.
 */
public class GameThread extends Thread {
	
	/**
	 * Board arrays are indexed [row][col], each from 0 to 8, and the cell (4,4) serves as the
	 * centre cell.
	 */
	static final int GRID_SIZE = 9;

	int boardOffset;             // scroll offset of the inventory strip
	private long now;            // time of the current frame
	/**
	 * Start time of the frog's hop; each path step lasts 350 ms from here.
	 */
	private long lastActionTime;
	private long bonusStart;
	private int messageY;
	private int framesPerRow;
	private float scaleX;
	private float scaleY;
	private int fadeLevel;
	private boolean running;
	private boolean paused;
	private Canvas canvas;
	/**
	 * Side of one cell in pixels: the short side of the surface divided by GRID_SIZE.
	 */
	private int cellSize;
	/**
	 * Half a cell, added to a cell's origin to reach its centre and used as the centre circle's
	 * radius.
	 */
	private int boardLeft;
	/**
	 * Side length of the whole board in pixels, cellSize * GRID_SIZE.
	 */
	private int boardTop;
	/**
	 * Horizontal margin left of the board, subtracted from touch x before dividing by cellSize.
	 */
	private int boardWidth;
	/**
	 * Vertical margin above the board, subtracted from touch y before dividing by cellSize.
	 */
	private int boardHeight;
	/**
	 * Touch phase in mode 0: 0 idle, 1 the touch began in the inventory strip, 2 an item is being
	 * dragged past the strip's edge.
	 */
	private int phase = 0;
	private int displayMode = 0;
	private final int frameDelay;
	private Bitmap[] tileBitmaps;
	private final Bitmap.Config bitmapConfig;
	private int[] boardState;
	private boolean flipped;     // landscape layout
	private int bounceFrames;
	private int bounceIconIndex;
	private int bounceX;
	private int bounceY;
	private long bounceStartTime;
	private int lastTile;
	/**
	 * 2 when cellSize is at most 80, otherwise 1; every source rect and decoded bitmap is divided
	 * by it.
	 */
	private int imageScaleDivisor;
	private float speedFactor;
	private int scoreA;
	private int scoreB;
	private Thread helperThread;
	boolean soundOn;
	private boolean stateChanged;
	private int flashColor;
	private int flashKind;
	private boolean hasPending;
	private Bitmap previewBitmap; // decoded frog sprite strip
	private int previewIndex;
	private int bonusCount;
	private long bonusTime;
	private int forcedAlpha;
	private boolean bonusReady;
	private Rect greySquareRect;
	private Rect labelRect;
	private Rect labelRect2;
	private Rect stripRect;
	private Rect cellDestRect;
	private Rect cellSourceRect;
	private long endTime;         // time of the last touch down
	private int streak;
	private SurfaceHolder surfaceHolder;
	private int counter;
	private float density;
	private Interpolator interpolator;
	private GameProgress level;
	private GameBoard board;
	private BitmapCache bitmapCache;
	private Random random;
	private ArrayList particles;  // path points
	private ArrayList explosions;
	private ArrayList badges;
	private ArrayList dustClouds;
	private BonusAnimation bonusAnimation;
	private int elementIndex;
	/**
	 * Layout rects by index: 0 the surface, 1 the board band, 2 the inventory strip, 21 a frame
	 * centred on the origin, 22 the frame's source size, 26 cellRects[24] scaled and centred on
	 * the board.
	 */
	private Rect[] cellRects;
	private int sizeSixty;
	private int sizeThirty;
	private Rect sourceRect;
	private Rect bitmapFullRect;
	private Rect fullRect;
	/**
	 * -1 together with selectedCol means no board cell is highlighted during a drag.
	 */
	private int selectedRow;
	private int selectedCol;
	private int bonusCount2;      // surface height
	private int pageIndex;        // surface width
	private boolean dragging2;
	private boolean dragging;     // set to end the run loop
	/**
	 * Inventory index of the item picked up on touch down, or -1 when none.
	 */
	private int dragState;
	private PointF touchPoint;
	private Paint labelPaint;
	private Paint boldLabelPaint;
	private float bigTextSize;
	private Paint countPaint;
	private Paint bigStrokePaint;
	private Paint strokePaint;
	private Paint fillPaintA;
	private Paint flashPaint;
	private Paint dimPaint;
	private Paint bitmapPaint;
	private Rect cellRect;
	private Rect spriteRect;
	private Rect scratchRectC;

	/**
	 * Draws one frame of the frog hop while displayMode is 1, following the points stored in
	 * particles.
	 */
	private void animateFrog() {
		Point entry;
		switch (displayMode) {
		case 1: { // frog hops along the points in particles
			// The 350 ms step picks the current segment; for example 1000 ms after the start gives
			// 2, a hop from point 2 to point 3.
			int elapsed = (int) ((now - lastActionTime) / 350);
			int n = particles.size();
			// Past the last segment the hop is over, so the last point is handled and the next
			// level starts.
			if (elapsed >= n - 1) {
				entry = (Point) particles.get(n - 1);
				tryMoveFrom(entry);
				startNextLevel(entry);
				break;
			}
			entry = (Point) particles.get(elapsed);
			Point entry2 = (Point) particles.get(elapsed + 1);
			// On success the centre tile becomes 1 and every empty tile turns into 8 with
			// staggered timers: the third empty cell found gets now + 140.
			if (tryMoveFrom(entry)) {	
				sendCommand(3, 40, 0, 0);
				board.tiles[0][4][4] = 1;
				bonusStart = now;
				flashColor = Color.RED;
				int idx = 0;
				for (int r = 0; r < GRID_SIZE; r++) {
					for (int c = 0; c < GRID_SIZE; c++) {
						if (board.tiles[0][r][c] == 0) {
							board.tiles[0][r][c] = 8;
							board.counts[r][c] = 4;
							board.timers[r][c] = now + 70 * idx++;
						}
					}
				}
				stateChanged = true;
				particles.clear();
				setState(0);
				break;
				
			}
			// The first of these checks that returns true ends this frame without drawing the
			// frog.
			if (setupCornerTraps(entry)) break;
			if (activateLine(entry)) break;
			if (tryStartAt(entry)) break;
			// Outside the current 350 ms window nothing is drawn.
			if (!interpolator.isRunning(lastActionTime + elapsed * 350, now, 350L)) {
				break;
			}
			// lastTile makes the particles and the sound command fire once per step, not once per
			// frame.
			if (elapsed != lastTile) {
				lastTile = elapsed;
				spawnParticles(elapsed, boardLeft + columnToX(entry.x), boardLeft + rowToY(entry.y), 0);
				sendCommand(3, 63, 0, 0);
			}
			int lx = (int) interpolator.interpolate((float) columnToX(entry.x), (float) columnToX(entry2.x), 5);
			int ly = (int) interpolator.interpolate((float) rowToY(entry.y), (float) rowToY(entry2.y), 5);
			spriteRect.set(lx, ly, cellSize + lx, cellSize + ly);

			// Direction from the next point: greater x gives 3, smaller x gives 4, greater y gives
			// 2, otherwise 1.
			int dir = 0;
			if (entry2.x > entry.x) dir = 3; else if (entry2.x < entry.x) dir = 4;
			else if (entry2.y > entry.y) dir = 2; else dir = 1;
			int y;
			switch (dir) {
			case 0: y = 7; break;
			default:
				dir--;
				// Each direction owns five sprite frames, and previewIndex % 8 adds
				// 1,0,1,2,3,4,3,2; for example direction 3 with previewIndex 5 gives frame 2*5+4 =
				// 14.
				y = dir * 5;
				switch (previewIndex % 8) {
				case 0: y++; break;
				case 2: y++; break;
				case 3: y += 2; break;
				case 4: y += 3; break;
				case 5: y += 4; break;
				case 6: y += 3; break;
				case 7: y += 2; break;
				}
				break;
			}
			// The sprite strip is decoded on first use, downsampled by imageScaleDivisor when that
			// is 2.
			if (previewBitmap == null) {
				if (imageScaleDivisor == 1) {
					previewBitmap = BitmapFactory.decodeResource(
							ApplicationGooblyne.getContext().getResources(), R.drawable.frog);
				} else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = imageScaleDivisor;
					previewBitmap = BitmapFactory.decodeResource(
							ApplicationGooblyne.getContext().getResources(), R.drawable.frog, opts);
				}
			}
			int w = previewBitmap.getWidth();
			// Frames are squares as wide as the bitmap, stacked top to bottom, so frame y starts
			// at y * width.
			int sy = y * w;
			cellRect.set(0, sy, w, sy + w);
			canvas.drawBitmap(previewBitmap, cellRect, spriteRect, bitmapPaint);
			previewIndex++;
			if (previewIndex == 8) previewIndex = 0;
			break;
		}
	  default:
		  break;
	  }
	}

	/**
	 * Starts the tap bounce for the touched board cell or inventory slot.
	 */

	private void handleTap(int x, int y) {
		boolean started = false;
		if (cellRects[1].contains(x, y)) {
			// Cell from the margin-corrected position; for example boardWidth 60, cellSize 80, x
			// 250 gives column 2.
			int col = (x - boardWidth) / cellSize;
			int row = (y - boardHeight) / cellSize;
			// Priority: a piece (5 frames), then a bonus path cell (icon 22, 6 frames), then a
			// non-zero tile (1 frame).
			bounceIconIndex = pieceAt(col, row);
			if (bounceIconIndex != 0) {
				bounceFrames = 5;
				bounceX = boardLeft + columnToX(col);
				bounceY = boardLeft + rowToY(row);
				started = true;
			} else if (isOnPath(col, row)) {
				bounceIconIndex = 22;
				bounceFrames = 6;
				bounceX = boardLeft + columnToX(col);
				bounceY = boardLeft + rowToY(row);
				started = true;
			} else {
				bounceIconIndex = board.tiles[0][row][col];
				if (bounceIconIndex != 0) {
					bounceFrames = 1;
					bounceX = boardLeft + columnToX(col);
					bounceY = boardLeft + rowToY(row);
					started = true;
				}
			}
		} else if (cellRects[2].contains(x, y)) {
			// In the strip the bounce centres on the slot's rect, which layoutCell leaves in
			// cellRect.
			int idx = pointToIndex(x, y);
			if (idx != -1) {
				bounceFrames = 2;
				bounceIconIndex = idx;
				layoutCell(idx);
				bounceX = cellRect.centerX();
				bounceY = cellRect.centerY();
				started = true;
			}
		}
		if (started) {
			sendCommand(3, 1, 0, 0);
			bounceStartTime = now;
			// Random tilt from -30 to 29; the bounce starts from now in state 3.
			scaleX = random.nextInt(60) - 30;
			scaleY = 0;
			setState(3);
		}
	}

	/** Picks a random id from GameProgress.idSetB that isStageOpen accepts. */

	private int pickRandomTile() {
		// Each try draws uniformly from idSetB; the loop ends only when isStageOpen accepts the
		// id.
		while (true) {
			int id = GameProgress.idSetB[random.nextInt(GameProgress.idSetB.length)];
			if (isStageOpen(id)) return id;
		}
	}

	/** True if the cell is on the bonus animation's path (its first point excluded). */

	private boolean isOnPath(int col, int row) {
		// State 0 means there is no bonus animation, so no cell counts as on its path.
		if (bonusAnimation.state != 0) {
			int n = bonusAnimation.path.size();
			for (int i = 1; i < n; i++) {
				Point p = (Point) bonusAnimation.path.get(i);
				if (p.x == col && p.y == row) return true;
			}
		}
		return false;
	}

	/** Draws the board: grid lines, the path, the cells in layers and the border strips.
	 *  Spawns items when enough bonus cells were counted and the cooldown has passed. */

	private void updatePopups() {
		// bonusCount is zeroed before the cell passes and tested against the threshold after them.
		bonusCount = 0;
		drawBoard();
		dimPaint.setARGB(60, 0, 20, 0);
		for (int i = 0; i < GRID_SIZE; i++) {
			int y = rowToY(i);
			canvas.drawLine(cellRects[1].left, y, cellRects[1].right, y, dimPaint);
			int x = columnToX(i);
			canvas.drawLine(x, cellRects[1].top, x, cellRects[1].bottom, dimPaint);
		}
		flashPaint.setARGB(0x80, 0x28, 0xF0, 0x14);
		// The centre cell gets a circle of radius half a cell; path points get a quarter cell, for
		// example 20 px when cellSize is 80.
		canvas.drawCircle(boardLeft + columnToX(4), boardLeft + rowToY(4), boardLeft, flashPaint);
		// Integer division happens before the float conversion, so an odd boardLeft loses its
		// half.
		float r = boardLeft / 2;
		for (int i = 0; i < particles.size(); i++) {
			Point p = (Point) particles.get(i);
			canvas.drawCircle((boardLeft + columnToX(p.x)), (boardLeft + rowToY(p.y)), r,
					flashPaint);
		}
		// Cells are drawn in layers: counts 0 and 5 first, then the wall strips, then 1, 3 and 4,
		// then 2 on top.
		for (int row = 0; row < GRID_SIZE; row++) {
			for (int col = 0; col < GRID_SIZE; col++) {
				int base = board.counts[row][col];
				switch (base) {
				case 0:
				case 5:
					drawCell(base, col, row);
					break;
				}
			}
		}
		Bitmap wallH, wallV;
		// Landscape draws horizontal strips along the board band's top and bottom, portrait
		// vertical strips along its left and right; a 1 px source slice is stretched to 32 px.
		if (flipped) {
			wallH = bitmapCache.getBitmap(13);
			if (wallH != null) {
				scratchRectC.set(0, 0, 1, 32 / imageScaleDivisor);
				cellRect.set(cellRects[1].left, cellRects[1].top, cellRects[1].right,
						cellRects[1].top + 32);
				canvas.drawBitmap(wallH, scratchRectC, cellRect, bitmapPaint);
				cellRect.set(cellRects[1].left, cellRects[1].bottom - 9, cellRects[1].right,
						cellRects[1].bottom - 9 + 32);
				canvas.drawBitmap(wallH, scratchRectC, cellRect, bitmapPaint);
			}
		} else {
			wallV = bitmapCache.getBitmap(12);
			if (wallV != null) {
				scratchRectC.set(0, 0, 32 / imageScaleDivisor, 1);
				cellRect.set(cellRects[1].left, cellRects[1].top, cellRects[1].left + 32,
						cellRects[1].bottom);
				canvas.drawBitmap(wallV, scratchRectC, cellRect, bitmapPaint);
				cellRect.set(cellRects[1].right - 9, cellRects[1].top, cellRects[1].right - 9 + 32,
						cellRects[1].bottom);
				canvas.drawBitmap(wallV, scratchRectC, cellRect, bitmapPaint);
			}
		}
		for (int row = 0; row < GRID_SIZE; row++) {
			for (int col = 0; col < GRID_SIZE; col++) {
				int base = board.counts[row][col];
				switch (base) {
				case 1:
				case 3:
				case 4:
					drawCell(base, col, row);
					break;
				}
			}
		}
		for (int row = 0; row < GRID_SIZE; row++) {
			for (int col = 0; col < GRID_SIZE; col++) {
				if (board.counts[row][col] == 2) {
					drawCell(2, col, row);
				}
			}
		}
		// Spawning needs at least userLevel * 3 counted cells (6 at level 2) and more than 5000 ms
		// since the last spawn.
		if (bonusCount >= level.userLevel * 3 && bonusTime + 5000L < now) {
			bonusTime = now;
			spawnItems();
		}
	}

	/**
	 * Sets dragging2 and wakes the loop; resumeGame clears the same flag.
	 */
	public void pause() {
		synchronized (this) {
			dragging2 = true;
			notify();
		}
	}

	/** Lays out the board and the rects for a surface of the given size. */

    public void setSize(int width, int height) {
	// pageIndex holds the width and bonusCount2 the height.
	this.pageIndex = width;
	this.bonusCount2 = height;
	boardOffset = 0;
	cellRects[0].set(0, 0, this.pageIndex, this.bonusCount2);
	if (width > height) {
		flipped = true;
	} else {
		flipped = false;
	}
	if (flipped) {
		// For example 1080x1920 portrait gives cellSize 120, boardTop 1080, boardWidth 0 and
		// boardHeight 420.
		cellSize = height / GRID_SIZE;
	} else {
		cellSize = width / GRID_SIZE;
	}
	boardLeft = cellSize / 2;
	bigTextSize = (int) ((float) cellSize * 0.9f);
	// Small cells switch all assets to half size; an 800x480 surface gives cellSize 53 and divisor
	// 2.
	if (cellSize <= 80) {
		imageScaleDivisor = 2;
	} else {
		imageScaleDivisor = 1;
	}
	bitmapCache.setSampleSize(imageScaleDivisor);
	framesPerRow = 128 / imageScaleDivisor;
	sourceRect.set(0, 0, 256 / imageScaleDivisor, 256 / imageScaleDivisor);
	bitmapFullRect.set(0, 0, 512 / imageScaleDivisor, 256 / imageScaleDivisor);
	fullRect.set(0, 0, 256 / imageScaleDivisor, 512 / imageScaleDivisor);
	greySquareRect.set(0, 0, 32 / imageScaleDivisor, 1);
	labelRect.set(0, 0, 512 / imageScaleDivisor, 73 / imageScaleDivisor);
	labelRect2.set(0, 0, 512 / imageScaleDivisor, 50 / imageScaleDivisor);
	stripRect.set(0, 0, 1, 32 / imageScaleDivisor);
	cellDestRect.set(0, 0, 63 / imageScaleDivisor, 512 / imageScaleDivisor);
	cellSourceRect.set(0, 0, 50 / imageScaleDivisor, 512 / imageScaleDivisor);
	cellRects[22].set(0, 0, 1280 / imageScaleDivisor, 800 / imageScaleDivisor);
	cellRects[24].set(48 / imageScaleDivisor, 105 / imageScaleDivisor, 1234 / imageScaleDivisor,
			763 / imageScaleDivisor);
	cellRects[25].set(140 / imageScaleDivisor, 88 / imageScaleDivisor, 1140 / imageScaleDivisor,
			125 / imageScaleDivisor);
	// scoreA is a fifth of cellRects[24]'s width and scoreB half of that.
	scoreA = cellRects[24].width() / 5;
	scoreB = scoreA / 2;
	labelPaint.setTextSize(90f / (float) imageScaleDivisor);
	boldLabelPaint.setTextSize(55f / (float) imageScaleDivisor);
	boardTop = cellSize * GRID_SIZE;
	boardWidth = (this.pageIndex - boardTop) / 2;
	boardHeight = (this.bonusCount2 - boardTop) / 2;
	if (flipped) {
		// The board band spans the long axis of the surface, so touches in it can still map to
		// column or row 9.
		cellRects[1].set(boardWidth, 0, boardWidth + boardTop, this.bonusCount2);
	} else {
		cellRects[1].set(0, boardHeight, this.pageIndex, boardHeight + boardTop);
	}
	// fadeLevel and messageY hold the board band's centre, the anchor for cellRects[26].
	fadeLevel = cellRects[1].centerX();
	messageY = cellRects[1].centerY();
	layoutRects();
	Shader gradient;
	// The gradient runs across the short side of the surface in both orientations.
	if (flipped) {
		gradient =
				new LinearGradient(0f, 0f, 0f, (float) this.bonusCount2, Color.argb(255, 246,
						240, 210), Color.argb(255, 217, 210, 170), Shader.TileMode.CLAMP);
	} else {
		gradient =
				new LinearGradient(0f, 0f, (float) this.pageIndex, 0f, Color.argb(255, 246, 240,
						210), Color.argb(255, 217, 210, 170), Shader.TileMode.CLAMP);
	}
	fillPaintA.setShader(gradient);
	float frameWidth = cellRects[22].width();
	float frameHeight = cellRects[22].height();
	int halfWidth;
	int halfHeight;
	if (flipped) {
		// The frame's half size is capped at 370 or 570 and at half the smaller of frame and
		// surface, less 15 dp, and the other half keeps the frame's aspect ratio.
		halfHeight =
				Math.min(370,
						(int) (Math.min(frameHeight, this.bonusCount2) / 2f - (int) (15f * density)));
		halfWidth = (int) (frameWidth / frameHeight * (float) halfHeight);
	} else {
		// Example: width 1080, density 3: min(1280,1080)/2 - 45 = 495, so halfWidth 495 and
		// halfHeight 800/1280*495 = 309.
		halfWidth = Math.min(570, (int) (Math.min(frameWidth, this.pageIndex) / 2f - (int) (15f * density)));
		halfHeight = (int) (frameHeight / frameWidth * (float) halfWidth);
	}
	cellRects[21].set(-halfWidth, -halfHeight, halfWidth, halfHeight);
	// Scale from frame source pixels to screen, 990/1280 ≈ 0.77 in that example.
	speedFactor = halfWidth * 2 / frameWidth;
	cellRects[26].set((int) ((float) cellRects[24].left * speedFactor),
			(int) ((float) cellRects[24].top * speedFactor),
			(int) ((float) cellRects[24].right * speedFactor),
			(int) ((float) cellRects[24].bottom * speedFactor));
	// The scaled rect is moved so its centre lands on the board band's centre.
	int dx = fadeLevel - cellRects[26].centerX();
	int dy = messageY - cellRects[26].centerY();
	cellRects[26].set(cellRects[26].left + dx, cellRects[26].top + dy, dx
			+ cellRects[26].right, dy + cellRects[26].bottom);
	int right = cellRects[21].right;
	int top = cellRects[21].top;
	// A sizeSixty-wide box straddling the top edge at the frame's right corner, in the same
	// origin-centred coordinates.
	cellRects[23].set(right - sizeSixty, top - sizeThirty, right, top + sizeThirty);
    }

	/**
	 * Command 1 resets the timer, 2 sets or clears isPremium and saves, 3 switches displayMode to
	 * 0 or 13.
	 */
	public void handleCommand(int command, int p2, int p3, int p4, int p5) {
		switch (command) {
		case 1:
			resetTimer();
			break;
		case 2:
			switch (p2) {
			case 2:
				level.isPremium = true;
				level.save();
				break;
			case 3:
				level.isPremium = false;
				level.save();
				break;
			}
			break;
		case 3:
			if (p2 == 1) {
				displayMode = 0;
			} else {
				displayMode = 13;
			}
			break;
		}
	}

	/**
	 * Routes touches by displayMode: mode 0 handles the board and inventory strip, mode 4 scrolls
	 * streak inside cellRects[26].
	 */
	public void onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (displayMode) {
		case 0:
		// Masking with 255 drops the pointer index bits so multi-touch actions compare by kind.
		switch (event.getAction() & 255) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling thread.
			if (helperThread != null && helperThread.isAlive() && !helperThread.isInterrupted()) {
				helperThread.interrupt();
			}
			// endTime marks the press; an up within 130 ms counts as a tap.
			endTime = now;
			touchPoint.set(event.getX(), event.getY());
			if (cellRects[2].contains(x, y)) {
				int idx = pointToIndex(x, y);
				if (idx != -1 && level.itemCounts[idx] > 0) {
					dragState = idx;
				}
				phase = 1;
				break;
			} else if (cellRects[20].contains(x, y)) {
				displayMode = 9;
				vibrate(50);
				sendCommand(1, 0, 0, 0);
				sendCommand(3, 1, 0, 0);
				break;
			} else if (cellRects[15].contains((int) touchPoint.x, (int) touchPoint.y)) {
				vibrate(150);
				tickIdleTimer();
				break;
			} else if (cellRects[16].contains((int) touchPoint.x, (int) touchPoint.y)) {
				vibrate(50);
				sendCommand(3, 1, 0, 0);
				// Backdating endTime by a second keeps the matching up from being read as a tap.
				endTime = now - 1000L;
				toggleOrientation();
				break;
			} else if (cellRects[19].contains(x, y)) {
				displayMode = 10;
				vibrate(50);
				sendCommand(4, 0, 0, 0);
				sendCommand(3, 1, 0, 0);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// a short touch is a tap
			if (!soundOn && phase != 2 && now - endTime <= 130L) {
				phase = 0;
				dragState = -1;
				handleTap(x, y);
				break;
			}
			// A dragged item dropped on the board goes to onTap; anywhere else releases the
			// selection.
			if (dragState != -1) {
				if (cellRects[1].contains(x, y)) {
					onTap(x, y);
				} else {
					releaseSelection();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch (phase) {
			case 1: {
					// Movement along the strip's axis; a finger moving from x 300 to 320 gives
					// delta -20 and raises the offset by 20.
					int delta = flipped ? (int) (touchPoint.y - y) : (int) (touchPoint.x - x);
					int newOffset = boardOffset - delta;
					if (isXVisible(newOffset)) {
						boardOffset = newOffset;
					}
					touchPoint.set(event.getX(), event.getY());
					// The drag begins once the finger leaves the strip on its board side, which
					// depends on inventoryOnBottom and orientation.
					if (level.inventoryOnBottom) {
						if (flipped) {
							if (x < cellRects[2].left && dragState != -1) {
								phase = 2;
							}
							break;
						}
						if (y < cellRects[2].top && dragState != -1) {
							phase = 2;
						}
						break;
					}
					if (flipped) {
						if (x > cellRects[2].right && dragState != -1) {
							phase = 2;
						}
						break;
					}
					if (y > cellRects[2].bottom && dragState != -1) {
						phase = 2;
					}
					break;
				}
			case 2:
				touchPoint.set(x, y);
				if (cellRects[1].contains(x, y)) {
					int col = (x - boardWidth) / cellSize;
					int row = (y - boardHeight) / cellSize;
					// Width 1000 gives cellSize 111 and board side 999, so x 999 maps to column 9
					// and is ignored here.
					if (col >= GRID_SIZE || row >= GRID_SIZE
							|| (col == selectedCol && row == selectedRow)) {
						break;
					}
					// The previously highlighted cell, if at count 1 or 2, moves to 3 with a fresh
					// timer.
					if (selectedCol != -1) {
						switch (board.counts[selectedRow][selectedCol]) {
						case 1:
						case 2:
							board.counts[selectedRow][selectedCol] = 3;
							board.timers[selectedRow][selectedCol] = now;
							break;
						}
					}
					if (!isOnPath(col, row)) {
						// Tiles 1, 2, 3 and 8 cannot be targeted; other cells become count 1
						// unless already 5.
						switch (board.tiles[0][row][col]) {
						case 1:
						case 2:
						case 3:
						case 8:
							selectedRow = -1;
							selectedCol = -1;
							break;
						default:
							selectedCol = col;
							selectedRow = row;
							if (board.counts[selectedRow][selectedCol] != 5) {
								board.counts[selectedRow][selectedCol] = 1;
								board.timers[selectedRow][selectedCol] = now;
							}
							break;
						}
					}
				} else {
					if (selectedCol != -1) {
						switch (board.counts[selectedRow][selectedCol]) {
						case 1:
						case 2:
							board.counts[selectedRow][selectedCol] = 3;
							board.timers[selectedRow][selectedCol] = now;
							break;
					  }
					}
					selectedRow = -1;
					selectedCol = -1;
				}
		  	}
			break;
		// A pointer-down with exactly ten pointers clears endTime and sends command 5.
		case 5:
			switch (event.getPointerCount()) {
			case 10:
				endTime = 0L;
				sendCommand(5, 0, 0, 0);
				break;
			}
			break;
	  	}
		break;
	case 4:
		switch (event.getAction() & 255) {
	    case MotionEvent.ACTION_DOWN:
	    case 5:
	    		// A press outside cellRects[26] resets the timer; inside it records the start for
	    		// scrolling.
	    		if (!cellRects[26].contains(x, y)) {
	    			resetTimer();
	    			break;
	    		}
	    		endTime = now;
	    		touchPoint.set(event.getX(), event.getY());
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		switch (bounceFrames) {
	    		case 4: {
		    			// Vertical movement changes streak only while bounceFrames is 4 and
		    			// isNegativeInRange accepts the value; hasPending marks the change.
		    			int newStreak = streak - (int) (touchPoint.y - y);
		    			if (isNegativeInRange(newStreak)) {
		    				streak = newStreak;
		    				hasPending = true;
		    			}
	    				touchPoint.set(event.getX(), event.getY());
	    			}
	    			break;
	    		}
	    		break;
	    	}
	    	break;
		}
	}

	public void onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		// Only flings that start in the inventory strip in mode 0 are handled.
		if (displayMode != 0 || !cellRects[2].contains((int) e1.getX(), (int) e1.getY())) {
			return;
		}
		if (flipped) {
			// Over 2000 px/s along the strip's axis starts the helper thread built by
			// createRunnable.
			if (Math.abs(vy) > 2000f) {
				soundOn = true;
				helperThread = new Thread(createRunnable(vy));
				helperThread.start();
			}
		} else if (Math.abs(vx) > 2000f) {
			soundOn = true;
			helperThread = new Thread(createRunnable(vx));
			helperThread.start();
		}
	}
	
	/**
	 * Sets paused and wakes the loop; when true it drops the references to the first six tile
	 * bitmaps.
	 */
	public void setBitmapsRecycled(boolean recycle) {
		synchronized (this) {
			this.paused = recycle;
			notify();
			if (recycle) {
				for (int i = 0; i < 6; i++) {
					tileBitmaps[i] = null;
				}
			}
		}
	}

	public void resumeGame() {
		synchronized (this) {
			dragging2 = false;
			notify();
		}
	}
	
	public void onPress(MotionEvent e1) {

	}

	public void applyPending() {
		synchronized (this) {
			running = true;
			notify();
			// Collected explosions, dust clouds and badges are credited before saving, so the
			// saved state includes them.
			for (int i = 0; i < explosions.size(); i++) {
				addScoreDelta((Effect) explosions.get(i));
			}
			level.goldCount += dustClouds.size();
			for (int i = badges.size() - 1; i >= 0; i--) {
				addProgress(((Record) badges.get(i)).kind, 1);
			}
			// Modes 1 and 12 start the next level from the centre cell instead of saving.
			switch (displayMode) {
			case 1:
			case 12:
				startNextLevel(new Point(4, 4));
				break;
			default:
				level.save();
				board.save();
				bonusAnimation.save();
				break;
			}
		}
	}

	/**
	 * The waiting loop is notified first but cannot resume until this method leaves the monitor,
	 * after restoreState has run.
	 */
	public void stopThread() {
		synchronized (this) {
			displayMode = 0;
			running = false;
			notify();
			flashKind = 1;
			forcedAlpha = -1;
			bonusReady = false;
			restoreState();
		}
	}

	/** Ends the run loop and waits for the thread to finish. */
	public void startThread() {
		synchronized (this) {
			dragging = true;
			notify();
		}
		try {
			// This must be called from another thread, since a thread joining itself waits
			// forever.
			join();
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
	
	@Override
	public void run() {
		while (!dragging) {
			synchronized (this) {
				while (isActive()) {
					try {
						wait();
					} catch (InterruptedException e) {
						// check the condition again
					}
				}
				// dragging is checked again after the wait, so a stop that arrives during a pause
				// ends the loop without drawing.
				if (dragging)
					return;
			}
			canvas = null;
			// now is set once per frame, so every animation in the frame uses the same time.
			now = System.currentTimeMillis();
			try {
				canvas = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					updateFrame();
				}
			} finally {
				// Posting happens only for a canvas actually locked, and errors from posting are
				// swallowed.
				if (canvas != null) {
					try {
						surfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
}
