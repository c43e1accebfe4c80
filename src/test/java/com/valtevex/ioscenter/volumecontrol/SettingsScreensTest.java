/*
 * Drives the main screen, the settings screen and its position, size and colour pages with clicks
 * and simulated drags, then checks the values written to prefs and the effect on the overlay
 * slider of a connected service. Each test opens its screen with start. Tests that check a running
 * overlay call runningSlider first, so the service's volume view exists before a page changes a
 * setting. drag and tap let the main looper run briefly after each gesture, so listeners and
 * posted work have finished before the assertions read prefs, views or the next started activity.
 */
package com.valtevex.ioscenter.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.valtevex.ioscenter.volumecontrol.controller.activity.ICenterActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.SettingColorActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.SettingPositionActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.SettingSizeActivity;
import com.valtevex.ioscenter.volumecontrol.controller.activity.SettingsActivity;
import com.valtevex.ioscenter.volumecontrol.view.seekbar.SweetSeekbarView;

import org.junit.Test;

/**
 * The main screen, the settings and their three pages, as a person uses them.
 */
public class SettingsScreensTest extends AppTest {
    /**
     * Calls connect and pulls the volume slider out of the service's overlay view. Calling it also
     * puts the overlay in place, so later setting changes have a running slider to reach.
     */
    private SweetSeekbarView runningSlider() {
        return connect().volumeView.findViewById(R.id.volume_view).findViewById(R.id.seekbar_volume);
    }

