/*
 * Builds, stores and restores one 9x9 board held as parallel grids: five tile layers, open flags,
 * counts, timers, stamps and bits, plus a 16-by-17 record table. generate wipes the tile layers
 * and records, fills a centred square whose size grows with level, scatters table-driven items
 * over shuffled cells under per-type placement rules, applies fixed layouts by key and rare random
 * specials, sets angles in layer 4, and finally puts 1 at the centre. save and load move every
 * grid through one file in the same fixed order, so that order and dataSize must change together.
 */
package com.ralmeto.timtomtiagooblyne.board;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseIntArray;

import com.ralmeto.timtomtiagooblyne.ApplicationGooblyne;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;

public class GameBoard
{
	/**
	 * Indexed [layer][y][x]; generate writes cell types into layer 0 and angles in degrees into
	 * layer 4.
	 */
	public int[][][] tiles;
	public boolean[][] open;
	public int[][] counts;
	public long[][] timers;
	public long[][] stamps;
	public long[][] bits;
	private Random random;
	/**
	 * Load treats a row with nonzero column 0 as active and stores a 64-bit time split over
	 * columns 7 and 8.
	 */
	public int[][] records;
	
	private Rect bounds;
	
	public GameBoard()
	{
		tiles = new int[5][9][9];
		open = new boolean[9][9];
		counts = new int[9][9];
		timers = new long[9][9];
		stamps = new long[9][9];
		bits = new long[9][9];
		random = new Random();
		// Rect.contains excludes the right and bottom edges, so only x and y of 3 or 4 count as
		// inside, not 5.
		bounds = new Rect(3, 3, 5, 5);
		records = new int[16][17];
	}
	
	/**
	 * Fills rows and columns 4-level through 4+level inclusive, e.g. level 2 covers 2..6; the
	 * clamp makes 4 the full board, and a negative level fills nothing.
	 */
	private void fillRegion(int level, int v)
	{
		int q, r;
		if (level > 4) level = 4;
		q = 4 - level;
		r = 4 + level;
		for (int y = q; y <= r; y ++)
		{
			for (int x = q; x <= r; x ++)
			{
				tiles[0][y][x] = v;
			}
		}
	}
	
	private int dataSize()
	{
		// 486 ints for five tile layers plus counts (1944 bytes), 243 longs for timers, stamps and
		// bits (1944 bytes) and 272 record ints (1088 bytes), 4976 bytes in all.
		return (4 * ((5 * 81) + 81)) + (8 * (3 * 81)) + (4 * 16 * 17);
	}
	
	/**
	 * Also zeroes records; counts, timers, stamps and open are left as they were.
	 */
	private void resetTiles()
	{
		for (int l = 0; l < 5; l ++)
		{
			for (int y = 0; y < 9; y ++)
			{
				for (int x = 0; x < 9; x ++)
				{
					tiles[l][y][x]= 0;
				}
			}
		}
		for (int r = 0; r < 16; r += 1)
		{
			for (int c = 0; c < 17; c += 1)
			{
				records[r][c] = 0;
			}
		}
	}
	
	/**
	 * Paints every edge cell with 8, then in 9 of 10 calls swaps one edge cell to 4 at position
	 * 1..6, so corners and position 7 are never picked.
	 */
	private void addBorder()
	{
		for (int i = 0; i < 9; i ++)
		{
			tiles[0][0][i] = tiles[0][i][0] = tiles[0][i][8] = tiles[0][8][i] = 8;
		}
		if (random.nextInt(10) > 0)
		{
			switch(random.nextInt(4))
			{
				case 0:
					tiles[0][0][1 + random.nextInt(6)] = 4;
					break;
					
				case 1:
					tiles[0][8][1 + random.nextInt(6)] = 4;
					break;
					
				case 2:
					tiles[0][1 + random.nextInt(6)][0] = 4;
					break;
					
				case 3:
					tiles[0][1 + random.nextInt(6)][8] = 4;
					break;
			}
		}
	}

	public void clearBits()
	{
		for (int r = 0; r < 9; r += 1)
		{
			for (int c = 0; c < 9; c += 1)
			{
				bits[r][c] = 0;
			}
		}
	}
	
