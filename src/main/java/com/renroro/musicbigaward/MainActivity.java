/*
 * Cordova host activity that ties the web UI to a music SDK. It starts SDK initialisation on a
 * background thread, buys or queries songs through SDK callbacks, and downloads the returned files
 * with HttpDownloader on worker threads. Results return to the UI as mUIHandler messages (999 for
 * init, 0 for a ring preview) or as runOnUiThread toasts. The field musicIDX carries the current
 * song id into callbacks and threads, and one DLDialog built in onCreate is reused for every
 * download. It also installs itself as the default uncaught-exception handler, recording crashes
 * before passing them on.
 */
package com.renroro.musicbigaward;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.Logger;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.init.InitCmmInterface;

import java.util.Hashtable;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements
		Thread.UncaughtExceptionHandler {
	private static final String LOG_TAG = "H5MainActivity";

	/**
	 * Prepares a Looper on its thread and calls the SDK init. It then sends the resulting table to
	 * mUIHandler as message 999 and stays in Looper.loop, so that thread keeps processing
	 * messages.
	 */
	class InitThread extends Thread {
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			Hashtable<String, String> initResult = InitCmmInterface
					.initCmmEnv(MainActivity.this);
			Message msg = new Message();
			msg.what = 999;
			msg.obj = initResult;
			mUIHandler.sendMessage(msg);
			Looper.loop();
		}

	}

	/**
	 * Handler that was installed before this activity replaced it; uncaughtException forwards to
	 * it after logging.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private ProgressDialog mProgress = null;
	private ProgressDialog DLDialog = null;
	/**
	 * Start time of initialisation, taken in onCreate and read in UIHandler.
	 */
	private long requestTime;
	public String urlmp3 = "";
	/**
	 * Created with the activity on the main thread, so its messages and posts run there.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private ProgressDialog dialog;
	private Thread newThread;
	/**
	 * Song id of the latest request. Worker threads and SDK callbacks read it when they run, so a
	 * newer request issued in the meantime changes the file name they use.
	 */
	private String musicIDX = "";

	/**
	 * Hides rather than dismisses, so the next download can show the same DLDialog again.
	 */
	public void cancelDLDialog() {
		// 可能在下载线程中调用，需切回主线程
		runOnUiThread(new Runnable() {
			public void run() {
				DLDialog.hide();
			}
		});
	}

	/**
	 * 隐藏进度条 hideProgressBar
	 */
	void hideProgressBar() {
		Log.d(LOG_TAG, "hideProgressBar invoked!");
		// Posting through mUIHandler lets any thread call this, and nulling mProgress makes
		// repeated calls harmless.
		mUIHandler.post(new Runnable() {
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;					
				}
			}
		});

	}

	interface ParameterCallback {
		void callback(String musicId);
	}

	/**
	 * Uses musicIDX instead of asking; msg is ignored and the callback runs synchronously on the
	 * caller's thread.
	 */
	void showParameterDialog(String msg, ParameterCallback callback) {
		String musicId = musicIDX;
		callback.callback(musicId);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The native library is loaded before super.onCreate.
		try {
			System.loadLibrary("mg20pbase");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);

		// Set first because HttpDownloader reaches the activity only through Global.app.
		Global.app = this;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Saves the old handler, then replaces the process-wide one, so crashes on any thread
		// reach uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);

		loadUrl(launchUrl);
		InitCmmInterface.initSDK(this);

		// Modal, non-cancelable spinner kept in dialog until UIHandler receives message 999.
		dialog = ProgressDialog.show(MainActivity.this, null, "应用初始", true,
				false);
		requestTime = System.currentTimeMillis();

		new Thread(new InitThread()).start();
		
		// Created last; the download methods configure and show it, so they cannot run before
		// onCreate reaches here.
		DLDialog = new ProgressDialog(this);

	}

	/**
	 * Downloads from a caller-given URL to WotMusic/<mid>.mp3 on a new thread; the toast appears
	 * only when downloadAllTypeFile returns 0.
	 */
	public void freedownload(final String Path, final String mid) {
		DLDialog.setTitle("提示");
		DLDialog.setMessage("文件下载在WotMusic文件夹下");
		DLDialog.setCancelable(false);
		DLDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		DLDialog.show();
		// 线程启动
		newThread = new Thread(new Runnable() {

			public void run() {
				// 下载服务
				HttpDownloader httpDownloader = new HttpDownloader();
				int resultInt = httpDownloader.downloadAllTypeFile(Path,
						"WotMusic", mid + ".mp3");

				if (resultInt == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MainActivity.this, "文件下载在WotMusic文件夹下",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		newThread.start();
	}

	public void tobuycpmusic(String musicid, String opidx) {
		
		// Private preferences file "SP". The key "monthok" is written as "ok" by monthPay and
		// defaults to "no" here.
		SharedPreferences sp = this.getSharedPreferences("SP",
				MainActivity.MODE_PRIVATE);

		String monthOk = sp.getString("monthok", "no");


		// Only a stored "ok" allows the download; any other value shows the purchase prompt.
		if (monthOk.equals("ok")) {

			musicIDX = musicid;

			DLDialog.setTitle("提示");
			DLDialog.setMessage("文件下载在WotMusic文件夹下");
			DLDialog.setCancelable(false);
			DLDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			DLDialog.show();
			// 线程启动
			newThread = new Thread(new Runnable() {

				public void run() {
					// 下载服务
					HttpDownloader httpDownloader = new HttpDownloader();
					Log.d("woco","pigggggx"+"http://downloads.example/test/music/" + musicIDX + ".mp3");
					// Builds both the URL and the file name from musicIDX as read when the thread
					// runs.
					int resultInt = httpDownloader.downloadAllTypeFile(
							"http://downloads.example/test/music/" + musicIDX + ".mp3",
							"WotMusic", musicIDX + ".mp3");

					if (resultInt == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(MainActivity.this, "文件下载在WotMusic文件夹下",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			newThread.start();
		

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请购买包月服务");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

	}

	/**
	 * Asks the SDK for the full-song URL. The callback shows DLDialog and downloads the file as
	 * WotMusic/<id>.mp3; a null result is only logged.
	 */
	public void tobuywholemusic(String musicid) {

		musicIDX = musicid;

		// 获取全曲下载地址
		FullSongManagerInterface.getFullSongDownloadUrl(this, musicIDX,
				new CMMusicCallback<OrderResult>() {
					public void operationResult(final OrderResult downloadResult) {
						if (downloadResult != null) {
							Log.d("woco", "piggggg" + downloadResult.toString());
							DLDialog.setTitle("提示");
							DLDialog.setMessage("文件下载在WotMusic文件夹下");
							DLDialog.setCancelable(false);
							DLDialog
									.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							DLDialog.show();
							// 线程启动
							newThread = new Thread(new Runnable() {

								public void run() {
									// 下载服务
									HttpDownloader httpDownloader = new HttpDownloader();
									int resultInt = httpDownloader
											.downloadAllTypeFile(downloadResult
													.getDownUrl(), "WotMusic",
													musicIDX + ".mp3");
									
									if (resultInt == 0) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(MainActivity.this,
														"文件下载在WotMusic文件夹下", Toast.LENGTH_SHORT)
														.show();
											}
										});
									}
								}
							});
							newThread.start();
						}
						Log.d(LOG_TAG, "FullSong Download result is "
								+ downloadResult);
					}
				});
	}

	public void totestMusic(String musicid) {

		musicIDX = musicid;

		// The preview query runs off the UI thread. Its DownloadResult, possibly null, goes to
		// mUIHandler as message 0.
		new Thread() {
			@Override
			public void run() {
				super.run();
				DownloadResult downloadResult = VibrateRingManagerInterface
						.getRingPrelisten(MainActivity.this, musicIDX);
				mUIHandler.obtainMessage(0, downloadResult).sendToTarget();

			}
		}.start();
	}

	/**
	 * Vibrate-ring flow shaped like tobuywholemusic, but routed through showParameterDialog, which
	 * calls back at once with musicIDX. The download's return code is not read, so no success
	 * toast appears.
	 */
	public void todownload(String musicid) {

		musicIDX = musicid;

		showParameterDialog("musicId", new ParameterCallback() {
			public void callback(String musicId) {
				Log.i("TAG", "musicId = " + musicIDX);
				VibrateRingManagerInterface.queryVibrateRingDownloadUrl(
						MainActivity.this, musicIDX,
						new CMMusicCallback<OrderResult>() {
							public void operationResult(
									final OrderResult downloadResult) {
								if (downloadResult != null) {
									DLDialog.setTitle("提示");
									DLDialog.setMessage("下载......");
									DLDialog.setCancelable(false);
									DLDialog
											.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									DLDialog.show();
									// 线程启动
									newThread = new Thread(new Runnable() {

										public void run() {
											// 下载服务
											HttpDownloader httpDownloader = new HttpDownloader();
											httpDownloader
													.downloadAllTypeFile(
															downloadResult
																	.getDownUrl(),
															"WotMusic",
															musicIDX + ".mp3");
										}
									});
									newThread.start();

								}
								Log.d(LOG_TAG, "vRing Download result is "
										+ downloadResult);
							}
						});
			}
		});
	}

	/**
	 * Called from the download thread with the integer percent. At 100 it asks for the dialog to
	 * be hidden, and it sets the bar value in every case.
	 */
	public void onProgressUpdate(Integer... values) {

		if (values[0] == 100) {
			this.cancelDLDialog();
		}
		DLDialog.setProgress(values[0]);

	}

	/**
	 * Opens a monthly subscription, passing opidx for both id arguments. Result code 2 stores
	 * monthok=ok and shows a message, and 3 shows a cancel message without storing. Every other
	 * code stores ok and reports success.
	 */
	public void monthPay(String opidx) {

		// 开通包月服务
		CPManagerInterface.openCPMonth(this, opidx, opidx,
				new CMMusicCallback<OrderResult>() {
					public void operationResult(OrderResult result) {
						Log.d("woco", "piggggg" + result.toString());
						if (result.getResultCode() == 2
								|| result.getResultCode() == 3) {

							if (result.getResultCode() == 2) {
					
								
								
								SharedPreferences sp = MainActivity.this
										.getSharedPreferences("SP",
												MainActivity.MODE_PRIVATE);
								SharedPreferences.Editor editor =  sp
								.edit();
								editor.putString("monthok", "ok");
								// commit writes synchronously, so a following tobuycpmusic sees
								// the new value.
								editor.commit();
								

								AlertDialog.Builder builder = new AlertDialog.Builder(
										MainActivity.this);
								builder.setMessage("您已订购此服务交易取消！");
								builder.setTitle("提示");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();

							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MainActivity.this);
								builder.setMessage("用户取消");
								builder.setTitle("提示");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}

						} else {
							// 将包月状态写入本地分享参数SharedPreferences中
							SharedPreferences sp = MainActivity.this
									.getSharedPreferences("SP",
											MainActivity.MODE_PRIVATE);
							SharedPreferences.Editor editor =  sp
							.edit();
							editor.putString("monthok", "ok");
							editor.commit();

							AlertDialog.Builder builder = new AlertDialog.Builder(
									MainActivity.this);
							builder.setMessage("交易成功");
							builder.setTitle("提示");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
										}
									});
							builder.create().show();
							Log.d("woco", "piga   "+sp.getString("monthok", "no"));

						}
					}
				});
	}

	/**
	 * Methods implementing UncaughtExceptionHandler interface
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Records the throwable before delegating, so the previous handler still decides what
		// happens to the process.
		handleException(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Serialises the class name and stack trace to JSON and hands the string to the SDK Logger for
	 * storage in preferences; returns false only for null.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		JSONObject json = new JSONObject();

		try {
			json.put("ExceptionName", ex.getClass().getName()).put(
					"StackTrace", Log.getStackTraceString(ex));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger.log2Preferences(this, json.toString());
		return true;
	}

	private class UIHandler extends Handler {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 999 is the init result from InitThread; the table itself is not read.
			if (msg.what == 999) {
				Toast.makeText(MainActivity.this, "初始化成", Toast.LENGTH_SHORT)
						.show();

				// 隐藏进度条
				hideProgressBar();
				if(dialog!=null){
				dialog.dismiss();
			        }

			} else {
				if (msg.obj != null) {
					String music = msg.obj.toString();
					String afterDownUrl = music.substring(music.indexOf("downUrl=") + 8);
					urlmp3 = afterDownUrl.substring(0, afterDownUrl.indexOf(","));
					Global.echo.tosendmessage(urlmp3);
				}
				long deltTime = System.currentTimeMillis() - requestTime;
				// For case 0, a null result shows an error toast and returns. A non-null result
				// falls through to default, which hides the progress views.
				switch (msg.what) {
				case 0:
					if (msg.obj == null) {

						hideProgressBar();

						Toast.makeText(
								MainActivity.this,
								"\u951f\u65a4\u62f7\u951f\ufffd? = null", Toast.LENGTH_SHORT).show();

						return;
					}

				default:
					hideProgressBar();
					if(dialog!=null){
					dialog.dismiss();
				        }
					break;
				}
			}
		}

	}

	/**
	 * Shows the result text with a neutral button that opens getDownUrl through ACTION_VIEW, only
	 * when the URL is non-empty. A null result gets a toast instead.
	 */
	private void showDownloadAlertDialog(
			final OrderResult downloadResult, String title) {
		if (downloadResult != null) {
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(downloadResult.toString())
					.setPositiveButton("\u0237\ufffd\ufffd", null)
					.setNeutralButton("\ufffd\ufffd\ufffd\ufffd",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (downloadResult.getDownUrl() != null
											&& downloadResult.getDownUrl()
													.length() > 0) {
										Uri uri = Uri.parse(downloadResult
												.getDownUrl());
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								}
							}).show();
		} else {
			Toast.makeText(this, "\ufffd\ufffd\ufffd? = null", Toast.LENGTH_SHORT).show();
		}
	}
}
