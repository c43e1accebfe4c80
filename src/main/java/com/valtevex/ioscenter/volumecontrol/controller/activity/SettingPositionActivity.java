/*
 * Lets the user set the horizontal position of the volume overlay with a seek bar, and shows a
 * native ad. onCreate reads setting_horizontal_position (0 when unset) before initViews, which
 * places it on the bar and then attaches the listener. Each progress change is saved at once, but
 * a running XVolumeService is told to updatePosition only when the user lifts the finger. The ad
 * is requested after the ad SDK initialises, and each new ad replaces and destroys the previous
 * one.
 */
package com.valtevex.ioscenter.volumecontrol.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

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

import unnamed.PrefsStore;

public class SettingPositionActivity extends AppCompatActivity {
    public ImageView backButton;
    public SeekBar positionBar;
    public PrefsStore prefs;
    public Context context;
    /**
     * Last progress value of the bar; it mirrors the stored preference.
     */
    public int position;
    public MaxNativeAdLoader nativeAdLoader;
    public MaxAd nativeAd;
    public FrameLayout nativeAdContainer;

    /**
     * Creates a loader whose listener puts each loaded ad into the container and destroys the
     * previous ad; a failed load changes nothing.
     */
    public final void loadNativeAd() {
        nativeAdLoader = new MaxNativeAdLoader("YOUR_AD_UNIT_ID", context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Cleanup if an ad is already loaded.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }
                // Save ad for cleanup.
                nativeAd = ad;
                // Add ad view to view.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
                nativeAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });
        nativeAdLoader.loadAd();
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares the view so this listener reacts only to backButton.
            if (v == backButton) {
                onBackPressed();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener positionListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every progress change is saved, whatever the value of fromUser.
            position = progress;
            savePosition(position);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // The service is notified once per drag, when tracking stops, not on each step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (XVolumeService.getInstance() != null)
                XVolumeService.getInstance().updatePosition();
        }
    };

    /**
     * The only place in this activity that writes the position key.
     */
    public final void savePosition(int value) {
        prefs.putInt("setting_horizontal_position", value);
    }

    public final void initViews() {
        backButton = findViewById(R.id.bt_back);
        positionBar = findViewById(R.id.seekbar_position);

        // Progress is set before the listener is attached, so restoring the stored value does not
        // save it again.
        positionBar.setProgress(position);
        positionBar.setOnSeekBarChangeListener(positionListener);
        backButton.setOnClickListener(backClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_setting_position);
        prefs = new PrefsStore(this);
        // Must be read before initViews, which puts this value on the bar.
        position = prefs.getInt("setting_horizontal_position", 0);
        initViews();

        nativeAdContainer = findViewById(R.id.native_ad_layout);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        // loadNativeAd runs from the initialisation callback, after the mediation provider has
        // been set.
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                loadNativeAd();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
