/* Stand-in for the com.cmsc.cmmusic SDK, which can't be had here: only what the app calls. */
package com.cmsc.cmmusic.common;

import android.content.Context;

public class Logger {
	public static final String PREFERENCES = "cmmusic_log";

	public static void log2Preferences(Context context, String log) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("log", log).commit();
	}
}
