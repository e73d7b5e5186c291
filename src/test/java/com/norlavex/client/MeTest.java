/*
 * Drives the Me tab end to end under Robolectric against the server that
 * BackendCallsTest.startServer brings up, checking both what the screens show and what the
 * server's store and the local database hold afterwards. Most tests log in through the launcher
 * with meTab or StartAndLoginTest helpers, click an entry, then build the next activity from the
 * intent the current one fired, using nextScreen and open. Waiting is done by polling with
 * idleUntil, wrapped by shows and lists, because the screens fill in after network replies. The
 * home field and the static reported field carry state from helpers to the tests that call them.
 * setUp must run first, since it starts the server and empties UserPrefs.
 */
package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.idleUntil;
import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static com.norlavex.client.StartAndLoginTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.dao.MelvenixDbBuilder;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.domain.Version;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.service.UpdateBarService;
import com.norlavex.client.ui.activity.LowVersionUpgradeDialog;
import com.norlavex.client.ui.activity.MelveNixAgreementActivity;
import com.norlavex.client.ui.activity.StartActivity;
import com.norlavex.client.ui.activity.UpdateUserNameActivity;
import com.norlavex.client.ui.activity.UserCommunityActivity;
import com.norlavex.client.ui.activity.WelcomeActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.fragment.AboutFragment;
import com.norlavex.client.ui.fragment.CommonSettingFragment;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.MyInfoFragmentActivity;
import com.norlavex.client.ui.fragment.OpinionFragment;
import com.norlavex.client.ui.fragment.SettingFragment;
import com.norlavex.client.ui.fragment.UpdateUserInfoFragment;
import com.norlavex.client.ui.view.BindPhoneDialog;
import com.norlavex.client.update.CheckNewVersion;
import com.norlavex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The Me tab's jobs as a user does them: profile, settings and logout, app update, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Set by meTab and kept so the photo test can pause home while the profile editor is in front,
     * then resume it so the Me tab refreshes. It is only meaningful after meTab has run in the
     * same test.
     */
    private ActivityController<HomeFragmentActivity> home;

    @Before
    public void setUp() throws Exception {
        // Started before any login, because every test's first network call goes to this server.
        BackendCallsTest.startServer();
        // Clearing the stored preferences means no token or push choice from an earlier test
        // reaches this test's login. The push test relies on this, since it expects the checkbox
        // to start checked.
        UserPrefs.clear();
        // the device has its storage card in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Logs in from the launcher and opens the Me tab; home's controller is kept to pause and resume it. */
    private HomeFragmentActivity meTab(String account, String password) {
        // Goes through the launcher to the login screen and submits the credentials, as a user
        // would.
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        StartAndLoginTest.typeAndLogin(login, account, password);
        // Waits with a 15000 bound for the screen that login opens. Asserting HomeFragmentActivity
        // here catches a login that went elsewhere, such as the upgrade dialog that
        // tooOldAppIsToldToUpgradeAtLogin expects.
        Intent intent = nextScreen(login, 15000);
        assertEquals(HomeFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab click.
        home = Robolectric.buildActivity(HomeFragmentActivity.class, intent).setup();
        home.get().findViewById(R.id.home_tab_myself).performClick();
        return home.get();
    }

    /**
     * Polls rather than reading once, because names and counts are written only after the server
     * answers. The id must name a TextView, or the cast throws on the first poll.
     */
    private static boolean shows(final Activity a, final int id, final String text) {
        return idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    /** Waits until the list holds that many rows, headers and footers included. */
    private static boolean lists(final ListView list, final int rows) {
        // The adapter check lets the poll keep waiting instead of throwing before an adapter is
        // attached. When a ListView has headers or footers, getAdapter returns the wrapping
        // adapter, so its count includes them.
        return idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** Clicks the row of the latest bottom dialog that reads text. */
    private static void choose(String text) {
        // Assumes the newest dialog is a bottom list dialog that holds dialog_lv. Any other dialog
        // fails with a null list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_lv);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh with a null convertView, so rows that are not laid out on
            // screen can still be matched.
            View row = list.getAdapter().getView(i, null, list);
            TextView tv = (TextView) row.findViewById(R.id.dialog_bottom_list_item_tv);
            if (tv != null && text.equals(tv.getText().toString())) {
                // Passes i as both the position and the id, which is what the dialog's item
                // listener receives.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Failing with the missing text makes a renamed menu entry show up clearly in the test
        // report.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void profileShowsCountsAndStatusesAndChangesPhotoAndName() throws Exception {
        HomeFragmentActivity me = meTab("alice@demo.example", "alice123");
        final Map<String, Object> alice = StandInServer.store().userByAccount("alice@demo.example");
        // Counts alice's statuses in the store. newest ends as the text of the last matching
        // status in the store's iteration order, and the assertion on the top list row compares
        // against it.
        int count = 0;
        String newest = null;
        for (Map<String, Object> s : StandInServer.store().statuses.values()) {
            if (s.get("user").equals(alice.get("id"))) {
                count++;
                newest = (String) s.get("text");
            }
        }
        assertTrue(shows(me, R.id.tv_myself_name, "Alice Wang"));
        assertTrue(shows(me, R.id.tv_myself_weibo_number, String.valueOf(count)));
        // Read without polling: the two waits above have already seen the profile reply applied.
        assertEquals("1", ((TextView) me.findViewById(R.id.tv_myself_focus_number)).getText().toString());

        me.findViewById(R.id.ll_myself_weibo).performClick();
        MyInfoFragmentActivity statuses = open(MyInfoFragmentActivity.class, nextScreen(me, 2000));
        ListView list = (ListView) statuses.findViewById(R.id.userinfo_timeline_lv);
        // With alice owning 5 statuses, the list must reach 6 rows, the extra one being the
        // footer.
        assertTrue(lists(list, count + 1)); // her statuses and the footer
        assertEquals(newest, ((Status) list.getItemAtPosition(0)).getText());
        statuses.finish();

        me.findViewById(R.id.ll_myself_focus).performClick();
        MyInfoFragmentActivity follows = open(MyInfoFragmentActivity.class, nextScreen(me, 2000));
        ListView users = (ListView) follows.findViewById(R.id.focusListView);
        assertTrue(lists(users, 3)); // header, the one she follows, footer
        // Position 1 skips the header row, so this is the single followed user.
        assertEquals("Bob Li", ((User) users.getItemAtPosition(1)).screenName);
        follows.finish();

        // her followers: as many as the server counts, bob follows her
        assertEquals("1", ((TextView) me.findViewById(R.id.tv_myself_fans_number)).getText().toString());
        me.findViewById(R.id.ll_myself_fans).performClick();
        MyInfoFragmentActivity followers = open(MyInfoFragmentActivity.class, nextScreen(me, 2000));
        ListView fans = (ListView) followers.findViewById(R.id.focusListView);
        assertTrue(lists(fans, 3)); // header, bob, footer
        assertEquals("Bob Li", ((User) fans.getItemAtPosition(1)).screenName);
        followers.finish();

        // the photo: from the album (the system picker answers with a picture file), then the system crop
        me.findViewById(R.id.iv_myself_portrait).performClick();
        // Pausing home now and resuming it at the end makes the Me tab go through its resume path,
        // and the final assertion checks that this path shows the new name.
        home.pause();
        UpdateUserInfoFragment info = open(UpdateUserInfoFragment.class, nextScreen(me, 2000));
        info.findViewById(R.id.layout_pic).performClick();
        // Picks the album row by its string resource, so the match follows whatever the resource
        // holds.
        choose(info.getString(R.string.timeline_type_select_photo));
        Intent picker = nextScreen(info, 2000);
        // The album request goes out as a system chooser. The test answers it below in the
        // chooser's place.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The shadow environment's Pictures directory may not exist yet, so it is created before
        // the file is written.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File picture = new File(pictures, "IMG_0001.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // Writes a real 40 by 40 JPEG at quality 90, so the app gets a decodable image from the
        // returned file Uri.
        Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture must lead straight to the system crop action. There is no further
        // dialog in between.
        Intent crop = nextScreen(info, 2000);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names in its output extra where the cropped image is expected. The test
        // plays the crop app by copying the picture's bytes there, so croppedBytes are exactly
        // what the upload has to carry.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        final byte[] croppedBytes = Files.readAllBytes(picture.toPath());
        Files.write(cropped.toPath(), croppedBytes);
        // The crop result carries an empty intent, so the app has to read the image from the
        // output file it chose.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Holds only when the server has a photo row for alice with byte-identical data and the
        // user saved in UserPrefs has the store's new profile_image_url. A photo that is stored
        // before the prefs are updated keeps the poll running.
        assertTrue("the server keeps the photo", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                for (Map<String, Object> p : StandInServer.store().table("photos").values()) {
                    if (p.get("user").equals(alice.get("id")) && Arrays.equals(croppedBytes, (byte[]) p.get("data"))) {
                        return alice.get("profile_image_url").equals(UserPrefs.getUser().profileImageUrl);
                    }
                }
                return false;
            }
        }));

        // the name
        info.findViewById(R.id.layout_name).performClick();
        // toName is kept because the name screen's result has to be handed back to info with that
        // same request intent.
        Intent toName = nextScreen(info, 2000);
        final UpdateUserNameActivity name = open(UpdateUserNameActivity.class, toName);
        ((EditText) name.findViewById(R.id.et_update_user_name)).setText("Alice.Wang");
        name.findViewById(R.id.btn_update_user_name_ok).performClick();
        // Waits for the result code rather than a fixed time, because the rename finishes only
        // after the server replies.
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return shadowOf(name).getResultCode() == Activity.RESULT_OK;
            }
        }));
        assertEquals("Alice.Wang", alice.get("name"));
        assertTrue("the name screen closes once saved", name.isFinishing());
        name.finish();
        // Robolectric does not pass a finished activity's result back to its caller. The test
        // delivers the name screen's result intent to info itself.
        shadowOf(info).receiveResult(toName, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("Alice.Wang", ((TextView) info.findViewById(R.id.showName)).getText().toString());
        info.finish();
        home.resume();
        assertTrue(shows(me, R.id.tv_myself_name, "Alice.Wang"));
    }

    @Test
    public void unfavouritingAStatusFarDownTheFavouritesTakesThatOneOff() {
        Map<String, Object> alice = StandInServer.store().userByAccount("alice@demo.example");
        Object bob = StandInServer.store().userByAccount("bob@demo.example").get("id");
        // Adds 12 statuses by alice, note i being i minutes old, so note 1 is newest and note 12
        // oldest. Putting bob's id in each status's favorites set makes all 12 his favourites.
        for (int i = 1; i <= 12; i++) {
            ((Set<Object>) StandInServer.store().addStatus(alice, (String) alice.get("network"), "Kept note " + i,
                    System.currentTimeMillis() - i * 60000L).get("favorites")).add(bob);
        }
        HomeFragmentActivity me = meTab("bob@demo.example", "bob123");
        me.findViewById(R.id.ll_myself_favorite).performClick();
        MyInfoFragmentActivity favourites = open(MyInfoFragmentActivity.class, nextScreen(me, 2000));
        final ListView list = (ListView) favourites.findViewById(R.id.userinfo_timeline_lv);
        TimelineTest.row(list, "Kept note 6"); // scrolled down, rows are reused further on
        // The menu is opened on Kept note 1 after that scroll, so the test checks that cancelling
        // acts on the status whose text was chosen, whatever row view shows it.
        TimelineTest.menu(list, "Kept note 1", R.string.timeline_menu_favorite_cancel);
        assertTrue("only that status leaves the list", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                List<String> shown = TimelineTest.texts(list);
                // Kept note 12, the oldest and furthest down, must still be listed, and exactly 12
                // texts must remain.
                return !shown.contains("Kept note 1") && shown.contains("Kept note 12") && shown.size() == 12;
            }
        }));
    }

    @Test
    public void deletingHerStatusFarDownHerListTakesThatOneOff() {
        Map<String, Object> alice = StandInServer.store().userByAccount("alice@demo.example");
        // Gives alice 12 more statuses, one minute apart and with note 1 newest, so her list needs
        // scrolling.
        for (int i = 1; i <= 12; i++) {
            StandInServer.store().addStatus(alice, (String) alice.get("network"), "Own note " + i,
                    System.currentTimeMillis() - i * 60000L);
        }
        HomeFragmentActivity me = meTab("alice@demo.example", "alice123");
        me.findViewById(R.id.ll_myself_weibo).performClick();
        MyInfoFragmentActivity statuses = open(MyInfoFragmentActivity.class, nextScreen(me, 2000));
        final ListView list = (ListView) statuses.findViewById(R.id.userinfo_timeline_lv);
        TimelineTest.row(list, "Own note 6"); // scrolled down, rows are reused further on
        // The row count is taken after the scroll, so the expected size after deleting is measured
        // against what the list held at that point.
        final int rows = list.getCount();
        TimelineTest.menu(list, "Own note 1", R.string.timeline_menu_delete);
        assertTrue("only that status leaves the list", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                List<String> shown = TimelineTest.texts(list);
                return !shown.contains("Own note 1") && shown.contains("Own note 12") && shown.size() == rows - 1;
            }
        }));
    }

    @Test
    public void emptyOrTooShortNameIsNotSent() {
        HomeFragmentActivity me = meTab("bob@demo.example", "bob123");
        // This test reaches the profile editor through the account and safety entry, not the
        // portrait.
        me.findViewById(R.id.tv_myself_accout_and_safe).performClick();
        UpdateUserInfoFragment info = open(UpdateUserInfoFragment.class, nextScreen(me, 2000));
        info.findViewById(R.id.layout_name).performClick();
        UpdateUserNameActivity name = open(UpdateUserNameActivity.class, nextScreen(info, 2000));
        EditText field = (EditText) name.findViewById(R.id.et_update_user_name);
        // The name field opens filled with the current name from the server.
        assertEquals("Bob Li", field.getText().toString());
        // a swipe back from the left edge nearly across, then flung back, leaves the screen open
        View window = name.getWindow().getDecorView();
        // Six touch events follow: down at x 1, on the left edge, then moves to 40, half the width
        // and width minus 5, then back to width minus 15, and up at width minus 25. For a width of
        // 480 that is 1, 40, 240, 475, 465, 455, each 10 ms apart at y 200.
        int width = window.getWidth();
        int[] xs = { 1, 40, width / 2, width - 5, width - 15, width - 25 };
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + 10 * i, action, xs[i], 200, 0);
            window.dispatchTouchEvent(ev);
            // Obtained events go back to the shared pool once they have been dispatched.
            ev.recycle();
        }
        assertFalse("a cancelled swipe back leaves the name screen open", name.isFinishing());

        // Clearing the field must disable OK. The click that follows calls performClick on it
        // anyway.
        name.findViewById(R.id.iv_update_user_name_clear).performClick();
        assertFalse(name.findViewById(R.id.btn_update_user_name_ok).isEnabled());
        name.findViewById(R.id.btn_update_user_name_ok).performClick();
        // A one-letter name is then submitted, which is below the length rule that the toast
        // reports.
        field.setText("B");
        name.findViewById(R.id.btn_update_user_name_ok).performClick();
        // The toast is posted on the main looper, so the looper is run before the toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户名不能少于4个英文字母或2个汉字", ShadowToast.getTextOfLatestToast());
        // Neither attempt may end the screen with a result, and the server must still hold the old
        // name.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(name).getResultCode());
        assertEquals("Bob Li", StandInServer.store().userByAccount("bob@demo.example").get("name"));
    }

    /**
     * Counts rows in the local status table. The logout test uses it to show that logging out
     * empties the cached timeline.
     */
    private static long statusRows() {
        return DatabaseUtils.queryNumEntries(MelvenixDbBuilder.getDBHelper().getReadableDatabase(),
                StatusDataHelper.StatusDBInfo.TABLE.getTableName());
    }

    @Test
    public void settingsKeepThePushSwitchShowTheAgreementAndLogoutReturnsToLogin() {
        HomeFragmentActivity me = meTab("alice@demo.example", "alice123");
        me.findViewById(R.id.tv_myself_setting).performClick();
        SettingFragment settings = open(SettingFragment.class, nextScreen(me, 2000));

        settings.findViewById(R.id.commom_setting).performClick();
        CommonSettingFragment common = open(CommonSettingFragment.class, nextScreen(settings, 2000));
        // The push switch starts on, because setUp cleared the stored choice.
        assertTrue(((CheckBox) common.findViewById(R.id.commom_setting_push_checkbox)).isChecked());
        // Clicking the row, not the checkbox, must flip the stored preference.
        common.findViewById(R.id.commom_setting_push).performClick();
        assertFalse(UserPrefs.isAutoPush());
        common.finish();
        settings.findViewById(R.id.commom_setting).performClick();
        // Reopening the screen checks that the unchecked state is read back from UserPrefs, not
        // kept by the closed screen.
        common = open(CommonSettingFragment.class, nextScreen(settings, 2000));
        assertFalse(((CheckBox) common.findViewById(R.id.commom_setting_push_checkbox)).isChecked());
        common.finish();

        settings.findViewById(R.id.about).performClick();
        AboutFragment about = open(AboutFragment.class, nextScreen(settings, 2000));
        about.findViewById(R.id.tv_use_protocol).performClick();
        MelveNixAgreementActivity agreement = open(MelveNixAgreementActivity.class, nextScreen(about, 2000));
        WebView page = (WebView) agreement.findViewById(R.id.melvenix_agreement_webview);
        // Only the file name is pinned, so the check holds whatever host or path prefix the
        // agreement page is served from.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("client-agreement.html"));
        agreement.finish();
        about.finish();

        // Before logout the home timeline has cached statuses locally. Without this check, the
        // zero after logout would prove nothing.
        assertTrue(statusRows() > 0);
        settings.findViewById(R.id.logout).performClick();
        // Logout has to open the login screen, close home, leave an empty token and empty the
        // status table.
        open(XauthLoginActivity.class, nextScreen(settings, 5000));
        assertTrue(me.isFinishing());
        assertEquals("", UserPrefs.getToken());
        assertEquals(0, statusRows());
        // A fresh launch after logout has to go to WelcomeActivity, so the cleared state is what
        // the launcher acts on.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        open(WelcomeActivity.class, nextScreen(again, 5000));
    }

    @Test
    public void feedbackPageGetsTheUsersTokenAndAPageOfAnotherHostDoesNot() {
        HomeFragmentActivity me = meTab("alice@demo.example", "alice123");
        me.findViewById(R.id.tv_myself_community).performClick();
        UserCommunityActivity feedback = open(UserCommunityActivity.class, nextScreen(me, 2000));
        WebView page = (WebView) feedback.findViewById(R.id.wv_join_to_invite);
        // The token comes from the shared HttpManager's auth consumer, which holds the logged-in
        // user's token.
        String token = HttpManager.getInstance().getAuthConsumer().getToken();
        assertEquals(MelvenixConfiguration.USER_COMMUNITY_URL, shadowOf(page).getLastLoadedUrl());
        // The community page gets the token through its user agent, as a prefix of the form
        // sendUser, the token, and a semicolon.
        assertTrue(page.getSettings().getUserAgentString().startsWith("sendUser:" + token + ";"));
        // the user follows a link of the page to another host
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/");
        // After leaving the community host, the user agent must no longer carry the token, and the
        // other page must still load.
        assertFalse(page.getSettings().getUserAgentString().contains(token));
        assertEquals("http://other.example/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bindPhoneDialogHandsOnTheNumberTyped() {
        HomeFragmentActivity me = meTab("alice@demo.example", "alice123");
        // A one-element array lets the anonymous listener hand the typed number back to the test.
        final String[] bound = new String[1];
        new BindPhoneDialog(new BindPhoneDialog.BindPhoneListener() {
            public void onOk(String phone) {
                bound[0] = phone;
            }

            public void onCancel() {
            }
        }).show(me.getSupportFragmentManager(), "bind");
        // Showing a dialog fragment is committed asynchronously, so the looper is run before the
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_bind_phone)).setText("13912345678");
        dialog.findViewById(R.id.btn_dialog_bind_phone_ok).performClick();
        // The listener must receive exactly the digits typed, with no reformatting.
        assertEquals("13912345678", bound[0]);
    }

    private AboutFragment aboutScreen() {
        // Logs in as carol and opens the about screen; carol is not used by the other tests.
        HomeFragmentActivity me = meTab("carol@demo.example", "carol123");
        me.findViewById(R.id.tv_myself_setting).performClick();
        SettingFragment settings = open(SettingFragment.class, nextScreen(me, 2000));
        settings.findViewById(R.id.about).performClick();
        return open(AboutFragment.class, nextScreen(settings, 2000));
    }

    /** Runs the download service that a screen started, as Android would; the server's file lands on the card. */
    private static void runUpdateService() throws Exception {
        // Running the looper lets a pending startService call be recorded before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        // Skips other started services until the update service's intent appears. If the queue
        // runs out first, getNextStartedService gives null and the loop fails on it.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UpdateBarService.class.getName().equals(start.getComponent().getClassName()));
        // The download address has to be the server's 1.1 package under its HOST.
        assertEquals("http://" + StandInServer.HOST + "/res/client/android/norlavex-1.1.apk", start.getStringExtra("address"));
        final File apk = new File(Environment.getExternalStorageDirectory(), "download/norlavex-1.1.apk");
        // Deleting any earlier download means the wait below only passes once this run has written
        // the file.
        apk.delete();
        // Runs the service with flags 0 and start id 1, the way the system would start it.
        Robolectric.buildService(UpdateBarService.class, start).create().startCommand(0, 1);
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return apk.isFile();
            }
        }));
        // The downloaded file must match, byte for byte, the package the server stores for
        // android.
        assertArrayEquals((byte[]) StandInServer.store().table("client").get("android").get("file"),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aboutFindsTheServersNewerVersionAndDownloadsIt() throws Exception {
        AboutFragment about = aboutScreen();
        about.findViewById(R.id.layoutCheck).performClick();
        // The check shows a progress dialog first. The test waits until the latest alert dialog is
        // no longer that one.
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title has to carry the server's version name, 1.1, and the newsLevel marker must be
        // showing.
        assertEquals("发现新版本 :1.1", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.newsLevel).getVisibility());
        // Accepting the update starts the download service that runUpdateService checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUpdateService();
    }

    @Test
    public void aboutSaysNewestWhenTheServerHasNoNewerVersion() {
        // Setting the server's versionCode to 1 leaves nothing newer to offer.
        StandInServer.store().table("client").get("android").put("versionCode", "1");
        AboutFragment about = aboutScreen();
        about.findViewById(R.id.layoutCheck).performClick();
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The newsLevel marker stays hidden when there is nothing to upgrade to.
        assertEquals(View.GONE, about.findViewById(R.id.newsLevel).getVisibility());
    }

    @Test
    public void tappingTheUpgradeNoticeOpensTheHomeScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Posts the upgrade notice directly, without any network call, under
        // notification_ID_FOR_UPGRADE.
        CheckNewVersion.showUpgradeNotification(app, new Version("2", "1.1", "http://" + StandInServer.HOST + "/a.apk"));
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MelvenixConfiguration.notification_ID_FOR_UPGRADE);
        // The notice's tap intent is resolved through the package manager, so the check holds
        // whether the intent names its activity or matches it by filter.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(HomeFragmentActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void tooOldAppIsToldToUpgradeAtLogin() throws Exception {
        // Raising the server's lowestVersion to 1.1 makes login end at LowVersionUpgradeDialog
        // instead of home.
        StandInServer.store().table("client").get("android").put("lowestVersion", "1.1");
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        StartAndLoginTest.typeAndLogin(login, "alice@demo.example", "alice123");
        open(LowVersionUpgradeDialog.class, nextScreen(login, 15000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
        // The positive button starts the same download as the about screen, so the same
        // runUpdateService checks apply.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUpdateService();
    }

    /** From the home timeline: the menu of the newest status, Report, the feedback screen. */
    /** The text of the status that reportNewestStatus reported. */
    private static String reported;

    /**
     * Logs in as bob and reports the first Status item in the home timeline. It saves that
     * status's text in reported and returns the feedback screen that opens.
     */
    private static OpinionFragment reportNewestStatus() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("bob@demo.example", "bob123");
        final ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        // A one-element array, because the anonymous check has to write the index it finds.
        final int[] first = new int[1];
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The loop counter is first[0] itself, so on success it is left at the first
                // position holding a Status, which skips any header items.
                for (first[0] = 0; first[0] < timeline.getAdapter().getCount(); first[0]++) {
                    if (timeline.getAdapter().getItem(first[0]) instanceof Status) {
                        return true;
                    }
                }
                return false;
            }
        }));
        // Stored in the static field so the report test can compare it with the prefilled feedback
        // text.
        reported = ((Status) timeline.getAdapter().getItem(first[0])).getText();
        // Builds that row with a null convertView and clicks its down arrow to bring up the status
        // menu.
        timeline.getAdapter().getView(first[0], null, timeline).findViewById(R.id.timeline_item_iv_down).performClick();
        choose(home.getString(R.string.timeline_menu_report));
        return open(OpinionFragment.class, nextScreen(home, 2000));
    }

    @Test
    public void reportingAStatusSendsFeedbackThatTheServerKeeps() {
        final OpinionFragment opinion = reportNewestStatus();
        EditText text = (EditText) opinion.findViewById(R.id.txtOpinion);
        // The feedback field is prefilled with the status text, a blank line, and the
        // report-reason label.
        assertEquals(reported + "\n\n举报理由：", text.getText().toString());
        // Appending keeps the prefilled text, so the stored content has to end with the label
        // followed by the reason.
        text.append("not about work");
        opinion.findViewById(R.id.btn_top_right).performClick();
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return !StandInServer.store().table("feedback").isEmpty();
            }
        }));
        // The first feedback entry is taken as the one just sent. The wait above only ensures the
        // table is no longer empty.
        Map<String, Object> kept = StandInServer.store().table("feedback").values().iterator().next();
        assertEquals(StandInServer.store().userByAccount("bob@demo.example").get("id"), kept.get("user"));
        // Stored feedback starts with the platform tag #Android and a comma, ahead of the user's
        // text.
        assertTrue(((String) kept.get("content")).startsWith("#Android,"));
        assertTrue(((String) kept.get("content")).endsWith("举报理由：not about work"));
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return opinion.isFinishing();
            }
        }));
        // The success toast is checked after the screen starts finishing, so it has already been
        // posted.
        assertEquals("提交成功,感谢你的宝贵意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        OpinionFragment opinion = reportNewestStatus();
        ((EditText) opinion.findViewById(R.id.txtOpinion)).setText("  ");
        opinion.findViewById(R.id.btn_top_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请录入意见!", ShadowToast.getTextOfLatestToast());
        assertFalse(opinion.isFinishing());
        assertTrue(StandInServer.store().table("feedback").isEmpty());
    }
}
