/*
 * Makes Robolectric's check on implicit service intents depend on the test application's target
 * SDK level.
 */
package free.mp3.music.downloader.v3.device;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A phone takes implicit service intents from apps that target SDK 20 or lower; Robolectric's
 * context refuses them whatever the target. This shadow (named in robolectric.properties) keeps
 * the phone's rule; the intents are still only recorded.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceContextImpl extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent intent) {
        // The target level is read from the running application at each call; LOLLIPOP or later
        // gets the stock check, and lower targets skip it.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }
}
