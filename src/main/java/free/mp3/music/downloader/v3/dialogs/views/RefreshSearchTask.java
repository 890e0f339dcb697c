/*
 * When run, passes a fixed string decoded by Base64Utils to showMessage on the owner of the given
 * ResultItemLongClickListener, and keeps no other state.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import free.mp3.music.downloader.v3.core.Base64Utils;

class RefreshSearchTask implements Runnable {
    final ResultItemLongClickListener owner;

    RefreshSearchTask(ResultItemLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The string is decoded again on each call to run, not once at construction.
        owner.owner.showMessage(Base64Utils.decodeString("GVm14a01HRnJOVlpOU0d4VVlteEtjMVV3V25kWlZscHhVbXRrYVdKSGVGaFpWVlV4V1ZVeFdHVkdiR0ZXVjJoNlYxWmFXbVF4WkhWVGJVWlhZWHBXUlZkc1dtdFZNV1JHVGxac1YySlhhRmhhVjNoaFRWWmFSbHBIY0ZCV2EwcFRWVVpSZDFCUlBUMD0="));
    }
}
