package com.norlavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlavex.client.config.UserManager;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.SessionFragmentActivity;
import com.norlavex.client.ui.view.BadgeView;
import com.norlavex.server.StandInServer;
import com.norlavex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Messages and inbox as the user goes through them: sessions and chat, @-mentions, comments and notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        UserPrefs.clear();
    }

    /** The row of the list (its headers included) that shows the text, as the adapter draws it; null if none. */
    static View row(ListView list, String text) {
        int i = shadowOf(list).findIndexOfItemContainingText(text);
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /** Clicks the row of the list that shows the text. */
    static void click(ListView list, String text) {
        int i = shadowOf(list).findIndexOfItemContainingText(text);
        assertTrue("a row shows: " + text, i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    /** Idles until a row of the list shows the text. */
    static View waitForRow(final ListView list, final String text) {
        assertTrue("a row shows: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return row(list, text) != null;
            }
        }));
        return row(list, text);
    }

    /** Idles until the session list shows the text as the last message of a session, sent (no progress or failure mark). */
    static View waitForSent(final ListView sessions, final String text) {
        assertTrue("sent: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                View row = row(sessions, text);
                return row != null && row.findViewById(R.id.message_item_ig_msgstatus).getVisibility() == View.GONE
                        && row.findViewById(R.id.message_item_ig_msgprogressing).getVisibility() == View.GONE;
            }
        }));
        return row(sessions, text);
    }

    /** Idles until a row of the message list shows the text with that unread badge ("" for none). */
    static void waitForBadge(final ListView list, final String text, final String number) {
        assertTrue(text + " with the badge " + number, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                View row = row(list, text);
                if (row == null) {
                    return false;
                }
                BadgeView badge = (BadgeView) row.findViewById(R.id.message_item_fy_photo).getTag();
                return number.equals(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
            }
        }));
    }

    /** From the launcher through the login screen to the home screen, kept by its controller. */
    static ActivityController<HomeFragmentActivity> login(String account, String password) {
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        StartAndLoginTest.typeAndLogin(login, account, password);
        return start(HomeFragmentActivity.class, StartAndLoginTest.nextScreen(login, 15000));
    }

    /** Logs out as the app does (prefs, tokens, stored tables) and closes the home screen. */
    static void logout(ActivityController<HomeFragmentActivity> home) {
        UserManager.logoutUser(RuntimeEnvironment.getApplication());
        home.get().finish();
        home.pause().stop().destroy();
    }

    static ListView messagesTab(HomeFragmentActivity home) {
        home.findViewById(R.id.home_tab_message).performClick();
        return (ListView) home.findViewById(R.id.message_listview);
    }

    /** Clicks the row of the session list that shows the text and opens the session over the home screen. */
    static ActivityController<SessionFragmentActivity> openSession(ActivityController<HomeFragmentActivity> home,
            ListView sessions, String text) {
        waitForRow(sessions, text);
        click(sessions, text);
        Intent intent = StartAndLoginTest.nextScreen(home.get(), 1000);
        home.pause();
        return start(SessionFragmentActivity.class, intent);
    }

    /** Starts the screen that the intent names, kept by its controller so that leaving it can end it. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        System.out.println("screen: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void send(SessionFragmentActivity session, String text) {
        ((EditText) session.findViewById(R.id.session_fagact_textContent)).setText(text);
        session.findViewById(R.id.session_fagact_send).performClick();
    }

    /** Leaves a screen by its title's back button: its result goes to the screen below, which comes back to the front. */
    static void back(ActivityController<? extends Activity> controller, ActivityController<? extends Activity> below) {
        Activity screen = controller.get();
        screen.findViewById(R.id.btn_top_left).performClick();
        assertTrue(screen.isFinishing());
        controller.pause();
        shadowOf(below.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        below.resume();
        controller.stop().destroy();
    }

    /** The texts of the thread's messages that the server holds, oldest first. */
    @SuppressWarnings("unchecked")
    static String texts(Map<String, Object> thread) {
        StringBuilder sb = new StringBuilder();
        for (String id : (List<String>) thread.get("messages")) {
            sb.append(StandInServer.store().messages.get(id).get("text")).append('|');
        }
        return sb.toString();
    }

    static Map<String, Object> user(String account) {
        return StandInServer.store().userByAccount(account);
    }

    @Test
    public void sendingATextInASessionReachesTheOtherMember() {
        Store store = StandInServer.store();
        final Map<String, Object> thread = store.threads.get(store.messages.get(lastMessageOf("carol@demo.example")).get("thread"));
        ActivityController<HomeFragmentActivity> alice = login("alice@demo.example", "alice123");
        ListView sessions = messagesTab(alice.get());
        waitForBadge(sessions, "Carol Zhang:Please approve my travel request.", "1");

        ActivityController<SessionFragmentActivity> session = openSession(alice, sessions, "Please approve my travel request.");
        ListView chat = (ListView) session.get().findViewById(R.id.session_fagact_lv_messages);
        waitForRow(chat, "Please approve my travel request.");
        send(session.get(), "Approved, have a good trip.");
        waitForRow(chat, "Approved, have a good trip.");
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return texts(thread).endsWith("Please approve my travel request.|Approved, have a good trip.|");
            }
        }));

        back(session, alice);
        waitForSent(sessions, "我:Approved, have a good trip.");
        waitForBadge(sessions, "我:Approved, have a good trip.", "");

        logout(alice);
        ActivityController<HomeFragmentActivity> carol = login("carol@demo.example", "carol123");
        sessions = messagesTab(carol.get());
        waitForBadge(sessions, "Alice Wang:Approved, have a good trip.", "1");
        session = openSession(carol, sessions, "Alice Wang:Approved, have a good trip.");
        waitForRow((ListView) session.get().findViewById(R.id.session_fagact_lv_messages), "Approved, have a good trip.");
    }

    /** The id of the newest message the user sent. */
    static String lastMessageOf(String account) {
        String last = null;
        for (Map<String, Object> m : StandInServer.store().messages.values()) {
            if (m.get("sender").equals(user(account).get("id"))) {
                last = (String) m.get("id");
            }
        }
        return last;
    }

    @Test
    public void sendingAnEmptyMessageShowsTheCheck() {
        ActivityController<HomeFragmentActivity> home = login("alice@demo.example", "alice123");
        SessionFragmentActivity session = openSession(home, messagesTab(home.get()), "Please approve my travel request.").get();
        int held = StandInServer.store().messages.size();
        send(session, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("文本内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(held, StandInServer.store().messages.size());
    }
}
