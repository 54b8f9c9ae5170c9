package com.obrania.cabmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start (mvn -q test -Dtest=AppStart): Robolectric, the Android host here, creates
 * AppController and the manifest's launcher activity, with the API pointed at the stand-in server
 * on 127.0.0.1; after the splash, the screen that is up is printed. Not one of the tests.
 */
public class AppStart extends AppTestBase {

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component by name, so whatever activity the
        // manifest or the splash names gets launched.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        System.out.println("Screen up: " + splash.getClass().getSimpleName());
        // Two seconds of main-looper time lets the splash's delayed start run. LaunchTest shows it
        // fires between 1.9 and 2.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity next = launch(shadowOf(splash).getNextStartedActivity());
        System.out.println("Screen up after the splash: " + next.getClass().getSimpleName());
    }
}
