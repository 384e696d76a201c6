package com.renroro.musicbigaward;

import org.apache.cordova.plugin.Echo;

public class Gobel {
	 public static MainActivity app;
	 public static Echo eco;
	 public static int isfreeing = 0;
}
