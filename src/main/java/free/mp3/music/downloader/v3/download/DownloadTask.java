/*
 * Downloads one track as an AsyncTask: onPreExecute takes the service's Wi-Fi lock and registers
 * the track as active, doInBackground streams the URL into a file under the artist's music folder,
 * and onPostExecute unregisters it and shows a toast chosen by the result and a fail reason. While
 * bytes are copied, a ProgressTicker posted to the service handler calls reportProgress once a
 * second, passing the file's current length to the track. Failures set failReason to space,
 * internetProvider or file, or leave it empty for other errors, and delete the partial file.
 */
package free.mp3.music.downloader.v3.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.DownloadFinisher;
import free.mp3.music.downloader.v3.core.MediaScanner;
import free.mp3.music.downloader.v3.core.MediaUtils;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
	final DownloadService service;
	private Track info;
	/**
	 * Empty means no specific cause; onDownloadFinished then shows the download-canceled text.
	 */
	private String failReason = "";
	/**
	 * Set only once the target path passes the folder check, and set back to null after a
	 * successful copy so reportProgress stops reading it.
	 */
	File outputFile = null;
	private Runnable progressUpdater = new ProgressTicker(this);

	DownloadTask(DownloadService service, Track info) {
		this.service = service;
		this.info = info;
	}

	/**
	 * Called from ProgressTicker on the service handler; does nothing before the file is chosen or
	 * after success has cleared it.
	 */
	void reportProgress() {
		if ((this.info != null) && (this.outputFile != null)) {
			this.info.updateProgress(this.outputFile.length());
		}
	}

	protected Boolean downloadFile(Void... params) {
		FileOutputStream outputStream = null;
		InputStream inputStream = null;

		try {
			if (AppUtils.checkUrlAvailable(this.info.getUrl())) {
				URL url = new URL(this.info.getUrl());
				URLConnection connection = url.openConnection();
				connection.connect();
				// A positive stored size is kept; otherwise the Content-Length header is used,
				// which is -1 when the server sends none.
				if (this.info.getTotalSize() <= 0) {
					this.info.setTotalSize(connection.getContentLength());
				}
				// twice the file size has to be free on external storage
				boolean enoughSpace = this.info.getTotalSize() * 2L <= AppUtils
						.getFreeSpace(Environment.getExternalStorageDirectory());
				// With an unknown size of -1 the product is -2, so the check passes; a
				// 5,000,000-byte track needs 10,000,000 free bytes.
				if (enoughSpace) {
					File musicDir = new File(MediaUtils.getMusicFilePath(
							this.service.context, this.info.getArtist()), "");
					File target = new File(musicDir, this.info.getFileName());
					// Canonical paths resolve .. and links; the separator is added so a sibling
					// folder such as Music/ArtistX is not taken as inside Music/Artist.
					String musicDirPath = musicDir.getCanonicalPath();
					if (!musicDirPath.endsWith(File.separator)) {
						musicDirPath += File.separator;
					}
					// A file name that leaves the artist folder, such as one containing ../, is
					// rejected as FileNotFoundException, which leads to fail reason file.
					if (!target.getCanonicalPath().startsWith(musicDirPath)) {
						throw new FileNotFoundException(target.getPath());
					}
					this.outputFile = target;
					File file = this.outputFile.getParentFile();
					if ((file != null) && (!file.exists())) {
						file.mkdirs();
					}
					if (!this.outputFile.exists()) {
						this.outputFile.createNewFile();
					}
					// Opening with append false truncates any earlier partial file of the same
					// name.
					outputStream = new FileOutputStream(
							this.outputFile, false);
					inputStream = connection.getInputStream();
					byte[] buffer = new byte[8192];
					// Starts the once-per-second progress ticks just before copying; the success
					// path and both catch blocks remove them again.
					this.service.handler.post(this.progressUpdater);
					while (true) {
						int byteCount = inputStream.read(buffer);
						// read returns -1 at the end of the stream; a count of 0 is treated the
						// same way and ends the copy.
						if (byteCount > 0) {
							outputStream
									.write(buffer, 0, byteCount);
						} else {
							try {
								this.service.handler
										.removeCallbacks(this.progressUpdater);
							} catch (Exception e) {
								EasyTracker.getTracker().trackException(
										e.getMessage(), false);
							}
							this.info.setProgressText("Cleaning up");
							try {
								this.info.resetSpeed();
								outputStream.close();
								inputStream.close();
								this.info.setProgressText("Done");
								// The finished file is handed to MediaScanner before outputFile is
								// cleared.
								new MediaScanner(this.service.context,
										this.outputFile);
								this.outputFile = null;
								return true;
							} finally {
								outputStream = null;
							}
						}
					}
				} else {
					this.failReason = "space";
				}
			} else {
				this.failReason = "internetProvider";
			}
		} catch (FileNotFoundException e) {
			// Raised by the path check above as well as by file and stream opening, so all of
			// these share the file reason and its redo-search toast.
			EasyTracker.getTracker().trackException(e.getMessage(), false);
			this.failReason = "file";
			this.service.handler.removeCallbacks(this.progressUpdater);
			try {
				this.info.resetSpeed();
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				// Deletes the partial file; if the failure came before outputFile was set, there
				// is nothing to delete.
				if (this.outputFile != null) {
					this.outputFile.delete();
				}
			} catch (Exception cleanupException) {
				EasyTracker.getTracker().trackException(cleanupException.getMessage(), false);
			}
		} catch (Exception e) {
			// Any other error leaves failReason empty and gets the same cleanup, with
			// removeCallbacks guarded apart from the close-and-delete steps.
			EasyTracker.getTracker().trackException(
					e.getMessage(), false);
			try {
				this.service.handler.removeCallbacks(this.progressUpdater);
			} catch (Exception removeException) {
				EasyTracker.getTracker().trackException(
						removeException.getMessage(), false);
			}
			try {
				this.info.resetSpeed();
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (this.outputFile != null) {
					this.outputFile.delete();
				}

			} catch (Exception cleanupException) {
				EasyTracker.getTracker().trackException(
						cleanupException.getMessage(), false);
			}
		}
		// Reached by every path except a successful copy, including the space and carrier checks.
		return false;
	}

	protected void onDownloadFinished(Boolean finished) {
		try {
			// Removing the track before updateStatus lets the status reflect only the downloads
			// still running.
			DownloadService.activeDownloads.remove(this.info);
			this.service.updateStatus();
		} catch (Exception e) {
			EasyTracker.getTracker().trackException(e.getMessage(),
					false);
		}
		// checkConnection receives the result flag on every outcome, success or failure.
		this.service.checkConnection(finished.booleanValue());
		String msg;
		if (finished.booleanValue()) {
			// Increments a stored download counter by one, reading 0 when the key is absent.
			SettingsManager.getInstance().putInt(
					SettingsManager.downloadCountKey,
					SettingsManager.getInstance().getInt(
							SettingsManager.downloadCountKey, 0) + 1);
			DownloadFinisher.markFinished(this.info.getUrl());
			Toast.makeText(this.service.context,
					this.info.getFileName() + " successfully downloaded.", Toast.LENGTH_SHORT)
					.show();
		} else if (this.failReason.equals("internetProvider")) {
			String carrier = AppUtils.getCarrierName(this.service.context);
			// A null or empty carrier name falls back to the wording without a name.
			if ((carrier == null) || (carrier.equals("")))
				msg = "Your internet-provider(carrier) is blocking our app and this download.\n\nThis is not a problem of the app, but of your countries government. Sorry for that!";
			else {
				msg = "Your internet-provider(" + carrier
						+ ") is blocking our app and this download.\n\nThis is not a problem of the app, but of your countries government. Sorry for that!";
			}
			Toast.makeText(this.service.context, msg, Toast.LENGTH_LONG).show();
		} else if (this.failReason.equals("file")) {
			Toast.makeText(
					this.service.context,
					"Error while downloading "
							+ this.info.getFileName()
							+ ".\n\nYour search is outdated. Please redo search.",
					Toast.LENGTH_LONG).show();
		} else if (this.failReason.equals("space")) {
			Toast.makeText(
					this.service.context,
					"Error while downloading " + this.info.getFileName()
							+ ".\n\nNo space available.\nDelete old files.", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(
					this.service.context,
					"Error while downloading " + this.info.getFileName()
							+ ".\n\nDownload canceled.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return downloadFile(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadFinished(result);
	}

	@Override
	protected void onPreExecute() {
		// The lock is acquired only if it exists and is not already held, so overlapping tasks do
		// not acquire it twice.
		if ((this.service.wifiLock != null) && (!this.service.wifiLock.isHeld())) {
			this.service.wifiLock.acquire();
		}
		// Adding the track before building the text makes the count include this task; with two
		// earlier downloads it reads 3.
		DownloadService.activeDownloads.add(this.info);
		this.service.startForegroundNotification("Working on " + DownloadService.activeDownloads.size() + " active download(s).");
	}

}
