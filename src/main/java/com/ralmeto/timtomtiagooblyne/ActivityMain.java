/*
 * Hosts the full-screen MainView and acts on commands that the view sends through a MainHandler,
 * which is built around this activity. handleCommand opens the shop or medal screens, records the
 * current screen number, plays a sound picked by index, shows a cheat-code dialog, or loads an
 * interstitial ad at certain stages and levels. onResume and onPause pair the connectivity
 * receiver registration, the current-activity link in the application object, game resume and
 * pause, and music. updateNetworkState reports the connection state back to the view as a command.
 * When the window gains focus, a SystemUiHider task is posted to re-apply the system UI state.
 */
package com.ralmeto.timtomtiagooblyne;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.ralmeto.timtomtiagooblyne.util.LocalizedText;
import com.ralmeto.timtomtiagooblyne.util.SoundPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class ActivityMain extends Activity {

  /**
   * Assigned in onCreate; the lifecycle methods use it to set and clear this activity as the
   * application's current one.
   */
  protected ApplicationGooblyne app;

  MainView mainView;
  SoundPlayer soundPlayer;
  InterstitialAd interstitialAd;
  /**
   * Last screen number reported by the view through command 2; onBackPressed reads it to decide
   * whether Back stays inside the game.
   */
  private int screen = 0;

  /**
   * Posted to handler each time the window regains focus.
   */
  private Runnable updateTask = new SystemUiHider(this);
  private Handler handler = new Handler();

  /**
   * Created in onCreate and passed to mainView.init before any command can arrive.
   */
  private Handler commandHandler;
  /**
   * Written only by updateNetworkState.
   */
  private boolean online = false;

  /**
   * Registered in onResume and unregistered in onPause, so the two calls stay paired across every
   * resume and pause cycle.
   */
  private BroadcastReceiver connectivityReceiver = new NetworkReceiver(this);


  /**
   * Loads an ad only from stage 4 upward and only when level % 15 is 1, that is at levels 1, 16,
   * 31 and so on; level 15 gives 0 and level 16 gives 1. Negative levels never match because
   * Java's % keeps the sign. The listener is attached after loadAd on each qualifying call.
   */
  private void maybeShowInterstitial( int stage, int level )	{
	  if( stage >= 4 )	{
		  if( level % 15 == 1 ){
			  final AdRequest adRequest = new AdRequest.Builder().build();
			  interstitialAd.loadAd(adRequest);

			  interstitialAd.setAdListener( new MainAdListener(this) );
		  }
	  }
  }

  /**
   * Missing bundle keys read as 0. Commands 1 to 6 are handled, and any other value does nothing.
   */
  final void handleCommand(Message msg) {
    int command = msg.getData().getInt("command");
    int param1 = msg.getData().getInt("param1");
    int param2 = msg.getData().getInt("param2");
    int param3 = msg.getData().getInt("param3");
    switch (command) {
    case 1:
      Intent shopIntent = new Intent(ActivityMain.this, ActivityShop.class);
      startActivity(shopIntent);
      break;
    case 2:
      // Only stored here; onBackPressed is its only reader.
      screen = param1;
      break;
    case 4:
      Intent actStats = new Intent(this, ActivityMedal.class);
      startActivity(actStats);
      break;
    case 6:
    	maybeShowInterstitial( param1, param2 );
        break;
    case 5:
		showCheatDialog();
      break;
    case 3:
      // Maps the view's sound index to a SoundPlayer id; for example param1 2 plays id 30, and
      // param1 1 keeps the default id 1.
      int soundId = 1;
      switch (param1) {
      case 1:
        soundId = 1;
        break;
      case 2:
        soundId = 30;
        break;
      case 3:
        soundId = 10;
        break;
      case 4:
        soundId = 44;
        break;
      case 5:
        soundId = 52;
        break;
      case 6:
        soundId = 103;
        break;
      case 7:
        soundId = 80;
        break;
      case 8:
        soundId = 73;
        break;
      case 9:
        soundId = 57;
        break;
      case 10:
        soundId = 13;
        break;
      case 11:
        soundId = 18;
        break;
      case 12:
        soundId = 76;
        break;
      case 13:
        soundId = 100;
        break;
      case 14:
        soundId = 77;
        break;
      case 15:
        soundId = 65;
        break;
      case 16:
        soundId = 61;
        break;
      case 17:
        soundId = 66;
        break;
      case 18:
        soundId = 101;
        break;
      case 19:
        soundId = 102;
        break;
      case 20:
        soundId = 53;
        break;
      case 21:
        soundId = 47;
        break;
      case 22:
        soundId = 12;
        break;
      case 23:
        soundId = 23;
        break;
      case 24:
        soundId = 22;
        break;
      case 25:
        soundId = 58;
        break;
      case 26:
        soundId = 63;
        break;
      case 27:
        soundId = 32;
        break;
      case 28:
        soundId = 105;
        break;
      case 29:
        soundId = 49;
        break;
      case 30:
        soundId = 40;
        break;
      case 31:
        soundId = 35;
        break;
      case 32:
        soundId = 33;
        break;
      case 33:
        soundId = 31;
        break;
      case 34:
        soundId = 108;
        break;
      case 35:
        soundId = 69;
        break;
      case 36:
        soundId = 62;
        break;
      case 37:
        soundId = 56;
        break;
      case 38:
        soundId = 46;
        break;
      case 39:
        soundId = 37;
        break;
      case 40:
        soundId = 42;
        break;
      case 41:
        soundId = 24;
        break;
      case 42:
        soundId = 45;
        break;
      case 43:
        soundId = 104;
        break;
      case 44:
        soundId = 43;
        break;
      case 45:
        soundId = 8;
        break;
      case 46:
        soundId = 106;
        break;
      case 47:
        soundId = 64;
        break;
      case 48:
        soundId = 41;
        break;
      case 49:
        soundId = 29;
        break;
      case 50:
        soundId = 107;
        break;
      case 51:
        soundId = 19;
        break;
      case 52:
        soundId = 4;
        break;
      case 53:
        soundId = 109;
        break;
      case 54:
        soundId = 28;
        break;
      case 55:
        soundId = 110;
        break;
      case 56:
        soundId = 111;
        break;
      case 57:
        soundId = 9;
        break;
      case 58:
        soundId = 3;
        break;
      case 59:
        soundId = 6;
        break;
      case 60:
        soundId = 14;
        break;
      case 61:
        soundId = 7;
        break;
      case 62:
        soundId = 15;
        break;
      case 63:
        soundId = 112;
        break;
      case 64:
        soundId = 20;
        break;
      case 65:
        soundId = 48;
        break;
      case 66:
        soundId = 113;
        break;
      case 67:
        soundId = 5;
        break;
      case 68:
        soundId = 78;
        break;
      case 69:
        soundId = 55;
        break;
      case 70:
        soundId = 21;
        break;
      case 71:
        soundId = 79;
        break;
      case 72:
        soundId = 114;
        break;
      case 73:
        soundId = 72;
        break;
      case 74:
        soundId = 115;
        break;
      case 75:
        soundId = 116;
        break;
      case 76:
        soundId = 74;
        break;
      case 77:
        soundId = 11;
        break;
      case 78:
        soundId = 117;
        break;
      case 79:
        soundId = 118;
        break;
      case 80:
        soundId = 119;
        break;
      case 81:
        soundId = 120;
        break;
      case 82:
        soundId = 121;
        break;
      case 83:
        soundId = 122;
        break;
      case 84:
        soundId = 123;
        break;
      case 85:
        soundId = 124;
        break;
      case 86:
        soundId = 125;
        break;
      case 87:
        soundId = 126;
        break;
      case 88:
        soundId = 127;
        break;
      case 89:
        soundId = 128;
        break;
      case 90:
        soundId = 129;
        break;
      case 91:
        soundId = 130;
        break;
      // Any index outside 1 to 91 returns before play, so no sound is played.
      default:
        // unknown sound: play nothing
        return;
      }
      soundPlayer.play(soundId);
      break;

    }
  }
  
  /**
   * Builds the dialog around one EditText. The OK listener, Cancel listener and show listener are
   * each given this activity, and the OK and show listeners also get the same field; what happens
   * to the entered text is decided by TextCommandListener.
   */
  private void showCheatDialog() {
	  final AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("Cheat code");
		builder.setMessage("Enter cheat code:");

		final EditText input = new EditText(this);
		builder.setView(input);

		builder.setPositiveButton("OK",	new TextCommandListener(this, input) );
		builder.setNegativeButton("Cancel", new EmptyClickListener(this) );

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new ShowKeyboardListener(this, input));

		dialog.show();
	}


  /**
   * Passes 1 as the second handleCommand argument when a connected network exists, else 0. A null
   * NetworkInfo counts as offline.
   */
  protected void updateNetworkState() {
    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    online = networkInfo != null && networkInfo.isConnected();
    if (online) {
      mainView.handleCommand(3, 1, 0, 0);
    } else {
      mainView.handleCommand(3, 0, 0, 0);
    }
  }

  @Override
  public void onBackPressed() {
    // On screens 3 and 4, Back sends command 1 to the view instead of closing the activity; every
    // other screen closes it as usual.
    switch (screen) {
    case 3:
    case 4:
      mainView.handleCommand(1, 0, 0, 0);
      break;
    default:
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  LocalizedText.detectLanguage(getBaseContext());
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    // Create the interstitial
    interstitialAd = new InterstitialAd(this);
    // The unit id is set once here, and ads are loaded later in maybeShowInterstitial.
    interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

    // The cast succeeds only when the application class is ApplicationGooblyne; otherwise it
    // throws ClassCastException.
    app = (ApplicationGooblyne) getApplicationContext();
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main);
    // toggle the system bars depending on the platform version
    int flags = getWindow().getDecorView().getSystemUiVisibility();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    getWindow().getDecorView().setSystemUiVisibility(flags);

    soundPlayer = new SoundPlayer();
    // Must exist before mainView.init below receives it.
    commandHandler = new MainHandler(this);

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    mainView = (MainView) findViewById(R.id.mainView);
    // Runs after setContentView so findViewById can find the view, and gives it the display
    // metrics plus the handler it uses to send commands.
    mainView.init(metrics, commandHandler);
  }

  @Override
  protected void onDestroy() {
    // Cleared here as well as in onPause.
    app.clearCurrentActivity(this);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Undoes onResume: the current-activity link and receiver come off first, then music stops,
    // the game pauses and the sound player is released.
    app.clearCurrentActivity(this);
    unregisterReceiver(connectivityReceiver);
    soundPlayer.stopMusic();
    mainView.pauseGame();
    soundPlayer.release();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    app.setCurrentActivity(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(connectivityReceiver, filter);

    mainView.resumeGame();
    // nextInt(10) yields 0 to 9, so the track number is 1 to 10.
    soundPlayer.playMusic(new Random().nextInt(10) + 1);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      // Runs through the main-thread handler on every focus gain, not only the first.
      handler.post(updateTask);
    }
  }

}
