/* Stand-in for the com.cmsc.cmmusic SDK, which can't be had here: only what the app calls. */
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {
	void operationResult(T result);
}
