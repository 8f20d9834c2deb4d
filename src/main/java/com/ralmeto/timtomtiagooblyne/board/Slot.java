/*
 * Plain holder for a grid row and column with stage, count and time.
 */
package com.ralmeto.timtomtiagooblyne.board;

public class Slot 
{
	public int row;
	public int column;
	public int stage;
	public int count;
	public long time;
	
	public Slot(int r, int c, int s, int q, long t)
	{
		row = r;
		column = c;
		stage = s;
		count = q;
		time = t;
	}
}
