/*
 * Binds Product entries to the rows of a store list. getView inflates a row only when none is
 * recycled, keeps its views in a ProductViewHolder stored as the row's tag, and applies fonts and
 * a text size set chosen by the wide flag. On every call it then fills in the image, the title and
 * description by product id, the price text and the buy button. For available products, a click on
 * that button goes through ProductBuyClickListener to the listener set by setOnBuyListener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.R;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter {
	private Context context;
	private int layoutId;
	/**
	 * Points at the holder of the row bound most recently and is reassigned on every getView call.
	 */
	private ProductViewHolder holder = null;
	private boolean wide;

	/**
	 * The same list is passed to the superclass, so positions here match the adapter's count.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Read at click time by ProductBuyClickListener. It stays null until setOnBuyListener is
	 * called.
	 */
	OnProductBuyListener listener;
	
	public ProductAdapter(Context context, int layoutId, ArrayList items, boolean wide) {
		super(context, layoutId, items);
		
		this.layoutId = layoutId;
		this.context = context;
		this.items = items;
		this.wide = wide;
	}
	
	public void setOnBuyListener(OnProductBuyListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Product item = (Product)items.get(position);
		
		// Only a freshly inflated row is looked up and styled; a recycled convertView already
		// carries its holder as its tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutId, parent, false);
			
			holder = new ProductViewHolder();
			
			holder.image = (ImageView)row.findViewById(R.id.ivImage);
			holder.title = (TextView)row.findViewById(R.id.tvTitle);
			holder.description = (TextView)row.findViewById(R.id.tvDesc);
			holder.price = (TextView)row.findViewById(R.id.tvPrice);
			holder.buyButton = (Button)row.findViewById(R.id.bBuy);
			
			// Both fonts are loaded from assets once for each inflated row, not on each bind.
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/RobotoCondensed-Regular.ttf");
			Typeface tfBold = Typeface.createFromAsset(getContext().getAssets(), "font/RobotoCondensed-Bold.ttf");
			
			holder.title.setTypeface(tfBold);
			holder.description.setTypeface(tf);
			holder.price.setTypeface(tfBold);
			holder.buyButton.setTypeface(tfBold);
			
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			// A wide screen gets larger text than a narrow one.
			if (wide) {
				holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				holder.buyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			} else {
				holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				holder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.buyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			
			row.setTag(holder);
		} else {
			holder = (ProductViewHolder)row.getTag();
		}
		
		// A new BitmapCache is made on each call, and the image is looked up by product id.
		BitmapCache bitmaps = new BitmapCache();
		
		holder.image.setImageDrawable(new BitmapDrawable(bitmaps.getBitmap(item.id)));
		// Only ids 23 to 26 set a title and description. Any other id keeps whatever text the row
		// already had.
		switch (item.id) {
		case 23:
			holder.title.setText(LocalizedText.getMessage(33));
			holder.description.setText(LocalizedText.getMessage(36));
			break;
		case 24:
			holder.title.setText(LocalizedText.getMessage(34));
			holder.description.setText(LocalizedText.getMessage(37));
			break;
		case 25:
			holder.title.setText(LocalizedText.getMessage(35));
			holder.description.setText(LocalizedText.getMessage(38));
			break;
		case 26:
			holder.title.setText(LocalizedText.getMessage(39));
			holder.description.setText(LocalizedText.getMessage(40));
			break;
		}
		
		holder.price.setText(item.priceText);
		holder.buyButton.setEnabled(item.available);
		if (item.available) {
			holder.buyButton.setText(LocalizedText.getMessage(41));
			// A new listener is set on each bind. It replaces the one a recycled row held for
			// another product.
			holder.buyButton.setOnClickListener(new ProductBuyClickListener(this, item));
		} else {
			holder.buyButton.setText(LocalizedText.getMessage(42));
		}
		
		return row;
	}
}
