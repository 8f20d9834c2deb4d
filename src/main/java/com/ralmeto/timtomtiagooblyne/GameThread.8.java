/*
 * Animates and draws the game's timed effects each frame: pieces moving to their cells, floating
 * pickups, pops, badges, score captions and banner messages. Each kind lives in its own list, and
 * every entry is in one of three states. Before its start time it is drawn at its start. Inside
 * its window it is drawn at an interpolated position, size and alpha. After its window it is
 * applied to the board or to saved progress and then removed. All drawing methods share `now`,
 * `interpolator`, `canvas`, `sourceRect`, `cellRect` and the paints, so `now` and `canvas` must be
 * set for the frame before any of them runs.
 */
package com.ralmeto.timtomtiagooblyne;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralmeto.timtomtiagooblyne.board.BonusAnimation;
import com.ralmeto.timtomtiagooblyne.board.Effect;
import com.ralmeto.timtomtiagooblyne.board.Effect2;
import com.ralmeto.timtomtiagooblyne.board.GameBoard;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.board.Item;
import com.ralmeto.timtomtiagooblyne.board.Message2;
import com.ralmeto.timtomtiagooblyne.board.Record;
import com.ralmeto.timtomtiagooblyne.board.Slot;
import com.ralmeto.timtomtiagooblyne.board.Sprite;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.Interpolator;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import java.util.ArrayList;
import java.util.Random;

public class GameThread extends Thread {
	private int columnCount;
	private boolean boardChanged;
	private int flashColor;
	private ArrayList pendingMoves;
	private ArrayList sprites;
	private ArrayList bursts;
	private ArrayList explosions;
	private ArrayList dustClouds;
	private ArrayList badges;
	private ArrayList events;
	private int phase;
	private int displayMode = 0;
	private BonusAnimation bonusAnimation;
	private boolean lostRound;
	private int fadeLevel;
	private int animIndex;
	private int blinkFrame;
	private int forcedAlpha;
	private long bonusStart;
	private Interpolator interpolator;
	private final Bitmap.Config bitmapConfig;

	private BitmapCache bitmapCache;
	private int[] boardState;
	private GameBoard board;
	private GameProgress level;
	private boolean running;
	private Random random;
	private final int frameDelay;
	private long now;
	private Paint alphaPaint;
	private Rect sourceRect;
	private Rect cellRect;
	private int cellSize;

	private boolean redrawPending;

	private float density;
	private Bitmap[] tileBitmaps;
	private boolean stateChanged;
	private int cellSize2;
	private Paint bitmapPaint;
	private Canvas canvas;
	private Paint badgePaint;
	private int counter = 0;
	private Rect clipRect;
	int boardOffset;
	private int messageY;
	private int messageTop;
	private float bigTextSize;
	private Paint bigOutlinePaint;
	private Paint bigTextPaint;
	private int boardLeft;
	private int cursorRow;
	private int halfTile;
	private Rect[] cellRects;
	private boolean flipped;
	private int boardTop;
	private int boardWidth;

