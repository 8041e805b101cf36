/*
 * Runs the start-up screen, which plays a short icon-and-text frame animation and then opens the
 * next screen after a one-second delay. goToNextStep, an override of the base activity, makes that
 * choice: without stored privacy consent it opens the welcome screen. Otherwise, on connected
 * Wi-Fi, it opens home with any deep link, or the TV scan screen on first start, then registers a
 * connectivity receiver and finishes. The animation runnable and its handler share currentStep,
 * which onCreate and a location-permission result reset to zero. onDestroy unregisters the
 * receiver and cancels pending frames.
 */
package com.ixdario.philipstvapp2.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Home.HomeActivity;
import com.ixdario.philipstvapp2.UI.TVPair.ConnectNoWIFIActivity;
import com.ixdario.philipstvapp2.UI.TVPair.ScanningTVActivity;
import com.ixdario.philipstvapp2.UIUtils.AppManager;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;
import com.ixdario.philipstvapp2.UIUtils.UIConst;

/**
 * Class: SplashScreen <br>
 * Description: app start page, guide page to welcome page or home page <br>
 */
public class SplashScreen extends BaseActivity {

  private static final String TAG = SplashScreen.class.getSimpleName();

  /**
   * Index into icons and texts of the next frame to show, advanced by the animation runnable.
   */
  private int currentStep = 0;

  /**
   * Created on the UI thread with the activity, so frames are posted to the main looper and
   * removeCallbacks can cancel them.
   */
  private Handler handler = new Handler();

  private final Activity activity = this;

  /**
   * Delay in milliseconds before the next screen is launched and this activity finishes.
   */
  private static final int SPLASH_SCREEN_DELAY = 1000;

  /**
   * Milliseconds between frames, so seven frames take about 7 × 105 = 735 ms.
   */
  private static final int ANIMATION_INTERVAL = 105;

  private final Boolean launchInputPage = false;

  BroadcastReceiver networkReceiver;

  /**
   * Paired by index with icons, and both arrays hold seven entries, because the runnable bounds
   * the index by icons.length alone.
   */
  private final int[] texts = {
      R.mipmap.splash_text2,
      R.mipmap.splash_text3,
      R.mipmap.splash_text4,
      R.mipmap.splash_text5,
      R.mipmap.splash_text6,
      R.mipmap.splash_text6,
      R.mipmap.splash_text6
  };

  private final int[] icons = {
      R.mipmap.splash_icon2,
      R.mipmap.splash_icon3,
      R.mipmap.splash_icon4,
      R.mipmap.splash_icon5,
      R.mipmap.splash_icon6,
      R.mipmap.splash_icon7,
      R.mipmap.splash_icon8,
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TLog.d(TAG, "onCreate()");
    setActivityFullScreen();
    setContentView(R.layout.splash);
    currentStep = 0;
    // Removing before posting keeps a single frame chain running, even if one was already queued.
    handler.removeCallbacks(animation);
    handler.postDelayed(animation, ANIMATION_INTERVAL);
  }

  @Override
  public void onResume() {
    super.onResume();
    TLog.d(TAG, "onResume()");
  }

