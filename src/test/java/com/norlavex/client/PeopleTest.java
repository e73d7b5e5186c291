/*
 * Drives the app's people screens end to end under Robolectric, against a local server whose data
 * store the tests read and seed directly. The screens covered are contacts and profiles, follow
 * and favourite, invitations by link, phone number and phone contact, team and group creation,
 * group and company pages, and the Weixin community screens. Every test starts the server, clears
 * UserPrefs, logs in with StartAndLoginTest.loginToHome, then acts on views with clicks, row taps
 * or typed text. Each started Intent is taken with nextScreen and turned into the next activity
 * with open. idleUntil then polls until the screen or the server store shows the effect, and the
 * static helpers hold these shared steps.
 */
package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.idleUntil;
import static com.norlavex.client.StartAndLoginTest.loginToHome;
import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static com.norlavex.client.StartAndLoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norlavex.client.dao.WeixinListDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.Topic;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.activity.CircleCreateNewActivity;
import com.norlavex.client.ui.activity.CircleInviteRoadActivity;
import com.norlavex.client.ui.activity.CompanyHomeActivity;
import com.norlavex.client.ui.activity.ContactsActivity;
import com.norlavex.client.ui.activity.GetGroupContactListActivity;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.activity.GroupMoreSettingActivity;
import com.norlavex.client.ui.activity.InviteActivity;
import com.norlavex.client.ui.activity.InviteByPhoneNumActivity;
import com.norlavex.client.ui.activity.InviteV6Activity;
import com.norlavex.client.ui.activity.MyCircleListActivity;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.activity.SweepQRCodeActivity;
import com.norlavex.client.ui.activity.TribeOperatorActivity;
import com.norlavex.client.ui.activity.UpdateGroupNameActivity;
import com.norlavex.client.ui.activity.WeixinListActivity;
import com.norlavex.client.ui.activity.WeixinTribeActivity;
import com.norlavex.client.ui.fragment.ColleagueAllFragmentActivity;
import com.norlavex.client.ui.fragment.ColleagueFavFragmentActivity;
import com.norlavex.client.ui.fragment.ColleagueSearchFragmentActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.client.ui.fragment.TopicTimelineFragmentActivity;
import com.norlavex.client.ui.view.MiddleMenu;
import com.norlavex.server.StandInServer;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** People: contacts and profiles, inviting colleagues, groups, the company page; each from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Runs before every test. The server is started first and UserPrefs cleared after it, so
     * nothing one test stored in the preferences is seen by the next test's login.
     */
    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        UserPrefs.clear();
    }

    /**
     * Gives the server store's record for that account as a map of field names to values. The
     * tests read ids and the follows, contact_favorites and networks sets from it.
     */
    static Map<String, Object> user(String account) {
        return StandInServer.store().userByAccount(account);
    }

    /** Taps the list row at that position (headers count), as the user does. */
    static void tapRow(ListView list, int position) {
        // Builds the row's view fresh from the adapter, with no convert view, and hands it with
        // its position and item id to performItemClick, which calls the list's item click
        // listener. The row therefore need not be laid out or on screen. Positions count header
        // rows, so on a list with headers, position 0 is a header and not the first item.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** What a row shows of its item: a colleague's, topic's or network's name, a status's text. */
    static String label(Object item) {
        // Checks the known item types in order and falls back to String.valueOf. A header, footer
        // or other item of none of these types, or null (which gives "null"), yields a string that
        // does not match a person's or status's text.
        return item instanceof AddressBook ? ((AddressBook) item).name : item instanceof User ? ((User) item).getName()
                : item instanceof Status ? ((Status) item).getText() : item instanceof Topic ? ((Topic) item).getName()
                : item instanceof NetworkCircle ? ((NetworkCircle) item).getName() : String.valueOf(item);
    }

    /** Waits until the list shows a row whose item has that text (see label). */
    static int waitForRow(final ListView list, final String text) {
        // A one-element array lets the anonymous Check record the matching position, since it can
        // only capture effectively final locals. The -1 is only left when nothing matched, and
        // then the assert below has already failed the test.
        final int[] at = {-1};
        // idleUntil repeats holds() while letting the app's queued work run; if it gives false,
        // the assert fails with "the list shows" and the text.
        assertTrue("the list shows " + text, idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Scans the adapter's items rather than the visible child views, so rows scrolled
                // out of sight also count. The first match wins, so with two items of the same
                // label the lower position is returned.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (text.equals(label(item))) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }));
        return at[0];
    }

    /** Waits until the recycler shows a row whose name (set_name) is that text, and gives the row. */
    static View waitForCard(final RecyclerView list, final String name) {
        // Unlike waitForRow, this walks the RecyclerView's attached child views. Only cards that
        // are laid out can match, and a child without a set_name view is skipped instead of
        // failing the scan.
        final View[] card = new View[1];
        assertTrue("the list shows " + name, idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView label = (TextView) list.getChildAt(i).findViewById(R.id.set_name);
                    if (label != null && name.equals(label.getText().toString())) {
                        card[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        }));
        return card[0];
    }

    /**
     * Polls until the view with that id shows exactly the text. The view must exist and be a
     * TextView, otherwise the cast or the null view throws inside the poll.
     */
    static void waitForText(final Activity screen, final int id, final String text) {
        assertTrue("the screen shows " + text, idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        }));
    }

    /**
     * Goes through the home screen's myself tab to its colleagues entry. nextScreen gives the
     * Intent the home screen started, waiting up to the given limit, and open brings
     * ContactsActivity up from it.
     */
    static ContactsActivity openContacts(HomeFragmentActivity home) {
        home.findViewById(R.id.home_tab_myself).performClick();
        home.findViewById(R.id.tv_myself_my_colleagues).performClick();
        return open(ContactsActivity.class, nextScreen(home, 2000));
    }

    @Test
    public void browseContactsFollowAndFavouriteAColleague() {
        ContactsActivity contacts = openContacts(loginToHome("alice@demo.example", "alice123"));
        ListView recent = (ListView) contacts.findViewById(R.id.lv_contacts);
        // Both seeded colleagues must be listed before any tap, so that the entry rows and the
        // loading footer are in place at their positions.
        waitForRow(recent, "Carol Zhang");
        waitForRow(recent, "Bob Li");
        // the loading footer row opens nobody
        tapRow(recent, recent.getAdapter().getCount() - 1);
        // getNextStartedActivity takes and clears the next Intent the screen started, so null
        // shows the footer tap started nothing.
        assertEquals(null, shadowOf(contacts).getNextStartedActivity());

        // Position 1 is an entry row, not a colleague. On this list 0 opens the search, 1 the
        // whole colleague list and 2 the favourites, as the taps in this test show.
        tapRow(recent, 1);
        ColleagueAllFragmentActivity all = open(ColleagueAllFragmentActivity.class, nextScreen(contacts, 2000));
        ListView everyone = (ListView) all.findViewById(R.id.colleague_all_list);
        tapRow(everyone, waitForRow(everyone, "Carol Zhang"));
        PersonInfoFragmentActivity carol = open(PersonInfoFragmentActivity.class, nextScreen(all, 2000));
        waitForText(carol, R.id.tv_mobile_one, "13800000003");
        // The count on carol's profile is checked against the store: every status whose user field
        // is carol's id is counted. If the store held three such statuses, the screen must show
        // "3".
        final String carolId = (String) user("carol@demo.example").get("id");
        int statuses = 0;
        for (Map<String, Object> s : StandInServer.store().statuses.values()) {
            statuses += carolId.equals(s.get("user")) ? 1 : 0;
        }
        waitForText(carol, R.id.txtstatuses_count, String.valueOf(statuses));
        final View follow = carol.findViewById(R.id.iv_focus_people);
        // The button is only tapped once enabled. The poll then waits for both effects of the two
        // taps together.
        assertTrue("follow is offered once the friendship is known", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return follow.isEnabled();
            }
        }));
        follow.performClick();
        carol.findViewById(R.id.fav_layout).performClick();
        final Map<String, Object> alice = user("alice@demo.example");
        assertTrue("alice follows carol and keeps her as a favourite", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // contact_favorites is null-checked before the cast, since the map may have no
                // such entry until a first favourite is stored; follows is read as a set directly.
                return ((Set<?>) alice.get("follows")).contains(carolId) && alice.get("contact_favorites") != null
                        && ((Set<?>) alice.get("contact_favorites")).contains(carolId);
            }
        }));

        // Back on the contacts list, which is the same activity instance still open beneath:
        // position 2 opens the favourites, where carol must now be listed.
        tapRow(recent, 2);
        ColleagueFavFragmentActivity favourites = open(ColleagueFavFragmentActivity.class, nextScreen(contacts, 2000));
        waitForRow((ListView) favourites.findViewById(R.id.colleague_favlist), "Carol Zhang");

        tapRow(recent, 0);
        ColleagueSearchFragmentActivity search = open(ColleagueSearchFragmentActivity.class, nextScreen(contacts, 2000));
        ListView found = (ListView) search.findViewById(R.id.query_list);
        ((EditText) search.findViewById(R.id.txtSearchedit)).setText("bob");
        // The lowercase query "bob" is typed and sent with the search button; the results must
        // come to list "Bob Li".
        search.findViewById(R.id.searchBtn).performClick();
        waitForRow(found, "Bob Li");
    }

    /** Contacts' invite button (the user may invite: alice is the network's admin) opens the invite screen. */
    static InviteActivity openInvite() {
        ContactsActivity contacts = openContacts(loginToHome("alice@demo.example", "alice123"));
        // ContactsActivity.network is a static field set once the network loads. Polling it first
        // keeps the top-right tap from running before the invite permission is known, and that
        // permission decides between opening the invite screen and showing a toast.
        assertTrue("the network with its invite permission is loaded", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ContactsActivity.network != null && ContactsActivity.network.getInvitePermisson();
            }
        }));
        contacts.findViewById(R.id.btn_top_right).performClick();
        return open(InviteActivity.class, nextScreen(contacts, 2000));
    }

    /** The server's invitation of that phone number or e-mail address. */
    static Map<String, Object> invite(String account) {
        // Scans every row of the server's invite table and returns the first whose member equals
        // the account. It gives null when there is none, which lets tests assert that an invite
        // was not sent.
        for (Map<String, Object> i : StandInServer.store().table("invite").values()) {
            if (account.equals(i.get("member"))) {
                return i;
            }
        }
        return null;
    }

    /** Types into the phone field and taps the finish button. */
    static void typePhoneAndInvite(InviteByPhoneNumActivity phone, String number) {
        ((EditText) phone.findViewById(R.id.set_input)).setText(number);
        phone.findViewById(R.id.btn_invite_finish).performClick();
    }

    @Test
    public void inviteColleaguesByWeChatLinkAndByPhoneNumber() {
        InviteActivity invite = openInvite();
        // get(0) takes alice's first network in the store; the invite made later must name this
        // network's id, and the call assumes she belongs to at least one network.
        final String networkId = (String) StandInServer.store().networksOf(user("alice@demo.example")).get(0).get("id");
        // alice's photo, in the image cache as the app's screens show it; the WeChat share takes it as its icon
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The key is built exactly as the image loader builds it, from the profile image URL and
        // the 40x40 size, so a lookup for that URL and size finds this bitmap without a download.
        ImageLoaderUtils.getImageLoader().getMemoryCache().put(
                MemoryCacheUtils.generateKey(UserPrefs.getUser().profileImageUrl, new ImageSize(40, 40)), photo);
        // GettingInTest.installWeChat makes the share target present on the device, so the tap has
        // an app to hand the share to.
        GettingInTest.installWeChat();
        invite.findViewById(R.id.rl_invite_wechat).performClick();
        // Exactly one invite_link row must appear. A second link, from a repeated tap or an
        // earlier one left in the store, would make the size 2 and the wait fail.
        assertTrue("the server made alice's invite link", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return StandInServer.store().table("invite_link").size() == 1;
            }
        }));
        // The next started Intent must be addressed to the share app's package.
        assertEquals("com.tencent.mm", nextScreen(invite, 2000).getComponent().getPackageName());
        // The share must not recycle the cached bitmap, because the cache still holds and serves
        // that same object; a recycled Bitmap cannot be drawn again.
        assertFalse("the photo shown elsewhere is still drawable", photo.isRecycled());

        invite.findViewById(R.id.rl_invite_phonenumber).performClick();
        // The phone-number row opens its own screen; the number is typed there and sent with the
        // finish button.
        InviteByPhoneNumActivity phone = open(InviteByPhoneNumActivity.class, nextScreen(invite, 2000));
        typePhoneAndInvite(phone, "13900000009");
        assertTrue("the server holds the invite", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The invite must both exist and carry alice's network id; invite() scans the
                // table afresh at each call.
                return invite("13900000009") != null && networkId.equals(invite("13900000009").get("network"));
            }
        }));
        // The expected title comes from the string resources, so the check follows whatever that
        // string holds. The latest dialog is null-checked, as is its tv_title, because a dialog
        // may not be up yet or may lack that view.
        final String sent = phone.getString(R.string.circle_invite_success);
        assertTrue("the screen says the invite is sent", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View title = dialog == null ? null : dialog.findViewById(R.id.tv_title);
                return title != null && sent.equals(((TextView) title).getText().toString());
            }
        }));
    }

    @Test
    public void aColleagueWhoMayNotInviteIsToldSo() {
        ContactsActivity contacts = openContacts(loginToHome("bob@demo.example", "bob123"));
        assertTrue("the network without invite permission is loaded", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return ContactsActivity.network != null && !ContactsActivity.network.getInvitePermisson();
            }
        }));
        contacts.findViewById(R.id.btn_top_right).performClick();
        // Runs what the click queued on the main looper, so a toast it posts is shown before its
        // text is read.
        ShadowLooper.idleMainLooper();
        // Compared character for character with the app's message; any change to the text on the
        // screen must be made here too.
        assertEquals("你没有当前团队的邀请权限", ShadowToast.getTextOfLatestToast());
        // No Intent was started: a user without the permission stays on the contacts screen.
        assertEquals(null, shadowOf(contacts).getNextStartedActivity());
    }

    @Test
    public void anInvalidPhoneNumberIsNotSent() {
        InviteActivity invite = openInvite();
        invite.findViewById(R.id.rl_invite_phonenumber).performClick();
        InviteByPhoneNumActivity phone = open(InviteByPhoneNumActivity.class, nextScreen(invite, 2000));
        // Seven digits, against the eleven of the numbers accepted elsewhere in these tests. The
        // screen must refuse it with a toast, and the store must then hold no invite for it.
        typePhoneAndInvite(phone, "1390000");
        ShadowLooper.idleMainLooper();
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());
        assertEquals(null, invite("1390000"));
    }

    /** The phone's address book, as Android's contacts provider answers the screens' queries: rows of name, number, id, sort key. */
    public static class PhoneContacts extends TimelineTest.MediaIndex {
        /**
         * Static because Robolectric creates the provider instance itself. onThePhone sets the
         * rows before registering, and every query sees the last rows set until the next call.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, selection, arguments and order: every query gets all rows, in array
            // order, under the caller's projection. Each row's values must therefore line up with
            // the columns the screen asks for, and a row whose length differs from the projection
            // makes MatrixCursor.addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        static void onThePhone(Object[]... people) {
            rows = people;
            // Registering under ContactsContract.AUTHORITY makes the content resolver send the
            // screens' contacts queries to this class instead of an empty provider.
            ProviderInfo contactsProvider = new ProviderInfo();
            contactsProvider.authority = ContactsContract.AUTHORITY;
            Robolectric.buildContentProvider(PhoneContacts.class).create(contactsProvider);
        }
    }

    @Test
    public void inviteAPhoneContactWhomTheColleagueSearchDoesNotFind() {
        // Dave's number is stored with dashes, with id 7 and sort key D. The final check looks him
        // up as 13900000010, so the invite must carry the digits without the dashes.
        PhoneContacts.onThePhone(new Object[] {"Dave Chen", "139-0000-0010", 7L, "D"});
        ContactsActivity contacts = openContacts(loginToHome("alice@demo.example", "alice123"));
        tapRow((ListView) contacts.findViewById(R.id.lv_contacts), 0);
        ColleagueSearchFragmentActivity search = open(ColleagueSearchFragmentActivity.class, nextScreen(contacts, 2000));
        ((EditText) search.findViewById(R.id.txtSearchedit)).setText("dave");
        search.findViewById(R.id.searchBtn).performClick();
        // rl_search_user_empty is the view the search shows when no colleague matches; its invite
        // button leads on to the phone's contacts.
        final View nobody = search.findViewById(R.id.rl_search_user_empty);
        assertTrue("nobody is found", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return nobody.getVisibility() == View.VISIBLE;
            }
        }));
        search.findViewById(R.id.btn_empty_invite).performClick();
        InviteV6Activity invite = open(InviteV6Activity.class, nextScreen(search, 2000));
        // The card is found by the contact's name, and btn_invite on that card is the one sending
        // his invite.
        final TextView add = (TextView) waitForCard((RecyclerView) invite.findViewById(R.id.rv_contact), "Dave Chen")
                .findViewById(R.id.btn_invite);
        add.performClick();
        assertTrue("the contact shows as added", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The button turning disabled is taken as the sign the invite went out; the server
                // row is checked after it.
                return !add.isEnabled();
            }
        }));
        assertTrue(invite("13900000010") != null);
    }

    @Test
    public void createATeamAndShowItsInviteLinkAsAQrCode() throws Exception {
        HomeFragmentActivity home = loginToHome("alice@demo.example", "alice123");
        home.findViewById(R.id.home_tab_myself).performClick();
        home.findViewById(R.id.ll_myself_networks).performClick();
        MyCircleListActivity circles = open(MyCircleListActivity.class, nextScreen(home, 2000));
        circles.findViewById(R.id.btn_top_right).performClick();
        // The top-right button shows a popup, tracked by the application's shadow. Position 1 of
        // its list starts the creation of a team.
        tapRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_create_tribe_popupwindow), 1);
        CircleCreateNewActivity create = open(CircleCreateNewActivity.class, nextScreen(circles, 2000));
        // GettingInTest.createdToItsInviteRoad names the team Launch, creates it and goes on to
        // the team's invite screen.
        CircleInviteRoadActivity invite = GettingInTest.createdToItsInviteRoad(create, "Launch");
        invite.findViewById(R.id.ll_invite_sweep_style).performClick();
        SweepQRCodeActivity qr = open(SweepQRCodeActivity.class, nextScreen(invite, 5000));

        // Takes the first invite_link row, relying on it being the only one in the store, the link
        // made for this team; the next line checks this by its network's name.
        Map<String, Object> link = StandInServer.store().table("invite_link").values().iterator().next();
        assertEquals("Launch", StandInServer.store().networks.get(link.get("network")).get("name"));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_sweep_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Reads the bitmap's pixels row by row, with the stride equal to the width, into one int
        // array of width times height entries.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The pixels are wrapped as a luminance source, binarized and decoded. PURE_BARCODE tells
        // the reader the image holds just the code, so it need not search for a rotated or skewed
        // one.
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals("http://" + StandInServer.HOST + "/invite/" + link.get("id"), scanned);
    }

    /** Answers a screen's startActivityForResult the way the started app does. */
    static void answer(Activity from, Intent started, Intent result) {
        // Robolectric does not pass results back by itself. receiveResult finds the request code
        // from the Intent the screen started for a result and calls its onActivityResult with
        // RESULT_OK and the data, so started must be that same Intent.
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, result);
    }

    /** Taps a tab of a paged screen's indicator. */
    static void tapTab(Activity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.ll_indicator_tabs)).getChildAt(index).performClick();
        // Runs what the tab click posted, so the pager has moved before the caller looks at the
        // page.
        ShadowLooper.idleMainLooper();
    }

    static Map<String, Object> group(String name) {
        // Returns the first group in the server's group table with exactly that name, or null. The
        // tests poll it until a created or renamed group shows up.
        for (Map<String, Object> g : StandInServer.store().table("group").values()) {
            if (name.equals(g.get("name"))) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void createAGroupInviteAColleagueRenameItChangeItsLogoAndQuit() throws Exception {
        HomeFragmentActivity home = loginToHome("alice@demo.example", "alice123");
        // no screen of the app opens the group screen's create page: the test opens it as the app would
        home.startActivity(new Intent(home, TribeOperatorActivity.class));
        TribeOperatorActivity create = open(TribeOperatorActivity.class, nextScreen(home, 2000));
        ((EditText) create.findViewById(R.id.et_invite_input_phone)).setText("Design");
        create.findViewById(R.id.btn_tribe_create).performClick();
        // Creating leads on to a second TribeOperatorActivity, where colleagues are picked for the
        // new group.
        TribeOperatorActivity invite = open(TribeOperatorActivity.class, nextScreen(create, 5000));
        ListView colleagues = (ListView) invite.findViewById(R.id.nearest_listview);
        tapRow(colleagues, waitForRow(colleagues, "Bob Li"));
        invite.findViewById(R.id.finish).performClick();
        final String bobId = (String) user("bob@demo.example").get("id");
        assertTrue("bob is in the new group", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // group() is looked up again at each poll, since the group may not exist yet;
                // members is a list of user ids.
                return group("Design") != null && ((List<?>) group("Design").get("members")).contains(bobId);
            }
        }));

        // After the members are sent, the invite page starts the new group's home screen.
        GroupHomeActivity groupHome = open(GroupHomeActivity.class, nextScreen(invite, 5000));
        // Tab 2 shows the members, and tab 3 the group's details with its name, logo and settings
        // rows.
        tapTab(groupHome, 2);
        waitForRow((ListView) groupHome.findViewById(R.id.group_members_lv), "Bob Li");
        tapTab(groupHome, 3);
        groupHome.findViewById(R.id.ll_group_details_name).performClick();
        // The rename Intent is kept, because answer() needs the very Intent the group home started
        // to hand the rename result back.
        Intent renaming = nextScreen(groupHome, 2000);
        final UpdateGroupNameActivity rename = open(UpdateGroupNameActivity.class, renaming);
        ((EditText) rename.findViewById(R.id.et_update_group_name)).setText("DesignTeam");
        rename.findViewById(R.id.btn_update_group_name).performClick();
        assertTrue("the rename is done", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return group("DesignTeam") != null;
            }
        }));
        // Waits for the rename screen to finish, so its result Intent is set before it is read.
        assertTrue("the rename screen closes", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return rename.isFinishing();
            }
        }));
        answer(groupHome, renaming, shadowOf(rename).getResultIntent());
        // The group home's name label changes only once the result is delivered by answer().
        assertEquals("DesignTeam", ((TextView) groupHome.findViewById(R.id.tv_group_name)).getText().toString());

        // the device has its storage mounted, where the gallery and the crop screen keep pictures, and is on Wi-Fi
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A connected Wi-Fi NetworkInfo of type TYPE_WIFI. newInstance takes no type name, so
        // mTypeName is set by reflection, and code reading getTypeName sees "WIFI" too.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Installed as the ConnectivityManager's active network, so the screen's network check
        // sees Wi-Fi.
        shadowOf((ConnectivityManager) groupHome.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        groupHome.findViewById(R.id.ll_group_details_logo).performClick();
        // The logo row shows a dialog with a list. Its row at position 1 leads to the picture pick
        // that the answer below replies to with a file Uri.
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv), 1);
        File picture = new File(groupHome.getCacheDir(), "logo.jpg");
        // A real JPEG is written, so the screen can read it as the picked picture.
        writeJpeg(picture);
        answer(groupHome, nextScreen(groupHome, 2000), new Intent().setData(Uri.fromFile(picture)));
        // After the picked picture, the screen starts a crop Intent.
        Intent crop = nextScreen(groupHome, 2000);
        // The crop Intent names its output file in the "output" extra. The test writes a JPEG
        // there itself and answers with no data, since the crop's result is that file.
        writeJpeg(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        answer(groupHome, crop, null);
        assertTrue("the group has its new logo", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Holds once the group's logo is anything but the empty string.
                return !"".equals(group("DesignTeam").get("logo"));
            }
        }));

        groupHome.findViewById(R.id.ll_group_details_setting).performClick();
        GroupMoreSettingActivity settings = open(GroupMoreSettingActivity.class, nextScreen(groupHome, 2000));
        settings.findViewById(R.id.tv_group_setting_quit).performClick();
        ShadowLooper.idleMainLooper();
        // Quitting asks first: the looper shows the confirm dialog, and fl_confirm in it confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_confirm).performClick();
        final String aliceId = (String) user("alice@demo.example").get("id");
        assertTrue("alice left the group and bob runs it", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Once alice has left, bob, the member she added, must be among the group's
                // admins.
                return !((List<?>) group("DesignTeam").get("members")).contains(aliceId)
                        && ((List<?>) group("DesignTeam").get("admins")).contains(bobId);
            }
        }));
    }

    /** The group Sales, opened from its seeded status on the home timeline (where the status says it is from). */
    static GroupHomeActivity salesFromItsStatus(HomeFragmentActivity home) {
        ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        int row = waitForRow(timeline, "The quarter's targets are in the group's files.");
        // The status row is built from the adapter and its from label clicked; the label opens the
        // group the status was posted in.
        timeline.getAdapter().getView(row, null, timeline).findViewById(R.id.timeline_item_tv_from).performClick();
        return open(GroupHomeActivity.class, nextScreen(home, 2000));
    }

    @Test
    public void openAGroupFromItsStatusWithItsStatusesAndMembers() {
        GroupHomeActivity sales = salesFromItsStatus(loginToHome("alice@demo.example", "alice123"));
        // Page 0 of the group home lists the group's statuses, with the seeded one among them.
        waitForRow(listOnPage(sales, 0, R.id.lv_task), "The quarter's targets are in the group's files.");
        tapTab(sales, 2);
        waitForRow((ListView) sales.findViewById(R.id.group_members_lv), "Carol Zhang");
    }

    @Test
    public void theFanMenuOverAGroupOpensAgainAfterTheBackKeyClosedIt() {
        GroupHomeActivity sales = salesFromItsStatus(loginToHome("alice@demo.example", "alice123"));
        // The test builds the menu itself over the activity's content view instead of tapping a
        // screen button.
        MiddleMenu menu = new MiddleMenu(sales, sales.findViewById(android.R.id.content));
        // Two rounds: the second show must bring the buttons out again after the back key closed
        // the first.
        for (int shown = 0; shown < 2; shown++) {
            menu.show();
            // Lets one second of queued and delayed main-looper work run before the buttons are
            // checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals("the menu's buttons are out", View.VISIBLE, popup.getContentView().findViewById(100).getVisibility());
            View window = popup.getContentView().getRootView();
            // Back is sent to the popup's root view as a down then an up event, as a key press
            // arrives; the popup must then no longer be showing.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(popup.isShowing());
        }
    }

    /** Taps a button that acts on the finger's release inside it (down, then up at its middle). */
    static void touch(View button) {
        // laid out where it shows
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The middle is taken from the button's place in the window: a 100 by 40 button at (10,
        // 200) gives (60, 220).
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        // ACTION_DOWN at time 0, then ACTION_UP at time 50 at the same point, so a view that acts
        // when released within its bounds sees a complete tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void writeInAGroupToAMemberOnATopicAndFindItUnderTheTopic() {
        GroupHomeActivity sales = salesFromItsStatus(loginToHome("alice@demo.example", "alice123"));
        ((ViewPager) sales.findViewById(R.id.vp_pager)).getChildAt(0).findViewById(R.id.fab_write).performClick();
        // The write button on the first page shows a popup. Its text entry acts on release, so it
        // is tapped with touch instead of performClick.
        touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_style_text));
        StatusNewAct composer = open(StatusNewAct.class, nextScreen(sales, 5000));
        TimelineTest.type(composer, "Targets met ");
        composer.findViewById(R.id.status_new_operation_mention).performClick();
        // The mention button opens the group member picker, from which carol is chosen.
        GetGroupContactListActivity picker = TimelineTest.openPicker(GetGroupContactListActivity.class, composer);
        ((EditText) picker.findViewById(R.id.txtSearchedit)).setText("car");
        picker.findViewById(R.id.searchBtn).performClick();
        ListView members = (ListView) picker.findViewById(R.id.lv_group_members);
        int carol = waitForRow(members, "Carol Zhang");
        // Only one item row besides headers and footers: carol alone matches "car".
        assertEquals("only the member whose name holds the text", members.getHeaderViewsCount() + 1 + members.getFooterViewsCount(),
                members.getAdapter().getCount());
        tapRow(members, carol);
        picker.findViewById(R.id.finish).performClick();
        // TimelineTest.handBack gives the picker's result to the composer, which puts the mention
        // into the text.
        TimelineTest.handBack(composer, picker);
        EditText content = (EditText) composer.findViewById(R.id.status_new_act_content);
        // The topic part is appended to the current content. The status then reads "Targets met "
        // + "@Carol Zhang " + "#Q2 targets# in the files", so the inserted mention ends with a
        // space.
        TimelineTest.type(composer, content.getText() + "#Q2 targets# in the files");
        composer.findViewById(R.id.btn_top_right).performClick();

        final String text = "Targets met @Carol Zhang #Q2 targets# in the files";
        assertTrue("the server keeps it in the group", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                Map<String, Object> s = TimelineTest.statusWithText(text);
                // The stored status's group_id must equal the Sales group's id, so it is kept in
                // the group, not company-wide.
                return s != null && group("Sales").get("id").equals(s.get("group_id"));
            }
        }));
        waitForRow(listOnPage(sales, 0, R.id.lv_task), text);
        // Tab 1 lists the group's topics, and the topic written between the hashes shows as "Q2
        // targets" without them.
        tapTab(sales, 1);
        ListView topics = listOnPage(sales, 1, R.id.lv_task);
        tapRow(topics, waitForRow(topics, "Q2 targets"));
        TopicTimelineFragmentActivity topic = open(TopicTimelineFragmentActivity.class, nextScreen(sales, 2000));
        // The topic's timeline must list the very status just written.
        waitForRow((ListView) topic.findViewById(R.id.userinfo_timeline_lv), text);
    }

    @Test
    public void searchAGroupAndAskToJoinIt() {
        HomeFragmentActivity home = loginToHome("bob@demo.example", "bob123");
        // no screen of the app opens the group screen's join page: the test opens it with the screen's own starter
        TribeOperatorActivity.start4Add(home);
        final TribeOperatorActivity join = open(TribeOperatorActivity.class, nextScreen(home, 2000));
        ((EditText) join.findViewById(R.id.txtSearchedit)).setText("sal");
        final View search = join.findViewById(R.id.searchBtn);
        // The poll below treats the search button being enabled again as the sign the query has
        // been answered.
        search.performClick();
        assertTrue("the search is answered", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return search.isEnabled();
            }
        }));
        // tv_added on the Sales card is the button asking to join. It then shows the wait_checking
        // text until the group's admin decides.
        final TextView ask = (TextView) waitForCard((RecyclerView) join.findViewById(R.id.lrv_buluo), "Sales")
                .findViewById(R.id.tv_added);
        ask.performClick();
        assertTrue("the request waits for the group's admin", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return join.getString(R.string.wait_checking).equals(ask.getText().toString());
            }
        }));
        // The group's applying list must hold exactly one entry, bob's id.
        assertEquals(Collections.singletonList(user("bob@demo.example").get("id")), group("Sales").get("applying"));
    }

    @Test
    public void aGroupNameWithASpaceIsRefused() {
        HomeFragmentActivity home = loginToHome("alice@demo.example", "alice123");
        home.startActivity(new Intent(home, TribeOperatorActivity.class));
        TribeOperatorActivity create = open(TribeOperatorActivity.class, nextScreen(home, 2000));
        ((EditText) create.findViewById(R.id.et_invite_input_phone)).setText("Design Team");
        create.findViewById(R.id.btn_tribe_create).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(create.getString(R.string.tribe_create_new_name_error), ShadowToast.getTextOfLatestToast());
        // Still one group, the one already in the store: the refused name created nothing on the
        // server.
        assertEquals(1, StandInServer.store().table("group").size());
    }

    /** The list of that id on the screen's page (of a paged screen) at that position. */
    static ListView listOnPage(Activity screen, int page, int id) {
        // Takes the pager's child view at that index and finds the list in it; the cast assumes
        // that view is a ListView.
        return (ListView) ((ViewPager) screen.findViewById(R.id.vp_pager)).getChildAt(page).findViewById(id);
    }

    @Test
    public void openTheCompanyPageFromACompanyStatusWithItsStatusesTopicsAndNotices() {
        HomeFragmentActivity home = loginToHome("alice@demo.example", "alice123");
        ListView timeline = (ListView) home.findViewById(R.id.lv_task);
        int row = waitForRow(timeline, "#Launch# The product launch is on Monday.");
        timeline.getAdapter().getView(row, null, timeline).findViewById(R.id.timeline_item_tv_from).performClick();
        CompanyHomeActivity company = open(CompanyHomeActivity.class, nextScreen(home, 2000));
        ListView statuses = listOnPage(company, 0, R.id.lv_task);
        waitForRow(statuses, "Expense reports are due on Friday.");
        // Looks for the newest company-wide status in alice's network: an empty group_id means the
        // status is in no group, and the larger created value wins.
        Map<String, Object> newest = null;
        for (Map<String, Object> s : StandInServer.store().statuses.values()) {
            if (s.get("network").equals(user("alice@demo.example").get("network")) && "".equals(s.get("group_id"))
                    && (newest == null || (Long) s.get("created") > (Long) newest.get("created"))) {
                newest = s;
            }
        }
        // The first item row below the headers must show that newest status, so the page lists
        // newest first.
        assertEquals("the newest on top", newest.get("text"), label(statuses.getItemAtPosition(statuses.getHeaderViewsCount())));
        // Tab 1 lists the company's topics and tab 2 its notices, each on its own page's list.
        tapTab(company, 1);
        waitForRow(listOnPage(company, 1, R.id.lv_task), "Launch");
        tapTab(company, 2);
        waitForRow(listOnPage(company, 2, R.id.lv_task), "The office is closed on Monday for the holiday.");
    }

    @Test
    public void openAWeChatCommunityFromTheInboxWithItsStatusesAndMembers() {
        WeixinTribeActivity community = communityFromTheInbox(loginToHome("carol@demo.example", "carol123"));
        waitForRow(listOnPage(community, 0, R.id.lv_task), "Welcome to our customer community.");
        tapTab(community, 2);
        // The community's members page uses the same list id as the colleague list.
        ListView members = listOnPage(community, 2, R.id.colleague_all_list);
        tapRow(members, waitForRow(members, "Bob Li"));
        PersonInfoFragmentActivity bob = open(PersonInfoFragmentActivity.class, nextScreen(community, 2000));
        waitForText(bob, R.id.tv_mobile_one, "13800000002");
    }

    @Test
    public void scrollAWeChatCommunitysMembersToTheirSecondPage() {
        // 25 customers are added to the community's network before login, so its members fill more
        // than one page.
        Map<String, Object> customers = StandInServer.store().networkByDomain("democustomers");
        for (int i = 1; i <= 25; i++) {
            StandInServer.store().addUser(customers).put("name", "Customer " + i);
        }
        WeixinTribeActivity community = communityFromTheInbox(loginToHome("carol@demo.example", "carol123"));
        tapTab(community, 2);
        ListView members = listOnPage(community, 2, R.id.colleague_all_list);
        // the first page holds 20: Bob, Carol and 18 customers
        waitForRow(members, "Customer 18");
        // the footer is idle once the first page is in; then the user scrolls to the last row
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Selecting the last member row scrolls to the end of the list, which leads the list to
        // load the next page. With no header, 20 member rows and one footer, the count is 21 and
        // the selection is 19.
        members.setSelection(members.getCount() - members.getFooterViewsCount() - 1);
        // The second page must bring in the members up to Customer 25.
        waitForRow(members, "Customer 25");
    }

    @Test
    public void aWeChatCommunityMemberFoundBySearchOpensAfterARefresh() throws Exception {
        WeixinTribeActivity community = communityFromTheInbox(loginToHome("carol@demo.example", "carol123"));
        tapTab(community, 2);
        final ListView members = listOnPage(community, 2, R.id.colleague_all_list);
        waitForRow(members, "Bob Li");
        final View page = ((ViewPager) community.findViewById(R.id.vp_pager)).getChildAt(2);
        ((EditText) page.findViewById(R.id.txtSearchedit)).setText("Carol");
        // the search looks in the device's copy of the members, stored once the first page is in
        assertTrue("the search finds carol alone", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The search button is pressed again at each poll, because the device copy may not
                // be stored yet at the first press. The poll ends once exactly one item row,
                // counted without headers and footers, is shown.
                page.findViewById(R.id.searchBtn).performClick();
                return members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount() == 1;
            }
        }));
        // the user pulls the found list down: it stays the search's
        final View refresh = page.findViewById(R.id.colleague_all_refresh_layout);
        // WorkTest.pullDown drags the refresh layout down; the wait ends once the layout stops
        // refreshing.
        WorkTest.pullDown(refresh);
        assertTrue("the refresh ends", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return !((PullToRefreshLayout) refresh).isRefreshing();
            }
        }));
        // Carol's row must still be in the list after the refresh, and tapping it must open her
        // profile with her number.
        tapRow(members, waitForRow(members, "Carol Zhang"));
        PersonInfoFragmentActivity carol = open(PersonInfoFragmentActivity.class, nextScreen(community, 2000));
        waitForText(carol, R.id.tv_mobile_one, "13800000003");
    }

    /** The inbox tab's comment in a WeChat community, and the community its origin opens. */
    static WeixinTribeActivity communityFromTheInbox(HomeFragmentActivity home) {
        home.findViewById(R.id.home_tab_inbox).performClick();
        final ListView inbox = (ListView) home.findViewById(R.id.lv_inbox_home);
        // from[0] takes the first row whose txtFrom is visible; the loop stops as soon as it is
        // set. Rows are built fresh from the adapter at each poll.
        final View[] from = new View[1];
        assertTrue("the inbox shows bob's comment and where it was made", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                for (int i = 0; i < inbox.getAdapter().getCount() && from[0] == null; i++) {
                    View item = inbox.getAdapter().getView(i, null, inbox).findViewById(R.id.txtFrom);
                    // A row without a txtFrom, or with it hidden, leaves from[0] null, so the scan
                    // goes on to the next row.
                    from[0] = item != null && item.getVisibility() == View.VISIBLE ? item : null;
                }
                return from[0] != null;
            }
        }));
        from[0].performClick();
        return open(WeixinTribeActivity.class, nextScreen(home, 2000));
    }

    @Test
    public void listTheCompanysWeChatCommunitiesAndAddAColleagueToOne() {
        HomeFragmentActivity home = loginToHome("carol@demo.example", "carol123");
        // no screen of the app opens the list of WeChat communities: the test opens it as the app would
        home.startActivity(new Intent(home, WeixinListActivity.class));
        WeixinListActivity communities = open(WeixinListActivity.class, nextScreen(home, 2000));
        ListView list = (ListView) communities.findViewById(R.id.lv_my_weixin);
        // The row is matched by the community's name.
        tapRow(list, waitForRow(list, "Demo Customers"));
        WeixinTribeActivity community = open(WeixinTribeActivity.class, nextScreen(communities, 2000));

        // carol made the community: its members page offers to add members
        tapTab(community, 2);
        ListView members = listOnPage(community, 2, R.id.colleague_all_list);
        waitForRow(members, "Bob Li");
        // The row with that text is found with WorkTest.waitForRow and tapped; it opens the screen
        // for picking colleagues to add.
        tapRow(members, WorkTest.waitForRow(members, "添加成员"));
        TribeOperatorActivity add = open(TribeOperatorActivity.class, nextScreen(community, 2000));
        ListView colleagues = (ListView) add.findViewById(R.id.nearest_listview);
        tapRow(colleagues, waitForRow(colleagues, "Alice Wang"));
        add.findViewById(R.id.finish).performClick();
        final Map<String, Object> customers = StandInServer.store().networkByDomain("democustomers");
        assertTrue("alice is in the community", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Adding her puts the community network's id into alice's networks set on the
                // server.
                return ((Set<?>) user("alice@demo.example").get("networks")).contains(customers.get("id"));
            }
        }));

        // The list screen is still open beneath. Tapping its row again gives a fresh community
        // screen, whose members must now include alice.
        tapRow(list, waitForRow(list, "Demo Customers"));
        WeixinTribeActivity again = open(WeixinTribeActivity.class, nextScreen(communities, 2000));
        tapTab(again, 2);
        waitForRow(listOnPage(again, 2, R.id.colleague_all_list), "Alice Wang");
    }

    @Test
    public void theStoredCommunitiesReachTheListOnTheMainThread() throws Exception {
        HomeFragmentActivity home = loginToHome("carol@demo.example", "carol123");
        home.startActivity(new Intent(home, WeixinListActivity.class));
        WeixinListActivity first = open(WeixinListActivity.class, nextScreen(home, 2000));
        waitForRow((ListView) first.findViewById(R.id.lv_my_weixin), "Demo Customers");
        assertTrue("the list is kept on the device", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // queryAll reads the device's stored communities; the second opening below depends
                // on those rows being there.
                return new WeixinListDaoHelper().queryAll().size() > 0;
            }
        }));
        first.finish();

        // opened again while the database is busy with another write, so the kept rows come in late
        home.startActivity(new Intent(home, WeixinListActivity.class));
        WeixinListActivity again;
        // Holding DatabaseUtils.DBLock while the screen starts keeps its read of the stored rows
        // waiting, if that read takes the same lock. The rows then only come in after the block
        // ends.
        synchronized (DatabaseUtils.DBLock) {
            again = open(WeixinListActivity.class, nextScreen(home, 2000));
        }
        ListView list = (ListView) again.findViewById(R.id.lv_my_weixin);
        // until the main thread takes them, the list view and its adapter hold the same rows
        for (int i = 0; i < 50; i++) {
            assertEquals(list.getCount(), list.getAdapter().getCount());
            Thread.sleep(20);
        }
        // The stored community must come to be listed in the end.
        waitForRow(list, "Demo Customers");
    }

    /** A small picture, as the gallery or the crop screen leaves it. */
    static void writeJpeg(File file) throws Exception {
        // Writes a blank 64 by 64 bitmap as a JPEG at quality 90; FileOutputStream replaces any
        // file already at that path.
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
