package free.mp3.music.downloader.v3.core2;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses during ringing or active calls and resumes afterwards.
 */
class PhoneStateHandler extends PhoneStateListener {
    final MusicService service;

    PhoneStateHandler(MusicService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String ignored) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (service.mediaPlayer != null && service.state == PlaybackState.Playing) {
                    service.pause();
                    // Only a song that was playing is marked, so a song the user paused before
                    // the call stays paused when the call ends.
                    service.resumeAfterCall = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (service.mediaPlayer != null && service.resumeAfterCall) {
                    // phone idle. Start playing.
                    service.resumeAfterCall = false;
                    service.resume();
                }
                break;
        }
    }
}
