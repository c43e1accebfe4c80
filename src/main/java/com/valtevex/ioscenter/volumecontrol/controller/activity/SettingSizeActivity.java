/*
 * Lets the user tune six size values (width, height and radius, each also in a land variant) with
 * seek bars, keeping each value both in a field and in PrefsStore. onCreate reads the stored
 * values, defaulting to 100, and bindViews then pushes them into the bars and attaches the
 * listeners. Every progress change is saved at once, but the running XVolumeService is asked to
 * refresh only when a drag ends. Separately, the AppLovin SDK is started with MAX mediation, and
 * once it is ready a native ad is loaded into native_ad_layout.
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

public class SettingSizeActivity extends AppCompatActivity {
    public ImageView backButton;
    public Context context;
    public PrefsStore settings;
    /**
     * Working copies of the stored values; each listener overwrites its field with the new
     * progress and writes it under the matching setting_size_ key.
     */
    public int width;
    public int height;
    public int landWidth;
    public int landHeight;
    public int radius;
    public int landRadius;
    public SeekBar widthSeekBar;
    public SeekBar heightSeekBar;
    public SeekBar landWidthSeekBar;
    public SeekBar landHeightSeekBar;
    public SeekBar radiusSeekBar;
    public SeekBar landRadiusSeekBar;
    public MaxNativeAdLoader nativeAdLoader;
    /**
     * Holds the ad currently on screen so it can be destroyed when a newer one arrives.
     */
    public MaxAd nativeAd;
    public FrameLayout nativeAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_setting_size);
        settings = new PrefsStore(this);
        // Absent keys fall back to 100; these reads must come before bindViews, which copies the
        // fields into the bars.
        width = settings.getInt("setting_size_width", 100);
        height = settings.getInt("setting_size_height", 100);
        landWidth = settings.getInt("setting_size_land_width", 100);
        landHeight = settings.getInt("setting_size_land_height", 100);
        radius = settings.getInt("setting_size_radius", 100);
        landRadius = settings.getInt("setting_size_land_radius", 100);
        // The listener fields are set by field initializers when the activity is constructed, so
        // they are already non-null when bindViews runs here.
        bindViews();

        nativeAdLayout = findViewById(R.id.native_ad_layout);
        // The provider is set before initialisation starts, and the ad is requested only from the
        // init callback, so no load is attempted before the SDK reports ready.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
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

    public final void loadNativeAd() {
        // Each call builds a fresh loader and replaces the field; the listener below always works
        // on whichever loader and ad are current.
        nativeAdLoader = new MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_ID", context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // Releases the previously shown ad before keeping the new one, so at most one
                // loaded ad is held at a time.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }
                nativeAd = ad;
                // Clearing first leaves only the newest ad view in the layout; the layout is made
                // visible only on success.
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(nativeAdView);
                nativeAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) { }

            @Override
            public void onNativeAdClicked(final MaxAd ad) { }
        });

        nativeAdLoader.loadAd();
    }

    public final void bindViews() {
        backButton = findViewById(R.id.bt_back);
        widthSeekBar = findViewById(R.id.seekbar_width);
        // Each bar gets its value before its listener is attached, so restoring it does not
        // trigger a save. SeekBar clamps out-of-range values: a stored 150 on a bar with max 100
        // shows 100, while the field keeps 150 until the bar moves.
        widthSeekBar.setProgress(width);
        widthSeekBar.setOnSeekBarChangeListener(widthChangeListener);
        heightSeekBar = findViewById(R.id.seekbar_height);
        heightSeekBar.setProgress(height);
        heightSeekBar.setOnSeekBarChangeListener(heightChangeListener);
        radiusSeekBar = findViewById(R.id.seekbar_size_radius);
        radiusSeekBar.setProgress(radius);
        radiusSeekBar.setOnSeekBarChangeListener(radiusChangeListener);
        landWidthSeekBar = findViewById(R.id.seekbar_width_land);
        landWidthSeekBar.setProgress(landWidth);
        landWidthSeekBar.setOnSeekBarChangeListener(landWidthChangeListener);
        landHeightSeekBar = findViewById(R.id.seekbar_height_land);
        landHeightSeekBar.setProgress(landHeight);
        landHeightSeekBar.setOnSeekBarChangeListener(landHeightChangeListener);
        landRadiusSeekBar = findViewById(R.id.seekbar_size_radius_land);
        landRadiusSeekBar.setProgress(landRadius);
        landRadiusSeekBar.setOnSeekBarChangeListener(landRadiusChangeListener);
        backButton.setOnClickListener(backClickListener);
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is attached only to backButton, so this check always passes; the click
            // is handled exactly like the system back action.
            if (view == backButton) {
                onBackPressed();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener widthChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for every change, whether from the user or from code, because fromUser is not
            // checked, so each step of a drag writes to PrefsStore.
            width = progress;
            settings.putInt("setting_size_width", width);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The service is told to reread only on release, which avoids a refresh per step. A
            // null instance skips the refresh, but the value is already saved.
            if (XVolumeService.getInstance() != null) {
                XVolumeService.getInstance().updateWidth();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener heightChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            height = progress;
            settings.putInt("setting_size_height", height);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (XVolumeService.getInstance() != null) {
                XVolumeService.getInstance().updateHeight();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener landWidthChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same pattern as width, under the land key; the field and the stored value change on
            // every step.
            landWidth = progress;
            settings.putInt("setting_size_land_width", landWidth);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (XVolumeService.getInstance() != null) {
                // This also calls updateWidth, so releasing either width bar triggers the same
                // refresh.
                XVolumeService.getInstance().updateWidth();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener landHeightChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            landHeight = progress;
            // Saved per step, like the other bars.
            settings.putInt("setting_size_land_height", landHeight);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (XVolumeService.getInstance() != null) {
                // This also calls updateHeight, the same refresh the height bar uses.
                XVolumeService.getInstance().updateHeight();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener radiusChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The radius is stored as the raw progress value, with no scaling.
            radius = progress;
            settings.putInt("setting_size_radius", radius);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (XVolumeService.getInstance() != null) {
                // The refresh runs only when the drag ends, and only if a service instance exists.
                XVolumeService.getInstance().updateRadius();
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener landRadiusChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            landRadius = progress;
            // Saved under its own key, separate from the radius above.
            settings.putInt("setting_size_land_radius", landRadius);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (XVolumeService.getInstance() != null) {
                // Shares updateRadius with the radius bar, so releasing either radius bar requests
                // the same update.
                XVolumeService.getInstance().updateRadius();
            }
        }
    };

}
