package free.mp3.music.downloader.v3.device;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps a child index of its own, which ViewSwitcher's
 * getNextView does not read, so every second TextSwitcher text lands in the hidden view. This empty
 * shadow (named in robolectric.properties) lets the platform's ViewAnimator run, as on a phone.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
