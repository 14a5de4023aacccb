/*
 * Starts the app at SplashActivity, which finishes and starts MainActivity; MainActivity's tabs
 * come from the categories the test server returns. A user id stored in the "xhb_data_userId"
 * preferences is loaded into AppConfig straight away and then refreshed from the server, which
 * overwrites the stored email and membership.
 */
package com.pellaria.xhb.phone;

import android.content.Context;
import android.support.design.widget.TabLayout;

import com.pellaria.xhb.phone.activity.MainActivity;
import com.pellaria.xhb.phone.activity.SplashActivity;
import com.pellaria.xhb.phone.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTheMainScreenWithTheServersCategoriesAsTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes during setup() and does not wait for the categories.
        assertTrue(splash.isFinishing());
        MainActivity main = started(splash, MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.activity_main_tabs);
        waitUntil(() -> tabs.getTabCount() == 3);
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("Cartoons", tabs.getTabAt(1).getText());
        assertEquals("Stories", tabs.getTabAt(2).getText());
        // The cache directory is set to the root of external storage.
        assertEquals(AppConfig.cacheDir, android.os.Environment.getExternalStorageDirectory());
    }

    @Test
    public void aStoredUserIsRefreshedFromTheServer() throws Exception {
        String id = registerUser("splash@example.com", "secret1");
        // The stored state claims a member with an old email, so the refresh has something to
        // overwrite.
        RuntimeEnvironment.getApplication().getSharedPreferences("xhb_data_userId", Context.MODE_PRIVATE).edit()
                .putString("userId", id).putString("userType", "1").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("xhb_data", Context.MODE_PRIVATE).edit()
                .putString("userName", "old@example.com").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The stored id is read synchronously during setup, before any server answer.
        assertEquals(id, AppConfig.userId);
        // the server knows the user as a non-member with another email
        waitUntil(() -> "splash@example.com".equals(AppConfig.userEmail));
        // The server registered this user as a non-member, so the refresh downgrades the stored
        // "1" to "0".
        assertEquals("0", AppConfig.vipLevel);
    }
}
