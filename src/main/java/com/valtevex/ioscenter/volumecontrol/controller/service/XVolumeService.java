/*
 * Shows a custom volume slider as an accessibility overlay window and drives it from the hardware
 * volume keys and from touches on the overlay. onCreate loads preferences. onServiceConnected then
 * creates three handlers, measures the screen, inflates and attaches the overlay, and listens for
 * Bluetooth links. A key press shows the slider, steps the volume at once and keeps stepping while
 * the key is held. Key-up or a lifted finger schedules hideRunnable after a delay taken from
 * preferences, and any show cancels that pending hide. A static instance lets other code reach the
 * running service to move, resize or recolour the slider, and onConfigurationChanged re-docks it
 * on rotation.
 */
package com.valtevex.ioscenter.volumecontrol.controller.service;

import android.accessibilityservice.AccessibilityService;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.view.volumeview.VolumeControlCenterView;

import unnamed.PrefsStore;

public class XVolumeService extends AccessibilityService {

    // Display rotation index to rotation in degrees
    public static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();
    /**
     * Set in initViews and cleared in onDestroy, so getInstance returns null before the service
     * connects and after it is destroyed; callers must check for null.
     */
    public static XVolumeService instance;

    static {
        // The angles are negated: ROTATION_90 yields -90 and ROTATION_270 yields -270.
        ROTATION_DEGREES.append(Surface.ROTATION_0, 0);
        ROTATION_DEGREES.append(Surface.ROTATION_90, -90);
        ROTATION_DEGREES.append(Surface.ROTATION_180, -180);
        ROTATION_DEGREES.append(Surface.ROTATION_270, -270);
    }

    public LayoutInflater layoutInflater;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Real display height in pixels, system bars included. It is refreshed on connect and on every
     * configuration change, and every y offset computed here depends on it.
     */
    public int screenHeight;
    public View rootView;
    /**
     * Posted on hideHandler by scheduleHide and cancelled by showVolumeView and onTrackingStarted;
     * it does nothing until volumeView has been found.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (volumeView != null) {
                volumeView.hide();
            }
        }
    };
    public VolumeControlCenterView.HideVolumeCenterListener hideVolumeCenterListener;
    public VolumeControlCenterView.ShowVolumeCenterListener showVolumeCenterListener;
    /**
     * All three handlers are created in onServiceConnected with the no-argument constructor, which
     * binds them to that callback's main-thread looper, so the runnables touch the views on the
     * main thread.
     */
    public Handler hideHandler;
    public Handler downHandler;
    public Handler upHandler;
    public PrefsStore prefsStore;
    public VolumeControlCenterView volumeView;
    public WindowManager windowManager;

    public static XVolumeService getInstance() {
        return instance;
    }

