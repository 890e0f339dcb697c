/*
 * Gathers static helpers for music files: estimating and rounding bitrates, building file names
 * and storage paths, formatting sizes and durations, moving and copying files, and cleaning up
 * song titles. Title cleanup runs a fixed chain of regular expressions whose text is read through
 * Base64Utils.decodeString when the class loads. The Matcher fields are static and shared, and
 * each use resets them to new input, so concurrent calls to sanitizeTitle would interfere. Copying
 * hands streams down the chain copyFile, copyStreamToFile, copyStream, and the last one closes
 * both. Formatting and path helpers report failures to EasyTracker and return a default instead of
 * throwing.
 */
package free.mp3.music.downloader.v3.core;

import android.content.Context;
import android.os.Environment;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {
	/**
	 * Each pattern's text comes from Base64Utils.decodeString during class initialization, so if
	 * that decoding or the compile fails, MediaUtils itself fails to load.
	 */
	static final Pattern repeatPattern = Pattern.compile(
			Base64Utils.decodeString("2VzN0Y1d5aGRXMTU3WGx4YlhpaGRLajliS1Z4ZGZWMD0="));
	/**
	 * The only matcher that is not final, since sanitizeTitle assigns reset's result back to it;
	 * reset returns the same matcher, so the object never actually changes.
	 */
	static Matcher repeatMatcher = repeatPattern.matcher("");
	 
	static final Pattern spacePattern = Pattern.compile(
			Base64Utils.decodeString("EVXpCYU5HRXlWalpTV0U1T1ltcEdhVlJIYXpWWk1XaEhaRE5TVUdKRVJtcFhhMmg2WlVWNFJWTnFiRmhsVkZJeVYwVmFORmt3ZUZWalIxSk1Va1ZWTVZwclVrcGtNSFJYWXpOa1RWWkhlR3RXTTNCQ1pFVTVWMDFVYUV4U1JWVXhXbXRTU21Rd2RGZGpNMlJOVmtkNGExWXpjRUprUlRsWFRWUm9XVkl4U1ROVVZrNHpaVmRhVjJNelZrMU5XR2hxVjBWTmQwNXNhRmRsUjNSc1pXdFdlbFJYTkhkaU1XUTFUa2hhV1ZKdWFHcFVSbEozV2tkYVJHRXpRVDA9"));
	static final Matcher spaceMatcher = spacePattern.matcher("");
	
	/**
	 * DOTALL lets the dot match line breaks inside a title.
	 */
	static final Pattern entityStepPattern = Pattern.compile(
			Base64Utils.decodeString("DUzBRNWVrdFRhRzlrU0ZKM1prZG9NR1JJUW5wbVIxb3dZMGg0TTJRelpEaGtNa1ozWmtoYWNtSXlOVEJaVjNRd1dsaDRNbUY1YTI5UGFUaDJaa1ozZFV0V2RHaE1XSEJDVEZadmQweFViR05NVmpGalZYbDBPRmhITkQwPQ=="), Pattern.DOTALL);
	static final Matcher entityStepMatcher = entityStepPattern.matcher("");

	static final Pattern removePattern = Pattern.compile(
			Base64Utils.decodeString("2S0Q5ektWdGNYVnhiWEZ4OEtDazhQaUk2THo4OUtpc2xYc0t5NHBtczRwbUE0cG1DNHBxaTRwcWo0cHFrNHBxbDRwcW40b0NpNG9DajRvR0Q0b0dNNG9HTjRvaVo0cGVKNHBlWTRwZW00cGlaNHAybDRwMm40cWErNHFhLzRiMm80cGllNHBtcTRwbXI0YlNXNGJTVzRwbWx6YUxpaHBMaWhwdmlocVBpaHFiaWhxcmlocXppaHJUaWhybmloNFRpaDRiaWg2WGloN2JpaDdqaWg3dmlqWWppbnBUaW5wbmlucHZpbnB6aW5wM2lucDdpbnAvaW5xRGlucUhpbnFMaW5xUGlucVRpbnFYaW5xYmlucWZpbnFqaW5xbmlucXJpbnF2aW5xemlucTNpbnE3aW5xL2luckhpbnJMaW5yUGluclhpbnJqaW5ycmlucnZpbnJ6aW5yM2lucjdpbjdiaW43emlwSkhpcEpUaXBKWGlwSnJpcEo3aXBLRGlwWUxpcFlQaXBZVGlwWVhpcFlmaXBiSGlwYkxpcGJUaXBiWGlwYmppcGJuaXJJN2lySS9pcllQaXJZVGlyWWZpcllqaXJZenZ2NnZodlkvaHZaRGh2WkhDcnVLWWhlS2NxK0tjcmVLY3J1S2N0T0tjdHVLY3QrS2N1T0tjdWNLdTRvU2k0cGFNNHBhZzRwdWU0cHUrNHFldjQ0bUk0NG1KNDRtSzQ0bUw0NG1NNDRtTjQ0bU80NG1QNzcrdDRiMlQ0bzZGNHBhaDRwYWk0cGFqNHBlcjRwZXc0cGV4NHBleTRwZXo0cDJQNHAyUTRwMlI0cDJTNHArazRwK2w0cCttNHArbjRxZXU0NENhNDRDYjRiMlQ0cG1MNHBtVTRwbXI0cGljNHBhQjRwYUM0cGFENHBhRTRwYUY0cGFHNHBhSDJhRGJzTitBNEtXbTRLZW00S21tNEt1bTRLMm00SyttNExHbTRMRzQ0TE9tNExXbTRMbVE0THVRNEx5ZzRZR0E0WUtRNForZzRhQ1E0YVdHNGFlUTRhcUE0YXFRNGEyUTRhNnc0YkdBNGJHUTRvR3c0b0tBNHBPcTRwTy82cGlnNnFPUTZxT2c2cVNBNnFlUTZxbVE2cSt3Nzd5UTRieVE0YnlRNFlPbXdyZk9oK0tUcStLWGorS1hsdUtYbCtLYWlPS2FpZUthcStLbnJlS25zOHVaeklmTWlNMllYUT09"), Pattern.DOTALL);
	static final Matcher removeMatcher = removePattern.matcher("");
	
	/**
	 * With UNICODE_CASE, case is ignored for non-ASCII letters too.
	 */
	static final Pattern featPattern = Pattern.compile(
			Base64Utils.decodeString("8Vm0weGQxTnRVWGxXYTJSWVYwZDRWRmxVU205V01XeFZVMnBTV0ZKdGVEQlVWbEpUWVZVeFYyTkVSbHBOUm5CeVdWUkdZV1JXUm5WaVJtaG9UV3hLU1ZkV1dtRlRNbEpJVm10a2FsSnRVbGhaYkZWM1pVWmFjVkp0UmxOTlJGWjZWako0VjFadFNrZFRhemxYWVd0d2NWcEVSbXRYUjFaSVpFWmFUbFpYZHpGV2JGcHZaREZaZUZkclZsSldSM001"), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	static final Matcher featMatcher = featPattern.matcher("");

	static final Pattern lastPattern = Pattern.compile(
			Base64Utils.decodeString("EVjBWb1QwNHdNWEJsUkdzOQ=="), Pattern.DOTALL);
	static final Matcher lastMatcher = lastPattern.matcher("");
	
	/*
	 * Estimates the bitrate from file size and duration and rounds it
	 * up to the next common rate, so an estimate of 99 becomes 128.
	 */
	public static int calculateBitrate(long fileLength, long duration) {
		// 7 is the fallback when size or duration is zero or negative; it lands in the last
		// branch, so the method returns -99.
		int bitRate = 7;
		if (fileLength > 0 && duration > 0) {
			// Integer math truncates: 4,000,000 bytes over a duration of 250,000 gives 32,000,000
			// / 250,000 = 128 before the cast to int.
			bitRate = (int) (8 * fileLength / duration);
		}

		// Above 320 the raw estimate is returned; below that each branch maps the range just above
		// the next lower threshold onto its own bound, e.g. 129 to 144 give 144 and 97 to 128 give
		// 128, while 8 or less gives -99.
		if (bitRate > 320)
			return bitRate;
		else if (bitRate > 256)
			return 320;
		else if (bitRate > 224)
			return 256;
		else if (bitRate > 192)
			return 224;
		else if (bitRate > 160)
			return 192;
		else if (bitRate > 144)
			return 160;
		else if (bitRate > 128)
			return 144;
		else if (bitRate > 96)
			return 128;
		else if (bitRate > 80)
			return 96;
		else if (bitRate > 64)
			return 80;
		else if (bitRate > 56)
			return 64;
		else if (bitRate > 48)
			return 56;
		else if (bitRate > 40)
			return 48;
		else if (bitRate > 32)
			return 40;
		else if (bitRate > 24)
			return 32;
		else if (bitRate > 16)
			return 24;
		else if (bitRate > 8)
			return 16;
		else
			return -99;
	}
	
	public static String buildFileName(String sourceTitle, String sourceArtist,
			String extension) {
		// Concatenating with "" turns a null title or artist into the text "null" instead of
		// throwing.
		sourceTitle = "" + sourceTitle;
		sourceArtist = "" + sourceArtist;
		// Title "Song", artist "Band" and extension "mp3" give "Band - Song.mp3".
		return sourceArtist + " - " + sourceTitle + "." + extension;
	}
	
	/*
	 * Used for converting bytes to descriptive sizes e.g. 5 bytes become
	 * "5 B", 30568 bytes become "29.85 KB" and so on
	 */
	public static String formatFileSize(long bytes) {
		// Zero and negative sizes return the bare "0" with no unit.
		String returnValue = "0";
		try {
			if (bytes > 0) {
				final String[] units = new String[] { "B", "KB", "MB", "GB",
						"TB" };
				// digitGroups picks the largest power of 1024 not above bytes: for 30568, log10 is
				// about 4.485 and log10(1024) about 3.010, so 1.49 truncates to 1 and KB is used.
				// From 1024^5 bytes on, the index passes "TB" and the caught exception leaves "0".
				int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
				// The format groups thousands and keeps at most two decimals: 30568 / 1024 =
				// 29.851..., shown as 29.85.
				returnValue = new DecimalFormat("#,##0.##").format(bytes
						/ Math.pow(1024, digitGroups))
						+ " " + units[digitGroups];
			} 
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
		return returnValue;
	}
	
	/**
	 * Returns the lowercased text after the last dot, or "" when there is none: "Song.MP3" gives
	 * "mp3", "a.tar.gz" gives "gz", and "notes." gives "".
	 */
	public static String getFileExtension(File file) {
		String fileName = file.getName().toLowerCase();
		int i = fileName.lastIndexOf(".");
		return (i == -1) ? "" : fileName.substring(i + 1);
	}
	
	/**
	 * Returns null when anything inside throws; the exception is only reported.
	 */
	public static String getMusicFilePath(Context context, String artist) {
		String finalPath = null;
		try {
			File rootFilePath = null;
			// A null artist, or the setting being off (it defaults to on), puts files
			// directly in the download folder.
			boolean createArtistSubfolder = artist != null && SettingsManager.getInstance()
					.getBoolean(SettingsManager.createArtistSubfolderKey, true);
			
			// The musicFolder string resource is passed as the default folder name.
			String downloadFolder = SettingsManager.getInstance().
					getString(SettingsManager.downloadFolderKey, context.getString(R.string.musicFolder));
			
			// The path is plain concatenation under the external storage root, giving
			// root/folder/artist or root/folder.
			if (createArtistSubfolder)
				rootFilePath = new File(Environment.getExternalStorageDirectory() + "/" + downloadFolder + "/" + artist);
			else 
				rootFilePath = new File(Environment.getExternalStorageDirectory() + "/" + downloadFolder);
			finalPath = rootFilePath.getPath();
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
		return finalPath;
	}
	
	/**
	 * Does nothing when sourceFile is missing. An existing dest is renamed aside first, so nothing
	 * at dest is overwritten. renameTo can fail, for instance across storage volumes, which leads
	 * to the copy-and-delete path.
	 */
	public static void moveFile(File sourceFile, File dest) throws IOException {
        if (sourceFile.exists()) {
        	if (dest.exists()) {
        		// if destination already exists, we rename it to 'old' with some extra numeric element
        		// so the source file can take its place
        		renameWithPrefix(dest, "old");
        	}

	        File parent = dest.getParentFile();
	        if (parent != null && !parent.exists() && !parent.mkdirs()) {
	            // Has somebody else just created the directory?
	        	// Validate this directory again
	            if (!parent.exists())
	                throw new IOException("Cannot create directory " + parent);
	        }
	        if (!sourceFile.renameTo(dest)) {
	            // Rename failed, fall back to copy and delete
		        copyFile(sourceFile, dest);
		        if (!sourceFile.delete()) {
		            // Could not delete the original, so remove the copy again
		            dest.delete();
		            throw new IOException("Cannot delete already copied file " + sourceFile);
		        }
		    }
        }
	}
	
	/**
	 * Creates missing parent directories. The source stream is closed by copyStream once copying
	 * ends, or by copyStreamToFile when the destination cannot be opened.
	 */
	public static void copyFile(File sourceFile, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            // Has somebody else just created the directory?
        	// Validate this directory again
            if (!parent.exists())
                throw new IOException("Cannot create directory " + parent);
        }
        FileInputStream source = null;
        try {
	        source = new FileInputStream(sourceFile);
        } catch (IOException ex) {
        	EasyTracker.getTracker().trackException(ex.getMessage(), false);
        	if (source != null) {
				try {
					source.close();
				} catch (Throwable t2) {
					EasyTracker.getTracker().trackException(t2.getMessage(), false);
				}
        	}
        	throw ex;
        }
        copyStreamToFile(source, destination);
	}
	
	/**
	 * Looks for the first unused name of the form prefix_N_name in the same folder, starting at N
	 * = 1: with "old" and song.mp3 it tries old_1_song.mp3, then old_2_song.mp3, and so on.
	 */
	public static void renameWithPrefix(File file, String prefix) throws IOException {
        // Checked only when Java assertions are enabled; otherwise a null prefix is appended as
        // the text "null".
        assert prefix != null : "Prefix cannot be null.";
        StringBuffer fileName = new StringBuffer();
        File renamed;
        String parent = file.getParent();
        int counter = 0; 

        do {
            counter++;

            // build the proposed name
            fileName.delete(0, fileName.length());
            if (parent != null) {
            	fileName.append(parent);
            	fileName.append(File.separatorChar);
            }
            fileName.append(prefix);
            fileName.append("_");
            fileName.append(counter);
            fileName.append("_");
            fileName.append(file.getName());

            renamed = new File(fileName.toString());
        }
        while (renamed.exists());

        if (!file.renameTo(renamed))
            throw new IOException("Cannot rename " + file.getAbsolutePath() 
                                  + " to " + renamed.getAbsolutePath());
    }
	
	/**
	 * Opening the FileOutputStream replaces any existing content of outputFile; both streams then
	 * go to copyStream, which closes them.
	 */
	public static void copyStreamToFile(InputStream inputStream, File outputFile) throws FileNotFoundException {
		FileOutputStream destination = null;
		try {
			destination = new FileOutputStream(outputFile);
		} catch (IOException ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
			// The input is closed here because it never reaches copyStream, where it would
			// otherwise be closed.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
					EasyTracker.getTracker().trackException(e2.getMessage(), false);
				}
			}
			throw ex;
		}
		copyStream(inputStream, destination);
	}

	/*
	 * Sends input stream to output stream
	 */
	public static void copyStream(InputStream input, OutputStream output) {
		// Closes both streams when done, the output before the input, and the input even if
		// closing the output fails. Streams that are already buffered are used directly instead of
		// being wrapped again.
		try {
			IOException exception1 = null;
			IOException exception2 = null;
			
			try {
				BufferedInputStream bufferedInput = null;
				BufferedOutputStream bufferedOutput = null;
				
				try {
					if (input instanceof BufferedInputStream)
						bufferedInput = (BufferedInputStream) input;
					else
						bufferedInput = new BufferedInputStream(input);

					if (output instanceof BufferedOutputStream)
						bufferedOutput = (BufferedOutputStream) output;
					else
						bufferedOutput = new BufferedOutputStream(output);

					int b;
					// Copies one byte per call; the buffered wrappers keep this from reaching the
					// underlying streams on every byte.
					while ((b = bufferedInput.read()) != -1) {
						bufferedOutput.write(b);
					}

					bufferedOutput.flush();
				} finally {
					try {
						if (bufferedOutput != null) {
							try {
								bufferedOutput.close();
							} catch (IOException ex) {
								exception1 = ex;
								EasyTracker.getTracker().trackException(exception1.getMessage(), false);
							}
						}
					} finally {
						if (bufferedInput != null) {
							try {
								bufferedInput.close();
							} catch (IOException ex) {
								exception2 = ex;
								EasyTracker.getTracker().trackException(exception2.getMessage(), false);
							}
						}
					}
				}
			} finally {
				// When both closes fail, the output's exception wins and the input's is only
				// reported. An exception from the copy loop itself propagates unless a close
				// failure replaces it here.
				if (exception1 != null && exception2 != null) {
					throw exception1;
				} else if (exception1 != null) {
					throw exception1;
				} else if (exception2 != null) {
					throw exception2;
				}
			}
		} catch (Throwable t) {
			// Rethrows t unchanged through sneakyThrow, so callers can receive a checked
			// IOException that this signature does not declare; the throw keyword is only there
			// for the compiler.
			throw MediaUtils.<RuntimeException>sneakyThrow(t);
		}
	}
	
	/*
	 * Rethrows any throwable, checked ones included, without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased, so nothing is checked at runtime and the
		// original throwable leaves as it is.
		throw (T) thrown;
	}
	
	public static String formatDuration(long millis) {
		String duration = "";

		try {
			// 3,725,000 ms gives 1 hour, the remaining 125,000 ms give 2 minutes and the last
			// 5,000 ms give 5 seconds, so the result is "1h:2m:05s"; 65,000 ms gives "1m:05s"
			// because hours appear only when above zero.
			int timeHour = (int) (millis / (1000 * 60 * 60));
			int timeMinute = (int) (millis % (1000 * 60 * 60)) / (1000 * 60);
			int timeSecond = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60))) / 1000;
			if (timeHour > 0)
				duration = timeHour + "h:";
			// Minutes are never zero-padded, only seconds.
			duration = duration + timeMinute + "m:";
			if (timeSecond < 10)
				duration = duration + "0" + timeSecond + "s";
			else
				duration = duration + timeSecond + "s";
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
		return duration;
	}
	
	/*
	 * Cleans up a song title through a series of pattern replacements
	 * and decodes a few HTML entities. If a replacement fails, the
	 * original or partly cleaned title is returned.
	 */
	public static String sanitizeTitle(String title) {
		// title must not be null, because reset would throw a NullPointerException that is
		// not caught here.
		String workingTitle = title;
		
		try {
			// Apply the first pattern until it no longer matches
	    	String currentTitle = title;
	    	// Matching restarts on the result after each pass, because a replacement can create a
	    	// new match; the loop ends only on a pass with no match.
	    	do {
	    		repeatMatcher = repeatMatcher.reset(currentTitle);
	    		if (repeatMatcher.find()) {
	    			currentTitle = repeatMatcher.replaceAll(" ");
	    		} else {
	    			break;
	    		}
	    	} while (true);
	    	
	        // Each later step runs a single pass of its pattern over the previous step's result.
	        workingTitle = spaceMatcher.reset(currentTitle).replaceAll(" ");
	        // "&#39;" and "&amp;" are decoded before the bare "&" becomes " and ". Otherwise
	        // "&amp;" would turn into " and amp;". "Tom &amp; Jerry" becomes "Tom  and  Jerry"
	        // here.
	        workingTitle = entityStepMatcher.reset(workingTitle).replaceAll(" ").replaceAll("&#39;", "'").replaceAll("&amp;","&").replaceAll("amp;", " ").replaceAll("&", " and ");
	        // Matches become " ft. ", padded so the word stays apart from its neighbours.
	        workingTitle = featMatcher.reset(workingTitle).replaceAll(" ft. ");
	        // Matches here are deleted outright rather than replaced by a space.
	        workingTitle = removeMatcher.reset(workingTitle).replaceAll("");
	        // trim then strips whitespace left at either end, such as padding added by earlier
	        // steps.
	        workingTitle = lastMatcher.reset(workingTitle).replaceAll(" ").trim();
	
		} catch (IllegalArgumentException ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		} catch (IndexOutOfBoundsException ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
		return workingTitle;
	}
}
