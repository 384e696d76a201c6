/* Stand-in for the com.cmsc.cmmusic SDK, which can't be had here: only what the app calls. */
package com.cmsc.cmmusic.common.data;

public class DownloadResult {
	private final String downUrl;

	public DownloadResult(String downUrl) {
		this.downUrl = downUrl;
	}

	/** Ends the URL with a comma: the app cuts it out between "downUrl=" and the next ",". */
	@Override
	public String toString() {
		return "DownloadResult [downUrl=" + downUrl + ", ]";
	}
}