	/**
	 * Walks `pendingMoves` once per frame, drawing moves still in flight and committing finished
	 * ones to the board. Board layer 0 holds the item code of a cell and layer 4 its rotation.
	 */
	private void animatePieces() {
		int i,drawX,drawY;
		boolean drawTile;
		// These need initial values for Java's definite-assignment rules. They are only read when
		// `drawTile` is true, which the finishing branch never sets.
		drawX=drawY=0;
		// for animating pieces
		for (i=pendingMoves.size()-1; i>=0;i--) {
			Effect2 move=(Effect2)pendingMoves.get(i);
			// item is not yet time to be moved
			if (move.startTime>now) {
				drawX=move.startX;
				drawY=move.startY;
				drawTile=true;
			} else
			// animating the piece
			if (interpolator.isActive(move.startTime,now,move.duration)) {
				// use the move's own curve, else one chosen by its item
				int curve=5;
				if (move.curve!=-1) {
					curve=move.curve;
				} else {
					switch (move.type) {
					case 11:
						curve=1;
						break;
					case 20:
					case 67:
						curve=2;
						break;
					case 103:
						toggleBlink();
						break;
					}
				}
				drawX=(int)interpolator.interpolate(move.startX,move.endX,curve);
				drawY=(int)interpolator.interpolate(move.startY,move.endY,curve);
				drawTile=true;
			} else {
				// This runs before the bounds check, so `completeMove` is called even for a type
				// 96 move whose target is off the board.
				switch (move.type) {
				case 96:
					completeMove(move);
					break;
				}
				// Only moves that end inside the 9×9 board change cells. A move ending outside is
				// simply dropped below.
				if (move.column>=0 && move.column<9 && move.row>=0 && move.row<9)
					switch (move.type) {
					case 11:
						if (board.tiles[0][move.row][move.column]==11) {
							sendCommand(3,6,0,0);
							board.tiles[4][move.row][move.column]=0;
							sprites.add(newMoveTask(2,move.column,move.row,0,0));
							boardChanged=true;
						} 
						else
						{
							// The two branches differ only in effects. Both then store the
							// rotation and call `propagateFrom`.
							if (board.tiles[0][move.row][move.column]!=0) {
								sprites.add(newMoveTask(7,move.column,move.row,11,level.userLevel*2));
							} else {
								spawnParticles(2,move.endX,move.endY,0);
								setCell(move.column,move.row,11);
							}
							board.tiles[4][move.row][move.column]=move.rotation;
							propagateFrom(move.column,move.row);
						}
						stateChanged=true;
						break;
					case 14:
						{
							if (move.column>=0 && move.row>=0 && move.column<9 && move.row<9) {
								if (!propagateFrom(move.column,move.row)) {
									if (board.tiles[0][move.row][move.column]!=0) {
										sendCommand(3,6,0,0);
										// The count grows with the walk. With `userLevel` 2 on the
										// third step, 2*3 = 6.
										spawnParticles(level.userLevel*move.stepCount,move.endX,move.endY,0);
										sprites.add(newItem(1,move.column,move.row));
										setCell(move.column,move.row,0);
										redrawPending=true;
										stateChanged=true;
									}
									// continue walking one more step in the same direction
									Effect2 next=new Effect2(14,move.endX,move.endY,columnToX(move.column+move.stepX),rowToY(move.row+move.stepY),move.column,move.row,move.column+move.stepX,
											move.row+move.stepY,now,300,move.rotation);
									next.chained=move.chained;
									next.stepX=move.stepX;
									next.stepY=move.stepY;
									next.stepCount=move.stepCount+1;
									pendingMoves.add(next);
								}
								break;
							}
							boardChanged=true;
						}
						break;
					case 20:
						{
							// what was there before?
							int previous=board.tiles[0][move.row][move.column];
							board.tiles[4][move.row][move.column]=move.rotation;
							setCell(move.column,move.row,20);
							spawnParticles(4,move.endX,move.endY,0);
							// The `&&` chain short-circuits. Code 10 is tried first, 79 only if
							// that fails, and 88 only if both fail. The whole chain is skipped if
							// `propagateFrom` succeeds or the cell previously held 88.
							if (!propagateFrom(move.column,move.row) && previous!=88 &&
									!tryStepAround(move.column,move.row,20,10) && !tryStepAround(move.column,move.row,20,79)) {
								tryStepAround(move.column,move.row,20,88);
							}
							stateChanged=boardChanged=true;
						}
						break;
					case 67:
						board.tiles[4][move.row][move.column]=move.rotation;
						setCell(move.column,move.row,67);
						spawnParticles(12,move.endX,move.endY,0);
						propagateFrom(move.column,move.row);
						stateChanged=boardChanged=true;
						break;
					case 96:
						break;
					case 103:
						// The result depends on what occupied the target cell before the move
						// landed. Only an empty cell receives the 103 piece itself.
						switch (board.tiles[0][move.row][move.column]) {
						case 0:
							board.tiles[4][move.row][move.column]=move.rotation;
							setCell(move.column,move.row,103);
							propagateFrom(move.column,move.row);
							break;
						case 35:
							sendCommand(3,6,0,0);
							sprites.add(newMoveTask(1,move.column,move.row,35,-100));
							break;
						case 44:
							sendCommand(3,6,0,0);
							sprites.add(newMoveTask(1,move.column,move.row,44,-100));
							break;
						case 51:
							sendCommand(3,6,0,0);
							sprites.add(newMoveTask(1,move.column,move.row,51,-100));
							break;
						case 53:
							sendCommand(3,26,0,0);
							// This restarts the cell's counter at 4, timed from this frame.
							board.counts[move.row][move.column]=4;
							board.timers[move.row][move.column]=now;
							break;
						case 63:
							sendCommand(3,70,0,0);
							setCell(move.column,move.row,62);
							break;
						case 88:
							sendCommand(3,6,0,0);
							sprites.add(newMoveTask(1,move.column,move.row,88,-100));
							break;
						default:
							if (!propagateFrom(move.column,move.row)) {
								sendCommand(3,6,0,0);
								Sprite sprite=newMoveTask(2,move.column,move.row,103,0);
								sprite.rotation=move.rotation;
								sprites.add(sprite);
							}
							break;
						}
						stateChanged=boardChanged=true;
						break;
					case 114:
						// landing on the centre tile starts the bonus round
						if (move.column==4 && move.row==4) {
							spawnParticles(level.userLevel*111,columnToX(4)+boardLeft,rowToY(4)+boardLeft,1000);
							vibrate(800);
							sendCommand(3,80,0,0);
							updatePieces();
							bonusAnimation.state=0;
							for (int j=0; j<9;j++)
								for (int k=0;k<9;k++)
									if (k!=4 || j!=4)
										sprites.add(new Sprite(9,k,j,columnToX(k),rowToY(j),
											now+distance(k,j,4,4)*300+random.nextInt(900),random.nextInt(80)+80,0,0));
							bonusStart=now;
							flashColor=0xff000000;
							break;
						}
						board.tiles[4][move.row][move.column]=move.rotation;
						setCell(move.column,move.row,114);
						break;
					default:
						// place the item at its new location
						board.tiles[4][move.row][move.column]=move.rotation;
						setCell(move.column,move.row,move.type);
						if (GameProgress.isValidCode(move.type))
							propagateFrom(move.column,move.row);
						break;
					}

				// an animation is completed 
				pendingMoves.remove(i);
				drawTile=false;
			}
			// draw the tile
			if (drawTile) {
				int item;
				switch (move.type) {
				case 103:
					// A type 103 piece is drawn with the frame in `blinkFrame`, which
					// `toggleBlink` alternates while it flies.
					item=blinkFrame;
					break;
				default:
					item=move.type;
					break;
				}
				Bitmap bitmap=bitmapCache.getPieceBitmap(item);
				if (bitmap!=null) {
					cellRect.set(drawX,drawY,cellSize2+drawX,cellSize2+drawY);
					// Unrotated pieces skip the save/rotate/restore sequence. Otherwise the
					// rotation is about the cell centre so the piece turns in place, and `restore`
					// keeps later draws unrotated.
					if (move.rotation==0) {
						canvas.drawBitmap(bitmap,sourceRect,cellRect,null);
					} else {
						canvas.save();
						canvas.rotate(move.rotation,cellRect.centerX(),cellRect.centerY());
						canvas.drawBitmap(bitmap,sourceRect,cellRect,null);
						canvas.restore();
					}
				}
			}
		}
	}

