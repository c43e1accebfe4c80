/*
 * Runs the launch screen: it reads "first_use_app" (default -1), starts a remote config fetch and
 * plays a slide-in animation on the welcome text. When the animation ends, a first-time user sees
 * the policy layout, and onAccepted continues from there. Any other user either gets a 5-second
 * loading dialog followed by an app-open ad or goes straight on. openNextScreen opens the main
 * screen when overlay and accessibility permission are both present, otherwise the permission
 * screen, and finishes this activity. The config fetch copies ad settings into PrefsStore
 * independently, and navigation does not wait for it.
 */
package com.valtevex.ioscenter.volumecontrol.controller.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.controller.app.AppInstance;
import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewBold;
import com.safedk.android.utils.Logger;

import unnamed.AdsHelper;
import unnamed.AppHelper;
import unnamed.PermissionHelper;
import unnamed.PrefsStore;

public class StartAppActivity extends Activity implements LayoutPolicy.PolicyCallback {
    private Context context;
    private TextViewBold welcomeText;
    private int firstUseState;
    private Dialog loadingDialog;
    /**
     * Cancelled in onDestroy, so a screen that is gone opens nothing.
     */
    private CountDownTimer loadingTimer;
    private PrefsStore prefs;
    private LayoutPolicy layoutPolicy;
    private FrameLayout frameLayout;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Removes the policy view, then routes directly with no loading ad, unlike a returning user.
     */
    @Override
    public void onAccepted() {
        frameLayout.removeAllViews();
        openNextScreen();
    }

    /**
     * Example: showLoadingAd(5) runs a 5000 ms timer ticking every 1000 ms. The ticks do nothing,
     * and onFinish dismisses the dialog. If showing the dialog throws, the exception is only
     * printed and the timer still starts.
     */
    private void showLoadingAd(long duration) {
        try {
            loadingDialog = new Dialog(context, R.style.Theme_AppCompat_Translucent);
            loadingDialog.setContentView(R.layout.dialog_loading_ads_fullscreen);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingTimer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                Application application = getApplication();
                // Without an AppInstance application there is no app-open ad to show, so routing
                // happens at once.
                if (!(application instanceof AppInstance)) {
                    openNextScreen();
                    return;
                }
                ((AppInstance) application)
                    .showAppOpenAd(StartAppActivity.this, new AppInstance.AdCallback() {
                        @Override
                        public void onFinished() {
                            openNextScreen();
                        }
                    });
            }
        }.start();
    }

    private boolean isAppReady() {
        // Both the overlay permission and the enabled XVolumeService are required. Missing either
        // one sends the user to the permission screen.
        return PermissionHelper.canDrawOverlays(context) && PermissionHelper.isAccessibilityServiceEnabled(context, XVolumeService.class);
    }

    private void startEntryAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_show_left_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // -1 is the default when "first_use_app" was never stored. The policy layout is
                // shown, and onAccepted continues the flow.
                if (firstUseState == -1) {
                    frameLayout.addView(layoutPolicy);

                } else {
                    // The loading ad is shown only when an ad is ready and the network is
                    // available. Otherwise routing happens without delay.
                    if (AdsHelper.isAdReady(context)
                            && AppHelper.isNetworkAvailable(context)) {
                        showLoadingAd(5);
                    } else {
                        openNextScreen();
                    }
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        welcomeText.setAnimation(animation);
        welcomeText.startAnimation(animation);
    }

    private void openActivityAndFinish(Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIfNotNull(this, intent);
        // Finishing here removes the launch screen, so back from the next screen does not return
        // to it.
        finish();
    }

    private void openNextScreen() {
        if (isAppReady()) {
            openActivityAndFinish(ICenterActivity.class);
        } else {
            openActivityAndFinish(StartAppPermissionActivity.class);
        }
    }

    private void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 10)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        // With defaults set, the getters below return the XML default values when nothing has been
        // fetched.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {

                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        PrefsStore.getInstance(context).putString("ADS_OPEN_X_VOLUME", remoteConfig.getString("ADS_OPEN_X_VOLUME"));
                        PrefsStore.getInstance(context).putString("ADS_INTERS_X_VOLUME", remoteConfig.getString("ADS_INTERS_X_VOLUME"));
                        PrefsStore.getInstance(context).putInt("ADS_TIME_LOAD", (int) remoteConfig.getLong("ADS_TIME_LOAD"));
                        PrefsStore.getInstance(context).putInt("ADS_TIME_SHOW", (int) remoteConfig.getLong("ADS_TIME_SHOW"));
                        PrefsStore.getInstance(context).putInt("ADS_TIME_GAP_ADMOB", (int) remoteConfig.getLong("ADS_TIME_GAP_ADMOB"));
                        PrefsStore.getInstance(context).putInt("ADS_TIME_GAP_IS", (int) remoteConfig.getLong("ADS_TIME_GAP_IS"));
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app);
        context = this;
        welcomeText = findViewById(R.id.tv_welcome);
        frameLayout = findViewById(R.id.frame_layout);
        layoutPolicy = new LayoutPolicy(context, this);
        prefs = new PrefsStore(context);
        firstUseState = prefs.getInt("first_use_app", -1);
        // The fetch and the animation run side by side, and the routing decision does not depend
        // on the fetch finishing.
        fetchRemoteConfig();
        startEntryAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // loadingTimer is set only by showLoadingAd, so the timer and dialog are cleaned up only
        // when a loading ad was started.
        if (loadingTimer != null) {
            loadingTimer.cancel();
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Logs first and then skips a null intent without error. It is used by openActivityAndFinish.
     */
    public static void startActivityIfNotNull(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }
}