	public void generate(int level, int wave)
	{
		// Only layer 0 and layer 4 matter below; other layers stay zeroed.
		resetTiles();
		clearBits();
		fillRegion(level, 4);
		
		int layout = GameProgress.makeKey(level, wave);
		
		switch (layout)
		{
		case 10001:
			break;
			
		default:
			{
				// Removing a random element each round yields a random permutation of all 81
				// cells, so each cell is tried at most once.
				Point[] sites = new Point[81];
		
				ArrayList<Point> all = new ArrayList<Point>();
		
				for (int y = 0; y < 9; y += 1)
				{
					for (int x = 0; x < 9; x += 1)
					{
						all.add(new Point(x, y));
					}
				}
		
				int r, n = 0;
		
				while (n < 81)
				{
					r = random.nextInt(all.size());
			
					sites[n] = all.get(r);
					all.remove(r);
					n += 1;
				}
		
				int c = GameProgress.findRowIndex(GameProgress.itemTable, layout);
				SparseIntArray table = new SparseIntArray();
				// Rows 0 through c accumulate: column 1 is the type, column 2 the most added per
				// qualifying wave, column 3 a divisor of wave; stage 0 drops the type, e.g. stage
				// 2, divisor 3 and wave 6 add 0 to 2 more.
				for (int i = 0; i <= c; i += 1)
				{
					int q = GameProgress.itemTable[i][1];
					int stage = GameProgress.itemTable[i][2];
					int each = GameProgress.itemTable[i][3];
					if (stage == 0)
					{
						int u = table.indexOfKey(q);
						if (u >= 0)
						{
							table.removeAt(u);
						}
						continue;
					}
					if ((wave % each) == 0)
					{
						// SparseIntArray.get returns 0 for an absent key, so the first qualifying
						// row starts the count from zero.
						n = table.get(q);
						table.put(q, n + random.nextInt(stage + 1));
					}
				}
		
				boolean go;
				Point p;
				int type;
				int count;
			
				// Each site gets one random type; a spent type or a rejected rule consumes the
				// site with nothing placed, so fewer items than counted may land.
				for (int i = 0; (i < sites.length) && (table.size() != 0); i += 1)
				{
					p = sites[i];
					n = random.nextInt(table.size());
					type = table.keyAt(n);
					count = table.get(type);
					if (count <= 0)
					{
						table.removeAt(n);
					}
					else
					{
						go = true;
						switch (type)
						{
							case 12:
								// Pillar must be somewhere in the middle 5x5
								if (p.y < 2 || p.x < 2)
								{
									go = false;
								}
								else if (p.y > 6 || p.x > 6)
								{
									go = false;
								}
								break;

							case 43:
							case 115:
								// Stay away from the border
								if (p.y == 0 || p.x == 0 || p.y == 8 || p.x == 8)
								{
									go = false;
								}
								break;

							case 114:
								// Only outside the middle three rows and columns
								if ((p.x >= 3 && p.x <= 5) || (p.y >= 3 && p.y <= 5))
								{
									go = false;
								}
								break;
								
							case 44:
								// Not on the border and not inside the centre rectangle
								if (p.y == 0 || p.x == 0 || p.y == 8 || p.x == 8)
								{
									go = false;
								}
								else
								{
									// Only cells with x and y both in 3..4 are rejected here; row
									// or column 5 is still allowed.
									if (bounds.contains(p.x, p.y))
									{
										go = false;
									}
								}
								break;
						}
						if (go)
						{
							tiles[0][p.y][p.x] = type;
							// A type left at 0 stays in the table until it is drawn again and
							// removed.
							table.put(type, count - 1);
						}
					}
				}
			}
		}

		// Runs after the scatter, so these cells overwrite any scattered item; fillRegion(4, v)
		// repaints the whole layer 0.
		switch(layout)
		{
		case 10002:
			tiles[0][2][5] = 7;
			break;
			
		case 10003:
			tiles[0][5][2] = 7;
			break;

		case 20002:
		case 20004:
			
		case 30001:
		case 30003:
		case 30005:

		case 40002:
		case 40004:
		case 40006:
			// All nine keys above fall through to this one assignment.
			tiles[0][1][1] = 17;
			break;
			
		case 20001:
		case 30002:
		case 40005:
			// A ring of four 8s around the centre cell.
			tiles[0][3][4] = tiles[0][5][4] = tiles[0][4][3] = tiles[0][4][5] = 8;
			break;
			
		case 200001:
			tiles[0][2][4] = 91;
			break;
			
		case 250010:
			tiles[0][2][4] = 123;
			break;
			
		case 260001:
		case 280001:
		case 300001:
		case 320001:
			fillRegion(4, 86);
			break;
			
		case 270001:
			fillRegion(4, 58);
			break;
			
		case 290001:
			fillRegion(4, 92);
			break;
			
		case 310001:
			fillRegion(4, 83);
			break;
		}
		
		
		// The border needs level at least 8, an even level, an even layout key and a 1 in 5 draw.
		if (level >= 8)
		{
			if (level % 2 == 0)
			{
				if (layout % 2 == 0)
				{
					if (random.nextInt(5) == 0)
					{
						// Border
						addBorder();
					}
				}
			}
		}
		
		// At most one special fires; e.g. level 3 gives 1 in 120 and level 10 or higher 1 in 400,
		// and below level 3 no random number is drawn here.
		if (level >= 3 && random.nextInt(Math.min(level, 10) * 40) == 0)
		{
			tiles[0][2][4] = 91;
		}
		else if (level >= 4 && random.nextInt(80) == 0)
		{
			tiles[0][0][0] = 113;
			tiles[0][8][0] = 113;
			tiles[0][0][8] = 113;
			tiles[0][8][8] = 113;
			tiles[4][8][0] = 180;
			tiles[4][8][8] = 180;
		}
		else if (level >= 10 && random.nextInt(600) == 0)
		{
			tiles[0][2][4] = 123;
		}

		// Runs after every placement so angles match the final layer-0 types: type 33 gets 0..359
		// and the listed types a multiple of 90.
		for (int r = 0; r < 9; r += 1)
		{
			for (int c = 0; c < 9; c += 1)
			{
				switch (tiles[0][r][c])
				{
				default:
					break;
				
				case 33:
					tiles[4][r][c] = random.nextInt(360);
					break;
					
				case 41:
				case 43:
				case 53:
				case 58:
				case 59:
				case 60:
				case 64:
				case 122:
				case 128:
					tiles[4][r][c] = random.nextInt(4) * 90;
					break;
				}
			}
		}

		// Set last so nothing above can overwrite the centre.
		tiles[0][4][4] = 1;
	}
	
