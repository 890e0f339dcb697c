/*
 * Robolectric tests of the main screen: the activity is started through the base class, driven by
 * clicks, tab clicks and key presses, then checked through the shared SettingsManager, the dialogs
 * ShadowDialog recorded, toasts and the intents the application started. Each test reads state the
 * app wrote itself, so a stored key is checked right after the click that should write it. Tests
 * that rebuild the activity with controller.recreate() reassign activity from controller.get()
 * before going on.
 */
package free.mp3.music.downloader.v3.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextSwitcher;
import android.widget.TextView;

import free.mp3.music.downloader.v3.AppTestBase;
import free.mp3.music.downloader.v3.AppUtils;
import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.core.PlaybackPanel;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.network.ConnectionState;
import free.mp3.music.downloader.v3.network.ConnectivityMonitor;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * The app writes to this same singleton, so a value it stores is visible here without any
     * reload.
     */
    private SettingsManager settings() {
        return SettingsManager.getInstance();
    }

    /**
     * Tab tags are the tab index as text, so tag "3" pairs with pager item 3, as the tests below
     * check.
     */
    private String currentTab() {
        return PlaybackPanel.getInstance().tabHost.getCurrentTabTag();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewPager);
    }

    private View controls() {
        return activity.findViewById(R.id.playerUi);
    }

    /**
     * Down and then up, as a real key press arrives; idle() runs what the handlers posted, so
     * asserts see the result.
     */
    private void pressKey(int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** The settings row whose checkbox has this id. */
    private View settingsRow(int checkBoxId) {
        // The checkbox's parent is the clickable row, and clicking the row toggles the box and
        // stores the setting.
        return (View) activity.findViewById(checkBoxId).getParent();
    }

    @Test
    public void appStartsToFiveTabsWithTheLicenceDialog() {
        start();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        String titles = "";
        // Each title is followed by a space, so the expected string ends with one too.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles += ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText() + " ";
        }
        assertEquals("Welcome Search Player Downloads Settings ", titles);
        assertNotNull(dialog("License Agreement"));
    }

    @Test
    public void licenceShowsOnEachResumeUntilAccepted() {
        start();
        Dialog first = dialog("License Agreement");
        // Resuming shows a second licence dialog while the first is still open, which the identity
        // check below relies on.
        controller.pause().resume();
        idle();
        Dialog second = dialog("License Agreement");
        assertTrue(second != first && first.isShowing());

        // Accepting stores both the terms key and the ad hint key.
        click(second.findViewById(R.id.btnPositive));
        assertFalse(second.isShowing());
        assertTrue(settings().getBoolean(SettingsManager.termsAgreedKey, false));
        assertTrue(settings().getBoolean(SettingsManager.adHintKey, false));

        // The first dialog is closed by hand, so no licence dialog is left open when the next
        // resume is checked.
        first.dismiss();
        controller.pause().resume();
        idle();
        assertNull(dialog("License Agreement"));
    }

    @Test
    public void decliningTheLicenceEndsTheProcess() {
        start();
        click(dialog("License Agreement").findViewById(R.id.btnNegative));
        // ShadowProcess only records the kill of our own pid, so the test keeps running and can
        // check the key was not stored.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(settings().getBoolean(SettingsManager.termsAgreedKey, false));
    }

    @Test
    public void tabsPagerAndPlayerControlsFollowEachOther() {
        startAccepted();
        // An accepted start opens on tab 1, and the pager follows the tab host.
        assertEquals("1", currentTab());
        assertEquals(1, pager().getCurrentItem());

        clickTab(2);
        assertEquals(2, pager().getCurrentItem());
        assertEquals(View.VISIBLE, controls().getVisibility());

        clickTab(3);
        assertEquals("3", currentTab());
        assertEquals(View.GONE, controls().getVisibility());

        // Moving the pager moves the tab host back, so the two stay in step either way.
        pager().setCurrentItem(0);
        idle();
        assertEquals("0", currentTab());

        // The setting is written straight to SettingsManager; switching to tab 4 then shows the
        // controls there, where they would stay hidden without it.
        settings().putBoolean(SettingsManager.musicPlayerKey, true);
        clickTab(4);
        assertEquals(View.VISIBLE, controls().getVisibility());

        pressKey(KeyEvent.KEYCODE_SEARCH);
        assertEquals("1", currentTab());
    }

    @Test
    public void welcomeButtonsOpenSearchAndSettings() {
        startAccepted();
        clickTab(0);
        // The welcome buttons are found by position under the like-us button's parent: child 1
        // opens settings (tab 4) and child 0 opens search (tab 1).
        ViewGroup welcome = (ViewGroup) activity.findViewById(R.id.btnLikeUs).getParent();
        click(welcome.getChildAt(1));
        assertEquals("4", currentTab());
        click(welcome.getChildAt(0));
        assertEquals("1", currentTab());
    }

    @Test
    public void savedStateReopensTheTab() {
        startAccepted();
        clickTab(3);
        // recreate() saves and restores the instance state, and idle() lets the restored tab and
        // pager item settle before the check.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("3", currentTab());
        assertEquals(3, pager().getCurrentItem());
    }

    @Test
    public void searchHintShowsUntilAnswered() {
        startAccepted();
        // The hint opens with the accepted start on tab 1; its positive button stores searchKey as
        // false, so coming back to tab 1 shows no hint.
        click(dialog("Good to know").findViewById(R.id.btnPositive));
        assertFalse(settings().getBoolean(SettingsManager.searchKey, true));
        clickTab(0);
        clickTab(1);
        assertNull(dialog("Good to know"));
    }

    @Test
    public void searchHintSettingsButtonOpensSettings() {
        startAccepted();
        Dialog hint = dialog("Good to know");
        // The negative button closes the hint and jumps to settings, and the hint also stays away
        // afterwards.
        click(hint.findViewById(R.id.btnNegative));
        assertFalse(hint.isShowing());
        assertEquals("4", currentTab());
        clickTab(1);
        assertNull(dialog("Good to know"));
    }

    @Test
    public void backKeyAsksThenSwitchesToTheTabBefore() {
        startAccepted();
        clickTab(3);
        clickTab(2);
        // Tabs visited were 3 then 2; back asks first, and the positive answer returns to tab 3.
        pressKey(KeyEvent.KEYCODE_BACK);
        click(dialog("Do you want to leave the app?").findViewById(R.id.btnPositive));
        assertEquals("3", currentTab());

        // Clearing the recorded dialogs makes the null check below see only a dialog opened by the
        // next key press.
        ShadowDialog.reset();
        clickTab(0);
        // Once answered, back from tab 0 returns to tab 3 with no question and does not finish the
        // activity.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertNull(dialog("Do you want to leave the app?"));
        assertEquals("3", currentTab());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyLeaveAppLeavesNowAndLater() {
        startAccepted();
        pressKey(KeyEvent.KEYCODE_BACK);
        // The negative answer leaves at once and stores leaveAppWithConfirmKey, so later back
        // presses leave too.
        click(dialog("Do you want to leave the app?").findViewById(R.id.btnNegative));
        assertTrue(activity.isFinishing());
        assertTrue(settings().getBoolean(SettingsManager.leaveAppWithConfirmKey, false));
    }

    @Test
    public void leaveSettingDecidesTheBackKeyLater() {
        startAccepted();
        clickTab(4);
        // The settings row stores askLeaveAppWithConfirmKey as false, after which back finishes
        // without any dialog.
        click(settingsRow(R.id.cbSettingsLeaveAppWithC));
        assertTrue(((CheckBox) activity.findViewById(R.id.cbSettingsLeaveAppWithC)).isChecked());
        assertFalse(settings().getBoolean(SettingsManager.askLeaveAppWithConfirmKey, true));
        pressKey(KeyEvent.KEYCODE_BACK);
        assertNull(dialog("Do you want to leave the app?"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsRowsToggleAndApplyAtOnce() {
        startAccepted();
        clickTab(4);
        // Full screen is applied to the window flags at the click itself, and a second click
        // clears them.
        click(settingsRow(R.id.cbSettingsFullScreen));
        assertTrue(settings().getBoolean(SettingsManager.fullScreenKey, false));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        click(settingsRow(R.id.cbSettingsFullScreen));
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The music player row shows and hides the controls right away, even on the settings tab.
        click(settingsRow(R.id.cbSettingsMusicPlayer));
        assertEquals(View.VISIBLE, controls().getVisibility());
        click(settingsRow(R.id.cbSettingsMusicPlayer));
        assertEquals(View.GONE, controls().getVisibility());

        // The artist-subfolder box starts checked, so one click clears it and stores false.
        click(settingsRow(R.id.cbSettingsCreateArtistSubfolder));
        assertFalse(((CheckBox) activity.findViewById(R.id.cbSettingsCreateArtistSubfolder)).isChecked());
        assertFalse(settings().getBoolean(SettingsManager.createArtistSubfolderKey, true));

        controller.recreate();
        activity = controller.get();
        idle();
        // After recreate the full-screen value read back is off from the second click, so one
        // click turns the flag on again with its listener still attached.
        click(settingsRow(R.id.cbSettingsFullScreen));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void searchBarSettingsPickTheLayoutWhenPagesAreBuiltAgain() {
        startAccepted();
        clickTab(4);
        click(settingsRow(R.id.cbSettingsSearchBarBottom));
        click(settingsRow(R.id.cbSettingsPlayerSearchBarBottom));
        // The bar position is chosen only when pages are built, so the activity is recreated
        // before the pages are checked.
        controller.recreate();
        activity = controller.get();
        idle();
        clickTab(1);
        ViewGroup searchPage = (ViewGroup) activity.findViewById(R.id.searchResult).getParent();
        assertTrue(searchPage.getChildAt(0).findViewById(R.id.searchText) != null);
        clickTab(2);
        ViewGroup playerPage = (ViewGroup) activity.findViewById(R.id.MusicList).getParent();
        assertTrue(playerPage.getChildAt(0).findViewById(R.id.searchText) != null);
    }

    @Test
    public void searchLimitSliderStoresThirtyPlusPosition() {
        startAccepted();
        clickTab(4);
        SeekBar slider = activity.findViewById(R.id.sbSearchLimit);
        assertEquals(20, slider.getProgress());
        // The stored value is 30 plus the slider position: the default position 20 stands for 50,
        // and position 21 stores and shows 51.
        slider.setProgress(21);
        idle();
        assertEquals(51, settings().getInt(SettingsManager.searchLimitKey, 0));
        assertEquals("51", ((TextView) activity.findViewById(R.id.tvSearchLimitValue)).getText().toString());
    }

    @Test
    public void folderFieldsShareTheDownloadFolder() {
        startAccepted();
        clickTab(4);
        EditText download = activity.findViewById(R.id.etDownloadFolder);
        EditText player = activity.findViewById(R.id.etPlayerFolder);
        assertEquals("mp3REVOLUTION", download.getText().toString());
        assertEquals("mp3REVOLUTION", player.getText().toString());

        download.requestFocus();
        // Typing mirrors into the player field at once, but the setting is stored only when focus
        // leaves the field.
        download.setText("Tunes");
        assertEquals("Tunes", player.getText().toString());
        player.requestFocus();
        idle();
        assertEquals("Tunes", settings().getString(SettingsManager.downloadFolderKey, null));
        assertTrue(AppUtils.getDownloadDirectory(activity).endsWith("/Tunes"));

        // A name with a slash is refused on focus loss: a toast, the old name back in the field,
        // and the stored folder unchanged.
        player.setText("a/b");
        download.requestFocus();
        idle();
        assertEquals("Don't do fancy things!", ShadowToast.getTextOfLatestToast());
        assertEquals("Tunes", player.getText().toString());
        assertEquals("Tunes", settings().getString(SettingsManager.downloadFolderKey, null));
    }

    @Test
    public void emptyFolderNameIsRestoredAndALaterOneStored() {
        startAccepted();
        clickTab(4);
        EditText download = activity.findViewById(R.id.etDownloadFolder);
        download.requestFocus();
        // An empty name is refused as well: the default name returns and focus stays on the
        // download field.
        download.setText("");
        EditText player = activity.findViewById(R.id.etPlayerFolder);
        player.requestFocus();
        idle();
        assertEquals("Don't do fancy things!", ShadowToast.getTextOfLatestToast());
        assertEquals("mp3REVOLUTION", download.getText().toString());
        assertTrue(download.hasFocus());

        // A valid name on the next focus change is stored as usual.
        download.setText("Tracks");
        player.requestFocus();
        idle();
        assertEquals("Tracks", settings().getString(SettingsManager.downloadFolderKey, null));
    }

    @Test
    public void rateUsYesStoresAndOpensTheMarket() {
        startAccepted();
        clickTab(0);
        click(activity.findViewById(R.id.btnRateUs));
        Dialog rate = ShadowDialog.getLatestDialog();
        click(rate.findViewById(R.id.btnYes));
        assertFalse(rate.isShowing());
        assertTrue(settings().getBoolean(SettingsManager.rateAppKey, false));
        // getNextStartedActivity takes the oldest started intent from the application's queue,
        // which here is the store page.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=free.mp3.music.downloader.v3", market.getDataString());
    }

    @Test
    public void rateUsNoStoresAndLaterComesBack() {
        startAccepted();
        clickTab(0);
        click(activity.findViewById(R.id.btnRateUs));
        Dialog rate = ShadowDialog.getLatestDialog();
        // "Later" closes the dialog without storing the rating key.
        click(rate.findViewById(R.id.btnLater));
        assertFalse(rate.isShowing());
        assertFalse(settings().getBoolean(SettingsManager.rateAppKey, false));
        // Advancing the main looper's clock by five minutes and one second runs the delayed post
        // that shows the same dialog again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertTrue(rate.isShowing());
        // "No" stores the rating key just as "Yes" does, so the dialog is not offered again.
        click(rate.findViewById(R.id.btnNo));
        assertFalse(rate.isShowing());
        assertTrue(settings().getBoolean(SettingsManager.rateAppKey, false));
    }

    @Test
    public void likeUsSendsAViewIntent() {
        startAccepted();
        clickTab(0);
        click(activity.findViewById(R.id.btnLikeUs));
        // The address is one of the app's hidden strings, so only the intent's kind is checked.
        Intent like = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertNotNull(like.getData());
    }

    @Test
    public void connectivityReceiverFollowsTheNetwork() {
        startAccepted();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first broadcast sees Robolectric's default active network, which is connected.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(ConnectionState.CONNECTED, ConnectivityMonitor.getState());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(ConnectionState.NOT_CONNECTED, ConnectivityMonitor.getState());

        // After the activity is destroyed its receiver is unregistered, so the connected broadcast
        // below leaves the state at NOT_CONNECTED.
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(ConnectionState.NOT_CONNECTED, ConnectivityMonitor.getState());
    }

    @Test
    public void eventsShowInTheBarAndList() {
        startAccepted();
        View bar = activity.findViewById(R.id.GlobalProgress);
        TextSwitcher text = activity.findViewById(R.id.GlobalProgressText);
        // showEvent switches the TextSwitcher to the newest event's text.
        PlaybackPanel.getInstance().showEvent(R.string.task_search);
        idle();
        assertEquals("Searching…", ((TextView) text.getCurrentView()).getText().toString());
        PlaybackPanel.getInstance().showEvent(R.string.task_write_id3);
        idle();
        assertEquals("Writing tags…", ((TextView) text.getCurrentView()).getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());

        // A click on the bar lists every ongoing event, newest first.
        click(bar);
        assertEquals("ongoing events:\n- Writing tags…\n- Searching…", ((TextView) text.getCurrentView()).getText().toString());

        // The bar stays while any event remains and hides with the text only when the last one is
        // hidden.
        PlaybackPanel.getInstance().hideEvent(R.string.task_search);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        PlaybackPanel.getInstance().hideEvent(R.string.task_write_id3);
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void updateCheckRunsAfterThirtySecondsWithoutADialog() {
        AtomicInteger tasks = new AtomicInteger();
        // The executor counts AsyncTask runs and runs each at once on the calling thread, so the
        // delayed update check can be timed exactly.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            task.run();
        });
        startAccepted();
        int before = ShadowDialog.getShownDialogs().size();
        // Nothing runs in the first 29 seconds; two more seconds pass the 30-second mark and start
        // exactly one task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, tasks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertEquals(1, tasks.get());
        // The check itself opens no dialog.
        assertEquals(before, ShadowDialog.getShownDialogs().size());

        // A reply of version, package and force flag, without the package list section.
        PackageCheckTask check = new PackageCheckTask(activity);
        // handleConfig is called directly with a prepared reply, and that reply makes it show
        // exactly one dialog.
        check.config = new String[] {"2", activity.getPackageName(), "1"};
        check.handleConfig(true);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }
}
