/*
 * Holds one store product's id, key and availability; its price text starts empty.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

public class Product {
	public int id;
	public String key, priceText;
	public boolean available;
	
	public Product(int id, String key, boolean available) {
		this.id = id;
		this.key = key;
		this.available = available;
		this.priceText = "";
	}
}
