/*
 * Lists one medal row for each medal type from the shared GameProgress, drawn by StatsAdapter with
 * the user's level, and a close button that plays a sound before going back. A banner ad is shown
 * only when progress exists and the user is not premium, and it is rebuilt on resume when the
 * state is marked modified. onCreate must read the progress and call initMedals before building
 * the rows from the medal arrays.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.ralmeto.timtomtiagooblyne.adapter.MedalItem;
import com.ralmeto.timtomtiagooblyne.adapter.StatsAdapter;
import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.BitmapCache;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.ralmeto.timtomtiagooblyne.util.SoundPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ActivityMedal extends Activity {
    GameProgress gameState;
    ListView listView;
    StatsAdapter adapter;
    /**
     * Filled once in onCreate, in medal type order, and handed to the adapter as its backing list.
     */
    ArrayList medals = new ArrayList();

    private SoundPlayer soundPlayer;
    /**
     * Assigned by updateAdBanner; the pause, resume and destroy hooks check it for null.
     */
    private AdView adView;

	NumberFormat numberFormat;

	/**
	 * Treats a missing game state like premium and hides the banner; the view is looked up again
	 * on every call.
	 */
	private void updateAdBanner(){
		adView = (AdView) this.findViewById(R.id.adView);
		if( gameState == null || gameState.isPremium == true )	{
			adView.setVisibility(View.GONE);
		} else {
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
    protected void onCreate(Bundle savedInstanceState) {
    	LocalizedText.detectLanguage(getBaseContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_medal);

		gameState = ApplicationGooblyne.getData();
		// Runs before the null-dereferencing calls further down, so the banner decision is made
		// from the first read of the state.
		updateAdBanner();
		
        soundPlayer = new SoundPlayer();

        new BitmapCache();
        
		numberFormat = NumberFormat.getInstance();

        gameState = ApplicationGooblyne.getData();
        // Must run before the loop below reads medalLevels and medalScores.
        gameState.initMedals();
        
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, 1080 px at density 2.0 is 540 units, which counts as wide.
        boolean wide = (metrics.widthPixels / metrics.density) > 500;

        // One MedalItem for each index from 0 to medalTypeCount - 1, so both arrays need at least
        // that many entries.
        for(int i=0;i<GameProgress.medalTypeCount;i++){
        	medals.add( new MedalItem(i, gameState.medalLevels[i], gameState.medalScores[i]) );
        }
        // userLevel is passed alongside the rows, so the adapter can render each medal against the
        // player's level.
        adapter = new StatsAdapter(this,R.layout.row_medal,medals,wide,gameState.userLevel);
        listView = (ListView) findViewById(R.id.lvList);
        listView.setItemsCanFocus(false);
        listView.setAdapter(adapter);
        
    }
    
    @Override
    protected void onDestroy() {
		if( adView != null )	adView.destroy();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
		if( adView != null )	adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Rebuilds the banner only when the state has changed since it was loaded, for example
		// after a premium purchase made elsewhere.
		if( gameState.modified )	updateAdBanner();
		if( adView != null )	adView.resume();
    }

}
