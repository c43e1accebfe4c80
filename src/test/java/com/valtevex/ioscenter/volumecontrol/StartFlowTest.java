package com.valtevex.ioscenter.volumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.valtevex.ioscenter.volumecontrol.controller.activity.LayoutPolicy;
import com.valtevex.ioscenter.volumecontrol.controller.activity.StartAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void startHost() {
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.valtevex.ioscenter.volumecontrol.androidx-startup");
    }

    @Test
    public void firstStartShowsTermsPanelAfterWelcome() {
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        assertEquals("Welcome", ((TextView) activity.findViewById(R.id.tv_welcome)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FrameLayout frame = activity.findViewById(R.id.frame_layout);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof LayoutPolicy);
        assertEquals(activity.getString(R.string.terms_service),
                ((TextView) frame.findViewById(R.id.txt_title)).getText().toString());
    }
}
