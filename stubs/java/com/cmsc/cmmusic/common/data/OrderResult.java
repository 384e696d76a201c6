/* Stand-in for the com.cmsc.cmmusic SDK, which can't be had here: only what the app calls. */
package com.cmsc.cmmusic.common.data;

public class OrderResult {
	private final int resultCode;
	private final String downUrl;

	public OrderResult(int resultCode, String downUrl) {
		this.resultCode = resultCode;
		this.downUrl = downUrl;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getDownUrl() {
		return downUrl;
	}

	@Override
	public String toString() {
		return "OrderResult [resultCode=" + resultCode + ", downUrl=" + downUrl + ", ]";
	}
}
