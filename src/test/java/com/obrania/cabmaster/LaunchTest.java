/*
 * Checks that the launcher activity is SplashActivity and where it leads. launchAfterSplash waits
 * for the GIF, then advances the main looper by 1.9 s and by another 0.2 s, which pins the
 * hand-off between those two times. The tests then expect LoginActivity without a session and
 * MainActivity with one.
 */
package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.obrania.cabmaster.activity.LoginActivity;
import com.obrania.cabmaster.activity.MainActivity;
import com.obrania.cabmaster.activity.SplashActivity;
import com.obrania.cabmaster.helpers.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    private static Intent launchAfterSplash() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ImageView gif = splash.get().findViewById(R.id.iv_splash);
        waitFor(() -> gif.getDrawable() instanceof GifDrawable);
        // idleFor moves the paused looper's clock forward and runs each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        // By 2.1 s the splash must be finishing and must have started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensLoginAfterTwoSeconds() {
        assertEquals(LoginActivity.class.getName(), launchAfterSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInSessionOpensMain() {
        // Set before the splash is built, because the splash picks its next screen from this flag.
        SessionManager.setLogged(true);
        assertEquals(MainActivity.class.getName(), launchAfterSplash().getComponent().getClassName());
    }
}
