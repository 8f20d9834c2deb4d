package com.ralmeto.timtomtiagooblyne.board;

import android.graphics.Point;

import com.ralmeto.timtomtiagooblyne.ApplicationGooblyne;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The snake crawling over the board, one cell every twelve steps. path.get(0) is the cell the head
 * moves into, path.get(1) the head and later points the body. stage 0 means no snake, 1 that it
 * still grows out of its nest until the path holds limit points, 2 that it crawls at that length,
 * 3 that it is charmed and stays put, 4 that it sleeps and 5 that it is trapped. rotations[i] is
 * an extra turn in degrees of the piece at path point i, which the drawing code eases back to 0.
 */
public class BonusAnimation
{
	private static final int MAX_POINTS = 16;

	public int stage;
	public ArrayList<Point> path;
	public int[] rotations;
	public int step;
	public int limit;
	public long lastTime;
	private Random random;

	public BonusAnimation()
	{
		path = new ArrayList<Point>();
		rotations = new int[MAX_POINTS];
		random = new Random();
	}

	/**
	 * No snake: stage 0, no points, step 0 and no turns; limit and lastTime stay.
	 */
	public void reset()
	{
		stage = 0;
		step = 0;
		path.clear();
		Arrays.fill(rotations, 0);
	}

	/**
	 * A growing snake with its tail in the nest at (column, row); update gives it its first target.
	 */
	public void start(int column, int row)
	{
		reset();
		path.add(new Point(column, row));
		stage = 1;
	}

	/**
	 * Runs when the head has reached path.get(0), in stages 1 and 2 only. A neighbour of that cell
	 * on the board becomes the new path.get(0): never the centre nor the cell the head came from,
	 * and off the body where one is free. A growing snake keeps its tail in the nest and crawls
	 * (stage 2) from limit points on; a crawling one drops its tail point.
	 */
	public void update()
	{
		if ((stage != 1 && stage != 2) || path.isEmpty())
		{
			return;
		}
		Point head = path.get(0);
		Point back = (path.size() > 1) ? path.get(1) : head;
		ArrayList<Point> free = new ArrayList<Point>();
		ArrayList<Point> any = new ArrayList<Point>();
		for (int i = 0; i < 4; i++)
		{
			Point p = new Point(head.x + (i - 1) % 2, head.y + (i - 2) % 2);
			if (p.x >= 0 && p.y >= 0 && p.x < 9 && p.y < 9 && !(p.x == 4 && p.y == 4) && !p.equals(back))
			{
				(path.contains(p) ? any : free).add(p);
			}
		}
		if (free.isEmpty())
		{
			free = any.isEmpty() ? new ArrayList<Point>(Arrays.asList(back)) : any;
		}
		path.add(0, new Point(free.get(random.nextInt(free.size()))));
		if (stage == 2)
		{
			path.remove(path.size() - 1);
		}
		else if (path.size() >= limit)
		{
			stage = 2;
		}
		// Each piece now heads for the next point; its turn starts from the way it faced before.
		for (int i = 1; i + 1 < path.size() && i < MAX_POINTS; i++)
		{
			rotations[i] = ((angle(path.get(i + 1), path.get(i)) - angle(path.get(i), path.get(i - 1)) + 540) % 360) - 180;
		}
	}

	/**
	 * A sleeping or trapped snake has become its board tile, so it goes.
	 */
	public void finish()
	{
		if (stage == 4 || stage == 5)
		{
			reset();
		}
	}

	/**
	 * Writes stage, limit, step and the path to snake.bin, beside gooblyne.bin. Errors are only
	 * printed.
	 */
	public void save()
	{
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file())))
		{
			out.writeInt(stage);
			out.writeInt(limit);
			out.writeInt(step);
			out.writeInt(path.size());
			for (Point p : path)
			{
				out.writeInt(p.x);
				out.writeInt(p.y);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads what save wrote, timing the step from now. A missing or short file, or fewer than two
	 * points, leaves no snake.
	 */
	public void refresh()
	{
		reset();
		try (DataInputStream in = new DataInputStream(new FileInputStream(file())))
		{
			int s = in.readInt();
			limit = in.readInt();
			step = in.readInt();
			for (int n = Math.min(in.readInt(), MAX_POINTS); n > 0; n--)
			{
				path.add(new Point(in.readInt(), in.readInt()));
			}
			stage = s;
		}
		catch (IOException e)
		{
			path.clear();
		}
		if (path.size() < 2)
		{
			reset();
		}
		lastTime = System.currentTimeMillis();
	}

	private static File file()
	{
		return new File(ApplicationGooblyne.getContext().getFilesDir(), "snake.bin");
	}

	/**
	 * The angle GameThread's computeAngle gives for a piece at a facing b.
	 */
	private static int angle(Point a, Point b)
	{
		return (a.x < b.x) ? 270 : (a.x > b.x) ? 90 : (a.y < b.y) ? 0 : 180;
	}
}
