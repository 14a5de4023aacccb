/*
 * Sets up every test in the package: before each one, the app's AppConfig statics point at one
 * shared local ApiServer, external storage is faked as mounted, and the user is reset to the
 * logged-out values. After that, a test only has to build activities. waitUntil is the common way
 * to let background replies land, and started turns the last recorded launch into a live activity.
 * JUnit runs this @Before before any subclass @Before, so subclasses can override these values.
 */
package com.pellaria.xhb.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ApiClient;
import com.payment.standin.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Runs the app under Robolectric against the replacement API server, as a freshly started, logged-out app.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created on first use and kept static, so later tests reuse the same server rather than
     * starting another.
     */
    protected static ApiServer server;

    @Before
    public void startApp() {
        if (server == null) {
            // Port 0 lets the system pick a free port; baseUrl then carries whichever port was
            // chosen.
            server = ApiServer.start(0);
        }
        AppConfig.apiHost = server.baseUrl();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 blocks with 250 available leaves 750 of 1000 in use, which matches the 75 that
        // DownloadTest expects from the download screens' progress bars.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        AppConfig.cacheDir = Environment.getExternalStorageDirectory();
        // These statics are reset here because a previous test may have changed them, for example
        // vipLevel.
        AppConfig.userId = "-1";
        AppConfig.vipLevel = "0";
        AppConfig.expiredDate = "0";
        AppConfig.userEmail = "";
        AppConfig.isPlayingDownload = false;
        BillingClient.answerPaidForTest(false);
        // the display width, stored as SplashPresenter.loadDisplayMetrics does
        AppConfig.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // what SplashPresenter.loadUserInfo appends to every request
        ApiClient.queryExtra = "&appVersion=1.0&width=480&height=800&mac=&platform=4&userId=";
    }

    // Idles the main looper until the condition holds, giving background requests time to answer.
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 10 ms sleep each bound the wait at about ten seconds, plus check
        // time, before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs the callbacks that background threads posted to the main thread,
            // which is where replies reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    // Registers a user on the server as the app would, and returns the user's id.
    protected static String registerUser(String email, String password) throws Exception {
        java.net.URLConnection c = new java.net.URL(server.baseUrl() + "user/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("email=" + email + "&password=" + password).getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            // The \A delimiter makes the scanner return the whole reply as one token, which is
            // then parsed as RegisterAll to reach the new user's id.
            java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
            return com.alibaba.fastjson.JSON.parseObject(scanner.next(), com.pellaria.xhb.phone.bean.RegisterAll.class)
                    .getBody().getUser().getId();
        }
    }

    // The activity that the given one started last, built and shown.
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        // Each call consumes one recorded launch; if none is left this is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
