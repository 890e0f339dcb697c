/*
 * Ends the app's own process when the bound view is clicked. If killProcess throws, the exception
 * message is reported to EasyTracker instead.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.os.Process;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

class ExitClickListener implements View.OnClickListener {

    final MainActivity owner;

    ExitClickListener(MainActivity owner1) {
        owner = owner1;
    }

    @Override
    public void onClick(View view) {
        try {
            Process.killProcess(Process.myPid());
        }
        catch (Exception exception) {
            EasyTracker.getTracker().trackException(exception.getMessage(), false);
        }
    }
}
