/*
 * Robolectric tests of the app update flow against a MockWebServer that setUp puts in place of the
 * app's server URL. Calling the application's onCreate fetches app/version into
 * MyApplication.serverVersion. A WebMain built after that offers an upgrade dialog only when the
 * server version is newer. Accepting it clears the app's database folder and starts UpdateService,
 * which the tests then run by hand to fetch app/app.apk and either start an installer or show a
 * failure toast. tearDown resets the static URL and version, which would otherwise carry over into
 * later tests.
 */
package com.quanevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.quanevo.app.cache.AppCache;
import com.quanevo.app.service.UpdateService;
import com.quanevo.app.util.AppUrls;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * As a JUnit rule, the mock server is started before each test and shut down after it.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * This is read when the test instance is built, before setUp replaces the static URL, so
     * tearDown can put the value back.
     */
    private final String defaultServer = AppUrls.serverUrl;
    private Application app;

    @Before
    public void setUp() throws Exception {
        StartupTest.save(null, null);
        StartupTest.mountStorage();
        app = RuntimeEnvironment.getApplication();
        // The URL carries the server's port and a trailing slash, and the asserted paths, such as
        // /free-flow-web/app/version, are built under it.
        AppUrls.serverUrl = server.url("/free-flow-web/").toString();
    }

    @After
    public void tearDown() {
        AppUrls.serverUrl = defaultServer;
        MyApplication.serverVersion = null;
    }

    /**
     * Enqueues the APK response, runs the service directly with the app_name extra, and waits
     * until either a toast or a started activity appears; it returns the installer intent, or null
     * when no activity was started.
     */
    private Intent runUpdate(MockResponse apk) throws Exception {
        server.enqueue(apk);
        Intent update = new Intent(app, UpdateService.class).putExtra("app_name", "GxGranary");
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        assertEquals("/free-flow-web/app/app.apk", server.takeRequest().getPath());
        StartupTest.idleUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerServerVersionOffersUpdateThatInstallsDownloadedApk() throws Exception {
        // With a numeric localVersion, the addition runs before the string join, so 5 gives the
        // body "6\n", one version ahead.
        server.enqueue(new MockResponse().setBody(MyApplication.localVersion + 1 + "\n"));
        app.onCreate();
        assertEquals("/free-flow-web/app/version", server.takeRequest().getPath());
        // The version is fetched off the main thread, so the test waits until the field is set.
        StartupTest.idleUntil(() -> MyApplication.serverVersion != null);

        // Seeds a file in the database folder so that the click below can be shown to empty it.
        File database = app.getDir("database", Context.MODE_PRIVATE);
        new File(database, "web").mkdirs();
        Files.write(new File(database, "web/data.db").toPath(), new byte[]{1});
        WebMain activity = Robolectric.setupActivity(WebMain.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件升级", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, database.list().length);
        assertEquals("GxGranary", shadowOf(activity).getNextStartedService().getStringExtra("app_name"));

        Intent installer = runUpdate(new MockResponse().setBody("APK bytes"));
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(FileProvider.getUriForFile(app, "com.gxgranary.app.fileprovider", AppCache.apkFile), installer.getData());
        assertEquals("APK bytes", new String(Files.readAllBytes(AppCache.apkFile.toPath()), StandardCharsets.UTF_8));

        // serverVersion is still the newer value, so a fresh WebMain shows the dialog again; this
        // time it is declined.
        Robolectric.setupActivity(WebMain.class);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameOrUnknownServerVersionOffersNothing() {
        // After tearDown, serverVersion is null, so no dialog is shown; the same holds when it
        // equals the local version.
        Robolectric.setupActivity(WebMain.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MyApplication.serverVersion = String.valueOf(MyApplication.localVersion);
        Robolectric.setupActivity(WebMain.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedApkDownloadStartsNoInstaller() throws Exception {
        // A 404 for the APK starts no installer, so runUpdate returns null and the failure toast
        // is shown instead.
        assertNull(runUpdate(new MockResponse().setResponseCode(404)));
        assertEquals("更新下载失败", ShadowToast.getTextOfLatestToast());
    }
}
