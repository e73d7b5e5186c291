/*
 * Walks the app's start path under Robolectric against the local StandInServer: each test starts
 * the server and clears any saved login first. launchToLogin builds StartActivity, waits for it to
 * launch WelcomeActivity, clicks its login button and opens XauthLoginActivity. typeAndLogin fills
 * in the form, and loginToHome then waits for HomeFragmentActivity. nextScreen and idleUntil both
 * advance the main looper in 100 ms steps until a wall-clock deadline. open checks that the
 * started intent names the expected class before it builds that screen.
 */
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
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.ui.activity.StartActivity;
import com.norlavex.client.ui.activity.WelcomeActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.server.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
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
        // The login and timeline requests go to this server, and the test reads its store, so it
        // must be running before any activity is built.
        BackendCallsTest.startServer();
        // no saved login: the prefs helper outlives a test in the same sandbox
        UserPrefs.clear();
    }

    /** Screens of earlier tests stay subscribed to the app's event bus: the app gets a fresh bus, as a new process would. */
    static void freshEventBus() throws Exception {
        // With the private static defaultInstance nulled, the next EventBus.getDefault() creates a
        // new bus, so activities registered on the old one receive nothing; openEventBus runs only
        // after the reset.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBusHelper.openEventBus();
    }

    /** Idles the main looper (and the clock) until the activity starts another one, or the time is up. */
    static Intent nextScreen(Activity from, long millis) {
        // The deadline is wall-clock time, while each pass also moves the looper's clock 100 ms,
        // so delayed posts such as a splash timer can fire well before the real budget runs out.
        long end = System.currentTimeMillis() + millis;
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once. On timeout this returns null, which open then reports as "no screen was started".
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        return next;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull("no screen was started", intent);
        // Comparing class names catches a start that went to the wrong screen, for example Welcome
        // instead of Home.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views and
        // any work started in those callbacks exist on return.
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

    /** From the launcher through the login screen to the home screen, as the user with that account. */
    static HomeFragmentActivity loginToHome(String account, String password) {
        XauthLoginActivity login = launchToLogin();
        typeAndLogin(login, account, password);
        // The login step gets the longest wait because the home screen opens only after the login
        // request has completed.
        return open(HomeFragmentActivity.class, nextScreen(login, 15000));
    }

    /** Something a test waits to see. */
    interface Check {
        boolean holds();
    }

    /** Idles the main looper (and the clock) until the check holds; false when 15 s passed first. */
    static boolean idleUntil(Check check) {
        // The check runs before the deadline test, so a check that already holds returns true
        // without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        return true;
    }

    @Test
    public void launcherLoginReachesHomeWithTheUsersTimeline() {
        HomeFragmentActivity home = loginToHome("alice@demo.example", "alice123");

        String seeded = null;
        // Keeps the text of the last status by alice in the store's iteration order. It stays null
        // if the store has no status from her.
        for (Map<String, Object> s : StandInServer.store().statuses.values()) {
            if (s.get("user").equals(StandInServer.store().userByAccount("alice@demo.example").get("id"))) {
                seeded = (String) s.get("text");
            }
        }
        final ListView list = (ListView) home.findViewById(R.id.lv_task);
        final String text = seeded;
        assertTrue("the timeline shows the user's status: " + seeded, idleUntil(new Check() {
            @Override
            public boolean holds() {
                // The adapter is read again on each pass because the timeline may still be
                // loading, and items that are not a Status are skipped.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof com.norlavex.client.domain.Status
                            && text.equals(((com.norlavex.client.domain.Status) item).getText())) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    @Test
    public void savedLoginStartsAtHome() {
        // This first login is what leaves the saved login that the second StartActivity relies on.
        loginToHome("bob@demo.example", "bob123");

        // UserPrefs is not cleared between the two starts, so this launcher should skip Welcome
        // and go straight to home.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        open(HomeFragmentActivity.class, nextScreen(again, 5000));
    }

    @Test
    public void emptyOrWrongPasswordStaysOnTheLoginScreen() {
        XauthLoginActivity login = launchToLogin();
        typeAndLogin(login, "alice@demo.example", "");
        // The empty-password check posts its toast to the main looper, and idling runs it before
        // the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入认证信息", ShadowToast.getTextOfLatestToast());

        typeAndLogin(login, "alice@demo.example", "wrong");
        // A wrong password must start no screen for the whole 5 s. The server's rejection then
        // appears in the latest dialog, not in a toast.
        assertEquals(null, nextScreen(login, 5000));
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("帐号或密码有误，请重新输入或重置密码。", content.getText().toString());
    }
}
