/*
 * Sets up app-wide services once at process start and exposes the application through a static
 * instance and context. It also offers version and device id lookups, and a shared list of
 * activities that exitApp and backToMain finish in bulk.
 */
package com.mellaren.miaoyi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.SDKInitializer;
import com.mellaren.miaoyi.utils.ImageLoaderUtil;
import com.mellaren.miaoyi.utils.LocationUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import im.fir.sdk.FIR;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	public static final String SDCARD_FILENAME = "miaoyi";
	private static MyApplication instance = null;

	/**
	 * Insertion order matters: backToMain keeps only the entry at index 0.
	 */
	public List<Activity> listActivity = new ArrayList<>();
	public static Context mContext = null;

	@Override
	public void onCreate() {

		FIR.init(this);
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();

		// mContext must already be assigned here, since it is passed to both the preference and
		// the image-loader setup.
		SharedPrefUtil.initSharedPreferences(mContext);
		ImageLoaderUtil.getInstance(mContext).initImageLoader();

		SDKInitializer.initialize(getApplicationContext());
		// Location lookup starts only after the Baidu SDK has been initialized on the line above.
		LocationUtil.getLocation(getApplicationContext(), new LocationUtil.MyLocationListener());
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 获取当前本地apk的版本
	 * 
	 * @return
	 */
	public int getLocalVerCode() {
		// Stays -1 if the package lookup throws, so callers can tell a failure apart from a real
		// version code.
		int mVerCode = -1;
		try {
			mVerCode = getPackageManager().getPackageInfo(
				getPackageName(),
				0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mVerCode;
	}

	/**
	 * 获取当前本地apk的版本号
	 * 
	 * @return
	 */
	public String getLocalVerName() {
		String mVerName = "";
		try {
			mVerName = getPackageManager().getPackageInfo(
				getPackageName(),
				0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mVerName;
	}

	/**
	 * 以第二种方式获取IMEI
	 */
	public String getDeviceId_2() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		if (telephonyManager != null) {
			deviceId = telephonyManager.getDeviceId();
		}
		return deviceId;
	}

	public void exitApp() {
		for (Activity activity : instance.listActivity) {
			activity.finish();
		}
	}

	public void backToMain() {
		// Starts at 1 so the activity at index 0 is left running; with one or no entries nothing
		// is finished.
		for (int i = 1; i < listActivity.size(); i++) {
			listActivity.get(i).finish();
		}
	}
}
