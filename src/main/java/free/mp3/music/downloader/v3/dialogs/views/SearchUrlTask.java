/*
 * Builds a message from two decoded fixed strings around the length of the track's file name and
 * shows it through the owner of the given ResultItemLongClickListener. The track and listener are
 * fixed at construction, but the file name is read only when run is called, so the message
 * reflects its length at that time.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import free.mp3.music.downloader.v3.core.Base64Utils;
import free.mp3.music.downloader.v3.core.Track;

class SearchUrlTask implements Runnable {
    final ResultItemLongClickListener owner;
    final Track info;

    SearchUrlTask(ResultItemLongClickListener owner, Track info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        String msg = Base64Utils.decodeString("8Vm0wd2VFNUdXWGxTV0dSUFZsZG9WVmxVU2xOalJsWjBUVlJTVjJKSGVIcFpWV00xVmtVeFYxZHVhRlpXYkVwSVdWUktTMU5HVm5WalJtaG9UVlpWZUZkV1kzaFNiVlpZVm10YWFsSnRVbGhhVjNSR1pVWlplRmR0UmxkaVZrWTBWa2MxVjFadFNrbFJiR2hhWWtaV05GUnJXbXRXTVZwMFpFWlNUbFpZUWtsV1Z6QXhWVEZTYzFkWWJHaFNiV2hXVm10V2QyUnNjRmhsUjNSWVVsUkdTbGxWV2s5VWJVcEdZMFZzV0ZaRlNtaFdWRVpTWlVaT2MxWnNaR2hOVm5Cb1ZtMTBWMlJ0Vm5OalJWWlRZWHBzV0Zsc1ZtRlNNVkY0V2toT1ZXSlZWalZhU0hCTFZqSktWVkZZYUZkU1JWcDZWbXBHUzFkV2NFZFZiV3hwVTBWS1lWWnRNSGRsUjBsNVVtdGthVk5GY0ZoWmJYTXhWbFpXY1ZKdFJsUldia0pYVjJ0b2ExWlhSalpTYTFwV1lsUldXRll3WkVabFJtUjFVMnh3YUdFelFrbFdWRUpoVkRKU1YxSnVUbFJpUjJoVVZGY3hiMVZXV1hoWGJYQnNVakJXTlZVeU5VOVpWa3B6VjJ4V1dtSkdTbnBaYWtaWFkxWkdWVkpyTlZOaVJtOTNWa1phYjJFeVJrWk5WbHBwVWtaS1dGUlhOVU5YUmxsNVl6TmtiRll4UmpaWk1GcHJWVEF3ZUZOc1JsaGhNVnBvVmtSS1QxWXhUblZWYlhSVFlUTkNVRlpYZUc5Uk1ERnpWMWhzYTFKdFVsWlVWbFpYVFRGU1YxWnRPVlpOYTFZMVdWVmFiMVl5Um5KalJsSmFUVVp3YUZwR1pFOVRWbEp5VGxaT2FWWnJiekpXYWtadlpERkplRlZ1VGxSaVIyaHpWV3hrTkZsV2JGVlNhM1JUVW14V05WcFZWbmRpUmxsM1YydHNWVTFXY0ROV1IzTjRaRmRHUmxWc1pGZFdia0pJVmtSR1lWRXhWbk5SYkZaT1VrUkJPUT09");
        // The int length is appended as decimal text by string concatenation; for a file name of
        // 12 characters the digits 12 sit between the two decoded parts.
        msg += info.getFileName().length();
        msg += Base64Utils.decodeString("GVmxSR1YyRXhVWGxUV0docFVtMTRWVmxzWkc5WlZsSlZVbXQwYWsxWGREVlViRlV4WVRGV1ZVMUVhejA9");
        owner.owner.showMessage(msg);
    }
}
