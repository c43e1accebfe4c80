package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * The app's one ad helper: the interstitial step between screens and the timing rules for the
 * app-open ad. The rules compare the remote-config values (seconds) with times saved here.
 * No interstitial network is part of this app, so no interstitial is ever loaded and
 * showInterstitial lets the waiting screen go on at once.
 */
public class AdsHelper {
    private static AdListener listener;

    public static void init(Context context) {
        MobileAds.initialize(context.getApplicationContext(), status -> {
        });
    }

    /**
     * Attaches the screen's listener; the last screen to attach is the one that goes on.
     */
    public static void loadInterstitial(Context context, Activity activity, AdListener adListener) {
        listener = adListener;
    }

    public static void showInterstitial() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public static boolean isAdReady(Context context) {
        return canShowAd(context);
    }

    /**
     * A new ad request waits ADS_TIME_LOAD seconds after the last one.
     */
    public static boolean canRequestAd(Context context) {
        return secondsSince(context, "last_time_request_ads") >= PrefsStore.getInstance(context).getInt("ADS_TIME_LOAD", 0);
    }

    public static void recordAdRequest(Context context) {
        saveCurrentTime(context, "last_time_request_ads");
    }

    /**
     * An app-open ad waits ADS_TIME_GAP_ADMOB seconds after the last one shown.
     */
    public static boolean canShowAd(Context context) {
        return secondsSince(context, "last_time_show_ads_admob") >= PrefsStore.getInstance(context).getInt("ADS_TIME_GAP_ADMOB", 0);
    }

    public static void saveCurrentTime(Context context, String key) {
        PrefsStore.getInstance(context).putLong(key, System.currentTimeMillis());
    }

    private static long secondsSince(Context context, String key) {
        return (System.currentTimeMillis() - PrefsStore.getInstance(context).getLong(key, 0)) / 1000;
    }
}