	/**
	 * Fills `board.bits` with a per-cell start time, 400 ms later for each unit of distance from
	 * (x,y). For example, a cell at distance 3 starts at now+1200. The centre cell keeps the value
	 * left by `clearBits`.
	 */
	private void startWaveFrom(int x, int y) {
		animIndex=3;
		vibrate(1000);
		// stagger each tile's start time by its distance from the origin
		board.clearBits();
		for (int j=0;j<9;j++)
			for (int k=0;k<9;k++) {
				if (k!=4 || j!=4)
					board.bits[j][k]=now+distance(k,j,x,y)*400;
			}
	}

	/**
	 * `Slot` entries use `row`/`column` as the start pixel position and `stage`/`count` as the end
	 * position. Each one flies and fades from 0xff to 0x28 alpha over 2500 ms.
	 */
	private void drawEffects() {
		int alpha;
		int drawX,drawY;
		alpha=drawX=drawY=0;
		for (int i=dustClouds.size()-1; i>=0;i--) {
			boolean drawCoin;
			Slot sl=(Slot)dustClouds.get(i);
			if (sl.time>now) {
				drawCoin=true;
				alpha=0xff;
				drawX=sl.row;
				drawY=sl.column;
			} else
				if (interpolator.isActive(sl.time,now,2500)) {
					alpha=(int)interpolator.interpolate(0xff,0x28,0);
					drawCoin=true;
					drawX=(int)interpolator.interpolate(sl.row,sl.stage,2);
					drawY=(int)interpolator.interpolate(sl.column,sl.count,2);
				}
				else {
					drawCoin=false;
					dustClouds.remove(i);
					// Each finished entry adds one to `goldCount` and saves at once. It also drops
					// `tileBitmaps[3]`, the bitmap that slot holds.
					level.goldCount++;
					level.save();
					tileBitmaps[3]=null;
				}
			if (drawCoin) {
				Bitmap bitmap=bitmapCache.getEffectBitmap(9);
				if (bitmap!=null) {
					cellRect.set(drawX,drawY,drawX+cellSize2,drawY+cellSize2);
					// When a bitmap is drawn with a paint, only the paint's alpha affects it, so
					// the colour channels are left at zero.
					alphaPaint.setARGB(alpha,0,0,0);
					canvas.drawBitmap(bitmap,sourceRect,cellRect,alphaPaint);
				}
			}
		}
	}

