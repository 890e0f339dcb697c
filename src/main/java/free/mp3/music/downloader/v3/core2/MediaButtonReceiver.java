package free.mp3.music.downloader.v3.core2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Turns headphone removal and media keys into service actions. Each is sent as an intent that
 * carries only an action string.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // Headphones were unplugged: pause right away so the audio doesn't continue on the speaker.
            Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
            // Pauses only if something is playing; see MusicService.pause.
            context.startService(new Intent("free.mp3.music.downloader.v3.player.action.PAUSE"));
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // check if it was the button press that caused this. If that's not done,
            // the following actions will be taken twice, since the event is fired on both
            // button press and button release.
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        context.startService(new Intent("free.mp3.music.downloader.v3.player.action.SKIP"));
                        break;
                    // STOP stops and releases the player only while Playing or Paused.
                    case KeyEvent.KEYCODE_MEDIA_STOP: {
                        context.startService(new Intent("free.mp3.music.downloader.v3.player.action.STOP"));
                        break;
                    }
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        context.startService(new Intent("free.mp3.music.downloader.v3.player.action.TOGGLE_PLAYBACK"));
                        break;
                    // Previous maps to REWIND, which restarts the current song rather than moving
                    // back a track.
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        context.startService(new Intent("free.mp3.music.downloader.v3.player.action.REWIND"));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
