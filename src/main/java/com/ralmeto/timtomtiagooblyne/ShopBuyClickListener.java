/*
 * Opens the ActivityBuy screen from the shop when a dialog button is clicked. The dialog and the
 * button index are not used.
 */
package com.ralmeto.timtomtiagooblyne;

import android.content.DialogInterface;
import android.content.Intent;

class ShopBuyClickListener implements DialogInterface.OnClickListener {
    final ActivityShop shop;
    
    ShopBuyClickListener(ActivityShop shop) {
        this.shop = shop;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent buyIntent = new Intent(shop, ActivityBuy.class);
        shop.startActivity(buyIntent);
    }
}
