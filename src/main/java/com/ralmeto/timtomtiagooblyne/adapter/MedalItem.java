package com.ralmeto.timtomtiagooblyne.adapter;

/**
 * One medal row: level is the medal step reached, count the score of that medal type.
 */
public class MedalItem {
	public int id, level, count;
	
	public MedalItem(int id, int level, int count) {
		this.id = id;
		this.level = level;
		this.count = count;
	}
}
