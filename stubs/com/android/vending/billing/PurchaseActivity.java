// Stand-in for the app store's in-app billing (billing is not rebuilt here): the screen a purchase
// is started on with startActivityForResult. It shows nothing and answers at once through the
// buyer's onActivityResult: always "not paid" (RESULT_CANCELED). Only test code sets it to paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    /** The product key, in the request and in the answer. */
    public static final String EXTRA_PRODUCT = "productKey";
    private static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent().putExtra(EXTRA_PRODUCT, getIntent().getStringExtra(EXTRA_PRODUCT));
        setResult(paid ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
