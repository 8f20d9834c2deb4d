/*
 * Runs the purchase screen: a list of four products drawn by ProductAdapter, with buy taps routed
 * to a BuyListener. onActivityResult applies a completed purchase to the shared GameProgress. The
 * premium key sets the premium flag and disables the premium row, and any other key adds gold.
 * Either way the state is saved and a message is shown. A banner ad is loaded only for non-premium
 * users and refreshed on resume when the state is marked modified.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.ralmeto.timtomtiagooblyne.adapter.Product;
import com.ralmeto.timtomtiagooblyne.adapter.ProductAdapter;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.ralmeto.timtomtiagooblyne.util.SoundPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.android.vending.billing.PurchaseActivity;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ActivityBuy extends Activity {
	static final int REQUEST_PURCHASE = 1;

	private ListView listView;
	private SoundPlayer soundPlayer;
	private ProductAdapter adapter;
	/**
	 * Order matters: index 0 must be the premium product, because onCreate and onActivityResult
	 * both reach it with items.get(0).
	 */
	private ArrayList items = new ArrayList();

	private GameProgress gameState;
	private AdView adView;

	/**
	 * Looks the view up again on every call and treats a missing game state like premium, hiding
	 * the banner instead of loading an ad.
	 */
	private void updateAdBanner() {
		adView = (AdView) this.findViewById(R.id.adView);
		if( gameState == null || gameState.isPremium == true )	{
			adView.setVisibility(View.GONE);
		} else{
			adView.setVisibility(View.VISIBLE);
			final AdRequest adRequestBanner = new AdRequest.Builder().build();
			adView.loadAd(adRequestBanner);
		}
	}

	public void clickClose(View source) {
		soundPlayer.play(1);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including a cancel, shows message 44 and leaves the game state
		// untouched; data is not read on this path.
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, LocalizedText.getMessage(44), Toast.LENGTH_LONG).show();
			return;
		}
		String key = data.getStringExtra(PurchaseActivity.EXTRA_PRODUCT);
		String message = LocalizedText.getMessage(45);
		if ("premium".equals(key)) {
			gameState.isPremium = true;
			// modified is the flag onResume checks before rebuilding the banner.
			gameState.modified = true;
			((Product) items.get(0)).available = false;
			adapter.notifyDataSetChanged();
			updateAdBanner();
		} else {
			// The gold keys g100, g500 and g2000 name the gold they give.
			gameState.goldCount += Integer.parseInt(key.substring(1));
			message += "\n" + String.format(LocalizedText.getMessage(46), NumberFormat.getInstance().format(gameState.goldCount));
		}
		// Both branches save, so premium and gold changes are persisted the same way.
		gameState.save();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocalizedText.detectLanguage(getBaseContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_buy);

		gameState = ApplicationGooblyne.getData();
		updateAdBanner();

		items.add(new Product(26, "premium", true));
		items.add(new Product(23, "g100", true));
		items.add(new Product(24, "g500", true));
		items.add(new Product(25, "g2000", true));

		((Product) items.get(0)).available = !gameState.isPremium; 

		soundPlayer = new SoundPlayer();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width is converted to density-independent units before the test: 1080 px at density 2.0
		// is 540, which counts as wide.
		boolean wide = (metrics.widthPixels / metrics.density) > 500;

		adapter = new ProductAdapter(this, R.layout.row_buy, items, wide);
		adapter.setOnBuyListener(new BuyListener(this));

		listView = (ListView) findViewById(R.id.lvList);
		listView.setItemsCanFocus(false);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner is rebuilt only when the state has changed, for example after a premium
		// purchase, so it can disappear without recreating the activity.
		if( gameState.modified )	updateAdBanner();
		if (adView != null)
			adView.resume();
	}

}
