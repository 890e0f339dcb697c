/*
 * Hands results that arrive at this ResultReceiver to a DownloadCallback set through setListener;
 * results arriving while no listener is set are dropped.
 */
package free.mp3.music.downloader.v3.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ResultCallbackReceiver extends ResultReceiver {

	private DownloadCallback listener;

	/**
	 * The handler picks the thread onReceiveResult runs on; with a null handler it runs directly
	 * inside send.
	 */
	public ResultCallbackReceiver(Handler handler) {
		super(handler);
	}

	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (listener != null) {
			listener.onResult(resultCode, resultData);
		}
	}

}
