/*
 * When the buy button is clicked, passes the bound product's key to the adapter's
 * OnProductBuyListener. That listener is read at click time, so while it is null a click does
 * nothing.
 */
package com.ralmeto.timtomtiagooblyne.adapter;

import android.view.View;

class ProductBuyClickListener implements View.OnClickListener {
    final ProductAdapter adapter;
    final Product item;
    
    ProductBuyClickListener(ProductAdapter adapter, Product item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
        	adapter.listener.onBuy(item.key);
        }
    }
}
