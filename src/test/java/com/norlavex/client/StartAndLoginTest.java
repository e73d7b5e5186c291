package com.norlavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.ui.activity.StartActivity;
import com.norlavex.client.ui.activity.WelcomeActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * The start path as a user takes it: launcher, welcome, login, home. Each screen reached is printed, so
 * `mvn test -Dtest=StartAndLoginTest#launcherLoginReachesHomeWithTheUsersTimeline` is also the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        // no saved login: the prefs helper outlives a test in the same sandbox
        UserPrefs.clear();
    }

    /** Idles the main looper (and the clock) until the activity starts another one, or the time is up. */
    static Intent nextScreen(Activity from, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        return next;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        return activity;
    }

    static XauthLoginActivity launchToLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("screen: StartActivity");
        WelcomeActivity welcome = open(WelcomeActivity.class, nextScreen(start, 5000));
        welcome.findViewById(R.id.btn_login).performClick();
        return open(XauthLoginActivity.class, nextScreen(welcome, 2000));
    }

    static void typeAndLogin(XauthLoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.set_name)).setText(account);
        ((EditText) login.findViewById(R.id.set_passwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void launcherLoginReachesHomeWithTheUsersTimeline() {
        XauthLoginActivity login = launchToLogin();
        typeAndLogin(login, "alice@demo.example", "alice123");
        HomeFragmentActivity home = open(HomeFragmentActivity.class, nextScreen(login, 15000));

        String seeded = null;
        for (Map<String, Object> s : StandInServer.store().statuses.values()) {
            if (s.get("user").equals(StandInServer.store().userByAccount("alice@demo.example").get("id"))) {
                seeded = (String) s.get("text");
            }
        }
        ListView list = (ListView) home.findViewById(R.id.lv_task);
        long end = System.currentTimeMillis() + 15000;
        boolean shown = false;
        while (!shown && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getAdapter().getCount() && !shown; i++) {
                Object item = list.getAdapter().getItem(i);
                shown = item instanceof com.norlavex.client.domain.Status
                        && seeded.equals(((com.norlavex.client.domain.Status) item).getText());
            }
        }
        assertTrue("the timeline shows the user's status: " + seeded, shown);
    }

    @Test
    public void savedLoginStartsAtHome() {
        XauthLoginActivity login = launchToLogin();
        typeAndLogin(login, "bob@demo.example", "bob123");
        open(HomeFragmentActivity.class, nextScreen(login, 15000));

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        open(HomeFragmentActivity.class, nextScreen(again, 5000));
    }

    @Test
    public void emptyOrWrongPasswordStaysOnTheLoginScreen() {
        XauthLoginActivity login = launchToLogin();
        typeAndLogin(login, "alice@demo.example", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入认证信息", ShadowToast.getTextOfLatestToast());

        typeAndLogin(login, "alice@demo.example", "wrong");
        Intent next = nextScreen(login, 5000);
        assertEquals(null, next);
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("帐号或密码有误，请重新输入或重置密码。", content.getText().toString());
    }
}
