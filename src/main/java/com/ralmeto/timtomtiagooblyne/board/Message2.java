package com.ralmeto.timtomtiagooblyne.board;

/**
 * A banner message from startTime on: type 1 a new level, 2 a new city, 3 and 4 the two fixed
 * texts. number is the level or city number shown with it.
 */
public class Message2
{
	public int type;
	public int number;
	public long startTime;

	public Message2(int k, int n, long t)
	{
		type = k;
		number = n;
		startTime = t;
	}
}
