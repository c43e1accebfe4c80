/*
 * Runs the settings screen for the volume overlay, sending each tap to one of these: a feedback
 * email, the policy link, app rating, going back, or one of three customization pages. A tap on a
 * customization page stores its number in pendingPage and requests an interstitial. The page opens
 * only when adCallback reports the ad dismissed or closed, through openSelectedPage. The hide
 * duration is read from PrefsStore under "duration_hide_volume", and the plus and minus buttons
 * and the seek bar each update the field, the label and the stored value. After returning from
 * overlay settings, the user is led on to an accessibility-settings prompt.
 */
package com.valtevex.ioscenter.volumecontrol.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewRegular;
import com.ironsource.mediationsdk.IronSource;
import com.safedk.android.utils.Logger;

import unnamed.AdListener;
import unnamed.AdsHelper;
import unnamed.AppHelper;
import unnamed.PermissionHelper;
import unnamed.PrefsStore;

public class SettingsActivity extends AppCompatActivity {
    private Context context;
    private Activity activity;
    private LinearLayout emailFeedbackLayout;
    private LinearLayout policyLayout;
    private LinearLayout rateLayout;
    private ImageView backButton;
    private LinearLayout positionLayout;
    private LinearLayout sizeLayout;
    private LinearLayout colorLayout;
    private ImageView increaseButton;
    private ImageView decreaseButton;
    private SeekBar durationSeekBar;
    private TextViewRegular durationText;
    /**
     * Whole seconds, as the label shows. The plus and minus buttons keep it between 0 and 300,
     * while the seek bar can set any value its own range allows.
     */
    private int hideDuration;
    private PrefsStore prefs;
    // Settings page to open from the ad callback: 1 position, 2 size, 3 color
    private int pendingPage;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd nativeAd;
    private FrameLayout nativeAdContainer;

    /**
     * Both dismiss and close open the pending page. openSelectedPage resets pendingPage to 0, so
     * if both fire for one ad, the second call opens nothing.
     */
    private AdListener adCallback = new AdListener() {
        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdDismissed() {
            openSelectedPage();
        }

        @Override
        public void onAdClosed() {
            openSelectedPage();
        }
    };
    /**
     * One listener serves seven views and dispatches on the view id. Ids it does not list fall
     * through and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_email_feedback) {
                sendFeedbackEmail();
            } else {
                if (id == R.id.ll_policy) {
                    openUrl(getResources().getString(R.string.link_policy));
                    return;
                }

                if (id == R.id.ll_position) {
                    pendingPage = 1;
                    // The page is not opened here. It waits for adCallback, so pendingPage must be
                    // set before the interstitial is requested.
                    AdsHelper.showInterstitial();
                } else {
                    if (id == R.id.ll_rate) {
                        AppHelper.rateApp(context);
                    } else {
                        if (id == R.id.bt_back) {
                            onBackPressed();
                        } else {
                            if (id == R.id.ll_size) {
                                pendingPage = 2;
                                AdsHelper.showInterstitial();
                            } else {
                                if (id == R.id.ll_color) {
                                    pendingPage = 3;
                                    AdsHelper.showInterstitial();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Acts only on API 23+ when overlay permission is missing. The settings screen returns with
     * request code 8, which onActivityResult turns into the accessibility dialog.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResultIfNotNull(this, intent, 8);
            }
        }
    }

    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:" + getResources().getString(R.string.acc_email_feedback))); // only email apps should handle this
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIfNotNull(activity, emailIntent);
    }

    private void updateDurationText(int duration) {
        // For example, a duration of 5 gives the label text followed by ": 5 s".
        durationText.setText(context.getResources().getString(R.string.setting_duration_hide_volume) + ": " + duration + " s");
    }

    /**
     * Example: with pendingPage 2, the size page opens and pendingPage becomes 0, so a later ad
     * callback with no new tap opens nothing.
     */
    private void openSelectedPage() {
        if (pendingPage == 1) {
            openPage(SettingPositionActivity.class);
        } else {
            if (pendingPage == 2) {
                openPage(SettingSizeActivity.class);
            } else {
                if (pendingPage == 3) {
                    openPage(SettingColorActivity.class);
                }
            }
        }
        pendingPage = 0;
    }

