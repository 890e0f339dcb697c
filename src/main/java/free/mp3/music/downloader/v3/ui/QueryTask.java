/*
 * Runs a music query on a worker thread and hands the resulting cursor to a TrackCursorAdapter.
 * runQuery uses only the first query string. onCursorLoaded then swaps the cursor in with
 * changeCursor on the UI thread and broadcasts a REFRESHUI action with code 4.
 */
package free.mp3.music.downloader.v3.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core2.MusicRetriever;

class QueryTask extends AsyncTask {

	final TrackCursorAdapter owner;

	QueryTask(TrackCursorAdapter owner) {
		this.owner = owner;
	}

	protected Cursor runQuery(String... query) {
		return MusicRetriever.getInstance().queryMusic(query[0]);
	}

	protected void onCursorLoaded(Cursor c) {
		// Hand the new cursor to the adapter
		owner.changeCursor(c);
		Bundle b = new Bundle();
		b.putString("ACTION", "REFRESHUI");
		ResultBroadcaster.dispatch(4, b);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runQuery((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onCursorLoaded((Cursor) result);
	}

}