	/**
	 * Here `j` is the row and `k` is the column. Out-of-range cells and the centre are ignored, so
	 * callers may pass neighbours past the edge.
	 */
	private void spawnCellEffects(int j, int k) {
		if (k>=0 && j>=0 && k<9 && j<9) {
			if (k!=4 || j!=4) {
				switch (board.tiles[0][j][k]) {
				case 113:
					// A 113 cell with a count of exactly 5 gets its own sprite variant. Any other
					// 113 falls through and is treated like 106.
					if (board.counts[j][k]==5) {
						sprites.add(new Sprite(1,k,j,columnToX(k),rowToY(j),random.nextInt(100)+now,random.nextInt(50)+20,0,50));
						break;
					}
					// otherwise falls through
				case 106:
					sendCommand(3,44,0,0);
					sprites.add(new Sprite(1,k,j,columnToX(k),rowToY(j),random.nextInt(100)+now,random.nextInt(50)+20,-1,0));
					break;
				default:
					sprites.add(new Sprite(1,k,j,columnToX(k),rowToY(j),random.nextInt(100)+now,random.nextInt(50)+20,0,0));
					break;
				}
			}
		}
	}

	/**
	 * Each pop is drawn at size 0 until its start. It then grows in place to `maxSize` over 666
	 * ms. Over the next 1332 ms it shrinks, fades to alpha 0xa and drifts to its end point.
	 */
	private void drawPops() {
		int alpha=0;
		int drawY=0;
		int drawX=0;
		int drawSize=0;
		// The maximum size scales with screen density. For example, density 2 gives 80 px.
		int maxSize=(int)(40*density);
		for (int i=bursts.size()-1; i>=0;i--) {
			boolean drawPuff;
			Item pop=(Item)bursts.get(i);
			if (pop.startTime>now) {
				drawPuff=true;
				alpha=0xff;
				drawX=pop.startX;
				drawY=pop.startY;
				drawSize=0;
			} else if (interpolator.isActive(pop.startTime,now,666)) {
				drawPuff=true;
				alpha=0xff;
				drawSize=(int)interpolator.interpolate(0,maxSize,1);
				drawX=pop.startX;
				drawY=pop.startY;
			} else if (interpolator.isActive(pop.startTime+666,now,1332)) {
				drawPuff=true;
				alpha=(int)interpolator.interpolate(0xff,0xa,0);
				drawSize=(int)interpolator.interpolate(maxSize,0,0);
				drawX=(int)interpolator.interpolate(pop.startX,pop.endX,2);
				drawY=(int)interpolator.interpolate(pop.startY,pop.endY,2);
			} else {
				drawPuff=false;
				bursts.remove(i);
			}
			if (drawPuff) {
				Bitmap image=bitmapCache.getAnimationFrame(pop.animation,pop.frame);
				if (image!=null) {
					// `drawSize` widens the rectangle on every side of a `cellSize` square. At
					// density 2 the peak rectangle is `cellSize + 160` px across.
					cellRect.set(drawX-drawSize,drawY-drawSize,drawX+drawSize+cellSize,drawY+drawSize+cellSize);
					alphaPaint.setARGB(alpha,0,0,0);
					canvas.drawBitmap(image,sourceRect,cellRect,alphaPaint);
				}
			}
		}
	}

