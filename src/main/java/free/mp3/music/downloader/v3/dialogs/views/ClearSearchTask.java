/*
 * When run, shows a fixed message, decoded from a stored string by Base64Utils, through
 * showMessage on the owner of the given ResultItemLongClickListener.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import free.mp3.music.downloader.v3.core.Base64Utils;

class ClearSearchTask implements Runnable {
    final ResultItemLongClickListener owner;

    ClearSearchTask(ResultItemLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.showMessage(Base64Utils.decodeString("DVWtjNU0ySnRlSFpaVjFGbll6TlNhR051VW14YVFUMDk="));
    }
}
