package free.mp3.music.downloader.v3.ui;

import android.os.Bundle;

/**
 * Immutable tab record; tag is the key addTab and removeTab match with equals.
 */
final public class TabInfo {

	final Bundle args;
	final Class clazz;
	final public String tag;

	/**
	 * Instantiates a new tab info.
	 *
	 * @param _tag the tag
	 * @param _class the class
	 * @param _args the args
	 */
	TabInfo(String _tag, Class _class, Bundle _args) {
		tag = _tag;
		clazz = _class;
		args = _args;
	}
}