	/**
	 * Covers the 3×3 block around (col,row). Cells past the edge are rejected inside
	 * `spawnCellEffects`.
	 */
	private void flashNeighborhood(int col, int row) {
		vibrate(350);
		for (int j=row-1;j<=row+1;j++)
			for (int k=col-1;k<=col+1;k++)
				spawnCellEffects(j,k);
	}

	private void drawBadges() {
		int drawBX,drawBY,alpha;
		alpha=drawBX=drawBY=0;
		float scale=1;
		// Each badge flies for 1600 ms to the icon slot for its `itemId`. When it lands, it adds
		// one to that item's count and saves.
		for (int i=badges.size()-1; i>=0;i--) {
			boolean drawBadge;
			Record rec=(Record)badges.get(i);
			if (rec.startTime>now) {
				drawBadge=true;
				drawBX=rec.startX;
				drawBY=rec.startY;
				alpha=255;
				scale=0.8f;
			} else if (interpolator.isActive(rec.startTime,now,1600)) {
				drawBadge=true;
				// correct destination after orientation
				if (flipped)
					rec.endY=boardOffset+cellRects[2].top+rec.itemId/columnCount*cellSize;	
				else
					rec.endX=boardOffset+cellRects[2].left+rec.itemId/columnCount*cellSize;			
				// Starting from 400 and clamping at 255 keeps the badge fully opaque for the early
				// part of the flight before it fades toward 0x28.
				alpha=Math.min(255,(int)interpolator.interpolate(0x190,0x28,5));
				drawBX=(int)interpolator.interpolate(rec.startX,rec.endX,2);
				drawBY=(int)interpolator.interpolate(rec.startY,rec.endY,2);
				// The scale grows from 0.8 to 1.6 in the first 800 ms and shrinks back in the
				// second 800 ms.
				if (interpolator.isActive(rec.startTime,now,800))
					scale=interpolator.interpolate(0.8f,1.6f,0);
				else
					if (interpolator.isActive(rec.startTime+800,now,800))
					scale=interpolator.interpolate(1.6f,0.8f,6);
			} else {
				drawBadge=false;
				addProgress(rec.itemId,1);
				badges.remove(i);
				level.save();
			}
			if (drawBadge) {
				Bitmap icon=bitmapCache.getIcon(rec.itemId,true);
				if (icon!=null) {
					int iconSize=(int)(cellSize*scale);
					cellRect.set(drawBX,drawBY,drawBX+iconSize,iconSize+drawBY);
					badgePaint.setARGB(alpha,0,0,0);
					canvas.drawBitmap(icon,sourceRect,cellRect,badgePaint);
				}
			}
		}
	}

