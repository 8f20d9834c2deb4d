/*
 * Plain holder pairing a grid row and column with stage, count, kind and a time.
 */
package com.ralmeto.timtomtiagooblyne.board;

public class Record 
{
	public int row;
	public int column;
	public int stage;
	public int count;
	public int kind;
	public long time;
	
	public Record(int r, int c, int s, int q, int k, long t)
	{
		row = r;
		column = c;
		stage = s;
		count = q;
		kind = k;
		time = t;
	}
}