    private void openPage(Class clz) {
        Intent intent = new Intent(context, clz);
        // If the page is already in the task, the activities above it are removed instead of
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIfNotNull(activity, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 8 comes back from requestOverlayPermission and moves the user on to the
        // accessibility prompt. Code 15 re-checks the overlay permission. Other codes are ignored.
        switch (requestCode) {
            case 8:
                showOverlayPermissionDialog();
                break;
            case 15:
                showOverlayDisplayDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        activity = this;
        // Below API 16 the window fullscreen flag is used. From API 16 on, the status bar is
        // hidden through the decor view's system UI visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        prefs = new PrefsStore(this);
        // The default of 1 applies when no duration has been stored yet.
        hideDuration = prefs.getInt("duration_hide_volume", 1);
        AdsHelper.init(context);
        // The ad is loaded with adCallback so that its dismissal can open the pending page.
        // onResume loads again, so returning to this screen prepares another interstitial.
        AdsHelper.loadInterstitial(context, activity, adCallback);
        nativeAdContainer = findViewById(R.id.native_ad_layout);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        // The native ad loader is created only after the SDK reports that it is initialized, so
        // loadNativeAd never runs before that.
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads
                loadNativeAd();
            }
        });
        // Must come before updateDurationText, because bindViews is what assigns durationText.
        bindViews();
        updateDurationText(hideDuration);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards lifecycle events to the IronSource SDK, paired with the call in onResume.
        IronSource.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
        AdsHelper.loadInterstitial(context, activity, adCallback);
    }

    /**
     * On each load, the previously held ad is destroyed and the container is emptied before the
     * new view is added and made visible, so the container holds one ad. A failed load leaves the
     * container as it was.
     */
    private void loadNativeAd() {
        nativeAdLoader = new MaxNativeAdLoader("YOUR_AD_UNIT_ID", context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd ad) {
                // Clean up any pre-existing native ad to prevent memory leaks.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                // Save ad for cleanup.
                nativeAd = ad;

                // Add ad view to view.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(maxNativeAdView);
                nativeAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });

        // Load the first ad
        nativeAdLoader.loadAd();
    }

    /**
     * Both message variants lead to the same action: ALLOW opens accessibility settings and DENY
     * just closes. The message depends only on whether XVolumeService is enabled.
     */
    private void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (PermissionHelper.isAccessibilityServiceEnabled(context, XVolumeService.class)) {
            builder.setMessage("Click Allows to disable the app");
        } else {
            builder.setMessage("This app need this permission to detect home screen\n" +
                    "(Allows the app to work)");
        }
        builder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openAccessibilitySettings();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // A non-cancelable dialog can be closed only by its two buttons, not by back or an outside
        // tap.
        builder.setCancelable(false);
        builder.show();
    }

    private void showOverlayDisplayDialog() {
        // If overlay permission is already granted, no dialog is shown.
        if (PermissionHelper.canDrawOverlays(context))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Allow this app to display on top of other apps you're using\n" +
                "(Allows the app to work)");
        builder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                requestOverlayPermission();
            }
        });
        builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void bindViews() {
        emailFeedbackLayout = findViewById(R.id.ll_email_feedback);
        policyLayout = findViewById(R.id.ll_policy);
        rateLayout = findViewById(R.id.ll_rate);
        backButton = findViewById(R.id.bt_back);
        positionLayout = findViewById(R.id.ll_position);
        sizeLayout = findViewById(R.id.ll_size);
        colorLayout = findViewById(R.id.ll_color);
        increaseButton = findViewById(R.id.increase_time);
        decreaseButton = findViewById(R.id.decrease_time);
        durationSeekBar = findViewById(R.id.seekbar_time_auto_hide);
        durationText = findViewById(R.id.tv_duration_hide_volume);
        // All seven navigation views share clickListener, which tells them apart by id.
        backButton.setOnClickListener(clickListener);
        emailFeedbackLayout.setOnClickListener(clickListener);
        policyLayout.setOnClickListener(clickListener);
        rateLayout.setOnClickListener(clickListener);
        positionLayout.setOnClickListener(clickListener);
        sizeLayout.setOnClickListener(clickListener);
        colorLayout.setOnClickListener(clickListener);
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper bound: at 300 a tap changes nothing. At 299 it sets 300, moves the seek
                // bar, refreshes the label and stores 300.
                if (hideDuration < 300) {
                    hideDuration++;
                    // A progress change made from code reaches onProgressChanged with fromUser
                    // false, so the seek bar listener does not store the value a second time.
                    durationSeekBar.setProgress(hideDuration);
                    updateDurationText(hideDuration);
                    prefs.putInt("duration_hide_volume", hideDuration);
                }
            }
        });
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound: at 0 a tap changes nothing, so the stored duration never goes
                // negative through this button.
                if (hideDuration > 0) {
                    hideDuration--;
                    durationSeekBar.setProgress(hideDuration);
                    updateDurationText(hideDuration);
                    prefs.putInt("duration_hide_volume", hideDuration);
                }
            }
        });
        durationSeekBar.setProgress(hideDuration);
        // This short "N s" text is replaced right away by updateDurationText in onCreate.
        durationText.setText(hideDuration + " s");
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are handled here. The buttons already store the value and
                // update the label after their own setProgress calls.
                if (fromUser) {
                    hideDuration = seekBar.getProgress();
                    prefs.putInt("duration_hide_volume", hideDuration);
                    updateDurationText(hideDuration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivityIfNotNull(activity, intent);
    }

    private void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivityIfNotNull(activity, intent);
    }

    /**
     * Logs first and then skips a null intent without error. The activity itself must not be null.
     */
    public static void startActivityIfNotNull(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

    /**
     * Same guard as startActivityIfNotNull. The requestCode comes back in onActivityResult.
     */
    public static void startActivityForResultIfNotNull(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        activity.startActivityForResult(intent, requestCode);
    }
}
