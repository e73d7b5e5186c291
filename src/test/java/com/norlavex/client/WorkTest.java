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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.dao.AppContentDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.ui.activity.DownloadedAnnexActivity;
import com.norlavex.client.ui.activity.MobileCheckInActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Work: tasks, attachments, mobile check-in and the apps tab, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        UserPrefs.clear();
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
