/*
 * Binds MedalItem entries to statistics rows. getView builds or reuses a row whose StatsViewHolder
 * is kept as the row's tag and styles it by the wide flag. It then shows the item's current image,
 * its name with its count, and five icons, each paired with a value from
 * GameProgress.scoreStepTables for that item id. Numbers are formatted by a locale-aware
 * NumberFormat created once in the constructor.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.R;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

import java.text.NumberFormat;
import java.util.ArrayList;

public class StatsAdapter extends ArrayAdapter {
	private Context context;
	private int layoutId, playerLevel;
	private boolean wide;

	NumberFormat numberFormat;
	ArrayList items = new ArrayList();
	
	public StatsAdapter(Context context, int layoutId, ArrayList items, boolean wide, int playerLevel) {
		super(context, layoutId, items);
		
		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
		this.wide = wide;
		this.playerLevel = playerLevel;
		
		// NumberFormat.getInstance follows the default locale, so 12345 may show as 12,345 or
		// 12.345.
		numberFormat = NumberFormat.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The list must hold MedalItem objects; any other type fails here with a
		// ClassCastException.
		MedalItem item = (MedalItem)items.get(position);
		// The holder is a local variable, so no field keeps the last bound row.
		StatsViewHolder holder;
		
		// Setup runs only for a freshly inflated row; the fonts and sizes stay on recycled rows.
		if (row == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutId, parent, false);
			
			holder = new StatsViewHolder();
			
			holder.image = (ImageView)row.findViewById(R.id.ivImage);
			holder.name = (TextView)row.findViewById(R.id.tvName);
			
			holder.icon1 = (ImageView)row.findViewById(R.id.iv1);
			holder.value1 = (TextView)row.findViewById(R.id.tv1);
			
			holder.icon2 = (ImageView)row.findViewById(R.id.iv2);
			holder.value2 = (TextView)row.findViewById(R.id.tv2);

			holder.icon3 = (ImageView)row.findViewById(R.id.iv3);
			holder.value3 = (TextView)row.findViewById(R.id.tv3);

			holder.icon4 = (ImageView)row.findViewById(R.id.iv4);
			holder.value4 = (TextView)row.findViewById(R.id.tv4);

			holder.icon5 = (ImageView)row.findViewById(R.id.iv5);
			holder.value5 = (TextView)row.findViewById(R.id.tv5);

			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/RobotoCondensed-Regular.ttf");
			Typeface tfBold = Typeface.createFromAsset(getContext().getAssets(), "font/RobotoCondensed-Bold.ttf");
			
			holder.name.setTypeface(tfBold);
			holder.value1.setTypeface(tf);
			holder.value2.setTypeface(tf);
			holder.value3.setTypeface(tf);
			holder.value4.setTypeface(tf);
			holder.value5.setTypeface(tf);
			
			// A wide screen gets larger text: 22 and 15 sp, against 18 and 13.
			if (wide) {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				holder.value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.value2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.value3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.value4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.value5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			} else {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				holder.value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				holder.value2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				holder.value3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				holder.value4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				holder.value5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}
			
			row.setTag(holder);
		} else {
			holder = (StatsViewHolder)row.getTag();
		}
		
		// A new BitmapCache is made on each bind, and images are looked up by item id and a level.
		BitmapCache bitmaps = new BitmapCache();
		
		// The main image uses the item's current level, while the five icons always show levels 1
		// to 5.
		holder.image.setImageDrawable(new BitmapDrawable(bitmaps.getBitmap(item.id, item.level)));
		holder.icon1.setImageDrawable(new BitmapDrawable(bitmaps.getBitmap(item.id, 1)));
		holder.icon2.setImageDrawable(new BitmapDrawable(bitmaps.getBitmap(item.id, 2)));
		holder.icon3.setImageDrawable(new BitmapDrawable(bitmaps.getBitmap(item.id, 3)));
		holder.icon4.setImageDrawable(new BitmapDrawable(bitmaps.getBitmap(item.id, 4)));
		holder.icon5.setImageDrawable(new BitmapDrawable(bitmaps.getBitmap(item.id, 5)));
		
		// The name and formatted count are joined below, so a count of 1200 in an English locale
		// reads "Name: 1,200".
		String name = LocalizedText.getStatisticName(item.id);
		String count = numberFormat.format(item.count);
		holder.name.setText(name + ": " + count);
		
		// Indexes 1 to 5 of the item's score table fill the five values, so each table row needs
		// at least six entries. Index 0 is not shown.
		holder.value1.setText(numberFormat.format(GameProgress.scoreStepTables[item.id][1]));
		holder.value2.setText(numberFormat.format(GameProgress.scoreStepTables[item.id][2]));
		holder.value3.setText(numberFormat.format(GameProgress.scoreStepTables[item.id][3]));
		holder.value4.setText(numberFormat.format(GameProgress.scoreStepTables[item.id][4]));
		holder.value5.setText(numberFormat.format(GameProgress.scoreStepTables[item.id][5]));
		
		return row;
	}
}
