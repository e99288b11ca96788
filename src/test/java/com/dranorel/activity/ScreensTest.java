/*
 * Drives the settings and kiosk switches, both pin screens, the six-slide intro, the help video
 * and the invisible polling screen under Robolectric. Each test builds a live activity with
 * setup() and clicks its views. It then reads the outcome from shadows (the next started activity,
 * the latest toast or dialog, sent broadcasts) and from PrefStore. setUp stores isFirst as true
 * before every test. Where a screen posts delayed work, the main looper is advanced by hand.
 */
package com.dranorel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.VideoView;

import com.dranorel.Host;
import com.dranorel.R;
import com.dranorel.util.PrefStore;
import com.dranorel.util.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Store on the test application that tests seed before a screen starts and read back after
     * clicks.
     */
    private PrefStore store;

    @Before
    public void setUp() {
        store = new PrefStore(RuntimeEnvironment.getApplication());
        store.setBoolean("isFirst", true);
    }

    /**
     * Class name of the next queued activity start, read through the given activity's shadow.
     * getNextStartedActivity removes the intent it returns, so repeated calls step through the
     * starts in order. When none is left it returns null and getComponent throws.
     */
    private static String started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsSwitchesShowAndStoreTheirState() {
        // All three switches start on, so one click on each must store off for it.
        store.setValue("isPin", "on");
        store.setValue("isStretching", "on");
        store.setValue("checkFullScreen", "on");
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        SwitchView pin = settings.findViewById(R.id.pinSW);
        SwitchView stretching = settings.findViewById(R.id.stretchingSW);
        SwitchView fullScreen = settings.findViewById(R.id.toolbarSW);
        assertTrue(pin.isChecked() && stretching.isChecked() && fullScreen.isChecked());
        stretching.performClick();
        fullScreen.performClick();
        pin.performClick();
        assertEquals("off", store.getValue("isStretching"));
        assertEquals("off", store.getValue("checkFullScreen"));
        assertEquals("off", store.getValue("isPin"));
        // A second click on the pin switch, now off, must start PinNewActivity once one second of
        // posted main-looper work has run.
        pin.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PinNewActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // SystemActivity reads the same store and its pin switch must show unchecked, so the
        // second click above must have left isPin off.
        SystemActivity kiosk = Robolectric.buildActivity(SystemActivity.class).setup().get();
        SwitchView kioskPin = kiosk.findViewById(R.id.pinSW);
        assertFalse(kioskPin.isChecked());
        kioskPin.performClick();
        assertEquals(PinActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // started(kiosk) takes the next start off the queue, which must now be AboutActivity from
        // the back button.
        kiosk.findViewById(R.id.backIB).performClick();
        assertEquals(AboutActivity.class.getName(), started(kiosk));
    }

    @Test
    public void setAPin() {
        // Both pin screens run the same script, and isPin is reset to off at the top of each pass
        // so each pass checks the change from off to on afresh.
        for (Class<? extends BaseActivity> screen : new Class[]{PinNewActivity.class, PinActivity.class}) {
            store.setValue("isPin", "off");
            BaseActivity pinScreen = Robolectric.buildActivity(screen).setup().get();
            EditText pin = pinScreen.findViewById(R.id.pinET);
            pinScreen.findViewById(R.id.saveTV).performClick();
            // The two error toasts are compared in lower case, so only their wording is fixed; the
            // success toast below must match exactly.
            assertEquals("please enter pin", ShadowToast.getTextOfLatestToast().toLowerCase());
            // Two digits are below the four-digit minimum, so isPin must still be off afterwards.
            pin.setText("12");
            pinScreen.findViewById(R.id.saveTV).performClick();
            assertEquals("please enter minimum four digits", ShadowToast.getTextOfLatestToast().toLowerCase());
            assertEquals("off", store.getValue("isPin"));
            // Four digits must turn isPin on, store the digits under pin and finish the screen.
            pin.setText("4321");
            pinScreen.findViewById(R.id.saveTV).performClick();
            assertEquals("Pin successfully saved", ShadowToast.getTextOfLatestToast());
            assertEquals("on", store.getValue("isPin"));
            assertEquals("4321", store.getValue("pin"));
            assertTrue(pinScreen.isFinishing());
        }
        // Starts from both passes are queued together, and the earliest one still queued must be
        // SettingsNewActivity.
        assertEquals(SettingsNewActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introShowsSixSlidesThenDoneReturnsToTheSplash() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Reads child 0 of the first fragment's view, which in the AppIntroFragment stub is
            // the title TextView. Next is pressed only after the first five titles, and Done
            // follows the loop.
            titles.add(((android.widget.TextView) ((android.view.ViewGroup) intro.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0)).getText().toString());
            if (i < 5) {
                assertTrue(Host.click(intro, "Next"));
            }
        }
        assertEquals(List.of("Activate online playlist", "Download online activated playlist", "Play offline",
                "Manage media files in local playlist", "Try the sample data for demo", "Manage your device"), titles);
        assertTrue(Host.click(intro, "Done"));
        assertEquals(SplashActivity.class.getName(), started(intro));
    }

    @Test
    public void helpPlaysTheHelpVideoOrAsksForInternet() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time let the splash's delayed start-up step run before the help
        // icon is tapped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        splash.findViewById(R.id.helpIV).performClick();
        HelpActivity help = Host.next(splash);
        VideoView video = help.findViewById(R.id.videoViewVV);
        assertEquals("https://media.example/help.mp4", Shadows.shadowOf(video).getVideoURIString());
        // The loading dialog must already be up before the video reports it is prepared.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The shadow VideoView plays nothing, so the listeners the help screen registered are
        // called directly. Prepared must close the dialog once posted work runs, and completion
        // must finish the screen.
        Shadows.shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Shadows.shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(help.isFinishing());

        // With no active network, tapping help again must show the connect toast instead.
        Shadows.shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash.findViewById(R.id.helpIV).performClick();
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invisibleActivityAnnouncesPollingAndCloses() {
        InvisibleActivity invisible = Robolectric.buildActivity(InvisibleActivity.class).setup().get();
        // Setup alone must show the toast, make StartPolling the first broadcast of the test and
        // finish the screen, with no click involved.
        assertEquals("Contacting server...", ShadowToast.getTextOfLatestToast());
        assertEquals("eu.codebits.plasmas.action.StartPolling", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(invisible.isFinishing());
    }
}
