/*
 * Receives the key of the product whose buy button was clicked.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

public interface OnProductBuyListener {
	public void onBuy(String prodKey);
}
