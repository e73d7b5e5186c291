package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.idleUntil;
import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static com.norlavex.client.StartAndLoginTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.config.UserManager;
import com.norlavex.client.dao.AppContentDaoHelper;
import com.norlavex.client.dao.AttachmentDaoHelper;
import com.norlavex.client.dao.LocalDocumentsDaoHelper;
import com.norlavex.client.dao.SignDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.Sign;
import com.norlavex.client.domain.User;
import com.norlavex.client.ui.activity.DownloadAttachmentActivity;
import com.norlavex.client.ui.activity.DownloadedAnnexActivity;
import com.norlavex.client.ui.activity.FileRecentReadActivity;
import com.norlavex.client.ui.activity.GetContactListActivity;
import com.norlavex.client.ui.activity.MobileCheckInActivity;
import com.norlavex.client.ui.activity.MobileCheckInSetupActivity;
import com.norlavex.client.ui.activity.MobileSignAddRemarkDialog;
import com.norlavex.client.ui.activity.MobileSignReminderDialog;
import com.norlavex.client.ui.activity.MultiImagesFrameActivity;
import com.norlavex.client.ui.activity.ReadTxtFileActivity;
import com.norlavex.client.ui.activity.SelectLocationActivity;
import com.norlavex.client.ui.activity.TimelineMoreAttachmentsActivity;
import com.norlavex.client.ui.activity.UserSharedFileActivity;
import com.norlavex.client.ui.fragment.CreateTaskFragment;
import com.norlavex.client.ui.fragment.DiscussTaskFragment;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.TaskScopeFragment;
import com.norlavex.client.ui.fragment.WorkFragmentActivity;
import com.norlavex.client.util.FileUtils;
import com.norlavex.server.StandInServer;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Work: tasks, attachments, mobile check-in and the apps tab, each from the home screen on. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    /**
     * Login name of the user every test signs in as, through StartAndLoginTest.loginToHome or
     * openCheckIn.
     */
    private static final String ALICE = "alice@demo.example";

    /**
     * Wall-clock time of the last tap on the to-dos header. It is static so that the spacing holds
     * across the several openToDos calls of one test and across tests in the same process. It
     * starts at zero, so the first tap never waits.
     */
    private static long lastHeaderTap;

    @Before
    public void setUp() throws Exception {
        // The server is started before the resets below, so logout and every later login reach a
        // running server and the store the assertions read is in place.
        BackendCallsTest.startServer();
        // a fresh device: no saved login or stored tables, no check-in, no downloads (the prefs and
        // database helpers and the storage folders are set once a process, so they outlive a test)
        UserManager.logoutUser(RuntimeEnvironment.getApplication());
        // nor the download screens of earlier tests, which listen for their readers
        StartAndLoginTest.freshEventBus();
        // Zero clears the remembered time of the last check-in, so a sign made in an earlier test
        // does not carry over into the check-in screens.
        UserPrefs.ms_setLastSignTime(0);
        // listFiles returns null when the attachment folder does not exist yet, hence the null
        // check in the loop condition. Only the folder's direct entries are deleted.
        File[] downloaded = new File(FileUtils.ATTACHMENT_PATH).listFiles();
        for (int i = 0; downloaded != null && i < downloaded.length; i++) {
            downloaded[i].delete();
        }
        // the device plays any sound it is given (the check-in sound)
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A default MediaInfo is given for every data source, so preparing any sound
                // succeeds. Without a provider, Robolectric's media player rejects a source it
                // holds no info for.
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
    }

    // ---- looking at and using the screens ----

    /** The adapter position of the first row whose views show the text, or -1 (rows are built to look). */
    static int rowShowing(ListView list, String text) {
        // Each row is built fresh through getView with no recycled view, so the check sees what
        // the adapter would draw at that position, whether or not the row is on screen. The cost
        // grows with the adapter's count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // getView may return null for a position; such rows are skipped rather than failing
            // the search.
            if (row != null && shows(row, text)) {
                return i;
            }
        }
        // -1 means no row matched, which includes an empty adapter.
        return -1;
    }

    /**
     * The match is a substring test on a TextView's text. Groups are searched depth first, and the
     * root view's own visibility is not checked.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        // A view that is neither a TextView nor a ViewGroup, such as an image, never matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children that are INVISIBLE or GONE are skipped, so text a row hides does not
                // count as shown.
                if (group.getChildAt(i).getVisibility() == View.VISIBLE && shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether one of the recycler view's items shows the text (items are bound to look). */
    static boolean itemShows(RecyclerView list, String text) {
        // Each item gets a new view holder from createViewHolder and is bound at its position, so
        // items off screen are checked too. The holders are never attached to the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder item = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(item, i);
            if (shows(item.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until a row shows the text; its position. */
    static int waitForRow(final ListView list, final String text) {
        // The wait is asserted, so a row that never appears fails the test with a message naming
        // the text. The adapter may still be null until the screen's data arrives, and the check
        // tolerates that.
        assertTrue("a row shows " + text, idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && rowShowing(list, text) >= 0;
            }
        }));
        // The list is searched again after the wait, so the position is that of the first matching
        // row at this moment.
        return rowShowing(list, text);
    }

    /** Waits until a row shows the text, then taps it. */
    static void tapRow(ListView list, String text) {
        int position = waitForRow(list, text);
        // The click passes a freshly built row view, with that row's position and id, to the
        // list's item click listener. This works even when the row is not laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    static void waitUntilFinished(final Activity screen) {
        // isFinishing turns true once the screen calls finish(), after which the result it set can
        // be read by returnResult.
        assertTrue(screen.getClass().getSimpleName() + " closes", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        }));
    }

    /** Hands the result the finished screen set to the screen that started it for a result. */
    static void returnResult(Activity from, Intent request, Activity finished) {
        // The finished check guards against reading a result before the screen has closed. The
        // shadows then hand its result code and data to the starter's onActivityResult, matched by
        // the intent that started the finished screen.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps a dialog's OK button; the dialog handles it on the main looper. */
    static void confirm(android.app.AlertDialog dialog) {
        // The dialog handles the click through its message handler on the main looper. Idling the
        // looper runs that handling before the caller checks the outcome.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list under a pull-to-refresh layout down, as a finger does. */
    static void pullDown(View layout) throws Exception {
        // One gesture shares the base time t and stays at x 100. It goes down at y 10, then moves
        // every 30 pixels from 30 to 600, which is 20 moves each stamped y ms after t. It lifts at
        // y 600 at t plus 700 ms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // One second of main-looper time lets the spinner's animation run to its end before the
        // refresh is started by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner's animation has run; on a device the frame that ends it calls the spinner view's
        // onAnimationEnd, which starts the refresh. Robolectric's view animations end without that call.
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ViewGroup pull = (ViewGroup) layout;
        // getDeclaredMethod finds View's protected onAnimationEnd and setAccessible allows the
        // call from here. The call goes to the layout's last child, which is taken to be the
        // spinner view.
        ended.invoke(pull.getChildAt(pull.getChildCount() - 1));
    }

    /** Sets where the device is, as its GPS reports it. */
    static void locateDeviceAt(double latitude, double longitude) {
        // Both location permissions are granted before the fix is set, so the screen's permission
        // checks pass when it asks for the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's simulateLocation records the fix as the GPS provider's last known location
        // and passes it to listeners registered with that manager.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** The title reads as on the other screens: their dark title on the white of their title bars (here the window's bar). */
    static void titleReads(Activity screen) {
        // The bar's private mBackground field is read by reflection and cast to ColorDrawable. A
        // background of any other drawable type fails the test with a ClassCastException.
        View bar = screen.findViewById(R.id.action_bar_container);
        assertEquals(screen.getResources().getColor(R.color.white),
                ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        // The title view is looked up inside the bar, so the title must sit in the window's bar
        // for the check to find it.
        assertEquals(screen.getResources().getColor(R.color.ui_title_text),
                ((TextView) bar.findViewById(R.id.tv_top_title)).getCurrentTextColor());
    }

    // ---- what the server holds ----

    /** The entity of a server table whose field has that value; the last one when value is null. */
    static Map<String, Object> held(String table, String field, Object value) {
        // Every entity of the table is scanned and found is overwritten on each match, so the last
        // match in the table's iteration order wins. With a null value every entity matches; the
        // check-in tests use this to read the sign. The result is null when nothing matches.
        Map<String, Object> found = null;
        for (Map<String, Object> e : StandInServer.store().table(table).values()) {
            if (value == null || value.equals(e.get(field))) {
                found = e;
            }
        }
        return found;
    }

    /** The server's to-do of the seed's user N for the task. */
    static Map<String, Object> toDo(Map<String, Object> task, String user) {
        // A to-do matches when its task id equals the task's id and its owner equals the id the
        // store seeded under the user key, such as "1". Callers read fields from the result
        // directly, so a missing to-do ends the test with an exception.
        for (Map<String, Object> t : StandInServer.store().table("todo").values()) {
            if (t.get("task").equals(task.get("id")) && t.get("owner").equals(StandInServer.store().seeded("user", user))) {
                return t;
            }
        }
        return null;
    }

    // ---- the ways in ----

    /** From the home screen: the messages tab (unless shown), its to-dos header. */
    static WorkFragmentActivity openToDos(HomeFragmentActivity home) throws InterruptedException {
        return open(WorkFragmentActivity.class, toDos(home));
    }

    /** The to-dos screen that the to-dos header starts. */
    static Intent toDos(HomeFragmentActivity home) throws InterruptedException {
        // Position 1 is the tab holding the message list. From any other tab, tapping the message
        // tab switches to it first.
        if (home.currentFragmentPosition != 1) {
            home.findViewById(R.id.home_tab_message).performClick();
        }
        ListView messages = (ListView) home.findViewById(R.id.message_listview);
        // The to-dos header is the row whose text contains the footer_menu_work string.
        int header = waitForRow(messages, home.getString(R.string.footer_menu_work));
        // the header ignores a tap within 1.5 s (by the wall clock) of the last one
        Thread.sleep(Math.max(0, lastHeaderTap + 1600 - System.currentTimeMillis()));
        lastHeaderTap = System.currentTimeMillis();
        // The click goes to a freshly built header row, so the header's click listener must be set
        // when the adapter builds the row.
        messages.getAdapter().getView(header, null, messages).performClick();
        // Only the intent the header started is returned; no screen is built, so a test may build
        // it its own way.
        return nextScreen(home, 2000);
    }

    /** The list of one page (0 to do, 1 done, 2 ignored) of the to-dos screen. */
    static ListView toDoPage(WorkFragmentActivity toDos, int page) {
        // instantiateItem hands back the page's fragment, creating it if needed. Its view must
        // already exist, so the to-dos screen must already be set up.
        ViewPager pager = (ViewPager) toDos.findViewById(R.id.vp_todo);
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (ListView) fragment.getView().findViewById(R.id.lv_task);
    }

    /** From the home screen: a status's menu, "turn into a task". */
    static CreateTaskFragment taskFromStatus(HomeFragmentActivity home, String text) {
        // The status row is built fresh and its menu arrow clicked. The menu is the latest dialog,
        // whose list holds the entry with the timeline_menu_goto_task text.
        ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        View status = timeline.getAdapter().getView(waitForRow(timeline, text), null, timeline);
        status.findViewById(R.id.timeline_item_iv_down).performClick();
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv),
                home.getString(R.string.timeline_menu_goto_task));
        return open(CreateTaskFragment.class, nextScreen(home, 2000));
    }

    /** From home, taps the status's attachment of that name and waits until its download is done. */
    static DownloadAttachmentActivity downloadAttachment(HomeFragmentActivity home, String name) {
        ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        View status = timeline.getAdapter().getView(waitForRow(timeline, name), null, timeline);
        // attach_layout1 is the first attachment slot of the status row.
        status.findViewById(R.id.attach_layout1).performClick();
        final DownloadAttachmentActivity download = open(DownloadAttachmentActivity.class, nextScreen(home, 5000));
        // The wait needs both the download screen's operation buttons shown and a downloads count
        // of exactly 1 on the server's file entity. A second download of the same file within one
        // test would therefore not satisfy it.
        final Map<String, Object> file = held("file", "name", name);
        assertTrue("downloaded, and the server told", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return download.findViewById(R.id.operationLayout).getVisibility() == View.VISIBLE
                        && Integer.valueOf(1).equals(file.get("downloads"));
            }
        }));
        return download;
    }

    static MobileCheckInActivity openCheckIn() {
        // Each call logs in afresh and reaches check-in through the apps tab, matching the row by
        // its text as the list shows it.
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        home.findViewById(R.id.home_tab_application).performClick();
        tapRow((ListView) home.findViewById(R.id.application_list), "移动签到");
        return open(MobileCheckInActivity.class, nextScreen(home, 2000));
    }

    // ---- tasks ----

    @Test
    public void taskMadeFromAStatusWithScopeAndPeopleIsOnTheServerAndInTheToDoList() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        // Starting from a status fills the new task's content with the status text.
        CreateTaskFragment create = taskFromStatus(home, "Sales meeting moved to 3 pm today.");
        assertEquals("Sales meeting moved to 3 pm today.", ((TextView) create.findViewById(R.id.content)).getText().toString());

        // The scope is chosen on its own screen; its top-right button closes it with the chosen
        // group, which returnResult then hands back to the create screen.
        create.findViewById(R.id.task_scope).performClick();
        Intent toScope = nextScreen(create, 2000);
        TaskScopeFragment scope = open(TaskScopeFragment.class, toScope);
        tapRow((ListView) scope.findViewById(R.id.lv_group), "Sales");
        scope.findViewById(R.id.btn_top_right).performClick();
        returnResult(create, toScope, scope);
        assertEquals("Sales", ((TextView) create.findViewById(R.id.tv_task_private)).getText().toString());

        // the add tile after the executors (the user alone so far)
        GridView executors = (GridView) create.findViewById(R.id.gridview);
        // The click passes a freshly built view for position 1 with item id 1.
        executors.performItemClick(executors.getAdapter().getView(1, null, executors), 1, 1);
        Intent toPeople = nextScreen(create, 2000);
        GetContactListActivity people = open(GetContactListActivity.class, toPeople);
        tapRow((ListView) people.findViewById(R.id.nearest_listview), "Bob Li");
        people.findViewById(R.id.finish).performClick();
        returnResult(create, toPeople, people);
        // After one person is picked the grid holds 3 entries: the user, the picked person and the
        // add tile.
        assertEquals(3, executors.getAdapter().getCount());

        create.findViewById(R.id.btn_task_create).performClick();
        waitUntilFinished(create);
        Map<String, Object> task = held("task", "content", "Sales meeting moved to 3 pm today.");
        // A task scoped to a group is stored with visibility "network" and the group's id in
        // groupId.
        assertEquals("network", task.get("visibility"));
        assertEquals(held("group", "name", "Sales").get("id"), task.get("groupId"));
        // The executors are the seeded users "1" then "2": the creator first, then the picked
        // person.
        assertEquals(Arrays.asList(StandInServer.store().seeded("user", "1"), StandInServer.store().seeded("user", "2")),
                task.get("executors"));

        ListView toDo = toDoPage(openToDos(home), 0);
        View row = toDo.getAdapter().getView(waitForRow(toDo, "Sales meeting moved to 3 pm today."), null, toDo);
        // The to-do row names the task's group after "From ".
        assertTrue("the row names the group", shows(row, "From Sales"));
    }

    @Test
    public void taskIsDiscussedRescheduledAndFinishedFromTheToDoList() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        // The seeded task's map is read inside the waits below to find its status and to-dos.
        final Map<String, Object> task = held("task", "content", "Book the venue for the team day");
        WorkFragmentActivity toDos = openToDos(home);
        tapRow(toDoPage(toDos, 0), "Book the venue for the team day");
        DiscussTaskFragment discuss = open(DiscussTaskFragment.class, nextScreen(toDos, 2000));
        ListView discussion = (ListView) discuss.findViewById(R.id.discuss_task_lv_messages);
        waitForRow(discussion, "waiting for prices");
        assertEquals("Book the venue for the team day",
                ((TextView) discuss.findViewById(R.id.discuss_task_header_workContent)).getText().toString());

        final TextView replies = (TextView) discuss.findViewById(R.id.discuss_task_header_workComments);
        ((EditText) discuss.findViewById(R.id.et_discuss)).setText("The hall on 5th street is free");
        discuss.findViewById(R.id.tv_send).performClick();
        // The check looks for the new comment under the task's status id. Once found, it requires
        // the reply counter to start with "2": the comment already shown in the discussion plus
        // this one.
        assertTrue("the comment is on the task's status and counted", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                for (Map<String, Object> c : StandInServer.store().comments.values()) {
                    if (c.get("status").equals(task.get("status")) && "The hall on 5th street is free".equals(c.get("text"))) {
                        return replies.getText().toString().startsWith("2");
                    }
                }
                return false;
            }
        }));
        waitForRow(discussion, "The hall on 5th street is free");

        // the details: a new due date, as the date picker sets it
        discuss.findViewById(R.id.btn_top_right).performClick();
        Intent toDetails = nextScreen(discuss, 2000);
        CreateTaskFragment details = open(CreateTaskFragment.class, toDetails);
        details.findViewById(R.id.task_finish_date).performClick();
        // The date dialog is the latest dialog. updateDate takes a zero-based month, so
        // Calendar.MAY is month 4.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, Calendar.MAY, 17);
        confirm(picker);
        // The picked date shows in the yyyy-MM-dd form.
        assertEquals("2030-05-17", ((TextView) details.findViewById(R.id.tv_task_finish_date)).getText().toString());
        details.findViewById(R.id.btn_top_right).performClick();
        waitUntilFinished(details);
        returnResult(discuss, toDetails, details);
        // The server's due field holds epoch milliseconds, formatted in the default time zone to
        // compare with the picked date.
        assertEquals("2030-05-17", new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long) task.get("due"))));

        // Marking done changes only the user's own to-do; the other executor's stays "undo", as
        // the next assertion checks.
        discuss.findViewById(R.id.iv_is_done).performClick();
        assertTrue("finished on the server", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return "done".equals(toDo(task, "1").get("status"));
            }
        }));
        assertEquals("undo", toDo(task, "2").get("status"));
        // Page 1 of the to-dos screen is the done page.
        waitForRow(toDoPage(openToDos(home), 1), "Book the venue for the team day");
    }

    @Test
    public void toDosLeftBeforeTheirFirstPageArrivesOpenAgain() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        // Only the intent is captured here; no to-dos screen exists yet.
        Intent toDos = toDos(home);
        // the user leaves before the server answers the first page
        synchronized (StandInServer.class) {
            Robolectric.buildActivity(WorkFragmentActivity.class, toDos).setup().pause().stop().destroy();
        }
        // A second to-dos screen opened afterwards must still load and show the seeded task.
        waitForRow(toDoPage(openToDos(home), 0), "Book the venue for the team day");
    }

    @Test
    public void toDosTabsHiddenBeforeTheScreenIsLaidOutSlideAwayOnceItIs() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        // The screen is resumed but not made visible, so it has not been laid out when the tabs
        // are hidden.
        ActivityController<WorkFragmentActivity> toDos = Robolectric.buildActivity(WorkFragmentActivity.class,
                toDos(home)).create().start().postCreate(null).resume();
        // The tabs are hidden before layout; visible() then attaches the window and lays it out.
        toDos.get().hideTopIndicatorView();
        toDos.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tabs = toDos.get().findViewById(R.id.rl_top_tab);
        assertTrue(tabs.getHeight() > 0);
        // Once laid out the tabs have a height, and the hidden state is a translation of minus
        // that height, within half a pixel.
        assertEquals(-tabs.getHeight(), tabs.getTranslationY(), 0.5);
    }

    @Test
    public void ignoringATaskInTheToDoListMovesItToIgnored() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        final Map<String, Object> task = held("task", "content", "Review the release notes before Friday");
        final ListView toDo = toDoPage(openToDos(home), 0);
        // The row is built fresh for its buttons, and page 0's list is then checked again through
        // rowShowing.
        View row = toDo.getAdapter().getView(waitForRow(toDo, "Review the release notes before Friday"), null, toDo);
        // the row's buttons: done, then ignore
        ((ViewGroup) row.findViewById(R.id.view_3)).getChildAt(0).performClick();
        // The wait needs both the server's "ignore" status and the row gone from page 0.
        assertTrue("ignored on the server, gone from the list", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return "ignore".equals(toDo(task, "1").get("status"))
                        && rowShowing(toDo, "Review the release notes before Friday") == -1;
            }
        }));
        // Page 2 of the to-dos screen is the ignored page.
        waitForRow(toDoPage(openToDos(home), 2), "Review the release notes before Friday");
    }

    @Test
    public void taskWithNoContentIsNotSent() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        CreateTaskFragment create = taskFromStatus(home, "Sales meeting moved to 3 pm today.");
        ((TextView) create.findViewById(R.id.content)).setText("");
        create.findViewById(R.id.btn_task_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty content is refused with the status_notnull toast.
        assertEquals(create.getString(R.string.status_notnull), ShadowToast.getTextOfLatestToast());
        // The task table still has 3 entries, so no task was posted.
        assertEquals(3, StandInServer.store().table("task").size());
    }

    // ---- attachments ----

    @Test
    public void downloadingAStatusAttachmentBringsItsTextToTheReader() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        // The time read before the download bounds the recorded download time from below.
        long before = System.currentTimeMillis();
        DownloadAttachmentActivity download = downloadAttachment(home, "release-notes.txt");
        Map<String, Object> file = held("file", "name", "release-notes.txt");
        // The local copy is named by the server's file id plus the extension, inside
        // ATTACHMENT_PATH.
        File local = new File(FileUtils.ATTACHMENT_PATH + file.get("id") + ".txt");
        // The stored bytes and the downloaded bytes must be equal, byte for byte.
        assertArrayEquals((byte[]) file.get("data"), Files.readAllBytes(local.toPath()));
        final String alice = StandInServer.store().seeded("user", "1");
        // The first reader is the seeded user "1", the one logged in.
        assertEquals(alice, ((List<?>) file.get("readers")).get(0));
        assertTrue("the local documents hold it", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // A single download leaves exactly one local document for that user.
                return new LocalDocumentsDaoHelper("").queryAllByUser(alice).size() == 1;
            }
        }));
        assertTrue("the attachment is kept", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return new AttachmentDaoHelper("").queryAll().size() == 1;
            }
        }));
        Attachment kept = new AttachmentDaoHelper("").queryAll().get(0);
        // The download time is kept as a string of epoch milliseconds.
        long at = Long.parseLong(kept.getDownloadTime());
        assertTrue("kept with the time of its download: " + at, at >= before && at <= System.currentTimeMillis());

        download.findViewById(R.id.btn_open).performClick();
        ReadTxtFileActivity reader = open(ReadTxtFileActivity.class, nextScreen(download, 2000));
        // The reader's title bar must match the other screens.
        titleReads(reader);
        final TextView shown = (TextView) reader.findViewById(R.id.txtView);
        assertTrue("the text shows", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Only a phrase of the file's text is looked for in the reader view.
                return shown.getText().toString().contains("check-in reminders come on time");
            }
        }));
    }

    @Test
    public void aPictureAttachmentComesByteForByteAndOpensInThePictureViewer() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        DownloadAttachmentActivity download = downloadAttachment(home, "checklist.png");
        Map<String, Object> file = held("file", "name", "checklist.png");
        File local = new File(FileUtils.ATTACHMENT_PATH + file.get("id") + ".png");
        // The local copy must equal the picture file under stubs/server, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/checklist.png").toPath()), Files.readAllBytes(local.toPath()));

        download.findViewById(R.id.btn_open).performClick();
        MultiImagesFrameActivity viewer = open(MultiImagesFrameActivity.class, nextScreen(download, 2000));
        final GalleryViewPager pages = (GalleryViewPager) viewer.findViewById(R.id.gvp_previewer);
        assertTrue("the picture shows", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The image view and its drawable appear once the viewer has loaded the picture.
                // The intrinsic width of 4 is the width expected of the decoded picture.
                return pages.mCurrentImageView != null && pages.mCurrentImageView.getDrawable() != null
                        && pages.mCurrentImageView.getDrawable().getIntrinsicWidth() == 4;
            }
        }));
        // "1/1" means the first of one image.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_image_position)).getText().toString());
    }

    @Test
    public void readersSharedFilesMoreAttachmentsAndMyDownloadsAreListed() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        DownloadAttachmentActivity download = downloadAttachment(home, "release-notes.txt");

        // Carol read it before; Alice has now downloaded it
        download.findViewById(R.id.tv_recent_read_count).performClick();
        FileRecentReadActivity readers = open(FileRecentReadActivity.class, nextScreen(download, 2000));
        final GridView faces = (GridView) readers.findViewById(R.id.gv_viewers);
        assertTrue("two readers", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The wait is for exactly two readers. The user who just downloaded comes first,
                // then the earlier reader.
                return faces.getAdapter().getCount() == 2;
            }
        }));
        assertEquals("Alice Wang", ((User) faces.getAdapter().getItem(0)).getScreenName());
        assertEquals("Carol Zhang", ((User) faces.getAdapter().getItem(1)).getScreenName());

        // rl_share_person opens the list of files shared by the file's sharer.
        download.findViewById(R.id.rl_share_person).performClick();
        UserSharedFileActivity shared = open(UserSharedFileActivity.class, nextScreen(download, 2000));
        final RecyclerView files = (RecyclerView) shared.findViewById(R.id.lrv_files);
        assertTrue("Bob's files", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Both files must be among the recycler's items.
                return itemShows(files, "devices.txt") && itemShows(files, "release-notes.txt");
            }
        }));

        ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        View status = timeline.getAdapter().getView(waitForRow(timeline, "release-notes.txt"), null, timeline);
        // attach_text opens the status's full list of attachments.
        status.findViewById(R.id.attach_text).performClick();
        TimelineMoreAttachmentsActivity more = open(TimelineMoreAttachmentsActivity.class, nextScreen(home, 2000));
        tapRow((ListView) more.findViewById(R.id.list_timeline_annex), "devices.txt");
        // Tapping another attachment there starts the download screen; only the started intent's
        // target is checked, and no screen is built.
        assertEquals(DownloadAttachmentActivity.class.getName(), nextScreen(more, 2000).getComponent().getClassName());

        home.findViewById(R.id.home_tab_application).performClick();
        tapRow((ListView) home.findViewById(R.id.application_list), "文档");
        DownloadedAnnexActivity downloaded = open(DownloadedAnnexActivity.class, nextScreen(home, 2000));
        ListView mine = (ListView) downloaded.findViewById(R.id.list_annex);
        // One downloaded file is listed, because setUp emptied the attachment folder and local
        // tables and this test downloaded once.
        assertEquals(1, mine.getAdapter().getCount());
        tapRow(mine, "release-notes.txt");
        assertEquals(DownloadAttachmentActivity.class.getName(), nextScreen(downloaded, 2000).getComponent().getClassName());
    }

    // ---- mobile check-in ----

    @Test
    public void checkInAwayFromTheOfficeTakesThePlaceAndARemark() throws Exception {
        // These coordinates are away from the office, so check-in goes through the place picker.
        locateDeviceAt(31.2500, 121.5000);
        MobileCheckInActivity checkIn = openCheckIn();
        ListView signs = (ListView) checkIn.findViewById(R.id.listView);
        // Pulling down refreshes the sign list, which then shows a sign at Head Office.
        pullDown(checkIn.findViewById(R.id.ptr_layout));
        waitForRow(signs, "Head Office");

        checkIn.findViewById(R.id.checkin).performClick();
        Intent toPlaces = nextScreen(checkIn, 5000);
        SelectLocationActivity places = open(SelectLocationActivity.class, toPlaces);
        // The places list offers the raw coordinates as latitude,longitude with trailing zeros
        // dropped: 31.2500 reads "31.25" and 121.5000 reads "121.5".
        tapRow((ListView) places.findViewById(R.id.list_address), "31.25,121.5");
        returnResult(checkIn, toPlaces, places);

        // After the place result, the check-in screen starts the remark dialog itself.
        Intent toRemark = nextScreen(checkIn, 2000);
        MobileSignAddRemarkDialog remark = open(MobileSignAddRemarkDialog.class, toRemark);
        ((EditText) remark.findViewById(R.id.et_sign_remark)).setText("visiting a customer");
        remark.findViewById(R.id.btn_sign_remark_ok).performClick();
        returnResult(checkIn, toRemark, remark);

        waitForRow(signs, "visiting a customer");
        // With a null field and value, held returns the last sign in the table.
        Map<String, Object> sign = held("sign", null, null);
        assertEquals("visiting a customer", sign.get("remark"));
        // startsWith is used because the place name stored may run on after the coordinates.
        assertTrue(((String) sign.get("featurename")).startsWith("31.25,121.5"));
        assertEquals(1, sign.get("status"));
    }

    @Test
    public void checkInAtTheOfficeIsDoneAtOnce() {
        // These coordinates are at the office, so the sign is made at once, with no picker.
        locateDeviceAt(31.2305, 121.4736);
        MobileCheckInActivity checkIn = openCheckIn();
        titleReads(checkIn);
        checkIn.findViewById(R.id.checkin).performClick();

        waitForRow((ListView) checkIn.findViewById(R.id.listView), "Head Office");
        // No started activity is left, so neither a place picker nor a remark screen was started.
        assertEquals(null, shadowOf(checkIn).getNextStartedActivity());
        Map<String, Object> sign = held("sign", null, null);
        assertEquals("Head Office", sign.get("featurename"));
        assertEquals(1, sign.get("status"));

        // a sign from two days ago is in the local cache too: today's sign stays listed, opening after opening
        Sign earlier = new Sign();
        earlier.id = "earlier";
        earlier.featureName = "Branch Office";
        // Two days in milliseconds is 2 × 24 × 60 × 60 × 1000 = 172,800,000.
        earlier.datetime = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        new SignDaoHelper("").insert(earlier);
        // The screen is reopened twice, each time from the previous one; each new screen must
        // still list today's sign.
        for (int i = 0; i < 2; i++) {
            checkIn = open(MobileCheckInActivity.class, new Intent(checkIn, MobileCheckInActivity.class));
            waitForRow((ListView) checkIn.findViewById(R.id.listView), "Head Office");
        }
    }

    @Test
    public void reminderTimeSetInCheckInSetupBringsTheReminderAtThatTime() throws Exception {
        MobileCheckInActivity checkIn = openCheckIn();
        checkIn.findViewById(R.id.btn_top_right).performClick();
        MobileCheckInSetupActivity setup = open(MobileCheckInSetupActivity.class, nextScreen(checkIn, 2000));
        // a reminder on every day of the week (the screen shows the days but has no editor for them)
        UserPrefs.ms_setDaysNumber("1,2,3,4,5,6,7");

        // the reminder goes by the wall clock's minute: one that will not turn before the alarm
        Calendar now = Calendar.getInstance();
        // For example, at 12:34:55 the test sleeps 61 − 55 = 6 s to 12:35:01 and reads the time
        // again. At second 50 or earlier there is no wait, which leaves at least 10 s before the
        // minute turns.
        if (now.get(Calendar.SECOND) > 50) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            now = Calendar.getInstance();
        }
        setup.findViewById(R.id.rl_startwork_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to the current hour and minute.
        picker.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        confirm(picker);
        // The time shows as two-digit hours and minutes, so 9:05 reads "09:05".
        assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                ((TextView) setup.findViewById(R.id.tv_startwork_time)).getText().toString());

        // the alarm goes off, as the alarm manager fires it
        AlarmManager alarms = (AlarmManager) setup.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent is sent at once, as if due, and idling the main
        // looper lets what it triggers run.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is read from the application, not the setup screen, since the alarm
        // path starts it.
        MobileSignReminderDialog reminder = open(MobileSignReminderDialog.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(setup.getString(R.string.mobileSign_startWork_hint),
                ((TextView) reminder.findViewById(R.id.tv_sign_reminder)).getText().toString());
        // The reminder's "now" button must open the check-in screen.
        reminder.findViewById(R.id.btn_sign_reminder_now).performClick();
        assertEquals(MobileCheckInActivity.class.getName(), nextScreen(reminder, 1000).getComponent().getClassName());
    }

    // ---- apps tab ----

    @Test
    public void appsTabListsTheAppsDownloadsAnAppNotOnTheDeviceAndOpensItOnceInstalled() throws Exception {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome(ALICE, "alice123");
        home.findViewById(R.id.home_tab_application).performClick();
        ListView apps = (ListView) home.findViewById(R.id.application_list);
        waitForRow(apps, "Customer Visits");
        assertTrue("the apps are kept in their table", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Exactly one entry must be kept in the app content table.
                return new AppContentDaoHelper("").queryAll().size() == 1;
            }
        }));

        // the CRM app is not on the device: asked, the user downloads its file from its URL and opens it
        tapRow(apps, "Customer Visits");
        // Tapping an app not on the device asks first; confirming starts the download screen.
        confirm((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        final DownloadAttachmentActivity download = open(DownloadAttachmentActivity.class, nextScreen(home, 2000));
        assertTrue("downloaded", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return download.findViewById(R.id.operationLayout).getVisibility() == View.VISIBLE;
            }
        }));
        // The package is saved under this name in ATTACHMENT_PATH.
        File apk = new File(FileUtils.ATTACHMENT_PATH + "customer-visits-2.1.apk");
        assertEquals("Customer Visits 2.1 installation package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        download.findViewById(R.id.btn_open).performClick();
        Intent install = nextScreen(download, 2000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The open button hands the file to the system installer as ACTION_VIEW with the file's
        // URI and the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the user installs it (as the package manager then reports an installed app)
        ComponentName crm = new ComponentName("com.norlavex.crm", "com.norlavex.crm.VisitActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = crm.getPackageName();
        // The package, its activity and a MAIN/LAUNCHER filter are all registered, so a lookup of
        // the package's launcher activity resolves to VisitActivity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crm);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crm, launcher);

        // The other two rows still open their own screens, each checked only by the target of the
        // started intent.
        tapRow(apps, "移动签到");
        assertEquals(MobileCheckInActivity.class.getName(), nextScreen(home, 2000).getComponent().getClassName());
        tapRow(apps, "文档");
        assertEquals(DownloadedAnnexActivity.class.getName(), nextScreen(home, 2000).getComponent().getClassName());

        tapRow(apps, "Customer Visits");
        Intent started = nextScreen(home, 5000);
        // Once installed, tapping the app starts its launcher activity instead of offering the
        // download.
        assertEquals(crm, started.getComponent());
        String param = started.getStringExtra("auth_param");
        // The auth_param extra must match an app_auth grant held on the server for the seeded user
        // "1".
        Map<String, Object> grant = held("app_auth", "auth_param", param);
        assertEquals(param, grant.get("auth_param"));
        assertEquals(StandInServer.store().seeded("user", "1"), grant.get("user"));
    }
}
