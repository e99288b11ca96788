/*
 * Robolectric tests of the offline path, from the splash's play-offline button to
 * PlayListActivity. They add files through the file picker and the image picker, delete and
 * reorder rows, play the list in its shown order, and check that the adapter keeps check marks on
 * reused rows. They also drive the About screen's buttons. setUp grants storage, stores isFirst
 * and writes five two-byte files into a Media folder: two images, an mp4, a text file and an mkv.
 * The helpers read row titles from the laid-out RecyclerView and find the first ListView in a
 * window to pick or tick entries.
 */
package com.dranorel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranorel.Host;
import com.dranorel.R;
import com.dranorel.adapter.PlayListAdapter;
import com.dranorel.data.PlaylistData;
import com.dranorel.util.Const;
import com.dranorel.util.PrefStore;
import com.nbsp.materialfilepicker.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import toxsl.imagebottompicker.PickerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land") // BaseActivity holds every screen in landscape
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real width
public class PlayOfflineTest {
    /**
     * The Media folder on external storage that both pickers browse in these tests.
     */
    private File media;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new PrefStore(RuntimeEnvironment.getApplication()).setBoolean("isFirst", true);
        media = new File(Environment.getExternalStorageDirectory(), "Media");
        media.mkdirs();
        // notes.txt and clip.mkv are the files the tests expect to be turned away as no image or
        // video.
        for (String name : new String[]{"beach.jpg", "city.png", "party.mp4", "notes.txt", "clip.mkv"}) {
            Files.write(new File(media, name).toPath(), new byte[]{1, 2});
        }
    }

    private PlayListActivity playOffline() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        splash.findViewById(R.id.playOfflineBT).performClick();
        // Starts the playlist screen with storage already granted and three seconds of looper time
        // passed.
        return Host.next(splash);
    }

    private static List<String> titles(Activity activity) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // the next frame lays the screen out
        RecyclerView list = activity.findViewById(R.id.playListRV);
        List<String> titles = new ArrayList<>();
        // Only rows that are laid out are read, in child order, so rows outside the 16 ms layout
        // window are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleTV)).getText().toString());
        }
        return titles;
    }

    /**
     * The index counts laid-out children, not adapter positions, so it matches titles() only while
     * every row fits on screen.
     */
    private static View row(Activity activity, int index) {
        return ((RecyclerView) activity.findViewById(R.id.playListRV)).getChildAt(index);
    }

    /**
     * Each entry is compared with equals against the name, and every match is clicked with a null
     * view; a folder name moves the picker into that folder.
     */
    private static void pick(Activity picker, String name) {
        ListView list = listView(picker.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    private static ListView listView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition lets views that are not groups end at once
        // with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void uploadIconAddsAFileFromTheFilePicker() throws Exception {
        PlayListActivity playList = playOffline();
        assertEquals(List.of(), titles(playList));
        playList.findViewById(R.id.uploadIV).performClick();
        // peek leaves the intent for Host.next, and it is kept to send the picker's result back to
        // the same request.
        Intent pickerIntent = Shadows.shadowOf(playList).peekNextStartedActivityForResult().intent;
        FilePickerActivity picker = Host.next(playList);
        pick(picker, "Media");
        pick(picker, "notes.txt");
        // A text file does not close the picker.
        assertFalse(picker.isFinishing());
        pick(picker, "beach.jpg");
        // Hands the picker's result to the playlist as the system would on return.
        Shadows.shadowOf(playList).receiveResult(pickerIntent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        // The copied file gets a "ji" prefix, so its title is jibeach.jpg; the counter then reads
        // "0 / 1".
        assertEquals(List.of("jibeach.jpg"), titles(playList));
        assertEquals("0 / 1", ((TextView) playList.findViewById(R.id.countTV)).getText().toString());
        // A path delivered straight to onActivityResult is also checked, and an mkv is turned away
        // with a toast.
        playList.onActivityResult(Const.FILE_PICKER_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("result_file_path", new File(media, "clip.mkv").getPath()));
        assertEquals("Please add video or image", ShadowToast.getTextOfLatestToast());
        playList.saveData(List.of(new File(media, "notes.txt").getPath(), new File(media, "party.mp4").getPath()), null, false);
        File folder = playList.getPlaylistPath("test");
        // The saved list may land in either file, so whichever exists is read.
        File saved = new File(folder, "device.json").exists() ? new File(folder, "device.json") : new File(folder, "dummy_data.json");
        // This shows that a file that is no media does not stop the files after it from being
        // saved.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("party.mp4")); // the file after one that is no media
    }

    /**
     * Ticks every entry in the image picker and confirms with Done, then waits for the copies and
     * for three rows.
     */
    private PlayListActivity withThreeFiles() throws Exception {
        PlayListActivity playList = playOffline();
        playList.findViewById(R.id.addIV).performClick();
        PickerActivity picker = Host.next(playList);
        ListView list = listView(picker.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setItemChecked(i, true);
        }
        Host.click(picker, "Done");
        File folder = playList.getPlaylistPath("test");
        // Polls up to 100 times 20 ms, about 2 s, until three copies starting with "ji" exist in
        // the test folder.
        for (int i = 0; i < 100 && folder.list((dir, name) -> name.startsWith("ji")).length < 3; i++) {
            Thread.sleep(20); // the copies run in the background while the screen waits
        }
        Thread.sleep(100);
        // The main looper has not been idled yet, so the adapter must still be empty; rows may
        // appear only through work posted to the main thread.
        assertEquals(0, ((RecyclerView) playList.findViewById(R.id.playListRV)).getAdapter().getItemCount());
        Host.waitFor(() -> titles(playList).size() == 3);
        return playList;
    }

    @Test
    public void addIconAddsEveryTickedImageAndVideo() throws Exception {
        PlayListActivity playList = withThreeFiles();
        // A TreeSet sorts the titles, so this check ignores row order.
        assertEquals(List.of("jibeach.jpg", "jicity.png", "jiparty.mp4"), new ArrayList<>(new java.util.TreeSet<>(titles(playList))));
        assertTrue(new File(playList.getPlaylistPath("test"), "jiparty.mp4").exists());
    }

    @Test
    public void deleteOneDeleteAllAndReorder() throws Exception {
        PlayListActivity playList = withThreeFiles();
        row(playList, 0).performClick();
        // The negative button keeps the row, and the list still holds three.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<String> before = titles(playList);
        assertEquals(3, before.size());
        row(playList, 0).performClick();
        // The positive button removes the first row and its copied file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before.subList(1, 3), titles(playList));
        assertFalse(new File(playList.getPlaylistPath("test"), before.get(0)).exists());

        // A long click marks row 1 and a click on row 0 moves it there, so [x, y] becomes [y, x].
        row(playList, 1).performLongClick();
        row(playList, 0).performClick();
        assertEquals(List.of(before.get(2), before.get(1)), titles(playList));

        // Delete-all clears the list; afterwards delete shows "No data in playlist" and done asks
        // for media.
        playList.findViewById(R.id.deleteIV).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), titles(playList));
        playList.findViewById(R.id.deleteIV).performClick();
        assertEquals("No data in playlist", ShadowToast.getTextOfLatestToast());
        playList.findViewById(R.id.doneIV).performClick();
        assertEquals("Please add video or image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donePlaysTheListInItsOrderAfterAMove() throws Exception {
        PlayListActivity playList = withThreeFiles();
        // Moves the last row to the top before pressing done.
        row(playList, 2).performLongClick();
        row(playList, 0).performClick();
        List<String> shown = titles(playList);
        playList.findViewById(R.id.doneIV).performClick();
        MainActivityWithAutoDownload player = Host.next(playList);
        List<String> played = new ArrayList<>();
        for (com.dranorel.data.Asset asset : player.appData.device.playList.assets) {
            // Titles are file names, so each asset url is reduced to its file name for comparison.
            played.add(new File(asset.url).getName());
        }
        assertEquals(shown, played);
    }

    @Test
    public void playListAdapterKeepsEachRowsCheckWhenRowsAreReused() throws Exception {
        PlayListActivity playList = playOffline();
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            files.add(new File(media, "photo" + i + ".jpg"));
        }
        // A separate 500 by 300 RecyclerView is used, where not every row of the 20 fits at once.
        RecyclerView list = new RecyclerView(playList);
        list.setLayoutManager(new LinearLayoutManager(playList));
        // With no view cache, rows that scroll away are rebound straight away for new positions.
        list.setItemViewCacheSize(0); // rows scrolled away are reused at once
        list.setAdapter(new PlayListAdapter(playList, playList, files, true));
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 300);
        // Ticks row 0 through its row layout.
        list.getChildAt(0).findViewById(R.id.playListRL).performClick();
        // Scrolls to the end and back; each time every shown row must be checked only when its
        // adapter position is 0.
        for (int position : new int[]{19, 0}) {
            list.scrollToPosition(position);
            // No frames are drawn for a view outside a window, so each scroll needs its own
            // measure and layout.
            list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 500, 300);
            for (int i = 0; i < list.getChildCount(); i++) {
                int shown = list.getChildAdapterPosition(list.getChildAt(i));
                assertEquals(shown == 0, ((CheckBox) list.getChildAt(i).findViewById(R.id.playListCB)).isChecked());
            }
        }
        PlaylistData item = new PlaylistData();
        item.path = files.get(0);
        // Parcel round trip: the path written must be read back equal.
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start before reading.
        parcel.setDataPosition(0);
        assertEquals(files.get(0), PlaylistData.CREATOR.createFromParcel(parcel).path);
    }

    @Test
    public void backGoesToTheSplashAndSettingsIconToAbout() throws Exception {
        PlayListActivity playList = playOffline();
        playList.onBackPressed();
        SplashActivity splash = Host.next(playList);
        // Back from the playlist returns to a splash that shows its buttons.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnLL).getVisibility());
        playList.findViewById(R.id.goToSettingsIV).performClick();
        assertEquals(AboutActivity.class.getName(), Shadows.shadowOf(playList).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutPlaysShowsThePlaylistOpensSettingsAndUnregisters() throws Exception {
        // A stored playlist with a.png, the downloaded flag and a key make About act as on a
        // registered device.
        File folder = Host.localPlaylist("a.png");
        PrefStore store = new PrefStore(RuntimeEnvironment.getApplication());
        store.setBoolean("downloaded", true);
        store.saveString("authenticate_key", "DEMO1234");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.playBT).performClick();
        assertEquals(MainActivityWithAutoDownload.class.getName(), Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.settingsBT).performClick();
        assertEquals(SettingsNewActivity.class.getName(), Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.playListBT).performClick();
        PlayListActivity playList = Host.next(about);
        // Rows from the stored playlist keep their file names with no "ji" prefix.
        assertEquals(List.of("a.png"), titles(playList));
        playList.onBackPressed();
        AboutActivity back = Host.next(playList);
        // Unregister deletes the playlist files, clears the key and the path, and returns to the
        // splash.
        back.findViewById(R.id.unregisterBT).performClick();
        assertFalse(new File(folder, "a.png").exists());
        assertEquals(null, store.getString("authenticate_key"));
        assertEquals(null, store.getString("path"));
        SplashActivity splash = Host.next(back);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnLL).getVisibility());
    }
}
