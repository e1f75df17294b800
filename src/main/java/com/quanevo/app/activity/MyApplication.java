/*
 * Records the installed version code and starts a background fetch of the server's version text at
 * startup. Both results go into static fields for other code to compare, and the same class holds
 * the relative folder for update packages.
 */
package com.quanevo.app.activity;

import android.app.Application;
import android.content.pm.PackageManager;

import com.quanevo.app.util.AppUrls;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyApplication extends Application {

	/** 外部存储下存放升级安装包的目录 */
	public static String downloadDir = "com.gxgranary.app/update";
	/** 本机安装的版本号 */
	public static int localVersion;
	/** 服务器上的版本号，未取得时为null */
	public static String serverVersion;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If the package lookup fails, localVersion keeps its default of 0.
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 后台获取服务器版本号
		Request request = new Request.Builder().url(AppUrls.url("app/version")).build();
		// enqueue returns at once, so serverVersion is filled in later on OkHttp's callback
		// thread. A failed request or a non-2xx reply leaves it null.
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// trim drops surrounding whitespace or a trailing newline from the reply
					// before it is compared as a version.
					serverVersion = response.body().string().trim();
				}
				response.close();
			}
		});
	}
}
