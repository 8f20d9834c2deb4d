/*
 * Starts the store purchase flow for a chosen product. It launches PurchaseActivity with the
 * product id and waits for a result in the buy screen.
 */
package com.ralmeto.timtomtiagooblyne;

import android.content.Intent;

import com.ralmeto.timtomtiagooblyne.adapter.OnProductBuyListener;
import com.android.vending.billing.PurchaseActivity;

class BuyListener implements OnProductBuyListener {
    final ActivityBuy activity;

    BuyListener(ActivityBuy activity) {
        this.activity = activity;
    }

    @Override
    public void onBuy(String productId) {
        // The store answers in ActivityBuy.onActivityResult.
        Intent purchase = new Intent(activity, PurchaseActivity.class);
        // The product id goes to PurchaseActivity as an extra. The request code lets ActivityBuy
        // recognize the answer.
        purchase.putExtra(PurchaseActivity.EXTRA_PRODUCT, productId);
        activity.startActivityForResult(purchase, ActivityBuy.REQUEST_PURCHASE);
    }
}
