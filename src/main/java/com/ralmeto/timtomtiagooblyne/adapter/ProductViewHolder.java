/*
 * Keeps one product row's views and is stored as that row's tag for reuse.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ProductViewHolder {
	ImageView image;
	TextView title, description, price;
	Button buyButton;
}
