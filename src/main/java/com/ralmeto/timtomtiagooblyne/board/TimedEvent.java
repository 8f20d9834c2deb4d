package com.ralmeto.timtomtiagooblyne.board;

/**
 * Something of the given type due at cell (column, row) duration ms after startTime. params may
 * be null.
 */
public class TimedEvent
{
	public int type;
	public long startTime;
	public int duration;
	public int column;
	public int row;
	public int[] params;

	public TimedEvent(int k, long t, int d, int c, int r, int[] p)
	{
		type = k;
		startTime = t;
		duration = d;
		column = c;
		row = r;
		params = p;
	}
}
