/*
 * Drives a volume slider inside a ConstraintLayout, keeping the seekbar, a level icon and a label
 * in step with the level VolumeManager holds. Seekbar touches go through seekbarListener, which
 * stores the level, redraws, and then either expands the bar with show() or queues hideTask on
 * release. Collapsing and expanding animate the bar's width, not its height, between a fifth of
 * and all of its scaled size. show() and hideTask share the hidden flag and one animator. Sizes
 * are base values read from the layout times percentages stored under the non-landscape keys.
 */
package com.valtevex.ioscenter.volumecontrol.view.volumeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;
import com.valtevex.ioscenter.volumecontrol.view.seekbar.SweetSeekbarView;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewRegular;

import unnamed.BoundFeedbackPlayer;
import unnamed.VolumeManager;
import unnamed.AppHelper;
import unnamed.PrefsStore;
import unnamed.SeekbarCallback;

public class VolumeView extends ConstraintLayout {
    public interface VolumeReachBoundListener {
        void onReachBound();
    }

    public Context context;
    public SweetSeekbarView seekbar;
    public ImageView volumeIcon;
    public TextViewRegular volumeText;
    public int maxVolume;
    public int currentVolume;
    /**
     * Flips at animation start, not at request time: true once a collapse begins and false once an
     * expand begins.
     */
    public boolean hidden;
    public Handler handler;
    /**
     * Stops the bound sound from repeating while a limit is pressed again; cleared by any step
     * that actually changes the level.
     */
    public boolean boundNotified;
    public VolumeReachBoundListener listener;

    public PrefsStore settings;
    /**
     * Captured lazily from layout params on first use, with 0 meaning not yet captured. These keep
     * the animations and the percentage scaling anchored to the layout's own sizes.
     */
    public int baseWidth;
    public int baseHeight;
    public float baseRadius;
    /**
     * When set, updateVolume skips its icon choice, so the Bluetooth icon stays.
     */
    public boolean bluetoothConnected;

    /**
     * Each constructor delegates to init, so the views are bound before the object is used.
     */
    public VolumeView(Context context) {
        super(context);
        init(context);
    }