    /**
     * A finger put down on the view, moved to the given fraction of its width and lifted.
     */
    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // Touches a quarter of the way down so all four events land inside the view; only x
        // carries the position.
        float y = view.getHeight() * 0.25f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        // The midpoint move gives listeners an intermediate progress, as a real finger would. For
        // from 0.5 and to 0, x runs 0.5w, 0.25w, 0, 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, view.getWidth() * (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, view.getWidth() * to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
        // Lets posted work run so listeners that write prefs have finished before the caller
        // asserts.
        idleMillis(50);
    }

    /**
     * Clicks the view, idles 50 ms, then pops the next activity recorded as started from this
     * screen, or null if none. Each call consumes one entry, so a following getNextStartedActivity
     * shows whether a second launch happened.
     */
    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idleMillis(50);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Passes only when, 50 ms on, the ad container has no child and is GONE, so a failed ad load
     * leaves no empty frame on screen.
     */
    private static void assertNativeAdFailedQuietly(Activity screen) {
        idleMillis(50);
        FrameLayout ad = screen.findViewById(R.id.native_ad_layout);
        assertEquals(0, ad.getChildCount());
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void mainScreenSwitchesTheOverlayAndLeadsToSettings() throws Exception {
        ICenterActivity main = start(ICenterActivity.class);
        SwitchCompat overlay = main.findViewById(R.id.switch_enable_volume_view);
        // With enable_volume_view unset the switch starts checked. One click stores false, which
        // is read with a default of true so an unwritten key would fail.
        assertTrue(overlay.isChecked());
        overlay.performClick();
        assertFalse(prefs.getBoolean("enable_volume_view", true));
        main.findViewById(R.id.ll_settings).performClick();
        assertEquals(SettingsActivity.class, nextScreen(main));
    }

    @Test
    public void autoHideTimeStaysWithinItsBoundsAndIsStored() {
        // 299 is one below the top, so two increases test the clamp: 299 becomes 300, then stays
        // at 300 in the label, the bar and prefs.
        prefs.putInt("duration_hide_volume", 299);
        SettingsActivity settings = start(SettingsActivity.class);
        TextView text = settings.findViewById(R.id.tv_duration_hide_volume);
        SeekBar bar = settings.findViewById(R.id.seekbar_time_auto_hide);
        assertEquals("Auto hide: 299 s", text.getText().toString());
        settings.findViewById(R.id.increase_time).performClick();
        settings.findViewById(R.id.increase_time).performClick();
        assertEquals("Auto hide: 300 s", text.getText().toString());
        assertEquals(300, bar.getProgress());
        assertEquals(300, prefs.getInt("duration_hide_volume", 1));

        // Dragging from the middle to the left edge drives the bar to 0, and its listener writes
        // the progress to both prefs and the label.
        drag(bar, 0.5f, 0f);
        assertEquals(0, prefs.getInt("duration_hide_volume", 1));
        assertEquals("Auto hide: 0 s", text.getText().toString());
        // At 0 a decrease leaves the stored value at 0, so the lower bound is 0 and never
        // negative.
        settings.findViewById(R.id.decrease_time).performClick();
        assertEquals(0, prefs.getInt("duration_hide_volume", 1));
        assertNativeAdFailedQuietly(settings);
    }

    @Test
    public void unsetAutoHideTimeReadsOneSecond() {
        SettingsActivity settings = start(SettingsActivity.class);
        // With nothing stored the label reads 1 s, and one decrease then stores 0, so 1 is the
        // default and 0 is still reachable.
        assertEquals("Auto hide: 1 s", ((TextView) settings.findViewById(R.id.tv_duration_hide_volume)).getText().toString());
        settings.findViewById(R.id.decrease_time).performClick();
        assertEquals(0, prefs.getInt("duration_hide_volume", 1));
    }

    @Test
    public void linksStartTheirIntentsAndBackFinishes() {
        SettingsActivity settings = start(SettingsActivity.class);
        // Each tap returns the intent its row started: a mailto SENDTO for feedback, a VIEW of the
        // policy link, and a VIEW whose data ends in the package's details path.
        Intent mail = tap(settings, R.id.ll_email_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.acc_email_feedback), mail.getDataString());
        Intent policy = tap(settings, R.id.ll_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(app.getString(R.string.link_policy), policy.getDataString());
        Intent rate = tap(settings, R.id.ll_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=" + app.getPackageName()));
        settings.findViewById(R.id.bt_back).performClick();
        // Back finishes the settings screen rather than starting another.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void eachRowOpensItsPageOnceThroughTheAdHelper() {
        SettingsActivity settings = start(SettingsActivity.class);
        // The tap returns the page's launch, and the null right after it shows that one click
        // starts the page exactly once.
        assertEquals(SettingPositionActivity.class.getName(), tap(settings, R.id.ll_position).getComponent().getClassName());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(SettingSizeActivity.class.getName(), tap(settings, R.id.ll_size).getComponent().getClassName());
        assertEquals(SettingColorActivity.class.getName(), tap(settings, R.id.ll_color).getComponent().getClassName());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void positionIsStoredAndMovesARunningOverlay() {
        // The stored 300 shows up as the bar's starting progress.
        prefs.putInt("setting_horizontal_position", 300);
        SettingPositionActivity page = start(SettingPositionActivity.class);
        SeekBar bar = page.findViewById(R.id.seekbar_position);
        assertEquals(300, bar.getProgress());
        drag(bar, 0.3f, 0.8f);
        int stored = prefs.getInt("setting_horizontal_position", 0);
        assertEquals(bar.getProgress(), stored);
        // The progress is stored as-is, and landing past 600 shows the drag moved it well up from
        // 300.
        assertTrue(stored > 600);

        // Attaches the overlay before the next drag, so the page's change has a running service to
        // move.
        runningSlider();
        int y = service.layoutParams.y;
        drag(bar, 0.8f, 0.1f);
        // The overlay's y shifts by exactly the change in the stored offset; for example, going
        // from 700 to 100 lowers y by 600.
        assertEquals(y + prefs.getInt("setting_horizontal_position", 0) - stored, service.layoutParams.y);
        assertNativeAdFailedQuietly(page);
    }

    @Test
    public void sizesStartAtTheirStoredValuesAndResizeARunningSlider() {
        prefs.putInt("setting_size_height", 60);
        SettingSizeActivity page = start(SettingSizeActivity.class);
        // The two arrays pair each bar with its prefs key by index. Only height was seeded, so it
        // starts at 60 and the others at the default 100.
        int[] bars = {R.id.seekbar_width, R.id.seekbar_height, R.id.seekbar_size_radius,
                R.id.seekbar_width_land, R.id.seekbar_height_land, R.id.seekbar_size_radius_land};
        String[] keys = {"setting_size_width", "setting_size_height", "setting_size_radius",
                "setting_size_land_width", "setting_size_land_height", "setting_size_land_radius"};
        for (int i = 0; i < bars.length; i++) {
            SeekBar bar = page.findViewById(bars[i]);
            assertEquals(i == 1 ? 60 : 100, bar.getProgress());
            // Dragging from half to a quarter of the width must land every bar below 60, which
            // proves the drag lowered even the seeded height.
            drag(bar, 0.5f, 0.25f);
            assertEquals(bar.getProgress(), prefs.getInt(keys[i], 100));
            assertTrue(bar.getProgress() < 60);
        }

        SweetSeekbarView slider = runningSlider();
        int width = slider.getLayoutParams().width;
        int before = prefs.getInt("setting_size_width", 100);
        drag(page.findViewById(R.id.seekbar_width), 0.25f, 0.75f);
        // The slider's width scales with the stored percentage. A 300 px width at 40 becomes 300 ×
        // 80 / 40 = 600 px at 80, and the 2 px slack absorbs integer rounding.
        assertEquals(width * prefs.getInt("setting_size_width", 100) / (float) before, slider.getLayoutParams().width, 2);
        assertNativeAdFailedQuietly(page);
    }

    @Test
    public void coloursAndGradientsAreStoredAndRecolourARunningSlider() {
        // The overlay is attached before the colour page opens, so the page's listeners can push
        // changes to this slider.
        SweetSeekbarView slider = runningSlider();
        SettingColorActivity page = start(SettingColorActivity.class);
        ColorSeekBar front = page.findViewById(R.id.seekbar_color_front);
        drag(front, 0.1f, 0.5f);
        // The front bar stores its position, 50, and alpha index, 0, and leaves
        // setting_gradient_font unwritten, so its default of -1 comes back. It also writes the
        // combined ARGB value that the slider then uses.
        assertEquals(50, prefs.getInt("setting_color_front", -1));
        assertEquals(0, prefs.getInt("setting_alpha_front", -1));
        assertEquals(-1, prefs.getInt("setting_gradient_font", 0));
        int colour = prefs.getInt("setting_color_alpha_front", 0);
        assertEquals(0xFF00FFFF, colour);
        assertEquals(colour, slider.frontColor);

        RecyclerView gradients = page.findViewById(R.id.recycler_view_color_back);
        // Gives the RecyclerView time to lay out its items before a child is read.
        idleMillis(100);
        View swatch = gradients.getChildAt(1);
        GradientDrawable drawn = (GradientDrawable) swatch.findViewById(R.id.img_gradient_color).getBackground();
        assertEquals(0xFF36D1DC, drawn.getColors()[0]);
        // Clicking the swatch at position 1 stores index 1 and gives the running slider the same
        // first colour the swatch drew.
        swatch.performClick();
        assertEquals(1, prefs.getInt("setting_gradient_back", -1));
        assertEquals(0xFF36D1DC, slider.backGradient[0]);
        assertNativeAdFailedQuietly(page);
    }
}
