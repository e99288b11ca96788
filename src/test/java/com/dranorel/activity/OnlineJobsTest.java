/*
 * Robolectric tests of the online paths through the app. They cover entering an activation key,
 * downloading its playlist from the server that StandInServer.start() runs, listing and playing
 * it, and downloading the sample playlist. They also cover the player's timed refresh, the update
 * buttons of the settings and kiosk screens, and the package-expired screen. setUp starts the
 * server, prepares Wi-Fi info and stores the isFirst flag before any screen is built, and tests
 * that touch files grant storage first. Tests move between screens with Host.next and wait for
 * background work with Host.waitFor, then check screens, files on storage, toasts, notifications
 * and what the server recorded in POSTS and PATHS.
 */
package com.dranorel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranorel.R;
import com.dranorel.Host;
import com.dranorel.server.StandInServer;
import com.dranorel.util.Const;
import com.dranorel.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
    /**
     * The application context, used for system services and for PrefStore.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the shadow Wi-Fi manager an empty DhcpInfo before any screen is built.
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        // Stored before each test so every screen starts from the same saved isFirst value.
        new PrefStore(app).setBoolean("isFirst", true);
    }

    /**
     * Every test that writes playlists calls this first; storageNotAllowedAsksForIt leaves it out
     * to reach the permission request.
     */
    private void allowStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private AuthenticateNewActivity keyEntry() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time let the splash's delayed steps run before its button is
        // clicked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        splash.findViewById(R.id.insertKeyBT).performClick();
        // Precondition: storage must already be granted, or the splash starts nothing and
        // Host.next fails.
        return Host.next(splash);
    }

    private void submit(AuthenticateNewActivity authenticate, String key) throws Exception {
        ((EditText) authenticate.findViewById(R.id.keyET)).setText(key);
        authenticate.findViewById(R.id.submitBT).performClick();
        // peek leaves the started intent in place, so the caller can still take it with Host.next
        // or getNextStartedActivity.
        Host.waitFor(() -> Shadows.shadowOf(authenticate).peekNextStartedActivity() != null);
    }

    @Test
    public void knownKeyDownloadsListsAndPlays() throws Exception {
        allowStorage();
        AuthenticateNewActivity authenticate = keyEntry();
        File lobby = authenticate.getPlaylistPath("lobby");
        // A one-byte partial file is placed where the download will write; the length check below
        // expects it to be replaced by the full file from StandInServer.DATA.
        Files.write(new File(lobby, "welcome.png").toPath(), new byte[]{1}); // left by a download that was cut off
        submit(authenticate, "DEMO1234");
        DownloadActivity download = Host.next(authenticate);
        Host.waitFor(() -> Shadows.shadowOf(download).peekNextStartedActivity() != null);
        // "3/3" means all three assets of the key's playlist were fetched.
        assertEquals("3/3", ((TextView) download.findViewById(R.id.videoSizeTV)).getText().toString());
        assertEquals(new File(StandInServer.DATA, "media/welcome.png").length(), new File(lobby, "welcome.png").length());
        assertTrue(new File(lobby, "welcome.png").exists() && new File(lobby, "tour.mp4").exists() && new File(lobby, "menu.png").exists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected across the whole download.
        assertEquals(1, Shadows.shadowOf(notifications).size());
        // The device log is the last POST the server receives, so the wait stops once that post
        // carries the log field.
        Host.waitFor(() -> StandInServer.POSTS.get(StandInServer.POSTS.size() - 1).containsKey("DeviceInfo[log]"));
        Map<String, String> log = StandInServer.POSTS.get(StandInServer.POSTS.size() - 1);
        // split counts occurrences plus one, so a log such as "a Completed b Completed c Completed
        // d" gives 4 pieces and 3 completions, one per asset.
        assertEquals(3, log.get("DeviceInfo[log]").split("Completed").length - 1);

        PlayListActivity playList = Host.next(download);
        assertEquals(3, ((RecyclerView) playList.findViewById(R.id.playListRV)).getAdapter().getItemCount());
        playList.findViewById(R.id.doneIV).performClick();
        MainActivityWithAutoDownload player = Host.next(playList);
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageIV).getVisibility());
        // The first asset's url is expected to be the local file path, not a server address.
        assertEquals(new File(lobby, "welcome.png").getPath(), player.appData.device.playList.assets.get(0).url);
        // Twenty seconds of looper time move the player past the first image to the video,
        // tour.mp4.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, player.centerVV.getVisibility());
        assertEquals(new File(lobby, "tour.mp4").getPath(), Shadows.shadowOf(player.centerVV).getVideoURIString());
    }

    @Test
    public void unknownKeyReturnsToKeyEntryAndEmptyKeyAsksForOne() throws Exception {
        allowStorage();
        AuthenticateNewActivity authenticate = keyEntry();
        // Clicking submit with an empty key only shows a toast; it must not start another screen.
        authenticate.findViewById(R.id.submitBT).performClick();
        assertEquals("Please enter activation key", ShadowToast.getTextOfLatestToast());
        submit(authenticate, "NOSUCHKEY");
        assertEquals("Your device has been deleted.\n Please activate your device.", ShadowToast.getTextOfLatestToast());
        // An unknown key shows the deletion toast and restarts AuthenticateNewActivity for a new
        // key.
        assertEquals(AuthenticateNewActivity.class.getName(), Shadows.shadowOf(authenticate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageNotAllowedAsksForIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Storage was not granted, so the click requests the permissions with
        // Const.PERMISSIONS_REQUEST_CODE and the splash stays open.
        splash.findViewById(R.id.insertKeyBT).performClick();
        assertEquals(Const.PERMISSIONS_REQUEST_CODE, Shadows.shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals("Allow external storage reading", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void tryNowDownloadsTheSampleAndListsIt() throws Exception {
        allowStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        splash.findViewById(R.id.defaultBoardsBT).performClick();
        Host.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        // The sample playlist is fetched from the server's default device path.
        assertTrue(StandInServer.PATHS.contains("/api/device/default/"));
        DownloadActivity download = Host.next(splash);
        Host.waitFor(() -> Shadows.shadowOf(download).peekNextStartedActivity() != null);
        assertTrue(new File(download.getPlaylistPath("sample"), "sample.mp4").exists());
        PlayListActivity playList = Host.next(download);
        // The sample playlist lists two rows.
        assertEquals(2, ((RecyclerView) playList.findViewById(R.id.playListRV)).getAdapter().getItemCount());
        playList.findViewById(R.id.doneIV).performClick();
        assertEquals(MainActivityWithAutoDownload.class.getName(), Shadows.shadowOf(playList).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerRefreshDownloadsInPlaceAndAForgottenKeyGoesToKeyEntry() throws Exception {
        allowStorage();
        // A local playlist exists so the player has something to show while it refreshes.
        Host.localPlaylist("a.png");
        PrefStore store = new PrefStore(app);
        store.saveString("authenticate_key", "DEMO1234");
        store.saveString("update_interval", "1");
        // The stored interval settings must bring a refresh within Host.waitFor's window of about
        // ten seconds.
        store.saveString("update_interval_type", "1");
        store.setBoolean("downloaded", true);
        MainActivityWithAutoDownload player = Robolectric.buildActivity(MainActivityWithAutoDownload.class).setup().get();
        File menu = new File(player.getPlaylistPath("lobby"), "menu.png");
        // The refresh downloads the key's lobby playlist into place while the player keeps
        // running, with no new screen and no finish.
        Host.waitFor(menu::exists);
        assertTrue(menu.exists());
        assertTrue(Shadows.shadowOf(player).peekNextStartedActivity() == null);
        assertFalse(player.isFinishing());
        // After the key is changed to one the server does not know, the next refresh sends the
        // player to key entry.
        store.saveString("authenticate_key", "GONE");
        Host.waitFor(() -> Shadows.shadowOf(player).peekNextStartedActivity() != null);
        assertEquals(AuthenticateNewActivity.class.getName(), Shadows.shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        player.stoptimertask();
    }

    @Test
    public void settingsAndKioskUpdateRedownloadAndShowTheLog() throws Exception {
        allowStorage();
        PrefStore store = new PrefStore(app);
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        settings.findViewById(R.id.updateLogs).performClick();
        // With no key stored yet, the update button shows the no-network toast.
        assertEquals("You are not connected to any network.", ShadowToast.getTextOfLatestToast());
        store.saveString("authenticate_key", "DEMO1234");
        settings.findViewById(R.id.updateLogs).performClick();
        TextView logs = settings.findViewById(R.id.downloadLogsET);
        // The log field lists one line per downloaded asset, so three lines are expected once
        // menu.png appears; the progress bar is hidden at the end.
        Host.waitFor(() -> logs.getText().toString().contains("menu.png"));
        assertEquals(3, logs.getText().toString().split("\n").length);
        assertEquals(View.GONE, settings.findViewById(R.id.updateProgress).getVisibility());

        // The kiosk screen runs the same update but stays open and starts no other screen.
        SystemActivity kiosk = Robolectric.buildActivity(SystemActivity.class).setup().get();
        kiosk.findViewById(R.id.updateLogs).performClick();
        Host.waitFor(() -> kiosk.findViewById(R.id.updateProgress).getVisibility() == View.GONE);
        String kioskLogs = ((TextView) kiosk.findViewById(R.id.downloadLogsET)).getText().toString();
        assertTrue(kioskLogs.contains("menu.png") && kioskLogs.split("\n").length == 3);
        assertEquals(null, Shadows.shadowOf(kiosk).getNextStartedActivity());
        assertFalse(kiosk.isFinishing());
        // Removing the active network makes the same button answer with the no-network toast.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        kiosk.findViewById(R.id.updateLogs).performClick();
        assertEquals("You are not connected to any network.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageExpiredReauthenticatesOrAsksForAKey() throws Exception {
        allowStorage();
        PackageExpiredActivity expired = Robolectric.buildActivity(PackageExpiredActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With no key stored, the expired screen sends the user to key entry after one second.
        assertEquals(AuthenticateNewActivity.class.getName(), Shadows.shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

        new PrefStore(app).saveString("authenticate_key", "DEMO1234");
        PackageExpiredActivity again = Robolectric.buildActivity(PackageExpiredActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With a key stored, the screen downloads the lobby playlist again and then starts the
        // player.
        Host.waitFor(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(new File(again.getPlaylistPath("lobby"), "tour.mp4").exists());
        assertEquals(MainActivityWithAutoDownload.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
