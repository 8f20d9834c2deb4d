/*
 * Shows the shop: the player's gold count, a banner ad for non-premium players, and a list of 66
 * shop items. Each item is built from the shared GameProgress arrays and shown through
 * RequirementAdapter, using a row layout chosen by screen width. ShopPurchaseListener handles
 * purchases from the list. The buy button opens the gold purchase screen. On each resume, the gold
 * count is redrawn, so gold bought elsewhere shows up when the player returns.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.adapter.RequirementAdapter;
import com.ralmeto.timtomtiagooblyne.adapter.ShopItem;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.ralmeto.timtomtiagooblyne.util.SoundPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Activity of the store<br>
 * Magazyn
 */
public class ActivityShop extends Activity {

    /**
     * Shared progress from ApplicationGooblyne. It must be set before loadAd runs, or the banner
     * is hidden.
     */
    GameProgress data;
    SoundPlayer sound;
    ListView listView;
    /**
     * Raw list of ShopItem objects, one per index 0 to 65, passed to the adapter.
     */
    ArrayList items = new ArrayList();
    RequirementAdapter adapter;
    NumberFormat numberFormat;
    /**
     * Set on each loadAd call and released in onDestroy.
     */
    private AdView adView;

    /**
     * Loading advertising
     */
    private void loadAd() {
        // Looks up the view again on every call, so the method can be rerun from onResume. Premium
        // players, or a missing progress object, get the banner removed from layout (GONE) with no
        // ad request.
        adView = (AdView) findViewById(R.id.adView);
        if ((data == null) || (data.isPremium)) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Display a dialog<br>
     * Wyświetl dialog
     */
    void showAlert() {
        // The title uses message 43 and the body message 4. The OK button is handled by
        // ShopBuyClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(LocalizedText.getMessage(43));
        builder.setMessage(LocalizedText.getMessage(4));
        builder.setPositiveButton("OK", new ShopBuyClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Click to buy gold<br>
     * Kup złoto
     *
     * @param view
     */
    public void clickBuy(View view) {
        // Sound 1 is the same click sound the start screen plays on its buttons.
        sound.play(1);
        startActivity(new Intent(this, ActivityBuy.class));
    }

    /**
     * Close the store<br>
     * Zamknij magazyn
     *
     * @param view
     */
    public void clickClose(View view) {
        sound.play(1);
        // Closes the shop the same way the back key does.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LocalizedText.detectLanguage(getBaseContext());

        // A window feature has to be requested before the content view is set, or Android throws.
        // That is why this call comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_shop);

        // Fetched before loadAd so the premium check sees real data instead of null.
        data = ApplicationGooblyne.getData();
        loadAd();
        sound = new SoundPlayer();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in dp, e.g. 1080 px at density 3.0 gives 360 dp, so wide is false; 1600 px at
        // 2.0 gives 800 dp, so it is true.
        float dpWidth = metrics.widthPixels / metrics.density;
        // Passed to the adapter to pick the row format for wide screens.
        boolean wide = (dpWidth > 500);

        BitmapCache cache = new BitmapCache();
        numberFormat = NumberFormat.getInstance();

        ImageView ivGold = (ImageView) findViewById(R.id.ivGold);
        ivGold.setImageDrawable(new BitmapDrawable(cache.getBitmap(9)));
        TextView tvGoldCount = (TextView) findViewById(R.id.tvGoldCount);
        // The count is formatted with locale grouping: 12345 becomes "12,345" in an English
        // locale.
        tvGoldCount.setText(numberFormat.format(data.goldCount));

        // Each of itemCounts, itemLevel and itemPrice must hold at least 66 entries, or this throws
        // ArrayIndexOutOfBoundsException. The index i becomes the item's id.
        for (int i = 0; i < 66; i++) {
            items.add(new ShopItem(i, data.itemCounts[i], data.itemLevel[i], data.itemPrice[i]));
        }

        // The user level is handed to the adapter along with the items, so rows can compare item
        // requirements against it.
        adapter = new RequirementAdapter(this, R.layout.row_shop, items, wide, data.userLevel);
        adapter.setPurchaseListener(new ShopPurchaseListener(this));

        listView = (ListView) findViewById(R.id.lvList);
        listView.setItemsCanFocus(false);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner's resources together with the activity.
        if (null != adView) {
            // Destroy the AdView.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (null != adView) {
            // Pauses ad work while the shop is hidden. onResume resumes it.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Button bBuy = (Button) findViewById(R.id.bBuy);
        Animation animBut = AnimationUtils.loadAnimation(this, R.anim.animbut);
        // The buy-button animation restarts on every return to the shop.
        bBuy.startAnimation(animBut);

        // When the progress is flagged as modified, loadAd runs again so the banner's visibility
        // matches the current premium flag.
        if (data.modified) loadAd();
        if (null != adView) {
            adView.resume();
        }
        if (data == null) data = ApplicationGooblyne.getData();
        if (numberFormat == null) numberFormat = NumberFormat.getInstance();
        TextView tvGoldCount = (TextView) findViewById(R.id.tvGoldCount);
        // Redrawn here so that gold bought in ActivityBuy shows up after coming back.
        tvGoldCount.setText(numberFormat.format(data.goldCount));
    }
}
