/*
 * Drives the app's messaging screens under Robolectric as a user would, from login through
 * sessions, chat, group details, the inbox and notices, and checks each outcome both in the views
 * and in the server's store read through StandInServer.store(). Screens are opened by start or
 * over, which record their controllers in OPENED, and are handed back by back or closed, which
 * pass the result down and resume the screen below; closeScreens ends whatever is still open after
 * each test. Waiting is done by polling conditions with StartAndLoginTest.idleUntil, while pace
 * spaces taps in real time. aMinuteLater needs a preceding login, since it runs the unread service
 * that the login started.
 */
package com.norlavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.config.UserManager;
import com.norlavex.client.domain.CommonSession;
import com.norlavex.client.domain.DirectMessage;
import com.norlavex.client.service.GetUnreadService;
import com.norlavex.client.ui.activity.GetContactListActivity;
import com.norlavex.client.ui.activity.NoticeActivity;
import com.norlavex.client.ui.activity.SelectLocationActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.InboxFragmentActivity;
import com.norlavex.client.ui.fragment.MessageFragment;
import com.norlavex.client.ui.fragment.SessionDetailFragment;
import com.norlavex.client.ui.fragment.SessionFragmentActivity;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Messages and inbox as the user goes through them: sessions and chat, @-mentions, comments and notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Runs before every test, in this order: BackendCallsTest.startServer, a connected Wi-Fi
     * network made the active one, then a logout so that a user or stored data from an earlier
     * test does not carry over.
     */
    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        // the device is on Wi-Fi and reports it as Android does (by type name too)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance is given the type constant but no type name, so the name
        // field is written by reflection for code that reads getTypeName.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // The failed-send test later reads this same network back, switches the device to no
        // network, and then restores this wifi object.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // no one logged in and nothing stored: the prefs and the database helper outlive a test in the same sandbox
        UserManager.logoutUser(RuntimeEnvironment.getApplication());
    }

    /** Ends the screens a test opened, as leaving the app would: their polls and listeners stop. */
    @After
    public void closeScreens() {
        // what the last steps sent to the main thread arrives first
        shadowOf(Looper.getMainLooper()).idle();
        // Screens already ended by logout or closed report isDestroyed and are skipped, so no
        // controller is destroyed twice.
        for (ActivityController<?> screen : OPENED) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Both lists are static, so they are emptied here; otherwise the next test would see this
        // test's controllers, and aMinuteLater would skip building the unread service because
        // SERVICES is not empty.
        OPENED.clear();
        for (ServiceController<?> service : SERVICES) {
            // The unread service built by aMinuteLater is destroyed so that it stops with the
            // test.
            service.destroy();
        }
        SERVICES.clear();
    }

    /**
     * Every controller made by start during the current test, kept so that closeScreens can end
     * the ones still alive; static to match the static helpers that fill it.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();
    /**
     * The unread service controller built by aMinuteLater; it holds at most one entry within a
     * test, since aMinuteLater adds only when the list is empty.
     */
    private static final List<ServiceController<?>> SERVICES = new ArrayList<ServiceController<?>>();

    /** The row of the list (its headers included) that shows the text, as the adapter draws it; null if none. */
    static View row(ListView list, String text) {
        // The row is drawn afresh by the adapter with no view to reuse; for a header position, a
        // ListView adapter with headers hands back the header view itself, which clickHeader
        // relies on.
        int i = index(list, text);
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /** The position of the row that shows the text, or -1. */
    static int index(ListView list, String text) {
        // Positions run over the whole adapter, headers included, and each row is inflated anew
        // just to read its text; the match is a substring of all the text under the row and the
        // first match wins, so a text that several rows contain picks the topmost.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shadowOf(list.getAdapter().getView(i, null, list)).innerText().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wall-clock time of the last paced tap, shared by every paced click and kept across tests
     * because it is static.
     */
    private static long lastTap;

    /** Waits until 1.6 s have passed since the last tap that the app times (it ignores double taps). */
    static void pace() {
        // Wall-clock time, not the looper's: with lastTap at 10,000 ms and now at 10,500 ms the
        // wait is 1,100 ms; on the first tap lastTap is 0, the wait is negative and nothing
        // sleeps.
        long wait = lastTap + 1600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Stamped after the sleep, so the next tap is measured from the moment this one actually
        // happened.
        lastTap = System.currentTimeMillis();
    }

    /** Clicks the row of the list that shows the text. */
    static void click(ListView list, String text) {
        pace();
        int i = index(list, text);
        assertTrue("a row shows: " + text, i >= 0);
        // The row view passed is a freshly drawn copy, not the one on screen; the position counts
        // headers, matching what the list's item click listener receives.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    /** Clicks a header row of the message list (Inbox, Tasks, Notices). */
    static void clickHeader(ListView sessions, String name) {
        pace();
        // The header is clicked as a view rather than as a list item; a name that no row shows
        // makes row return null and this call throw.
        row(sessions, name).performClick();
    }

    /** Idles until a row of the list shows the text. */
    static View waitForRow(final ListView list, final String text) {
        assertTrue("a row shows: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The adapter may not be set until the screen's first load; checking it first
                // keeps row from failing on null while the wait goes on.
                return list.getAdapter() != null && row(list, text) != null;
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
                // The text is matched as a substring, so callers pass the row's full line with its
                // sender prefix; a row that still shows either mark keeps the wait going.
                return row != null && row.findViewById(R.id.message_item_ig_msgstatus).getVisibility() == View.GONE
                        && row.findViewById(R.id.message_item_ig_msgprogressing).getVisibility() == View.GONE;
            }
        }));
        return row(sessions, text);
    }

    /** Idles until the session has told the app the result of sending the text (the last step of a send), and it was taken. */
    static void waitForSentInChat(final SessionFragmentActivity session, final String text) {
        assertTrue("sent: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // the send leaves the session's requests on the main thread, after its broadcast was delivered
                if (!((Map<?, ?>) ReflectionHelpers.getField(session, "mRequestHashMap")).isEmpty()) {
                    return false;
                }
                // a copy: the send's background thread may broadcast meanwhile
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
                    // Null entries are skipped; the result broadcast is matched by its action and
                    // by the text of the DirectMessage carried under the extra hdmsg.
                    if (sent != null && MessageFragment.MESSAGE_SEND_RESULT_ACTION.equals(sent.getAction())
                            && text.equals(((DirectMessage) sent.getSerializableExtra("hdmsg")).text)) {
                        return true;
                    }
                }
                return false;
            }
        }));
        // Lets the main thread run whatever the send result queued, so that the chat's adapter
        // shows the final state before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        CommonSession last = null;
        ListView chat = (ListView) session.findViewById(R.id.session_fagact_lv_messages);
        // Scans to the end so that last holds the final CommonSession item, passing over items of
        // other kinds; with no CommonSession at all, last stays null and the asserts below throw.
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            if (chat.getAdapter().getItem(i) instanceof CommonSession) {
                last = (CommonSession) chat.getAdapter().getItem(i);
            }
        }
        assertEquals(text, last.mText);
        // State 4 is what this helper takes as sent; the failed-send test reads state 3 for a send
        // that failed.
        assertEquals("sent", 4, last.mMsgState);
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
                // The badge is reached through the tag of the row's photo view.
                BadgeView badge = (BadgeView) row.findViewById(R.id.message_item_fy_photo).getTag();
                // A hidden badge counts as empty text, so waiting for "" succeeds only once the
                // badge is hidden; a visible badge must show exactly the number, for example "1".
                return number.equals(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
            }
        }));
    }

    /** From the launcher through the login screen to the home screen, kept by its controller. */
    static ActivityController<HomeFragmentActivity> login(String account, String password) {
        // The intent that the login screen then starts, awaited with a limit of 15000, must name
        // the home screen, which start checks.
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        StartAndLoginTest.typeAndLogin(login, account, password);
        return start(HomeFragmentActivity.class, StartAndLoginTest.nextScreen(login, 15000));
    }

    /** Closes the home screen (its lists stop listening) and logs out as the app does (prefs, tokens, stored tables). */
    static void logout(ActivityController<HomeFragmentActivity> home) {
        // The controller stays in OPENED after this; closeScreens later sees it destroyed and
        // skips it.
        home.get().finish();
        home.pause().stop().destroy();
        UserManager.logoutUser(RuntimeEnvironment.getApplication());
    }

    static ListView messagesTab(HomeFragmentActivity home) {
        // Clicking the tab on every call also brings the message list back to the front after
        // another tab was shown, as the inbox test does before reading badges again.
        home.findViewById(R.id.home_tab_message).performClick();
        return (ListView) home.findViewById(R.id.message_listview);
    }

    /** Clicks the row of the session list that shows the text and opens the session over the home screen. */
    static ActivityController<SessionFragmentActivity> openSession(ActivityController<HomeFragmentActivity> home,
            ListView sessions, String text) {
        // Waiting for the row first keeps the click from failing on a list that is still loading;
        // the session screen is the one the home screen then starts.
        waitForRow(sessions, text);
        click(sessions, text);
        return over(home, SessionFragmentActivity.class);
    }

    /** The screen that the one below just started, opened over it. */
    static <T extends Activity> ActivityController<T> over(ActivityController<? extends Activity> below, Class<T> type) {
        // Reads the intent the lower screen started, waiting up to 5000, and pauses the lower
        // screen before the new one is set up, as Android pauses the current activity before the
        // next one resumes.
        Intent intent = StartAndLoginTest.nextScreen(below.get(), 5000);
        below.pause();
        return start(type, intent);
    }

    /** Starts the screen that the intent names, kept by its controller so that leaving it can end it. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // A started screen of another class fails here with both names, so a wrong navigation
        // shows at once rather than as a missing view later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        System.out.println("screen: " + type.getSimpleName());
        // setup takes the activity through create, start and resume until it is visible; the
        // controller is recorded so that closeScreens can end it if the test does not.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen;
    }

    /**
     * Fills the text box and taps send without awaiting the result, so callers follow with
     * waitForSentInChat or a check of their own; an empty text is sent as it is, which the
     * empty-message test uses.
     */
    static void send(SessionFragmentActivity session, String text) {
        ((EditText) session.findViewById(R.id.session_fagact_textContent)).setText(text);
        session.findViewById(R.id.session_fagact_send).performClick();
    }

    /** Leaves a screen by its title's back button: its result goes to the screen below, which comes back to the front. */
    static void back(ActivityController<? extends Activity> controller, ActivityController<? extends Activity> below) {
        // The title's left button must finish the screen, since closed asserts that it is
        // finishing.
        controller.get().findViewById(R.id.btn_top_left).performClick();
        closed(controller, below);
    }

    /** A screen that finished: its result goes to the screen below, which comes back to the front. */
    static void closed(ActivityController<? extends Activity> controller, ActivityController<? extends Activity> below) {
        Activity screen = controller.get();
        // Only a screen that has finished itself is handed back; a screen still running fails
        // here.
        assertTrue(screen.isFinishing());
        controller.pause();
        // The closing screen's own intent identifies which of the lower screen's requests the
        // result answers; the code and data are those the closing screen set before finishing.
        shadowOf(below.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The lower screen resumes before the closing one is stopped and destroyed, the order
        // Android uses when an activity on top finishes.
        below.resume();
        controller.stop().destroy();
    }

    /** Clicks the view under root that shows exactly the text. */
    static void clickText(View root, String text) {
        // Exact, whole-text match through withText, unlike the row helpers, which take any row
        // whose text contains the words.
        View view = withText(root, text);
        assertTrue("a view shows: " + text, view != null);
        view.performClick();
    }

    /** Waits until a view under root shows exactly the text. */
    static void waitForText(final View root, final String text) {
        assertTrue("a view shows: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return withText(root, text) != null;
            }
        }));
    }

    /**
     * Depth-first over the tree from the given view, children in order and the root included; the
     * first view whose text equals the given one exactly is returned, and null when none does.
     */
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
        // Started-for-result intents are taken from the activity's queue one by one; those with
        // another action are dropped for good, and running out before a match fails the test.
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
                // The bars on both sides need a message before the text: for a thread holding only
                // that text, texts gives "text|" and never matches; with "A|B|" the text B matches
                // and A does not.
                return texts(thread).endsWith("|" + text + "|");
            }
        }));
        // The last id in the thread's list is the message just matched, since the match was on the
        // end of the list.
        List<String> ids = (List<String>) thread.get("messages");
        return StandInServer.store().messages.get(ids.get(ids.size() - 1));
    }

    /** The texts of the thread's messages that the server holds, oldest first (read as the server writes: locked). */
    @SuppressWarnings("unchecked")
    static String texts(Map<String, Object> thread) {
        // StandInServer's class lock is held for the whole walk so that, with the server's writes
        // locked the same way, the thread's message list does not change during the loop.
        synchronized (StandInServer.class) {
            StringBuilder sb = new StringBuilder();
            for (String id : (List<String>) thread.get("messages")) {
                // Each text is followed by a bar, so an empty thread yields an empty string and
                // two messages A and B yield "A|B|".
                sb.append(StandInServer.store().messages.get(id).get("text")).append('|');
            }
            return sb.toString();
        }
    }

    static Map<String, Object> user(String account) {
        return StandInServer.store().userByAccount(account);
    }

    /**
     * Alice answers Carol's unread message and Carol then sees the answer as unread; the thread is
     * found before login from Carol's newest message on the server.
     */
    @Test
    public void sendingATextInASessionReachesTheOtherMember() {
        Map<String, Object> thread = threadOf("carol@demo.example");
        ActivityController<HomeFragmentActivity> alice = login("alice@demo.example", "alice123");
        ListView sessions = messagesTab(alice.get());
        // The user's own last message shows with the prefix 我 in place of a name, as the later
        // waits in this test use.
        waitForBadge(sessions, "Carol Zhang:Please approve my travel request.", "1");

        ActivityController<SessionFragmentActivity> session = openSession(alice, sessions, "Please approve my travel request.");
        ListView chat = (ListView) session.get().findViewById(R.id.session_fagact_lv_messages);
        waitForRow(chat, "Please approve my travel request.");
        send(session.get(), "Approved, have a good trip.");
        waitForSentInChat(session.get(), "Approved, have a good trip.");
        // The server's thread now ends with Carol's message followed by Alice's answer.
        assertTrue(texts(thread).endsWith("Please approve my travel request.|Approved, have a good trip.|"));

        // Back on the session list the answer shows as sent and the badge is gone, since Alice
        // read the session.
        back(session, alice);
        waitForSent(sessions, "我:Approved, have a good trip.");
        waitForBadge(sessions, "我:Approved, have a good trip.", "");

        // Carol logs in on the same device after Alice logs out, so her list loads from the server
        // with nothing left from Alice.
        logout(alice);
        ActivityController<HomeFragmentActivity> carol = login("carol@demo.example", "carol123");
        sessions = messagesTab(carol.get());
        waitForBadge(sessions, "Alice Wang:Approved, have a good trip.", "1");
        session = openSession(carol, sessions, "Alice Wang:Approved, have a good trip.");
        waitForRow((ListView) session.get().findViewById(R.id.session_fagact_lv_messages), "Approved, have a good trip.");
    }

    /**
     * Alice shares a picture from the session's attachment panel; the chooser's answer is
     * simulated with a real JPEG file in the app's cache folder.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void sendingAPictureUploadsItIntoTheSession() throws Exception {
        final Map<String, Object> thread = threadOf("carol@demo.example");
        // the device has its storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<HomeFragmentActivity> home = login("alice@demo.example", "alice123");
        SessionFragmentActivity session = openSession(home, messagesTab(home.get()), "Please approve my travel request.").get();
        // The attachment button opens a paged panel of actions; idling lets it lay out before its
        // entries are searched by text.
        session.findViewById(R.id.session_fagact_attachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(session.findViewById(R.id.session_function_item_vPager), "图片");

        // the system's picture chooser answers with a picture file
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        // A 40 by 30 bitmap compressed as JPEG at quality 90 makes a small but valid image file
        // for the upload.
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The chooser intent that the panel started for a result is found first; the session then
        // receives OK with the file's URI as data in answer to it.
        Intent chooser = startedForResult(session, Intent.ACTION_CHOOSER);
        shadowOf(session).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The session's new message on the server carries the text 分享图片 and the id of the uploaded
        // file, whose stored content type must start with image/jpeg.
        Map<String, Object> message = waitForMessage(thread, "分享图片");
        final String fileId = ((List<String>) message.get("files")).get(0);
        assertTrue(((String) StandInServer.store().table("file").get(fileId).get("contentType")).startsWith("image/jpeg"));
        final ListView chat = (ListView) session.findViewById(R.id.session_fagact_lv_messages);
        assertTrue("the chat shows the uploaded picture", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                CommonSession last = (CommonSession) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
                return last != null && last.mPhotos != null && fileId.equals(last.mPhotos.get(0).fileId) && last.mMsgState != 1;
            }
        }));
    }

    /**
     * Alice shares her position: the GPS provider is enabled with a last known fix before login,
     * so it is in place by the time the place picker opens.
     */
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
        ActivityController<SessionFragmentActivity> session = openSession(home, messagesTab(home.get()), "Please approve my travel request.");
        session.get().findViewById(R.id.session_fagact_attachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickText(session.get().findViewById(R.id.session_function_item_vPager), "位置");

        // The location entry opens the place picker over the session; closed later passes its
        // result back to the session.
        ActivityController<SelectLocationActivity> picker = over(session, SelectLocationActivity.class);
        ListView places = (ListView) picker.get().findViewById(R.id.list_address);
        // the map search names the place by its coordinates
        String place = "31.2304,121.4737";
        waitForRow(places, place);
        click(places, place);
        // The confirm button in the title is checked to be visible after the pick, before it is
        // tapped.
        assertEquals("the confirm button shows", View.VISIBLE, picker.get().findViewById(R.id.btn_top_right).getVisibility());
        picker.get().findViewById(R.id.btn_top_right).performClick();
        closed(picker, session);

        Map<String, Object> message = waitForMessage(thread, "分享位置");
        // The server's message holds the picked address and the coordinates of the fix, within a
        // millionth of a degree.
        assertEquals(place, message.get("address"));
        assertEquals(31.2304, (Double) message.get("latitude"), 1e-6);
        assertEquals(121.4737, (Double) message.get("longitude"), 1e-6);
    }

    /** The microphone's recorder: the one last started, to tell whether the app let it go. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Written only by start; nothing here resets it between tests.
         */
        static Microphone started;

        /**
         * The shadow's own start runs first, so the recorder's state is recording when it is
         * recorded here.
         */
        @Implementation
        @Override
        protected void start() {
            super.start();
            started = this;
        }
    }

    /**
     * With the Microphone shadow in place, a held press on the voice button starts recording;
     * pressing back on the dialog shown meanwhile must release that recorder.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void backWhileHoldingToRecordLetsTheMicrophoneGo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<HomeFragmentActivity> home = login("alice@demo.example", "alice123");
        SessionFragmentActivity session = openSession(home, messagesTab(home.get()), "Please approve my travel request.").get();
        // Tapped first, as a user switches input before holding the voice button.
        session.findViewById(R.id.session_fagact_inputMethod).performClick();
        // Only a down event is sent, with no matching up, so the press is still held when back is
        // pressed.
        session.findViewById(R.id.session_fagact_VoiceContent).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.started.getState());
        // The latest dialog is taken to be the one shown while recording.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.started.getState());
    }

    /**
     * Bob starts a chat with Carol from the message tab; the first text he sends must leave the
     * server with a thread of just the two of them.
     */
    @Test
    public void newChatWithAColleagueMakesASession() {
        ActivityController<HomeFragmentActivity> bob = login("bob@demo.example", "bob123");
        ListView sessions = messagesTab(bob.get());
        // Waiting for a known row makes sure the list has loaded before the new-chat button is
        // used.
        waitForRow(sessions, "Alice Wang:Sending them this afternoon.");
        ActivityController<SessionFragmentActivity> session = newChatWithCarol(bob);
        assertEquals("Carol Zhang", ((TextView) session.get().findViewById(R.id.tv_top_title)).getText().toString());
        send(session.get(), "Lunch together tomorrow?");
        // The thread is looked up afresh on each poll, since it may not exist until the send
        // reaches the server; it must hold exactly one text.
        assertTrue("the server holds a new thread of Bob and Carol with the text", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                Map<String, Object> thread = thread("bob@demo.example", "carol@demo.example");
                return thread != null && texts(thread).equals("Lunch together tomorrow?|");
            }
        }));
        waitForSentInChat(session.get(), "Lunch together tomorrow?");
        back(session, bob);
        waitForSent(sessions, "我:Lunch together tomorrow?");
    }

    /**
     * A first text sent offline fails; the second, sent online, creates the session, and the
     * failed one then belongs to that session while staying unsent with no server id.
     */
    @Test
    public void aTextThatFailedInANewChatStaysUnsentWhenTheNextTextMakesTheSession() {
        ActivityController<HomeFragmentActivity> bob = login("bob@demo.example", "bob123");
        waitForRow(messagesTab(bob.get()), "Alice Wang:Sending them this afternoon.");
        SessionFragmentActivity session = newChatWithCarol(bob).get();
        final ListView chat = (ListView) session.findViewById(R.id.session_fagact_lv_messages);

        // the phone is off the network: the first text fails
        ConnectivityManager network = (ConnectivityManager) session.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        // A null active network is how the device being offline is shown to the app.
        shadowOf(network).setActiveNetworkInfo(null);
        send(session, "Are you in today?");
        assertTrue("failed", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // State 3 marks the failed send; the count check avoids reading an empty chat.
                return chat.getAdapter().getCount() > 0 && inChat(chat, "Are you in today?").mMsgState == 3;
            }
        }));
        // back on Wi-Fi the next text makes the session; the failed one is still unsent, now in that session
        shadowOf(network).setActiveNetworkInfo(wifi);
        send(session, "Lunch together tomorrow?");
        waitForSentInChat(session, "Lunch together tomorrow?");
        CommonSession failed = inChat(chat, "Are you in today?");
        assertEquals(3, failed.mMsgState);
        assertEquals("no id on the server", null, failed.mServiceID);
        // The failed message now carries the thread id that the session took on when the second
        // text created it.
        assertEquals(ReflectionHelpers.getField(session, "mSessionThreadID"), failed.mThreadID);
    }

    /** Bob's new-chat button on the message tab and Carol in the colleague list: the new chat with her. */
    static ActivityController<SessionFragmentActivity> newChatWithCarol(ActivityController<HomeFragmentActivity> bob) {
        // On the home screen, the title's right button starts the colleague picker.
        bob.get().findViewById(R.id.btn_top_right).performClick();
        final ActivityController<GetContactListActivity> picker = over(bob, GetContactListActivity.class);
        ListView colleagues = (ListView) picker.get().findViewById(R.id.nearest_listview);
        waitForRow(colleagues, "Carol Zhang");
        // from the message tab one tap picks the colleague and closes the list
        click(colleagues, "Carol Zhang");
        // The picker is polled until it finishes, since it may close on a later turn of the main
        // thread.
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return picker.get().isFinishing();
            }
        }));
        // closed hands the picker's result to the home screen, which then starts the session
        // screen that over picks up.
        closed(picker, bob);
        return over(bob, SessionFragmentActivity.class);
    }

    /** The message of the chat with that text. */
    static CommonSession inChat(ListView chat, String text) {
        // First match by exact text, among CommonSession items only; null if none.
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            Object item = chat.getAdapter().getItem(i);
            if (item instanceof CommonSession && text.equals(((CommonSession) item).mText)) {
                return (CommonSession) item;
            }
        }
        return null;
    }

    /**
     * One long walk through the group detail screen: cancel a leave, rename, pin, remove a member,
     * leave, add people to a one-to-one, and add from the side of a member who did not start the
     * group.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void sessionDetailRenamesPinsRemovesAMemberLeavesAndAddsPeople() {
        // Alice's newest message is in the group used here; the same map object is read again
        // later, so the server's changes show through it.
        final Map<String, Object> thread = threadOf("alice@demo.example");
        final String aliceId = (String) user("alice@demo.example").get("id");
        ActivityController<HomeFragmentActivity> alice = login("alice@demo.example", "alice123");
        final ListView sessions = messagesTab(alice.get());
        waitForRow(sessions, "多人短邮[3人]");
        ActivityController<SessionFragmentActivity> session = openSession(alice, sessions, "我:Team dinner on Friday, who is in?");
        ActivityController<SessionDetailFragment> detail = openDetail(session);
        final SessionDetailFragment screen = detail.get();
        final GridView members = (GridView) screen.findViewById(R.id.gridview);
        waitForText(members, "Bob Li");

        // leaving, then thinking better of it: renaming still opens the rename dialog
        screen.findViewById(R.id.logout_thread).performClick();
        // Cancelling the leave dialog must leave the screen usable, which the rename that follows
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen.findViewById(R.id.title_layout).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is the text box itself.
        assertTrue("the rename dialog asks for the title", shadowOf(rename).getView() instanceof EditText);
        ((EditText) shadowOf(rename).getView()).setText("Friday dinner");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return "Friday dinner".equals(((TextView) screen.findViewById(R.id.title)).getText().toString());
            }
        }));
        // The server's thread now has the new subject.
        assertEquals("Friday dinner", thread.get("subject"));

        // pins taps the switch and waits for the server; true means Alice is in the thread's top
        // set.
        assertTrue(pins(screen, thread, aliceId));

        // the last tile turns on removing, then a tap on a member removes them
        members.getChildAt(members.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) withText(members, "Bob Li").getParent()).performClick();
        // The wait ends when the server's thread has two participants left and no view shows Bob;
        // Carol must be one of the two.
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ((List<String>) thread.get("participants")).size() == 2 && withText(members, "Bob Li") == null;
            }
        }));
        assertTrue(((List<String>) thread.get("participants")).contains(user("carol@demo.example").get("id")));

        // The detail screen's result updates the session's title before the session is left in
        // turn.
        back(detail, session);
        assertEquals("Friday dinner", ((TextView) session.get().findViewById(R.id.tv_top_title)).getText().toString());
        back(session, alice);
        // The list shows the group by its subject and its member count.
        waitForRow(sessions, "Friday dinner[2人]");

        session = openSession(alice, sessions, "Friday dinner[2人]");
        detail = openDetail(session);
        // a group of two stays a group: it can still be renamed and left
        final SessionDetailFragment again = detail.get();
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return again.findViewById(R.id.title_layout).getVisibility() == View.VISIBLE
                        && again.findViewById(R.id.logout_thread).getVisibility() == View.VISIBLE;
            }
        }));
        // This time the leave is confirmed; the detail screen finishes itself once the server has
        // taken it.
        detail.get().findViewById(R.id.logout_thread).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final SessionDetailFragment leaving = detail.get();
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return leaving.isFinishing();
            }
        }));
        assertEquals(false, ((List<String>) thread.get("participants")).contains(aliceId));
        // The detail screen is handed back first, then the session, which closed asserts has also
        // finished.
        closed(detail, session);
        // leaving closes the session, and the list drops it
        closed(session, alice);
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return row(sessions, "Friday dinner") == null;
            }
        }));

        // adding Bob to the one-to-one with Carol makes a new group of the three; the one-to-one stays as it was
        final Map<String, Object> withCarol = thread("alice@demo.example", "carol@demo.example");
        // The one-to-one's texts are recorded now, to show later that nothing was added to it.
        final String withCarolTexts = texts(withCarol);
        session = openSession(alice, sessions, "Please approve my travel request.");
        detail = openDetail(session);
        final GridView people = (GridView) detail.get().findViewById(R.id.gridview);
        waitForText(people, "Carol Zhang");
        // The last tile of the member grid serves as the add tile here.
        people.getChildAt(people.getChildCount() - 1).performClick();
        final ActivityController<GetContactListActivity> picker = over(detail, GetContactListActivity.class);
        ListView colleagues = (ListView) picker.get().findViewById(R.id.nearest_listview);
        waitForRow(colleagues, "Carol Zhang");
        // someone already in the session: the server's message, and the list stays open
        click(colleagues, "Carol Zhang");
        // The toast's text comes from the server, so the wait covers the round trip.
        picker.get().findViewById(R.id.finish).performClick();
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return "everyone chosen is already in this session".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals(false, picker.get().isFinishing());
        click(colleagues, "Carol Zhang");
        click(colleagues, "Bob Li");
        finishPicking(picker, detail);
        waitForText(people, "Bob Li");
        back(detail, session);
        send(session.get(), "Bob joins the trip planning.");
        waitForSentInChat(session.get(), "Bob joins the trip planning.");
        // the chat went on in the new group: Bob is in it and the text reaches him
        Map<String, Object> group = StandInServer.store().threads.get(ReflectionHelpers.getField(session.get(), "mSessionThreadID"));
        String bobId = (String) user("bob@demo.example").get("id");
        assertTrue(((List<String>) group.get("participants")).containsAll(((List<String>) withCarol.get("participants"))));
        assertTrue(((List<String>) group.get("participants")).contains(bobId));
        assertTrue(texts(group).endsWith("|Bob joins the trip planning.|"));
        assertEquals(Integer.valueOf(2), ((Map<String, Integer>) group.get("unread")).get(bobId));
        assertEquals(2, ((List<String>) withCarol.get("participants")).size());
        // The one-to-one keeps its two participants and exactly the texts it had.
        assertEquals(withCarolTexts, texts(withCarol));

        // Carol, left in the group Alice left, adds Bob back: she did not start it, so no tile turns on removing
        back(session, alice);
        logout(alice);
        ActivityController<HomeFragmentActivity> carol = login("carol@demo.example", "carol123");
        // Carol's list shows the group Alice left, now with one member.
        session = openSession(carol, messagesTab(carol.get()), "Friday dinner[1人]");
        detail = openDetail(session);
        final GridView rest = (GridView) detail.get().findViewById(R.id.gridview);
        waitForText(rest, "Carol Zhang");
        addThroughDetail(detail, rest, "Bob Li");
        // Two member tiles and the add tile; a remove tile as well would make the count 4.
        assertEquals("Bob, Carol and the tile for adding, none for removing", 3, rest.getAdapter().getCount());
    }

    /**
     * Adding Bob to the pinned one-to-one makes a new group whose pin state is kept apart from the
     * one-to-one's.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void theGroupMadeByAddingToAPinnedChatIsNotShownPinned() {
        final Map<String, Object> withCarol = threadOf("carol@demo.example");
        final String aliceId = (String) user("alice@demo.example").get("id");
        ActivityController<HomeFragmentActivity> alice = login("alice@demo.example", "alice123");
        ActivityController<SessionFragmentActivity> session = openSession(alice, messagesTab(alice.get()), "Please approve my travel request.");
        final ActivityController<SessionDetailFragment> detail = openDetail(session);
        GridView people = (GridView) detail.get().findViewById(R.id.gridview);
        waitForText(people, "Carol Zhang");
        assertTrue(pins(detail.get(), withCarol, aliceId));

        addThroughDetail(detail, people, "Bob Li");
        // the new group is not pinned: its switch pins it, and the chat with Carol stays pinned
        Map<String, Object> group = StandInServer.store().threads.get(ReflectionHelpers.getField(detail.get(), "thread_id"));
        assertTrue("the group is pinned", pins(detail.get(), group, aliceId));
        assertTrue(((Set<String>) withCarol.get("top")).contains(aliceId));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void longPressPutsASessionOnTopAndDeletesOne() {
        final Map<String, Object> withCarol = threadOf("carol@demo.example");
        final Map<String, Object> withBob = thread("alice@demo.example", "bob@demo.example");
        final String aliceId = (String) user("alice@demo.example").get("id");
        ActivityController<HomeFragmentActivity> alice = login("alice@demo.example", "alice123");
        final ListView sessions = messagesTab(alice.get());
        waitForRow(sessions, "我:Sending them this afternoon.");
        // Data rows start after the header rows, so the first session sits at the header count.
        final int first = sessions.getHeaderViewsCount();
        assertTrue(((TextView) sessions.getAdapter().getView(first, null, sessions).findViewById(R.id.message_item_tv_content))
                .getText().toString().contains("Team dinner"));

        // Option 0 of the long-press menu puts the session on top; option 1 deletes it after a
        // confirm.
        longClick(sessions, "Please approve my travel request.");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue("on top: the session comes first", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ((TextView) sessions.getAdapter().getView(first, null, sessions).findViewById(R.id.message_item_tv_content))
                        .getText().toString().contains("Please approve my travel request.");
            }
        }));
        assertTrue(((Set<String>) withCarol.get("top")).contains(aliceId));

        longClick(sessions, "我:Sending them this afternoon.");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the deleted session leaves the list", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return row(sessions, "Sending them this afternoon.") == null;
            }
        }));
        // gone from Alice's list on the server too; Bob keeps the thread
        assertTrue(((Map<String, Long>) withBob.get("cleared")).containsKey(aliceId));
        assertTrue(((List<String>) withBob.get("participants")).contains(user("bob@demo.example").get("id")));
    }

    /** Long-presses the row of the list that shows the text. */
    static void longClick(ListView list, String text) {
        // The listener is called directly, without pace and without a touch, so the tap spacing of
        // click does not apply; a list with no long-click listener makes this throw.
        int i = index(list, text);
        assertTrue("a row shows: " + text, i >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    /** Taps the detail screen's pin switch: whether the server then holds the thread as pinned for the user. */
    @SuppressWarnings("unchecked")
    static boolean pins(SessionDetailFragment screen, final Map<String, Object> thread, final String userId) {
        // Returns the wait's result instead of asserting, so callers assert it.
        screen.findViewById(R.id.rl_thread_top).performClick();
        return StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ((Set<String>) thread.get("top")).contains(userId);
            }
        });
    }

    /** Adds the colleague through the detail screen's add tile and the picker, back on the detail screen. */
    static void addThroughDetail(ActivityController<SessionDetailFragment> detail, GridView people, String name) {
        // The last child of the grid is taken as the add tile; clicking it starts the picker that
        // over then opens above the detail screen.
        people.getChildAt(people.getChildCount() - 1).performClick();
        final ActivityController<GetContactListActivity> picker = over(detail, GetContactListActivity.class);
        ListView colleagues = (ListView) picker.get().findViewById(R.id.nearest_listview);
        waitForRow(colleagues, name);
        click(colleagues, name);
        finishPicking(picker, detail);
        waitForText(people, name);
    }

    /** Taps the picker's finish and waits until it has closed over the detail screen. */
    static void finishPicking(final ActivityController<GetContactListActivity> picker, ActivityController<SessionDetailFragment> detail) {
        // The picker may close only after server work, hence the wait before it is handed back.
        picker.get().findViewById(R.id.finish).performClick();
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return picker.get().isFinishing();
            }
        }));
        closed(picker, detail);
    }

    /** Opens the session's detail screen by its title's right button. */
    static ActivityController<SessionDetailFragment> openDetail(ActivityController<SessionFragmentActivity> session) {
        // The right button of the session's title.
        session.get().findViewById(R.id.btn_top_right).performClick();
        return over(session, SessionDetailFragment.class);
    }

    /** The thread of just these two users, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> thread(String account, String other) {
        // Under StandInServer's class lock, the first thread in the store's iteration order with
        // exactly two participants, both of them the given users; groups holding both are skipped
        // by the size check.
        synchronized (StandInServer.class) {
            for (Map<String, Object> t : StandInServer.store().threads.values()) {
                List<String> people = (List<String>) t.get("participants");
                // Each user is looked up again for every thread checked.
                if (people.size() == 2 && people.contains(user(account).get("id")) && people.contains(user(other).get("id"))) {
                    return t;
                }
            }
            return null;
        }
    }

    /** The thread of the user's newest message. */
    static Map<String, Object> threadOf(String account) {
        // Without a lock, every stored message is scanned and the last one sent by the user in the
        // store's iteration order decides the thread; null if the user sent none.
        Map<String, Object> thread = null;
        for (Map<String, Object> m : StandInServer.store().messages.values()) {
            if (m.get("sender").equals(user(account).get("id"))) {
                thread = StandInServer.store().threads.get(m.get("thread"));
            }
        }
        return thread;
    }

    /**
     * Alice's inbox holds a comment and a mention; opening the mention leads to its status and
     * marks it read, and the next poll of counts drops the badge to 1.
     */
    @Test
    public void inboxListsMentionsAndCommentsAndOpeningOneMarksItRead() {
        Map<String, Object> mention = null;
        for (Map<String, Object> item : StandInServer.store().inbox.values()) {
            // The type name Metion is matched as the store writes it; the last such item met is
            // kept.
            if ("Metion".equals(item.get("type"))) {
                mention = item;
            }
        }
        ActivityController<HomeFragmentActivity> alice = login("alice@demo.example", "alice123");
        ListView sessions = messagesTab(alice.get());
        // the server's unread counts: a comment and a mention; the message tab's inbox row opens the same list
        ActivityController<InboxFragmentActivity> list = openHeader(alice, sessions, "Inbox", "2", InboxFragmentActivity.class);
        waitForRow((ListView) list.get().findViewById(R.id.inbox_listView), "@Alice Wang the budget draft needs your numbers.");
        waitForRow((ListView) list.get().findViewById(R.id.inbox_listView), "I will be there.");
        back(list, alice);

        // The inbox tab on the home screen shows the same items, each row with a name before the
        // text.
        alice.get().findViewById(R.id.home_tab_inbox).performClick();
        ListView inbox = (ListView) alice.get().findViewById(R.id.lv_inbox_home);
        waitForRow(inbox, "Bob Li I will be there.");
        click(inbox, "@Alice Wang the budget draft needs your numbers.");
        // The click starts the status screen directly, awaited with a limit of 1000; it is checked
        // by its intent only, not opened.
        Intent status = StartAndLoginTest.nextScreen(alice.get(), 1000);
        assertEquals(TimeLineBodyFragmentActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(mention.get("status"), status.getSerializableExtra("TimelineStatusId"));
        final Map<String, Object> read = mention;
        assertTrue("read on the server", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Integer 0 is compared through equals, so a missing unread field keeps the wait
                // going instead of throwing.
                return Integer.valueOf(0).equals(read.get("unread"));
            }
        }));

        // The badge is checked after the unread service has had a minute to ask the server again.
        aMinuteLater();
        messagesTab(alice.get());
        waitForBadge(sessions, "Inbox", "1");
    }

    /**
     * Opening the notices marks each of them read on the server, and the badge is gone when Alice
     * comes back.
     */
    @Test
    public void noticesListTheLikesAndReadingThemClearsTheirBadge() {
        ActivityController<HomeFragmentActivity> alice = login("alice@demo.example", "alice123");
        ListView sessions = messagesTab(alice.get());
        ActivityController<NoticeActivity> notices = openHeader(alice, sessions, "Notices", "2", NoticeActivity.class);
        ListView list = (ListView) notices.get().findViewById(R.id.lv_notices);
        waitForRow(list, "Carol Zhang liked your status");
        waitForRow(list, "Bob Li liked your status");
        // Checked right after the rows appear: every notice in the server's table is read by then.
        for (Map<String, Object> notice : StandInServer.store().table("notice").values()) {
            assertEquals("read on the server", Boolean.FALSE, notice.get("unread"));
        }

        back(notices, alice);
        waitForBadge(sessions, "Notices", "");
    }

    /**
     * Bob likes the status about expense reports; Carol, logging in after him, has one unread
     * notice, and it names Bob.
     */
    @Test
    public void aLikeOfSomeonesStatusIsANoticeToItsAuthor() {
        ActivityController<HomeFragmentActivity> bob = login("bob@demo.example", "bob123");
        ListView timeline = TimelineTest.page(bob.get(), 0);
        // The like button in the status's footer, found through TimelineTest's helpers on the
        // first timeline page.
        TimelineTest.footer(timeline, "Expense reports are due on Friday.").findViewById(R.id.timeline_item_footer_rl_like).performClick();
        final Map<String, Object> expenses = TimelineTest.statusWithText("Expense reports are due on Friday.");
        assertTrue("the server counts the like", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ((Set<?>) expenses.get("likes")).contains(user("bob@demo.example").get("id"));
            }
        }));
        logout(bob);

        ActivityController<HomeFragmentActivity> carol = login("carol@demo.example", "carol123");
        ActivityController<NoticeActivity> notices = openHeader(carol, messagesTab(carol.get()), "Notices", "1", NoticeActivity.class);
        waitForRow((ListView) notices.get().findViewById(R.id.lv_notices), "Bob Li liked your status");
    }

    /** Waits a minute for the header row (Inbox, Notices) of the sessions to show the server's unread count, then opens it. */
    static <T extends Activity> ActivityController<T> openHeader(ActivityController<HomeFragmentActivity> home, ListView sessions,
            String header, String badge, Class<T> type) {
        // The header's count comes from the unread service, so a minute is let pass before its
        // badge is awaited and the header is clicked.
        aMinuteLater();
        waitForBadge(sessions, header, badge);
        clickHeader(sessions, header);
        return over(home, type);
    }

    /**
     * Lets a minute pass: the unread service that the login started (run as Android runs a started service)
     * asks the server for the counts again.
     */
    static void aMinuteLater() {
        // The service is built once per test, from the start intent the login left in the
        // application's queue; started services ahead of it in the queue are dropped, and none
        // left fails the test.
        if (SERVICES.isEmpty()) {
            Intent started;
            do {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                assertTrue("the login started the unread service", started != null);
            } while (!GetUnreadService.class.getName().equals(started.getComponent().getClassName()));
            // create and startCommand run the service as Android would for a started service, with
            // flags 0 and start id 1.
            SERVICES.add(Robolectric.buildService(GetUnreadService.class, started).create().startCommand(0, 1));
        }
        // Advances the main looper's clock by 61 seconds, running every task posted for that span,
        // including any the service schedules a minute ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /**
     * An empty text is refused on the device with a toast, and nothing reaches the server.
     */
    @Test
    public void sendingAnEmptyMessageShowsTheCheck() {
        ActivityController<HomeFragmentActivity> home = login("alice@demo.example", "alice123");
        SessionFragmentActivity session = openSession(home, messagesTab(home.get()), "Please approve my travel request.").get();
        // The number of stored messages before the send; an empty text must leave it unchanged.
        int held = StandInServer.store().messages.size();
        send(session, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("文本内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(held, StandInServer.store().messages.size());
    }
}
