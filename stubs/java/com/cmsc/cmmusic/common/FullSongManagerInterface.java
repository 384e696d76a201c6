/* Stand-in for the com.cmsc.cmmusic SDK, which can't be had here: only what the app calls. */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;

public class FullSongManagerInterface {
	public static void getFullSongDownloadUrl(Context context, String musicId,
			CMMusicCallback<OrderResult> callback) {
		callback.operationResult(CPManagerInterface.downloadOrder(musicId));
	}
}
