/*
 * Drives a horizontal volume slider. It inflates a layout holding a seekbar, an icon and a label,
 * and keeps all three and currentVolume in step with the level held by VolumeManager. Drags arrive
 * through seekbarListener, which writes the new level, redraws via updateVolume, and then either
 * expands the bar with show() on touch or queues hideTask on release. The hidden flag and the
 * single animator field are shared by show() and hideTask, and each cancels the running animation
 * before starting its own. Bar sizes are base sizes read from the layout, scaled by percentages
 * that PrefsStore keeps under the landscape keys.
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
import android.widget.RelativeLayout;

import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;
import com.valtevex.ioscenter.volumecontrol.view.seekbar.SweetSeekbarView;
import com.valtevex.ioscenter.volumecontrol.view.textview.TextViewRegular;

import unnamed.BoundFeedbackPlayer;
import unnamed.VolumeManager;
import unnamed.AppHelper;
import unnamed.PrefsStore;
import unnamed.OrientationHandler;
import unnamed.SeekbarCallback;

public class VolumeHorizontalView extends RelativeLayout {

    public Context context;
    public SweetSeekbarView seekbar;
    public ImageView volumeIcon;
    public TextViewRegular volumeText;
    /**
     * Read once in init. It is the divisor in updateVolume and the upper stop for increaseVolume,
     * so a later change in VolumeManager's maximum is not picked up here.
     */
    public int maxVolume;
    public int currentVolume;
    /**
     * True from the start of a collapse animation until the start of an expand animation, not from
     * when either is requested. It decides whether show() animates and whether the bound listener
     * fires.
     */
    public boolean hidden;
    public Handler handler;
    /**
     * Keeps the bound sound to one play per arrival at a limit; any real step in either direction
     * clears it.
     */
    public boolean boundNotified;
    public VolumeReachBoundListener listener;
    /**
     * Base sizes are captured lazily from the seekbar's layout params. A value of 0 means not yet
     * captured, so a layout value of 0 is read again on every use.
     */
    public int baseHeight;
    public int baseWidth;
    public float baseRadius;


    public PrefsStore settings;
    /**
     * While true, updateVolume leaves the icon alone, so the Bluetooth icon set by
     * setBluetoothVolumeConnected stays.
     */
    public boolean bluetoothConnected;

    /**
     * Every constructor runs init right after super, so the child views and the handler exist
     * before any other method is called.
     */
    public VolumeHorizontalView(Context context) {
        super(context);
        init(context);
    }

    public VolumeHorizontalView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);

    }

    public VolumeHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each callback writes progress to VolumeManager and then lets updateVolume read the level
     * back, so currentVolume reflects what the manager reports rather than the raw progress.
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
            // Collapse waits 300 ms after release. A new touch within that time reaches show(),
            // which removes the pending task.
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
     * The one animator shared by show() and hideTask. Whichever starts cancels the previous one
     * first, so the two never run at once.
     */
    public ValueAnimator animator = null;

    public void scheduleHide() {
        // Posting twice queues two runs, but the later run finds hidden already set by the first
        // animation's start and does nothing.
        handler.postDelayed(hideTask, 300);
    }

    // Shrinks the seekbar and fades out the icon
    public Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Re-calculate animation param
            if (baseHeight == 0) {
                baseHeight = seekbar.getLayoutParams().height;
            }
            if (!hidden) {
                // Run animation
                if (animator != null) {
                    // Cancelling also fires the old animation's onAnimationEnd. An interrupted
                    // expand therefore makes the icon visible just before this collapse's start
                    // hides it again.
                    animator.cancel();
                }
                // Height goes from the stored full height to a fifth of it over 500 ms, e.g. 300
                // px to 60 px.
                animator = ValueAnimator.ofFloat(1f, 0.2f);
                animator.setDuration(500);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Set at start, so a show() arriving mid-collapse takes its hidden branch
                        // and expands the bar again.
                        hidden = true;
                        volumeIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Posted to the seekbar's queue, so the fixed radius of 10 lands after any
                        // height updates the update listener has already posted.
                        seekbar.post(new Runnable() {
                            @Override
                            public void run() {
                                seekbar.setRadius(10, 10, 10, 10);
                                seekbar.requestLayout();
                            }
                        });
                        volumeText.setAlpha(0);
                        volumeIcon.setAlpha(0);
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final float fraction = (float) animation.getAnimatedValue();
                        // Worked value: baseHeight 300 and a stored height of 80 give 300 * 80 /
                        // 100 = 240 in integer math, then 240 * 0.2 = 48 at the last frame.
                        seekbar.post(new Runnable() {
                            @Override
                            public void run() {
                                // Computed from baseHeight and the stored height, not the current
                                // height, so interrupted or reversed animations end on the same sizes.
                                seekbar.getLayoutParams().height = (int) (baseHeight * settings.getInt("setting_size_land_height", 100) / 100 * fraction);
                                seekbar.requestLayout();
                            }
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
     * Steps down from the cached currentVolume, then updateVolume replaces it with what
     * VolumeManager reports. From a volume of 1, the step reaches 0, clears boundNotified, and the
     * check below plays the sound once. A further call makes no step, so boundNotified stays true
     * and only the listener may fire again, while hidden.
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
     * Mirror of decreaseVolume against maxVolume. At the top a repeated press plays no sound, and
     * onReachBound runs only while the bar is collapsed.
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
     * Order matters here. The views must be inflated before findViewById, maxVolume must be read
     * before setMaxValue and updateVolume use it, and the handler must exist before any hide is
     * scheduled. Being final, it cannot be replaced by a subclass while a constructor runs it.
     */
    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_volume_land, this, true);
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
        // The no-argument Handler binds to the looper of the thread building the view, and
        // hideTask runs there.
        handler = new Handler();
        hidden = false;
        // Update size
        updateWidth();
        updateHeight();
    }

    /**
     * Scales the captured base width by the stored percentage in integer math, e.g. 400 at 150
     * gives 600. It also asks this layout to re-measure around the new size.
     */
    public void updateWidth() {
        if (seekbar != null) {
            if (baseWidth == 0) {
                baseWidth = seekbar.getLayoutParams().width;
            }
            seekbar.getLayoutParams().width = baseWidth * settings.getInt("setting_size_land_width", 100) / 100;
            seekbar.requestLayout();
            this.requestLayout();
        }
    }

    /**
     * Same scaling for height. It writes the full height whether or not the bar is collapsed, and
     * leaves hidden unchanged.
     */
    public void updateHeight() {
        if (seekbar != null) {
            if (baseHeight == 0) {
                baseHeight = seekbar.getLayoutParams().height;
            }
            seekbar.getLayoutParams().height = baseHeight * settings.getInt("setting_size_land_height", 100) / 100;
            seekbar.requestLayout();
            this.requestLayout();
        }

    }

    /**
     * Uses float math, so a radius of 30 at 50 percent gives 15.0. It is not called from init, so
     * baseRadius stays 0 until first captured here.
     */
    public void updateRadius() {
        if (seekbar != null) {
            if (baseRadius == 0) {
                baseRadius = seekbar.getRadius();
            }
            float r = baseRadius * settings.getInt("setting_size_land_radius", 100) / 100f;
            seekbar.setRadius(r, r, r, r);
            seekbar.requestLayout();
        }
    }


    /**
     * Maps the level fraction to one of four icons. With maxVolume 15: 4 gives 0.27 (level 1), 5
     * gives 0.33 (level 2), 10 gives 0.67 (full), and 0 gives mute. If maxVolume is 0, a level of
     * 0 yields NaN, which matches no branch, so the icon is unchanged.
     */
    public void updateVolume() {
        currentVolume = VolumeManager.getInstance(context).getVolume();
        seekbar.setValueHorizontal(currentVolume);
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
     * Always removes a pending hideTask, but animates only when hidden is set. On an expanded bar
     * it just keeps the bar open.
     */
    public void show() {
        // Re-calculate animation param
        if (baseHeight == 0) {
            baseHeight = seekbar.getLayoutParams().height;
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
                    seekbar.post(new Runnable() {
                        @Override
                        public void run() {
                            // Corners are a third of the unscaled base height times the radius
                            // percentage: 300 / 3 = 100, and at 50 percent 100 * 50 / 100 = 50.
                            int r = baseHeight / 3;


                            r = r * settings.getInt("setting_size_land_radius", 100) / 100;


                            seekbar.setRadius(r, r, r, r);
                            seekbar.requestLayout();
                        }
                    });

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The icon has been GONE since the collapse began, so the scale and alpha
                    // changes made during this animation only show once it turns visible here.
                    volumeIcon.setVisibility(View.VISIBLE);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float fraction = (float) animation.getAnimatedValue();
                    seekbar.post(new Runnable() {
                        @Override
                        public void run() {
                            // Grows from 0.2 back to the full scaled height, the reverse of
                            // hideTask.
                            seekbar.getLayoutParams().height = (int) (baseHeight * settings.getInt("setting_size_land_height", 100) / 100 * fraction);
                            seekbar.requestLayout();
                        }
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
     * Called only when a step method finds the volume at 0 or maxVolume while the bar is
     * collapsed.
     */
    public void setOnVolumeReachToBoundListener(VolumeReachBoundListener listener) {
        this.listener = listener;
    }

    public void setOrientationView(OrientationHandler orientationHandler) {
        seekbar.setOrientationView(orientationHandler);
    }

    public interface VolumeReachBoundListener {
        void onReachBound();
    }


    /**
     * True pins the Bluetooth icon and label. False restores the label and recomputes the level
     * icon through updateVolume.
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
