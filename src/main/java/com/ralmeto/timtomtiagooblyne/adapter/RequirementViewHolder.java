/*
 * Caches the views of one requirement row so that a reused row skips lookups.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class RequirementViewHolder {
	ImageView image;
	TextView name, requirement, count, pieceLabel, cost;
	Button addButton;
}
