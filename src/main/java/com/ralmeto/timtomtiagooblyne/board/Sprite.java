/*
 * Mutable state for one moving object: edges, depth, deadline, hp, speed and kind from the
 * constructor, which also starts it alive, not done, frame 1, no path.
 */
package com.ralmeto.timtomtiagooblyne.board;

public class Sprite {
	public int left, right, top, bottom, depth, hp, speed, kind;
	public long deadline;
	public boolean done;
	public int originX, originY;
	public int[] path;
	public int step;
	public int frame;
	public boolean alive;
	
	public Sprite(int l, int t, int r, int b, int d, long z, int h, int p, int k)
	{
		left = l;
		top = t;
		right = r;
		bottom = b;
		depth = d;
		deadline = z;
		hp = h;
		speed = p;
		kind = k;
		done = false;
		path = null;
		step = 0;
		frame = 1;
		alive = true;
	}
}
