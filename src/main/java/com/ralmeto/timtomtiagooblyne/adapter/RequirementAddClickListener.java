/*
 * Handles a click on a requirement row's add button. It asks the adapter's PurchaseCallback to buy
 * the item at its cost and, on success, sets the row's unit label again from the item's count.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

import android.view.View;

import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

class RequirementAddClickListener implements View.OnClickListener {
    final RequirementAdapter adapter;
    final ShopItem item;
    final RequirementViewHolder viewHolder;
    
    RequirementAddClickListener(RequirementAdapter adapter, ShopItem item, RequirementViewHolder viewHolder) {
        this.adapter = adapter;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
    	if (adapter.listener != null) {
    		// Without a callback nothing happens. The label rule matches RequirementAdapter's and
    		// reads item.count as it stands after the purchase call.
    		boolean added = adapter.listener.purchase(item.id, item.cost);
    		// Relabels only after a successful purchase, and only this item's row.
    		if (added && viewHolder != null) {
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
    		}
    	}
    }
}
