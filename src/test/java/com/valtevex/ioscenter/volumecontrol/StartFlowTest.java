/*
 * Launches StartAppActivity and checks which screen it opens under each mix of first use,
 * permissions, network and stored ad timing. On first use a terms panel appears, and its accept
 * button stays unclickable until a checkbox is ticked. Accepting stores first_use_app as 1, and
 * only a later start click moves on. Returning users go to the permission screen unless both
 * permissions are granted; with both, a loading dialog covers the wait for an app-open ad before
 * the main screen opens. The last tests check the config defaults written to prefs and when the ad
 * manager issues a new request.
 */
package com.valtevex.ioscenter.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtevex.ioscenter.volumecontrol.controller.activity.ICenterActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.LayoutPolicy;
import com.valtevex.ioscenter.volumecontrol.controller.activity.StartAppActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.StartAppPermissionActivity;
import com.valtevex.ioscenter.volumecontrol.controller.app.AppInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Launch, terms, routing, remote config and the app-open ad, from StartAppActivity.
 */
public class StartFlowTest extends AppTest {

    /**
     * Starts the activity and advances idle time so its delayed start-up steps have run before the
     * test inspects it.
     */
    private StartAppActivity launch() {
        StartAppActivity activity = start(StartAppActivity.class);
        idle(2);
        return activity;
    }

    @Test
    public void firstStartShowsTermsPanelAfterWelcome() {
        StartAppActivity activity = launch();
        assertEquals("Welcome", ((TextView) activity.findViewById(R.id.tv_welcome)).getText().toString());
        FrameLayout frame = activity.findViewById(R.id.frame_layout);
        // On first start the frame holds exactly one child, the terms panel.
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof LayoutPolicy);
        assertEquals(activity.getString(R.string.terms_service),
                ((TextView) frame.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void termsMustBeCheckedAndAcceptedBeforeStartGoesOn() throws Exception {
        StartAppActivity activity = launch();
        TextView start = activity.findViewById(R.id.txt_start_message);
        start.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView accept = dialog.findViewById(R.id.txt_accept);
        // Before the box is ticked, accept is not clickable, so only decline can close the dialog.
        assertFalse(accept.isClickable());

        dialog.findViewById(R.id.txt_decline).performClick();
        assertFalse(dialog.isShowing());
        // Declining closes the dialog without writing first_use_app, and the next start click
        // reopens the same dialog instead of moving on.
        assertEquals(-1, prefs.getInt("first_use_app", -1));
        start.performClick();
        assertTrue(dialog.isShowing());
        assertNull(nextScreen(activity));

        ((CheckBox) dialog.findViewById(R.id.cb_accept)).setChecked(true);
        assertTrue(accept.isClickable());
        accept.performClick();
        // Accepting writes 1 and switches the panel's text, but keeps the user on this screen.
        assertEquals(1, prefs.getInt("first_use_app", -1));
        assertEquals(activity.getString(R.string.almost_done),
                ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(activity.getString(R.string.finish_default),
                ((TextView) activity.findViewById(R.id.txt_body)).getText().toString());
        assertNull(nextScreen(activity));

        // Only this click, now that first_use_app is 1, routes on and finishes the launch
        // activity.
        start.performClick();
        assertEquals(StartAppPermissionActivity.class, nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserIsRoutedAtOnceWithoutNetwork() throws Exception {
        prefs.putInt("first_use_app", 1);
        // With no active network, routing happens at once: to the permission screen without
        // permissions, and to the main screen once both are granted.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(StartAppPermissionActivity.class, nextScreen(launch()));

        grantBothPermissions();
        assertEquals(ICenterActivity.class, nextScreen(launch()));
    }

    @Test
    public void routingNeedsBothPermissions() throws Exception {
        prefs.putInt("first_use_app", 1);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The overlay permission alone still routes to the permission screen.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(StartAppPermissionActivity.class, nextScreen(launch()));
    }

    @Test
    public void readyAdShowsLoadingDialogThenAsksForAppOpenAdAndGoesOn() throws Exception {
        prefs.putInt("first_use_app", 1);
        grantBothPermissions();
        StartAppActivity activity = launch();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNull(nextScreen(activity));
        // Read before idling, so the final check can show that no new request time was recorded.
        long requested = prefs.getLong("last_time_request_ads", 0);
        // Advancing time closes the loading dialog and opens the main screen.
        idle(5);
        assertFalse(loading.isShowing());
        assertEquals(ICenterActivity.class, nextScreen(activity));
        // The app-open ad was asked for again, but inside ADS_TIME_LOAD no new request is made.
        assertEquals(requested, prefs.getLong("last_time_request_ads", 0));
    }

    @Test
    public void leavingDuringTheLoadingWaitOpensNothing() throws Exception {
        prefs.putInt("first_use_app", 1);
        grantBothPermissions();
        ActivityController<StartAppActivity> controller = Robolectric.buildActivity(StartAppActivity.class).setup();
        idle(2);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Tearing the activity down during the wait dismisses the dialog, and once the wait has
        // passed nothing is started.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        idle(5);
        assertNull(nextScreen(controller.get()));
    }

    @Test
    public void appOpenAdShownInsideItsGapSkipsTheLoadingDialog() throws Exception {
        prefs.putInt("first_use_app", 1);
        // The last ad was shown 30 s ago, inside the 60 s gap, so no loading dialog appears.
        // Permissions are not granted here, hence the permission screen.
        prefs.putInt("ADS_TIME_GAP_ADMOB", 60);
        prefs.putLong("last_time_show_ads_admob", System.currentTimeMillis() - 30_000);
        StartAppActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(StartAppPermissionActivity.class, nextScreen(activity));
    }

    @Test
    public void remoteConfigDefaultsLandInTheStoreTheAdCodeReads() {
        launch();
        // Launching writes these defaults to prefs, and a later loadAd reads its unit id back from
        // the same store.
        assertEquals("ca-app-pub-3940256099942544/9257395921", prefs.getString("ADS_OPEN_X_VOLUME", ""));
        assertEquals(30, prefs.getInt("ADS_TIME_LOAD", 0));
        assertEquals(60, prefs.getInt("ADS_TIME_GAP_ADMOB", 0));
        assertEquals(30, prefs.getInt("ADS_TIME_GAP_IS", 0));
        AppInstance.AppOpenAdManager manager = ((AppInstance) app).adManager;
        manager.loadAd(app);
        assertEquals("ca-app-pub-3940256099942544/9257395921", manager.adUnitId);
    }

    @Test
    public void processStartRequestsAnAppOpenAdThatFailsAndKeepsTheGap() {
        launch();
        AppInstance.AppOpenAdManager manager = ((AppInstance) app).adManager;
        long requested = prefs.getLong("last_time_request_ads", 0);
        // The launch already made a request, recorded as a non-zero time. That request ended with
        // nothing loading and no ad available.
        assertTrue(requested > 0);
        assertFalse(manager.isLoading);
        assertFalse(manager.isAdAvailable());

        manager.loadAd(app);
        assertFalse(manager.isLoading);
        assertEquals(requested, prefs.getLong("last_time_request_ads", 0));
        // Moving the request time 31 s back puts it past the 30 s ADS_TIME_LOAD default, so the
        // next loadAd starts loading and records a new time.
        prefs.putLong("last_time_request_ads", requested - 31_000);
        manager.loadAd(app);
        assertTrue(manager.isLoading);
        assertTrue(prefs.getLong("last_time_request_ads", 0) >= requested);
    }
}
