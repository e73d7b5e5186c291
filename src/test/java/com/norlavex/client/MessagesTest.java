package com.norlavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.config.UserManager;
import com.norlavex.client.domain.CommonSession;
import com.norlavex.client.ui.activity.SelectLocationActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.SessionFragmentActivity;
import com.norlavex.client.ui.view.BadgeView;
import com.norlavex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Messages and inbox as the user goes through them: sessions and chat, @-mentions, comments and notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        // the device is on Wi-Fi and reports it as Android does (by type name too)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // no one logged in and nothing stored: the prefs and the database helper outlive a test in the same sandbox
        UserManager.logoutUser(RuntimeEnvironment.getApplication());
    }

    /** Ends the screens a test opened, as leaving the app would: their polls and listeners stop. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : OPENED) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    /** The row of the list (its headers included) that shows the text, as the adapter draws it; null if none. */
    static View row(ListView list, String text) {
        int i = shadowOf(list).findIndexOfItemContainingText(text);
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    private static long lastTap;

    /** Clicks the row of the list that shows the text, 1.6 s after the last such tap at least (the app ignores double taps). */
    static void click(ListView list, String text) {
        long wait = lastTap + 1600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        lastTap = System.currentTimeMillis();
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
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen;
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

    /** Clicks the view under root that shows exactly the text. */
    static void clickText(View root, String text) {
        View view = withText(root, text);
        assertTrue("a view shows: " + text, view != null);
        view.performClick();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The newest intent started for a result whose action is the given one (earlier ones are passed over). */
    static Intent startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
            assertTrue("started for a result: " + action, started != null);
        } while (!action.equals(started.intent.getAction()));
        return started.intent;
    }

    /** Idles until the thread's newest message on the server is the text (sent by the user). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> waitForMessage(final Map<String, Object> thread, final String text) {
        assertTrue("the server holds: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return texts(thread).endsWith("|" + text + "|");
            }
        }));
        List<String> ids = (List<String>) thread.get("messages");
        return StandInServer.store().messages.get(ids.get(ids.size() - 1));
    }

    /** The texts of the thread's messages that the server holds, oldest first (read as the server writes: locked). */
    @SuppressWarnings("unchecked")
    static String texts(Map<String, Object> thread) {
        synchronized (StandInServer.class) {
            StringBuilder sb = new StringBuilder();
            for (String id : (List<String>) thread.get("messages")) {
                sb.append(StandInServer.store().messages.get(id).get("text")).append('|');
            }
            return sb.toString();
        }
    }

    static Map<String, Object> user(String account) {
        return StandInServer.store().userByAccount(account);
    }

    @Test
    public void sendingATextInASessionReachesTheOtherMember() {
        final Map<String, Object> thread = threadOf("carol@demo.example");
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

    @Test
    @SuppressWarnings("unchecked")
    public void sendingAPictureUploadsItIntoTheSession() throws Exception {
        final Map<String, Object> thread = threadOf("carol@demo.example");
        // the device has its storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<HomeFragmentActivity> home = login("alice@demo.example", "alice123");
        SessionFragmentActivity session = openSession(home, messagesTab(home.get()), "Please approve my travel request.").get();
        session.findViewById(R.id.session_fagact_attachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(session.findViewById(R.id.session_function_item_vPager), "图片");

        // the system's picture chooser answers with a picture file
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent chooser = startedForResult(session, Intent.ACTION_CHOOSER);
        shadowOf(session).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Map<String, Object> message = waitForMessage(thread, "分享图片");
        final String fileId = ((List<String>) message.get("files")).get(0);
        assertTrue(((String) StandInServer.store().table("file").get(fileId).get("type")).startsWith("image/jpeg"));
        final ListView chat = (ListView) session.findViewById(R.id.session_fagact_lv_messages);
        assertTrue("the chat shows the uploaded picture", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                CommonSession last = (CommonSession) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
                return last != null && last.mPhotos != null && fileId.equals(last.mPhotos.get(0).fileId) && last.mMsgState != 1;
            }
        }));
    }

    @Test
    public void sendingAPlaceAddsItToTheSession() {
        Map<String, Object> thread = threadOf("carol@demo.example");
        // the device knows where it is, by GPS
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityController<HomeFragmentActivity> home = login("alice@demo.example", "alice123");
        SessionFragmentActivity session = openSession(home, messagesTab(home.get()), "Please approve my travel request.").get();
        session.findViewById(R.id.session_fagact_attachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(session.findViewById(R.id.session_function_item_vPager), "位置");

        Intent pick = StartAndLoginTest.nextScreen(session, 1000);
        ActivityController<SelectLocationActivity> picker = start(SelectLocationActivity.class, pick);
        ListView places = (ListView) picker.get().findViewById(R.id.list_address);
        // the map search names the place by its coordinates
        String place = "31.2304,121.4737";
        waitForRow(places, place);
        click(places, place);
        picker.get().findViewById(R.id.btn_top_right).performClick();
        assertTrue(picker.get().isFinishing());
        shadowOf(session).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        Map<String, Object> message = waitForMessage(thread, "分享位置");
        assertEquals(place, message.get("address"));
        assertEquals(31.2304, (Double) message.get("latitude"), 1e-6);
        assertEquals(121.4737, (Double) message.get("longitude"), 1e-6);
    }

    /** The thread of the user's newest message. */
    static Map<String, Object> threadOf(String account) {
        Map<String, Object> thread = null;
        for (Map<String, Object> m : StandInServer.store().messages.values()) {
            if (m.get("sender").equals(user(account).get("id"))) {
                thread = StandInServer.store().threads.get(m.get("thread"));
            }
        }
        return thread;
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
