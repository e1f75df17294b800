/*
 * Static cache helpers: prepareApkFile creates a download folder and an empty APK file on external
 * storage, and the other methods read or write string entries in the "my_cache" preferences.
 */
package com.quanevo.app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.quanevo.app.activity.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * 关于APP的缓存处理类
 *
 */
public class AppCache {

	public static File downloadDir = null;
	public static File apkFile = null;


	/**
	 * 准备好APK文件，进行下载
	 */
	public static void prepareApkFile(String apkName) {
		String state = Environment.getExternalStorageState();
		// When storage is not mounted, neither field changes, so both stay null until a mounted
		// call succeeds.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.downloadDir);
			// APK文件
			apkFile = new File(downloadDir + "/" + apkName + ".apk");

			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
			// An existing file is kept as it is; a failed create is only printed, and apkFile
			// still points at the missing file.
			if (!apkFile.exists()) {
				try {
					apkFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static SharedPreferences prefs;
	
	
	public static String getLoadUrl(Context context) {
		// The preferences object is created from the first caller's context and then shared by
		// every method, whatever context later calls pass.
		if (prefs == null) {
			prefs = context.getSharedPreferences("my_cache", Context.MODE_PRIVATE);
		}
		
		return prefs.getString("load_url", null);
	}
	
	
	/**
	 * 账号记住
	 */
	public static String getPayCache(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("my_cache", Context.MODE_PRIVATE);
		}
		
		return prefs.getString("pay_cache", null);
	}
	
	
	/* 保存手势密码*/
	public static void setGesturePassword(Context context, String gesturePassword) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("my_cache", Context.MODE_PRIVATE);
		}
		// commit writes synchronously, so the new password is stored before this method returns.
		prefs.edit().putString("gesture_password", gesturePassword).commit();
	}

	/* 获取手势密码*/
	public static String getGesturePassword(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("my_cache", Context.MODE_PRIVATE);
		}
		
		return prefs.getString("gesture_password", null);
	}
	
	
}
