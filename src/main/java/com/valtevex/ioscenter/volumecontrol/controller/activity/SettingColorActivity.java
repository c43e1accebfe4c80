/*
 * Lets the user choose the front and back colours of the volume overlay, each from a colour seek
 * bar or from a row of preset gradients, and shows a native ad. onCreate sets context and prefs
 * before initViews, which restores the seek bar positions from preferences and wires the
 * listeners. Each change is written to PrefsStore and, when XVolumeService has a running instance,
 * pushed to it at once. A seek-bar change stores -1 as that side's gradient index, while a
 * gradient tap stores its list position, so each choice replaces the other. The ad loads once the
 * ad SDK reports that it is initialised.
 */
package com.valtevex.ioscenter.volumecontrol.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.controller.adapter.GradientColorAdapter;
import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.util.ArrayList;

import unnamed.AppHelper;
import unnamed.PrefsStore;

public class SettingColorActivity extends AppCompatActivity {
    public ImageView backButton;
    public ColorSeekBar frontColorBar;
    public ColorSeekBar backColorBar;
    public RecyclerView frontRecyclerView;
    public RecyclerView backRecyclerView;
    public GradientColorAdapter frontAdapter;
    public GradientColorAdapter backAdapter;
    public PrefsStore prefs;
    public Context context;
    /**
     * The loader and the current ad are kept so that each newly loaded ad can destroy the one
     * shown before it.
     */
    public MaxNativeAdLoader nativeAdLoader;
    public MaxAd nativeAd;
    public FrameLayout nativeAdContainer;

    /**
     * Creates a loader whose listener swaps the container's content for each loaded ad; a failed
     * load leaves the container unchanged.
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
                // The container's visibility is set only here, on a successful load.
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

    /**
     * Compares the view so this listener reacts only to backButton.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                onBackPressed();
            }
        }
    };

    public ColorSeekBar.OnColorChangeListener frontColorListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChangeListener( int colorBarPosition, int alphaBarPosition, int color) {
            // Stores the resulting colour and both bar positions; initViews restores the
            // positions, and the service is sent the colour.
            prefs.putInt("setting_color_alpha_front",color);
            prefs.putInt("setting_color_front", colorBarPosition);
            prefs.putInt("setting_alpha_front", alphaBarPosition);

            // -1 clears any front gradient chosen earlier; the key setting_gradient_font must
            // match the one written by the front adapter's listener.
            prefs.putInt("setting_gradient_font",-1);
            // With no running service instance, the change is only stored.
            if (XVolumeService.getInstance() != null)
                XVolumeService.getInstance().updateFrontColor(color);
        }
    };

    public ColorSeekBar.OnColorChangeListener backColorListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChangeListener( int colorBarPosition, int alphaBarPosition, int color) {
            prefs.putInt("setting_color_alpha_back",color);
            prefs.putInt("setting_color_back", colorBarPosition);
            prefs.putInt("setting_alpha_back", alphaBarPosition);
            // Same rule for the back side: a seek-bar colour clears the stored back gradient.
            prefs.putInt("setting_gradient_back",-1);
            if (XVolumeService.getInstance() != null)
                XVolumeService.getInstance().updateBackColor(color);
        }
    };


    public final void initViews() {
        backButton = findViewById(R.id.bt_back);
        backButton.setOnClickListener(backClickListener);
        frontColorBar = findViewById(R.id.seekbar_color_front);
        backColorBar = findViewById(R.id.seekbar_color_background);
        frontRecyclerView = findViewById(R.id.recycler_view_color_front);
        backRecyclerView = findViewById(R.id.recycler_view_color_back);

        frontRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        backRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        frontAdapter = new GradientColorAdapter();
        backAdapter = new GradientColorAdapter();

        // Both rows take their data from one list, so a given position means the same gradient on
        // either side.
        ArrayList<int[]> colors = AppHelper.getGradientColors(context);
        frontAdapter.setData(colors);
        backAdapter.setData(colors);
        frontAdapter.setOnItemClickListener(new GradientColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int[] colors, int pos) {
                // The chosen index reaches the service only through the stored preference, because
                // updateFrontGradient is called without arguments.
                prefs.putInt("setting_gradient_font",pos);
                if (XVolumeService.getInstance() != null)
                    XVolumeService.getInstance().updateFrontGradient();
            }
        });

        backAdapter.setOnItemClickListener(new GradientColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int[] colors, int pos) {
                // Stores the back gradient's position, replacing the -1 a seek-bar change would
                // have stored.
                prefs.putInt("setting_gradient_back",pos);
                if (XVolumeService.getInstance() != null)
                    XVolumeService.getInstance().updateBackGradient();
            }
        });
        frontRecyclerView.setAdapter(frontAdapter);
        backRecyclerView.setAdapter(backAdapter);

        // Positions are restored before the listener is attached, so setting them here cannot
        // rewrite preferences or call the service; unset values fall back to 91 and 98.
        frontColorBar.setColorBarPosition(prefs.getInt("setting_color_front", 91));
        frontColorBar.setAlphaBarPosition(prefs.getInt("setting_alpha_front", 0));
        frontColorBar.setOnColorChangeListener(frontColorListener);

        backColorBar.setColorBarPosition(prefs.getInt("setting_color_back", 98));
        backColorBar.setAlphaBarPosition(prefs.getInt("setting_alpha_back", 0));
        backColorBar.setOnColorChangeListener(backColorListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_setting_color);
        prefs = new PrefsStore(this);
        initViews();

        // The container is looked up before SDK start-up begins, because the ad listener adds
        // views to it.
        nativeAdContainer = findViewById(R.id.native_ad_layout);
        // The mediation provider is set before initializeSdk, and loadNativeAd runs from the
        // initialisation callback, so the ad is requested only after the SDK is ready.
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

}
