package com.dranorel;

import static com.dranorel.Host.click;
import static com.dranorel.Host.next;
import static com.dranorel.Host.print;

import android.app.Activity;

import com.dranorel.activity.SplashActivity;
import com.dranorel.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user would: the launcher activity (SplashActivity) on a first run, with the
 * dranoRel server's stand-in running, and prints what each screen shows (intro, Skip, the splash's buttons).
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the first activity so requests made while it sets up get answers.
        StandInServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // Moves the main looper's clock 3 s; next(splash) needs the activity that the splash
        // starts within that time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity intro = next(splash);
        print(intro);
        click(intro, "Skip");
        // Pressing Skip starts the next activity, which gets its own 3 s below.
        Activity again = next(intro);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        print(again);
    }
}