    /**
     * Inflates center_view as the overlay root but does not attach it; setupVolumeView does that
     * next. If inflation throws, rootView stays null and the NullPointerException that follows in
     * setupVolumeView is caught there.
     */
    public final void initViews() {
        instance = this;
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        this.layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (this.layoutInflater != null) {
            try {
                this.rootView = layoutInflater.inflate(R.layout.center_view, null);
                // Asks for dimmed system bars with sticky immersive behaviour for the overlay's
                // window.
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                rootView.setOnTouchListener(touchListener);
                rootView.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires rootView from initViews and prefsStore from onCreate. Any exception is printed and
     * leaves the overlay unattached, and the getParent() checks elsewhere then skip window calls.
     */
    public final void setupVolumeView() {
        try {
            this.volumeView = this.rootView.findViewById(R.id.animation_volume_view);
            volumeView.setOnTouchListener(touchListener);
            // The view reports when it wants to hide or show, and the service turns that into GONE
            // or VISIBLE on the view itself.
            hideVolumeCenterListener = new VolumeControlCenterView.HideVolumeCenterListener() {
                @Override
                public void onHide() {
                    volumeView.setVisibility(View.GONE);
                }
            };
            showVolumeCenterListener = new VolumeControlCenterView.ShowVolumeCenterListener() {
                @Override
                public void onShow() {
                    volumeView.setVisibility(View.VISIBLE);
                }
            };
            volumeView.setHideVolumeCenterListener(hideVolumeCenterListener);
            volumeView.setShowVolumeCenterListener(showVolumeCenterListener);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.LEFT;
            // TYPE_ACCESSIBILITY_OVERLAY exists from API 22. It lets an accessibility service draw
            // over other apps without the separate overlay permission; older releases use
            // TYPE_SYSTEM_OVERLAY instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }
            layoutParams = setSize(layoutParams, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // NOT_FOCUSABLE leaves key focus with the foreground app. NOT_TOUCH_MODAL passes
            // touches outside the window to the windows behind it, and WATCH_OUTSIDE_TOUCH still
            // reports them as ACTION_OUTSIDE, which touchListener uses to start the hide
            // countdown.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            // No vertical gravity is set, so y is an offset from the vertical centre. Example:
            // screenHeight 2400 with the preference at 0 gives y = -600, placing the window 600 px
            // above centre; a preference of 100 gives -500.
            layoutParams.y = ((-this.screenHeight) / 4) + this.prefsStore.getInt("setting_horizontal_position", 0);
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets width and height on the object it is given and returns that same object.
     */
    public final WindowManager.LayoutParams setSize(WindowManager.LayoutParams layoutParams, int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
        return layoutParams;
    }

    /**
     * Re-reads the offset preference and moves the window only while it is attached.
     * showVolumeView then makes the new position visible and cancels any pending hide.
     */
    public void updatePosition() {
        if (this.rootView != null && rootView.getParent() != null) {
            layoutParams.y = ((-this.screenHeight) / 4) + this.prefsStore.getInt("setting_horizontal_position", 0);
            windowManager.updateViewLayout(rootView, layoutParams);
            showVolumeView();
        }
    }

    /**
     * After each resize, the window is laid out again and the view is shown so the change
     * is visible at once. Like updatePosition, they do nothing once onInterrupt has removed the
     * overlay.
     */
    public void updateHeight() {
        if (this.volumeView != null && rootView.getParent() != null) {
            this.volumeView.updateHeight();
            volumeView.requestLayout();
            rootView.requestLayout();
            windowManager.updateViewLayout(rootView, layoutParams);
            showVolumeView();
        }
    }

    public void updateRadius() {
        if (this.volumeView != null && rootView.getParent() != null) {
            this.volumeView.updateRadius();
            volumeView.requestLayout();
            rootView.requestLayout();
            windowManager.updateViewLayout(rootView, layoutParams);
            showVolumeView();
        }
    }

    public void updateWidth() {
        if (this.volumeView != null && rootView.getParent() != null) {
            this.volumeView.updateWidth();
            volumeView.requestLayout();
            rootView.requestLayout();
            windowManager.updateViewLayout(rootView, layoutParams);
            showVolumeView();
        }
    }

    /**
     * Colour changes only need volumeView to exist, not an attached window. They request no
     * relayout, and they show the overlay so the new colour is seen.
     */
    public void updateFrontColor(int color) {
        if (this.volumeView != null) {
            this.volumeView.setFrontTintColor(color);
            showVolumeView();
        }
    }

    public void updateFrontGradient() {
        if (this.volumeView != null) {
            this.volumeView.setFrontGradientColor();
            showVolumeView();
        }
    }

    public void updateBackColor(int color) {
        if (this.volumeView != null) {
            this.volumeView.setBackTintColor(color);
            showVolumeView();
        }
    }

    public void updateBackGradient() {
        if (this.volumeView != null) {
            this.volumeView.setBackGradientColor();
            showVolumeView();
        }
    }

    /**
     * A drag on the slider keeps the overlay up: the pending hide is dropped while the finger is
     * down and scheduled again when it lifts.
     */
    public void onTrackingStarted() {
        hideHandler.removeCallbacks(hideRunnable);
    }

    public void onTrackingStopped() {
        scheduleHide();
    }

    public void enlargeVolumeView() {
        if (this.volumeView != null) {
            this.volumeView.enlarge();
        }
    }

    public void resetEnlargeVolumeView() {
        if (this.volumeView != null) {
            this.volumeView.resetEnlarge();
        }
    }

    /**
     * Tells the view whether any Bluetooth ACL link is up, whatever the device type.
     * DISCONNECT_REQUESTED, which is also in the filter, matches neither branch and changes
     * nothing.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if (volumeView != null) {
                    volumeView.setBluetoothVolumeConnected(true);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) &&
                    volumeView != null) {
                volumeView.setBluetoothVolumeConnected(false);

            }
        }
    };

    /**
     * Re-measures the display because its height changes with rotation. In portrait the window is
     * docked at the left edge, centred vertically, then shifted up by a quarter of the height plus
     * the user offset. In landscape it is docked top centre with y set to 0. layoutParams,
     * volumeView and rootView are used without null checks, so setupVolumeView must have run
     * first.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        this.screenHeight = point.y;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            layoutParams.y = ((-this.screenHeight) / 4) + this.prefsStore.getInt("setting_horizontal_position", 0);
            volumeView.setOrientationView(Configuration.ORIENTATION_PORTRAIT);
        } else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.y = 0;
            volumeView.setOrientationView(Configuration.ORIENTATION_LANDSCAPE);
        }
        layoutParams = setSize(layoutParams, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        volumeView.requestLayout();
        rootView.requestLayout();
        // After onInterrupt the overlay is no longer in the window manager.
        if (rootView.getParent() != null) {
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    /**
     * prefsStore is created here, before onServiceConnected, because setupVolumeView, onKeyEvent
     * and scheduleHide all read it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.prefsStore = new PrefsStore(this);
    }

    /**
     * unregisterReceiver expects the registration made in onServiceConnected. Clearing instance
     * before the overlay is detached stops getInstance from returning a service that is shutting
     * down.
     */
    @Override
    public void onDestroy() {
        if (this.volumeView != null) {
            this.volumeView.onDestroy();
        }
        instance = null;
        removeRootView();
        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onInterrupt() {
        removeRootView();
    }

    /**
     * Volume keys are handled only while "enable_volume_view" is true, and true is the default.
     * Returning true consumes the key, so the view's increaseVolume or decreaseVolume makes the
     * change instead of the default handling. Other keys, and every key when the preference is
     * off, go to super.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (this.prefsStore.getBoolean("enable_volume_view", true)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // Auto-repeats of a held key are consumed: the runnable already repeats.
                        if (event.getRepeatCount() > 0) return true;
                        showVolumeView();
                        volumeView.increaseVolume();
                        // One step happens at once; if the key is still down 300 ms later, the
                        // runnable steps every 100 ms. Example: a 650 ms hold gives the immediate
                        // step plus runs at 300, 400, 500 and 600 ms, five steps in all.
                        upHandler.postDelayed(volumeUpRunnable, 300);
                        if (volumeView != null) {
                            volumeView.grow();
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (event.getRepeatCount() > 0) return true;
                        showVolumeView();
                        volumeView.decreaseVolume();
                        downHandler.postDelayed(volumeDownRunnable, 300);
                        if (volumeView != null) {
                            volumeView.shrink();
                        }
                        return true;
                }

            }
            // Key-up starts the hide countdown, stops the repeating runnable and restores the
            // view's scale.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        scheduleHide();
                        upHandler.removeCallbacks(volumeUpRunnable);
                        if (volumeView != null) {
                            volumeView.resetScale();
                            volumeView.onTouchEnd();
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        scheduleHide();
                        downHandler.removeCallbacks(volumeDownRunnable);
                        if (volumeView != null) {
                            volumeView.resetScale();
                            volumeView.onTouchEnd();
                        }
                        return true;
                }
            }
        }
        return super.onKeyEvent(event);
    }

    /**
     * Order matters here. The handlers must exist before anything can show or hide, and
     * screenHeight must be set before setupVolumeView computes y. initViews must create rootView
     * before setupVolumeView looks inside it.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        this.upHandler = new Handler();
        this.downHandler = new Handler();
        this.hideHandler = new Handler();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point point = new Point();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getRealSize(point);
        this.screenHeight = point.y;
        initViews();
        setupVolumeView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * getParent() is non-null only while the view is attached. This lets onInterrupt and onDestroy
     * both call this without removeView throwing for a view that is already detached.
     */
    public void removeRootView() {
        if (this.rootView != null && rootView.getParent() != null) {
            this.windowManager.removeView(rootView);
        }
    }

    /**
     * Attached to both rootView and volumeView, but it only acts on events for rootView. Returning
     * false lets each view still run its own touch handling.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view == rootView) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showVolumeView();
                        volumeView.resetEnlarge();
                        volumeView.showVolumeText();
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        // An outside touch arrives for every tap elsewhere on screen; the
                        // visibility check keeps an already hidden overlay from posting more
                        // hides.
                        if (volumeView.getVisibility() == View.VISIBLE) {
                            scheduleHide();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        scheduleHide();
                        volumeView.onTouchEnd();
                        volumeView.hideVolumeText();
                        break;
                }
            }
            return false;
        }
    };

    /**
     * It re-posts itself on each run, so it loops every 100 ms until key-up removes it from
     * upHandler.
     */
    public Runnable volumeUpRunnable = new Runnable() {
        @Override
        public void run() {
            volumeView.increaseVolume();
            upHandler.postDelayed(this, 100);
            volumeView.onTouchEnd();
        }
    };

    public Runnable volumeDownRunnable = new Runnable() {
        @Override
        public void run() {
            volumeView.decreaseVolume();
            downHandler.postDelayed(this, 100);
            volumeView.onTouchEnd();
        }
    };

    /**
     * Cancelling the pending hide first means a show during the countdown keeps the overlay up
     * until the next scheduleHide.
     */
    public void showVolumeView() {
        if (this.volumeView != null) {
            hideHandler.removeCallbacks(hideRunnable);
            volumeView.show();
        }
    }

    /**
     * The delay is the "duration_hide_volume" preference in seconds, 1 by default, times 1000, so
     * a setting of 3 gives 3000 ms. An earlier post is not cancelled, so two calls leave two
     * pending hides and the first one to fall due hides the view.
     */
    public void scheduleHide() {
        hideHandler.postDelayed(hideRunnable, this.prefsStore.getInt("duration_hide_volume", 1) * 1000L);
    }

}
