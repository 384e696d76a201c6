/* Stand-in for the com.cmsc.cmmusic SDK, which can't be had here: only what the app calls. */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.OrderResult;

public class VibrateRingManagerInterface {
	/** The song's preview on the music server; not billed. */
	public static DownloadResult getRingPrelisten(Context context, String musicId) {
		return new DownloadResult(CPManagerInterface.MUSIC_SERVER + musicId + ".mp3");
	}

	public static void queryVibrateRingDownloadUrl(Context context, String musicId,
			CMMusicCallback<OrderResult> callback) {
		callback.operationResult(CPManagerInterface.downloadOrder(musicId));
	}
}
