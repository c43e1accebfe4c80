/*
 * Tests of StartAppPermissionActivity, driven by its rows and its Start button, with permissions
 * set in Robolectric's settings shadows. A row is active when its button is enabled and its detail
 * text is visible. Each test sets the permission state before starting the screen. It then checks
 * which row is active, what a tap launches and whether Start goes on.
 */
package com.valtevex.ioscenter.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valtevex.ioscenter.volumecontrol.controller.activity.ICenterActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.StartAppPermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The permission screen walks through overlay, then accessibility, then Start.
 */
public class PermissionScreenTest extends AppTest {

    private static boolean active(StartAppPermissionActivity screen, int row, int detail) {
        // Both parts must hold: an enabled button whose detail is hidden does not count as active.
        return screen.findViewById(row).isEnabled() && screen.findViewById(detail).getVisibility() == View.VISIBLE;
    }

    @Test
    public void overlayRowComesFirstAndOpensTheOverlayScreen() throws Exception {
        StartAppPermissionActivity screen = start(StartAppPermissionActivity.class);
        assertTrue(active(screen, R.id.bt_appear_on_top, R.id.tv_detail_appear_on_top));
        assertFalse(active(screen, R.id.bt_accessibility_notch, R.id.tv_detail_accessibility_notch));

        screen.findViewById(R.id.bt_appear_on_top).performClick();
        // getNextStartedActivity removes the intent it returns, so later calls see only newer
        // starts.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        // A second tap replaces the first wait, and a closed screen waits no more.
        screen.findViewById(R.id.bt_appear_on_top).performClick();
        // Built outside start(), so closeScreens does not tear this screen down a second time.
        ActivityController<StartAppPermissionActivity> closed =
                Robolectric.buildActivity(StartAppPermissionActivity.class).setup();
        closed.get().findViewById(R.id.bt_appear_on_top).performClick();
        closed.pause().stop().destroy();
        // Drains every queued start, so the loop below sees only the one that follows the grant.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        // The screen waits for the grant, then opens itself again, once.
        ShadowSettings.setCanDrawOverlays(true);
        Intent again = null;
        // Polls up to 50 times 100 ms, about 5 s, for the screen to reopen itself.
        for (int i = 0; i < 50 && again == null; i++) {
            Thread.sleep(100);
            again = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(StartAppPermissionActivity.class.getName(), again.getComponent().getClassName());
        // After 300 ms more there is still no new start, so the screen reopens exactly once.
        Thread.sleep(300);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void accessibilityRowFollowsOverlayAndStartNeedsBoth() throws Exception {
        // With overlay granted before the screen starts, the screen opens with the accessibility
        // row active.
        ShadowSettings.setCanDrawOverlays(true);
        StartAppPermissionActivity screen = start(StartAppPermissionActivity.class);
        assertFalse(active(screen, R.id.bt_appear_on_top, R.id.tv_detail_appear_on_top));
        assertTrue(active(screen, R.id.bt_accessibility_notch, R.id.tv_detail_accessibility_notch));

        screen.findViewById(R.id.bt_accessibility_notch).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        screen.findViewById(R.id.txt_start_app).performClick();
        // With only overlay granted, Start shows a toast and opens nothing.
        assertEquals("Please grant all permission to start", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void startWithBothGrantedGoesThroughTheAdHelperToTheMainScreen() throws Exception {
        // Adds this app's service to the enabled accessibility list, after another entry, so the
        // service has to be found in a list.
        grantBothPermissions();
        StartAppPermissionActivity screen = start(StartAppPermissionActivity.class);
        assertFalse(screen.findViewById(R.id.bt_appear_on_top).isEnabled());
        assertFalse(screen.findViewById(R.id.bt_accessibility_notch).isEnabled());

        screen.findViewById(R.id.txt_start_app).performClick();
        // No ad is ever loaded, so the step through the ad helper goes on at once, and the main
        // screen is already started after the click.
        assertEquals(ICenterActivity.class, nextScreen(screen));
        assertTrue(screen.isFinishing());
    }
}
