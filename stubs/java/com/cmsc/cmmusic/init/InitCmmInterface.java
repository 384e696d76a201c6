/* Stand-in for the com.cmsc.cmmusic SDK, which can't be had here: only what the app calls. */
package com.cmsc.cmmusic.init;

import android.content.Context;

import java.util.Hashtable;

public class InitCmmInterface {
	private static Context sdkContext;

	public static void initSDK(Context context) {
		sdkContext = context.getApplicationContext();
	}

	/** Answers code "0" once initSDK has run, else "1". */
	public static Hashtable<String, String> initCmmEnv(Context context) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		boolean ready = sdkContext != null;
		result.put("code", ready ? "0" : "1");
		result.put("desc", ready ? "初始化成功" : "未调用initSDK");
		return result;
	}
}
