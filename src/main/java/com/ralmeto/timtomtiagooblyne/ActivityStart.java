/*
 * Shows the start menu, with options, play and website buttons and a banner ad for non-premium
 * players. A connectivity receiver is registered in onResume and removed in onPause. It keeps an
 * online flag that play depends on: offline, a toast appears instead of the game. While resumed,
 * the activity registers itself with ApplicationGooblyne as the current activity and clears that
 * on pause and destroy. On Sundays, players of level 8 or higher see a different image.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralmeto.timtomtiagooblyne.board.GameProgress;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.ralmeto.timtomtiagooblyne.util.SoundPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Activity of the starting point of application<br>
 * Aktywność startowa aplikacji
 */
public class ActivityStart extends Activity {

    /**
     * Cast from the application context in onCreate and used to record the current activity.
     */
    protected ApplicationGooblyne app;
    private AdView adView;
    GameProgress data;
    /**
     * Starts false and is updated only by updateConnectionState. Play is refused until a
     * connectivity broadcast has reported a connected network.
     */
    private boolean online = false;
    private SoundPlayer sound;
    /**
     * Registered only while resumed. Every connectivity change recomputes the online flag.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectionState();
        }
    };

    /**
     * Trigger button movement animation<br>
     * Uruchom animację ruchu przycisków
     *
     * @param layout
     */
    private void playClickAnimation(LinearLayout layout) {
        // Plays click sound 1, then a short overshoot bounce on the pressed button's layout.
        sound.play(1);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.animclick);
        anim.setInterpolator(new OvershootInterpolator());
        // 70 ms keeps the press animation short, since an activity is started right after it.
        anim.setDuration(70);
        layout.startAnimation(anim);
    }

    /**
     * Loading advertising<br>
     * Załaduj reklamy
     */
    private void loadAd() {
        // Looks up the view again on every call so onResume can rerun it. Premium players or
        // missing data get the banner removed with GONE.
        adView = (AdView) findViewById(R.id.adView);
        if ((data == null) || (data.isPremium)) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    protected void updateConnectionState() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // Online only when an active network exists and reports connected. No active network gives
        // null and so false.
        online = ((info != null) && (info.isConnected()));
    }

    /**
     * Click in options<br>
     * Kliknij w opcje
     *
     * @param view
     */
    public void onClickOptions(View view) {
        playClickAnimation((LinearLayout) findViewById(R.id.llOptions));
        startActivity(new Intent(this, ActivityPreference.class));
    }

    /**
     * Click in play, only when online<br>
     * Kliknij <i>Start</i>
     *
     * @param view
     */
    public void onClickPlay(View view) {
        playClickAnimation((LinearLayout) findViewById(R.id.llStart));
        // Offline, only a toast with message 26 is shown and the game is not started.
        if (online) {
            Intent intent = new Intent(this, ActivityMain.class);
            startActivity(intent);
        } else Toast.makeText(this, LocalizedText.getMessage(26), Toast.LENGTH_SHORT).show();
    }

    /**
     * Click in visit website<br>
     * Kliknij <i>Odwiedz stronę</i>
     *
     * @param view
     */
    public void onClickWWW(View view) {
        playClickAnimation((LinearLayout) findViewById(R.id.llWeb));
        // Opens the studio website in any app that handles ACTION_VIEW for web links.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LocalizedText.detectLanguage(getBaseContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Kept so the resume, pause and destroy hooks can register and clear this activity on the
        // application object.
        app = (ApplicationGooblyne) getApplicationContext();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_start);

        data = ApplicationGooblyne.getData();
        loadAd();
        sound = new SoundPlayer();
        GregorianCalendar today = new GregorianCalendar();
        int weekDay = today.get(Calendar.DAY_OF_WEEK);

        ImageView ivG = (ImageView) findViewById(R.id.ivG);
        // Example: on a Sunday with userLevel 8, the image switches to g2. With userLevel 7, or on
        // a Monday, the layout's own image stays.
        if ((ivG != null) && (weekDay == Calendar.SUNDAY) && (data != null) && (data.userLevel >= 8))
            ivG.setImageResource(R.drawable.g2);

        LinearLayout.LayoutParams llp0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp0.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp1.gravity = Gravity.LEFT | Gravity.BOTTOM;
    }

    @Override
    protected void onDestroy() {
        if (null != adView) adView.destroy();
        // Clears the record only if this activity is still the recorded one. See
        // clearCurrentActivity.
        app.clearCurrentActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (null != adView) adView.pause();
        app.clearCurrentActivity(this);
        // Paired with registerReceiver in onResume. Every pause must follow a resume, or
        // unregistering an unregistered receiver throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A modified progress reruns loadAd so the banner follows the current premium state.
        if (data.modified) loadAd();
        if (null != adView) adView.resume();
        app.setCurrentActivity(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration here, matched by the unregister in onPause, limits connectivity updates to
        // the time the screen is in front.
        registerReceiver(connectivityReceiver, intentFilter);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.animclick2);
        anim.setInterpolator(new BounceInterpolator());
        // A 2-second bounce draws attention to the start button on every resume.
        anim.setDuration(2000);
        ((LinearLayout) findViewById(R.id.llStart)).startAnimation(anim);
    }
}
