/*
 * Plain holder for a grid row and column plus stage, count, kind, level and a time value.
 */
package com.ralmeto.timtomtiagooblyne.board;

public class Item
{
	public int row;
	public int column;
	public int stage;
	public int count;
	public int kind;
	public int level;
	public long time;
	
	public Item(int r, int c, int s, int q, int k, int l, long t)
	{
		row = r;
		column = c;
		stage = s;
		count = q;
		kind = k;
		level = l;
		time = t;
	}
}
