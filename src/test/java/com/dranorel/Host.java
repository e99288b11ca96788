/*
 * Drives Robolectric activities the way the system and a user would. It builds the activity that
 * another one last started, and pumps the main looper until a condition holds or about ten seconds
 * pass. It writes a playlist folder with one file per asset and a device.json listing them. It
 * prints or clicks text found by walking an activity's view tree depth-first from the window's
 * decor view. The methods keep no shared state, so tests may call them in any order.
 */
package com.dranorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What the host (the system and the user) does in the tests and the start. */
public class Host {

    /** Builds the activity that the given one started last, with its intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the recorded intent, so the next call for the same
        // activity sees the following start; when nothing was started the intent is null and
        // getComponent throws NullPointerException.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The class is loaded by the name in the intent's component, and the intent is passed on
        // so the new activity can read its extras; setup() takes it through create, start and
        // resume before it is returned, and a T that does not match fails with ClassCastException
        // at the caller.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Runs the main looper, with a short sleep for the server's answers and downloads, until done() holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so at most 200 rounds of 50 ms, about 10 s,
        // are spent; on timeout the method returns quietly and the caller's own assertions must
        // catch it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs whatever the last round or a condition met at once left posted to the
        // main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Writes the local playlist (folder test/, device.json) that the player reads, one asset per file. */
    public static File localPlaylist(String... names) throws IOException {
        // Every call writes into the same test folder under external storage, so files from an
        // earlier call stay unless a test removes them.
        File folder = new File(Environment.getExternalStorageDirectory(), "dranoRel - Digital Signage/test");
        folder.mkdirs();
        StringBuilder assets = new StringBuilder();
        for (String name : names) {
            File file = new File(folder, name);
            // Each asset file holds a single byte.
            Files.write(file.toPath(), new byte[]{1});
            // The id is the builder's length at that moment, so the first asset gets "0" and later
            // ones get a character count rather than an index; names ending in .mp4 get type 2 and
            // all others type 1, each with the absolute path as url and times 0 to 5.
            assets.append(assets.length() == 0 ? "" : ",").append("{\"id\":\"").append(assets.length()).append("\",\"title\":\"").append(name)
                    .append("\",\"gallery_photo_type_id\":").append(name.endsWith(".mp4") ? 2 : 1).append(",\"url\":\"").append(file)
                    .append("\",\"start_time\":\"0\",\"end_time\":\"5\",\"time\":\"null\"}");
        }
        // The assets array is wrapped in a device with id "0", title test and an empty activation
        // key, and written over any earlier device.json.
        Files.write(new File(folder, "device.json").toPath(), ("{\"device\":{\"id\":\"0\",\"title\":\"test\",\"activation_key\":\"\","
                + "\"playlist\":{\"title\":\"test\",\"assets\":[" + assets + "]}}}").getBytes());
        return folder;
    }

    /**
     * Prints the activity's simple class name as a header, then each visible, non-empty TextView
     * in tree order, which includes button labels because Button extends TextView.
     */
    public static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        texts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped without
        // being inspected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static boolean click(Activity activity, String text) {
        return click(activity.getWindow().getDecorView(), text);
    }

    private static boolean click(View view, String text) {
        // Only an exact text match counts, and visibility is not checked; performClick returns
        // false when the view has no click listener, and the loop above then goes on to later
        // matching views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False means no match had a click listener, or nothing matched at all.
        return false;
    }
}