	/**
	 * Covers the whole row, the column and the four diagonal neighbours of (col,row).
	 * `spawnCellEffects` bounds-checks each cell.
	 */
	private void flashRowAndColumn(int col, int row) {
		int j;
		vibrate(350);
		for (j=0;j<9;j++)
			spawnCellEffects(row,j);
		// Skipping `row` here avoids a second effect on the cell the row loop already covered.
		for (j=0;j<9;j++)
			if (j!=row)
				spawnCellEffects(j,col);
		spawnCellEffects(row-1,col-1);
		spawnCellEffects(row+1,col+1);
		spawnCellEffects(row+1,col-1);
		spawnCellEffects(row-1,col+1);
	}

	/**
	 * Caps how many of item `curve` may be added given the count already held. The 200 check comes
	 * first. With a held count of 195 and `count` 10 the result is 0. Otherwise a held count of 60
	 * gives 1, 30 gives 10/2 = 5, and 25 or less returns `count` unchanged.
	 */
	private int limitByProgress(int curve, int count) {
		int cnt=level.itemCounts[curve];
		if ((cnt+count)>200)
			return 0;
		if (cnt>50)
			return 1;
		else if (cnt>25)
			return count/2;
		return count;
	}

	/**
	 * Each caption is shown for 2300 ms. Its scale goes from 0.8 to 1.4 over the first 1150 ms and
	 * then shrinks to 0.2. When it expires, `applyEffect` runs, `tileBitmaps[2]` is dropped and a
	 * redraw is requested.
	 */
	private void drawOverlay() {
		boolean drawCaption;
		int alpha,drawX,drawY;
		float scale=1;
		alpha=drawX=drawY=0;
		for (int i=explosions.size()-1; i>=0;i--) {
			Effect caption=(Effect)explosions.get(i);
			if (caption.startTime>now) {
				drawCaption=true;
				scale=0.8f;
				alpha=255;
				drawX=caption.startX;
				drawY=caption.startY;
			} else if (interpolator.isActive(caption.startTime,now,2300)) {
				drawCaption=true;
				drawX=(int)interpolator.interpolate(caption.startX,caption.endX,2);
				drawY=(int)interpolator.interpolate(caption.startY,caption.endY,2);
				// Interpolating from 500 and clamping at 255 holds full opacity until the value
				// falls below 255, then fades toward 0x50.
				alpha=Math.min(255,(int)interpolator.interpolate(0x1f4,0x50,5));
				if (interpolator.isActive(caption.startTime,now,1150))
					scale=interpolator.interpolate(0.8f,1.4f,0);
				else
					if (interpolator.isActive(caption.startTime+1150,now,1150))
					scale=interpolator.interpolate(1.4f,0.2f,6);
			} else {
				drawCaption=false;
				applyEffect(caption);
				tileBitmaps[2]=null;
				redrawPending=true;
				explosions.remove(i);
			} if (drawCaption) {
				bigOutlinePaint.setStrokeWidth(0.9f*2*scale*density);
				bigOutlinePaint.setTextSize(bigTextSize*scale);
				bigTextPaint.setShadowLayer(bigTextSize/14*scale,0,0,0xff000000);
				bigTextPaint.setTextSize(bigTextSize*scale);
				// Positive values are drawn white with a black outline and a "+" prefix. Zero and
				// negative values are drawn red with a yellow outline. `Integer.toString` supplies
				// the minus sign.
				if (caption.value>0) {
					bigTextPaint.setARGB(alpha,0xff,0xff,0xff);
					bigOutlinePaint.setARGB(alpha,0,0,0);
				} else {
					bigTextPaint.setARGB(alpha,0xff,0,0);
					bigOutlinePaint.setARGB(alpha,0xff,0xff,0);
				}
				if (caption.value>0) {
					String plusStr="+"+caption.value;
					// The fill is drawn first so the outline pass sits on top of it.
					canvas.drawText(plusStr,drawX,drawY,bigTextPaint);
					canvas.drawText(plusStr,drawX,drawY,bigOutlinePaint);
				} else {
					String minStr=Integer.toString(caption.value);
					canvas.drawText(minStr,drawX,drawY,bigTextPaint);
					canvas.drawText(minStr,drawX,drawY,bigOutlinePaint);
				}
			}
		}
	}

