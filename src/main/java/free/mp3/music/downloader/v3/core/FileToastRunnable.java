/*
 * Shows a long toast in the given view's context. Its text joins a string from
 * Base64Utils.decodeString, the character count of the song's file name, and a second decoded
 * string.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;
import android.widget.Toast;

class FileToastRunnable implements Runnable {

	final SongInfoPanel row;
	/**
	 * Supplies only the Context the toast is shown in.
	 */
	final View view;

	FileToastRunnable(SongInfoPanel row, View view) {
		this.row = row;
		this.view = view;

	}

	/**
	 * Toast.makeText needs a thread with a Looper, such as the UI thread, so this runnable has to
	 * be executed there; a null song or file name makes it throw NullPointerException.
	 */
	@Override
	public void run() {

		Toast.makeText(
				view.getContext(),
				Base64Utils
						.decodeString("8Vm0wd2VFNUdXWGxTV0dSUFZsZG9WVmxVU2xOalJsWjBUVlJTVjJKSGVIcFpWV00xVmtVeFYxZHVhRlpXYkVwSVdWUktTMU5HVm5WalJtaG9UVlpWZUZkV1kzaFNiVlpZVm10YWFsSnRVbGhhVjNSR1pVWlplRmR0UmxkaVZrWTBWa2MxVjFadFNrbFJiR2hhWWtaV05GUnJXbXRXTVZwMFpFWlNUbFpZUWtsV1Z6QXhWVEZTYzFkWWJHaFNiV2hXVm10V2QyUnNjRmhsUjNSWVVsUkdTbGxWV2s5VWJVcEdZMFZzV0ZaRlNtaFdWRVpTWlVaT2MxWnNaR2hOVm5Cb1ZtMTBWMlJ0Vm5OalJWWlRZWHBzV0Zsc1ZtRlNNVkY0V2toT1ZXSlZWalZhU0hCTFZqSktWVkZZYUZkU1JWcDZWbXBHUzFkV2NFZFZiV3hwVTBWS1lWWnRNSGRsUjBsNVVtdGthVk5GY0ZoWmJYTXhWbFpXY1ZKdFJsUldia0pYVjJ0b2ExWlhSalpTYTFwV1lsUldXRll3WkVabFJtUjFVMnh3YUdFelFrbFdWRUpoVkRKU1YxSnVUbFJpUjJoVVZGY3hiMVZXV1hoWGJYQnNVakJXTlZVeU5VOVpWa3B6VjJ4V1dtSkdTbnBaYWtaWFkxWkdWVkpyTlZOaVJtOTNWa1phYjJFeVJrWk5WbHBwVWtaS1dGUlhOVU5YUmxsNVl6TmtiRll4UmpaWk1GcHJWVEF3ZUZOc1JsaGhNVnBvVmtSS1QxWXhUblZWYlhSVFlUTkNVRlpYZUc5Uk1ERnpWMWhzYTFKdFVsWlVWbFpYVFRGU1YxWnRPVlpOYTFZMVdWVmFiMVl5Um5KalJsSmFUVVp3YUZwR1pFOVRWbEp5VGxaT2FWWnJiekpXYWtadlpERkplRlZ1VGxSaVIyaHpWV3hrTkZsV2JGVlNhM1JUVW14V05WcFZWbmRpUmxsM1YydHNWVTFXY0ROV1IzTjRaRmRHUmxWc1pGZFdia0pJVmtSR1lWRXhWbk5SYkZaT1VrUkJPUT09")
						+ row.song.getFileName().length()

						+ Base64Utils
								.decodeString("GVmxSR1YyRXhVWGxTV0docFVtMTRWVmxzWkc5WlZsSlZVbXQwYWsxWGREVlViRlV4WVRGV1ZVMUVhejA9"),
				Toast.LENGTH_LONG).show();

	}

}