	/**
	 * Marks every cell open except the centre.
	 */
	public void resetOpen()
	{
		for (int b = 0; b < 9; b ++)
		{
			for (int a = 0; a < 9; a ++)
			{
				open[b][a] = true;
			}
		}
		open[4][4] = false;
	}
	
	/**
	 * Field order here must match load exactly; ByteBuffer writes big-endian by default.
	 */
	public void save()
	{
		ByteBuffer bytes = ByteBuffer.allocate(dataSize());
		
		for (int l = 0; l < 5; l += 1)
		{
			for (int r = 0; r < 9; r += 1)
			{
				for (int c = 0; c < 9; c += 1)
				{
					bytes.putInt(tiles[l][r][c]);				
				}
			}
		}
		for (int r = 0; r < 9; r += 1)
		{
			for (int c = 0; c < 9; c += 1)
			{
				bytes.putInt(counts[r][c]);
			}
		}
		for (int r = 0; r < 9; r += 1)
		{
			for (int c = 0; c < 9; c += 1)
			{
				bytes.putLong(timers[r][c]);
			}
		}
		for (int r = 0; r < 9; r += 1)
		{
			for (int c = 0; c < 9; c += 1)
			{
				bytes.putLong(stamps[r][c]);
			}
		}
		for (int r = 0; r < 9; r += 1)
		{
			for (int c = 0; c < 9; c += 1)
			{
				bytes.putLong(bits[r][c]);
			}
		}
		for (int r = 0; r < 16; r += 1)
		{
			for (int c = 0; c < 17; c += 1)
			{
				bytes.putInt(records[r][c]);
			}
		}
		FileOutputStream stream = null;
		FileChannel channel = null;
		try
		{
			// The puts left the position at the end; without rewinding, write would send nothing.
			bytes.position(0);
			// Overwrites the file each time; failures are only printed, and the method gives no
			// result.
			stream = new FileOutputStream(ApplicationGooblyne.getContext().getFilesDir().getAbsolutePath() + "/gooblyne.bin");
			channel = stream.getChannel();
			channel.write(bytes);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch(IOException q)
				{
					
				}
			}
		}
	}
	
	/**
	 * Returns true only when the file exists and every field was read back.
	 */
	public boolean load()
	{
		String path = ApplicationGooblyne.getContext().getFilesDir().getAbsolutePath() + "/gooblyne.bin";
		File file = new File(path);
		boolean result = false;
		if (file.exists())
		{
			ByteBuffer bytes = ByteBuffer.allocate(dataSize());
			FileInputStream stream = null;
			FileChannel channel = null;
			try
			{
				stream = new FileInputStream(path);
				channel = stream.getChannel();
				channel.read(bytes);
				// Rewinds after the read so the gets start at the first tile value.
				bytes.position(0);
				for (int l = 0; l < 5; l += 1)
				{
					for (int r = 0; r < 9; r += 1)
					{
						for (int c = 0; c < 9; c += 1)
						{
							tiles[l][r][c] = bytes.getInt();		
						}
					}
				}
				for (int r = 0; r < 9; r += 1)
				{
					for (int c = 0; c < 9; c += 1)
					{
						counts[r][c] = bytes.getInt();
					}
				}
				for (int r = 0; r < 9; r += 1)
				{
					for (int c = 0; c < 9; c += 1)
					{
						timers[r][c] = bytes.getLong();
					}
				}
				
				for (int r = 0; r < 9; r += 1)
				{
					for (int c = 0; c < 9; c += 1)
					{
						stamps[r][c] = bytes.getLong();
					}
				}
				for (int r = 0; r < 9; r += 1)
				{
					for (int c = 0; c < 9; c += 1)
					{
						bits[r][c] = bytes.getLong();
					}
				}
				for (int r = 0; r < 16; r += 1)
				{
					for (int c = 0; c < 17; c += 1)
					{
						records[r][c] = bytes.getInt();
					}
				}
				
				result = true;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				if (channel != null)
				{
					try
					{
						channel.close();
					}
					catch(IOException q)
					{
						
					}
				}
			}
			if (result)
			{
				// Set the current time on every active record.
				long now = System.currentTimeMillis();
					for (int r = 0; r < 16; r += 1)
					{
						if (records[r][0] != 0)
						{
							// Low 32 bits go in column 7 and high 32 bits in column 8.
							records[r][7] = (int) now;
							records[r][8] = (int) (now >> 32);
						}
					}
			}
		}

		return (result);
	}	
}
