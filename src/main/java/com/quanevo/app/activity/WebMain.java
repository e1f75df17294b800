/*
 * Hosts the app's web pages in a ProgressWebView and links page actions to native features: file
 * download, upload file choosers, QR scanning and phone dialing. onCreate sets up the window and
 * WebView, picks the first page in init() from network and cached login state, registers JsBridge
 * as "WebViewJavascriptBridge", and installs chrome and download listeners. Actions that need
 * storage or camera permission go through WebMainPermissions, which calls back into
 * downloadBySystem, downloadFile, showFileChooser or startCaptureActivity once the permission is
 * held. Chooser and scanner results return through onActivityResult, which hands a file Uri to the
 * stored upload callback or passes scan text to the page's onScanResult function.
 */
package com.quanevo.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.gxgranary.app.R;
import com.quanevo.app.cache.AppCache;
import com.quanevo.app.util.AppUrls;
import com.quanevo.app.util.DatabaseCleaner;
import com.quanevo.app.util.NetworkUtils;
import com.quanevo.app.util.UriPathResolver;
import com.quanevo.app.base.BaseActivity;
import com.quanevo.app.service.UpdateService;
import com.quanevo.app.view.ProgressWebView;
import com.king.zxing.CaptureActivity;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.URLUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WebMain extends BaseActivity {

    public ProgressWebView webView;
    /**
     * The shown code only ever sets this to false (in onResume), so the !canExit test in
     * onBackPressed always passes here.
     */
    private Boolean canExit = false;
    /**
     * Holds the time in milliseconds of the last back press that showed the exit toast. It starts
     * at 0, so the first press always shows the toast.
     */
    private long lastBackPressTime = 0;
    // 文件选择请求码
    public static final int REQUEST_FILE_PICKER = 0x0055;
    /**
     * Each stored callback is held from the chooser request until onActivityResult gives it one
     * value; it is then set to null, either there or in clearUploadCallbacks.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL; // Android 5.0+ 回调
    private ValueCallback uploadMessage;             // Android 4.x 回调

    /**
     * Set in onCreate. startCaptureActivity and showNotification use it, so they rely on onCreate
     * having run.
     */
    private Context appContext;


    /**
     * After registration, page script calls the bridge methods by this name, for example
     * WebViewJavascriptBridge.scanQrCode().
     */
    public void JsToCalljava() {
        JsBridge jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "WebViewJavascriptBridge");

    }

    /**
     * Goes straight to the default Activity back handling and skips the fragment-based logic in
     * onBackPressed.
     */
    public void backPressed() {
        super.onBackPressed();
    }

    /**
     * Compares the installed version number with the server's. For example, local 3 and server "5"
     * shows the dialog, while a null server version counts as 0 and shows nothing.
     */
    public void checkVersion() {
        int serverVersion = MyApplication.serverVersion != null ? Integer.parseInt(MyApplication.serverVersion) : 0;
        if (MyApplication.localVersion < serverVersion) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(WebMain.this);
            dialog.setTitle("软件升级")
                    .setMessage("发现新版本,建议立即更新使用.")
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // getDir returns the app-private directory named "database" and
                            // creates it if it is absent. Its contents are handed to
                            // DatabaseCleaner before the update starts.
                            String path = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

                            DatabaseCleaner.clean(getApplicationContext(), path);

                            Intent updateIntent = new Intent(WebMain.this, UpdateService.class);
                            // UpdateService receives the display name under the "app_name" extra.
                            updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
                            startService(updateIntent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }
    }

    // 获取手机SD卡路径
    public static String getSdcardDir() {
        // Returns the external storage root only while storage is mounted, and null otherwise.
        String sdCard = Environment.getExternalStorageState();
        if (sdCard.equalsIgnoreCase(Environment.MEDIA_MOUNTED))//判断sd卡是否存在
        {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return null;
        }
    }

    // 使用系统下载器下载文件
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void downloadBySystem(String url, String contentDisposition, String mimeType) {
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 不允许在计费流量下下载
        request.setAllowedOverMetered(false);
        // 该记录不在下载管理界面显示
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 允许下载的网路类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // 设置下载文件保存的路径和文件名
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        Log.d("downloadBySystem", "fileName:" + fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // 添加一个下载任务
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        Log.d("downloadBySystem", "downloadId:" + downloadId);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void downloadFile(String filePath, String fileName) {

        RequestBody requestBody = new FormBody.Builder()
                .add("filePath", filePath)
                .build();

        //创建一个请求
        Request request = new Request.Builder()
                .url(AppUrls.url("file/download/file.do"))
                .post(requestBody)
                .build();

        //创建一个Call
        final Call call = new OkHttpClient().newCall(request);
        //执行请求
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败调用
                WebMain.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(fileName + "下载失败", null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // The body is copied 2048 bytes per read until read returns -1.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // The "下载中" notice is posted before the path and HTTP status are checked. A
                    // later failure replaces it with the "下载失败" notice under the same id.
                    WebMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WebMain.this, "开始下载", Toast.LENGTH_SHORT).show();
                            showNotification("下载中", null);
                        }
                    });
                    // 储存下载文件的目录
                    String savePath = getSdcardDir() + "/com.gxgranary.app";
                    File fileDir = new File(savePath);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    File downFile = new File(fileDir, fileName);
                    // The file must resolve inside the download directory. For example, "../x.apk"
                    // resolves to the parent directory and is rejected. An empty name resolves to
                    // the directory itself, which lacks the trailing separator, so it is rejected
                    // too.
                    if (!downFile.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    // This status check comes before the FileOutputStream is opened, so an error
                    // reply never creates an empty file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(downFile);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                    WebMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WebMain.this, "下载完成", Toast.LENGTH_SHORT).show();
                            // Passing the saved path makes the finished notification open the file
                            // when tapped.
                            showNotification(fileName + "下载完成", downFile.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    WebMain.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNotification("下载失败", null);
                        }
                    });
                } finally {
                    // Errors while closing the streams are ignored. response.close() still runs
                    // and releases the connection even if the body was never read.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                    response.close();
                }
            }
        });
    }

    /**
     * 根据文件后缀名转换对应的文件类型
     *
     * @param file 文件对象
     * @return 转换后的文件类型
     */
    public String getMIMEType(File file) {
        String type = "*/*";
        String fName = file.getName();
        // 获取后缀名前的分隔符"."在fName中的位置
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        // 获取文件的后缀名
        String end = fName.substring(dotIndex + 1).toLowerCase(Locale.CHINA);
        if (TextUtils.isEmpty(end)) {
            return type;
        }
        //在MIME和文件类型的匹配表中找到对应的MIME类型
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        return type;
    }


    /**
     * 初始化
     */
    public void init() {
        // Online, a cached pay record means the user goes to the home page, and a stored gesture
        // password also opens GestureVerifyActivity above it. With no pay record, the login page
        // loads instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            AppCache.getLoadUrl(this);
            if (AppCache.getPayCache(this) != null) {
                if (AppCache.getGesturePassword(this) != null) {
                    // The home page loads underneath while the gesture check screen covers it.
                    // That screen's result comes back with request code 0, which onActivityResult
                    // passes to super.
                    webView.loadUrl(AppUrls.homeUrl);
                    Log.i("验证手势密码", "验证手势密码1");
                    Intent intent = new Intent(this, GestureVerifyActivity.class);
                    intent.putExtra("take_type", "验证手势密码");
                    startActivityForResult(intent, 0);
                } else {
                    webView.loadUrl(AppUrls.homeUrl);
                }
            } else {
                Log.i("登陆链接", AppUrls.loginUrl);
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    String versionNum = packageInfo.versionName;
                    int versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppUrls.loginUrl);
            }
        } else {
            NoNetWork();
            // Offline, cached resources are used before the network, and the bundled
            // network_anomaly.html page is shown.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl("file:///android_asset/www/network_anomaly.html");
        }
    }


    @Override
    public void onBackPressed() {
        String url = webView.getUrl();

        String[] parts = url.trim().split("#");
        if (parts.length < 2) {
            // URL不包含"#"或以"#"结尾时没有片段，按非首页处理回退，无历史可退时退出
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
            return;
        }
        url = parts[1].trim();

        // 未允许退出、不在首页且有历史可退 → 执行WebView回退
        if (!canExit && webView.canGoBack() && !"/".equals(url) && !"/home".equals(url) && !"/Administrative".equals(url) && !"/personal".equals(url)) {
            webView.goBack();

        } else {
            // 首页或无历史可退 → 双击退出逻辑
            long currentTime = System.currentTimeMillis();
            // Presses more than 2000 ms apart only show the toast. For example, presses at 10000
            // and 11500 exit the app, while presses at 10000 and 12500 show the toast again.
            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
            } else {
                super.onBackPressed(); // 退出应用
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);

        webView = findViewById(R.id.web);

        // Starts loading the web core early when it is not yet initialized, with no callback.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(webView.getContext(), null);
        }

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.setDrawingCacheEnabled(true);
        // The keyboard starts hidden, and the window resizes when it opens so page inputs stay
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web content is turned on only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        init();

        JsToCalljava();


        appContext = getApplicationContext();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
                // Grants twice the estimated size. For example, an estimate of 5 MB gets a 10 MB
                // quota.
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }

            // ================== Android 5.0+ 支持 ==================
            // 处理上传请求
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored before the permission check because the chooser may only
                // open after the grant. The chooser uses the first accept type and opens only when
                // the page supplies one. Returning true tells the WebView that the app handles the
                // request.
                uploadMessageAboveL = filePathCallback;
                if (fileChooserParams.getAcceptTypes().length > 0) {
                    WebMainPermissions.showFileChooserWithPermission(WebMain.this, fileChooserParams.getAcceptTypes()[0]);
                }
                return true;
            }

            // ================== Android 4.x 兼容支持 ==================
            // 处理上传请求
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                // Older WebView entry point, which receives a single-Uri callback instead of an
                // array.
                uploadMessage = uploadMsg;
                WebMainPermissions.showFileChooserWithPermission(WebMain.this, acceptType);

            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // userAgent and contentLength are not used. The system DownloadManager handles the
                // download.
                WebMainPermissions.downloadBySystemWithPermission(WebMain.this, url, contentDisposition, mimetype);
            }
        });

        checkVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // WebMainPermissions matches the request code (0 to 3) to the waiting action.
        WebMainPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        canExit = false;
    }


    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showFileChooser(String acceptType) {

        Intent i;

        if (acceptType.contains("doc")) {
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{DOC, DOCX});
        } else {
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType(acceptType);
            i.addCategory(Intent.CATEGORY_OPENABLE);
        }

        startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);

    }


    public static final String DOC = "application/msword";
    public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == REQUEST_FILE_PICKER) {
            // 统一处理文件选择结果
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();

            if (result != null) {
                String filePath;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Android 7.0及以上处理Uri
                    filePath = UriPathResolver.getPathAboveN(this, result);
                } else {
                    // Android 7.0以下处理Uri
                    filePath = UriPathResolver.getPathBelowN(this, result);
                }

                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        // The page receives a Uri built from the resolved path, not the chooser's
                        // own content Uri.
                        Uri fileUri = Uri.fromFile(file);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (uploadMessageAboveL != null && fileUri != null) {
                                uploadMessageAboveL.onReceiveValue(new Uri[]{fileUri});
                                uploadMessageAboveL = null;
                                return;
                            }
                        } else {
                            if (uploadMessage != null && fileUri != null) {
                                uploadMessage.onReceiveValue(fileUri);
                                uploadMessage = null;
                                return;
                            }
                        }
                    }
                }
            }

            // 未取得文件时清空回调
            clearUploadCallbacks();
            return;
        }

        // Scan results use request code 25, which is 0x19 from startCaptureActivity. A cancelled
        // scan has a null intent, so it skips this block and reaches the super call below.
        if (requestCode == -1 || intent != null) {
            if (requestCode == 25) {
                String result = intent.getStringExtra("SCAN_RESULT");
                // 扫描结果转为安全的JS字符串字面量，"%"另行转义以免被当作URL编码
                String jsValue = JSONObject.quote(String.valueOf(result)).replace("%", "\\u0025");
                webView.loadUrl("javascript:onScanResult(" + jsValue + ")");
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Sending null tells the page the selection ended with no file. Clearing both fields means a
     * later chooser request starts with no leftover callback.
     */
    private void clearUploadCallbacks() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }


    public class JsBridge {
        @JavascriptInterface
        public void scanQrCode() {
            WebMainPermissions.startCaptureWithPermission(WebMain.this);
        }

        @JavascriptInterface
        public void downloadFile(String filePath, String fileName) {
            // 如果未指定文件名，则取路径中的文件名
            if (TextUtils.isEmpty(fileName)) {
                // For example, "/files/report.pdf" gives "report.pdf". A path with no "/" keeps
                // the whole string, because lastIndexOf returns -1.
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            }
            WebMainPermissions.downloadFileWithPermission(WebMain.this, filePath, fileName);
        }

        @JavascriptInterface
        public void callPhone(String phoneNumber) {
            // A bare number such as "12345" becomes "tel:12345", while input containing "tel" is
            // parsed as given. ACTION_DIAL only opens the dialer with the number filled in.
            Uri uri = Uri.parse("tel:" + phoneNumber);
            if (phoneNumber.contains("tel")) {
                uri = Uri.parse(phoneNumber);
            }
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(it);
        }
    }


    @NeedsPermission({Manifest.permission.CAMERA})
    void startCaptureActivity() {
        Intent intent = new Intent(appContext, CaptureActivity.class);
        startActivityForResult(intent, 0x19);
    }

    // 显示下载状态通知，传入文件路径时点击可打开该文件
    private void showNotification(String text, String filePath) {
        // On API 26 and above, channel "1" is created on every call before posting. Every call
        // posts under id 1, so the newest status replaces the previous one.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "1");
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                data = FileProvider.getUriForFile(this, "com.gxgranary.app.fileprovider", new File(filePath));
            } else {
                data = Uri.fromFile(new File(filePath));
            }
            // 赋予临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, getMIMEType(new File(filePath)));
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the
            // notification opens the newest file.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pIntent);
        }

        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        Notification notification = builder.build();
        // 点击后自动清除通知
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(1, notification);
    }
}
