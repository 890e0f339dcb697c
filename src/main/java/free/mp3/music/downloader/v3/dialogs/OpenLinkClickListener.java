/*
 * When clicked, opens the market page named by the second field of the owning PackageCheckTask's
 * config. That config must already have been fetched.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.view.View;

import free.mp3.music.downloader.v3.AppUtils;

class OpenLinkClickListener implements View.OnClickListener {

    final PackageCheckTask task;

    OpenLinkClickListener(PackageCheckTask packagechecktask)
    {
        task = packagechecktask;
    }

    @Override
    public void onClick(View view)
    {
        AppUtils.openMarket(task.owner, task.config[1]);
    }
}
