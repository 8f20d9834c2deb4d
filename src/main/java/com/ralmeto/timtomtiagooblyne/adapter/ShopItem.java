package com.ralmeto.timtomtiagooblyne.adapter;

/**
 * One shop row: level is the player level the item needs, cost its price in gold.
 */
public class ShopItem {
	public int id, count, level, cost;
	
	public ShopItem(int id, int count, int level, int cost) {
		this.id = id;
		this.count = count;
		this.level = level;
		this.cost = cost;
	}
}
