/*
 * Renders one frame of a 9x9 board game onto a SurfaceHolder canvas and drives the game effects
 * that follow from what is drawn. drawBackdrop draws the pieces held in board.records and steps
 * their moves. It fires each piece's action when animateRect reports step 0. drawBoard2 plays
 * effect sprites from a sprite sheet and applies their results to board.tiles when they expire.
 * getCachedBitmap builds the status tiles and info panel once and reuses them. All routines read
 * the shared now timestamp and canvas and overwrite shared Rect and Paint objects. They report
 * changes through boardChanged, redrawPending and stateChanged.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Sprite;
import com.ralmeto.timtomtiagooblyne.board.TimedEvent;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.Interpolator;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Random;

public class GameThread extends Thread {
	/* Piece state indices */
	private static final int SQ_RIGHT	= 3;
	private static final int SQ_BOTTOM	= 4;
	private static final int SQ_STEP	= 5;
	private static final int SQ_ROTATE	= 6;
	/**
	 * Per-step delay factor: the next step is due at packLong(rd, i) plus the truncated
	 * animateRect step times this value.
	 */
	private static final int SQ_DELTA_T	= 9;
	private static final int SQ_ICON	= 12;
	/**
	 * Set when a piece ends its move in an invalid state; drawBackdrop returns at once after
	 * setting it.
	 */
	private boolean clearRequested;
	
	/* Number of steps after which a piece has finished its move. */
	private static final int PREVWALK	= 32;
	
	private boolean running;
	private int phase = 0;
	private final int frameDelay;

	/**
	 * All three flags are set when a sprite expires; boardChanged is also set whenever a piece
	 * reaches the end of its move.
	 */
	private boolean boardChanged;
	private boolean redrawPending;
	private boolean stateChanged;
	
	/* How many random cells the next scatter effect fills; grows each time. */
	private int animSteps;
	
	/* Offset from a cell's corner to its centre. */
	private int boardLeft;

	/* Miscellaneous timestamps used by the drawing routines. */
	private long flashStart;
	private long bonusStart;
	/**
	 * Holds the time the countdown tile was last invalidated, not a duration; compared with now to
	 * rebuild it once a second.
	 */
	private long animElapsed;
	private int flashColor;
	
 	private int cellSize;
	private int cellSize2;	/* drawn size of an effect sprite */
	private int bonusCount;
	private int bonusCount2;	/* size of one frame in a sprite sheet */
	
	/**
	 * Cross-fade level for pieces 1 and 2, kept between frames because it is only recomputed while
	 * the 4000 ms fade window runs.
	 */
	private int alpha;

	/* Current time. */
	private long now;
	private int frameCounter;
	
	/* Cached bitmaps of the status tiles and the info panel. */
	private Bitmap[] tileBitmaps;
	/**
	 * Bitmap config used for every cached tile and panel bitmap.
	 */
	private final Bitmap.Config conf;
	/**
	 * Forces the info panel to be rebuilt on the next request even when a cached one exists;
	 * cleared as soon as the rebuild starts.
	 */
	private boolean hasPending;

	/* Kind of content and index of the object shown on the info panel. */
	private int bounceFrames;
	private int bounceIconIndex;
	/**
	 * Divisor applied to the fixed panel layout coordinates; with scale 2 the icon box
	 * 780,340,1180,740 becomes 390,170,590,370.
	 */
	private int scale;

	private SurfaceHolder surfaceHolder;

	private Rect sourceRect;
	private Rect bitmapFullRect;
	private Interpolator interpolator;
	private GameBoard board;
	private GameProgress level;
	private BitmapCache bitmapCache;
	private Random random;

	/**
	 * Raw lists: timedEvents holds TimedEvent objects and sprites holds Sprite objects, cast back
	 * when read.
	 */
	private ArrayList timedEvents;
	private ArrayList sprites;
	private NumberFormat numberFormat;
	
	/* Extra rotation per piece, eased back to zero by 5 each frame. */
	private int[] boardState;

	/* Reusable Paint objects for the drawing routines. */
	private Paint fillPaint;
	private Paint smallStrokePaint;
	private Paint bigFillPaint;
	private Paint bigStrokePaint;	
	private Paint borderPaint;
	private Paint bitmapPaint;
	
	/**
	 * Alpha changes per piece code, so it is reset to 255 for each piece before the code-specific
	 * settings.
	 */
	private Paint bitmapPaintB;
	private Paint panelPaint;
	private Paint boldLabelPaint;
	private Paint labelPaint;
	
	/* Sizes and text positions of the status tiles. */
	private int fullTile;
	private int halfTile;
	private int smallMargin;
	private int largeMargin;
	/**
	 * Indexed by fixed constants: 0x11 is the half-tile destination, 0x12 the wide tile, 0x16 the
	 * panel frame and 0x18/0x19 the panel fills.
	 */
	private Rect[] cellRects;
	
	/* The drawing canvas supplied by the SurfaceHolder. */
	private Canvas canvas;
	
	/**
	 * The countdown text baseline sits this far above the bottom of a half tile (halfTile -
	 * messageTop).
	 */
	private int messageTop;
	private int quarterTile;
	
	/**
	 * Shared destination rectangle; each routine overwrites it, so its value holds only until the
	 * next draw.
	 */
	private Rect cellRect;

	/**
	 * Source rectangle selecting one frame of a sprite sheet in drawBoard2.
	 */
	private Rect frameRect;

	/* Start an effect sprite on every matching cell of the board, aimed at (x, y). */
	private void spawnSprites(int x, int y) {
		// Walks all 81 cells of tiles layer 0, indexed [row][column]. Codes accepted by
		// isValidCode get a plain sprite. Codes 16, 56, 77, 38 and 66 get one carrying a kind,
		// passed to spawnParticles, and a path value, passed to scheduleDrops, which drawBoard2
		// uses when the sprite ends.
		vibrate(400);
		sendCommand(3, 13, 0, 0);
		bonusStart = now;
		flashColor = -1;
		
		for (int j = 0; j < 9; j++) {
			for (int i = 0; i < 9; i++) {
				int code = board.tiles[0][j][i];

				if (GameProgress.isValidCode(code)) {
					Sprite sprite = new Sprite(3, i, j, columnToX(i), rowToY(j), now + random.nextInt(500), 20, 0, 0);
					// For animation 3, drawBoard2 draws a line from the sprite towards this point.
					sprite.originX = x;
					sprite.originY = y;
					sprites.add(sprite);
				} else {
					switch (code) {
						case 16:
						case 56:
						case 77: {
							Sprite sprite = new Sprite(3, i, j, columnToX(i), rowToY(j), now + random.nextInt(500), 20, 0, 0);
							sprite.originX = x;
							sprite.originY = y;
							sprite.kind = 10;
							sprite.path = new int[]{16};
							// drawBoard2 steps a sprite only once now passes deadline plus
							// step*hp, so these sprites hold their first frame for at least 1.5 s.
							sprite.deadline = now + 1500;
							sprites.add(sprite);
							break;
						}
								
						case 38: {
							Sprite sprite = new Sprite(3, i, j, columnToX(i), rowToY(j), now + random.nextInt(500), 20, 0, 0);
							sprite.originX = x;
							sprite.originY = y;
							sprite.path = new int[]{18};
							sprite.kind = 200;
							sprite.deadline = now + 1500;
							sprites.add(sprite);
							break;
						}

						case 66: {
							Sprite sprite = new Sprite(3, i, j, columnToX(i), rowToY(j), now + random.nextInt(500), 20, 0, 0);
							sprite.originX = x;
							sprite.originY = y;
							sprite.kind = 500;
							sprite.path = new int[]{38};
							sprite.deadline = now + 1500;
							sprites.add(sprite);
							break;
						}
					}
				}
			}
		}
	}

	/* Map a direction code to a signed step:
	 *    0  -> -1
	 *    2  -> +1
	 *   anything else -> 0 */
	private int directionOf(int delta) {
		switch (delta) {
			case 0: return -1;
			case 2: return 1;
		}
		return 0;
	}

	/* Return the code of the piece that occupies (x, y), or 0. */
	private int pieceAt(int x, int y) {
		// Records whose code rd[0] is 0 are empty and skipped, so 0 also means no piece here.
		int code = 0;

		// Scans records 0 to 14 in order; the first record whose coordinate pair at indices 1-2 or
		// 3-4 equals (x, y) wins.
		for (int i = 0; i < 15; i++) {
			int[] rd = board.records[i];
			
			if (rd[0] != 0) {
				if ((rd[1] == x && rd[2] == y) || (rd[3] == x && rd[4] == y)) {
					code = rd[0];
					break;
				}
			}
		}
		
		return code;
	}

	/* Draw the pieces, run their per-piece actions and advance their moves. */
	private void drawBackdrop() {
		// Each record is handled in order: draw it, fire its action when animateRect returns 0,
		// then advance its step once its due time passes.
		for (int i = 0; i < 16; i++) {
			int[] rd = board.records[i];

			if (rd[0] != 0) {
				float step = animateRect(rd);
				int code = rd[0];
				
				/* Some pieces blink between two bitmaps. */
				switch (code) {
					// Only the local code changes, never rd[0], so the action switch below lists
					// both codes of each blinking pair; e.g. now=240 gives 240/120=2, even, so
					// bitmap 5 shows.
					case 3:
						if (((now / 120) % 2) == 0) code = 5;
						break;

					case 8:
						if (((now / 260) % 2) == 0) code = 9;
						break;
				}
				
				Bitmap bitmap = bitmapCache.getPieceBitmap(code);

				if (bitmap != null) {
					/* Ease the extra rotation of this piece back towards zero. */
					int delta = boardState[i];

					// Steps of 5 toward zero; a value of 20 reaches 0 after four frames, after
					// which the idle wobble below may start.
					if (delta > 0) boardState[i] = delta = delta - 5;
					else if (delta < 0) boardState[i] = delta = delta + 5;

					/* Add the base rotation of this piece. */
					int rotate = rotationFor(rd[SQ_ROTATE]) + delta;

					bitmapPaintB.setAlpha(255);

					switch (code) {
						case 1:
						case 2:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
							// These codes are always drawn upright, ignoring both base and eased
							// rotation.
							rotate = 0;
							break;

						case 3:
						case 5:
							if (delta == 0)
								rotate += ((Math.abs((now / 22 % 60) - 30)) - 15);
							break;

						case 4:
							// Alpha pulses 50..150 (|0..199 - 100| + 50); the wobble spans -8..7
							// degrees.
							bitmapPaintB.setAlpha((int) Math.abs((now / 60 % 200) - 100) + 50);
							if (delta == 0)
								rotate += (Math.abs((now / 44 % 30) - 15) - 8);
							break;

						case 10:
							// Alpha pulses 30..230 and the wobble spans -25..25 degrees.
							bitmapPaintB.setAlpha((int) Math.abs((now / 30 % 400) - 200) + 30);
							if (delta == 0)
								rotate += (Math.abs((now / 66 % 100) - 50) - 25);
							break;
					}

					// Draw the piece, cross-faded or rotated.
					switch (code) {
						case 1:
							// flashStart is shared by pieces 1 and 2, so both fade in step; when
							// the 4000 ms window ends it restarts from now and alpha keeps its
							// last value for that frame.
							if (interpolator.isRunning(flashStart, now, 4000))
								alpha = Math.abs((int) interpolator.interpolate(-255.0F, 255.0F, 0));
							else flashStart = now;

							bitmapPaintB.setAlpha(alpha);
							// The two bitmaps are drawn with alpha and 255 - alpha, so their
							// opacities always add up to 255.
							canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaintB);
							bitmapPaintB.setAlpha(255 - alpha);
							canvas.drawBitmap(bitmapCache.getPieceBitmap(6), sourceRect, cellRect, bitmapPaintB);
							break;

						case 2:
							if (interpolator.isRunning(flashStart, now, 4000))
								alpha = Math.abs((int) interpolator.interpolate(-255.0F, 255.0F, 0));
							else flashStart = now;

							bitmapPaintB.setAlpha(alpha);
							canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaintB);
							bitmapPaintB.setAlpha(255 - alpha);
							canvas.drawBitmap(bitmapCache.getPieceBitmap(7), sourceRect, cellRect, bitmapPaintB);
							break;

						default:
							if (rotate == 0) {
								// The icon is drawn under the piece only when it is unrotated;
								// rotated pieces are drawn without their icon.
								if (rd[SQ_ICON] != 0) {
									Bitmap icon = bitmapCache.getIconBitmap(rd[SQ_ICON]);
									if (icon != null) canvas.drawBitmap(icon, sourceRect, cellRect, bitmapPaintB);
								}

								canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaintB);
							} else {
								canvas.save();
								canvas.rotate(rotate, cellRect.centerX(), cellRect.centerY());
								canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaintB);
								canvas.restore();
							}
							break;
					}
				}

				// The action is chosen by the possibly blinked code, which is why 5 and 9 are
				// handled like 3 and 8.
				if (step == 0f) {
					switch (code) {
						case 3:
						case 5:
							useCell(rd);
							break;

						case 4:
							onCellTapped(rd);
							break;

						case 8:
						case 9:
							processCell(rd);
							break;

						case 10:
							onPieceTimeout(rd);
							break;

						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
							interactCell(rd);
							break;

						case 16:
							handleSpecialTile(rd);
							break;
							
						default:
							break;
					}
				}

				/* Advance the piece along its move. */
				if (rd[0] != 0 && now >= (packLong(rd, i) + (((int) step * rd[SQ_DELTA_T])))) {
					rd[SQ_STEP] = rd[SQ_STEP] + 1;

					/* Piece 16 moves three steps at a time. */
					if (rd[0] == 16) {
						rd[SQ_STEP] = rd[SQ_STEP] + 2;
					}

					/* The piece has reached the end of its move. */
					if (rd[SQ_STEP] >= PREVWALK) {
						// Three outcomes: allowed and valid moves the piece to (SQ_RIGHT,
						// SQ_BOTTOM); allowed but invalid sends command 4, bursts particles and
						// stops this frame; not allowed clears the cell.
						if (isMoveAllowed(rd)) {
							if (!isValidState(rd)) {
								sendCommand(3, 4, 0, 0);
								// The burst scales with level, e.g. userLevel 3 gives 300, centred
								// on the target cell by adding boardLeft.
								spawnParticles(level.userLevel * 100, columnToX(rd[SQ_RIGHT]) + boardLeft, rowToY(rd[SQ_BOTTOM]) + boardLeft, 1000);
								clearRequested = true;
								return;
							} else {
								advancePiece(i, rd[SQ_RIGHT], rd[SQ_BOTTOM], false);
							}
						} else {
							clearCell(rd);
						}
						
						boardChanged = true;
					}
				}
			}
		}
	}
	
	/* Return the cached bitmap for one of the status tiles or the info panel,
	 * drawing it first when it is missing or out of date. */
	private Bitmap getCachedBitmap(int index) {
		// Slots 0-5 select a tile; null is returned when its base bitmap is unavailable or the
		// index is unknown. Here only slot 4 is invalidated, and slot 5 is rebuilt on hasPending.
		Bitmap bitmap = null;

		switch (index) {
			case 0:
				if (tileBitmaps[0] == null) {
					Bitmap raw = bitmapCache.getStatusBitmap(1);
					if (raw != null) {
						tileBitmaps[0] = Bitmap.createBitmap(halfTile, halfTile, conf);
						Canvas canvas = new Canvas(tileBitmaps[0]);
						String text = Integer.toString(level.userLevel);
						canvas.drawBitmap(raw, sourceRect, cellRects[0x11], bitmapPaint);
						// Each text is drawn twice, fill then stroke, so the outline sits on top
						// of the fill.
						canvas.drawText(text, quarterTile, smallMargin, bigFillPaint);
						canvas.drawText(text, quarterTile, smallMargin, bigStrokePaint);
						text = LocalizedText.getMessage(1);
						canvas.drawText(text, quarterTile, largeMargin, fillPaint);
						canvas.drawText(text, quarterTile, largeMargin, smallStrokePaint);
					}
				}

				bitmap = tileBitmaps[0];
				break;

			case 1:
				if (tileBitmaps[1] == null) {
					Bitmap raw = bitmapCache.getStatusBitmap(2);
					if (raw != null) {
						tileBitmaps[1] = Bitmap.createBitmap(halfTile, halfTile, conf);
						Canvas canvas = new Canvas(tileBitmaps[1]);
						canvas.drawBitmap(raw, sourceRect, cellRects[0x11], bitmapPaint);
						String text = Integer.toString(level.cityNumber);
						canvas.drawText(text, quarterTile, smallMargin, bigFillPaint);
						canvas.drawText(text, quarterTile, smallMargin, bigStrokePaint);
						text = LocalizedText.getMessage(2);
						canvas.drawText(text, quarterTile, largeMargin, fillPaint);
						canvas.drawText(text, quarterTile, largeMargin, smallStrokePaint);
					}
				}
				
				bitmap = tileBitmaps[1];
				break;

			case 2:
				if (tileBitmaps[2] == null) {
					Bitmap raw = bitmapCache.getStatusBitmap(3);
					if (raw != null) {
						tileBitmaps[2] = Bitmap.createBitmap(fullTile, halfTile, conf);
						Canvas canvas = new Canvas(tileBitmaps[2]);
						canvas.drawBitmap(raw, bitmapFullRect, cellRects[0x12], bitmapPaint);
						String text = numberFormat.format(level.userPoint);
						canvas.drawText(text, halfTile, quarterTile, bigFillPaint);
						canvas.drawText(text, halfTile, quarterTile, bigStrokePaint);
						// The second line shows the point cost of the next level, userLevel + 1.
						text = numberFormat.format(GameProgress.levelCost(level.userLevel + 1));
						canvas.drawText(text, halfTile, largeMargin, fillPaint);
						canvas.drawText(text, halfTile, largeMargin, smallStrokePaint);
					}
				}

				bitmap = tileBitmaps[2];
				break;

			case 3: /* gold */
				if (tileBitmaps[3] == null) {
					Bitmap raw = bitmapCache.getStatusBitmap(0);

					if (raw != null) {
						tileBitmaps[3] = Bitmap.createBitmap(fullTile, halfTile, conf);
						Canvas canvas = new Canvas(tileBitmaps[3]);
						canvas.drawBitmap(raw, bitmapFullRect, cellRects[0x12], bitmapPaint);
						String text = numberFormat.format(level.goldCount);
						canvas.drawText(text, halfTile, quarterTile, bigFillPaint);
						canvas.drawText(text, halfTile, quarterTile, bigStrokePaint);
					}
				}
				
				bitmap = tileBitmaps[3];
				break;

			case 4: /* countdown since the last skip, redrawn once a second */
				// With no skip recorded, time stays 60, so no countdown text is drawn.
				int time = 60; // 1 min

				if (level.timeLastSkipCity != 0) {
					// The millisecond difference is cast before dividing; a skip 45,000 ms ago
					// gives 45 and the tile shows 15.
					time = (int) (now - level.timeLastSkipCity) / 1000;

					// Rebuilding continues until 62 s rather than 60, so the tile is rebuilt again
					// once time reaches 60 and the text disappears.
					if (time < 62) {
						if (now - animElapsed > 1000) {
							animElapsed = now;
							tileBitmaps[4] = null;
						}
					}
				}

				if (tileBitmaps[4] == null) {
					// On level 1 image 17 is always used; otherwise 4 appears once the minute has
					// run out.
					int img = (level.userLevel != 1 && time >= 60) ? 4 : 17;

					Bitmap raw = bitmapCache.getStatusBitmap(img);
					if (raw != null) {
						tileBitmaps[4] = Bitmap.createBitmap(halfTile, halfTile, conf);
						Canvas canvas = new Canvas(tileBitmaps[4]);
						canvas.drawBitmap(raw, sourceRect, cellRects[0x11], bitmapPaint);

						if (time < 60) {
							String text = numberFormat.format(60 - time);
							canvas.drawText(text, quarterTile, halfTile - messageTop, fillPaint);
							canvas.drawText(text, quarterTile, halfTile - messageTop, smallStrokePaint);
						}
					}
				}

				bitmap = tileBitmaps[4];
				break;

			case 5: /* info panel */
				if (tileBitmaps[5] == null || hasPending) {
					hasPending = false;
					Bitmap back = bitmapCache.getPanelBitmap(0);

					if (back != null) {
						tileBitmaps[5] = Bitmap.createBitmap(back.getWidth(), back.getHeight(), conf);
						Canvas canvas = new Canvas(tileBitmaps[5]);
						// The panel fills are painted first, the content next, and the frame
						// bitmap last at cellRects[0x16] as both source and destination, so the
						// frame covers the content edges.
						canvas.drawRect(cellRects[0x18], panelPaint);
						canvas.drawRect(cellRects[0x19], panelPaint);

						// Modes 1, 2, 5 and 6 draw an icon from different bitmap sources plus a
						// name; mode 3 draws the status bar; any other value leaves just the fills
						// and frame.
						switch (bounceFrames) {
							case 3:
								drawStatusBar(canvas);
								break;

							case 1:
							case 2:
							case 5:
							case 6:
								Bitmap icon = null;

								switch (bounceFrames) {
									case 1:
										icon = bitmapCache.getObjectBitmap(bounceIconIndex);
										break;

									case 2:
										icon = bitmapCache.getItemBitmap(bounceIconIndex, true);
										break;

									case 5:
										icon = bitmapCache.getFlyingObjectBitmap(bounceIconIndex);
										break;

									case 6:
										icon = bitmapCache.getStatusBitmap(bounceIconIndex);
										break;
								}

								if (icon != null) {
									cellRect.set(780 / scale, 340 / scale, 1180 / scale, 740 / scale);
									canvas.drawBitmap(icon, sourceRect, cellRect, bitmapPaint);
								}

								switch (bounceFrames) {
									case 1:
										canvas.drawText(LocalizedText.getObjectName(bounceIconIndex), 120 / scale, 220 / scale, labelPaint);
										canvas.drawText(LocalizedText.getHint(bounceIconIndex), 120 / scale, 300 / scale, boldLabelPaint);
										break;

									case 2:
										canvas.drawText(LocalizedText.getItemName(bounceIconIndex), 120 / scale, 220 / scale, labelPaint);
										// Message 22 is used as a format string for the price of
										// the shown item from level.itemCost.
										String t = String.format(LocalizedText.getMessage(22), level.itemCost[bounceIconIndex]);
										canvas.drawText(t, 120 / scale, 300 / scale, boldLabelPaint);
										break;

									case 5:
										canvas.drawText(LocalizedText.getFlyingObjectName(bounceIconIndex), 120 / scale, 220 / scale, labelPaint);
										break;

									case 6:
										canvas.drawText(LocalizedText.getMessage(25), 120 / scale, 220 / scale, labelPaint);
										break;
								}

								break;
						}

						canvas.drawBitmap(back, cellRects[0x16], cellRects[0x16], bitmapPaint);
					}
				}

				bitmap = tileBitmaps[5];
				break;
				
		}

		return bitmap;
	}
	
	/* Draw the effect sprites, advance their frames and finish
	 * the ones that have run out. */
	private void drawBoard2() {
		Bitmap bitmap;
		// ix/iy keep the origin of the last animation-3 sprite drawn this frame; -1 means none.
		// The list is walked backwards so remove(i) does not skip entries.
		int ix = -1;
		int iy = -1;

		for (int i = sprites.size() - 1; i >= 0; i--) {
			Sprite spr = (Sprite) sprites.get(i);

			/* Every 16 frames one round is used up. */
			if (spr.step >= 16) {
				// step indexes the 16 frames of a 4x4 sheet; each full pass decrements frame, so a
				// sprite with frame 2 plays the sheet twice.
				spr.frame--;
				spr.step = 0;
			}
			
			/* Sprite finished: clear it and run its effects. */
			if (spr.frame <= 0) {
				// Layer 3 holds the per-cell animation value written while the sprite is alive; it
				// returns to 0 on finish.
				board.tiles[3][spr.right][spr.top] = 0;

				// A speed other than -1 is the code to place in the cell; some codes also send a
				// command, and 103 stores originX in layer 4.
				if (spr.speed != -1) switch (spr.speed) {
					case 44:
						sendCommand(3, 58, 0, 0);
						break;

					case 81:
					case 82:
						sendCommand(3, 67, 0, 0);
						break;

					case 90:
						sendCommand(3, 85, 0, 0);
						break;

					case 103:
						board.tiles[4][spr.right][spr.top] = spr.originX;
						break;
				}

				if (spr.speed != -1) {
					setCell(spr.top, spr.right, spr.speed);
				}
				
				if (spr.kind != 0) {
					spawnParticles(spr.kind, spr.bottom + boardLeft, spr.depth + boardLeft, random.nextInt(300));
				}

				if (spr.done) {
					spawnWave(null, columnToX2(spr.top), rowToY2(spr.right));
				}

				if (spr.path != null) {
					int time = 300;

					for (int value: spr.path) {
						// Values are scheduled 300 ms apart: the first at 300, the second at 600,
						// and so on.
						scheduleDrops(value, 1, time, columnToX2(spr.top), rowToY2(spr.right));
						time = time + 300;

						switch (value) {
							case 18:
								sendCommand(3, 17, 0, 0);
								break;

							case 37:
								sendCommand(3, 57, 0, 0);
								break;

							case 38:
								sendCommand(3, 15, 0, 0);
								break;

							case 50:
							case 51:
							case 52:
							case 53:
								sendCommand(3, 65, 0, 0);
								break;
						}
					}
				}

				// originX doubles as an action code when it holds 997, 998 or 999.
				switch (spr.originX) {
					case 997:	// turn the cell by 90 degrees
						board.tiles[4][spr.right][spr.top] += 90;
						// Rotation cycles 0, 90, 180, 270 and back to 0.
						if (board.tiles[4][spr.right][spr.top] > 270) board.tiles[4][spr.right][spr.top] = 0;
						break;

					case 998:	// fill random cells other than the centre, one more each time
						// The centre (4, 4) is rerolled; animSteps 3 fills three draws, which may
						// repeat a cell, and the next scatter fills four.
						for (int n = 0; n < animSteps; n++) {
							int column;
							int row;
							do {
								column = random.nextInt(9);
								row = random.nextInt(9);
							} while (column == 4 && row == 4);
							setCell(column, row, 108);
						}
						
						animSteps++;
						break;

					case 999:	// schedule a timed event at this cell
						timedEvents.add(new TimedEvent(2, now, random.nextInt(4000) + 2000,
								spr.top, spr.right, new int[]{random.nextInt(2), random.nextInt(3) + 1}));
						break;
				}
				
				sprites.remove(i);

				stateChanged = true;
				redrawPending = true;
				boardChanged = true;
			} else {				
				if (spr.alive) {
					// step 0..15 maps to 0..225 in layer 3.
					board.tiles[3][spr.right][spr.top] = spr.step * 15;
				}

				bitmap = bitmapCache.getAnimationBitmap(spr.left);
				int left = spr.bottom;
				int top = spr.depth;

				if (bitmap != null) {
					cellRect.set(left, top, left + cellSize2, top + cellSize2);
					// Frame layout is four per row: step 6 gives column 2 and row 1, so the source
					// starts at (2*bonusCount2, bonusCount2).
					int value = spr.step % 4;
					int code = spr.step / 4;
					frameRect.set(value * bonusCount2, code * bonusCount2,
							value * bonusCount2 + bonusCount2, code * bonusCount2 + bonusCount2);
					canvas.drawBitmap(bitmap, frameRect, cellRect, bitmapPaint);

					switch (spr.left) {
						case 3:
							// A fresh random colour and a width of 1..8 each frame make the line
							// flicker.
							borderPaint.setARGB(random.nextInt(100) + 150, 255, 235, random.nextInt(150));
							borderPaint.setStrokeWidth(random.nextInt(8) + 1);
							canvas.drawLine(spr.bottom + boardLeft, spr.depth + boardLeft,
									spr.originX, spr.originY, borderPaint);
							ix = spr.originX;
							iy = spr.originY;
							break;
					}
				}

				// hp is the time per frame after the deadline: with hp 20, step 0 advances after
				// deadline, step 1 after deadline + 20.
				if (now > (spr.deadline + (spr.step * spr.hp))) {
					spr.step++;
				}
			}
		}
		
		if (ix != -1) {
			bitmap = bitmapCache.getPieceBitmap(1);
			if (bitmap != null) {
				// Piece bitmap 1 is drawn as a square of side 2*boardLeft centred on the last
				// origin.
				cellRect.set(ix - boardLeft, iy - boardLeft, ix + boardLeft, iy + boardLeft);	
				canvas.drawBitmap(bitmap, sourceRect, cellRect, bitmapPaint);
			}
		}
	}

	/* Put piece 103 into a cell beside (column, row). */
	private void moveCursor(int column, int row) {
		// Row 4 takes precedence: (4, 4) becomes (4, 3); otherwise column 0 moves to 1 and any
		// other column moves left, so (5, 2) becomes (4, 2).
		if (row == 4) {
			row--;
		} else	if (column == 0) {
			column = 1;
		} else {
			column--;
		}

		sendCommand(3, 70, 0, 0);
		setCell(column, row, 103);
	}
}
