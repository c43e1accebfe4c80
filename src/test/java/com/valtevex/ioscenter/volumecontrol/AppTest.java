package com.valtevex.ioscenter.volumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PrefsStore;

/**
 * The host's part for every test: the manifest's InitializationProvider (which Robolectric skips),
 * screens started as Android starts them, and all of them closed again afterwards, so that the
 * process lifecycle (a singleton that outlives a test) is back in the background for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected PrefsStore prefs;
    protected XVolumeService service;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startHost() throws ReflectiveOperationException {
        // androidx.startup and WorkManager keep the first test's instances in statics; a new
        // process would have none, so the provider initialises this test's app for real.
        forget(AppInitializer.class, "sInstance");
        forget(WorkManagerImpl.class, "sDefaultInstance");
        // The push client keeps its connection to the first test's messaging service.
        FcmBroadcastProcessor.reset();
        // Frames come only as idleMillis moves the clock, one every 16 ms, as on a device.
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.valtevex.ioscenter.volumecontrol.androidx-startup");
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefsStore(app);
    }

    private static void forget(Class<?> type, String field) throws ReflectiveOperationException {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * XVolumeService as Android runs it once the user enables it.
     */
    protected XVolumeService connect() {
        service = Robolectric.setupService(XVolumeService.class);
        service.onServiceConnected();
        idle(1);
        return service;
    }

    @After
    public void closeScreens() {
        if (service != null) {
            service.onDestroy();
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        idle(1);
        // The process ends with the test: its app no longer hears the shared process lifecycle.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) app);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idleMillis(32);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static void idle(int seconds) {
        idleMillis(seconds * 1000L);
    }

    protected static void idleMillis(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - passed)));
        }
    }

    protected static Class<?> nextScreen(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    protected void grantBothPermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.pkg/.Service:" + app.getPackageName() + "/" + XVolumeService.class.getName());
    }
}
