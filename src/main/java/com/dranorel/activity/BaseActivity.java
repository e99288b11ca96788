/*
 * Base activity for the app's signage screens. onCreate sets landscape and fullscreen, wires up
 * the preferences, the sync manager and the GPS tracker, then loads the cached device description
 * from a JSON file on external storage into the application-wide data object. sendActivationCode
 * and setData post device telemetry built by getRequestParams, then save the returned JSON as
 * device.json in a per-playlist folder, merged with locally picked assets, record keys in
 * PrefStore and pick the next screen. DownLoadTask fetches each asset URL into that folder and
 * writes results to appData.downloadLogs. The state shared across these is appData.device, the
 * preference keys "path", "authenticate_key" and "downloaded", and the timer field.
 */
package com.dranorel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dranorel.R;
import com.dranorel.data.Asset;
import com.dranorel.data.DeviceDetail;
import com.dranorel.data.PlayList;
import com.dranorel.data.StickerDetail;
import com.dranorel.service.GPSTraker;
import com.dranorel.util.ApplicationData;
import com.dranorel.util.Const;
import com.dranorel.util.DeviceJsonFile;
import com.dranorel.util.ManageStorage;
import com.dranorel.util.PlayListCallBack;
import com.dranorel.util.PrefStore;
import com.dranorel.util.TimeAvailabilitites;
import com.toxsl.http.RequestParams;
import com.toxsl.http.SyncEventListner;
import com.toxsl.http.SyncManager;
import com.toxsl.trace.ExceptionHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements
		SyncEventListner, PlayListCallBack, View.OnClickListener{

	/**
	 * Shared singleton from SyncManager.getInstance; onCreate sets its base URL before any request
	 * is sent.
	 */
	public SyncManager syncManager;
	/**
	 * Created in onCreate and stopped in onDestroy; getRequestParams reads its latitude and
	 * longitude, so it must exist before a request is built.
	 */
	public GPSTraker gpsTraker;
	public int backPressed = 0;
	public LocationManager locationManager;
	public ApplicationData appData;
	public PrefStore store;
	public ProgressBar updateProgress;
	public DeviceDetail device;
	/**
	 * Null whenever no retry is scheduled; startTimer, stopTimer and stoptimertask all cancel it
	 * and reset it to null.
	 */
	public Timer timer;
	public TimerTask timerTask;
	public Handler myhandler;
	public boolean isCome;
	/**
	 * DownLoadTask updates this bar and videoSizeTV only when it was started from a
	 * DownloadActivity; subclasses must assign them before running the task.
	 */
	public ProgressBar progressBar;
	public TextView videoSizeTV;
	public AlertDialog alert = null;
	/**
	 * Current 1-based file position, written by DownLoadTask on its worker thread and read in a
	 * UI-thread runnable to show "n/total".
	 */
	public int progress;
	public EditText downloadLogsET;
	Dialog dummy_or_keyDialog;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Set by sendActivationCode and setData; when true and the playlist has assets, the user is
	 * sent to the download screen instead of starting the background download.
	 */
	boolean _isFirstLaunch;
	/**
	 * Full-screen translucent progress dialog; progressStart replaces it, onProgressFinish
	 * dismisses it and clears the reference, while progressFinish only dismisses it.
	 */
	protected Dialog dialogPD = null;
	/**
	 * Double-back-to-exit flag; backAction keeps it true for 2 seconds after the first press.
	 */
	private boolean exit;
	private ArrayList<String> pathList = new ArrayList<>();
	private ArrayList<String> titleList = new ArrayList<>();
	public static final long DELAY = 1000;
	public static final long TIME_SCHEDULE = 1000;
	public static final long TIME_DELAY = 1000;
	public static final long TIME_KEY_SCHEDULE = 5000;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 123;



	/**
	 * Maps a response of the form {"device": {...}, "html_url": ...} to a DeviceDetail. The keys
	 * "device", "id", "activation_key" and "title" are required and throw JSONException when
	 * absent; every other key is read only if has() reports it. A null input returns null.
	 */
	public static DeviceDetail getJsonData(JSONObject obj)
			throws JSONException {

		if (obj != null) {
			JSONObject deviceObj = obj.getJSONObject("device");

			DeviceDetail deviceDetail = new DeviceDetail();
			deviceDetail.id = deviceObj.getString("id");
			deviceDetail.activation_key = deviceObj.getString("activation_key");
			if (deviceObj.has("sticker")) {
				deviceDetail.stickerDetail = getStickerData(deviceObj
						.getJSONObject("sticker"));
			}
			// html_url is read from the outer object, next to "device", not from inside it.
			if (obj.has("html_url")) {
				deviceDetail.html_url = obj.getString("html_url");
			}

			if (deviceObj.has("rotation")) {
				deviceDetail.orientation = deviceObj.getString("rotation");
			}

			deviceDetail.title = deviceObj.getString("title");
			if (deviceObj.has("update_interval")) {
				deviceDetail.update_interval = deviceObj.getString("update_interval");
			}
			if (deviceObj.has("update_interval_type")) {
				deviceDetail.update_interval_type = deviceObj.getString("update_interval_type");
			}
			// Time availabilities are parsed only when a playlist is present, so a device without
			// a playlist has a null playList, which getData and the sync callbacks treat as having
			// nothing to play.
			if (deviceObj.has("playlist")) {
				JSONObject playListObj = deviceObj
						.getJSONObject("playlist");
				if (deviceObj.has("timeAvalabilities")) {
					deviceDetail.timeAvailabilititesList = getTimeAvailabilitites(deviceObj.getJSONArray("timeAvalabilities"));
				}
				deviceDetail.playList = getPlayList(playListObj);
			}

			return deviceDetail;
		} else {
			return null;
		}
	}

	/**
	 * Each entry is parsed in its own try block, so a malformed entry is dropped and the rest are
	 * kept; for example, three entries where the second lacks "state_id" give a list of two.
	 */
	private static ArrayList<TimeAvailabilitites> getTimeAvailabilitites(JSONArray arrayObj) {
		ArrayList<TimeAvailabilitites> timeAvailabilititesList = new ArrayList<TimeAvailabilitites>();
		for (int i = 0; i < arrayObj.length(); i++) {
			TimeAvailabilitites timeAvailabilitites = new TimeAvailabilitites();
			try {
				JSONObject obj = arrayObj.getJSONObject(i);
				timeAvailabilitites.day = obj.getString("day");
				timeAvailabilitites.day_name = obj.getString("day_name");
				timeAvailabilitites.end_time = obj.getString("end_time");
				timeAvailabilitites.start_time = obj.getString("start_time");
				timeAvailabilitites.state_id = obj.getInt("state_id");
				timeAvailabilitites.state_name = obj.getString("state_name");

				timeAvailabilititesList.add(timeAvailabilitites);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return timeAvailabilititesList;
	}



	// get playlist
	private static PlayList getPlayList(JSONObject obj) {
		// Always returns a PlayList. A missing "title" throws before any other field is read,
		// leaving them all at their defaults, and assets stays null whenever the "assets" key is
		// absent.
		PlayList playList = new PlayList();
		try {
			playList.title = obj.getString("title");
			if (obj.has("sticker")) {
				playList.marquee = obj.getString("sticker");
			}
			if (obj.has("left_add")) {
				playList.left_add = obj.getString("left_add");
			}
			// The plural key is checked after the singular one, so when a response carries both,
			// "left_ads" (and likewise "right_ads") wins.
			if (obj.has("left_ads")) {
				playList.left_add = obj.getString("left_ads");
			}
			if (obj.has("right_add")) {
				playList.right_add = obj.getString("right_add");
			}
			if (obj.has("right_ads")) {
				playList.right_add = obj.getString("right_ads");
			}
			if (obj.has("assets")) {
				playList.assets = getAssetsData(obj
						.getJSONArray("assets"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return playList;
	}

	// get sticker
	private static StickerDetail getStickerData(JSONObject stickerObj) {
		// The object is created before any getString can throw, so a missing key gives a partly
		// filled StickerDetail rather than null.
		StickerDetail stickerDetail = null;
		try {
			stickerDetail = new StickerDetail();
			stickerDetail.background_color = stickerObj
					.getString("background_color");
			stickerDetail.position_id = stickerObj
					.getString("position_id");
			stickerDetail.text = stickerObj.getString("text");
			stickerDetail.text_color = stickerObj
					.getString("text_color");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stickerDetail;
	}




	/**
	 * Fills a Point with the default display's width in x and height in y, as reported by
	 * Display.getSize.
	 */
	public static Point getDisplaySize (Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}




	/**
	 * Produces m:ss, or h:mm:ss when at least one hour is present. For 3,725,000 ms: hours 1,
	 * minutes 62 − 60 = 2, seconds 3725 − 120 − 3600 = 5, giving "1:02:05". For 65,000 ms the
	 * result is "01:05"; minutes are always padded to two digits.
	 */
	public static String formatMillis(int millis) {
		String time = "";
		int hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
		int minutes = (int) (TimeUnit.MILLISECONDS
				.toMinutes(millis)
				- TimeUnit.HOURS.toMinutes(hours));
		int seconds = (int) (TimeUnit.MILLISECONDS
				.toSeconds(millis)
				- (minutes * 60) - TimeUnit.HOURS
					.toSeconds(hours));
		if (hours > 0) {
			time = time + hours + ":";
		}
		if (minutes >= 0) {
			if (minutes > 9) {
				time = time + minutes + ":";
			} else {
				time = time + "0" + minutes + ":";
			}
		}
		if (seconds <= 9) {
			time = time + "0" + seconds;
		} else {
			time = time + seconds;
		}
		return time;
	}

	// get all assets
	private static ArrayList<Asset> getAssetsData(JSONArray arrayObj) {
		ArrayList<Asset> assetsList = new ArrayList<Asset>();
		for (int i = 0; i < arrayObj.length(); i++) {
			JSONObject obj;
			try {
				obj = arrayObj.getJSONObject(i);
				Asset asset = new Asset();

				asset.id = obj.getString("id");
				asset.title = obj.getString("title");
				asset.gallery_photo_type_id = obj
						.getInt("gallery_photo_type_id");
				asset.url = obj.getString("url");
				asset.start_time = obj.getString("start_time");
				asset.end_time = obj.getString("end_time");
				asset.play_time = obj.getString("time");
				assetsList.add(asset);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return assetsList;
	}



	/**
	 * Opens the main player without finishing this activity; callers that must leave the current
	 * screen call finish themselves, as sendActivationCode does.
	 */
	public void launchMain() {
		startActivity(new Intent(this, MainActivityWithAutoDownload.class));
		overridePendingTransition(0, 0);
	}

	/**
	 * Opens the same target as launchMain; saveData uses it after writing local assets.
	 */
	public void launchMainInOfflineMode() {
		startActivity(new Intent(this, MainActivityWithAutoDownload.class));
		overridePendingTransition(0, 0);
	}



	/**
	 * Finishes this activity so that Back does not return to it.
	 */
	public void launchAbout() {
		startActivity(new Intent(this, AboutActivity.class));
		finish();
	}

	public void launchDownloadPlaylist() {
		startActivity(new Intent(this, DownloadActivity.class));
		finish();
	}

	/**
	 * Authentication is only opened while a network is available; otherwise the network alert is
	 * shown, and its button ends the process.
	 */
	public void launchAuthenticate() {
		if (isNetworkAvailable()) {
			startActivity(new Intent(this, AuthenticateNewActivity.class));
			finish();
		} else {
			showNetworkDisabledAlertToUser();
		}
	}

	/**
	 * Stops GPS updates and cancels any pending retry, so a TimerRequestStatus cannot fire against
	 * a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (gpsTraker != null) {
			gpsTraker.stopUsingGPS();
		}
		stoptimertask();
		super.onDestroy();
	}

	public void stoptimertask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void launchExpiredActivity() {
		startActivity(new Intent(this, PackageExpiredActivity.class));
		finish();
	}

	/**
	 * Order matters here: appData and store must be set before checkFullScreen and getData read
	 * them, and the sync manager must have its base URL before subclasses send anything.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		appData = ((ApplicationData) getApplication());
		store = new PrefStore(this);
		syncManager = SyncManager.getInstance(this);
		syncManager.setBaseUrl(Const.SERVER_PATH, null);

		gpsTraker = new GPSTraker(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		ExceptionHandler.register(this);
		checkFullScreen();
		overridePendingTransition(0, 0);

		// Runs last because it needs appData, store and the storage folders.
		getData();
	}


	/**
	 * Treats the string as a local file path; the result of delete is ignored.
	 */
	private void deleteSelectedFile(String localfilePath) {
		File oldfile = new File(localfilePath);
		oldfile.delete();
	}


	/**
	 * Loads the device at most once per process, returning early when appData.device is already
	 * set. It reads device.json from the "test" folder when that file exists, otherwise
	 * dummy_data.json, writing that file first from the bundled template when it is missing. It
	 * then decides, from the "downloaded" preference, whether the cached asset list can be kept.
	 */
	private void getData() {
		if (appData.device != null) {
			return;
		}
		// getPlaylistPath creates the "test" folder if needed, so these File objects always point
		// into an existing directory.
		File dummydataFile = new File(getPlaylistPath("test") ,"dummy_data.json");
		File deviceFile = new File(getPlaylistPath("test"),"device.json");
		DeviceJsonFile deviceJsonFile = new DeviceJsonFile(getPlaylistPath("test") ,"dummy_data.json");
		if (deviceFile.exists()) {
			deviceJsonFile = new DeviceJsonFile(getPlaylistPath("test") ,"device.json");
		}else if(!dummydataFile.exists()) {
			deviceJsonFile.write(readDummyData());
		}
		// On every cold load, "path" is repointed at the "test" folder, which offline() checks
		// before playing.
		store.saveString("path", getPlaylistPath("test").getAbsolutePath());
		JSONObject obj = deviceJsonFile.read();
		try {
			DeviceDetail deviceDetail = getJsonData(obj);
			if (deviceDetail != null){
				appData.device = deviceDetail;
				if (appData.device.playList != null ) {
					if (appData.device.playList.assets != null && appData.device.playList.assets.size() > 0) {
						// When no completed download is recorded, each asset's url is deleted as a
						// local file and the entry is removed. Removal runs from the end, so the
						// indices still to be visited do not shift.
						if (!store.getBoolean("downloaded") && appData.device != null && appData.device.playList != null &&  appData.device.playList.assets != null && appData.device.playList.assets.size() > 0) {
							for (int j = appData.device.playList.assets.size() - 1; j >= 0; j--) {
								deleteSelectedFile(appData.device.playList.assets.get(j).url);
								appData.device.playList.assets.remove(j);
							}
						}
					}else {
						store.setBoolean("downloaded", false);
					}
				}else {
					store.setBoolean("downloaded", false);
				}
			}else {
				store.setBoolean("downloaded", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds fullscreen and keep-screen-on when the "checkFullScreen" preference is unset or equals
	 * "off", ignoring case; any other value, such as "on", leaves the window flags unchanged.
	 */
	public void checkFullScreen() {
		if (store.getValue("checkFullScreen") != null) {
			if (store.getValue("checkFullScreen").equalsIgnoreCase("off")) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * When the current time is after a fixed calendar date, shows a non-cancellable dialog whose
	 * only button ends the process.
	 */
	protected void checkDate() {

		Calendar c = Calendar.getInstance();
		c.set(2016, 7, 10);
		Calendar currentDate = Calendar.getInstance();
		if (currentDate.after(c)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("Please contact : support@vendor.example");
			builder.setTitle("Demo Expired");
			builder.setCancelable(false);
			builder.setNegativeButton("Close",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							exitFromApp();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Below API 19 it passes View.GONE to setSystemUiVisibility; from API 19 on it hides the
	 * navigation bar in sticky immersive mode, so a swipe reveals the bar only briefly.
	 */
	public void fullScreenCall() {
		if (Build.VERSION.SDK_INT < 19) {
			View v = getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else {
			// for higher api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Applies a permit-all StrictMode thread policy before each resume, so that blocking network
	 * and disk calls made on the main thread (request building, connectivity probes) are not
	 * flagged.
	 */
	@Override
	public void onResume() {
		strictModeThread();
		super.onResume();
	}

	/**
	 * Sets the "isFirst" preference before opening the intro screen and finishing this one.
	 */
	private void gotoIntroActivity() {
		store.setBoolean("isFirst", true);
		startActivity(new Intent(this, IntroActivity.class));
		finish();
	}

	/**
	 * Counts a network that is still connecting as available; returns false when there is no
	 * active network.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when location, write-storage and read-storage are all granted. Otherwise
	 * it requests location and write storage under request code 1 and returns false; the answer
	 * arrives in onRequestPermissionsResult.
	 */
	public boolean checkPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			return true;
		}
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		return false;
	}

	/**
	 * Storage-only variant of checkPermission, using the same request code 1.
	 */
	public boolean checkPermissionNew() {
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			return true;
		}
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		return false;
	}

	/**
	 * For request code 1, shows one toast for each denied permission; nothing else changes and the
	 * request is not repeated.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				for (int results : grantResults) {
					if (results == PackageManager.PERMISSION_DENIED) {
						myToast("Not sufficient permissions \n Goto Settings>" + getString(R.string.app_name) + ">Permissions");
					}

				}
				break;
			}
		}
	}



	private void strictModeThread() {
		StrictMode.setThreadPolicy(
				new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}


	/**
	 * Stores the builder in a field and creates and shows the dialog on the UI thread, so it can
	 * be called from worker threads. The button ends the process with System.exit.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void showNetworkDisabledAlertToUser() {
		alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Please check your network connection");

		alertDialogBuilder.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						System.exit(0);
						dialog.cancel();
					}
				});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert = alertDialogBuilder.create();
				alert.show();
			}
		});

	}

	/**
	 * Same pattern as the network alert, but Ok dismisses the dialog and starts the activation
	 * retry timer.
	 */
	public void showGPSDisabledAlertToUser() {
		alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage("GPS is disabled in your device. Location will not be sent.");
		alertDialogBuilder.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						startTimer();

					}
				});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert = alertDialogBuilder.create();
				alert.show();
			}
		});

	}
	/**
	 * Ends the process directly, without running activity lifecycle callbacks.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void exitFromApp() {
		System.exit(0);
	}

	/**
	 * Runs a single ping through the system binary and blocks until it finishes; only exit code 0
	 * counts as online, and an I/O error or an interrupt gives false.
	 */
	public boolean isOnline(){
		Runtime runtime = Runtime.getRuntime();
		try{
			Process    mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
			int mExitValue = mIpAddrProcess.waitFor();
			return (mExitValue == 0);
		}catch (IOException ignore){
			ignore.printStackTrace();
		} catch (InterruptedException ignore){
			ignore.printStackTrace();
		}
		return false;
	}

	/**
	 * Blocking HTTP probe: it succeeds only when the response is 204 with an empty body, so a
	 * network that answers with other content returns false. Connecting times out after 1.5 s, and
	 * any exception gives false.
	 */
	public boolean isInternetWorking(){
		boolean success = false;
		try{
			if(isNetworkAvailable()) {
				URL url = new URL("http://clients3.google.com/generate_204");
				HttpURLConnection connection = (HttpURLConnection)
						url.openConnection();

				connection.setRequestProperty("User-Agent", "Android");
				connection.setRequestProperty("Connection", "close");
				connection.setConnectTimeout(1500);
				connection.connect();

				success = connection.getResponseCode() == 204 &&
						connection.getContentLength() == 0;
			} else {
				return false;
			}
		}catch (Exception ignore){
			return false;
		}
		return success;
	}

	/**
	 * Intentionally empty: every log call in this class and in DownLoadTask discards its message.
	 */
	public static void log(String msg) {
	}

	public void myToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Dismisses the progress dialog on the UI thread but keeps the dialogPD reference, unlike
	 * onProgressFinish.
	 */
	public void progressFinish() {
		if (getApplicationContext() == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					if (dialogPD != null) {
						if (dialogPD.isShowing()) {
							dialogPD.dismiss();
						}
					}

				}
			}
		});
	}

	/**
	 * Prefers Settings.Secure.ANDROID_ID; when that is null it falls back to the telephony device
	 * id, but only with READ_PHONE_STATE granted, and otherwise returns an empty string.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public String getDeviceIdentifier() {
		String deviceId;
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId != null) {
			return deviceId;
		}
		final TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		return mTelephony.getDeviceId();
	}

	/**
	 * Builds the form fields sent with both server calls, grouped as Device[...] and
	 * DeviceInfo[...]. It blocks for at least 360 ms because readUsage sleeps, and storage sizes
	 * are sent human-readable, for example "1.5 GB".
	 */
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();


		params.put("Device[latitude]", "" + gpsTraker.getLatitude());
		log(gpsTraker.getLatitude() + "");
		params.put("Device[longitude]", "" + gpsTraker.getLongitude());
		params.put("Device[device_id]", getDeviceIdentifier());
		params.put("DeviceInfo[device_id]", getDeviceIdentifier());
		ManageStorage manageStorage = new ManageStorage(getApplicationContext());
		params.put("Device[total_size]", "" + getFileSize(manageStorage.getTotalSize()));
		params.put("Device[available_size]", "" + getFileSize(manageStorage.getAvailableSize()));

		params.put("DeviceInfo[total_size]", "" + getFileSize(manageStorage.getTotalSize()));
		params.put("DeviceInfo[available_size]", "" + getFileSize(manageStorage.getAvailableSize()));
		params.put("DeviceInfo[app_version]", "" + getVersionName());
		params.put("DeviceInfo[model_name]", "" + getDeviceName());
		params.put("DeviceInfo[product_name]", "" + capitalize(Build.MODEL));
		params.put("DeviceInfo[manufacturer]", "" + capitalize(Build.MANUFACTURER));
		// Measures this process's Java heap through Runtime, not the device's total RAM.
		params.put("DeviceInfo[ram_usage]", "" + getRamUsage() + "%");
		// The cast truncates the percentage, so 37.8 is sent as "37%".
		params.put("DeviceInfo[cpu_version]", "" + (int)readUsage() + "%");
		// Time since boot, including deep sleep, formatted as hh:mm:ss.mmm.
		params.put("DeviceInfo[system_uptime]", "" + formatInterval(SystemClock.elapsedRealtime()));
		params.put("DeviceInfo[serial_number]", "" + Build.SERIAL);
		params.put("DeviceInfo[os_version]", "" + Build.VERSION.RELEASE);
		// The addresses come from the Wi-Fi DHCP info; each field is converted from its
		// little-endian int by int_to_ip.
		params.put("DeviceInfo[ip]", "" + int_to_ip(getNetworkAddress().ipAddress));
		params.put("DeviceInfo[subnet_mask]", "" + int_to_ip(getNetworkAddress().netmask));
		params.put("DeviceInfo[gate_way]", "" + int_to_ip(getNetworkAddress().gateway));
		params.put("DeviceInfo[dns]", "" + int_to_ip(getNetworkAddress().dns1));


		return params;

	}

	/**
	 * Defaults changeScreen to true.
	 */
	public void sendActivationCode(final String pin, final boolean isFirst) {
		sendActivationCode(pin, isFirst, true);
	}

	/**
	 * Posts the telemetry to the authenticate endpoint with the pin appended. If the request could
	 * not be dispatched (isSent false), a stored key opens the main screen and a missing key
	 * starts the retry timer. The listener handles the outcome; its failure callbacks are empty.
	 */
	public void sendActivationCode(final String pin, final boolean isFirst, final boolean changeScreen) {
		_isFirstLaunch = isFirst;

		RequestParams params = getRequestParams();
		boolean isSent = syncManager.sendToServer("api/device/authenticate/key/"
						+ pin,
				params, new SyncEventListner() {

					@Override
					public void onSyncStart() {
					}

					@Override
					public void onSyncProgress(int bytesWritten, int totalSize) {
					}

					@Override
					public void onSyncProgress(long bytesWritten, long totalSize) {
					}

					@Override
					public void onSyncFinish() {
					}



					@Override
					public void onSyncSuccess(String controller,
											  String action, boolean status, JSONObject jsonObject) {
						// A false status is treated as the device having been removed on the
						// server: the pin and key are cleared and authentication is reopened.
						if (status) {
							try {
								DeviceDetail deviceDetail = getJsonData(jsonObject);

								if (deviceDetail != null && deviceDetail.playList != null) {
									File f = getPlaylistPath(deviceDetail.playList.title);
									DeviceJsonFile parseJson = new DeviceJsonFile(getPlaylistPath(deviceDetail.playList.title) ,"device.json");
									store.saveString("orientation", deviceDetail.orientation);
									store.saveString(Const.UPDATE_INTERVAL, deviceDetail.update_interval);
									store.saveString(Const.UPDATE_INTERVAL_TYPE, deviceDetail.update_interval_type);
									// Assets the user added locally, kept in dummy_data.json, are
									// appended to the server's asset array before it is written.
									// appData.device was parsed before this merge, so the
									// in-memory list lacks these local items until the next load
									// from device.json.
									File dummyData = new File(getPlaylistPath("test"),"dummy_data.json");
									if (dummyData.exists()) {
										DeviceJsonFile deviceJsonFile = new DeviceJsonFile(getPlaylistPath("test") ,"dummy_data.json");
										JSONObject parentObject = deviceJsonFile.read();
										JSONArray aJsonArray = parentObject.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets");
										for (int i = 0; i <aJsonArray.length(); i++) {
											jsonObject.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets").put(aJsonArray.get(i));
										}
									}
									// device.json goes into the folder named after the playlist
									// title, and "path" is pointed at that same folder.
									parseJson.write(jsonObject);
									store.saveString("authenticate_key", deviceDetail.activation_key);
									store.saveString("path", f.getAbsolutePath());

									appData.device = deviceDetail;

									// With changeScreen false the current screen stays and only
									// the background download starts.
									if (!changeScreen) {
										callToLaunchMain();
									} else if (appData.device.playList
											.assets.size() != 0 && _isFirstLaunch) {
											launchDownloadPlaylist();
									} else {
										if (appData.device.playList
												.assets.size() != 0) {
											callToLaunchMain();
									} else {
										launchAbout();
										myToast("No video available");

									}
								}

							} else {
								// With no playlist in the response, "path" is cleared and the
								// About screen is shown.
								store.saveString("path", null);
								store.saveString("authenticate_key", deviceDetail.activation_key);
								launchAbout();
								myToast("No video available");
							}
						} catch (JSONException e) {
						e.printStackTrace();
						}
						} else {
							myToast("Your device has been deleted.\n Please activate your device.");
							store.setValue("pin", null);
							store.saveString("authenticate_key", null);
							launchAuthenticate();
						}

					}

					@Override
					public void onSyncForbidden(int errorCode,
												String errorMessage) {
					}

					@Override
					public void onSyncFailure(int errorCode,
											  Header[] headers, String errorMessage, Throwable t) {
					}

					@Override
					public void onSyncFailure(int errorCode) {
					}
				});
		// isSent false means the request was not dispatched at all.
		if (!isSent) {
			if (store.getString("authenticate_key") != null) {
				launchMain();
				finish();
			} else {
				startTimer();
			}
		}
	}

	/**
	 * Copies the whole file through FileChannel.transferFrom, creating or overwriting the
	 * destination. A missing source, or a stream that fails to open, makes it return without
	 * copying.
	 */
	public void copyFile(File srcFile, File dstFile) {
		if (!srcFile.exists()) {
			return;
		}
		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(srcFile).getChannel();
			dst = new FileOutputStream(dstFile).getChannel();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (dst == null || src == null) {
			return;
		}

		try {
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once per startTimer: it cancels its own timer first, so the fixed-rate schedule fires
	 * only once. Without a stored key it does nothing; with one it shows progress and resends
	 * activation on the UI thread with isFirst false.
	 */
	private class TimerRequestStatus extends TimerTask {
		@Override
		public void run() {

			stopTimer();
			final String deviceKey = store.getString("authenticate_key");

			if (deviceKey == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});

			} else {
				progressStart();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendActivationCode(deviceKey, false);

					}
				});
			}
		}
	}

	/**
	 * Same flow as sendActivationCode, but posts to the default device endpoint without a pin and
	 * checks assets for null before routing. When the request is not dispatched it first shows the
	 * no-internet dialog if offline, and only then falls back to the stored key or the retry
	 * timer.
	 */
	public void setData(final boolean isFirst) {
		_isFirstLaunch = isFirst;
		RequestParams params = getRequestParams();
		boolean isSent = syncManager.sendToServer("api/device/default/", params, new SyncEventListner() {

			@Override
			public void onSyncStart() {
			}

			@Override
			public void onSyncProgress(int bytesWritten, int totalSize) {
			}

			@Override
			public void onSyncProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onSyncFinish() {
			}

			@Override
			public void onSyncSuccess(String controller,
									  String action, boolean status, JSONObject jsonObject) {
				if (status) {
					try {
						DeviceDetail deviceDetail = getJsonData(jsonObject);
						if (deviceDetail != null && deviceDetail.playList != null) {
							File f = getPlaylistPath(deviceDetail.playList.title);
							DeviceJsonFile parseJson = new DeviceJsonFile(getPlaylistPath(deviceDetail.playList.title), "device.json");
							store.saveString("orientation", deviceDetail.orientation);
							store.saveString(Const.UPDATE_INTERVAL, deviceDetail.update_interval);
							store.saveString(Const.UPDATE_INTERVAL_TYPE, deviceDetail.update_interval_type);

							File dummyData = new File(getPlaylistPath("test"), "dummy_data.json");
							if (dummyData.exists()) {
								DeviceJsonFile deviceJsonFile = new DeviceJsonFile(getPlaylistPath("test"), "dummy_data.json");
								JSONObject parentObject = deviceJsonFile.read();
								// A dummy file that cannot be read gives null here, in which case
								// the merge is skipped.
								if (parentObject != null) {
									JSONArray aJsonArray = parentObject.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets");
									for (int i = 0; i < aJsonArray.length(); i++) {
										jsonObject.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets").put(aJsonArray.get(i));
									}
								}
							}
							parseJson.write(jsonObject);

							store.saveString("authenticate_key", deviceDetail.activation_key);
							store.saveString("path", f.getAbsolutePath());

							appData.device = deviceDetail;

							// Assets plus first launch opens the download screen; assets alone
							// start the background download; an empty or null list opens About
							// with a toast.
							if (appData.device.playList
									.assets != null && !appData.device.playList.assets.isEmpty() && _isFirstLaunch) {
								launchDownloadPlaylist();
							} else {
								if (appData.device.playList
										.assets != null && !appData.device.playList.assets.isEmpty()) {
										callToLaunchMain();

								} else {
									launchAbout();
									myToast("No video available");

								}
							}

						} else {
							store.saveString("path", null);
							store.saveString("authenticate_key", deviceDetail.activation_key);
							launchAbout();
							myToast("No video available");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					myToast("Your device has been deleted.\n Please activate your device.");
					store.setValue("pin", null);
					store.saveString("authenticate_key", null);
					launchAuthenticate();
				}

			}

			@Override
			public void onSyncForbidden(int errorCode,
										String errorMessage) {
			}

			@Override
			public void onSyncFailure(int errorCode,
									  Header[] headers, String errorMessage, Throwable t) {
			}

			@Override
			public void onSyncFailure(int errorCode) {
			}
		});
		if (!isSent) {
			if(!syncManager.isNetworkAvailable()) {
				showNoInternetDialog();
			}
			else if (store.getString("authenticate_key") != null) {
				launchMain();
				finish();
			} else {
				startTimer();
			}
		}
	}

	/**
	 * Starts a DownLoadTask only while a network is available and otherwise does nothing; any
	 * screen change happens in the task's onPostExecute.
	 */
	private void callToLaunchMain(){
		if (syncManager.isNetworkAvailable()){
			new DownLoadTask(BaseActivity.this).execute();
		}
	}

	/**
	 * Splits milliseconds into hours, minutes, seconds and ms. For example, 3,723,004 gives
	 * "01:02:03.004". Hours do not wrap at 24, so 90 hours prints as "90:…".
	 */
	public String formatInterval(final long l)
	{
		final long hr = TimeUnit.MILLISECONDS.toHours(l);
		final long min = TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.HOURS.toMillis(hr));
		final long sec = TimeUnit.MILLISECONDS.toSeconds(l - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
		final long ms = TimeUnit.MILLISECONDS.toMillis(l - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min) - TimeUnit.SECONDS.toMillis(sec));
		return String.format("%02d:%02d:%02d.%03d", hr, min, sec, ms);
	}

	/**
	 * Reads the aggregate first line of /proc/stat twice, 360 ms apart. After splitting on runs of
	 * spaces, toks[0] is the "cpu" label and toks[4] the idle counter. The result is the busy-tick
	 * delta × 100 ÷ the total-tick delta; for example, 30 busy and 70 idle ticks give 30.0. An
	 * unreadable file returns 0.
	 */
	public double readUsage() {

		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();

			String[] toks = load.split(" +");  // Split on one or more spaces

			long idle1 = Long.parseLong(toks[4]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			try {
				Thread.sleep(360);
			} catch (Exception e) {
				e.printStackTrace();
			}

			reader.seek(0);
			load = reader.readLine();
			reader.close();

			toks = load.split(" +");

			long idle2 = Long.parseLong(toks[4]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			// When no ticks elapsed between the two reads the division is skipped, avoiding a
			// divide by zero.
			if ((cpu2 + idle2 - (cpu1 + idle1)) == 0) {
				return (cpu2 - cpu1) + (cpu2 + idle2 - (cpu1 + idle1)) / 1;
			} else {
				return (cpu2 - cpu1) * 100.0 / ((cpu2 + idle2) - (cpu1 + idle1));
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the Wi-Fi manager's DHCP info, obtained through the application context.
	 */
	public DhcpInfo getNetworkAddress() {
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getDhcpInfo();
	}

	// Writes the lowest byte first: DhcpInfo keeps its addresses little-endian
	public String int_to_ip(int ip) {
		StringBuffer ip_string = new StringBuffer();
		ip_string.append(ip & 0xff).append('.')
				.append((ip & 0xff00) >>> 8).append('.')
				.append((ip & 0xff0000) >>> 16).append('.')
				.append((ip & 0xff000000) >>> 24);
		return ip_string.toString();
	}

	/**
	 * Percentage of the current heap in use: (total − free) × 100 ÷ total; a 64 MB heap with 16 MB
	 * free gives 75.
	 */
	public int getRamUsage() {
		Runtime rt = Runtime.getRuntime();
		long free = 0;
		long total = 0;
		int consumed = 0;
		try {
			free = rt.freeMemory();
			total = rt.totalMemory();
			consumed = (int) (((total - free) * 100) / total);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return consumed;
	}

	/* Returns App Version.*/
	public String getVersionName() {
		// Returns null when the package manager cannot find this package.
		try {
			return getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/* Returns the consumer friendly device name */
	public String getDeviceName() {
		// When the model already begins with the manufacturer, only the capitalized model is
		// returned; otherwise the result is the capitalized manufacturer, a space and the model,
		// so "acme" with "X1" gives "Acme X1".
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Null or empty gives ""; only the first character is uppercased and the rest is left as is.
	 */
	public String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Uses 1024-based units, where digitGroups is the floor of log base 1024 of the size. For
	 * example, 1536 gives group 1 and "1.5 KB", and 1,073,741,824 gives "1 GB". Sizes of zero or
	 * less return "0".
	 */
	public String getFileSize(long size) {
		if (size <= 0) return "0";
		final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * While finishing, it only drops the reference, without touching the window. Otherwise a
	 * showing dialog is dismissed and cleared on the UI thread.
	 */
	public void onProgressFinish() {

		if (isFinishing()) {
			dialogPD = null;

		} else if (dialogPD != null && dialogPD.isShowing()) {
			try {
				runOnUiThread(() -> {
					dialogPD.dismiss();
					dialogPD = null;
				});
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}
	}

	/**
	 * Removes any existing dialog before creating a new one from R.layout.progress, so at most one
	 * progress dialog stays referenced; failures to show are printed and ignored.
	 */
	public void progressStart() {
		onProgressFinish();
		try {
			if (dialogPD != null) {
				dialogPD.dismiss();
			}

			dialogPD = new Dialog(BaseActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialogPD.setContentView(R.layout.progress);
			dialogPD.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any earlier timer first, so only one is ever live; the task runs after 100 ms and
	 * then cancels the timer itself.
	 */
	public void startTimer() {
		stopTimer();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerRequestStatus(), 100,
				100);
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Used when the activity itself is the sync listener; the anonymous listeners in
	 * sendActivationCode and setData ignore failures.
	 */
	@Override
	public void onSyncFailure(int errorCode) {
		Toast.makeText(getApplicationContext(), "Problem connecting to server,please try again.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSyncFailure(int errorCode, Header[] headers, String errorMessage, Throwable t) {

	}

	@Override
	public void onSyncForbidden(int errorCode, String errorMessage) {
		Toast.makeText(getApplicationContext(), "Problem connecting to server,please try again.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * "Run Offline" only dismisses the dialog; "Connect" opens Wi-Fi settings when some activity
	 * can handle that intent.
	 */
	public void showNoInternetDialog() {
		new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage("No active connection")
				.setNegativeButton("Run Offline", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("Connect", (dialog, which) -> {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					}
					dialog.dismiss();
				}).show();
	}

	/**
	 * "Add" only dismisses the dialog; "Play Offline" opens the main screen only when the "path"
	 * preference is non-empty, and otherwise shows a toast.
	 */
	public void offline() {
		new AlertDialog.Builder(this)
				.setTitle("Play Offline")
				.setMessage("Select video/Image")
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).setPositiveButton("Add", (dialog, which) -> {
			dialog.dismiss();
		}).setNeutralButton("Play Offline", (dialog, which) -> {
			if(store.getString("path")!=null && !store.getString("path").isEmpty()){
				launchMain();
			}else{
				Toast.makeText(BaseActivity.this,"No Video Selected",Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}).show();
	}

	/**
	 * Defaults launch to true.
	 */
	public void saveData(List<String> path, List<String> titlePath) {
		saveData(path, titlePath, true);
	}

	/**
	 * Adds the user's picked files as playlist assets. It writes them into device.json in the
	 * "test" folder when that file exists, else into dummy_data.json, and marks "check" true even
	 * when path is null. When titlePath is non-null, it must be at least as long as path.
	 */
	public void saveData(List<String> path, List<String> titlePath, boolean launch) {
		store.setBoolean("check", true);
		if(path!=null){
			File dummydataFile = new File(getPlaylistPath("test") ,"dummy_data.json");
			File deviceFile = new File(getPlaylistPath("test"),"device.json");
			DeviceJsonFile deviceJsonFile = new DeviceJsonFile(getPlaylistPath("test") ,"dummy_data.json");
			if (deviceFile.exists()) {
				deviceJsonFile = new DeviceJsonFile(getPlaylistPath("test") ,"device.json");
			}else if(!dummydataFile.exists()) {
				deviceJsonFile.write(readDummyData());
			}
			store.saveString("path", getPlaylistPath("test").getAbsolutePath());
			JSONObject obj = deviceJsonFile.read();
			// An unreadable or corrupt file is rewritten from the bundled template and read again.
			if (obj == null) {
				deviceJsonFile.write(readDummyData());
				obj = deviceJsonFile.read();
			}
			for(int j=0;j<path.size();j++) {
				int galleryPhotoTypeID = 0;
				String strUrl = path.get(j);
				String videoTitle="";
				if (titlePath != null) {
					if (titlePath.get(j) != null) {
						videoTitle = titlePath.get(j);
					}
				}
				// The type is guessed from the file extension: images get type 1 and videos type
				// 2, and anything else, such as "notes.txt", is skipped without an entry.
				if (isImageFile(strUrl)) {
					galleryPhotoTypeID = 1;
				}else if (isVideoFile(strUrl)) {
					galleryPhotoTypeID = 2;
				}else {
					continue;
				}
				JSONObject assetObject = new JSONObject();
				try {
					assetObject.put("id", "");
					assetObject.put("title", videoTitle);
					assetObject.put("url", strUrl);
					assetObject.put("gallery_photo_type_id", galleryPhotoTypeID);
					assetObject.put("start_time", "0");
					// New entries get fixed start and end values, and "time" holds the literal
					// text "null".
					assetObject.put("end_time", "20");
					assetObject.put("time", "null");
					assetObject.put("gallery_photo_id", "");

					JSONArray aJsonArray = obj.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets");
					for (int i = 0; i < aJsonArray.length(); i++) {
						if (aJsonArray.getJSONObject(i).getString("url").equalsIgnoreCase(strUrl)){
							// A file already in the list, matched by url ignoring case, is taken
							// out and re-appended as its old object, so it moves to the end and
							// keeps its earlier title.
							assetObject = (JSONObject) aJsonArray.remove(i);
							break;
						}
					}
					obj.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets").put(assetObject);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			deviceJsonFile.write(obj);
			if (launch) {
				launchMainInOfflineMode();
			}
		}
	}

	/**
	 * Deletes only the plain files directly inside the "path" folder; subfolders that are not
	 * empty stay, and a missing or non-directory path does nothing.
	 */
	public void deleteDirectory() {
		if (store.getString("path") != null) {
			File file = new File(store.getString("path"));
			String[] myFiles;
			if (file.isDirectory()) {
				myFiles = file.list();
				for (String fileName : myFiles != null ? myFiles : new String[0]) {
					File myFile = new File(file.getPath(), fileName);
					myFile.delete();
				}
			}
		}
	}

	/**
	 * Walks the assets backwards so that removing an entry does not shift those still unchecked.
	 * It mutates the given object and returns that same object.
	 */
	public JSONObject removeFilePathIfNotExits(JSONObject obj) {
		try {
			JSONArray assets = obj.getJSONObject("device").getJSONObject("playlist").getJSONArray("assets");
			for (int i = assets.length() - 1; i >= 0; i--) {
				if (!new File(assets.getJSONObject(i).getString("url")).exists()) {
					assets.remove(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Starts "pm clear" for this package as a child process and does not wait for it.
	 */
	public void deleteAppData() {
		try {
			String packageName = getApplicationContext().getPackageName();
			Runtime runtime = Runtime.getRuntime();
			runtime.exec("pm clear "+packageName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the lines of the bundled template without separators before parsing; an I/O or JSON
	 * error returns null.
	 */
	public JSONObject readDummyData() {
		StringBuilder builder = new StringBuilder();
		try
		{
			InputStream stream = this.getAssets().open("dummy_data.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String str;
			while ((str = reader.readLine()) != null) {
				builder.append(str);
			}
			return new JSONObject(builder.toString());

		}
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decided only by the file name's extension through URLConnection's type table; an unknown
	 * extension gives false, as in isVideoFile.
	 */
	public boolean isImageFile(String path) {
		String mimeType = URLConnection.guessContentTypeFromName(path);
		return mimeType != null && mimeType.startsWith("image");
	}

	public boolean isVideoFile(String path) {
		String mimeType = URLConnection.guessContentTypeFromName(path);
		return mimeType != null && mimeType.startsWith("video");
	}

	@Override
	public void onSyncSuccess(String controller, String action, boolean status, JSONObject jsonObject) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
	}

	@Override
	public void onSyncStart() {

	}

	@Override
	public void onSyncProgress(int bytesWritten, int totalSize) {

	}

	@Override
	public void onSyncProgress(long bytesWritten, long totalSize) {

	}

	@Override
	public void onSyncFinish() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Empty implementation of PlayListCallBack.
	 */
	@Override
	public void handelPlayList(JSONObject object) {
	}

	/**
	 * The first press shows a toast and arms the flag for 2 seconds; a second press within that
	 * window finishes every activity in the task.
	 */
	public void backAction() {
		if (exit) {
			finishAffinity();

		} else {
			myToast(getString(R.string.press_one_more_time));
			exit = true;
			// new Handler() binds to the calling thread's looper, so this must be called from the
			// UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exit = false;
				}
			}, 2000);
		}
	}

	private String networkStatus;

	/**
	 * Shows the same dialog as showNoInternetDialog whatever title is passed.
	 */
	private void showNoNetworkDialog(String title) {
		this.networkStatus = title;
		showNoInternetDialog();
	}

	/**
	 * Hook that DownLoadTask calls when it was started from DownloadActivity; empty here, for
	 * subclasses to override.
	 */
	public void HandlePostExecute(){
	}

	/**
	 * Inner AsyncTask that uses the activity's appData, store, progressBar and progress.
	 * onPreExecute takes the asset URLs from appData.device, doInBackground downloads them one
	 * after another, and onPostExecute marks the download done and picks what to show.
	 */
	public class DownLoadTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * This task's own reference to the shared SyncManager; it only calls isNetworkAvailable on
		 * it.
		 */
		private SyncManager syncManager;
		private String[] listFiles;
		@SuppressWarnings("deprecation")
		public String downUrl = null;
		Context context;

		public DeviceDetail deviceDetail=null;

		public void log(String message) {
			BaseActivity.log(message);
		}

		public void setDevice(DeviceDetail deviceDetail) {
			this.deviceDetail = deviceDetail;
		}

		private ArrayList<String> listUrl;

		public DownLoadTask(Context context) {
			this.context = context;
			syncManager = SyncManager.getInstance(context);
		}

		boolean bStopFlag = false;

		/**
		 * listUrl stays empty without a device, playlist or title, in which case doInBackground
		 * runs no downloads.
		 */
		@Override
		protected void onPreExecute() {

			listUrl = new ArrayList<>();

			if(appData.device!=null && appData.device.playList!=null && appData.device.playList.title != null) {

				listFiles = getPlaylistPath(appData.device.playList.title).list();
				if(appData.device.playList.assets.size()!=0) {
					for (Asset asset : appData.device.playList.assets) {
						listUrl.add(asset.url);
					}
				}

				if(listFiles != null) {
					for (String listFile : listFiles) {
						if(listFile != null)
							new File(listFile).delete();
					}
				}
			}
		}

		/**
		 * Clears the shared log list, sets the bar's maximum to the number of URLs, and stops with
		 * the no-internet dialog when offline. j passes each file's 1-based position.
		 */
		@Override
		protected Void doInBackground(Void... unused) {



			try {

				if(listUrl != null){
					appData.downloadLogs.clear();
					if (progressBar != null)
						progressBar.setMax(listUrl.size());
					if (!syncManager.isNetworkAvailable()) {
						runOnUiThread(() -> showNoInternetDialog());
						return null;
					}

					int j = 1;
					for (int i = 0; i < listUrl.size(); i++) {
						downloadOneFile(listUrl.get(i), appData.device.playList.title, j);
						j = j + 1;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Maps the URL to a file under the playlist folder and downloads it when the file is
		 * missing or its length differs from Content-Length; a matching file only gets an "already
		 * there" log line. I/O errors are caught here, so the loop goes on to the next URL.
		 */
		private void downloadOneFile(String strUrl, String strTitle, int curpos) {

			progress = curpos;
			if (!syncManager.isNetworkAvailable()) {
				return;
			}

			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (context instanceof DownloadActivity) {
							videoSizeTV.setText(progress + "/" + listUrl.size());
							log("downloadOneFile  :" + progress);
							if (progressBar != null) {
								progressBar.setProgress(progress);
								progressBar.setSecondaryProgress(progress);
							}
						}
					}
				});

				URL url = new URL(strUrl);
				URLConnection c = url.openConnection();
				c.connect();
				int filelength = c.getContentLength();
				log("length of file : " + filelength);
				final File pfile = getFilePathNamefromUrl(strUrl, strTitle);
				// Canonical paths are compared, so a URL whose remainder resolves outside the
				// playlist folder, for example through "..", is never written.
				if (!isWithinFolder(getPlaylistPath(strTitle), pfile)) {
					log("file outside playlist folder :" + pfile);
					return;
				}
				// A local file whose length equals the reported Content-Length is treated as
				// complete without checking its content.
				if (!pfile.exists() || pfile.length() != filelength) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							generateNotification(pfile.getAbsolutePath());
						}
					});
					log("file not created :" + pfile);
					// The first connection is used only to read the length; the bytes come from a
					// second request made by openStream.
					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream f_output = new FileOutputStream(pfile.getPath());
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						if (bStopFlag) {
							f_output.flush();
							f_output.close();
							input.close();
							pfile.delete();
						}
						// The percentage is bytes so far × 100 ÷ Content-Length; for example, 512
						// KB of 2 MB gives 25.
						publishProgress((int) (total * 100 / filelength));
						f_output.write(data, 0, count);

					}
					log("Completed  :" + pfile);

					// Log lines are prefixed with the local time in yyyy-MM-dd HH:mm:ss format.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String currentDateandTime = sdf.format(new Date());


					appData.downloadLogs.add(currentDateandTime + " Completed  : " + pfile.getAbsolutePath());

					f_output.flush();
					f_output.close();
					input.close();
					return;
				}
				if (pfile.length() == filelength) {

					log("already there :" + pfile);

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String currentDateandTime = sdf.format(new Date());

					appData.downloadLogs.add(currentDateandTime+" already there : "+pfile.getAbsolutePath());

				}

			} catch (IOException e) {

				e.printStackTrace();
				HandleError(e.getMessage());
			}

		}

		private void HandleError(final String mess) {

		}

		/**
		 * "downloaded" is set whenever the task completes, including when files failed or the
		 * network was down. DownloadActivity gets HandlePostExecute; the main, settings and system
		 * screens stay, the last two receiving the joined logs; any other caller opens the main
		 * screen and finishes.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			store.setBoolean("downloaded",true);
			// finished
			if(context instanceof DownloadActivity)
				HandlePostExecute();
			else if(context instanceof MainActivityWithAutoDownload || context instanceof SettingsNewActivity || context instanceof SystemActivity){
				if(context instanceof SettingsNewActivity || context instanceof SystemActivity){
					setLog(getLogs());
				}
			}
			else {
				launchMain();
				finish();
			}

		}

	}

	/**
	 * Joins the log entries with newlines and no trailing newline; an empty list gives "".
	 */
	public String getLogs(){
		StringBuilder strLogs = new StringBuilder();
		for(int i=0; i<appData.downloadLogs.size(); i++){
			if(strLogs.toString().equals("")){
				strLogs = new StringBuilder(appData.downloadLogs.get(i));
			}else{
				strLogs.append("\n");
				strLogs.append(appData.downloadLogs.get(i));
			}
		}
		return strLogs.toString();
	}

	/**
	 * Empty hook that receives the joined download logs for settings and system screens.
	 */
	public void setLog(String strLog){

	}

	/**
	 * Returns the index of the pos-th last occurrence of ch. For "a/b/c" with '/', pos 1 gives 3,
	 * pos 2 gives 1 and pos 3 gives −1; a null string or a pos below 1 gives −1.
	 */
	public int nthLastIndexOf(String mainString, char ch, int pos)
	{

		if((mainString == null) || (pos < 1)) {
			return -1;
		}

		int len = mainString.length();
		for (; (len != -1) && (pos > 0); --pos)
		{
			len = mainString.lastIndexOf(ch, len - 1);
		}

		return len;
	}

	/**
	 * Returns the text after the last '/', so ".../clip.mp4" gives "clip.mp4". A string with no
	 * slash is returned whole, and a trailing slash gives "".
	 */
	public String getFileNamefromUrl(String strUrl) {

		if (strUrl.equals("")) {
			return "";
		}
		int pos = nthLastIndexOf(strUrl, '/', 1);
		if (pos == -1) {
			return strUrl;
		}
		return strUrl.substring(pos + 1);
	}

	/**
	 * Removes a fixed download-URL prefix and every "/id/1" from the string, then appends what is
	 * left to the playlist folder path by string concatenation. A URL without that prefix keeps
	 * its full text, which then becomes nested path parts under the folder.
	 */
	public File getFilePathNamefromUrl(String strUrl, String playlistName) {
		String relativePath  = strUrl.replace("https://media.example/asset/download-video/file","");
		relativePath  = relativePath.replace("/id/1","");

		log("getFilePathNamefromUrl: strUrl: " + strUrl);
		File pFile = new File(getPlaylistPath(playlistName) + relativePath);
		log("getFilePathNamefromUrl: file: " + pFile);
		return pFile;
	}

	/**
	 * Returns root/title, falling back to the root when the title is null, empty, or would resolve
	 * outside the root, such as "../x". The chosen folder is created if it does not exist.
	 */
	public File getPlaylistPath(String play_list_title) {
		File root = getApplicationRoot(this);
		File file = root;
		if(play_list_title!=null) {
			file = new File(root, play_list_title);
			if (!isWithinFolder(root, file)) {
				file = root;
			}
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		log("getPlaylistPath"+file);
		return file;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator keeps a sibling such
	 * as "/a/rootX" from matching a base of "/a/root", and the base itself does not count as
	 * inside. An I/O error gives false.
	 */
	private static boolean isWithinFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Get application root folder
	 */
	public File getApplicationRoot(Context context) {
		// A named folder at the top of shared external storage; mkdir creates only this one level,
		// and writing there needs storage permission.
		File rootFolder = new File(Environment.getExternalStorageDirectory(),
				"dranoRel - Digital Signage");
		if (!rootFolder.exists()) {
			rootFolder.mkdir();
		}

		return rootFolder;
	}

	/**
	 * Generate notification
	 *
	 * @param title
	 */
	public void generateNotification(String title) {
		// Posts a notification that opens MainActivityWithAutoDownload with "isDownloaded" set,
		// behind SplashActivity's declared parent stack. It always uses notification id 0 and
		// PendingIntent request code 0, so each new notification replaces the previous one and
		// FLAG_UPDATE_CURRENT refreshes the extras of the one PendingIntent.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, "hhhh");
		mBuilder.setSmallIcon(R.drawable.dranorel_splash_small).setContentTitle(getResources().getString(R.string.app_name)).setContentText("New video updated " + title);
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(this, MainActivityWithAutoDownload.class);
		notifyIntent.putExtra("isDownloaded", true);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back 	stack for the Intent
		stackBuilder.addParentStack(SplashActivity.class);
// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notifyIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O a notification needs a channel, so the channel is created with the same
		// id as the builder before notify; creating an existing channel again leaves it in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "gygh";
			String description ="utuitgukhl";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel("hhhh", name, importance);
			mChannel.setDescription(description);
			mNotifyMgr.createNotificationChannel(mChannel);
		}
		mNotifyMgr.notify(0, mBuilder.build());
	}
}
