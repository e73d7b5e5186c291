/*
 * Drives the app through push notifications, sharing out to WeChat, sharing in from another app,
 * and the QR scan screen, under Robolectric on the main looper, checking results against the
 * records StandInServer's store holds. Every test starts from setUp, which reuses MessagesTest's
 * fixture, and ends with closeScreens. Pushes arrive as broadcasts sent by push or miPush, and
 * tapNotification sends the posted notification's PendingIntent and hands the resulting intent to
 * the home controller that is already running, so routing is tested as a single-task screen
 * receives it. The share helpers chain: shareWith opens the link and returns the target screen,
 * chooseTheCompany returns the send dialog, and shareToTheCompany presses send.
 */
package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static com.norlavex.client.StartAndLoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.apn.Constants;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.config.UserManager;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.CaptureActivity;
import com.norlavex.client.ui.activity.CircleJoinRoadActivity;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.activity.MobileCheckInActivity;
import com.norlavex.client.ui.activity.MyCircleListActivity;
import com.norlavex.client.ui.activity.MyGroupActivity;
import com.norlavex.client.ui.activity.SwitchNetworkActivity;
import com.norlavex.client.ui.activity.ThirdAppStartActivity;
import com.norlavex.client.ui.activity.WeixinTribeActivity;
import com.norlavex.client.ui.fragment.DiscussTaskFragment;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.SessionFragmentActivity;
import com.norlavex.client.ui.fragment.ShareTargetFragmentActivity;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
import com.norlavex.client.ui.fragment.WorkFragmentActivity;
import com.norlavex.client.util.NotificationUtils;
import com.norlavex.client.util.PushJumpUtil;
import com.norlavex.client.wxapi.WXEntryActivity;
import com.norlavex.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Push notifications, sharing out to WeChat and in from another app, the QR scan screen: as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndShareTest {

    /**
     * A MessagesTest instance used only for its setUp and closeScreens, so these tests start from
     * the same server, device and login state as the messaging tests.
     */
    private final MessagesTest device = new MessagesTest();

    /**
     * The server started afresh, the device on Wi-Fi, no one logged in (as MessagesTest sets it up), no network, and
     * push on as the settings come (the prefs outlive a test in the same sandbox).
     */
    @Before
    public void setUp() throws Exception {
        // This must run first, because it resets the server and the device that the two settings
        // below then change.
        device.setUp();
        // Overrides whatever network the shared setup left in HttpManager, so each test chooses
        // its network by logging in.
        HttpManager.getInstance().setNetWork("");
        // Every push test depends on this setting being on, because a value stored by an earlier
        // test in the same sandbox would otherwise carry over.
        UserPrefs.setAutoPush(true);
    }

    /**
     * Closes the screens the shared fixture tracks, so activities started here do not leak into
     * the next test.
     */
    @After
    public void closeScreens() {
        // Delegates entirely to MessagesTest, so screens opened directly through open or
        // Robolectric.buildActivity must be finished by the test itself, as the WeChat test does
        // with its community screen.
        device.closeScreens();
    }

    /**
     * Static so the static helpers below, and callers outside this class, can reach the
     * Robolectric application without an instance.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- push ----

    /** The push client's delivery, as its service broadcasts it inside the app: the extras MelvenixPushReceiver reads. */
    static void push(String type, String targetId, String domain, String message) {
        // setPackage makes the broadcast explicit to this app. The notification id extra joins
        // kind and target, so a dm push for thread 42 carries "dm42".
        app().sendBroadcast(new Intent(Constants.ACTION_SHOW_NOTIFICATION).setPackage(app().getPackageName())
                .putExtra(Constants.NOTIFICATION_ID, type + targetId).putExtra(Constants.NOTIFICATION_MESSAGE, message)
                .putExtra(Constants.NOTIFICATION_TARGET_TYPE, type).putExtra(Constants.NOTIFICATION_TARGET_ID, targetId)
                .putExtra(Constants.NOTIFICATION_DOMAIN_NAME, domain));
        // Broadcast receivers run on the main looper, so idling it makes the receiver finish, and
        // post any notification, before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the notification of that id in the status bar; the single-task home screen gets its intent. */
    static Notification tapNotification(int id, ActivityController<HomeFragmentActivity> home) throws Exception {
        // The shadowed NotificationManager records every posted notification by id, which lets the
        // test find the one the receiver just posted.
        NotificationManager bar = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(bar).getNotification(id);
        // Fails the test with a clear message when the receiver posted nothing under that id, for
        // example when push is switched off.
        assertNotNull("the notification is in the status bar", shown);
        // Sending the content intent is what a tap in the status bar does. The idle that follows
        // lets the resulting start request be recorded.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app()).getNextStartedActivity();
        // Every tapped push must route through the home screen first; any other direct target
        // fails here.
        assertEquals(HomeFragmentActivity.class.getName(), tapped.getComponent().getClassName());
        // Because home is single-task, the tapped intent goes to the running controller as a new
        // intent rather than creating a second home, and the home screen then decides which screen
        // comes next.
        home.newIntent(tapped);
        // Returns the notification so callers can check its text or title after the tap.
        return shown;
    }

    /**
     * Each block pushes one kind and then follows the home screen's next screen to the screen that
     * kind should open. Every block reuses the single notification id notification4push_id, so
     * each tap relies on the newest push having replaced the previous one.
     */
    @Test
    public void tappingAPushNotificationOpensTheScreenOfItsKind() throws Exception {
        // alice invites carol to her second network, as the invite screen sends it
        BackendCallsTest.login("alice@demo.example", "alice123");
        // The id of the second seeded network. It is used below both as the invite's network and
        // as the target id of the invitation push.
        String labs = StandInServer.store().seeded("network", "2");
        // The test requires send to return null for the invite, so the invitations screen at the
        // end has a row to show.
        assertNull(BackendCallsTest.send(AccountBusinessPacket.sendInvite(labs, "13800000003")));
        // Clears the inviting user's saved preferences before logging in as the invited user, so
        // the new login does not start from the previous account's state.
        UserPrefs.clear();
        ActivityController<HomeFragmentActivity> home = MessagesTest.login("carol@demo.example", "carol123");

        // a message: its session, with the messages the server holds
        push("dm", (String) MessagesTest.threadOf("carol@demo.example").get("id"), "demo", "Alice Wang: a new message");
        // The returned notification is kept so its content text can be checked against the message
        // the push carried.
        Notification shown = tapNotification(NotificationUtils.notification4push_id, home);
        assertEquals("Alice Wang: a new message", shadowOf(shown).getContentText());
        // Waits up to 2000 for the screen that home starts after the tap, then starts it so its
        // messages load from the server.
        SessionFragmentActivity session = MessagesTest.start(SessionFragmentActivity.class, nextScreen(home.get(), 2000)).get();
        MessagesTest.waitForRow((ListView) session.findViewById(R.id.session_fagact_lv_messages), "Please approve my travel request.");

        // an @-mention, a notice, a comment: the status with its comments
        String meeting = (String) TimelineTest.statusWithText("Sales meeting moved to 3 pm today.").get("id");
        // The three kinds share one target, the same status, so each pass must open that status
        // with its comments. A failure inside the loop points to one of the three kinds.
        for (String kind : new String[] { "mentions", "no", "comments" }) {
            push(kind, meeting, "demo", "Bob Li commented");
            tapNotification(NotificationUtils.notification4push_id, home);
            TimeLineBodyFragmentActivity status = MessagesTest.start(TimeLineBodyFragmentActivity.class, nextScreen(home.get(), 2000)).get();
            MessagesTest.waitForRow((ListView) status.findViewById(R.id.timeline_body_lv_comments), "I will be there.");
        }

        // a to-do: the inbox tab, and the to-do list over it
        push("todo", "", "demo", "A new to-do");
        tapNotification(NotificationUtils.notification4push_id, home);
        // Checked straight after the tap and before waiting for the next screen, since the tab
        // switch happens on the home screen itself.
        assertEquals(3, home.get().currentFragmentPosition);
        WorkFragmentActivity toDos = MessagesTest.start(WorkFragmentActivity.class, nextScreen(home.get(), 2000)).get();
        WorkTest.waitForRow(WorkTest.toDoPage(toDos, 0), "Prepare the quarterly report");

        // a task: its discussion
        Map<String, Object> task = WorkTest.held("task", "content", "Prepare the quarterly report");
        // A task push carries the id of the held task record, looked up by its content, so the
        // discussion header must show that same content.
        push("tc", (String) task.get("id"), "demo", "Alice Wang replied");
        tapNotification(NotificationUtils.notification4push_id, home);
        DiscussTaskFragment discuss = MessagesTest.start(DiscussTaskFragment.class, nextScreen(home.get(), 2000)).get();
        PeopleTest.waitForText(discuss, R.id.discuss_task_header_workContent, "Prepare the quarterly report");

        // an invitation (whatever the network): the invitations screen
        push("ti", labs, "labs", "Alice Wang invites you");
        tapNotification(NotificationUtils.notification4push_id, home);
        MyGroupActivity invitations = MessagesTest.start(MyGroupActivity.class, nextScreen(home.get(), 2000)).get();
        // Row 0 of the new-group list must be the network the invite above named.
        assertEquals("Norlavex Labs", GettingInTest.rowText((ListView) invitations.findViewById(R.id.lv_new_group), 0, R.id.tv_group_name));
    }

    /**
     * The same dm push that opens a session in the demo network, sent with domain "labs" instead.
     */
    @Test
    public void pushOfAnotherNetworkOpensOnlyTheHomeScreen() throws Exception {
        ActivityController<HomeFragmentActivity> home = MessagesTest.login("carol@demo.example", "carol123");
        push("dm", (String) MessagesTest.threadOf("carol@demo.example").get("id"), "labs", "Alice Wang: a new message");
        tapNotification(NotificationUtils.notification4push_id, home);
        // No further screen within 1000 after the tap means the home screen stopped at itself for
        // a push whose domain is not the current network.
        assertNull(nextScreen(home.get(), 1000));
    }

    @Test
    public void checkInPushInAnotherNetworkSwitchesToTheCompanyThenOpensCheckIn() throws Exception {
        // alice has moved to her second network on the Me tab
        ActivityController<HomeFragmentActivity> home = MessagesTest.login("alice@demo.example", "alice123");
        // Opening the Me tab needs a looper idle before its networks row exists to be clicked.
        home.get().findViewById(R.id.home_tab_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.ll_myself_networks).performClick();
        MyCircleListActivity circles = open(MyCircleListActivity.class, nextScreen(home.get(), 2000));
        ListView list = (ListView) circles.findViewById(R.id.plv_my_circle_list);
        // Relies on the seeded order, with the second network at row 3 of the circle list. The
        // name check fails first if that order changes.
        assertEquals("Norlavex Labs", GettingInTest.rowText(list, 3, R.id.tv_my_circle_name));
        list.getChildAt(3).performClick();
        // Switching networks goes through SwitchNetworkActivity, which then starts a fresh home,
        // given up to 15000 to finish.
        SwitchNetworkActivity switching = open(SwitchNetworkActivity.class, nextScreen(home.get(), 5000));
        ActivityController<HomeFragmentActivity> labs = MessagesTest.start(HomeFragmentActivity.class, nextScreen(switching, 15000));

        // the check-in reminder of her company: she goes there
        push(PushJumpUtil.MOBILE_SIGN, "", "", "Time to check in");
        tapNotification(NotificationUtils.notification4push_id, labs);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message must name the demo company, the network the check-in belongs to,
        // while the user is still in the second network.
        assertEquals("去 Norlavex Demo Co 签到", shadowOf(offer).getMessage().toString());
        // The negative button is the one that accepts the switch here, as the switching screen
        // that follows shows.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        switching = open(SwitchNetworkActivity.class, nextScreen(labs.get(), 2000));
        ActivityController<HomeFragmentActivity> company = MessagesTest.start(HomeFragmentActivity.class, nextScreen(switching, 15000));
        // After the switch the current network id must be the first seeded network, the company
        // the dialog named.
        assertEquals(StandInServer.store().seeded("network", "1"), RuntimeConfig.getCurrentNetworkId());

        // in her company the reminder opens check-in, with her check-ins from the server
        push(PushJumpUtil.MOBILE_SIGN, "", "", "Time to check in");
        // The same push as before, now sent while the current network is the company, so it must
        // open check-in directly with no dialog.
        tapNotification(NotificationUtils.notification4push_id, company);
        MobileCheckInActivity checkIn = MessagesTest.start(MobileCheckInActivity.class, nextScreen(company.get(), 2000)).get();
        // A pull-down on the refresh layout fetches the check-ins from the server, and the seeded
        // "Head Office" row proves they arrived.
        WorkTest.pullDown(checkIn.findViewById(R.id.ptr_layout));
        WorkTest.waitForRow((ListView) checkIn.findViewById(R.id.listView), "Head Office");
    }

    /** The Xiaomi push service's delivery: a message whose content tells its kind and network. */
    static void miPush(String type, String networkId, int passThrough) throws Exception {
        String userInfo = new JSONObject().put("type", type).put("networkId", networkId).toString();
        app().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app().getPackageName())
                .putExtra("title", "Norlavex").putExtra("pass_through", passThrough)
                .putExtra("content", new JSONObject().put("userinfo", userInfo).toString()));
        // Idles so the receiver has handled the message, and posted a notification or started a
        // screen, before miPush returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registration is checked first, because the later pushes assume the device id reached the
     * server during login.
     */
    @Test
    public void xiaomiPushRegistersAtLoginAndItsMessagesOpenWhatTheyTellOf() throws Exception {
        final ActivityController<HomeFragmentActivity> home = MessagesTest.login("alice@demo.example", "alice123");
        final Object alice = MessagesTest.user("alice@demo.example").get("id");
        // idleUntil keeps idling until holds returns true, since registration reaches the server
        // asynchronously. The assertion fails if it never does.
        assertTrue("the server knows where alice's pushes go", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // This local shadows the device field, but only inside holds. A null record keeps
                // the wait going.
                Map<String, Object> device = WorkTest.held("device", "user", alice);
                // Compares the server's reg_id with the id the push library saved in its own
                // preferences. A missing saved id makes getString return null, so equals stays
                // false and the wait continues.
                return device != null && device.get("reg_id").equals(app().getSharedPreferences(
                        Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(Constants.XIAOMI_REGISTER_ID, null));
            }
        }));

        // a notification message: its notification opens the inbox tab
        String demo = StandInServer.store().seeded("network", "1");
        // The notification id is computed from the counter before the push arrives, and
        // tapNotification fails if nothing is posted under it. With a counter of 7, for example, 7
        // % 5 = 2 and the id is the base plus 2.
        int id = MelvenixConfiguration.notification_ID_FOR_MSG + MelvenixConfiguration.notification_count % 5;
        // A pass_through of 1 makes a notification that must be tapped, while 0, used below, is
        // expected to start a screen at once.
        miPush("mentions", demo, 1);
        // The notification's title is the app's fixed title for a mention, not the pushed text.
        assertEquals("你有一条新的提及", shadowOf(tapNotification(id, home)).getContentTitle());
        assertEquals(3, home.get().currentFragmentPosition);
        MessagesTest.waitForRow((ListView) home.get().findViewById(R.id.lv_inbox_home), "the budget draft needs your numbers");

        // the others open at once: a to-do the to-do list, an invitation the invitations
        miPush("todo", demo, 0);
        // No tap is needed here. The screen that the 0 pass-through push started is read from the
        // shadow application and handed to the single-task home.
        home.newIntent(shadowOf(app()).getNextStartedActivity());
        WorkFragmentActivity toDos = MessagesTest.start(WorkFragmentActivity.class, nextScreen(home.get(), 2000)).get();
        WorkTest.waitForRow(WorkTest.toDoPage(toDos, 0), "Review the release notes before Friday");
        miPush("ti", demo, 0);
        home.newIntent(shadowOf(app()).getNextStartedActivity());
        MessagesTest.start(MyGroupActivity.class, nextScreen(home.get(), 2000));

        // a message in her other network: the switch to it, and its messages tab
        miPush("dm", StandInServer.store().seeded("network", "2"), 0);
        home.newIntent(shadowOf(app()).getNextStartedActivity());
        SwitchNetworkActivity switching = open(SwitchNetworkActivity.class, nextScreen(home.get(), 2000));
        HomeFragmentActivity labs = open(HomeFragmentActivity.class, nextScreen(switching, 15000));
        assertEquals("labs", RuntimeConfig.getNetwork());
        // After the switch, the new home must show tab 1, the messages tab the comment names, with
        // the network set to "labs".
        assertEquals(1, labs.currentFragmentPosition);
    }

    // ---- share ----

    @Test
    public void shareACommunityStatusToWeChatMoments() {
        // WeChat must look installed, or the share menu has no app to send to.
        GettingInTest.installWeChat();
        WeixinTribeActivity community = PeopleTest.communityFromTheInbox(StartAndLoginTest.loginToHome("carol@demo.example", "carol123"));
        ListView statuses = PeopleTest.listOnPage(community, 0, R.id.lv_task);
        int row = WorkTest.waitForRow(statuses, "Welcome to our customer community.");
        // Gets a fresh row view from the adapter rather than a laid-out child, so the menu click
        // does not depend on which rows the ListView has on screen.
        statuses.getAdapter().getView(row, null, statuses).findViewById(R.id.timeline_item_iv_down).performClick();
        // Picks the share-to-moments entry by its string resource, so the test follows the menu
        // text rather than its position.
        WorkTest.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv),
                community.getString(R.string.timeline_menu_share_to_wechat_timline));

        // WeChat gets the status's page to share in the user's moments
        Intent toWeChat = nextScreen(community, 2000);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        Map<String, Object> status = TimelineTest.statusWithText("Welcome to our customer community.");
        // The shared link is the prefix, the status's network and "/detail/" and its id, so
        // network 1 and id 7 give the prefix followed by "1/detail/7".
        assertEquals(MelvenixConfiguration.SHARE_TO_WECHAT_PREFIX_URL + status.get("network") + "/detail/" + status.get("id"),
                toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Welcome to our customer community.", toWeChat.getStringExtra("_wxobject_title"));
        // The -1 default makes a missing scene extra fail instead of passing.
        assertEquals(1, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // the user shares it there; WeChat answers the app's entry screen
        Intent answer = new Intent(app(), WXEntryActivity.class).putExtra("_wxapi_command_type", 2)
                .putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_baseresp_transaction", toWeChat.getStringExtra("_wxapi_basereq_transaction"));
        // setup() drives the entry screen through create, start and resume, so it handles the
        // reply before the assertions.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The entry screen only handles the reply and must close itself.
        assertTrue(entry.isFinishing());
        // Finished by hand, since this screen was not opened through the shared fixture that
        // closeScreens clears.
        community.finish();
    }

    /** Another app's share link with the text, opened as the user logged in there; its share target screen. */
    static ShareTargetFragmentActivity shareIn(String text) {
        // Shares as the bob account by default.
        return shareIn("bob@demo.example", "bob123", text);
    }

    /** Another app shares the text as the user of that account. */
    static ShareTargetFragmentActivity shareIn(String account, String password, String text) {
        // Uri.encode keeps spaces and symbols from breaking the query, so "a b" becomes "a%20b".
        return shareWith(account, password, "content=" + Uri.encode(text));
    }

    /** Another app shares what the query names as the user of that account; the share target screen. */
    static ShareTargetFragmentActivity shareWith(String account, String password, String query) {
        // The other app's token pair for the account, which the link carries so the app opens as
        // that user without a login screen.
        String[] pair = GettingInTest.otherAppsToken(account, password);
        // The query always names the first seeded network and an app name already encoded, to
        // which the caller's query is added. "Team%20Notes" arrives as "Team Notes", the source
        // the timeline test checks.
        ThirdAppStartActivity start = GettingInTest.openLink("share", "networkId=" + StandInServer.store().seeded("network", "1")
                + "&appName=Team%20Notes&" + query, pair);
        // The share link first lands on ThirdAppStartActivity, which is given up to 15000 to reach
        // the share target screen.
        return open(ShareTargetFragmentActivity.class, nextScreen(start, 15000));
    }

    /** Chooses the company as the share's target; the dialog to send it with. */
    static AlertDialog chooseTheCompany(ShareTargetFragmentActivity targets) {
        ListView list = (ListView) targets.findViewById(R.id.lv_shareTarget);
        // waitForRow returns the index of the row with the company label, which tapRow then taps.
        PeopleTest.tapRow(list, WorkTest.waitForRow(list, targets.getString(R.string.share_target_company)));
        // Returns the most recent alert dialog, which the tap has just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void textSharedFromAnotherAppIsPostedToTheCompanyTimeline() {
        // The default sharer, bob, shares the text to the company.
        ShareTargetFragmentActivity targets = shareIn("Minutes of the planning meeting are in Team Notes.");
        AlertDialog send = chooseTheCompany(targets);
        // The send dialog must arrive filled with the shared text.
        assertEquals("Minutes of the planning meeting are in Team Notes.",
                ((TextView) send.findViewById(R.id.dialog_share_edit)).getText().toString());
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // posted: the user stays in the app, whose timeline shows it
        assertTrue("the server holds the shared status", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return TimelineTest.statusWithText("Minutes of the planning meeting are in Team Notes.") != null;
            }
        }));
        // The status's source is the appName from the link, decoded.
        assertEquals("Team Notes", TimelineTest.statusWithText("Minutes of the planning meeting are in Team Notes.").get("source"));
        // After posting, the app asks whether to stay, and confirming it must open the app's home
        // with the new status.
        GettingInTest.confirmDialog();
        HomeFragmentActivity home = open(HomeFragmentActivity.class, nextScreen(targets, 2000));
        WorkTest.waitForRow((ListView) home.findViewById(R.id.lv_task), "Minutes of the planning meeting are in Team Notes.");
    }

    @Test
    public void textSharedFromAnotherAppIsPostedIntoTheUsersGroup() {
        ShareTargetFragmentActivity targets = shareIn("carol@demo.example", "carol123", "Sales figures for May are in.");
        ListView list = (ListView) targets.findViewById(R.id.lv_shareTarget);
        // Picks the group by its row label "Sales", which the carol account belongs to, unlike bob
        // in the other share tests.
        PeopleTest.tapRow(list, WorkTest.waitForRow(list, "Sales"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Object sales = PeopleTest.group("Sales").get("id");
        // The status must exist and also carry the group's id, so a status posted to the company
        // instead does not pass.
        assertTrue("the server keeps it in the group", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                Map<String, Object> s = TimelineTest.statusWithText("Sales figures for May are in.");
                return s != null && sales.equals(s.get("group_id"));
            }
        }));
        GettingInTest.confirmDialog();
        HomeFragmentActivity home = open(HomeFragmentActivity.class, nextScreen(targets, 2000));
        ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        int row = WorkTest.waitForRow(timeline, "Sales figures for May are in.");
        // Tapping the row's "from" label opens the group the status was posted in, where it must
        // be listed too.
        timeline.getAdapter().getView(row, null, timeline).findViewById(R.id.timeline_item_tv_from).performClick();
        GroupHomeActivity group = open(GroupHomeActivity.class, nextScreen(home, 2000));
        WorkTest.waitForRow(PeopleTest.listOnPage(group, 0, R.id.lv_task), "Sales figures for May are in.");
    }

    @Test
    public void shareWithItsTextClearedIsNotSent() {
        AlertDialog send = chooseTheCompany(shareIn("Minutes of the planning meeting are in Team Notes."));
        // Counts the server's statuses before sending, so the check after sending shows that
        // nothing new was stored.
        int statuses = StandInServer.store().statuses.size();
        ((TextView) send.findViewById(R.id.dialog_share_edit)).setText("  ");
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.timeline_share_content_empty_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(statuses, StandInServer.store().statuses.size());
    }

    /** Another app shares what the query names, with no text, as bob; he sends it to the company and is told it went. */
    static void shareToTheCompany(String query) {
        // Nothing is typed in the dialog, so only the query says what is shared.
        chooseTheCompany(shareWith("bob@demo.example", "bob123", query)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog's exact text is checked, so a failed post stops the helper here.
        assertEquals("微博分享成功", GettingInTest.dialogText());
    }

    @Test
    public void picturesSharedFromAnotherAppWithNoTextArePosted() {
        // the other app has uploaded the picture and shares its id
        Map<String, Object> upload = StandInServer.store().add("file");
        upload.put("name", "board.png");
        upload.put("contentType", "image/png");
        upload.put("data", new byte[0]);
        final Object picture = upload.get("id");
        shareToTheCompany("pictures=" + picture);
        assertTrue("the server holds the shared picture", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The text is the app's fixed text for a picture share, since the share had none.
                // The status must also list the picture's id among its files.
                Map<String, Object> s = TimelineTest.statusWithText("分享图片");
                return s != null && ((List<?>) s.get("files")).contains(picture);
            }
        }));
    }

    @Test
    public void aPlaceSharedFromAnotherAppWithoutCoordinatesIsPosted() {
        // The value has two empty fields before the place name, and the posted status must still
        // keep the name as its address.
        shareToTheCompany("location=" + Uri.encode(",,Head office"));
        assertTrue("the server holds the shared place", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                Map<String, Object> s = TimelineTest.statusWithText("分享地理位置");
                return s != null && "Head office".equals(s.get("address"));
            }
        }));
    }

    // ---- QR scan ----

    @Test
    public void scanButtonsOpenTheQrScanScreen() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("bob@demo.example", "bob123");
        // The home screen's top-right button is one way into the scan screen.
        home.findViewById(R.id.btn_top_right).performClick();
        CaptureActivity scan = open(CaptureActivity.class, nextScreen(home, 2000));
        assertEquals(scan.getString(R.string.home_capture_title), ((TextView) scan.findViewById(R.id.tv_top_title)).getText().toString());
        // The hint must appear somewhere in the screen's content view, not only in a specific
        // view.
        assertTrue(WorkTest.shows(scan.findViewById(android.R.id.content), scan.getString(R.string.home_capture_hint)));

        // Logging out lets a newcomer log in with a phone number and reach the join screen, the
        // second way into scanning.
        UserManager.logoutUser(app());
        CircleJoinRoadActivity road = open(CircleJoinRoadActivity.class, GettingInTest.loginOfNewcomer("13900000002", "frank123"));
        road.findViewById(R.id.ll_sweep_and_join).performClick();
        // Only the screen's arrival is checked here, since its title and hint were checked above.
        open(CaptureActivity.class, nextScreen(road, 2000));
    }
}