  @Override
  protected void goToNextStep() {

    // A missing flag counts as no consent, so the welcome page comes before any network or pairing
    // check.
    if (!SharedPreferencesUtils.getBooleanParam(getApplicationContext(), "AGREE_PRIVACY", false)) {
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        WelcomeActivity.launch(this);
        finish();
      }, SPLASH_SCREEN_DELAY);
      return;
    }else {
      if (isNetworkConnect()) {
        // A non-null data string means the app was opened from a link, and it is forwarded to
        // HomeActivity under UIConst.SCHEME_DATA.
        if (getIntent().getDataString() != null) {
          new Handler(Looper.getMainLooper()).postDelayed(() -> {
            launchTargetPage(HomeActivity.class, getIntent().getDataString(), false);
          }, SPLASH_SCREEN_DELAY);
        }
        else if (SharedPreferencesUtils.getBooleanParam(getApplicationContext(), "FIRST_START", true)) {
          new Handler(Looper.getMainLooper()).postDelayed(
            () -> launchTargetPage(ScanningTVActivity.class, null,true),
            SPLASH_SCREEN_DELAY);
          // Cleared right away, so only the first run with Wi-Fi opens the scan screen.
          SharedPreferencesUtils
            .setParam(getApplicationContext(), "FIRST_START", false);
        } else {
          new Handler(Looper.getMainLooper()).postDelayed(
            () -> launchTargetPage(HomeActivity.class, null,false),
            SPLASH_SCREEN_DELAY);
        }
      }
      // Also reached without Wi-Fi, where no target page is posted and only this receiver reacts
      // to later network changes.
      initNetworkBroadcast();
      // Posted after the launch runnable with the same delay on the same looper, so finishing
      // happens after the target is started.
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        activity.finish();
      }, SPLASH_SCREEN_DELAY);
    }
  }

  /**
   * Adds the deep-link extra only when data is given, and BACK_TO_HOME only when true.
   */
  private void launchTargetPage(Class<?> activity, String deepLinkData, boolean isBackToHome) {
    Intent intent = new Intent(this, activity);
    if (deepLinkData != null) {
      intent.putExtra(UIConst.SCHEME_DATA, deepLinkData);
    }
    if(isBackToHome)
    {
      intent.putExtra("BACK_TO_HOME", isBackToHome);
    }
    startActivity(intent);
  }

  protected void setActivityFullScreen() {
    this.getWindow().setStatusBarColor(getColor(R.color.sp_bg));
    this.getWindow().setNavigationBarColor(getColor(R.color.sp_bg));
  }

  /**
   * The receiver is built once, and every later call registers that same instance again.
   */
  private void initNetworkBroadcast() {
    if (networkReceiver == null) {
      networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
          TLog.d(TAG, "onReceive()");
          ConnectivityManager connectivityManager = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
          // No active network, a non-Wi-Fi network, or a lost connection all open the no-Wi-Fi
          // screen from whichever activity AppManager reports as current.
          if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI
              || !networkInfo.isConnected()) {
            Intent intent_wifi = new Intent(getApplicationContext(), ConnectNoWIFIActivity.class);
            AppManager.switchDarkStatus = true;
            AppManager.getAppManager().currentActivity().startActivity(intent_wifi);
          }
        }
      };
    }
    registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  private boolean isNetworkConnect() {
    ConnectivityManager manager = (ConnectivityManager) getSystemService(
        Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkinfo = manager.getActiveNetworkInfo();
    // True only for an active, connected Wi-Fi network, so mobile data counts as not connected.
    return networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI
        && networkinfo.isConnected();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Returning from the location permission request replays the animation from its first frame.
      case LOCATION_PERMISSION_REQUEST_CODE:
        currentStep = 0;
        handler.removeCallbacks(animation);
        handler.postDelayed(animation, ANIMATION_INTERVAL);
        break;
      default:
        break;
    }
  }

  @Override
  protected void handleKeyboardStatus(final boolean isLaunchInputPage) {
    // Passes the flag on through HomeActivity's static field.
    HomeActivity.isLaunchInputPage = isLaunchInputPage;
  }

  Runnable animation = new Runnable() {
    public void run() {
      // Ends the chain once the activity is finishing, so no frame is set on a closing screen.
      if (isFinishing()) {
        return;
      }

      // After the seventh frame the runnable stops reposting itself and leaves the last images
      // showing.
      if (currentStep < icons.length) {
        TLog.d(TAG, "count is:" + currentStep);
        ((ImageView) findViewById(R.id.splash_icon)).setImageResource(icons[currentStep]);
        ((ImageView) findViewById(R.id.splash_text)).setImageResource(texts[currentStep]);
        currentStep++;
        handler.postDelayed(animation, ANIMATION_INTERVAL);
      }
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The receiver exists only if goToNextStep reached the consented branch.
    if (networkReceiver != null) {
      unregisterReceiver(networkReceiver);
    }
    handler.removeCallbacks(animation);
    TLog.i(TAG, "onDestroy");
  }

  @Override
  protected void saveDate(Bundle outState) {
    TLog.d(TAG, "save data");
  }

  @Override
  protected void RestoreActivity(Bundle savedInstanceState) {
    TLog.d(TAG, "reset activity");
  }
}
