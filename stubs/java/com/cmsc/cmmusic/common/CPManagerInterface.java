/* Stand-in for the com.cmsc.cmmusic SDK, which can't be had here: only what the app calls.
 * Billing is not rebuilt: every order answers unpaid unless a test's own call sets paid. */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;

public class CPManagerInterface {
	/** The stand-in's music server: songs are <MUSIC_SERVER><musicId>.mp3. */
	public static final String MUSIC_SERVER = "http://downloads.example/test/music/";
	/** Unpaid unless a test sets it. */
	public static boolean paid = false;

	/** Paid: result code 0; unpaid: 3, the user cancelled. */
	public static void openCPMonth(Context context, String serviceId, String opId,
			CMMusicCallback<OrderResult> callback) {
		callback.operationResult(new OrderResult(paid ? 0 : 3, null));
	}

	/** The order for a song's download URL: null when unpaid. */
	static OrderResult downloadOrder(String musicId) {
		return paid ? new OrderResult(0, MUSIC_SERVER + musicId + ".mp3") : null;
	}
}
