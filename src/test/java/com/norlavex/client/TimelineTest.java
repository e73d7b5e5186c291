/*
 * Robolectric tests that drive the client's timeline screens the way a user would, from login
 * through composing, reading, liking, reporting, voting and searching, then check the outcome both
 * on screen and in the StandInServer's store. Before each test, setUp resets the app's stored
 * state, registers MediaIndex as the media provider and reports a Wi-Fi connection; afterwards
 * closeScreens takes every screen still alive through its remaining lifecycle calls. Screens
 * started with startActivityForResult are handled in pairs: openPicker finds the request and opens
 * the asked-for screen with a parcel-copied intent, and handBack later pops that same request and
 * delivers the picker's result. Helpers such as row, footer and menu find a status in a ListView
 * by its text, scrolling it into view first, while latestStatusOf and statusWithText read the
 * server's maps under the StandInServer class lock.
 */
package com.norlavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.norlavex.client.ui.view.HeaderGridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.MelvenixDbBuilder;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.Topic;
import com.norlavex.client.domain.User;
import com.norlavex.client.domain.VoteItem;
import com.norlavex.client.ui.activity.GetContactListActivity;
import com.norlavex.client.ui.activity.CompanyHomeActivity;
import com.norlavex.client.ui.activity.CompleteVideoActivity;
import com.norlavex.client.ui.activity.GetTopicsTimelineActivity;
import com.norlavex.client.ui.activity.MakeVideoActivity;
import com.norlavex.client.ui.activity.SearchActivity;
import com.norlavex.client.ui.activity.SelectLocationActivity;
import com.norlavex.client.ui.activity.MultiImageChooseActivity;
import com.norlavex.client.ui.activity.PhotoFilterActivity;
import com.norlavex.client.ui.activity.StatusDraftActivity;
import com.norlavex.client.ui.activity.TopicSettingActivity;
import com.norlavex.client.ui.activity.VoteDetailActivity;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.OpinionFragment;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
import com.norlavex.client.ui.fragment.TopicTimelineFragmentActivity;
import com.norlavex.server.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Timeline and statuses, each from the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class TimelineTest {

    @Before
    public void setUp() throws Exception {
        // The server is started through BackendCallsTest's helper before any app state is touched,
        // so both test classes share one way of bringing the backend up.
        BackendCallsTest.startServer();
        // Preferences are cleared so that no value saved by an earlier test carries into this
        // one's login.
        UserPrefs.clear();
        // what an earlier test left in the app's tables and status cache (the server starts afresh)
        MelvenixDbBuilder.clearAllTable();
        Status.LRUCACHE.evictAll();
        // pictures is static and takePhoto appends to it, so it must be emptied here; otherwise
        // photos from an earlier test would still be listed by the gallery.
        MediaIndex.pictures.clear();
        // "media" is the authority MediaStore content URIs use, so any MediaStore query the app
        // makes, such as for external images, resolves to MediaIndex.query.
        Robolectric.buildContentProvider(MediaIndex.class).create("media");
        // the device is on Wi-Fi
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo.getTypeName returns this field, so code that reads the network's name rather
        // than its type number also sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // From here on, getActiveNetworkInfo on the application's ConnectivityManager returns this
        // connected Wi-Fi info for the rest of the test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
    }

    /** Ends the screens a test left open, as Android does when the task goes: their windows and frames go with them. */
    @After
    public void closeScreens() {
        // The instrumentation performs each lifecycle step, and the monitor reports which screens
        // are currently in each stage.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        // Stages are walked from the most to the least active, and each screen gets only the calls
        // its stage still needs. A resumed screen is paused, stopped and destroyed; a paused,
        // started or created one is stopped and destroyed; a stopped one is only destroyed.
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity screen : monitor.getActivitiesInStage(stage)) {
                if (stage == Stage.RESUMED) {
                    android.callActivityOnPause(screen);
                }
                if (stage != Stage.STOPPED) {
                    android.callActivityOnStop(screen);
                }
                android.callActivityOnDestroy(screen);
                // The decor view is taken out of the window manager only while it is still
                // attached, so a screen whose view is already gone is skipped.
                if (screen.getWindow().getDecorView().isAttachedToWindow()) {
                    screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
                }
            }
        }
    }

    /** The device's media index (MediaStore) over the pictures a test put on the card: what the gallery picker reads. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Shared by the provider and takePhoto. query reads the list on every call, so photos
         * added after the provider was built still appear.
         */
        static final List<File> pictures = new ArrayList<File>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the projection asked for, and each row is sized
            // from it, so callers must pass a non-null projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows are produced only for URIs whose path contains "images". Any other query, for
            // instance one for videos, gets an empty cursor with the same columns.
            for (int i = 0; uri.getPath().contains("images") && i < pictures.size(); i++) {
                File f = pictures.get(i);
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String column = projection[k];
                    // Each requested column is filled from the file: path, name, length, and the
                    // modification time for any column whose name starts with "date". MIME type,
                    // bucket and orientation are fixed, and every other column, _ID among them,
                    // gets i + 1. Example: with two photos listed, their IDs are 1 and 2, both in
                    // the Camera bucket.
                    row[k] = column.equals(MediaStore.MediaColumns.DATA) ? f.getPath()
                            : column.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? f.getName()
                            : column.equals(MediaStore.MediaColumns.MIME_TYPE) ? "image/jpeg"
                            : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                            : column.equals(MediaStore.MediaColumns.SIZE) ? f.length()
                            : column.startsWith("date") ? f.lastModified()
                            : column.equals(MediaStore.Images.Media.ORIENTATION) ? 0 : i + 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it has nothing to set up, since its
            // data lives in the static list.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: insert hands back no URI, and delete and update report zero
         * rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo as the camera leaves it on the card, known to the media index. */
    static File takePhoto(String name) throws Exception {
        // External storage is marked mounted before its directory is used, so code that checks the
        // storage state treats the card as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        // A 64 by 48 bitmap compressed as JPEG at quality 90 yields a real, decodable image file,
        // not just an empty placeholder.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The file is registered only after it has been written and closed, so the size column
        // MediaIndex reports is its final length.
        MediaIndex.pictures.add(f);
        return f;
    }

    /** The home timeline's write button opens the composer. */
    static StatusNewAct openComposer(HomeFragmentActivity home) {
        home.findViewById(R.id.fab_write).performClick();
        // nextScreen yields the intent that home started, and open brings it up as a running
        // StatusNewAct.
        return StartAndLoginTest.open(StatusNewAct.class, StartAndLoginTest.nextScreen(home, 5000));
    }

    /** The composer's locate button finds the place of the device, which the tests put at 31.23, 121.47; the view that shows it. */
    static TextView locate(StatusNewAct composer) {
        // The check keys on the latitude in the shown text, so it holds only once the place
        // carries the coordinates set on the LocationManager; only tests that set that location
        // can expect it to pass.
        composer.findViewById(R.id.status_new_operation_location).performClick();
        final TextView place = (TextView) composer.findViewById(R.id.status_new_act_locationAddress);
        assertTrue("the place is found", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return place.getText().toString().contains("31.23");
            }
        }));
        return place;
    }

    /** The intent as another screen gets it: Android hands extras on as copies (through a Parcel). */
    static Intent delivered(Intent intent) {
        // handBack passes the picker's result intent here, and that is null when the picker
        // finished without setting one.
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        // Writing, rewinding to position 0 and reading back yields an independent Intent, so later
        // changes to either side's extras are not seen by the other. The parcel is recycled only
        // after the copy has been built.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The screen that from asked a result of, opened with the intent it got. */
    static <T extends Activity> T openPicker(Class<T> type, Activity from) {
        ShadowActivity.IntentForResult asked;
        // the list of started screens is the app's; skip those started earlier
        while ((asked = shadowOf(from).peekNextStartedActivityForResult()) != null
                && !asked.intent.getComponent().getClassName().equals(type.getName())) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        // If the queue runs out before a match, asked is null and the failure names the expected
        // screen.
        assertNotNull(type.getSimpleName() + " was started", asked);
        return StartAndLoginTest.open(type, delivered(asked.intent));
    }

    /** Answers the screen's pending startActivityForResult with what the picker it started handed back. */
    static void handBack(Activity from, Activity picker) {
        // Pops the request openPicker left at the head of the queue, so the two must be called in
        // that order for the same from screen. A handBack with no matching openPicker answers
        // whatever request is next.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        ShadowActivity shadow = shadowOf(picker);
        // The result code and intent are whatever the picker set before it finished.
        shadowOf(from).receiveResult(asked.intent, shadow.getResultCode(), delivered(shadow.getResultIntent()));
        // Idling the main looper lets work queued by the result handler run before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the colleague picker that from opened: searches the name, ticks the first hit and confirms. */
    static void pickColleague(Activity from, String name) {
        final GetContactListActivity picker = openPicker(GetContactListActivity.class, from);
        ((EditText) picker.findViewById(R.id.txtSearchedit)).setText(name);
        picker.findViewById(R.id.searchBtn).performClick();
        final ListView list = (ListView) picker.findViewById(R.id.nearest_listview);
        assertTrue("the search finds " + name, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // At least one data row means more adapter items than headers and footers
                // together. Example: with one header and no footer, the check holds once the count
                // reaches 2.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        }));
        // The first hit after the headers is ticked, then finish closes the picker with the ticked
        // colleague as its result.
        clickRow(list, 0);
        picker.findViewById(R.id.finish).performClick();
        handBack(from, picker);
    }

    /** Types the text into the composer, the cursor at its end. */
    static void type(StatusNewAct composer, String text) {
        EditText content = (EditText) composer.findViewById(R.id.status_new_act_content);
        content.setText(text);
        // The cursor is moved to the end because the mention and topic picks land after the typed
        // words, as the expected text in the first test shows.
        content.setSelection(text.length());
    }

    /** Taps the n-th row below the list's headers. */
    static void clickRow(ListView list, int n) {
        // Positions include headers, so n is shifted past them. Example: with one header, n = 0
        // taps adapter position 1.
        int row = list.getHeaderViewsCount() + n;
        // A fresh view is built, with no view to convert, only to be handed to the click listener;
        // the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The row of the list that shows the status with that text, scrolled to and laid out. */
    static View row(final ListView list, final String text) {
        // A one-slot array lets the anonymous check pass the found view back out.
        final View[] found = new View[1];
        assertTrue("the list shows: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Any matching status outside the visible range is scrolled to with setSelection.
                // The view only exists after the next layout, which the repeated check waits for.
                // Example: a match at position 40 while rows 0 to 9 are shown is selected now and
                // found on a later pass.
                for (int i = 0; i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof Status && text.equals(((Status) item).getText()) && (i < list.getFirstVisiblePosition()
                            || i > list.getLastVisiblePosition())) {
                        list.setSelection(i);
                    }
                }
                // Child i of the ListView shows adapter position firstVisible + i, so only rows
                // that are on screen and laid out can be returned.
                for (int i = 0; i < list.getChildCount(); i++) {
                    Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                    if (item instanceof Status && text.equals(((Status) item).getText())) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        }));
        // The view comes from the last passing check. ListView recycles its row views on scroll
        // and relayout, so callers use it at once rather than keeping it.
        return found[0];
    }

    /** The action bar (forward, comment, like) of the row showing that status. */
    static View footer(ListView list, String text) {
        // The footer is looked up inside the matched row, so its buttons act on that status and
        // not on another row's.
        return row(list, text).findViewById(R.id.timeline_home_item_footer);
    }

    /**
     * Returns the server's own map for the first status with exactly this text, or null if none
     * has it. Tests keep this map and read it again later, expecting it to reflect changes the
     * server makes afterwards.
     */
    static Map<String, Object> statusWithText(String text) {
        // The store's maps are iterated while holding the StandInServer class lock, so the scan
        // does not interleave with other code that takes the same lock.
        synchronized (StandInServer.class) {
            for (Map<String, Object> s : StandInServer.store().statuses.values()) {
                if (text.equals(s.get("text"))) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * Picks the account's status with the greatest "created" value. Because the comparison is >=,
     * a tie goes to the one later in iteration order. The result is null when the account has no
     * status.
     */
    static Map<String, Object> latestStatusOf(String account) {
        synchronized (StandInServer.class) {
            Object id = StandInServer.store().userByAccount(account).get("id");
            Map<String, Object> latest = null;
            for (Map<String, Object> s : StandInServer.store().statuses.values()) {
                // "created" must be stored as a Long, or the cast throws.
                if (id.equals(s.get("user")) && (latest == null || (Long) s.get("created") >= (Long) latest.get("created"))) {
                    latest = s;
                }
            }
            return latest;
        }
    }

    /** Waits until the server holds the user's new status with that text, then for it on top of the home timeline. */
    static Status postedOnTop(HomeFragmentActivity home, final String account, final String text) {
        // The first phase waits for the server: the check holds once the account's newest stored
        // status has this text.
        assertTrue("the server holds: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return text.equals(latestStatusOf(account).get("text"));
            }
        }));
        // The id is read only after the first phase, so it belongs to the status that was just
        // confirmed.
        final Object id = latestStatusOf(account).get("id");
        final ListView list = (ListView) home.findViewById(R.id.lv_task);
        final Status[] top = new Status[1];
        assertTrue("the timeline shows it on top: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Only the first Status item in the adapter counts; non-status rows before it are
                // skipped. The check keeps failing until that first status carries the new id, and
                // top keeps the last one seen.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof Status) {
                        top[0] = (Status) list.getAdapter().getItem(i);
                        return id.equals(top[0].getId());
                    }
                }
                return false;
            }
        }));
        return top[0];
    }

    @Test
    public void postTextWithAColleagueATopicAndAPlace() {
        // where the device is: the network's last fix (Android's LocationManager)
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // These coordinates match the 31.23 that locate waits to see in the place text.
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The login happens after the location is set, so the app finds the fix as soon as it asks
        // for it.
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        StatusNewAct composer = openComposer(home);
        type(composer, "Please check the figures ");
        // The mention button starts the colleague picker for a result, which pickColleague opens,
        // fills and hands back.
        composer.findViewById(R.id.status_new_operation_mention).performClick();
        pickColleague(composer, "Bob");

        // The topic button starts a topic picker for a result, which openPicker finds in the
        // composer's queue.
        composer.findViewById(R.id.status_new_operation_topic).performClick();
        GetTopicsTimelineActivity topics = openPicker(GetTopicsTimelineActivity.class, composer);
        final ListView topicList = (ListView) topics.findViewById(R.id.lv_task);
        assertTrue("the server's topics are listed", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return topicList.getAdapter().getCount() > topicList.getHeaderViewsCount() + topicList.getFooterViewsCount();
            }
        }));
        // Tapping the first topic row sets the picker's result, which handBack then delivers to
        // the composer.
        clickRow(topicList, 0);
        handBack(composer, topics);
        EditText content = (EditText) composer.findViewById(R.id.status_new_act_content);
        // The exact text shows that the colleague's name and the topic are both added after the
        // typed words, in the order they were picked, each followed by a space.
        assertEquals("Please check the figures @Bob Li #Launch# ", content.getText().toString());

        TextView place = locate(composer);
        // Tapping the shown place opens the nearby-places picker for a result.
        composer.findViewById(R.id.status_new_act_locationInfo_layout).performClick();
        SelectLocationActivity places = openPicker(SelectLocationActivity.class, composer);
        final ListView placeList = (ListView) places.findViewById(R.id.list_address);
        assertTrue("places nearby are listed", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The null test lets the check run before the place list has an adapter, without
                // throwing.
                return placeList.getAdapter() != null && placeList.getAdapter().getCount() > placeList.getHeaderViewsCount() + placeList.getFooterViewsCount();
            }
        }));
        clickRow(placeList, 0);
        handBack(composer, places);

        // The top-right button sends the status.
        composer.findViewById(R.id.btn_top_right).performClick();
        Status top = postedOnTop(home, "alice@demo.example", "Please check the figures @Bob Li #Launch# ");
        // The status on top must carry exactly the place text the composer showed.
        assertEquals(place.getText().toString(), top.featureName);
        // The stored latitude only needs to be within 0.01 of the device's fix.
        assertEquals(31.23, (Double) latestStatusOf("alice@demo.example").get("lat"), 0.01);
        Map<String, Object> bob = StandInServer.store().userByAccount("bob@demo.example");
        boolean mentioned = false;
        for (Map<String, Object> item : StandInServer.store().inbox.values()) {
            // The flag is ORed over every inbox item, so it ends true if any item is a "Metion"
            // owned by the mentioned colleague.
            mentioned |= "Metion".equals(item.get("type")) && item.get("owner").equals(bob.get("id"));
        }
        assertTrue("Bob finds the mention in his inbox", mentioned);

        // a place found and then deleted in the composer is not posted
        composer = openComposer(home);
        type(composer, "No place on this one");
        locate(composer);
        composer.findViewById(R.id.iv_location_delete).performClick();
        composer.findViewById(R.id.btn_top_right).performClick();
        postedOnTop(home, "alice@demo.example", "No place on this one");
        // Deleting the place leaves an empty address on the server, not the one that was found.
        assertEquals("", latestStatusOf("alice@demo.example").get("address"));
    }

    @Test
    public void postAPictureRotatedInTheFilter() throws Exception {
        // The photo is written and indexed before login, so it is already there when the gallery
        // queries MediaIndex.
        takePhoto("team.jpg");
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        StatusNewAct composer = openComposer(home);
        composer.findViewById(R.id.status_new_operation_camera).performClick();
        final MultiImageChooseActivity gallery = openPicker(MultiImageChooseActivity.class, composer);
        final HeaderGridView grid = (HeaderGridView) gallery.findViewById(R.id.gv_photo_display);
        assertTrue("the gallery shows the photo", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The expected count is three adapter positions per header, plus the camera cell
                // and one photo. Example: with one header the count is 5, and the photo sits at
                // position 4.
                return grid.getAdapter().getCount() == grid.getHeaderViewCount() * 3 + 2;
            }
        }));
        // cell 0 is the camera, cell 1 the photo
        View cell = grid.getAdapter().getView(grid.getHeaderViewCount() * 3 + 1, null, grid);
        // A down and an up at the same point inside the cell, as a finger tap produces, select the
        // photo.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Completing the choice sets the gallery's result, which handBack delivers to the
        // composer.
        gallery.findViewById(R.id.tv_complete_choose).performClick();
        handBack(composer, gallery);

        // Tapping the attached picture opens the filter screen for a result.
        composer.findViewById(R.id.iv_choose_pic).performClick();
        PhotoFilterActivity filter = openPicker(PhotoFilterActivity.class, composer);
        // The picture is turned right once and saved; the saved picture goes back to the composer.
        filter.findViewById(R.id.ib_turn_right).performClick();
        filter.findViewById(R.id.img_save).performClick();
        handBack(composer, filter);
        type(composer, "Our new team photo");
        composer.findViewById(R.id.btn_top_right).performClick();

        Status top = postedOnTop(home, "alice@demo.example", "Our new team photo");
        // Exactly one picture is attached to the posted status.
        assertEquals(1, top.pictures.size());
        // The picture's file id keys the server's file table, whose entry records the uploaded
        // content type.
        Map<String, Object> file = StandInServer.store().table("file").get(top.pictures.get(0).fileId);
        assertEquals("image/jpeg", file.get("contentType"));
        // The same file id is the first entry in the status's own file list on the server.
        assertEquals(top.pictures.get(0).fileId, ((List<?>) latestStatusOf("alice@demo.example").get("files")).get(0));
    }

    /** The camera's recorder: what it recorded is on the card once it stops. */
    @Implements(MediaRecorder.class)
    public static class CameraRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // The base shadow's stop runs first, so its own handling of the stop is kept.
            super.stop();
            try {
                FileOutputStream out = new FileOutputStream(getOutputPath());
                // 2048 zero bytes give the recorded file a non-zero length at the recorder's
                // output path.
                out.write(new byte[2048]);
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // its size and middle frame, as the media framework reads them for a thumbnail
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            // Frame times are in microseconds, so 1,500,000 is 1.5 s, the middle of the 3000 ms
            // clip.
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1500000, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        }
    }

    /**
     * The test runs with CameraRecorder in place of the default MediaRecorder shadow, so the
     * recording leaves a file and metadata behind.
     */
    @Test
    @Config(shadows = CameraRecorder.class)
    public void postAVideoRecordedWithTheCamera() {
        // One back-facing camera is registered as id 0, for the camera screen to find.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The card is mounted so the recording has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        StatusNewAct composer = openComposer(home);
        composer.findViewById(R.id.status_new_operation_video).performClick();
        MakeVideoActivity camera = openPicker(MakeVideoActivity.class, composer);
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.surface_camera);
        // Each callback registered on the preview's holder is told the surface exists, as a real
        // surface would do when shown.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.tv_tip_video).performClick();
        // Two taps on the capture button three seconds of main-looper time apart, matching the
        // 3000 ms the recorder reports.
        camera.findViewById(R.id.iv_take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        camera.findViewById(R.id.iv_take_photo).performClick();
        // The camera screen itself starts the completion screen for a result.
        CompleteVideoActivity complete = openPicker(CompleteVideoActivity.class, camera);
        complete.findViewById(R.id.iv_video_use).performClick();
        // The nested results are handed back innermost first: the completion screen to the camera,
        // then the camera to the composer.
        handBack(camera, complete);
        handBack(composer, camera);
        final View send = composer.findViewById(R.id.btn_top_right);
        assertTrue("the video is attached", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The check waits until the send button is enabled, which happens here even though
                // no text was typed.
                return send.isEnabled();
            }
        }));
        send.performClick();

        // No text was typed, so the expected text is the one the app supplies by itself for a
        // video status.
        Status top = postedOnTop(home, "alice@demo.example", "分享视频");
        // One picture and one attachment are expected, and the attachment's file is stored as
        // video/mp4.
        assertEquals(1, top.pictures.size());
        assertEquals(1, top.attachment.size());
        assertEquals("video/mp4", StandInServer.store().table("file").get(top.attachment.get(0).getFileId()).get("contentType"));
    }

    @Test
    public void commentOnAStatusAndForwardIt() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        ListView list = (ListView) home.findViewById(R.id.lv_task);
        String build = "The new build is out for testing.";
        // The footer's comment button on the seeded build status opens a composer.
        footer(list, build).findViewById(R.id.timeline_item_footer_rl_comment).performClick();
        // Home started the composer for a result, so openPicker finds it in home's queue.
        StatusNewAct composer = openPicker(StatusNewAct.class, home);
        type(composer, "Testing it now");
        composer.findViewById(R.id.btn_top_right).performClick();
        // The status map is fetched after sending; the check below compares comment status ids
        // against its id.
        final Map<String, Object> original = statusWithText(build);
        assertTrue("the server holds the comment", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                synchronized (StandInServer.class) {
                    for (Map<String, Object> c : StandInServer.store().comments.values()) {
                        if ("Testing it now".equals(c.get("text")) && original.get("id").equals(c.get("status"))) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }));

        // The forward button opens a composer for the same status.
        footer(list, build).findViewById(R.id.timeline_item_footer_rl_relay).performClick();
        StatusNewAct forward = openPicker(StatusNewAct.class, home);
        type(forward, "Worth a look");
        forward.findViewById(R.id.btn_top_right).performClick();
        Status top = postedOnTop(home, "alice@demo.example", "Worth a look");
        // The forward is a status of its own, carrying the original as retweeted_status.
        assertEquals(build, top.retweeted_status.getText());
        // Read from the server map kept earlier: one forward has been counted on the original.
        assertEquals(1, original.get("forwards"));
    }

    @Test
    public void nothingTypedLeavesSendDisabled() {
        StatusNewAct composer = openComposer(StartAndLoginTest.loginToHome("alice@demo.example", "alice123"));
        View send = composer.findViewById(R.id.btn_top_right);
        // Send starts disabled, and it turns enabled and disabled again as the text goes from
        // empty to one character and back.
        assertFalse(send.isEnabled());
        type(composer, "x");
        assertTrue(send.isEnabled());
        type(composer, "");
        assertFalse(send.isEnabled());
    }

    @Test
    public void tooLongTextIsNotSent() {
        int before = StandInServer.store().statuses.size();
        StatusNewAct composer = openComposer(StartAndLoginTest.loginToHome("alice@demo.example", "alice123"));
        // 1001 'a' characters, built by replacing every NUL of a 1001-character array.
        type(composer, new String(new char[1001]).replace('\0', 'a'));
        // The counter shows -1, one character past the limit: 1000 - 1001 = -1.
        assertEquals("-1", ((TextView) composer.findViewById(R.id.status_new_act_num)).getText().toString());
        composer.findViewById(R.id.btn_top_right).performClick();
        // The looper is idled so the toast the click raises is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(composer.getString(R.string.status_fulltext_hint), ShadowToast.getTextOfLatestToast());
        // The composer stays open, and the number of statuses on the server is unchanged.
        assertFalse(composer.isFinishing());
        assertEquals(before, StandInServer.store().statuses.size());
    }

    /** The status list of the home timeline's page (0 all, 1 following). */
    static ListView page(HomeFragmentActivity home, int n) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_pager);
        // The list comes from the view of the fragment the pager's adapter returns for page n.
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(n).getView().findViewById(R.id.lv_task);
    }

    static boolean shows(ListView list, String text) {
        // Unlike row, this scans every adapter item, whether on screen or not, and neither scrolls
        // nor waits.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Status && text.equals(((Status) item).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void readBothPagesRefreshForNewerAndScrollForOlder() {
        Map<String, Object> bob = StandInServer.store().userByAccount("bob@demo.example");
        Map<String, Object> carol = StandInServer.store().userByAccount("carol@demo.example");
        String net = (String) bob.get("network");
        // 55 new statuses, enough that the first load of the timeline does not reach the oldest of
        // them.
        for (int i = 1; i <= 55; i++) {
            StandInServer.store().addStatus(bob, net, "Build note " + i, System.currentTimeMillis());
        }
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        final ListView all = page(home, 0);
        row(all, "Build note 55");
        // Right after loading, the oldest new status and those below it are not yet in the list.
        assertFalse(shows(all, "Build note 5"));

        // Scrolling to the last item makes the list load older statuses; the checks below wait for
        // the oldest new one and the seeded welcome status.
        all.setSelection(all.getCount() - 1);
        row(all, "Build note 5");
        row(all, "Welcome to the team space. Please post your weekly updates here.");

        synchronized (StandInServer.class) {
            // A newer status from another colleague appears only after a refresh.
            StandInServer.store().addStatus(carol, net, "Lunch is at noon", System.currentTimeMillis());
        }
        // the pull gesture ends in a spinner animation, which Robolectric does not run: a tap on
        // the shown page's title starts the same refresh
        home.getTitleBar().getTitleAll().performClick();
        // The refresh puts the newer status in the list.
        row(all, "Lunch is at noon");

        home.getTitleBar().getTitleFocus().performClick();
        ListView following = page(home, 1);
        // The following page shows the followed colleague's status but not the newer one.
        row(following, "Build note 55");
        assertFalse(shows(following, "Lunch is at noon"));
    }

    @Test
    public void aLinkInAStatusOpensItsWholeAddress() {
        Map<String, Object> bob = StandInServer.store().userByAccount("bob@demo.example");
        String link = "https://wiki.demo.example/plan?id=plan-b";
        synchronized (StandInServer.class) {
            StandInServer.store().addStatus(bob, (String) bob.get("network"), "The plan: " + link, System.currentTimeMillis());
        }
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        TextView content = (TextView) row(page(home, 0), "The plan: " + link).findViewById(R.id.timeline_item_tv_content);
        // a tap on the link's last word
        int off = content.getText().toString().indexOf("plan-b") + 2;
        android.text.Layout layout = content.getLayout();
        int line = layout.getLineForOffset(off);
        // Layout positions are relative to the text, so the padding is added to turn them into
        // view coordinates; y is the middle of the line.
        float x = layout.getPrimaryHorizontal(off) + content.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + content.getTotalPaddingTop();
        // Drains any screens started earlier, so the next started activity can only come from the
        // tap.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull("the tap opens the link", opened);
        // The expected data is the whole link, query and all, so a link cut short at "?" or "-"
        // fails.
        assertEquals(Uri.parse(link), opened.getData());
    }

    /** Opens the row's menu and taps the item with that text. */
    static void menu(ListView list, String text, int item) {
        // The row's down arrow opens a bottom dialog whose list holds the menu items.
        row(list, text).findViewById(R.id.timeline_item_iv_down).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their string resource id, so the menu's order and shown text do
            // not matter.
            if (items.getItemAtPosition(i) instanceof DialogBottomItem
                    && ((DialogBottomItem) items.getItemAtPosition(i)).stringId == item) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        // Reached only when no item in the dialog has that string id.
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void likeUnlikeFavouriteAndDeleteFromTheTimeline() {
        // The server's map is kept, so each check below reads its current likes and favorites.
        final Map<String, Object> expenses = statusWithText("Expense reports are due on Friday.");
        final Object bob = StandInServer.store().userByAccount("bob@demo.example").get("id");
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("bob@demo.example", "bob123");
        ListView list = page(home, 0);
        // The like button sits in the footer of the row that shows this status.
        footer(list, "Expense reports are due on Friday.").findViewById(R.id.timeline_item_footer_rl_like).performClick();
        assertTrue("the server counts the like", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ((Set<?>) expenses.get("likes")).contains(bob);
            }
        }));
        // The footer is looked up again after the like, since the row's views may have been
        // rebuilt by then.
        final TextView likes = (TextView) footer(list, "Expense reports are due on Friday.").findViewById(R.id.timeline_item_footer_tv_like);
        StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return "1".equals(likes.getText().toString());
            }
        });
        // The wait's result is ignored; this assertion checks the count afterwards.
        assertEquals("1", likes.getText().toString());
        final View like = footer(list, "Expense reports are due on Friday.").findViewById(R.id.timeline_item_footer_rl_like);
        // The second tap waits until the like control is enabled again.
        StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return like.isEnabled();
            }
        });
        like.performClick();
        assertTrue("the server drops the like", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ((Set<?>) expenses.get("likes")).isEmpty();
            }
        }));
        // With no likes, the label goes back to the plain like text rather than showing a count.
        final String unliked = home.getString(R.string.timeline_tv_like);
        StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return unliked.equals(likes.getText().toString());
            }
        });
        assertEquals(unliked, likes.getText().toString());

        menu(list, "Expense reports are due on Friday.", R.string.timeline_menu_favorite);
        assertTrue("the server keeps the favourite", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ((Set<?>) expenses.get("favorites")).contains(bob);
            }
        }));

        // Delete is offered on the second account's own status, so the server removes it.
        menu(list, "Code review at 10, room 2.", R.string.timeline_menu_delete);
        assertTrue("the server deletes the status", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return statusWithText("Code review at 10, room 2.") == null;
            }
        }));
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The page is read through the static HomeFragmentActivity field on each check, so
                // it follows whichever instance that field holds at that moment.
                return !shows(page(HomeFragmentActivity.mHomeFragmentActivity, 0), "Code review at 10, room 2.");
            }
        }));
    }

    @Test
    public void reportAStatus() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("bob@demo.example", "bob123");
        // The report item opens a separate screen for the reason.
        menu(page(home, 0), "Expense reports are due on Friday.", R.string.timeline_menu_report);
        final OpinionFragment report = StartAndLoginTest.open(OpinionFragment.class, StartAndLoginTest.nextScreen(home, 2000));
        EditText reason = (EditText) report.findViewById(R.id.txtOpinion);
        // The reason is appended to whatever the field already holds.
        reason.append("off topic");
        report.findViewById(R.id.btn_top_right).performClick();
        final Map<String, Map<String, Object>> feedback = StandInServer.store().table("feedback");
        assertTrue("the server keeps the report", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                synchronized (StandInServer.class) {
                    // The check holds only once the feedback table has exactly one entry with
                    // non-null content.
                    return feedback.size() == 1 && feedback.values().iterator().next().get("content") != null;
                }
            }
        }));
        String content = (String) feedback.values().iterator().next().get("content");
        // The stored report ends with the status text, a blank line, then the reason after a fixed
        // label.
        assertTrue(content, content.endsWith("Expense reports are due on Friday.\n\n举报理由：off topic"));
        assertTrue("the report screen closes", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // After it is submitted, the report screen finishes.
                return report.isFinishing();
            }
        }));
    }

    /** What a list shows, row by row: status texts and people's names. */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Items that are neither a status nor a user add null, so the list stays the same
            // length as the adapter.
            out.add(item instanceof Status ? ((Status) item).getText() : item instanceof User ? ((User) item).name : null);
        }
        return out;
    }

    static void waitForRow(final ListView list, final String text) {
        assertTrue("the list shows " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Matches status texts and user names exactly, across every adapter item.
                return texts(list).contains(text);
            }
        }));
    }

    @Test
    public void openAStatusWithItsCommentsForwardsAndLikes() {
        Map<String, Object> meeting = statusWithText("Sales meeting moved to 3 pm today.");
        Map<String, Object> carol = StandInServer.store().userByAccount("carol@demo.example");
        // A new status by a third colleague is marked as a forward of the meeting status, so it
        // shows in the meeting's forwards tab.
        StandInServer.store().addStatus(carol, (String) carol.get("network"), "Noted, thanks", System.currentTimeMillis())
                .put("retweeted", meeting.get("id"));
        // The forward count and one like are set directly in the server's map before login, so the
        // detail screen reads them when it loads.
        meeting.put("forwards", 1);
        ((Set<Object>) meeting.get("likes")).add(StandInServer.store().userByAccount("bob@demo.example").get("id"));
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        ListView list = page(home, 0);
        View meetingRow = row(list, "Sales meeting moved to 3 pm today.");
        int position = list.getPositionForView(meetingRow);
        // The click uses the row's real adapter position, headers included.
        list.performItemClick(meetingRow, position, position);
        TimeLineBodyFragmentActivity detail = StartAndLoginTest.open(TimeLineBodyFragmentActivity.class,
                delivered(StartAndLoginTest.nextScreen(home, 2000)));
        ListView below = (ListView) detail.findViewById(R.id.timeline_body_lv_comments);
        // The comments tab shows the seeded comment first, and the header counts it.
        waitForRow(below, "I will be there.");
        TextView comments = (TextView) detail.findViewById(R.id.timeline_body_header_tv_comment);
        assertTrue(comments.getText().toString(), comments.getText().toString().contains("1"));

        // The forwards tab lists the third colleague's status.
        detail.findViewById(R.id.timeline_body_header_ll_relay).performClick();
        waitForRow(below, "Noted, thanks");
        // The likes tab lists people, so the wait is for the liker's name.
        detail.findViewById(R.id.timeline_body_header_ll_like).performClick();
        // a tab opened after another tab loaded all it had loads by itself
        waitForRow(below, "Bob Li");
        // a pull reloads it; the pull ends in a spinner animation that Robolectric does not run, so
        // its listener is called as that end does
        detail.onRefresh();
        waitForRow(below, "Bob Li");
    }

    /** Posts the text from the home timeline's write button. */
    static void post(HomeFragmentActivity home, String text) {
        // Unlike postedOnTop, this does not wait for the server or the timeline.
        StatusNewAct composer = openComposer(home);
        type(composer, text);
        composer.findViewById(R.id.btn_top_right).performClick();
    }

    static List<String> drafts(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only Draft items count; headers and other rows are skipped.
            if (list.getItemAtPosition(i) instanceof Draft) {
                out.add(((Draft) list.getItemAtPosition(i)).getContent());
            }
        }
        return out;
    }

    @Test
    public void aStatusTheServerRefusesWaitsInDraftsToBeSentOrDeleted() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        // the server refuses the same text as the user's latest status (code 40005)
        String again = (String) latestStatusOf("alice@demo.example").get("text");
        // Both posts repeat the latest status's text, so both are refused and kept as drafts.
        post(home, again);
        post(home, again);
        assertTrue("both are kept as drafts", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The drafts are counted in the local database through StatusDraftHelper, not on
                // screen.
                return new StatusDraftHelper().queryAll().size() == 2;
            }
        }));
        // The drafts box is reached through the personal tab.
        home.findViewById(R.id.home_tab_myself).performClick();
        home.findViewById(R.id.ll_myself_draft).performClick();
        final StatusDraftActivity box = StartAndLoginTest.open(StatusDraftActivity.class, StartAndLoginTest.nextScreen(home, 15000));
        final ListView list = (ListView) box.findViewById(R.id.status_draft_listview);
        assertTrue("both refused statuses are listed", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return drafts(list).size() == 2;
            }
        }));
        // The first draft shown has the refused text.
        assertEquals(again, drafts(list).get(0));

        // Tapping a draft opens it in the composer, started for a result by the drafts box.
        clickRow(list, 0);
        StatusNewAct composer = openPicker(StatusNewAct.class, box);
        // Extra words make the text differ from the latest status, so this time it is accepted.
        type(composer, again + " Room 5.");
        composer.findViewById(R.id.btn_top_right).performClick();
        handBack(box, composer);
        // Sending the draft removes it from the list, leaving one.
        assertEquals(1, drafts(list).size());
        postedOnTop(home, "alice@demo.example", again + " Room 5.");

        View item = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The long-click listener is called directly with the first draft's view, position and id
        // 0.
        list.getOnItemLongClickListener().onItemLongClick(list, item, list.getHeaderViewsCount(), 0);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
        for (int i = 0; i < menu.getCount(); i++) {
            // Every item in this menu is cast to DialogBottomItem, so each must be one or the cast
            // throws.
            if (((DialogBottomItem) menu.getItemAtPosition(i)).stringId == R.string.draft_delete) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                break;
            }
        }
        assertEquals(0, drafts(list).size());
        // The deletion also removes the draft from the local database.
        assertEquals(0, new StatusDraftHelper().queryAll().size());
    }

    @Test
    public void findATopicFollowItAndSetItUp() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        // Tapping the status's "from" field opens the company home screen.
        row(page(home, 0), "#Weekly report# Builds are green all week.").findViewById(R.id.timeline_item_tv_from).performClick();
        CompanyHomeActivity company = StartAndLoginTest.open(CompanyHomeActivity.class, StartAndLoginTest.nextScreen(home, 2000));
        ((ViewGroup) company.findViewById(R.id.ll_indicator_tabs)).getChildAt(1).performClick();
        ViewPager pager = (ViewPager) company.findViewById(R.id.vp_pager);
        View topicsPage = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        final ListView topics = (ListView) topicsPage.findViewById(R.id.lv_task);
        assertTrue("the company's topics are listed", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return topicNames(topics).containsAll(Arrays.asList("Weekly report", "Launch"));
            }
        }));
        ((EditText) topicsPage.findViewById(R.id.txtSearchedit)).setText("week");
        topicsPage.findViewById(R.id.searchBtn).performClick();
        assertTrue("the search finds the topic", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return topicNames(topics).equals(Arrays.asList("Weekly report"));
            }
        }));
        clickRow(topics, 0);

        // The company screen started the topic timeline for a result.
        TopicTimelineFragmentActivity topic = openPicker(TopicTimelineFragmentActivity.class, company);
        waitForRow((ListView) topic.findViewById(R.id.userinfo_timeline_lv), "#Weekly report# Builds are green all week.");
        Map<String, Object> weekly = null;
        for (Map<String, Object> t : StandInServer.store().table("topic").values()) {
            // Any topic in the table whose name matches is kept; with several, the last one
            // iterated wins.
            weekly = "Weekly report".equals(t.get("name")) ? t : weekly;
        }
        final Map<String, Object> stored = weekly;
        final Object alice = StandInServer.store().userByAccount("alice@demo.example").get("id");
        final TextView follow = (TextView) topic.findViewById(R.id.topic_timeline_footer_tv_attent);
        final String following = topic.getString(R.string.topic_timeline_footer_attented);
        topic.findViewById(R.id.topic_timeline_footer_rl_attent).performClick();
        // Following is checked both in the footer label and in the server's follower set.
        assertTrue("alice follows the topic", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return following.equals(follow.getText().toString()) && ((Set<?>) stored.get("followers")).contains(alice);
            }
        }));
        // A second tap on the same control unfollows, and the follower set ends up empty.
        topic.findViewById(R.id.topic_timeline_footer_rl_attent).performClick();
        assertTrue("alice no longer follows it", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return !following.equals(follow.getText().toString()) && ((Set<?>) stored.get("followers")).isEmpty();
            }
        }));

        // The top-right button of the topic timeline opens its settings.
        topic.findViewById(R.id.btn_top_right).performClick();
        TopicSettingActivity setting = StartAndLoginTest.open(TopicSettingActivity.class, StartAndLoginTest.nextScreen(topic, 2000));
        ((EditText) setting.findViewById(R.id.et_topic_description)).setText("What each team did this week");
        ((CompoundButton) setting.findViewById(R.id.sc_topic_hide_switch)).setChecked(true);
        // The description and the hide switch are saved to the server's topic map.
        setting.findViewById(R.id.btn_top_right).performClick();
        assertTrue("the server keeps the setting", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return "What each team did this week".equals(stored.get("description")) && Boolean.TRUE.equals(stored.get("hidden"));
            }
        }));
    }

    static List<String> topicNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Topic) {
                // Only Topic items are named; headers and other rows are skipped.
                names.add(((Topic) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void searchColleaguesByNameAndStatusesByAWord() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        home.findViewById(R.id.btn_top_left).performClick();
        SearchActivity search = StartAndLoginTest.open(SearchActivity.class, StartAndLoginTest.nextScreen(home, 2000));
        ViewPager pager = (ViewPager) search.findViewById(R.id.vp_search);
        EditText key = (EditText) search.findViewById(R.id.et_circle_search_header_input);
        key.setText("carol");
        // The search runs through the keyboard's search action instead of a button.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView people = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.lv_search_module);
        waitForRow(people, "Carol Zhang");
        // Exactly one person matches "carol", not counting headers and footers.
        assertEquals(1, people.getCount() - people.getHeaderViewsCount() - people.getFooterViewsCount());

        ((ViewGroup) search.findViewById(R.id.ll_indicator_tabs)).getChildAt(1).performClick();
        key.setText("build");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView statuses = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.lv_search_module);
        waitForRow(statuses, "The new build is out for testing.");
        // Only statuses containing the word are listed; the code review status has no "build" in
        // it.
        assertFalse(texts(statuses).contains("Code review at 10, room 2."));
    }

    static int votes(ListView options, String name) {
        for (int i = 0; i < options.getCount(); i++) {
            Object item = options.getItemAtPosition(i);
            if (item instanceof VoteItem && name.equals(((VoteItem) item).getContent())) {
                return ((VoteItem) item).count;
            }
        }
        // -1 means the option is not in the list, which keeps "not loaded yet" apart from zero
        // votes.
        return -1;
    }

    @Test
    public void voteOnTheSeededPollAndShareIt() {
        // The first entry of the vote table is taken as the seeded poll shown on the timeline.
        final Map<String, Object> poll = StandInServer.store().table("vote").values().iterator().next();
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("bob@demo.example", "bob123");
        row(page(home, 0), "Where shall we hold the team dinner?").findViewById(R.id.timeline_item_about).performClick();
        VoteDetailActivity vote = StartAndLoginTest.open(VoteDetailActivity.class, StartAndLoginTest.nextScreen(home, 2000));
        final ListView options = (ListView) vote.findViewById(R.id.vote_listView);
        assertTrue("the options come from the server", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The check holds once the options have loaded with their server counts.
                return votes(options, "Dumplings") == 0;
            }
        }));
        // The second option after the headers is the one expected to be dumplings, as the ballot
        // check below confirms.
        int dumplings = options.getHeaderViewsCount() + 1;
        options.performItemClick(options.getAdapter().getView(dumplings, null, options), dumplings, dumplings);
        vote.findViewById(R.id.tv_vote).performClick();
        assertTrue("the server counts the ballot", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The check holds once the server has one ballot and a confirm dialog is showing.
                return ((Map<?, ?>) poll.get("ballots")).size() == 1 && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.fl_confirm) != null;
            }
        }));
        // The ballot is stored as a list of the chosen option names.
        assertEquals(Arrays.asList("Dumplings"), ((Map<?, ?>) poll.get("ballots")).values().iterator().next());

        // Confirming the dialog shares the vote.
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_confirm).performClick();
        assertTrue("the counts on screen follow the server", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return votes(options, "Dumplings") == 1 && votes(options, "Hotpot") == 0;
            }
        }));
        assertTrue("the vote is shared as bob's status", StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Sharing shows up as the voter's newest status pointing at the poll's id.
                return poll.get("id").equals(latestStatusOf("bob@demo.example").get("vote"));
            }
        }));
    }
}
