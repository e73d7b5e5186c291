package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.idleUntil;
import static com.norlavex.client.StartAndLoginTest.loginToHome;
import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static com.norlavex.client.StartAndLoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.ui.activity.ContactsActivity;
import com.norlavex.client.ui.fragment.ColleagueAllFragmentActivity;
import com.norlavex.client.ui.fragment.ColleagueFavFragmentActivity;
import com.norlavex.client.ui.fragment.ColleagueSearchFragmentActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

/** People: contacts and profiles, inviting colleagues, groups, the company page; each from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        UserPrefs.clear();
    }

    static Map<String, Object> user(String account) {
        return StandInServer.store().userByAccount(account);
    }

    /** Taps the list row at that position (headers count), as the user does. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Waits until the list shows a row whose item has that text (an address book entry's name, else toString). */
    static int waitForRow(final ListView list, final String text) {
        final int[] at = {-1};
        assertTrue("the list shows " + text, idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof AddressBook ? text.equals(((AddressBook) item).name) : item != null && text.equals(item.toString())) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }));
        return at[0];
    }

    static void waitForText(final Activity screen, final int id, final String text) {
        assertTrue("the screen shows " + text, idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        }));
    }

    static ContactsActivity openContacts(HomeFragmentActivity home) {
        home.findViewById(R.id.home_tab_myself).performClick();
        home.findViewById(R.id.tv_myself_my_colleagues).performClick();
        return open(ContactsActivity.class, nextScreen(home, 2000));
    }

    @Test
    public void browseContactsFollowAndFavouriteAColleague() {
        ContactsActivity contacts = openContacts(loginToHome("alice@demo.example", "alice123"));
        ListView recent = (ListView) contacts.findViewById(R.id.lv_contacts);
        waitForRow(recent, "Carol Zhang");
        waitForRow(recent, "Bob Li");

        tapRow(recent, 1);
        ColleagueAllFragmentActivity all = open(ColleagueAllFragmentActivity.class, nextScreen(contacts, 2000));
        ListView everyone = (ListView) all.findViewById(R.id.colleague_all_list);
        tapRow(everyone, waitForRow(everyone, "Carol Zhang"));
        PersonInfoFragmentActivity carol = open(PersonInfoFragmentActivity.class, nextScreen(all, 2000));
        waitForText(carol, R.id.tv_mobile_one, "13800000003");
        final View follow = carol.findViewById(R.id.iv_focus_people);
        idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return follow.isEnabled();
            }
        });
        follow.performClick();
        carol.findViewById(R.id.fav_layout).performClick();
        final Map<String, Object> alice = user("alice@demo.example");
        final String carolId = (String) user("carol@demo.example").get("id");
        assertTrue("alice follows carol and keeps her as a favourite", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ((Set<?>) alice.get("follows")).contains(carolId) && alice.get("contact_favorites") != null
                        && ((Set<?>) alice.get("contact_favorites")).contains(carolId);
            }
        }));

        tapRow(recent, 2);
        ColleagueFavFragmentActivity favourites = open(ColleagueFavFragmentActivity.class, nextScreen(contacts, 2000));
        waitForRow((ListView) favourites.findViewById(R.id.colleague_favlist), "Carol Zhang");

        tapRow(recent, 0);
        ColleagueSearchFragmentActivity search = open(ColleagueSearchFragmentActivity.class, nextScreen(contacts, 2000));
        ListView found = (ListView) search.findViewById(R.id.query_list);
        ((EditText) search.findViewById(R.id.txtSearchedit)).setText("bob");
        search.findViewById(R.id.searchBtn).performClick();
        waitForRow(found, "Bob Li");
    }
}
