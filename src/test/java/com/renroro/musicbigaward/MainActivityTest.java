/*
 * Robolectric tests for MainActivity, driven as the page would drive it through the Echo plugin.
 * setUp starts a local HTTP server and makes it the JVM's HTTP proxy, so every download URL is
 * answered with "mp3:" plus its path. Each test then checks what the page, toasts, dialogs,
 * preferences or files under WotMusic show. CPManagerInterface.paid is static, so tests that set
 * it rely on tearDown clearing it.
 */
package com.renroro.musicbigaward;

import static org.apache.cordova.engine.Start.echo;
import static org.apache.cordova.engine.Start.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.Logger;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.Start;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Toast text that tests wait for after each download.
	 */
	private static final String DOWNLOADED = "文件下载在WotMusic文件夹下";
	/**
	 * Paths the proxy was asked for, added on the server's thread; an empty list proves no
	 * download was tried.
	 */
	private final List<String> requests = new ArrayList<String>();
	private final List<Throwable> crashes = new ArrayList<Throwable>();
	private HttpServer server;
	private MainActivity activity;

	/** The music hosts, reached through a proxy on 127.0.0.1 that serves "mp3:<path>". */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			// Echoing the path makes a file's content show which URL was fetched, e.g.
			// "/test/music/6009025.mp3" gives "mp3:/test/music/6009025.mp3".
			byte[] body = ("mp3:" + path).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Set before launch; the crash test expects an uncaught exception both in the SDK log and
		// in crashes.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> crashes.add(ex));
		activity = (MainActivity) Start.launch();
	}

	@After
	public void tearDown() {
		// Static flag shared by all tests; without this reset, a later test would start paid.
		CPManagerInterface.paid = false;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private static File wotMusic(String name) {
		return new File(Environment.getExternalStorageDirectory(), "WotMusic/" + name);
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The page's call for the song 600902 + "05". */
	private String call(String type) {
		// With type "0", the reply's URL ends 60090205.mp3. With "3" or "8", the file is
		// 6009025.mp3; with "2" it is 6009026.mp3.
		return echo(activity, "[\"" + type + "\",\"600902\",\"05\",\"\",\"\"]");
	}

	private void untilToast(String text) {
		// until never fails on its own; after five seconds the next assertion does.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void startLoadsThePageAndInitialisesTheSdk() {
		assertEquals("file:///android_asset/www/index.html",
				shadowOf(Start.webView(activity)).getLastLoadedUrl());
		assertEquals("初始化成", ShadowToast.getTextOfLatestToast());
		AlertDialog init = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("应用初始", shadowOf(init).getMessage());
		assertFalse(init.isShowing());
	}

	@Test
	public void prelistenSendsThePreviewUrlToThePage() throws Exception {
		String reply = call("0");
		// Reply holds a number, status S01, the callback id "Echo" plus a number, then "s" and the
		// preview URL.
		assertTrue(reply, reply.matches("\\d+ S01 Echo\\d+ shttp://downloads.example/test/music/60090205.mp3"));

		// The SDK answers no preview.
		Field handler = MainActivity.class.getDeclaredField("mUIHandler");
		handler.setAccessible(true);
		((Handler) handler.get(activity)).obtainMessage(0, null).sendToTarget();
		// Runs the posted message so its toast exists before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("? = null"));
	}

	@Test
	public void monthlyServiceStoresMonthOkOnlyWhenPaid() {
		call("9");
		assertEquals("用户取消", alert());
		assertFalse(activity.getSharedPreferences("SP", 0).contains("monthok"));

		CPManagerInterface.paid = true;
		call("9");
		assertEquals("交易成功", alert());
		assertEquals("ok", activity.getSharedPreferences("SP", 0).getString("monthok", null));
	}

	@Test
	public void monthlyDownloadNeedsTheService() throws Exception {
		call("8");
		assertEquals("请购买包月服务", alert());
		// Without the monthly service, no request reaches the proxy.
		assertTrue(requests.isEmpty());

		CPManagerInterface.paid = true;
		// Type "9" must succeed first; the preference it stores unlocks type "8".
		call("9");
		call("8");
		untilToast(DOWNLOADED);
		assertEquals("mp3:/test/music/6009025.mp3", Files.readString(wotMusic("6009025.mp3").toPath()));
	}

	@Test
	public void wholeSongIsDownloadedOnlyWhenPaid() throws Exception {
		call("3");
		assertTrue(requests.isEmpty());
		assertFalse(wotMusic("6009025.mp3").exists());

		CPManagerInterface.paid = true;
		call("3");
		untilToast(DOWNLOADED);
		assertEquals("mp3:/test/music/6009025.mp3", Files.readString(wotMusic("6009025.mp3").toPath()));
	}

	@Test
	public void ringDownloadTakesTheNextId() throws Exception {
		CPManagerInterface.paid = true;
		call("2");
		File ring = wotMusic("6009026.mp3");
		String served = "mp3:/test/music/6009026.mp3";
		// Waits on the file's full length, since this test waits for no toast.
		until(() -> ring.length() == served.length());
		assertEquals(served, Files.readString(ring.toPath()));
	}

	@Test
	public void uncaughtExceptionIsLoggedToTheSdkPreferences() throws Exception {
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		crash.join();
		// The log is JSON with ExceptionName and StackTrace keys; "{}" stands in when nothing was
		// written.
		JSONObject log = new JSONObject(activity.getSharedPreferences(Logger.PREFERENCES, 0).getString("log", "{}"));
		assertEquals("java.lang.IllegalStateException", log.getString("ExceptionName"));
		assertTrue(log.getString("StackTrace").contains("boom"));
		assertEquals("boom", crashes.get(0).getMessage());
	}

	@Test
	public void freeDownloadWritesTheFile() throws Exception {
		activity.freedownload("http://downloads.example/free/song.mp3", "free1");
		untilToast(DOWNLOADED);
		assertEquals("mp3:/free/song.mp3", Files.readString(wotMusic("free1.mp3").toPath()));

		// With no context, the server no longer serves the path, so the second download must end
		// without the toast.
		server.removeContext("/");
		ShadowToast.reset();
		activity.freedownload("http://downloads.example/free/gone.mp3", "free2");
		untilToast(DOWNLOADED);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badCallsReachThePageAsErrors() {
		// An unusable id part ("x5") gives F09; a shorter array gives F08.
		assertTrue(echo(activity, "[\"0\",\"600902\",\"x5\",\"\",\"\"]").contains(" F09 "));
		assertTrue(echo(activity, "[\"0\",\"600902\",\"05\"]").contains(" F08 "));

		String[] sent = new String[1];
		// Calls Echo directly with an empty argument and captures the error result it sends.
		Global.echo.echo("", new CallbackContext("Echo0", null) {
			@Override
			public void sendPluginResult(PluginResult result) {
				sent[0] = result.getMessage();
			}
		});
		assertEquals("\"Expected one non-empty string argument.\"", sent[0]);
	}

	@Test
	public void fileNameOutsideWotMusicWritesNothing() {
		activity.freedownload("http://downloads.example/free/song.mp3", "../escape");
		// Waits for the dialog to close, as a sign the download has ended.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "escape.mp3").exists());
		// A null listing means the WotMusic folder was never created.
		assertNull(wotMusic("").list());
	}
}
