/*
 * Ties app-open ads to the app lifecycle. It records the latest started activity, except while an
 * ad is showing, and when the whole process comes to the foreground it asks AppOpenAdManager to
 * show an ad on that activity. The manager holds one loaded AppOpenAd, treats it as usable for
 * four hours after loading, and loads again after each dismissal or failed show. Loading is gated
 * by AdsHelper's request check and uses an ad unit id read from PrefsStore; showing is gated by
 * AdsHelper.canShowAd and by the activity's window being visible.
 */
package com.valtevex.ioscenter.volumecontrol.controller.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.multidex.MultiDex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Date;

import unnamed.AdsHelper;
import unnamed.PrefsStore;

public class AppInstance
        extends Application
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Static application reference, set first in onCreate and used by the manager for PrefsStore
     * and AdsHelper calls.
     */
    public static Context appContext;
    public AppOpenAdManager adManager;
    /**
     * Last activity seen in onActivityStarted and left unchanged while an ad is showing; null
     * until the first activity starts.
     */
    public Activity currentActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/valtevex/ioscenter/volumecontrol/controller/app/AppInstance;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        // Set before super.onCreate and before the manager is created, since loadAd reads it.
        appContext = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new AdInitListener(this));
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        adManager = new AppOpenAdManager();
    }

    /**
     * The callback runs at once if no ad is ready, after dismissal or a failed show otherwise, and
     * not at all if an ad is already showing, the activity is finishing or destroyed, or the show
     * gate refuses.
     */
    public void showAppOpenAd(@NonNull Activity activity, @NonNull AdCallback callback) {
        adManager.showAdWithCallback(activity, callback);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (!adManager.isShowing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // no-op
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // no-op
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // no-op
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // no-op
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // no-op
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // no-op
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        adManager.showAd(currentActivity);
    }

    public interface AdCallback {
        void onFinished();
    }

    public class AppOpenAdManager {
        /**
         * Read again from PrefsStore under ADS_OPEN_X_VOLUME on every loadAd call, before the gate
         * checks.
         */
        public String adUnitId = "";
        public AppOpenAd appOpenAd = null;
        /**
         * isLoading blocks overlapping loads; isShowing blocks a second show and stops
         * onActivityStarted from changing currentActivity.
         */
        public boolean isLoading = false;
        public boolean isShowing = false;
        /**
         * Wall-clock milliseconds of the last successful load, 0 until then.
         */
        public long loadTime = 0;

        /**
         * Setters used by the anonymous callbacks; each writes the field on the given manager and
         * returns the written value.
         */
        private AppOpenAd setAppOpenAd(AppOpenAdManager manager, AppOpenAd appOpenAd) {
            manager.appOpenAd = appOpenAd;
            return appOpenAd;
        }

        private boolean setLoading(AppOpenAdManager manager, boolean isLoading) {
            manager.isLoading = isLoading;
            return isLoading;
        }

        private long setLoadTime(AppOpenAdManager manager, long loadTime) {
            manager.loadTime = loadTime;
            return loadTime;
        }

        private void loadAdOf(AppOpenAdManager manager, Context context) {
            manager.loadAd(context);
        }

        private boolean setShowing(AppOpenAdManager manager, boolean isShowing) {
            manager.isShowing = isShowing;
            return isShowing;
        }

        /**
         * An ad counts only if one is held and it loaded under four hours ago: loaded 3 h 59 min
         * ago it is usable, at exactly 4 h it is not, because the comparison is strict.
         */
        public final boolean isAdAvailable() {
            return appOpenAd != null && isLoadedWithin(4);
        }

        /**
         * Returns without loading while a load is running, while a fresh ad is held, or when
         * AdsHelper refuses a request. Otherwise it records the request and starts an async load
         * whose success stores the ad and load time, and whose failure only clears isLoading.
         */
        public final void loadAd(Context context) {
            adUnitId = PrefsStore.getInstance(appContext).getString("ADS_OPEN_X_VOLUME", "");
            if (isLoading || isAdAvailable() || !AdsHelper.canRequestAd(appContext)) {
                return;
            }
            AdsHelper.recordAdRequest(appContext);
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context,
                    adUnitId,
                    request,
                    1,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            setAppOpenAd(AppOpenAdManager.this, ad);
                            setLoading(AppOpenAdManager.this, false);
                            setLoadTime(AppOpenAdManager.this, new Date().getTime());
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadError) {
                            setLoading(AppOpenAdManager.this, false);
                        }
                    });
        }

        /**
         * Shows with an empty callback, used for the foreground event where nothing waits on the
         * result.
         */
        public final void showAd(@NonNull Activity activity) {
            showAdWithCallback(activity, new AdCallback() {
                @Override
                public void onFinished() {
                }
            });
        }

        /**
         * With no usable ad it calls back at once and starts a load, so callers are not held up.
         * Otherwise the attached content callback's dismiss and failure paths both drop the spent
         * ad, clear isShowing, call back and load the next ad.
         */
        public final void showAdWithCallback(@NonNull final Activity activity, @NonNull final AdCallback callback) {
            if (isShowing || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (!isAdAvailable()) {
                callback.onFinished();
                loadAd(activity);
                return;
            }
            FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    setAppOpenAd(AppOpenAdManager.this, null);
                    setShowing(AppOpenAdManager.this, false);
                    callback.onFinished();
                    loadAdOf(AppOpenAdManager.this, activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    setAppOpenAd(AppOpenAdManager.this, null);
                    setShowing(AppOpenAdManager.this, false);
                    callback.onFinished();
                    loadAdOf(AppOpenAdManager.this, activity);
                }
            };
            appOpenAd.setFullScreenContentCallback(contentCallback);
            // isShowing is set and the show time saved only when AdsHelper allows a show and the
            // window is visible; the content callback is attached either way.
            if (AdsHelper.canShowAd(appContext)
                    && activity.getWindow().getDecorView().isShown()) {
                isShowing = true;
                AdsHelper.saveCurrentTime(appContext, "last_time_show_ads_admob");
                appOpenAd.show(activity);
            }
        }

        /**
         * Compares the milliseconds since loadTime with hours converted to milliseconds; 4 hours
         * is 14,400,000 ms. While loadTime is still 0 the elapsed time equals the current epoch
         * time, so the result is false for small hour values.
         */
        public final boolean isLoadedWithin(long hours) {
            long diff = new Date().getTime() - loadTime;
            long millis = hours * DateUtils.HOUR_IN_MILLIS;
            return diff < millis;
        }
    }
}