    public VolumeView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);


    }

    /**
     * All three callbacks store the progress and re-read it via updateVolume. Start expands the
     * bar and shows the label; stop notifies the service, queues the collapse and hides the label.
     */
    public SeekbarCallback seekbarListener = new SeekbarCallback() {
        @Override
        public void onValueChanged(int progress) {
            VolumeManager.getInstance(context).setVolume(progress);
            updateVolume();
        }


        @Override
        public void onStopTracking(int progress) {
            XVolumeService.getInstance().onTrackingStopped();
            VolumeManager.getInstance(context).setVolume(progress);
            updateVolume();
            // The 300 ms delay lets a quick re-touch cancel the collapse through show().
            scheduleHide();
            volumeText.setAlpha(0);
        }

        @Override
        public void onStartTracking(int progress) {
            XVolumeService.getInstance().onTrackingStarted();
            VolumeManager.getInstance(context).setVolume(progress);
            updateVolume();
            show();
            volumeText.setAlpha(1);

        }
    };


    /**
     * A single field, so starting either direction cancels whatever animation is still running.
     */
    public ValueAnimator animator = null;

    public void scheduleHide() {
        handler.postDelayed(hideTask, 300);
    }

    // Narrows the seekbar and fades out the icon
    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Re-calculate animation param
            if (baseWidth == 0) {
                // Captured here as well in case hideTask runs before any width was recorded.
                baseWidth = seekbar.getLayoutParams().width;
            }
            if (!hidden) {
                // Run animation
                if (animator != null) {
                    // cancel() ends the old animation through its onAnimationEnd, so an
                    // interrupted expand first makes the icon visible and this collapse then hides
                    // it.
                    animator.cancel();
                }
                animator = ValueAnimator.ofFloat(1f, 0.2f);
                animator.setDuration(500);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Setting this at start means a second queued hideTask is a no-op and a
                        // show() during the collapse reverses it.
                        hidden = true;
                        volumeIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Runs after the width posts already queued, so the small fixed radius is
                        // applied to the narrowed bar.
                        seekbar.post(() -> {
                            seekbar.setRadius(10, 10, 10, 10);
                            seekbar.requestLayout();
                        });
                        volumeText.setAlpha(0);
                        volumeIcon.setAlpha(0);
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final float fraction = (float) animation.getAnimatedValue();
                        // Example: baseWidth 120 and a stored width of 150 give 120 * 150 / 100 =
                        // 180, then 180 * 0.2 = 36 at the final frame.
                        seekbar.post(() -> {
                            // Always derived from baseWidth and the stored width, so interrupted
                            // animations end on the same sizes.
                            seekbar.getLayoutParams().width = (int) (baseWidth * settings.getInt("setting_size_width", 100) / 100 * fraction);
                            seekbar.requestLayout();
                        });
                        volumeIcon.setScaleX(fraction);
                        volumeIcon.setScaleY(fraction);
                        volumeIcon.setAlpha(fraction);
                    }
                });
                animator.start();
            }
        }
    };

    public boolean isHidden() {
        return hidden;
    }

    /**
     * The cached level is decremented, written, then refreshed from VolumeManager. Reaching 0
     * plays the bound sound on that same call; later calls at 0 skip the sound and only notify the
     * listener, and only while collapsed.
     */
    public void decreaseVolume() {
        if (currentVolume > 0) {
            currentVolume--;
            VolumeManager.getInstance(context).setVolume(currentVolume);
            updateVolume();

            boundNotified = false;
        }
        if (currentVolume == 0) {
            if (listener != null && hidden) {
                listener.onReachBound();
            }
            if (!boundNotified) {
                BoundFeedbackPlayer.getInstance(context).play(BoundFeedbackPlayer.BOUND_FEEDBACK);
                boundNotified = true;
            }
        }

    }

    /**
     * Same as decreaseVolume at the top end: the bound check runs after the step, so the press
     * that lands on maxVolume also plays the sound.
     */
    public void increaseVolume() {
        if (currentVolume < maxVolume) {
            currentVolume++;
            VolumeManager.getInstance(context).setVolume(currentVolume);
            updateVolume();

            boundNotified = false;
        }
        if (currentVolume == maxVolume) {
            if (listener != null && hidden) {
                listener.onReachBound();
            }
            if (!boundNotified) {
                BoundFeedbackPlayer.getInstance(context).play(BoundFeedbackPlayer.BOUND_FEEDBACK);
                boundNotified = true;
            }
        }
    }

    /**
     * Inflates R.layout.layout_volume before binding views. maxVolume is set before updateVolume
     * divides by it, and the width and height settings are applied last, which also records the
     * base sizes.
     */
    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_volume, this, true);
        settings = new PrefsStore(context);
        seekbar = findViewById(R.id.seekbar_volume);
        volumeIcon = findViewById(R.id.icon_volume);
        volumeText = findViewById(R.id.tv_volume);
        volumeText.setAlpha(0);
        volumeText.setShadow(context);
        maxVolume = VolumeManager.getInstance(context).getMaxVolume();
        seekbar.setListener(seekbarListener);
        seekbar.setMaxValue(maxVolume);
        int r = AppHelper.dpToPx(context, 10f);
        seekbar.setRadius(r, r, r, r);
        updateVolume();
        handler = new Handler();
        hidden = false;
        // Update size
        updateWidth();
        updateHeight();
    }

    /**
     * Integer percentage of the base width, e.g. 90 at 120 gives 108. It requests layout on the
     * seekbar only.
     */
    public void updateWidth() {
        if (seekbar != null) {
            if (baseWidth == 0) {
                baseWidth = seekbar.getLayoutParams().width;
            }
            seekbar.getLayoutParams().width = baseWidth * settings.getInt("setting_size_width", 100) / 100;
            seekbar.requestLayout();
        }
    }

    /**
     * Height is scaled once here and is not touched by the show and hide animations, which change
     * only width.
     */
    public void updateHeight() {
        if (seekbar != null) {
            if (baseHeight == 0) {
                baseHeight = seekbar.getLayoutParams().height;
            }
            seekbar.getLayoutParams().height = baseHeight * settings.getInt("setting_size_height", 100) / 100;
            seekbar.requestLayout();

        }

    }

    /**
     * Float scaling of the seekbar's first reported radius, e.g. 20 at 75 percent gives 15.0.
     */
    public void updateRadius() {
        if (seekbar != null) {
            if (baseRadius == 0) {
                baseRadius = seekbar.getRadius();
            }
            float r = baseRadius * settings.getInt("setting_size_radius", 100) / 100f;
            seekbar.setRadius(r, r, r, r);
            seekbar.requestLayout();
        }
    }


    /**
     * Level fraction picks the icon. With maxVolume 7: 2 gives 0.29 (level 1), 3 gives 0.43 (level
     * 2), 5 gives 0.71 (full), and 0 gives mute. It uses setValue rather than the horizontal
     * variant.
     */
    public void updateVolume() {
        currentVolume = VolumeManager.getInstance(context).getVolume();
        seekbar.setValue(currentVolume);
        float index = (float) currentVolume / maxVolume;
        if (!bluetoothConnected) {
            if (index < 0.3f && 0f < index) {
                volumeIcon.setImageResource(R.drawable.ic_volume_black1);
            } else if (0.3f <= index && index < 0.6f) {
                volumeIcon.setImageResource(R.drawable.ic_volume_black2);
            } else if (0.6f <= index) {
                volumeIcon.setImageResource(R.drawable.ic_volume_black);
            } else if (index <= 0.0f) {
                volumeIcon.setImageResource(R.drawable.ic_volume_black_mute);
            }
        }
    }

    /**
     * Cancels any queued collapse first; the expand animation runs only if the bar is currently
     * hidden.
     */
    public void show() {
        // Re-calculate animation param
        if (baseWidth == 0) {
            baseWidth = seekbar.getLayoutParams().width;
        }
        // Remove old schedule
        handler.removeCallbacks(hideTask);
        if (hidden) {
            // Remove old animation
            if (animator != null) {
                animator.cancel();
            }
            // Run animation
            animator = ValueAnimator.ofFloat(0.2f, 1f);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    hidden = false;
                    seekbar.post(() -> {
                        // Radius is a third of the unscaled base width times its percentage: 60 /
                        // 3 = 20, and at 150 percent 20 * 150 / 100 = 30.
                        int r = baseWidth / 3;


                        r = r * settings.getInt("setting_size_radius", 100) / 100;


                        seekbar.setRadius(r, r, r, r);
                        seekbar.requestLayout();
                    });


                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The icon returns only after the expand ends, at the full scale and alpha
                    // reached by the last update.
                    volumeIcon.setVisibility(View.VISIBLE);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float fraction = (float) animation.getAnimatedValue();
                    seekbar.post(() -> {
                        // Widens from a fifth of the scaled width back to all of it.
                        seekbar.getLayoutParams().width = (int) (baseWidth * settings.getInt("setting_size_width", 100) / 100 * fraction);
                        seekbar.requestLayout();
                    });
                    volumeIcon.setScaleX(fraction);
                    volumeIcon.setScaleY(fraction);
                    volumeIcon.setAlpha(fraction);
                }
            });
            animator.start();
        }

    }

    public void showVolumeText() {
        volumeText.setAlpha(1);
    }

    public void hideVolumeText() {
        volumeText.setAlpha(0);
    }

    public void setFrontTintColor(int color) {
        seekbar.setFrontTintColor(color);
    }

    public void setBackTintColor(int color) {
        seekbar.setBackTintColor(color);
    }

    public void setBackGradientColor() {
        seekbar.setBackGradientColor();
    }

    public void setFrontGradientColor() {
        seekbar.setFrontGradientColor();
    }

    /**
     * The listener is consulted only at 0 or maxVolume while the bar is collapsed.
     */
    public void setOnVolumeReachToBoundListener(VolumeReachBoundListener listener) {
        this.listener = listener;
    }

    /**
     * Turning this on fixes the Bluetooth icon and label. Turning it off restores the label and
     * lets updateVolume pick the level icon again.
     */
    public void setBluetoothVolumeConnected(boolean connect) {
        this.bluetoothConnected = connect;
        if (bluetoothConnected) {
            volumeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_volume_bluetooth));
            volumeText.setText(context.getResources().getString(R.string.volume_bluetooth));
        } else {
            volumeText.setText(context.getResources().getString(R.string.volume));
            updateVolume();
        }
    }
}
