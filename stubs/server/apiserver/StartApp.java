// The start command: starts the replacement API server, points the app at it and launches the manifest's
// launcher activity under Robolectric (the app's host here), then prints the main screen's tab titles.
package apiserver;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.MainActivity;
import com.pellaria.xhb.phone.activity.SplashActivity;
import com.pellaria.xhb.phone.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        AppConfig.apiHost = server.baseUrl();
        ShadowEnvironment.setExternalStorageState("mounted");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.activity_main_tabs);
        for (int i = 0; i < 500 && tabs.getTabCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Main screen tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("  " + tabs.getTabAt(i).getText());
        }
        server.stop();
    }
}
