package com.ralmeto.timtomtiagooblyne.board;

/**
 * A score caption: value points, positive or negative, flying from (startX, startY) to the points
 * counter at (endX, endY) from startTime on.
 */
public class Effect
{
	public int value;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public long startTime;

	public Effect(int v, int sx, int sy, int ex, int ey, long t)
	{
		value = v;
		startX = sx;
		startY = sy;
		endX = ex;
		endY = ey;
		startTime = t;
	}
}
