/*
 * Robolectric tests of the calls the web page makes into WebMain: dialling, bridge file downloads,
 * link downloads after a storage prompt, QR scanning and the file chooser. A MockWebServer answers
 * requests once a test points AppUrls.serverUrl at it. Before each test, setUp saves an empty
 * account, mounts storage and starts a fresh WebMain.
 */
package com.quanevo.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.king.zxing.CaptureActivity;
import com.quanevo.app.util.AppUrls;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {

    /**
     * Both storage permissions, which the download and chooser paths request and are granted
     * together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * As a rule, the server starts before each test and shuts down after it.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * serverUrl is a static field that tests reassign. It is captured here and put back in
     * restoreServer, so later tests see the default.
     */
    private final String defaultServer = AppUrls.serverUrl;
    private Application app;
    private WebMain activity;
    /**
     * Holds what the page callback received. chooseFile sets a "nothing yet" marker first, which
     * tells a missing call apart from a null value.
     */
    private Object picked;

    @Before
    public void setUp() throws Exception {
        StartupTest.save(null, null);
        StartupTest.mountStorage();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(WebMain.class);
    }

    @After
    public void restoreServer() {
        AppUrls.serverUrl = defaultServer;
    }

    private WebMain.JsBridge bridge() {
        // Fetches the object registered on the page as WebViewJavascriptBridge and calls it
        // directly, as the page's script would.
        return (WebMain.JsBridge) StartupTest.page(activity).getJavascriptInterface("WebViewJavascriptBridge");
    }

    /** Lets the download run until the notification reads {@code text}, and returns what it reads. */
    private String awaitNotification(String text) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Callable<String> shown = () -> {
            // Notification id 1 is read afresh on each call and gives null until it is posted.
            Notification notification = shadowOf(manager).getNotification(1);
            return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        };
        // Polls until the exact expected text appears, then reads it once more to return to the
        // caller.
        StartupTest.idleUntil(() -> text.equals(shown.call()));
        return shown.call();
    }

    @Test
    public void callPhoneDials() {
        bridge().callPhone("10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }

    @Test
    public void downloadFilePostsPathAndSavesUnderAppFolder() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        AppUrls.serverUrl = server.url("/free-flow-web/").toString();
        server.enqueue(new MockResponse().setBody("PDF bytes"));

        bridge().downloadFile("docs/a.pdf", "");
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // filePath is sent form-encoded, with the slash as %2F, to file/download/file.do under the
        // server path.
        assertEquals("/free-flow-web/file/download/file.do", request.getPath());
        assertEquals("filePath=docs%2Fa.pdf", request.getBody().readUtf8());
        assertEquals("a.pdf下载完成", awaitNotification("a.pdf下载完成"));
        // An empty name falls back to the last path segment, saved in the app's folder on external
        // storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "com.gxgranary.app/a.pdf");
        assertEquals("PDF bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        server.enqueue(new MockResponse().setBody("escape"));
        // A name that climbs out with ../ fails with the plain failure text and writes nothing one
        // level up.
        bridge().downloadFile("docs/x.pdf", "../x.pdf");
        server.takeRequest();
        assertEquals("下载失败", awaitNotification("下载失败"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.pdf").exists());
    }

    @Test
    public void downloadFileFromUnreachableServerOrWithErrorStatusFails() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Still pointing at the default server, this request cannot connect, and the notification
        // names the file.
        bridge().downloadFile("docs/a.pdf", "a.pdf");
        assertEquals("a.pdf下载失败", awaitNotification("a.pdf下载失败"));

        AppUrls.serverUrl = server.url("/free-flow-web/").toString();
        // A 404 reply gets the plain failure text with no file name, and no file is saved.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("Not Found"));
        bridge().downloadFile("docs/b.pdf", "b.pdf");
        assertEquals("下载失败", awaitNotification("下载失败"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.gxgranary.app/b.pdf").exists());
    }

    private static final String LINK = "http://127.0.0.1/files/report.pdf";

    private static void clickLink(WebMain activity) {
        // Plays the WebView download listener with a PDF link, as when the page's link is
        // followed.
        StartupTest.page(activity).getDownloadListener().onDownloadStart(LINK, "agent", "", "application/pdf", 10);
    }

    /** The addresses that DownloadManager was asked for. */
    private List<String> enqueued() {
        // The assertions below count downloads from both activities through this one query on the
        // first activity.
        Cursor cursor = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        List<String> uris = new ArrayList<String>();
        while (cursor.moveToNext()) {
            uris.add(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
        return uris;
    }

    @Test
    public void downloadLinkRunsOnlyOnceStorageIsGranted() {
        clickLink(activity);
        // The click asks for both storage permissions instead of downloading, and a denial
        // enqueues nothing.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, enqueued().size());

        WebMain second = Robolectric.setupActivity(WebMain.class);
        clickLink(second);
        // Without a grant, a click only asks again. The pending link is enqueued when the grant
        // arrives, and a later click while granted enqueues at once.
        assertEquals(0, enqueued().size());
        shadowOf(app).grantPermissions(STORAGE);
        second.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(LINK), enqueued());
        clickLink(second);
        assertEquals(Arrays.asList(LINK, LINK), enqueued());
    }

    @Test
    public void scanResultGoesBackToPage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        bridge().scanQrCode();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan starts CaptureActivity for a result, with request code 0x19.
        assertEquals(0x19, scan.requestCode);

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "a\"b%c"));
        assertEquals("javascript:onScanResult(\"a\\\"b\\u0025c\")", StartupTest.page(activity).getLastLoadedUrl());
    }

    private Intent chooseFile(final String acceptType) {
        shadowOf(app).grantPermissions(STORAGE);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{acceptType}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        picked = "nothing yet";
        // Calls the chrome client as the WebView would when the page opens a file input.
        StartupTest.page(activity).getWebChromeClient().onShowFileChooser((WebView) activity.webView.getView(), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked = value;
            }
        }, params);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is launched for a result with REQUEST_FILE_PICKER. The returned intent
        // carries the actual pick intent in EXTRA_INTENT.
        assertEquals(WebMain.REQUEST_FILE_PICKER, chooser.requestCode);
        return chooser.intent;
    }

    @Test
    public void fileChooserHandsPageACopyOrNull() throws Exception {
        Intent chooser = chooseFile("image/*");
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File original = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Files.write(original.toPath(), "image bytes".getBytes(StandardCharsets.UTF_8));
        // A content Uri from the app's FileProvider, like one a picker returns.
        Uri content = FileProvider.getUriForFile(app, "com.gxgranary.app.fileprovider", original);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(content));
        Uri handed = ((Uri[]) picked)[0];
        // The page gets a file Uri to a copy with the same bytes, not the content Uri.
        assertEquals("file", handed.getScheme());
        assertEquals("image bytes", new String(Files.readAllBytes(new File(handed.getPath()).toPath()), StandardCharsets.UTF_8));

        shadowOf(activity).receiveResult(chooseFile("image/*"), Activity.RESULT_CANCELED, null);
        // A cancelled pick hands the page null.
        assertNull(picked);

        Intent word = chooseFile(".doc").getParcelableExtra(Intent.EXTRA_INTENT);
        // An accept type of .doc becomes the DOC and DOCX MIME types on an intent limited to
        // openable content.
        assertArrayEquals(new String[]{WebMain.DOC, WebMain.DOCX}, word.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(word.hasCategory(Intent.CATEGORY_OPENABLE));
    }
}
