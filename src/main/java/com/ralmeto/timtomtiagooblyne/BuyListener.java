package com.ralmeto.timtomtiagooblyne;

import com.ralmeto.timtomtiagooblyne.adapter.OnProductBuyListener;

/**
 * Product purchase listener bound to an ActivityBuy instance.
 */
class BuyListener implements OnProductBuyListener {
    final ActivityBuy activity;

    BuyListener(ActivityBuy activity) {
        this.activity = activity;
    }

    @Override
    public void onBuy(String productId) {
    }
}
