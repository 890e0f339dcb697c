/*
 * Tests extend this to drive MainActivity under Robolectric: start or startAccepted builds and
 * resumes the activity, the click helpers drain the paused main looper so posted work has run
 * before assertions, and waitUntil covers work done on real background threads. After each test,
 * dropProcessState tears the activity down and then resets the app's static singletons, flags and
 * lists by reflection.
 */
package free.mp3.music.downloader.v3;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import free.mp3.music.downloader.v3.dialogs.MainActivity;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the phone does and gives each test a fresh process: the app's static state is
 * dropped after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * setup() takes the activity through create, start and resume and makes it visible; idle then
     * runs whatever those callbacks posted to the main looper.
     */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity = controller.get();
    }

    /** Starts the app and accepts the licence as a user does. */
    protected MainActivity startAccepted() {
        start();
        // Expects the licence dialog to be showing after start; if it is not, dialog returns null
        // and this line throws.
        dialog("License Agreement").findViewById(R.id.btnPositive).performClick();
        idle();
        return activity;
    }

    protected static void idle() {
        // Robolectric's paused looper runs queued messages only when asked; this runs everything
        // due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Example: a condition that turns true after 300 ms is seen within about 10 ms of it;
        // after 15 s the test fails, naming what it waited for.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping gives the background threads real time, since idle only serves the main
                // thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The newest showing app dialog (MessageDialog layout) with this title, or null. */
    protected static Dialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back, so a title shown twice finds the latest copy;
        // dialogs without a txtTitle view are passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            TextView titleView = d.findViewById(R.id.txtTitle);
            if (d.isShowing() && titleView != null && title.equals(titleView.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    protected void clickTab(int index) {
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        idle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list and returns the content of the song panel it opens. */
    protected static View openPanel(ListView list, int position) {
        // getChildAt counts only rows on screen, so position 5 with first visible 3 is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    @After
    public void dropProcessState() throws Exception {
        // Pausing, stopping and destroying first lets the activity's own teardown run before the
        // statics it may use are wiped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (String name : new String[] {"core.SettingsManager", "core.PlaybackPanel", "core.DownloadManager",
                "core.DownloadManager2", "core2.MusicRetriever", "sdk.ImageLoader"}) {
            // Nulling each class's instance field makes the next use build a new singleton.
            setStatic(name, "instance", null);
        }
        setStatic("network.ConnectivityMonitor", "registered", false);
        setStatic("network.ConnectivityMonitor", "state", free.mp3.music.downloader.v3.network.ConnectionState.UNKNOWN);
        // These static collections are cleared in place rather than replaced, so code holding a
        // reference to one sees it empty.
        for (String[] list : new String[][] {{"core.ResultBroadcaster", "listeners"}, {"core.DownloadFinisher", "downloads"},
                {"download.DownloadService", "activeDownloads"}, {"dialogs.views.DownloadsFragment", "results"}}) {
            ((Collection<?>) field(list[0], list[1]).get(null)).clear();
        }
    }

    private static Field field(String className, String name) throws Exception {
        // Names are relative to the app's base package; setAccessible lets private fields be read
        // and written.
        Field f = Class.forName("free.mp3.music.downloader.v3." + className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }
}
