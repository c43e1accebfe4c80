/*
 * Drives the app through a chain of at most five activities: start builds each one, calls show
 * once after create and again after the full lifecycle and ten simulated seconds, then follows the
 * intent the activity started. show gathers texts and picks the root to render, and draw renders
 * the activity window plus any dialog into a PNG. The screen counter is shared by all calls and
 * numbers the files in drawing order.
 */
package com.valtevex.ioscenter.volumecontrol.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.valtevex.ioscenter.volumecontrol.controller.activity.StartAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host here (the start command, not a test): Robolectric creates the app from its
 * manifest, this adds the manifest's InitializationProvider (which Robolectric skips), starts the
 * launcher activity, runs its looper and timers, and follows each screen it opens. Every screen is
 * printed (activity and visible texts) as it is created and once its timers have run; then it is
 * drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    /**
     * Goes up only when a screen is drawn, so a root that is not yet attached (as right after
     * create) is printed but takes no file number.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        // Registered by hand under the manifest's authority so that the androidx.startup
        // initializers run before the first activity is created.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.valtevex.ioscenter.volumecontrol.androidx-startup");
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> type = StartAppActivity.class;
        // Ends after five activities or when an activity starts none, so a chain of screens that
        // loops back on itself still finishes.
        for (int step = 0; step < 5 && type != null; step++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).create();
            Activity activity = controller.get();
            show(activity);
            controller.start().postCreate(null).resume().visible();
            // Runs each main-looper task falling due within ten seconds of simulated time, with no
            // real waiting; later posts stay queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            show(activity);
            // An activity that started nothing, or an intent with no component, ends the loop,
            // since only a named class can be built.
            next = shadowOf(activity).getNextStartedActivity();
            type = next == null || next.getComponent() == null ? null
                    : Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    private void show(Activity activity) throws Exception {
        // Texts come from the activity window first; a showing dialog's texts follow, and that
        // dialog's window becomes the root drawn on top.
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
            root = dialog.getWindow().getDecorView();
        }
        if (!root.isAttachedToWindow()) {
            System.out.println("SCREEN " + activity.getClass().getSimpleName() + " " + texts);
            return;
        }
        File file = new File("target/screens/" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + " " + texts + " -> " + file);
        // The activity window and the chosen root are the same view when no dialog shows, which
        // draw uses to skip the overlay.
        draw(activity.getWindow().getDecorView(), root, file);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children, so texts inside
        // INVISIBLE or GONE containers are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The activity's window, with a showing dialog's window drawn centred over it.
     */
    private static void draw(View window, View dialog, File file) throws Exception {
        // The bitmap takes the configured display size, e.g. 360dp by 640dp at xhdpi (2x) gives
        // 720 by 1280 pixels.
        int width = window.getResources().getDisplayMetrics().widthPixels;
        int height = window.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        window.draw(canvas);
        if (dialog != window) {
            // The dialog gets exactly 95% of the width and at most the full height, e.g. 684 of
            // 720 pixels wide, and is laid out at the origin.
            dialog.measure(View.MeasureSpec.makeMeasureSpec(width * 95 / 100, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
            // Centring offsets: a 684 by 400 dialog on 720 by 1280 is drawn from (18, 440).
            canvas.translate((width - dialog.getMeasuredWidth()) / 2f, (height - dialog.getMeasuredHeight()) / 2f);
            dialog.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
