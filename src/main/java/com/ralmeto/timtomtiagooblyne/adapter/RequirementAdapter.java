/*
 * Binds ShopItem entries to list rows for items that need a minimum player level. getView builds
 * or reuses a row and its RequirementViewHolder and styles it by the wide flag. It then shows the
 * item's icon, name, level requirement, owned count with a unit label, and cost. When playerLevel
 * reaches the item's level, the add button is enabled and wired to a RequirementAddClickListener,
 * which passes the purchase to the PurchaseCallback set through setPurchaseListener. Otherwise the
 * requirement text turns red.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.R;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

import java.util.ArrayList;

public class RequirementAdapter extends ArrayAdapter {
	private Context context;
	/**
	 * playerLevel is set only in the constructor, so a level gained later shows only in a newly
	 * built adapter.
	 */
	private int layoutId, playerLevel;
	/**
	 * Holds the holder of the row bound most recently; each row's RequirementAddClickListener
	 * gets its own.
	 */
	RequirementViewHolder viewHolder = null;
	private boolean wide;

	ArrayList items = new ArrayList();
	/**
	 * Receives the purchase request from each row's add button. While it is null, clicks do
	 * nothing.
	 */
	PurchaseCallback listener;
	
	public RequirementAdapter(Context context, int layoutId, ArrayList items, boolean wide, int playerLevel) {
		super(context, layoutId, items);
		
		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
		this.wide = wide;
		this.playerLevel = playerLevel;
	}
	
	public void setPurchaseListener(PurchaseCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ShopItem item = (ShopItem)items.get(position);
		
		// An item can be bought at exactly its required level: player level 5 against item.level 5
		// gives true.
		boolean canBuy = playerLevel >= item.level;
		
		// Lookups, fonts and sizes are applied only to a newly inflated row; a recycled row keeps
		// them.
		if (row == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutId, parent, false);
			
			viewHolder = new RequirementViewHolder();
			
			viewHolder.image = (ImageView)row.findViewById(R.id.ivImage);
			viewHolder.name = (TextView)row.findViewById(R.id.tvName);
			viewHolder.requirement = (TextView)row.findViewById(R.id.tvReq);
			viewHolder.count = (TextView)row.findViewById(R.id.tvCount);
			viewHolder.pieceLabel = (TextView)row.findViewById(R.id.tvPiece);
			viewHolder.cost = (TextView)row.findViewById(R.id.tvCost);
			viewHolder.addButton = (Button)row.findViewById(R.id.bAdd);
			
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/RobotoCondensed-Regular.ttf");
			Typeface tfBold = Typeface.createFromAsset(getContext().getAssets(), "font/RobotoCondensed-Bold.ttf");
			
			viewHolder.name.setTypeface(tf);
			viewHolder.requirement.setTypeface(tf);
			viewHolder.count.setTypeface(tf);
			viewHolder.pieceLabel.setTypeface(tf);
			viewHolder.cost.setTypeface(tfBold);
			viewHolder.addButton.setTypeface(tfBold);
			
			if (wide) {
				viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				viewHolder.requirement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				viewHolder.count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				viewHolder.pieceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				viewHolder.addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			} else {
				viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				viewHolder.requirement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				viewHolder.count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				viewHolder.pieceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				viewHolder.addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			
			row.setTag(viewHolder);
		} else {
			viewHolder = (RequirementViewHolder)row.getTag();
		}
		
		BitmapCache bitmaps = new BitmapCache();
		
		// A new BitmapCache is made on each bind, and the icon is looked up by item id.
		viewHolder.image.setImageDrawable(new BitmapDrawable(bitmaps.getIcon(item.id, true)));
		viewHolder.name.setText(LocalizedText.getItemName(item.id));
		// Message 22 is used as a format string, with the item's level as its one argument.
		viewHolder.requirement.setText(String.format(LocalizedText.getMessage(22), item.level));
		viewHolder.count.setText(Integer.toString(item.count));
		
		// Language 2 uses one label for every count. Other languages use the singular below 2, so
		// counts 0 and 1 read pc and 2 reads pcs.
		switch (LocalizedText.language) {
        case 2:
        	viewHolder.pieceLabel.setText("db");
        	break;
        		
        default:
        	if (item.count < 2) {
            	viewHolder.pieceLabel.setText("pc");
        	} else {
            	viewHolder.pieceLabel.setText("pcs");
        	}
            break;
        }
        
		viewHolder.cost.setText(Integer.toString(item.cost));
		// The cost text is drawn over a fixed bitmap from the cache.
		viewHolder.cost.setBackgroundDrawable(new BitmapDrawable(bitmaps.getBitmap(9)));
		
		// The button's enabled state is set on every bind, because a recycled row may come from an
		// item with a different requirement.
		viewHolder.addButton.setEnabled(canBuy);
		
		if (canBuy) {
			// Each listener gets this row's own holder, so a later click relabels the row it was
			// made for and not the last one bound.
			viewHolder.addButton.setOnClickListener(new RequirementAddClickListener(this, item, viewHolder));
			// Black is set explicitly because a recycled row may still be red from an item above
			// the player's level.
			viewHolder.requirement.setTextColor(Color.BLACK);
		} else {
			viewHolder.requirement.setTextColor(Color.RED);
		}
		
		return row;
	}
}
