package et.song.app.yu.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.view.FragmentGroup;
import et.song.app.yu.op.view.FragmentLogin;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The splash fades, then MainActivity shows the login or, with a saved token, the home page. */
public class StartTest extends AppTestBase {
    private MainActivity start() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main.get();
    }

    @Test
    public void splashLeadsToLoginWithoutToken() {
        assertTrue(shown(start()) instanceof FragmentLogin);
    }

    @Test
    public void splashLeadsToHomeWithToken() {
        save().put("user_token", "dXNlcjphbGljZQ");
        assertTrue(shown(start()) instanceof FragmentGroup);
    }

    /** With external storage unavailable (no external cache dir) the app still starts. */
    @Test
    public void startsWithoutExternalStorage() throws Exception {
        reset(StartApplication.class, "okHttpClient");
        new StartApplication() {
            {
                attachBaseContext(context());
            }

            @Override
            public File getExternalCacheDir() {
                return null;
            }
        }.onCreate();
        assertTrue(shown(start()) instanceof FragmentLogin);
    }
}
