package free.mp3.music.downloader.v3.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TabWidget;
import android.widget.TextView;

import free.mp3.music.downloader.v3.AppTestBase;
import free.mp3.music.downloader.v3.R;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    @Test
    public void appStartsToFiveTabsWithTheLicenceDialog() {
        start();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles += ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText() + " ";
        }
        assertEquals("Welcome Search Player Downloads Settings ", titles);
        assertNotNull(dialog("License Agreement"));
    }
}
