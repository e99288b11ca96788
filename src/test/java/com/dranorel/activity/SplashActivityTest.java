/*
 * Checks what the splash screen starts or shows at the three-second mark under Robolectric, and
 * how the PrefStore flags isFirst and downloaded choose that path. Read and write storage
 * permissions are granted before every test, since some tests put files in the local playlist
 * folder. One test also checks that InternetCheck answers on the main thread.
 */
package com.dranorel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.dranorel.R;
import com.dranorel.Host;
import com.dranorel.util.InternetCheck;
import com.dranorel.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void allowStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstRunShowsIntroAfterThreeSecondsAndSkipReturnsToSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without isFirst stored, nothing is started after two seconds and IntroActivity is
        // started at three.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        IntroActivity intro = Host.next(splash);
        assertTrue(Host.click(intro, "Skip"));
        // Skip must start a fresh splash, which then shows the button row at three seconds.
        SplashActivity again = Host.next(intro);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnLL).getVisibility());
    }

    @Test
    public void laterRunShowsTheThreeButtonsAfterThreeSeconds() throws Exception {
        new PrefStore(RuntimeEnvironment.getApplication()).setBoolean("isFirst", true);
        File folder = Host.localPlaylist("a.png", "b.png", "c.png"); // left from a playlist that never finished downloading
        // With isFirst stored but not downloaded, leftover playlist files must be deleted and the
        // playlist empty before any time passes. The button row then goes from GONE to VISIBLE at
        // three seconds while splashLL turns INVISIBLE.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(0, splash.appData.device.playList.assets.size());
        assertFalse(new File(folder, "a.png").exists() || new File(folder, "b.png").exists() || new File(folder, "c.png").exists());
        assertEquals(View.GONE, splash.findViewById(R.id.btnLL).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnLL).getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splashLL).getVisibility());
    }

    @Test
    public void internetCheckAnswersOnTheMainThread() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The one-slot array lets the lambda record its answer. It stays null until the callback
        // runs, and true means the callback ran on the main looper's thread.
        Boolean[] onMainThread = {null};
        new InternetCheck(splash).isInternetConnectionAvailable(internet -> onMainThread[0] = Looper.myLooper() == Looper.getMainLooper());
        Host.waitFor(() -> onMainThread[0] != null);
        assertEquals(true, onMainThread[0]);
    }

    @Test
    public void downloadedPlaylistGoesStraightToThePlayer() throws Exception {
        PrefStore store = new PrefStore(RuntimeEnvironment.getApplication());
        store.setBoolean("isFirst", true);
        store.setBoolean("downloaded", true);
        Host.localPlaylist("a.png");
        // With both flags stored and one file in the playlist folder, the splash must start
        // MainActivityWithAutoDownload at three seconds and finish itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivityWithAutoDownload.class.getName(),
                Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
