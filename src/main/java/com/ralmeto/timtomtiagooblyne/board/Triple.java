/*
 * Groups a key, weight and rank and orders them by key alone, so equal keys compare as 0; toString
 * prints all three separated by spaces.
 */
package com.ralmeto.timtomtiagooblyne.board;

public class Triple implements Comparable
{
	public int key;
	public int weight;
	public int rank;
	
	public Triple(int k, int w, int r)
	{
		key = k;
		weight = w;
		rank = r;
	}
	
	public int compareWith(Triple that)
	{
		return(key == that.key ? 0 : key < that.key ? -1 : 1);
	}

	@Override
	public int compareTo(Object another) {
		return (compareWith((Triple)another));
	}
	
	@Override
	public String toString()
	{
		return(String.valueOf(key) + " " + String.valueOf(weight) + " " + String.valueOf(rank));
	}
}
