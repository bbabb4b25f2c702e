/*
 * Holds the app-wide state in static fields: the sign-up and login flags and the user's key and
 * phone, loaded from the "findgoods" preferences when the process starts. It also keeps a stack of
 * open screens, pushed with addActivity and popped with finishActivity. There is one shared
 * progress dialog, plus a main-thread handler so the dialog can be closed from a background
 * thread. getInstance returns null until onCreate has run.
 */
package com.ralsavo.findgoods;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局状态：登录信息、打开的界面和等待对话框
 */
public class MyApp extends Application {

	/**
	 * The four flags are read from preferences in onCreate. isRegister, isInformation and
	 * isConfirm record how far sign-up has gone.
	 */
	public static boolean isLogin;
	public static boolean isRegister;
	public static boolean isInformation;
	public static boolean isConfirm;
	// 车主是否已通过审核，抢单和拨号前由GetCarState设置
	public static boolean isOk;
	// 登录时服务器返回的key
	public static String userId;
	public static String telephone;
	/**
	 * password and city are not loaded in onCreate, so they start as null in each new process.
	 */
	public static String password;
	public static String city;
	public static SharedPreferences mSharedPreferences;

	private static MyApp instance;
	private List<Activity> activityList = new ArrayList<Activity>();
	private ProgressDialog progressDialog;
	private Handler mainHandler;

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		mSharedPreferences = getSharedPreferences("findgoods", Context.MODE_PRIVATE);
		isLogin = mSharedPreferences.getBoolean("isLogin", false);
		// With nothing stored, userId falls back to an empty string and telephone to null.
		userId = mSharedPreferences.getString("userId", "");
		telephone = mSharedPreferences.getString("telephone", null);
		isRegister = mSharedPreferences.getBoolean("isRegister", false);
		isInformation = mSharedPreferences.getBoolean("isInformation", false);
		isConfirm = mSharedPreferences.getBoolean("isConfirm", false);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭最上层仍打开的界面 */
	public void finishActivity() {
		// Walks down from the most recently added screen, removing each entry it passes. Entries
		// already finishing are dropped without action, and the first one still open is finished
		// before returning. An empty list does nothing.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.remove(i);
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}

	/** 关闭该类的所有界面 */
	public void finishActivity(Class<?> cls) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			// Classes are compared exactly, so subclasses are not matched. Iterating downward
			// keeps the remaining indices valid while entries are removed.
			if (activityList.get(i).getClass() == cls) {
				activityList.remove(i).finish();
			}
		}
	}

	public void startProgressDialog(Context context) {
		// A new dialog is built only when none is showing, so repeated calls show a single dialog.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("请稍候...");
			progressDialog.show();
		}
	}

	public void stopProgressDialog() {
		// Off the main thread the call reposts itself to the main looper, where the second pass
		// reaches the dismiss branch, because dialogs must be touched on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					stopProgressDialog();
				}
			});
		} else if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field lets the next startProgressDialog build a fresh dialog.
			progressDialog = null;
		}
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
