/*
 * Static slots shared app-wide: the running MainActivity, the Echo plugin, and an int.
 */
package com.renroro.musicbigaward;

import org.apache.cordova.plugin.Echo;

public class Global {
	 public static MainActivity app;
	 public static Echo echo;
	 public static int isfreeing = 0;
}
