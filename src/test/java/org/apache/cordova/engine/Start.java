package org.apache.cordova.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command, not a test: Robolectric, the Android host here, launches the app as the
 * launcher would and, given -Decho='["0","600902","05","",""]', passes that call to Echo the way
 * the page's cordova.js does. It prints the page loaded, what the page gets back and what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Grows across calls, so each exec gets its own callback id: Echo1, Echo2 and so on.
	 */
	private static int callbackId;

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("loaded: " + shadowOf(webView(activity)).getLastLoadedUrl());
		String echo = System.getProperty("echo");
		if (echo != null) {
			System.out.println("page gets: " + echo(activity, echo));
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println("dialog: " + shadowOf(alert).getMessage());
		}
	}

	/**
	 * Launches the manifest's MAIN/LAUNCHER activity, tells Cordova the page has loaded, as the
	 * WebView would, and lets the activity take the SDK's init answer.
	 */
	public static Activity launch() throws ClassNotFoundException {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> type = Class.forName(main.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		WebView webView = webView(activity);
		String url = shadowOf(webView).getLastLoadedUrl();
		// Robolectric's WebView loads nothing, so the page callbacks are fired by hand, started
		// before finished.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		// Returns once the SDK's init answer has shown a toast, or after five seconds.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	public static WebView webView(Activity activity) {
		// Assumes the WebView is the content view's first child.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** One cordova.exec(..., "Echo", "echo", args): what the page gets back within five seconds. */
	public static String echo(Activity activity, String args) {
		WebView webView = webView(activity);
		CordovaBridge bridge = ((SystemWebChromeClient) shadowOf(webView).getWebChromeClient()).parentEngine.bridge;
		String origin = shadowOf(webView).getLastLoadedUrl();
		// gap_init returns the bridge secret; every later gap and gap_poll prompt must carry it.
		String secret = bridge.promptOnJsPrompt(origin, "", "gap_init:0");
		StringBuilder got = new StringBuilder(bridge.promptOnJsPrompt(origin, args,
				"gap:[" + secret + ",\"Echo\",\"echo\",\"Echo" + ++callbackId + "\"]"));
		// Polls until anything has arrived; returns empty if nothing did within five seconds.
		until(() -> got.append(bridge.promptOnJsPrompt(origin, "", "gap_poll:" + secret)).length() > 0);
		return got.toString();
	}

	/** Runs the main looper's due work until done, for five seconds at most. */
	public static void until(BooleanSupplier done) {
		// 100 rounds of 50 ms make five seconds; a timeout returns without failing.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait like a timeout.
				return;
			}
		}
	}
}
