package com.norlavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Status;
import com.norlavex.client.ui.activity.GetContactListActivity;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** Timeline and statuses (J9-J15), each from the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        UserPrefs.clear();
    }

    /** The home timeline's write button opens the composer. */
    static StatusNewAct openComposer(HomeFragmentActivity home) {
        home.findViewById(R.id.fab_write).performClick();
        return StartAndLoginTest.open(StatusNewAct.class, StartAndLoginTest.nextScreen(home, 5000));
    }

    /** Answers the screen's pending startActivityForResult with what the picker it started handed back. */
    static void handBack(Activity from, Activity picker) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        ShadowActivity shadow = shadowOf(picker);
        shadowOf(from).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** In the colleague picker that from opened: searches the name, ticks the first hit and confirms. */
    static void pickColleague(Activity from, String name) {
        Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
        final GetContactListActivity picker = StartAndLoginTest.open(GetContactListActivity.class, asked);
        ((EditText) picker.findViewById(R.id.txtSearchedit)).setText(name);
        picker.findViewById(R.id.searchBtn).performClick();
        final ListView list = (ListView) picker.findViewById(R.id.nearest_listview);
        assertTrue("the search finds " + name, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        }));
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        picker.findViewById(R.id.finish).performClick();
        handBack(from, picker);
    }

    /** Types the text into the composer, the cursor at its end. */
    static void type(StatusNewAct composer, String text) {
        EditText content = (EditText) composer.findViewById(R.id.status_new_act_content);
        content.setText(text);
        content.setSelection(text.length());
    }

    static Map<String, Object> latestStatusOf(String account) {
        Object id = StandInServer.store().userByAccount(account).get("id");
        Map<String, Object> latest = null;
        for (Map<String, Object> s : StandInServer.store().statuses.values()) {
            latest = id.equals(s.get("user")) ? s : latest;
        }
        return latest;
    }

    /** The first status row of the home timeline's visible page, once it holds that text. */
    static Status topOfTimeline(HomeFragmentActivity home, final String text) {
        final ListView list = (ListView) home.findViewById(R.id.lv_task);
        final Status[] top = new Status[1];
        assertTrue("the timeline shows on top: " + text, StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof Status) {
                        top[0] = (Status) list.getAdapter().getItem(i);
                        return text.equals(top[0].getText());
                    }
                }
                return false;
            }
        }));
        return top[0];
    }

    @Test
    public void postTextWithAMentionedColleague() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        StatusNewAct composer = openComposer(home);
        type(composer, "Please check the figures ");
        composer.findViewById(R.id.status_new_operation_mention).performClick();
        pickColleague(composer, "Bob");
        EditText content = (EditText) composer.findViewById(R.id.status_new_act_content);
        assertEquals("Please check the figures @Bob Li ", content.getText().toString());

        composer.findViewById(R.id.btn_top_right).performClick();
        final String text = "Please check the figures @Bob Li ";
        assertTrue(StartAndLoginTest.idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                Map<String, Object> s = latestStatusOf("alice@demo.example");
                return text.equals(s.get("text"));
            }
        }));
        topOfTimeline(home, text);
    }
}