	/**
	 * Shows queued banner messages one phase after another. It also leaves mode 11 once the queue
	 * has drained.
	 */
	private void drawMessages() {
		int drawY=0;
		float scale=1;
		if (displayMode==11 && this.events.size()==0) {
			displayMode=0;
			forcedAlpha=-1;
			sendCommand(3,30,0,0);
			// `lostRound` is cleared here, so the extra command for non-premium players is sent
			// only once per loss.
			if (lostRound) {
				lostRound=false;
				if (!level.isPremium) {
					sendCommand(6,level.userLevel,level.cityNumber,0);
				}
			}
		}
		for (int i=events.size()-1; i>=0;i--) {
			boolean drawCaption;
			Message2 msg=(Message2)events.get(i);
			// Only the oldest message (index 0) drives `forcedAlpha`, ramping it from 0 to 160
			// over 2500 ms.
			if (i==0 && interpolator.isActive(msg.startTime,now,2500)) {
				forcedAlpha=(int)interpolator.interpolate(0,160,5);
			}
			if (msg.startTime>now) {
				drawCaption=true;
				scale=0.4f;
				drawY=cellRects[1].top+messageTop;
			} else if (interpolator.isActive(msg.startTime,now,833)) {
				drawCaption=true;
				scale=0.4f;
				drawY=(int)interpolator.interpolate(cellRects[1].top+messageTop,messageY,2);
			} else if (interpolator.isActive(msg.startTime+833,now,833)) {
				drawCaption=true;
				scale=interpolator.interpolate(0.4f,1.3f,2);
				drawY=messageY;
			} else if (interpolator.isActive(msg.startTime+1666,now,833)) {
				drawCaption=true;
				scale=interpolator.interpolate(1.3f,0.4f,0);
				drawY=(int)interpolator.interpolate(messageY,cellRects[1].bottom,0);
			} else {
				drawCaption=false;
				events.remove(i);
			}
			if (drawCaption) {
				bigOutlinePaint.setStrokeWidth(0.95f*2*scale*density);
				bigOutlinePaint.setTextSize(bigTextSize*scale);
				bigTextPaint.setShadowLayer(9*scale,0,0,0xff000000);
				bigTextPaint.setTextSize(bigTextSize*scale);
				String minStr;
				switch (msg.type) {
				// Type 2 and the default type prefix the message number, such as "3. ". Types 3
				// and 4 show fixed text in red.
				case 2:
					minStr=msg.number+". "+LocalizedText.getMessage(2);
					bigTextPaint.setARGB(0xff,120,240,20);
					bigOutlinePaint.setARGB(0xff,0,0,0);
					break;
				case 3:
					minStr=LocalizedText.getMessage(24);
					bigTextPaint.setARGB(0xff,0xff,0,0);
					bigOutlinePaint.setARGB(0xff,0,0,0);
					break;
				case 4:
					minStr=LocalizedText.getMessage(23);
					bigTextPaint.setARGB(0xff,0xff,0,0);
					bigOutlinePaint.setARGB(0xff,0,0,0);
					break;
				case 1:
				default:
					minStr=msg.number+". "+LocalizedText.getMessage(1);
					bigTextPaint.setARGB(0xff,0,100,230);
					bigOutlinePaint.setARGB(0xff,0,0,0);
					break;
				}
				// The horizontal position comes from `fadeLevel` for every message.
				canvas.drawText(minStr,fadeLevel,drawY,bigTextPaint);
				canvas.drawText(minStr,fadeLevel,drawY,bigOutlinePaint);
			}
		}
	}

	/**
	 * Adds to the count without any limit. `limitByProgress` reads these same counters to cap
	 * later additions.
	 */
	private void addProgress(int curve, int count) {
		level.itemCounts[curve]+=count;
	}
}
