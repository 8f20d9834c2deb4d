/*
 * Carries out a shop purchase for the item list. When the player's gold covers the cost, it
 * animates the gold panel, removes the gold, adds one to the item's count, saves, and then
 * refreshes the gold label and the list row. Otherwise it plays a sound and shows an alert. The
 * result tells the caller whether the purchase went through.
 */
package com.ralmeto.timtomtiagooblyne;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.adapter.PurchaseCallback;
import com.ralmeto.timtomtiagooblyne.adapter.ShopItem;

class ShopPurchaseListener implements PurchaseCallback {
	final ActivityShop shop;
	
	ShopPurchaseListener(ActivityShop shop) {
		this.shop = shop;
	}
	
	@Override
	public boolean purchase(int id, int cost) {
		boolean purchased = false;
		
		// Having exactly the cost is enough: 10 gold against a cost of 10 succeeds and leaves 0.
		if (shop.data.goldCount < cost) {
			shop.sound.play(106);
			shop.showAlert();
		} else {
            Animation animation = AnimationUtils.loadAnimation(shop.getBaseContext(), R.anim.animgold);
            animation.setInterpolator(new AnticipateOvershootInterpolator());
            animation.setDuration(500);
            
            LinearLayout ll = (LinearLayout)shop.findViewById(R.id.ll);
            ll.startAnimation(animation);
            
            shop.sound.play(1);
            
			shop.data.goldCount -= cost;
			shop.data.itemCounts[id] += 1;
			// The data is saved before any view is refreshed, so the stored counts already hold
			// the new values.
			shop.data.save();
			
			((TextView)shop.findViewById(R.id.tvGoldCount)).setText(shop.numberFormat.format(shop.data.goldCount));
			((ShopItem)shop.items.get(id)).count = shop.data.itemCounts[id];
			// The item list is indexed by the same id as itemCounts, so that row's count is
			// updated before the list redraws.
			shop.adapter.notifyDataSetChanged();
			
			purchased = true;
		}
		
		return purchased;
	}
}
