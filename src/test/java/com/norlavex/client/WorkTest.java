package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.idleUntil;
import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.dao.AppContentDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.dao.LocalDocumentsDaoHelper;
import com.norlavex.client.ui.activity.DownloadAttachmentActivity;
import com.norlavex.client.ui.activity.DownloadedAnnexActivity;
import com.norlavex.client.ui.activity.FileRecentReadActivity;
import com.norlavex.client.ui.activity.TimelineMoreAttachmentsActivity;
import com.norlavex.client.ui.activity.UserSharedFileActivity;
import com.norlavex.client.ui.activity.ReadTxtFileActivity;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.ui.activity.MobileCheckInActivity;
import com.norlavex.client.ui.activity.MobileCheckInSetupActivity;
import com.norlavex.client.ui.activity.MobileSignReminderDialog;
import com.norlavex.client.ui.activity.MobileSignAddRemarkDialog;
import com.norlavex.client.ui.activity.SelectLocationActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Work: tasks, attachments, mobile check-in and the apps tab, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        UserPrefs.clear();
        // no check-in on this device yet (the prefs helper outlives a test in the same sandbox)
        UserPrefs.ms_setLastSignTime(0);
        // the device plays any sound it is given (the check-in sound)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(new org.robolectric.shadows.ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public org.robolectric.shadows.ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo();
            }
        });
    }

    /** The adapter position of the first row whose views show the text, or -1 (rows are built to look). */
    static int rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && shows(row, text)) {
                return i;
            }
        }
        return -1;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE && shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until a row shows the text; its position. */
    static int waitForRow(final ListView list, final String text) {
        assertTrue("a row shows " + text, idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && rowShowing(list, text) >= 0;
            }
        }));
        return rowShowing(list, text);
    }

    /** Waits until a row shows the text, then taps it. */
    static void tapRow(ListView list, String text) {
        int position = waitForRow(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** Pulls the list under a pull-to-refresh layout down, as a finger does. */
    static void pullDown(View layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The spinner's animation has run; on a device the frame that ends it calls the spinner view's
        // onAnimationEnd, which starts the refresh. Robolectric's view animations end without that call.
        java.lang.reflect.Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        android.view.ViewGroup pull = (android.view.ViewGroup) layout;
        ended.invoke(pull.getChildAt(pull.getChildCount() - 1));
    }

    /** Sets where the device is, as its GPS reports it. */
    static void locateDeviceAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** Hands the result the finished screen set to the screen that started it for a result. */
    static void returnResult(android.app.Activity from, Intent request, android.app.Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    static MobileCheckInActivity openCheckIn() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        home.findViewById(R.id.home_tab_application).performClick();
        tapRow((ListView) home.findViewById(R.id.application_list), "移动签到");
        return StartAndLoginTest.open(MobileCheckInActivity.class, nextScreen(home, 2000));
    }

    @Test
    public void checkInAwayFromTheOfficeTakesThePlaceAndARemark() throws Exception {
        locateDeviceAt(31.2500, 121.5000);
        MobileCheckInActivity checkIn = openCheckIn();
        ListView signs = (ListView) checkIn.findViewById(R.id.listView);
        pullDown(checkIn.findViewById(R.id.ptr_layout));
        waitForRow(signs, "Head Office");

        checkIn.findViewById(R.id.checkin).performClick();
        Intent toPlaces = nextScreen(checkIn, 5000);
        SelectLocationActivity places = StartAndLoginTest.open(SelectLocationActivity.class, toPlaces);
        ListView nearby = (ListView) places.findViewById(R.id.list_address);
        tapRow(nearby, "31.25,121.5");
        returnResult(checkIn, toPlaces, places);

        Intent toRemark = nextScreen(checkIn, 2000);
        MobileSignAddRemarkDialog remark = StartAndLoginTest.open(MobileSignAddRemarkDialog.class, toRemark);
        ((android.widget.EditText) remark.findViewById(R.id.et_sign_remark)).setText("visiting a customer");
        remark.findViewById(R.id.btn_sign_remark_ok).performClick();
        returnResult(checkIn, toRemark, remark);

        waitForRow(signs, "visiting a customer");
        Map<String, Object> sign = null;
        for (Map<String, Object> s : StandInServer.store().table("sign").values()) {
            sign = s;
        }
        assertEquals("visiting a customer", sign.get("remark"));
        assertTrue(((String) sign.get("featurename")).startsWith("31.25,121.5"));
        assertEquals(1, sign.get("status"));
    }

    @Test
    public void checkInAtTheOfficeIsDoneAtOnce() {
        locateDeviceAt(31.2305, 121.4736);
        MobileCheckInActivity checkIn = openCheckIn();
        checkIn.findViewById(R.id.checkin).performClick();

        waitForRow((ListView) checkIn.findViewById(R.id.listView), "Head Office");
        assertEquals(null, shadowOf(checkIn).getNextStartedActivity());
        Map<String, Object> sign = null;
        for (Map<String, Object> s : StandInServer.store().table("sign").values()) {
            sign = s;
        }
        assertEquals("Head Office", sign.get("featurename"));
        assertEquals(1, sign.get("status"));
    }

    @Test
    public void reminderTimeSetInCheckInSetupBringsTheReminderAtThatTime() throws Exception {
        MobileCheckInActivity checkIn = openCheckIn();
        checkIn.findViewById(R.id.btn_top_right).performClick();
        MobileCheckInSetupActivity setup = StartAndLoginTest.open(MobileCheckInSetupActivity.class, nextScreen(checkIn, 2000));
        // a reminder on every day of the week (the screen shows the days but has no editor for them)
        UserPrefs.ms_setDaysNumber("1,2,3,4,5,6,7");

        java.util.Calendar now = java.util.Calendar.getInstance();
        if (now.get(java.util.Calendar.SECOND) > 50) {
            Thread.sleep((61 - now.get(java.util.Calendar.SECOND)) * 1000L);
            now = java.util.Calendar.getInstance();
        }
        setup.findViewById(R.id.rl_startwork_time).performClick();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        String time = String.format("%02d:%02d", now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE));
        assertEquals(time, ((TextView) setup.findViewById(R.id.tv_startwork_time)).getText().toString());

        // the alarm goes off, as the alarm manager fires it
        android.app.AlarmManager alarms = (android.app.AlarmManager) setup.getSystemService(android.content.Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MobileSignReminderDialog reminder = StartAndLoginTest.open(MobileSignReminderDialog.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(setup.getString(R.string.mobileSign_startWork_hint),
                ((TextView) reminder.findViewById(R.id.tv_sign_reminder)).getText().toString());
        reminder.findViewById(R.id.btn_sign_reminder_now).performClick();
        assertEquals(MobileCheckInActivity.class.getName(), nextScreen(reminder, 1000).getComponent().getClassName());
    }

    /** From home, taps the status's attachment of that name and waits until its download is done. */
    static DownloadAttachmentActivity downloadAttachment(HomeFragmentActivity home, String name) {
        ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        View status = timeline.getAdapter().getView(waitForRow(timeline, name), null, timeline);
        status.findViewById(R.id.attach_layout1).performClick();
        final DownloadAttachmentActivity download = StartAndLoginTest.open(DownloadAttachmentActivity.class,
                nextScreen(home, 5000));
        assertTrue("downloaded", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return download.findViewById(R.id.operationLayout).getVisibility() == View.VISIBLE;
            }
        }));
        return download;
    }

    @Test
    public void downloadingAStatusAttachmentBringsItsTextToTheReader() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        DownloadAttachmentActivity download = downloadAttachment(home, "release-notes.txt");
        final Map<String, Object> file = StandInServer.store().table("file").values().iterator().next();
        java.io.File local = new java.io.File(FileUtils.ATTACHMENT_PATH + file.get("id") + ".txt");
        assertEquals(file.get("text"), new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8"));
        final String alice = StandInServer.store().seeded("user", "1");
        assertTrue("the server counts the download, the local documents hold it", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return Integer.valueOf(1).equals(file.get("downloads"))
                        && new LocalDocumentsDaoHelper("").queryAllByUser(alice).size() == 1;
            }
        }));
        assertEquals(alice, ((java.util.List<?>) file.get("readers")).get(0));

        download.findViewById(R.id.btn_open).performClick();
        final ReadTxtFileActivity reader = StartAndLoginTest.open(ReadTxtFileActivity.class, nextScreen(download, 2000));
        final TextView shown = (TextView) reader.findViewById(R.id.txtView);
        assertTrue("the text shows", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return shown.getText().toString().contains("check-in reminders come on time");
            }
        }));
    }

    /** Whether one of the recycler view's items shows the text (items are bound to look). */
    static boolean itemShows(android.support.v7.widget.RecyclerView list, String text) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder item = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(item, i);
            if (shows(item.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void readersSharedFilesMoreAttachmentsAndMyDownloadsAreListed() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        DownloadAttachmentActivity download = downloadAttachment(home, "release-notes.txt");

        // Carol read it before; Alice has now downloaded it
        download.findViewById(R.id.tv_recent_read_count).performClick();
        FileRecentReadActivity readers = StartAndLoginTest.open(FileRecentReadActivity.class, nextScreen(download, 2000));
        final android.widget.GridView faces = (android.widget.GridView) readers.findViewById(R.id.gv_viewers);
        assertTrue("two readers", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return faces.getAdapter().getCount() == 2;
            }
        }));
        assertEquals("Alice Wang", ((com.norlavex.client.domain.User) faces.getAdapter().getItem(0)).getScreenName());
        assertEquals("Carol Zhang", ((com.norlavex.client.domain.User) faces.getAdapter().getItem(1)).getScreenName());

        download.findViewById(R.id.rl_share_person).performClick();
        UserSharedFileActivity shared = StartAndLoginTest.open(UserSharedFileActivity.class, nextScreen(download, 2000));
        final android.support.v7.widget.RecyclerView files = (android.support.v7.widget.RecyclerView) shared.findViewById(R.id.lrv_files);
        assertTrue("Bob's files", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return itemShows(files, "devices.txt") && itemShows(files, "release-notes.txt");
            }
        }));

        ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        View status = timeline.getAdapter().getView(waitForRow(timeline, "release-notes.txt"), null, timeline);
        status.findViewById(R.id.attach_text).performClick();
        TimelineMoreAttachmentsActivity more = StartAndLoginTest.open(TimelineMoreAttachmentsActivity.class, nextScreen(home, 2000));
        tapRow((ListView) more.findViewById(R.id.list_timeline_annex), "devices.txt");
        assertEquals(DownloadAttachmentActivity.class.getName(), nextScreen(more, 2000).getComponent().getClassName());

        home.findViewById(R.id.home_tab_application).performClick();
        tapRow((ListView) home.findViewById(R.id.application_list), "文档");
        DownloadedAnnexActivity downloaded = StartAndLoginTest.open(DownloadedAnnexActivity.class, nextScreen(home, 2000));
        ListView mine = (ListView) downloaded.findViewById(R.id.list_annex);
        assertEquals(1, mine.getAdapter().getCount());
        tapRow(mine, "release-notes.txt");
        assertEquals(DownloadAttachmentActivity.class.getName(), nextScreen(downloaded, 2000).getComponent().getClassName());
    }

    @Test
    public void appsTabListsTheAppsAndOpensCheckInDownloadsAndAnInstalledApp() {
        // the device has the CRM app installed (as the package manager reports an installed app)
        ComponentName crm = new ComponentName("com.norlavex.crm", "com.norlavex.crm.VisitActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = crm.getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crm);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crm, launcher);

        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        home.findViewById(R.id.home_tab_application).performClick();
        ListView apps = (ListView) home.findViewById(R.id.application_list);

        tapRow(apps, "移动签到");
        assertEquals(MobileCheckInActivity.class.getName(), nextScreen(home, 2000).getComponent().getClassName());
        tapRow(apps, "文档");
        assertEquals(DownloadedAnnexActivity.class.getName(), nextScreen(home, 2000).getComponent().getClassName());
        waitForRow(apps, "Team Notes");
        assertEquals(3, new AppContentDaoHelper("").queryAll().size());

        tapRow(apps, "Customer Visits");
        Intent started = nextScreen(home, 5000);
        assertEquals(crm, started.getComponent());
        String param = started.getStringExtra("auth_param");
        Map<String, Object> grant = StandInServer.store().table("app_auth").values().iterator().next();
        assertEquals(param, grant.get("auth_param"));
        assertEquals(StandInServer.store().seeded("user", "1"), grant.get("user"));
    }
}
