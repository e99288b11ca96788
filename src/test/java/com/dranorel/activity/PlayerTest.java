/*
 * Robolectric tests of playback on MainActivityWithAutoDownload and MainActivity. Both play the
 * four-asset playlist from Host.localPlaylist: a.png, b.mp4, c.png and d.png, each 0 to 5 s. The
 * tests cover asset times, a missing file, skip, the PAUSE broadcast, a stopped player, no
 * network, the sticker marquee, stretching, the PIN lock and daily time windows. setUp grants
 * storage and stores isFirst and downloaded, and setDevice edits one device field before a screen
 * is built. Time moves by idling the main looper, and the video decoder is played by
 * ShadowMediaPlayer. tearDown restores the default locale, which two tests change.
 */
package com.dranorel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dranorel.Host;
import com.dranorel.R;
import com.dranorel.receiver.MyBroadcastReceiver;
import com.dranorel.util.PrefStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Context app;
    private PrefStore store;
    /**
     * The playlist folder written in setUp, whose device.json the tests edit.
     */
    private File folder;

    /**
     * JUnit makes a new instance per test, so this captures the locale as it stood before each
     * test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store = new PrefStore(app);
        store.setBoolean("isFirst", true);
        store.setBoolean("downloaded", true);
        folder = Host.localPlaylist("a.png", "b.mp4", "c.png", "d.png");
    }

    /**
     * Replaces one key of the device object and rewrites the whole file, so it must run before a
     * screen reads the playlist.
     */
    private void setDevice(String key, Object value) throws Exception {
        File file = new File(folder, "device.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        json.getJSONObject("device").put(key, value);
        Files.write(file.toPath(), json.toString().getBytes());
    }


    /** What the device's decoder does once the video is loaded: it is prepared, with a 60 s length. */
    private static MediaPlayer prepared(String path) throws Exception {
        // Registers the path with a 60000 ms length and no preparation delay, so prepare()
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        return mediaPlayer;
    }

    /** Lets the player run for the given seconds, one at a time, as the clock would. */
    private static void play(int seconds) {
        // Moves the clock in one-second steps; play(5), for example, advances five seconds.
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** a.png, b.mp4 (from 2 s to 6 s), then d.png, the asset after the missing c.png; each item keeps its own times. */
    private void playsInOrderWithEachAssetsTimes(Class<? extends BaseActivity> screen) throws Exception {
        // Leaves c.png missing, gives b.mp4 times from 2 to 6 s, and gives a.png a remote download
        // address.
        new File(folder, "c.png").delete();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(folder, "device.json").toPath())));
        json.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets").getJSONObject(1).put("start_time", "2").put("end_time", "6");
        json.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets").getJSONObject(0).put("url", "https://media.example/asset/download-video/file/a.png");
        Files.write(new File(folder, "device.json").toPath(), json.toString().getBytes());
        BaseActivity player = Robolectric.buildActivity(screen).setup().get();
        VideoView video = player.findViewById(R.id.centerVV);
        View image = player.findViewById(R.id.imageIV);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Glide keeps its request on the view under this tag, and its text must show the local
        // file URI of a.png as the model, not the remote address.
        assertTrue(String.valueOf(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains("model=" + Uri.fromFile(new File(folder, "a.png")) + ","));
        play(5);
        assertEquals(new File(folder, "b.mp4").getPath(), Shadows.shadowOf(video).getVideoURIString());
        MediaPlayer mediaPlayer = prepared(new File(folder, "b.mp4").getPath());
        // The prepared callback is fired by hand, and the player is expected to start playback.
        Shadows.shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isPlaying());
        play(2);
        // The completion comes 2 s in, before end_time, and the player moves on; c.png is missing,
        // so d.png shows and c.png is dropped from both the list and device.json.
        Shadows.shadowOf(video).getOnCompletionListener().onCompletion(mediaPlayer); // the clip ends before its end_time
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(3, player.appData.device.playList.assets.size());
        assertFalse(new String(Files.readAllBytes(new File(folder, "device.json").toPath())).contains("c.png"));
        // Nine seconds cover d.png's 5 s plus 4 s of a.png; one more second brings b.mp4.
        play(9); // d.png for its 5 s, then a.png
        assertEquals(View.VISIBLE, image.getVisibility());
        play(1);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Skip leaves the video for the next asset, an image.
        player.findViewById(R.id.skipIV).performClick();
        assertEquals(View.VISIBLE, image.getVisibility());

        Calendar now = Calendar.getInstance(); // the play-time alarm of b.mp4
        // Position 1 is b.mp4's index in the three-asset list, sent with the current hour and
        // minute.
        app.sendBroadcast(new Intent("PAUSE").putExtra("position", 1).putExtra("hour", now.get(Calendar.HOUR_OF_DAY)).putExtra("minute", now.get(Calendar.MINUTE)));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, video.getVisibility());
        mediaPlayer = prepared(new File(folder, "b.mp4").getPath());
        Shadows.shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        ShadowLooper.idleMainLooper();
        // The video is expected to seek to its start_time, 2000 ms.
        assertEquals(2000, mediaPlayer.getCurrentPosition());
        play(3); // from 2 s to its end_time, 6 s
        assertTrue(mediaPlayer.isPlaying());
        play(1);
        // From 2 s to 6 s is 4 s, so the clip plays after 3 s, stops after the fourth, and the
        // next image shows.
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void playsInOrderWithEachAssetsTimes() throws Exception {
        playsInOrderWithEachAssetsTimes(MainActivityWithAutoDownload.class);
    }

    @Test
    public void mainActivityPlaysInOrderWithEachAssetsTimes() throws Exception {
        playsInOrderWithEachAssetsTimes(MainActivity.class);
    }

    @Test
    public void aStoppedPlayerPlaysNoFurtherAndAResumeWithoutAPathAsksAgain() throws Exception {
        for (Class<? extends BaseActivity> screen : new Class[]{MainActivityWithAutoDownload.class, MainActivity.class}) {
            ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screen).setup();
            VideoView video = controller.get().findViewById(R.id.centerVV);
            // After destroy, six seconds would move a running player from a.png to b.mp4, but the
            // old video view must get no URI.
            controller.pause().stop().destroy();
            play(6); // a.png is shown for 5 s, then b.mp4 would follow
            assertEquals(null, Shadows.shadowOf(video).getVideoURIString());
        }
        // With no active network, each screen shows the no-internet dialog on start.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends BaseActivity> screen : new Class[]{MainActivityWithAutoDownload.class, MainActivity.class}) {
            ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screen).setup();
            assertEquals("No active internet connection", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            store.saveString("path", null); // no playlist stored yet, as after an unregister
            // Clears the latest dialog so the next assertion sees only a dialog shown on resume.
            ShadowAlertDialog.reset();
            controller.pause().resume(); // back from the Wi-Fi settings
            // With the path cleared, resuming must show the dialog again.
            assertEquals("No active internet connection", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void marqueeShowsTheStickerAndStretchingFillsTheScreen() throws Exception {
        // With position_id "1" the sticker bar is expected aligned to the parent's top and not its
        // bottom; stretching must pin the video to top, bottom and left.
        setDevice("sticker", new JSONObject().put("text", "Opening soon").put("text_color", "#FFFFFF").put("background_color", "#FF9800").put("position_id", "1"));
        store.setValue("isStretching", "on");
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the endless marquee animation does not spin
        MainActivityWithAutoDownload player = Robolectric.buildActivity(MainActivityWithAutoDownload.class).setup().get();
        TextView marquee = player.findViewById(R.id.mywidget);
        assertEquals("Opening soon", marquee.getText().toString());
        // "#FFFFFF" is expected to become Color.WHITE.
        assertEquals(Color.WHITE, marquee.getCurrentTextColor());
        assertEquals(Color.parseColor("#FF9800"), ((ColorDrawable) player.findViewById(R.id.marqueLL).getBackground()).getColor());
        int[] rules = ((RelativeLayout.LayoutParams) player.findViewById(R.id.marqueLL).getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == 0);
        int[] video = ((RelativeLayout.LayoutParams) player.centerVV.getLayoutParams()).getRules();
        assertTrue(video[RelativeLayout.ALIGN_PARENT_TOP] != 0 && video[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && video[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
    }

    @Test
    public void lockButtonGoesToAboutOrAsksForThePin() throws Exception {
        MainActivityWithAutoDownload player = Robolectric.buildActivity(MainActivityWithAutoDownload.class).setup().get();
        player.findViewById(R.id.lockIV).performClick();
        // With no PIN set, the lock button goes straight to About.
        assertEquals(AboutActivity.class.getName(), Shadows.shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        store.setValue("isPin", "on");
        store.setValue("pin", "1234");
        for (Class<? extends BaseActivity> screen : new Class[]{MainActivityWithAutoDownload.class, MainActivity.class}) {
            BaseActivity locked = Robolectric.buildActivity(screen).setup().get();
            locked.findViewById(R.id.lockIV).performClick();
            AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            EditText pin = popup.findViewById(R.id.editTextDialogUserInput);
            // Empty, short and wrong PINs each get their own toast, and none starts a screen; only
            // "1234" opens About.
            String[][] tries = {{"", "Please enter your pin"}, {"12", "Please enter minimum four digits"}, {"9999", "Entered pin incorrect"}};
            for (String[] attempt : tries) {
                pin.setText(attempt[0]);
                popup.findViewById(R.id.okBT).performClick();
                assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
            }
            assertEquals(null, Shadows.shadowOf(locked).getNextStartedActivity());
            pin.setText("1234");
            popup.findViewById(R.id.okBT).performClick();
            assertEquals(AboutActivity.class.getName(), Shadows.shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static String today() {
        // The weekday in English whatever the default locale, for example "Monday".
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
    }

    @Test
    public void openWindowPlaysUntilItsEndAlarmStopsThePlayer() throws Exception {
        // Korea's default AM/PM markers are not the English ones used in the window's times.
        Locale.setDefault(Locale.KOREA); // the device's own AM/PM markers
        // A window from 00:00 AM to 11:59 PM today with state 1, Active, lets the player start.
        setDevice("timeAvalabilities", new JSONArray().put(new JSONObject().put("day", "1").put("day_name", today())
                .put("start_time", "00:00 AM").put("end_time", "11:59 PM").put("state_id", 1).put("state_name", "Active")));
        MainActivityWithAutoDownload player = Robolectric.buildActivity(MainActivityWithAutoDownload.class).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageIV).getVisibility());
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 1);
        // The end alarm is expected at 23:59:01 today; the 1000 ms tolerance covers the current
        // milliseconds that Calendar.getInstance keeps.
        assertTrue(Math.abs(alarm.triggerAtTime - end.getTimeInMillis()) < 1000);
        Intent alarmIntent = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyBroadcastReceiver.class.getName(), alarmIntent.getComponent().getClassName());
        // Delivering the alarm's intent by hand must open About, clearing the task, with the
        // no-service toast.
        new MyBroadcastReceiver().onReceive(app, alarmIntent);
        Intent about = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertTrue((about.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("No service Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedWindowShowsAboutWithNoService() throws Exception {
        Locale.setDefault(Locale.KOREA);
        // The same window with state 0, Closed, sends both screens to About at once with the
        // no-service toast.
        setDevice("timeAvalabilities", new JSONArray().put(new JSONObject().put("day", "1").put("day_name", today())
                .put("start_time", "00:00 AM").put("end_time", "11:59 PM").put("state_id", 0).put("state_name", "Closed")));
        for (Class<? extends BaseActivity> screen : new Class[]{MainActivityWithAutoDownload.class, MainActivity.class}) {
            BaseActivity closed = Robolectric.buildActivity(screen).setup().get();
            assertEquals(AboutActivity.class.getName(), Shadows.shadowOf(closed).getNextStartedActivity().getComponent().getClassName());
            assertEquals("No service Available", ShadowToast.getTextOfLatestToast());
        }
    }
}
