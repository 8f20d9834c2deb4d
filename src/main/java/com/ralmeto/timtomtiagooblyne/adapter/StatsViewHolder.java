/*
 * Caches one statistics row's main image, its name and five icon-value pairs for reuse.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class StatsViewHolder {
	ImageView image, icon1, icon2, icon3, icon4, icon5;
	TextView name, value1, value2, value3, value4, value5;
}
