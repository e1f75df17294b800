/*
 * Downloads the installer package from the server into the file that AppCache prepares. Back on
 * the main thread, it then opens the system installer or shows a failure toast, and stops itself.
 * onStartCommand starts the request, and both OkHttp callbacks end in finish, the one place that
 * acts on the outcome.
 */
package com.quanevo.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quanevo.app.cache.AppCache;
import com.quanevo.app.util.AppUrls;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载新版本安装包并打开安装界面
 */
public class UpdateService extends Service {

	/**
	 * Main-looper handler: OkHttp callbacks run on a background thread, so the toast and
	 * startActivity are posted back here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so it returns no binder.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppCache.prepareApkFile(intent.getStringExtra("app_name"));
		Request request = new Request.Builder().url(AppUrls.url("app/app.apk")).build();
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				finish(false);
			}

			@Override
			public void onResponse(Call call, Response response) {
				boolean downloaded = false;
				try {
					if (response.isSuccessful()) {
						// The body streams straight into the file. Any I/O error lands in the
						// catch and leaves downloaded false.
						BufferedSink sink = Okio.buffer(Okio.sink(AppCache.apkFile));
						sink.writeAll(response.body().source());
						sink.close();
						downloaded = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				response.close();
				finish(downloaded);
			}
		});
		// With START_NOT_STICKY, the system does not recreate the service after its process is
		// killed.
		return START_NOT_STICKY;
	}

	private void finish(final boolean downloaded) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (downloaded) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(FileProvider.getUriForFile(UpdateService.this, "com.gxgranary.app.fileprovider", AppCache.apkFile),
							"application/vnd.android.package-archive");
					// The read-grant flag lets the installer open the FileProvider Uri. NEW_TASK
					// is needed because a Service has no task of its own to launch an activity
					// into.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Toast.makeText(UpdateService.this, "更新下载失败", Toast.LENGTH_SHORT).show();
				}
				// The service stops itself on both outcomes, after the installer launch or the
				// toast.
				stopSelf();
			}
		});
	}
}
