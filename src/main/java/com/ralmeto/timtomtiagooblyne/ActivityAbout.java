/*
 * Shows the installed app's version name in the version text view, prefixed with "v". For users
 * whose saved progress exists and who are not premium, it also creates an interstitial ad, starts
 * loading it and attaches an AboutAdListener.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ActivityAbout extends Activity {
	/**
	 * Set only in the non-premium branch of onCreate, so it stays null when there is no game state
	 * or the user is premium.
	 */
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocalizedText.detectLanguage(getBaseContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		
		GameProgress gameState = ApplicationGooblyne.getData();
		// A null game state skips the ad entirely, the same as premium.
		if( gameState != null && ( gameState.isPremium != true )	){
			// Create the interstitial
			interstitialAd = new InterstitialAd(this);
		    interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

		    // Create ad request.
		    final AdRequest adRequest = new AdRequest.Builder().build();

		    // Begin loading your interstitial.
		    interstitialAd.loadAd(adRequest);
		    interstitialAd.setAdListener( new AboutAdListener(this) );
		}
		
		StringBuilder msg = new StringBuilder();

		try {
			PackageInfo pckgInfo;
			pckgInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName "1.2" gives "v1.2" plus a newline; if the lookup throws,
			// msg stays empty and the view shows an empty string.
			msg.append("v").append(pckgInfo.versionName).append("\n");
		} catch (PackageManager.NameNotFoundException nnfe) {
			// ignore
		}

		((TextView) findViewById(R.id.version)).setText(msg.toString());
	}

}
