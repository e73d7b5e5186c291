package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.idleUntil;
import static com.norlavex.client.StartAndLoginTest.loginToHome;
import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static com.norlavex.client.StartAndLoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.ui.activity.CircleCreateNewActivity;
import com.norlavex.client.ui.activity.CircleInviteRoadActivity;
import com.norlavex.client.ui.activity.CircleInvitedTipsActivity;
import com.norlavex.client.ui.activity.ContactsActivity;
import com.norlavex.client.ui.activity.InviteActivity;
import com.norlavex.client.ui.activity.InviteByPhoneNumActivity;
import com.norlavex.client.ui.activity.InviteV6Activity;
import com.norlavex.client.ui.activity.MyCircleListActivity;
import com.norlavex.client.ui.activity.SweepQRCodeActivity;
import com.norlavex.client.ui.fragment.ColleagueAllFragmentActivity;
import com.norlavex.client.ui.fragment.ColleagueFavFragmentActivity;
import com.norlavex.client.ui.fragment.ColleagueSearchFragmentActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

    /** Contacts' invite button (the user may invite: alice is the network's admin) opens the invite screen. */
    static InviteActivity openInvite() {
        ContactsActivity contacts = openContacts(loginToHome("alice@demo.example", "alice123"));
        assertTrue("the network with its invite permission is loaded", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ContactsActivity.network != null;
            }
        }));
        contacts.findViewById(R.id.btn_top_right).performClick();
        return open(InviteActivity.class, nextScreen(contacts, 2000));
    }

    /** Types into the phone field and taps the finish button. */
    static void typePhoneAndInvite(InviteByPhoneNumActivity phone, String number) {
        ((EditText) phone.findViewById(R.id.set_input)).setText(number);
        phone.findViewById(R.id.btn_invite_finish).performClick();
    }

    @Test
    public void inviteColleaguesByWeChatLinkAndByPhoneNumber() {
        InviteActivity invite = openInvite();
        final String networkId = (String) StandInServer.store().networksOf(user("alice@demo.example")).get(0).get("id");
        invite.findViewById(R.id.rl_invite_wechat).performClick();
        assertTrue("the server made alice's invite link", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return StandInServer.store().table("invite_link").size() == 1;
            }
        }));

        invite.findViewById(R.id.rl_invite_phonenumber).performClick();
        InviteByPhoneNumActivity phone = open(InviteByPhoneNumActivity.class, nextScreen(invite, 2000));
        typePhoneAndInvite(phone, "13900000009");
        assertTrue("the server holds the invite", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                for (Map<String, Object> i : StandInServer.store().table("invite").values()) {
                    if ("13900000009".equals(i.get("member")) && networkId.equals(i.get("network"))) {
                        return true;
                    }
                }
                return false;
            }
        }));
        ShadowLooper.idleMainLooper();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals(phone.getString(R.string.circle_invite_success), title.getText().toString());
    }

    @Test
    public void anInvalidPhoneNumberIsNotSent() {
        InviteActivity invite = openInvite();
        invite.findViewById(R.id.rl_invite_phonenumber).performClick();
        InviteByPhoneNumActivity phone = open(InviteByPhoneNumActivity.class, nextScreen(invite, 2000));
        typePhoneAndInvite(phone, "1390000");
        ShadowLooper.idleMainLooper();
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.store().table("invite").isEmpty());
    }

    /** The phone's address book, as Android's contacts provider answers the invite screen's query. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Dave Chen", "139-0000-0010", 7L, "D"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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

    @Test
    public void inviteAPhoneContactWhomTheColleagueSearchDoesNotFind() {
        ProviderInfo contactsProvider = new ProviderInfo();
        contactsProvider.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneContacts.class).create(contactsProvider);
        ContactsActivity contacts = openContacts(loginToHome("alice@demo.example", "alice123"));
        tapRow((ListView) contacts.findViewById(R.id.lv_contacts), 0);
        ColleagueSearchFragmentActivity search = open(ColleagueSearchFragmentActivity.class, nextScreen(contacts, 2000));
        ((EditText) search.findViewById(R.id.txtSearchedit)).setText("dave");
        search.findViewById(R.id.searchBtn).performClick();
        final View nobody = search.findViewById(R.id.rl_search_user_empty);
        assertTrue("nobody is found", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return nobody.getVisibility() == View.VISIBLE;
            }
        }));
        search.findViewById(R.id.btn_empty_invite).performClick();
        InviteV6Activity invite = open(InviteV6Activity.class, nextScreen(search, 2000));
        final RecyclerView phoneContacts = (RecyclerView) invite.findViewById(R.id.rv_contact);
        assertTrue("the phone's contact is listed", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return phoneContacts.getChildCount() == 1;
            }
        }));
        final TextView add = (TextView) phoneContacts.getChildAt(0).findViewById(R.id.btn_invite);
        add.performClick();
        assertTrue("the contact shows as added", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return !add.isEnabled();
            }
        }));
        assertEquals("13900000010", StandInServer.store().table("invite").values().iterator().next().get("member"));
    }

    @Test
    public void createATeamAndShowItsInviteLinkAsAQrCode() throws Exception {
        HomeFragmentActivity home = loginToHome("alice@demo.example", "alice123");
        home.findViewById(R.id.home_tab_myself).performClick();
        home.findViewById(R.id.ll_myself_networks).performClick();
        MyCircleListActivity circles = open(MyCircleListActivity.class, nextScreen(home, 2000));
        circles.findViewById(R.id.btn_top_right).performClick();
        tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_create_tribe_popupwindow), 1);
        CircleCreateNewActivity create = open(CircleCreateNewActivity.class, nextScreen(circles, 2000));
        ((EditText) create.findViewById(R.id.edt_enter_name)).setText("Launch");
        create.findViewById(R.id.btn_tribe_create).performClick();
        CircleInvitedTipsActivity created = open(CircleInvitedTipsActivity.class, nextScreen(create, 5000));
        created.findViewById(R.id.btn_invite).performClick();
        CircleInviteRoadActivity invite = open(CircleInviteRoadActivity.class, nextScreen(created, 2000));
        invite.findViewById(R.id.ll_invite_sweep_style).performClick();
        SweepQRCodeActivity qr = open(SweepQRCodeActivity.class, nextScreen(invite, 5000));

        Map<String, Object> link = StandInServer.store().table("invite_link").values().iterator().next();
        assertEquals("Launch", StandInServer.store().networks.get(link.get("network")).get("name"));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_sweep_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("http://" + StandInServer.HOST + "/invite/" + link.get("id"), scanned);
    }
}
