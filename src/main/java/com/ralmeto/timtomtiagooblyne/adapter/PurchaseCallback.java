/*
 * Buys item id at the given cost and returns whether it succeeded.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

public interface PurchaseCallback {
	public boolean purchase(int id, int cost);
}
