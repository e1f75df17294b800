/*
 * Robolectric tests of startup: the splash activity handing over to WebMain, the first page
 * WebMain loads for a given saved account, gesture password and network state, and how back
 * presses move through the WebView history or leave. The static helpers are shared with the update
 * tests, and save must run before each WebMain is built, as the tests expect the routing to follow
 * what was just written.
 */
package com.quanevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.quanevo.app.cache.AppCache;
import com.quanevo.app.util.AppUrls;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The cast is needed because the webView field's getView returns a plain View; the shadow is
     * what records the last loaded URL and counts goBack calls.
     */
    static ShadowWebView page(WebMain activity) {
        return shadowOf((android.webkit.WebView) activity.webView.getView());
    }

    /** Saves the account and gesture, and drops AppCache's handle on an earlier test's preferences. */
    static void save(String account, String gesture) throws Exception {
        Field prefs = AppCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // The first null is the target, since the field is static; the second clears the cached
        // handle.
        prefs.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the value is in place before the next activity is set up;
        // putString with null removes the key, so save(null, null) leaves no account.
        context.getSharedPreferences("my_cache", 0).edit().putString("pay_cache", account).commit();
        AppCache.setGesturePassword(context, gesture);
    }

    /** One mounted external storage for all tests, as FileProvider keeps the first root it sees. */
    static void mountStorage() {
        ShadowEnvironment.setExternalStorageDirectory(new File("target/sdcard").getAbsoluteFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Lets background threads and the UI posts run until {@code done} holds, for up to five seconds. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // At 100 tries of 50 ms the wait is capped at five seconds; it ends early once done is
        // true, and timing out throws nothing, so each caller asserts afterwards.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            // The sleep gives real threads time to work, and idling the main looper then runs
            // whatever they posted to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launchOpensWebMainAfterSplash() throws Exception {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        // setupActivity has already run create, start and resume, so the splash has not finished
        // yet.
        assertFalse(activity.isFinishing());
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(WebMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routesByAccountGestureAndNetwork() throws Exception {
        save(null, null);
        // With no saved account, WebMain opens the login page.
        assertEquals(AppUrls.loginUrl, page(Robolectric.setupActivity(WebMain.class)).getLastLoadedUrl());

        save("13800000000", "123");
        WebMain withGesture = Robolectric.setupActivity(WebMain.class);
        assertEquals(AppUrls.homeUrl, page(withGesture).getLastLoadedUrl());
        // With an account and a gesture, the home page loads and the gesture check is started for
        // a result, with request code 0.
        ShadowActivity.IntentForResult gesture = shadowOf(withGesture).getNextStartedActivityForResult();
        assertEquals(GestureVerifyActivity.class.getName(), gesture.intent.getComponent().getClassName());
        assertEquals("验证手势密码", gesture.intent.getStringExtra("take_type"));
        assertEquals(0, gesture.requestCode);

        save("13800000000", null);
        WebMain withoutGesture = Robolectric.setupActivity(WebMain.class);
        assertEquals(AppUrls.homeUrl, page(withoutGesture).getLastLoadedUrl());
        // Without a gesture, the home page loads and no activity is started for a result.
        assertEquals(null, shadowOf(withoutGesture).getNextStartedActivityForResult());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once there is no active network, WebMain loads the bundled asset page and shows a toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/www/network_anomaly.html", page(Robolectric.setupActivity(WebMain.class)).getLastLoadedUrl());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackOffHomeAndExitsOnSecondPressAtHome() throws Exception {
        save(null, null);
        WebMain activity = Robolectric.setupActivity(WebMain.class);
        // Allowing back navigation makes the first press go through goBack.
        page(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page(activity).getGoBackInvocations());

        // Once the home page is current, back no longer calls goBack, even though canGoBack is
        // still true: the first press only shows the toast and the second finishes.
        activity.webView.loadUrl(AppUrls.homeUrl);
        activity.onBackPressed();
        assertEquals(1, page(activity).getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With no history to go back to, back leaves: on a route page as at home, off the routes at once.
        WebMain login = Robolectric.setupActivity(WebMain.class);
        // save(null, null) at the top still holds, so this activity is on the login page.
        login.onBackPressed();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        WebMain offline = Robolectric.setupActivity(WebMain.class);
        // Offline, the asset page is off the routes, so one press finishes.
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
    }
}
