/*
 * Hosts two volume sliders, a vertical one for portrait and a horizontal one for any other
 * orientation, and sends volume, text and show or hide calls to whichever slider the stored
 * orientation selects. init inflates the layout and binds both sliders, hooking their bound
 * listeners so that reaching a limit bounces this container. bounce, shrink and grow animate the
 * container itself and run only while the active slider reports that it is hidden; enlarge has no
 * such check. hide and show animate the slider. Styling and size calls go to both sliders, so
 * either one is ready when the orientation changes.
 */
package com.valtevex.ioscenter.volumecontrol.view.volumeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.valtevex.ioscenter.volumecontrol.R;

public class VolumeControlCenterView extends RelativeLayout
        implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Called at the start of show(), before the slider animation begins.
     */
    public interface ShowVolumeCenterListener {
        void onShow();
    }

    /**
     * Called when the hide animation finishes, just before the slider's own show() runs.
     */
    public interface HideVolumeCenterListener {
        void onHide();
    }
    /**
     * The context passed to init, used to inflate the layout and to read the current
     * configuration.
     */
    public Context context;
    /**
     * Holds a Configuration orientation value, read in init or set by setOrientationView.
     * ORIENTATION_PORTRAIT selects volumeView, and any other value, including
     * ORIENTATION_UNDEFINED, selects volumeHorizontalView.
     */
    public int orientation;

    public VolumeView volumeView;
    public VolumeHorizontalView volumeHorizontalView;

    /**
     * When true, the next onTouchEnd skips scheduling the slider's hide, and onTouchEnd clears the
     * flag every time. bindViews sets it, so the first touch end after construction schedules
     * nothing; the end of a hide animation sets it again.
     */
    public boolean suppressHide;
    /**
     * Both slider listeners call bounce(), which returns at once unless the active slider is
     * hidden.
     */
    public VolumeView.VolumeReachBoundListener volumeBoundListener = new VolumeView.VolumeReachBoundListener() {
        @Override
        public void onReachBound() {
            bounce();
        }
    };
    public VolumeHorizontalView.VolumeReachBoundListener horizontalBoundListener = new VolumeHorizontalView.VolumeReachBoundListener() {
        @Override
        public void onReachBound() {
            bounce();
        }
    };
    public ShowVolumeCenterListener showVolumeCenterListener;
    public HideVolumeCenterListener hideVolumeCenterListener;
    /**
     * scaleAnimator and enlargeAnimator both come from this view's animate(), and hideAnimator
     * comes from the active slider's. Each is kept so that a later call can cancel the run in
     * progress before it starts the next one.
     */
    public ViewPropertyAnimator scaleAnimator = null;
    public ViewPropertyAnimator enlargeAnimator = null;
    public ViewPropertyAnimator hideAnimator = null;


    public VolumeControlCenterView(Context context) {
        super(context);
        init(context);
    }

    public VolumeControlCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeControlCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Undoes bounce, shrink or grow by returning to scale 1 with no offset in 50 ms. The cancel
     * first stops any property animation still running on this view's animator, so two runs do not
     * pull the same properties in different directions.
     */
    public void resetScale() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }

        scaleAnimator = animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationX(0)
                .translationY(0)
                .setDuration(50);
        scaleAnimator.start();
    }

    /**
     * Unless suppressed, asks the active slider to schedule its own hide. For example, right after
     * construction suppressHide is true, so the first call schedules nothing and only clears the
     * flag; the second call schedules a hide.
     */
    public void onTouchEnd() {
        if (!suppressHide) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                volumeView.scheduleHide();
            } else {
                volumeHorizontalView.scheduleHide();
            }
        }
        suppressHide = false;
    }

    /**
     * Scales the whole container to 1.2 over 300 ms without checking whether the slider is hidden,
     * unlike bounce, shrink and grow; resetEnlarge reverses it.
     */
    public void enlarge() {
        if (enlargeAnimator != null) {
            enlargeAnimator.cancel();
        }

        enlargeAnimator = animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(300);
        enlargeAnimator.start();

    }

    /**
     * Delegates to the active slider's own show(), which is separate from this class's show()
     * animation.
     */
    public void showSlider() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            volumeView.show();
        } else {
            volumeHorizontalView.show();
        }
    }

    /**
     * Shrinks the active slider to 0.6 and moves it 400 px out over 500 ms with an accelerating
     * curve, then reports onHide. It moves left in portrait and up otherwise. Any earlier hide or
     * show run on the slider is cancelled first, and setListener replaces the listener that the
     * last show() attached.
     */
    public void hide() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideAnimator = volumeView.animate()
                    .scaleX(0.6f)
                    .scaleY(0.6f)
                    .setDuration(500)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (hideVolumeCenterListener != null) {
                                hideVolumeCenterListener.onHide();
                            }
                            // showSlider calls the slider's show(). Setting suppressHide next
                            // keeps the following touch end from scheduling another hide.
                            showSlider();
                            suppressHide = true;
                        }
                    })
                    .translationX(-400);
        } else {
            hideAnimator = volumeHorizontalView.animate()
                    .scaleX(0.6f)
                    .scaleY(0.6f)
                    .setDuration(500)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (hideVolumeCenterListener != null) {
                                hideVolumeCenterListener.onHide();
                            }
                            showSlider();
                            suppressHide = true;
                        }
                    })
                    .translationY(-400);
        }
        hideAnimator.start();
    }

    /**
     * Squashes the container when a slider hits a limit, but only if that slider is hidden. In
     * portrait, width goes to 0.5 and height to 1.3, with an 8 px shift left, over 300 ms;
     * otherwise the axes swap and the shift is 8 px up. Returning to normal is left to resetScale
     * or resetEnlarge.
     */
    public void bounce() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!volumeView.isHidden()) return;

            if (scaleAnimator != null) {
                scaleAnimator.cancel();
            }

            scaleAnimator = animate()
                    .scaleX(0.5f)
                    .scaleY(1.3f)
                    .translationX(-8)
                    .setDuration(300);
            scaleAnimator.start();
        } else {
            if (!volumeHorizontalView.isHidden()) return;

            if (scaleAnimator != null) {
                scaleAnimator.cancel();
            }

            scaleAnimator = animate()
                    .scaleY(0.5f)
                    .scaleX(1.3f)
                    .translationY(-8)
                    .setDuration(300);
            scaleAnimator.start();
        }
    }

    /**
     * Reverses hide. It notifies the show listener before animating, then brings the active slider
     * back to scale 1 and zero offset over 500 ms with a decelerating curve.
     */
    public void show() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }

        if (showVolumeCenterListener != null) {
            showVolumeCenterListener.onShow();
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideAnimator = volumeView.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Snapping to 0.6 at the start makes the growth always begin from the
                            // hidden size, even when this interrupts a hide that had not reached
                            // it yet; translation still animates from wherever the slider is.
                            super.onAnimationStart(animation);
                            volumeView.setScaleX(0.6f);
                            volumeView.setScaleY(0.6f);
                        }
                    })
                    .translationX(0);
        } else {
            hideAnimator = volumeHorizontalView.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            volumeHorizontalView.setScaleX(0.6f);
                            volumeHorizontalView.setScaleY(0.6f);
                        }
                    })
                    .translationY(0);
        }
        hideAnimator.start();
    }

    /**
     * Returns the container to scale 1 and zero offset over 300 ms, so it also clears an offset
     * left by bounce.
     */
    public void resetEnlarge() {
        if (enlargeAnimator != null) {
            enlargeAnimator.cancel();
        }

        enlargeAnimator = animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationX(0)
                .translationY(0)
                .setDuration(300);
        enlargeAnimator.start();
    }

    /**
     * Press feedback that scales the container to 0.98 in 50 ms, only while the active slider is
     * hidden. It shares scaleAnimator with bounce, grow and resetScale, so starting any of them
     * cancels the others.
     */
    public void shrink() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!volumeView.isHidden()) return;
            if (scaleAnimator != null) {
                scaleAnimator.cancel();
            }

            scaleAnimator = animate()
                    .scaleX(0.98f)
                    .scaleY(0.98f)
                    .setDuration(50);
            scaleAnimator.start();
        } else {
            if (!volumeHorizontalView.isHidden()) return;
            if (scaleAnimator != null) {
                scaleAnimator.cancel();
            }

            scaleAnimator = animate()
                    .scaleX(0.98f)
                    .scaleY(0.98f)
                    .setDuration(50);
            scaleAnimator.start();
        }
    }

    /**
     * Like shrink, but moves toward 1.02, and also only while the active slider is hidden.
     */
    public void grow() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!volumeView.isHidden()) return;
            if (scaleAnimator != null) {
                scaleAnimator.cancel();
            }

            scaleAnimator = animate()
                    .scaleX(1.02f)
                    .scaleY(1.02f)
                    .setDuration(50);
            scaleAnimator.start();
        } else {
            if (!volumeHorizontalView.isHidden()) return;
            if (scaleAnimator != null) {
                scaleAnimator.cancel();
            }

            scaleAnimator = animate()
                    .scaleX(1.02f)
                    .scaleY(1.02f)
                    .setDuration(50);
            scaleAnimator.start();
        }
    }

    /**
     * Volume and text calls reach only the slider that orientation selects; the other slider is
     * left as it is.
     */
    public void decreaseVolume() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            volumeView.decreaseVolume();
        } else {
            volumeHorizontalView.decreaseVolume();
        }
    }

    public void hideVolumeText() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            volumeView.hideVolumeText();
        } else {
            volumeHorizontalView.hideVolumeText();
        }
    }

    public void increaseVolume() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            volumeView.increaseVolume();
        } else {
            volumeHorizontalView.increaseVolume();
        }
    }

    /**
     * Every constructor runs this. The layout must be inflated into this view before bindViews can
     * find the sliders, and both sliders must be bound before their visibility is set.
     */
    public final void init(Context ctx) {
        context = ctx;

        LayoutInflater.from(context).inflate(R.layout.view_volume_control_center, this, true);
        bindViews();

        // Only the orientation at construction time is read here; later changes come in through
        // setOrientationView.
        orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            volumeView.setVisibility(View.VISIBLE);
            volumeHorizontalView.setVisibility(View.GONE);
        } else {
            volumeView.setVisibility(View.GONE);
            volumeHorizontalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styling setters go to both sliders, not only the visible one, so switching orientation shows
     * a slider that already matches.
     */
    public void setBackGradientColor() {
        if (volumeView != null) {
            volumeView.setBackGradientColor();
        }

        if (volumeHorizontalView != null) {
            volumeHorizontalView.setBackGradientColor();
        }
    }

    public void setBackTintColor(int color) {
        if (volumeView != null) {
            volumeView.setBackTintColor(color);
        }

        if (volumeHorizontalView != null) {
            volumeHorizontalView.setBackTintColor(color);
        }
    }

    public void setBluetoothVolumeConnected(boolean bluetoothVolumeConnected) {
        if (volumeView != null) {
            volumeView.setBluetoothVolumeConnected(bluetoothVolumeConnected);
        }

        if (volumeHorizontalView != null) {
            volumeHorizontalView.setBluetoothVolumeConnected(bluetoothVolumeConnected);
        }
    }

    public void setFrontGradientColor() {
        if (volumeView != null) {
            volumeView.setFrontGradientColor();
        }

        if (volumeHorizontalView != null) {
            volumeHorizontalView.setFrontGradientColor();
        }
    }

    public void setFrontTintColor(int color) {
        if (volumeView != null) {
            volumeView.setFrontTintColor(color);
        }

        if (volumeHorizontalView != null) {
            volumeHorizontalView.setFrontTintColor(color);
        }
    }

    public void setHideVolumeCenterListener(HideVolumeCenterListener listener) {
        this.hideVolumeCenterListener = listener;
    }

    /**
     * Changes only visibility and the routing field. Any scale and offset left on either slider by
     * hide or show stay as they were.
     */
    public void setOrientationView(int orientation){
        this.orientation = orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            volumeView.setVisibility(View.VISIBLE);
            volumeHorizontalView.setVisibility(View.GONE);
        } else {
            volumeView.setVisibility(View.GONE);
            volumeHorizontalView.setVisibility(View.VISIBLE);
        }
    }

    public void setShowVolumeCenterListener(ShowVolumeCenterListener listener) {
        this.showVolumeCenterListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void onDestroy() {
        // Nothing to release.
    }

    /**
     * Connects each slider's bound listener to bounce(). Both findViewById results are used
     * directly, so the inflated layout must contain both ids.
     */
    public final void bindViews() {
        volumeView = findViewById(R.id.volume_view);
        volumeView.setOnVolumeReachToBoundListener(volumeBoundListener);

        volumeHorizontalView = findViewById(R.id.volume_horizontal_view);
        volumeHorizontalView.setOnVolumeReachToBoundListener(horizontalBoundListener);
        suppressHide = true;
    }

    /**
     * Routed by orientation, like hideVolumeText.
     */
    public void showVolumeText() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            volumeView.showVolumeText();
        } else {
            volumeHorizontalView.showVolumeText();
        }
    }
    /**
     * Size updates go to both sliders for the same reason as the color setters.
     */
    public void updateHeight() {
        if (volumeView != null) {
            volumeView.updateHeight();
        }
        if (volumeHorizontalView != null) {
            volumeHorizontalView.updateHeight();
        }
    }
    public void updateRadius() {
        if (volumeView != null) {
            volumeView.updateRadius();
        }
        if (volumeHorizontalView != null) {
            volumeHorizontalView.updateRadius();
        }
    }
    public void updateWidth() {
        if (volumeView != null) {
            volumeView.updateWidth();
        }
        if (volumeHorizontalView != null) {
            volumeHorizontalView.updateWidth();
        }
    }
}
