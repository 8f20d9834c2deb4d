package com.ralmeto.timtomtiagooblyne.board;

/**
 * A tile of the given type flying from pixel (startX, startY) to (endX, endY) and from cell
 * (originCol, originRow) to cell (column, row), which may lie off the board, starting at
 * startTime, for duration ms, turned by rotation degrees. steps is the easing curve, -1 letting
 * the drawing code pick one by type. A walk (type 14) moves by (stepX, stepY) each step, chained
 * holding the edge direction it walks in and step counting from 1; a ring (type 96) counts step 0
 * to 9 in mode 1 to 3.
 */
public class Effect2
{
	public int type;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int originCol;
	public int originRow;
	public int column;
	public int row;
	public long startTime;
	public int duration;
	public int rotation;
	public int steps;
	public int stepX;
	public int stepY;
	public int step;
	public int chained;
	public int mode;

	public Effect2(int k, int sx, int sy, int ex, int ey, int oc, int or, int c, int r, long t, int d, int a)
	{
		type = k;
		startX = sx;
		startY = sy;
		endX = ex;
		endY = ey;
		originCol = oc;
		originRow = or;
		column = c;
		row = r;
		startTime = t;
		duration = d;
		rotation = a;
		steps = -1;
	}
}
