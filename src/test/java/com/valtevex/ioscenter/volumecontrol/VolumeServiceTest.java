/*
 * Drives XVolumeService through its key, touch, broadcast and configuration entry points, with the
 * music stream at 7 before each test. It then reads the real stream volume, the overlay's views
 * and layout parameters, and the tones played. Settings are seeded in prefs, then either read at
 * connect or pushed by the service's update methods. key and press idle 20 ms after each event, so
 * posted stepping and hiding work has run before the asserts.
 */
package com.valtevex.ioscenter.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;
import com.valtevex.ioscenter.volumecontrol.view.seekbar.SweetSeekbarView;
import com.valtevex.ioscenter.volumecontrol.view.volumeview.VolumeControlCenterView;
import com.valtevex.ioscenter.volumecontrol.view.volumeview.VolumeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * XVolumeService as Android runs it: keys, drag, hide, Bluetooth, rotation, and the position, size
 * and colour settings applied.
 */
public class VolumeServiceTest extends AppTest {
    /**
     * Used by the helpers to seed and read STREAM_MUSIC.
     */
    private AudioManager audio;

    @Before
    public void media() {
        audio = app.getSystemService(AudioManager.class);
        // Every test starts at 7, so a single step reads as 8 or 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    }

    /**
     * Returns whether the service consumed the event; false leaves the key to the system.
     */
    private boolean key(int action, int code) {
        boolean consumed = service.onKeyEvent(new KeyEvent(action, code));
        idleMillis(20);
        return consumed;
    }

    /**
     * A full press is a down and then an up, each followed by a 20 ms idle.
     */
    private void press(int code) {
        key(KeyEvent.ACTION_DOWN, code);
        key(KeyEvent.ACTION_UP, code);
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private VolumeView slider() {
        return service.volumeView.findViewById(R.id.volume_view);
    }

    @Test
    public void connectingAddsTheOverlayAtTheStoredOffset() {
        prefs.putInt("setting_horizontal_position", 100);
        connect();
        WindowManager.LayoutParams params = service.layoutParams;
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, params.type);
        Point size = new Point();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        // y is minus a quarter of the real screen height plus the stored offset; on a 2000 px high
        // screen with offset 100, y = -500 + 100 = -400.
        assertEquals(-size.y / 4 + 100, params.y);
        assertTrue(service.rootView.isAttachedToWindow());
        assertTrue(service.volumeView instanceof VolumeControlCenterView);
    }

    @Test
    public void volumeKeysStepTheMediaVolumeAndAreConsumed() {
        connect();
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One down event steps the volume by one and the slider shows the same value. The up is
        // consumed too but changes nothing.
        assertEquals(8, volume());
        assertEquals(8, ((SweetSeekbarView) slider().findViewById(R.id.seekbar_volume)).value);
        assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(6, volume());
        ImageView icon = slider().findViewById(R.id.icon_volume);
        // After two presses down from 8 the volume is 6 and the icon uses the normal drawable.
        assertEquals(R.drawable.ic_volume_black2, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void holdingAKeyStepsOnceThenAtTheRunnablesRate() {
        connect();
        long down = SystemClock.uptimeMillis();
        // Four down events with repeat counts 0 to 3 share one down time, yet only one step has
        // happened by the check, so 7 becomes 8.
        for (int repeat = 0; repeat < 4; repeat++) {
            assertTrue(service.onKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(),
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, repeat)));
            idleMillis(20);
        }
        assertEquals(8, volume());
        // Held longer, the volume steps again at the repeat runnable's pace, reaching 9 within 250
        // ms.
        idleMillis(250);
        assertEquals(9, volume());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        // After the up, no further steps come.
        idleMillis(300);
        assertEquals(9, volume());
    }

    @Test
    public void boundsHoldTheVolumeAndBeepOnce() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        connect();
        // Tones played before this point are counted, so only new beeps are compared.
        int beeps = ShadowToneGenerator.getPlayedTones().size();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, volume());
        // Three presses from max - 1 stop at max and add exactly one tone.
        assertEquals(beeps + 1, ShadowToneGenerator.getPlayedTones().size());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // The stream is set directly, so the slider is told to re-read it and the next key steps
        // down from 1.
        slider().updateVolume();
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, volume());
        assertEquals(beeps + 2, ShadowToneGenerator.getPlayedTones().size());
        ImageView icon = slider().findViewById(R.id.icon_volume);
        // At 0 a second tone has played and the icon switches to the mute drawable.
        assertEquals(R.drawable.ic_volume_black_mute, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void overlayHidesAfterTheStoredTimeAndShowsOnTheNextKey() {
        prefs.putInt("duration_hide_volume", 3);
        connect();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        idleMillis(900);
        // With a 3 s hide time, the slider has collapsed 0.9 s after the keys but the overlay is
        // still visible at 2.4 s. It is GONE by 3.6 s.
        assertTrue(slider().isHidden());
        idleMillis(1500);
        assertEquals(View.VISIBLE, service.volumeView.getVisibility());
        idleMillis(1200);
        assertEquals(View.GONE, service.volumeView.getVisibility());

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // A single down event on the hidden overlay shows it again.
        assertEquals(View.VISIBLE, service.volumeView.getVisibility());
    }

    @Test
    public void switchedOffTheKeysPassThrough() {
        prefs.putBoolean("enable_volume_view", false);
        connect();
        // With the overlay switched off, the service returns false for both events and the volume
        // stays at 7.
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(7, volume());
    }

    @Test
    public void draggingTheSliderSetsTheVolumeAndHoldsTheHide() {
        connect();
        SweetSeekbarView bar = slider().findViewById(R.id.seekbar_volume);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        // A touch at the bottom edge sets volume 0 and a move to the top sets max, so the bar runs
        // bottom to top.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight(), 0));
        assertEquals(0, volume());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 0, 0));
        assertEquals(max, volume());
        // While the finger is down the auto-hide does not fire, even after 3 s.
        idleMillis(3000);
        assertEquals(View.VISIBLE, service.volumeView.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Lifting at half height rounds max / 2; a max of 15 gives 8.
        assertEquals(Math.round(max / 2f), volume());
        idleMillis(2000);
        // Once released, the hide timer runs again and the overlay goes GONE.
        assertEquals(View.GONE, service.volumeView.getVisibility());
    }

    @Test
    public void bluetoothSwitchesIconAndText() {
        connect();
        ImageView icon = slider().findViewById(R.id.icon_volume);
        TextView text = slider().findViewById(R.id.tv_volume);
        // ACL connect and disconnect broadcasts switch the icon and label between the Bluetooth
        // and normal forms.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        idleMillis(20);
        assertEquals(R.drawable.icon_volume_bluetooth, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.volume_bluetooth), text.getText().toString());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idleMillis(20);
        assertEquals(R.drawable.ic_volume_black2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.volume), text.getText().toString());
    }

    @Test
    public void rotationSwapsTheSliders() {
        prefs.putInt("setting_horizontal_position", 40);
        connect();
        int portraitY = service.layoutParams.y;
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape moves the overlay to top centre with y 0, hides the vertical slider and shows
        // the horizontal one.
        service.onConfigurationChanged(landscape);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, service.layoutParams.gravity);
        assertEquals(0, service.layoutParams.y);
        assertEquals(View.GONE, slider().getVisibility());
        View horizontal = service.volumeView.findViewById(R.id.volume_horizontal_view);
        assertEquals(View.VISIBLE, horizontal.getVisibility());
        // The stored landscape height holds through a collapse and expand.
        SweetSeekbarView bar = horizontal.findViewById(R.id.seekbar_volume);
        int height = bar.getLayoutParams().height;
        prefs.putInt("setting_size_land_height", 50);
        // 50 is read as a percentage, so the expected height is half the original after the slider
        // collapses and expands.
        service.updateHeight();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        idleMillis(2500);
        assertEquals(height / 2, bar.getLayoutParams().height);

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        service.onConfigurationChanged(portrait);
        // Back in portrait, the earlier y with its stored offset returns and the vertical slider
        // shows again.
        assertEquals(portraitY, service.layoutParams.y);
        assertEquals(View.VISIBLE, slider().getVisibility());
    }

    @Test
    public void storedSettingsMoveResizeAndRecolourTheOverlay() {
        connect();
        SweetSeekbarView bar = slider().findViewById(R.id.seekbar_volume);
        int width = bar.getLayoutParams().width;
        int y = service.layoutParams.y;
        prefs.putInt("setting_horizontal_position", 250);
        service.updatePosition();
        // updatePosition adds the stored offset to the y read before it, here +250.
        assertEquals(y + 250, service.layoutParams.y);
        prefs.putInt("setting_size_width", 50);
        service.updateWidth();
        // Width is a percentage of the base width, not of the current one: 50 halves it, and 150
        // then gives 1.5 times the base.
        assertEquals(width / 2, bar.getLayoutParams().width);
        prefs.putInt("setting_size_width", 150);
        service.updateWidth();
        assertEquals(width * 3 / 2, bar.getLayoutParams().width);
        // The slider collapses after the keys and expands again when the overlay hides.
        press(KeyEvent.KEYCODE_VOLUME_UP);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        idleMillis(2500);
        assertFalse(slider().isHidden());
        assertEquals(width * 3 / 2, bar.getLayoutParams().width);
        service.updateFrontColor(0x80FF0000);
        assertEquals(0x80FF0000, bar.frontColor);
        prefs.putInt("setting_gradient_back", 2);
        service.updateBackGradient();
        // Gradient index 2 is read from prefs, and only its first colour is checked.
        assertEquals(0xFF11998E, bar.backGradient[0]);

        service.onDestroy();
        // onDestroy clears the static instance.
        assertNull(XVolumeService.getInstance());
        prefs.putInt("setting_color_alpha_front", 0xFF00FF00);
        // A fresh connect rebuilds the overlay from prefs alone, bringing back the stored front
        // colour, gradient and width.
        connect();
        SweetSeekbarView restarted = slider().findViewById(R.id.seekbar_volume);
        assertEquals(0xFF00FF00, restarted.frontColor);
        assertEquals(0xFF11998E, restarted.backGradient[0]);
        assertEquals(width * 3 / 2, restarted.getLayoutParams().width);
    }
}
