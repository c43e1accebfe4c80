/*
 * Guides the user through granting two permissions in a fixed order, first drawing over other apps
 * and then the XVolumeService accessibility service, before it lets them start. updateUi re-reads
 * both grants and resets both rows to a small, disabled look through disableRows. It then enlarges
 * and enables only the first row that is still missing; once both grants are present it sets
 * allGranted and turns the start text blue. It runs in onCreate after bindViews and again on every
 * onResume, so coming back from a settings screen refreshes the rows. Tapping start with
 * everything granted shows the interstitial, and permissionListener, passed to loadInterstitial,
 * moves on to ICenterActivity when that ad closes or fails.
 */
package com.valtevex.ioscenter.volumecontrol.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;
import com.ironsource.mediationsdk.IronSource;
import com.safedk.android.utils.Logger;

import unnamed.AdsHelper;
import unnamed.AdListener;
import unnamed.PermissionHelper;

public class StartAppPermissionActivity
        extends AppCompatActivity
        implements View.OnClickListener
{
    /**
     * Both activity and context are set to this in onCreate and stay null before it.
     */
    public Activity activity;
    /**
     * Layout params of the two row buttons, taken from the views in bindViews and resized in place
     * by resizeLayout: ratio 0.15 for the resting size, 0.21 for the active row.
     */
    public ViewGroup.LayoutParams appearOnTopLayoutParams;
    public ViewGroup.LayoutParams accessibilityNotchLayoutParams;
    /**
     * Width in pixels of the whole display, read from the system resources rather than this
     * window; resizeLayout scales both row sizes from it.
     */
    public int screenWidth;

    /**
     * Cached grant results, rewritten by refreshPermissionStates at the start of every updateUi.
     */
    public boolean appearOnTopGranted;
    public boolean accessibilityGranted;

    public TextView startAppText;
    public TextView appearOnTopTitle;
    public TextView accessibilityNotchTitle;
    public ImageView appearOnTopButton;
    public ImageView accessibilityNotchButton;
    public ImageView appearOnTopState;
    public ImageView accessibilityNotchState;
    public TextView appearOnTopDetail;
    public TextView accessibilityNotchDetail;

    public Context context;
    public String packageName;
    /**
     * Set to true only by updateUi once both grants are seen, and reset to false only in onCreate;
     * it decides what the start tap does.
     */
    public boolean allGranted;
    /**
     * The running overlay poll. It ends once a newer tap replaces it or onDestroy clears it.
     */
    public volatile Thread overlayMonitor;

    /**
     * Drawable resource ids and resolved color ints, filled in onCreate before bindViews and
     * updateUi read them.
     */
    public int clickableBackground;
    public int unselectedBackground;
    public int titleColor;
    public int whiteTextColor;

    /**
     * Handed to AdsHelper.loadInterstitial in onCreate. Closing or failing the ad both start
     * ICenterActivity and finish this activity, while a finished load does nothing.
     */
    public AdListener permissionListener = new AdListener() {
        public void onAdLoaded() {
        }

        public void onAdClosed() {
            navigateTo(StartAppPermissionActivity.this, ICenterActivity.class);
        }

        public void onAdFailed() {
            navigateTo(StartAppPermissionActivity.this, ICenterActivity.class);
        }
    };

    /**
     * setFlags replaces any existing flags with NEW_TASK, then NO_HISTORY and EXCLUDE_FROM_RECENTS
     * are added, so the opened settings screen is not kept in the back stack or in recents.
     * Returns the same intent object.
     */
    public final Intent applyFlags(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Must run before disableRows, which reads both flags to mark granted rows.
     */
    public final void refreshPermissionStates() {
        appearOnTopGranted = PermissionHelper.canDrawOverlays(context);
        accessibilityGranted = PermissionHelper.isAccessibilityServiceEnabled(context, XVolumeService.class);
    }

    /**
     * Makes the accessibility row the active one: enabled, detail shown, white 20sp title, and
     * height 0.21 of screen width instead of 0.15. On a 1080 px wide screen the button becomes 972
     * by 226 px.
     */
    public final void enableAccessibilityRow() {
        accessibilityNotchButton.setEnabled(true);
        accessibilityNotchDetail.setVisibility(View.VISIBLE);
        accessibilityNotchButton.setBackgroundResource(clickableBackground);
        accessibilityNotchLayoutParams = resizeLayout(accessibilityNotchLayoutParams, 0.21f);
        accessibilityNotchButton.setLayoutParams(accessibilityNotchLayoutParams);
        accessibilityNotchTitle.setTextColor(whiteTextColor);
        accessibilityNotchTitle.setTextSize(20.0f);
        accessibilityNotchState.setBackgroundResource(R.drawable.ic_accessibility);
    }

    /**
     * Same steps as enableAccessibilityRow, applied to the overlay row.
     */
    public final void enableAppearOnTopRow() {
        appearOnTopButton.setEnabled(true);
        appearOnTopDetail.setVisibility(View.VISIBLE);
        appearOnTopButton.setBackgroundResource(clickableBackground);
        appearOnTopLayoutParams = resizeLayout(appearOnTopLayoutParams, 0.21f);
        appearOnTopButton.setLayoutParams(appearOnTopLayoutParams);
        appearOnTopTitle.setTextColor(whiteTextColor);
        appearOnTopTitle.setTextSize(20.0f);
        appearOnTopState.setBackgroundResource(R.drawable.ic_appear);
    }

    /**
     * At most one row is enabled at a time. The overlay row wins while overlay is missing, even if
     * accessibility is missing too, and the accessibility row is offered only after overlay is
     * granted.
     */
    public final void updateUi() {
        refreshPermissionStates();
        disableRows();
        if (!appearOnTopGranted) {
            enableAppearOnTopRow();
        } else if (!accessibilityGranted) {
            enableAccessibilityRow();
        } else {
            allGranted = true;
            startAppText.setBackground(context.getDrawable(R.drawable.background_boder_radius_blue));
        }
    }

    /**
     * Returns the view's own layout params object, so later changes in resizeLayout act on that
     * object.
     */
    public final ViewGroup.LayoutParams layoutParamsOf(ViewGroup.LayoutParams params, ImageView view) {
        return view.getLayoutParams();
    }

    /**
     * Must run after setContentView and before updateUi, which uses every view found here. This
     * activity is the click listener for both rows and the start text, and onClick dispatches
     * them.
     */
    public final void bindViews() {
        appearOnTopButton = findViewById(R.id.bt_appear_on_top);
        appearOnTopState = findViewById(R.id.im_state_appear_on_top);
        appearOnTopTitle = findViewById(R.id.tv_appear_on_top);
        appearOnTopDetail = findViewById(R.id.tv_detail_appear_on_top);
        startAppText = findViewById(R.id.txt_start_app);
        accessibilityNotchButton = findViewById(R.id.bt_accessibility_notch);
        accessibilityNotchTitle = findViewById(R.id.tv_accessibility_notch);
        accessibilityNotchState = findViewById(R.id.im_state_accessibility_notch);
        accessibilityNotchDetail = findViewById(R.id.tv_detail_accessibility_notch);

        appearOnTopLayoutParams = layoutParamsOf(appearOnTopLayoutParams, appearOnTopButton);
        accessibilityNotchLayoutParams = layoutParamsOf(accessibilityNotchLayoutParams, accessibilityNotchButton);

        appearOnTopButton.setOnClickListener(this);
        accessibilityNotchButton.setOnClickListener(this);
        startAppText.setOnClickListener(this);
    }

    /**
     * Starts no monitor thread, so the accessibility row is refreshed by updateUi in onResume when
     * the user returns.
     */
    public final void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        applyFlags(intent);
        startActivityIfNotNull(this, intent);

    }

    /**
     * Returns at once below Android M or when overlay drawing is already allowed; otherwise the
     * intent opens the overlay settings page for this package.
     */
    public final void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return;

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        applyFlags(intent);

        // Polls on a background thread until overlay permission shows as granted. It then restarts
        // this activity, finishing the current one, so the rows reflect the grant. The loop ends
        // once the grant is seen, or without navigating once it is no longer overlayMonitor.
        Thread monitor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!PermissionHelper.canDrawOverlays(getActivityContext(StartAppPermissionActivity.this))) {
                    // Wait for permission grant
                    if (overlayMonitor != Thread.currentThread()) return;
                }
                // Checked again after the loop, so a monitor that was replaced or cleared just as
                // the grant arrived does not navigate.
                if (overlayMonitor == Thread.currentThread()) {
                    navigateTo(StartAppPermissionActivity.this, StartAppPermissionActivity.class);
                }
            }
        });
        // The thread starts before the settings screen opens, and replaces an earlier one.
        overlayMonitor = monitor;
        monitor.start();
        startActivityIfNotNull(this, intent);

    }

    /**
     * Static bridge used by the anonymous listener and the monitor thread: it starts targetClass
     * and finishes this activity.
     */
    public static void navigateTo(StartAppPermissionActivity activity, Class targetClass) {
        activity.startActivityAndFinish(targetClass);
    }

    /**
     * Returns the context field, which is this activity once onCreate has run.
     */
    public static Context getActivityContext(StartAppPermissionActivity activity) {
        return activity.context;
    }

    /**
     * Changes params in place: width becomes 90 percent of screenWidth and height becomes ratio
     * times screenWidth, both truncated to int. With 720 px and ratio 0.15 that gives 648 by 108.
     */
    public final ViewGroup.LayoutParams resizeLayout(ViewGroup.LayoutParams params, float ratio) {
        params.width = (int) (screenWidth * 0.9);
        params.height = (int) (screenWidth * ratio);
        return params;
    }

    /**
     * Puts both rows in the resting state (disabled, detail hidden, 18sp title, height 0.15 of
     * screen width), then gives each granted row the granted background and a white title.
     * updateUi then enables at most one row on top of this.
     */
    public final void disableRows() {
        appearOnTopButton.setEnabled(false);
        accessibilityNotchButton.setEnabled(false);
        appearOnTopDetail.setVisibility(View.GONE);
        accessibilityNotchDetail.setVisibility(View.GONE);
        appearOnTopTitle.setTextColor(titleColor);
        accessibilityNotchTitle.setTextColor(titleColor);
        appearOnTopTitle.setTextSize(18.0f);
        accessibilityNotchTitle.setTextSize(18.0f);
        appearOnTopButton.setBackgroundResource(unselectedBackground);
        accessibilityNotchButton.setBackgroundResource(unselectedBackground);

        appearOnTopLayoutParams = resizeLayout(appearOnTopLayoutParams, 0.15f);
        accessibilityNotchLayoutParams = resizeLayout(accessibilityNotchLayoutParams, 0.15f);
        appearOnTopButton.setLayoutParams(appearOnTopLayoutParams);
        accessibilityNotchButton.setLayoutParams(accessibilityNotchLayoutParams);

        if (appearOnTopGranted) {
            appearOnTopButton.setBackgroundResource(R.drawable.ripple_granted_tv_permission);
            appearOnTopTitle.setTextColor(whiteTextColor);
        }
        if (accessibilityGranted) {
            accessibilityNotchButton.setBackgroundResource(R.drawable.ripple_granted_tv_permission);
            accessibilityNotchTitle.setTextColor(whiteTextColor);
        }
    }

    /**
     * CLEAR_TOP clears activities above an existing instance of targetClass in the task, and this
     * activity finishes right after the start call, whichever target is used.
     */
    public final <T> void startActivityAndFinish(Class<T> targetClass) {
        Intent intent = new Intent(context, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIfNotNull(this, intent);
        finish();
    }

    /**
     * Dispatches by view id and ignores any other id. The start text shows the interstitial only
     * when allGranted is set; otherwise it shows a long toast asking for every grant.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_appear_on_top:
                requestOverlayPermission();
                break;
            case R.id.bt_accessibility_notch:
                openAccessibilitySettings();
                break;
            case R.id.txt_start_app:
                if (allGranted) {
                    AdsHelper.showInterstitial();
                } else {
                    Toast.makeText(context, "Please grant all permission to start", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Order matters: context, screenWidth and the colors must be set before bindViews and
     * updateUi, and updateUi needs the views bound first. The interstitial load starts here so
     * that onClick can later call showInterstitial.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start_permission);

        context = this;
        activity = this;
        allGranted = false;
        packageName = getPackageName();
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        clickableBackground = R.drawable.ripple_click_able_tv_permission;
        unselectedBackground = R.drawable.bg_no_select_permission;
        titleColor = ContextCompat.getColor(context, R.color.text_title_splash);
        whiteTextColor = ContextCompat.getColor(context, R.color.colorTextNotyWhite);

        bindViews();
        AdsHelper.init(context);
        AdsHelper.loadInterstitial(context, activity, permissionListener);
        updateUi();
    }

    /**
     * Forwards pause to the IronSource SDK, paired with the resume call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    /**
     * Clearing overlayMonitor makes a running poll see that it is no longer the current monitor
     * and return without navigating.
     */
    @Override
    public void onDestroy() {
        overlayMonitor = null;
        super.onDestroy();
    }

    /**
     * Runs updateUi on every return, for example from the accessibility settings, so a new grant
     * moves the active row.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUi();
        IronSource.onResume(this);
    }
    /**
     * Starts the intent from the given activity and does nothing when the intent is null; the log
     * line is written before that check.
     */
    public static void startActivityIfNotNull(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
