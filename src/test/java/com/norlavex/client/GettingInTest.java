/*
 * Drives the app's sign-in and onboarding screens under Robolectric against StandInServer: phone
 * and mail registration, forgotten password, WeChat login, links from other apps, phone binding,
 * and joining, creating or switching a company network. setUp restarts the server, clears
 * UserPrefs and replaces the event bus. Each test then clicks through real activities, moving from
 * one to the next with StartAndLoginTest's nextScreen and open and waiting with idleUntil. Codes,
 * mails and texts are read from or written into the server's store tables, so the test plays the
 * user's phone and mailbox. Results are checked on screen through dialogs and toasts, and in the
 * store, where the token the app saved identifies who is logged in.
 */
package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.idleUntil;
import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static com.norlavex.client.StartAndLoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.thirdlogin.WeChatAPI;
import com.norlavex.client.ui.activity.ACT_Goto_Email_View;
import com.norlavex.client.ui.activity.ACT_Registered_Edit_UserInfo;
import com.norlavex.client.ui.activity.AccountsActivity;
import com.norlavex.client.ui.activity.BindPhoneAndWeChatActivity;
import com.norlavex.client.ui.activity.CircleCreateNewActivity;
import com.norlavex.client.ui.activity.CircleDetailActivity;
import com.norlavex.client.ui.activity.CircleInviteRoadActivity;
import com.norlavex.client.ui.activity.CircleInvitedTipsActivity;
import com.norlavex.client.ui.activity.CircleJoinRoadActivity;
import com.norlavex.client.ui.activity.CircleSearchHomeActivity;
import com.norlavex.client.ui.activity.CircleSearchInputActivity;
import com.norlavex.client.ui.activity.EmailFastVerifyActivity;
import com.norlavex.client.ui.activity.EmailVerifyActivity;
import com.norlavex.client.ui.activity.MobileVerifyActivity;
import com.norlavex.client.ui.activity.MyCircleListActivity;
import com.norlavex.client.ui.activity.MyGroupActivity;
import com.norlavex.client.ui.activity.PasswordActivity;
import com.norlavex.client.ui.activity.RegisterEmailActivity;
import com.norlavex.client.ui.activity.StartActivity;
import com.norlavex.client.ui.activity.SwitchNetworkActivity;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.client.ui.fragment.ShareTargetFragmentActivity;
import com.norlavex.client.ui.activity.ThirdAppStartActivity;
import com.norlavex.client.ui.activity.RegisterActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
import com.norlavex.client.wxapi.WXEntryActivity;
import com.norlavex.server.StandInServer;
import com.norlavex.server.WeChatSignIn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Getting in: WeChat login, entry from another app, registration, forgotten password, company networks. */
@RunWith(RobolectricTestRunner.class)
public class GettingInTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        // Clears saved prefs, including the token that many tests look up in the store to tell who
        // is logged in.
        UserPrefs.clear();
        // a login screen of an earlier test would log in again on the forgotten-password event
        StartAndLoginTest.freshEventBus();
    }

    /** The code the server "sent" by SMS to the number, as the user reads it. */
    static String smsCode(String mobile) {
        // Keeps the code of the last matching row in the table's iteration order; returns null
        // when no code went to that number.
        String code = null;
        for (Map<String, Object> c : StandInServer.store().table("vcode").values()) {
            if (mobile.equals(c.get("mobile"))) {
                code = (String) c.get("code");
            }
        }
        return code;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the latest dialog's content, once one shows. */
    static String dialogText() {
        // Dialogs open after a server answer, so this waits; requiring tv_content means only the
        // app's content dialog counts.
        assertTrue("a dialog shows", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_content) != null;
            }
        }));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    /** Login screen, register, phone and password, the code of the SMS: the new account is in and joins a network. */
    /** From the launcher: the login screen's register link. */
    static RegisterActivity registerScreen() {
        // The click only records an intent. nextScreen waits up to 2 s for it, and open turns it
        // into the RegisterActivity that the next steps type into.
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        login.findViewById(R.id.tv_register).performClick();
        return open(RegisterActivity.class, nextScreen(login, 2000));
    }

    /** The register screen, mobile number and password, on to the code screen. */
    static MobileVerifyActivity registerToTheCodeScreen(String mobile, String password) {
        RegisterActivity register = registerScreen();
        type(register, R.id.edit_mobile, mobile);
        // The password goes into edit_phone, the field the register screen reads it from.
        type(register, R.id.edit_phone, password);
        register.findViewById(R.id.btn_register_next).performClick();
        // The 5 s covers the code request to the server; the vcode row it creates is what smsCode
        // reads afterwards.
        return open(MobileVerifyActivity.class, nextScreen(register, 5000));
    }

    /** The code screen's success dialog logs in by itself after 3 s; a user in no network yet goes on to join one. */
    static void registeredAndLoggedIn(MobileVerifyActivity verify, String mobile, String password) {
        // The 15 s covers the success dialog's 3 s auto-login plus its requests. Reaching
        // CircleJoinRoadActivity shows the new account is in no network, and the store must hold
        // the typed password and map the saved token back to this same user.
        open(CircleJoinRoadActivity.class, nextScreen(verify, 15000));
        Map<String, Object> user = StandInServer.store().userByAccount(mobile);
        assertEquals(password, user.get("password"));
        assertEquals(user, StandInServer.store().userByToken(UserPrefs.getToken()));
    }

    @Test
    public void registerByPhoneWithTheSmsCode() {
        MobileVerifyActivity verify = registerToTheCodeScreen("13912345678", "grace123");
        type(verify, R.id.edit_vcode, smsCode("13912345678"));
        verify.findViewById(R.id.btn_verify).performClick();
        registeredAndLoggedIn(verify, "13912345678", "grace123");
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() {
        MobileVerifyActivity verify = registerToTheCodeScreen("13912345679", "henry123");
        String code = smsCode("13912345679");
        // Any code but the real one: 0000, or 1111 when 0000 is the code that was sent, so the
        // wrong-code path is taken.
        type(verify, R.id.edit_vcode, code.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("the verification code is wrong", dialogText());
        // A refused code must not create the account.
        assertEquals(null, StandInServer.store().userByAccount("13912345679"));
    }

    @Test
    public void registerScreenRefusesAShortNumberOrPassword() {
        RegisterActivity register = registerScreen();
        // Ten digits, one short, fails the number check and shows a dialog; the five-character
        // password below fails as a toast instead, and an empty vcode table proves neither attempt
        // reached the server.
        type(register, R.id.edit_mobile, "1391234567");
        type(register, R.id.edit_phone, "grace123");
        register.findViewById(R.id.btn_register_next).performClick();
        assertEquals(register.getString(R.string.tips_mobile_error_detail), dialogText());

        type(register, R.id.edit_mobile, "13912345678");
        type(register, R.id.edit_phone, "gr123");
        register.findViewById(R.id.btn_register_next).performClick();
        assertEquals(register.getString(R.string.circle_register_password_error_short), toastText());
        assertTrue(StandInServer.store().table("vcode").isEmpty());
    }

    /** The latest toast's text, once the main looper has shown it. */
    static String toastText() {
        // Toasts are posted to the main looper, so it is idled first; the result is null when no
        // toast was shown, which the mailbox test relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog's confirm button (the single one, or the one beside cancel). */
    static void confirmDialog() {
        // Called for its wait: it returns only once a content dialog shows.
        dialogText();
        Dialog d = ShadowDialog.getLatestDialog();
        // A one-button dialog shows fl_single_confirm; otherwise the confirm beside cancel is
        // fl_confirm, so whichever is visible decides what is clicked.
        d.findViewById(d.findViewById(R.id.fl_single_confirm).getVisibility() == View.VISIBLE
                ? R.id.fl_single_confirm : R.id.fl_confirm).performClick();
    }

    /** Login screen with the account typed, its forgotten-password link, then next. */
    static AccountsActivity findPassword(XauthLoginActivity login, String account) {
        // Only the login screen's field is filled, and next is clicked on AccountsActivity without
        // typing, so the account reaches it from the login screen.
        type(login, R.id.set_name, account);
        login.findViewById(R.id.tv_find_password).performClick();
        AccountsActivity find = open(AccountsActivity.class, nextScreen(login, 2000));
        find.findViewById(R.id.btn_next).performClick();
        return find;
    }

    /** The password screen after the code screen, the new password twice: the login screen logs in with it. */
    static void newPasswordLogsIn(MobileVerifyActivity verify, XauthLoginActivity login, String mobile, String newPassword) {
        // The new password is typed into both fields. Confirming the success dialog makes the
        // login screen log in, so home is awaited as started from the login activity and not from
        // the password screen.
        PasswordActivity password = open(PasswordActivity.class, nextScreen(verify, 5000));
        type(password, R.id.edit_pwd1, newPassword);
        type(password, R.id.edit_pwd2, newPassword);
        password.findViewById(R.id.btn_finish).performClick();
        confirmDialog();
        open(HomeFragmentActivity.class, nextScreen(login, 15000));
        assertEquals(newPassword, StandInServer.store().userByAccount(mobile).get("password"));
    }

    @Test
    public void forgottenPasswordByPhoneSetsANewOneThatLogsIn() {
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        AccountsActivity find = findPassword(login, "13800000002");
        MobileVerifyActivity verify = open(MobileVerifyActivity.class, nextScreen(find, 5000));
        type(verify, R.id.edit_vcode, smsCode("13800000002"));
        verify.findViewById(R.id.btn_verify).performClick();
        newPasswordLogsIn(verify, login, "13800000002", "newbob456");
        // The old password must now fail; login clears mOauthToken on failure, so null proves it.
        assertNull(BackendCallsTest.login("13800000002", "bob123").mOauthToken);
    }

    @Test
    public void forgottenPasswordRefusesAnAccountThatIsNoMailOrPhone() {
        // "bob" is neither a mail address nor a phone number, so the screen refuses it with a
        // toast and the server gets no code request.
        AccountsActivity find = findPassword(StartAndLoginTest.launchToLogin(), "bob");
        assertEquals(find.getString(R.string.account_wrong_tips), toastText());
        assertTrue(StandInServer.store().table("vcode").isEmpty());
    }

    @Test
    public void forgottenPasswordByMailSendsTheResetMail() {
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        AccountsActivity find = findPassword(login, "carol@demo.example");
        // Two dialogs are confirmed in turn before the screen returns to login; the reset mail is
        // then the first row of the mail table.
        confirmDialog();
        confirmDialog();
        open(XauthLoginActivity.class, nextScreen(find, 2000));
        Map<String, Object> mail = StandInServer.store().table("mail").values().iterator().next();
        assertEquals("carol@demo.example", mail.get("to"));
        assertEquals("reset", mail.get("kind"));
    }

    /** WeChat's app installed, as the login screen looks for it: a launcher activity of its package. */
    static void installWeChat() {
        // Registering a ResolveInfo for WeChat's launcher intent makes the package manager answer
        // the login screen's lookup, so the WeChat button is shown.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mm";
        info.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    @Test
    public void weChatLoginOfABoundAccountReachesHome() {
        installWeChat();
        // WeChatAPI's service calls go to the server's /sns/ path, which knows the authorization
        // code issued below.
        WeChatAPI.setSnsUrl("http://" + StandInServer.HOST + "/sns/");
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        View weChat = login.findViewById(R.id.tv_others_wechat_login);
        assertEquals(View.VISIBLE, weChat.getVisibility());
        weChat.performClick();
        Intent toWeChat = nextScreen(login, 2000);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The click must leave as an intent to WeChat's package asking for the userinfo scope;
        // WeChat itself does not run, and its answer is played below.
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));

        // the user allows the sign-in in WeChat, which hands its code back to the app's entry screen
        Intent answer = new Intent(login, WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", WeChatSignIn.authorize(StandInServer.store(), "Bob on WeChat"));
        // The entry screen is built from the answer intent as WeChat would start it; it must
        // exchange the code with the server and reach home as the account bound to that WeChat
        // user.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        open(HomeFragmentActivity.class, nextScreen(entry, 15000));
        assertEquals(StandInServer.store().userByAccount("bob@demo.example"),
                StandInServer.store().userByToken(UserPrefs.getToken()));
    }

    @Test
    public void weChatLoginWhoseWeChatServiceFailsClosesTheBlankEntryScreen() {
        installWeChat();
        // nothing answers on this port: the access-token request fails
        WeChatAPI.setSnsUrl("http://" + StandInServer.HOST + ":1/sns/");
        // The finally block restores the working address, so the static setting in WeChatAPI does
        // not carry into later tests.
        try {
            XauthLoginActivity login = StartAndLoginTest.launchToLogin();
            login.findViewById(R.id.tv_others_wechat_login).performClick();
            Intent answer = new Intent(login, WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
                    .putExtra("_wxapi_baseresp_errcode", 0)
                    .putExtra("_wxapi_sendauth_resp_token", WeChatSignIn.authorize(StandInServer.store(), "Bob on WeChat"));
            final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            // No error dialog is awaited: the entry screen must finish itself and leave the login
            // screen.
            assertTrue("the entry screen closes back to the login screen", idleUntil(entry::isFinishing));
        } finally {
            WeChatAPI.setSnsUrl("http://" + StandInServer.HOST + "/sns/");
        }
    }

    /** Another app opens a melvenix:// link carrying a token pair. */
    static ThirdAppStartActivity openLink(String host, String query, String[] tokenPair) {
        Uri uri = Uri.parse("melvenix://" + host + "?" + query + "&token=" + Uri.encode(tokenPair[0] + "|" + tokenPair[1]));
        return Robolectric.buildActivity(ThirdAppStartActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    /** The token pair another app holds for the user, got as the app gets one for it; no one logged in then. */
    static String[] otherAppsToken(String account, String password) {
        BackendCallsTest.login(account, password);
        // The third-party token is fetched while the user is logged in, then prefs are cleared so
        // that each link must log in on its own.
        HttpClientKDJsonGetPacket token = CommonBusinessPacket.getThirdToken("YOUR_APP_KEY", "demo");
        assertNull(BackendCallsTest.send(token));
        UserPrefs.clear();
        // optString gives an empty string, not null, for a field that is missing.
        return new String[] { token.mJsonObject.optString("oauth_token"), token.mJsonObject.optString("oauth_token_secret") };
    }

    @Test
    public void otherAppsLinksLogInWithItsTokenAndOpenTheirScreens() {
        String[] pair = otherAppsToken("alice@demo.example", "alice123");

        String demo = StandInServer.store().seeded("network", "1");
        Object[][] links = { { "start", HomeFragmentActivity.class }, { "profile", PersonInfoFragmentActivity.class },
                { "status", TimeLineBodyFragmentActivity.class }, { "share", ShareTargetFragmentActivity.class },
                { "invite", HomeFragmentActivity.class } };
        // Each link opens a new ThirdAppStartActivity with the same pair and the host picks the
        // target screen. Afterwards the saved token must belong to the seeded user, so every link
        // logs in by itself.
        for (Object[] link : links) {
            ThirdAppStartActivity start = openLink((String) link[0], "networkId=" + demo, pair);
            Intent next = nextScreen(start, 15000);
            // The host is the assertion message, so a failing link names itself.
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            assertEquals(StandInServer.store().userByAccount("alice@demo.example"),
                    StandInServer.store().userByToken(UserPrefs.getToken()));
        }
    }

    /** The seeded user who joined through a web invitation and has no phone yet. */
    static Map<String, Object> webInvitedUser() {
        Map<String, Object> dan = null;
        // Scans all users by display name; the last match wins, and null results when no user has
        // that name.
        for (Map<String, Object> u : StandInServer.store().users.values()) {
            dan = "Dan Guo".equals(u.get("name")) ? u : dan;
        }
        return dan;
    }

    /** The web invitation's link, with the token pair it gave, leads a user with no phone to bind one. */
    static BindPhoneAndWeChatActivity bindScreen(Map<String, Object> user) {
        // The token is issued directly from the store, as the web invitation gives one, with no
        // login.
        String[] pair = StandInServer.store().issueToken(user);
        // The invite link carries an app id and the second seeded network; a user with no phone
        // must be sent to the bind screen.
        ThirdAppStartActivity start = openLink("invite", "appId=9803&networkId=" + StandInServer.store().seeded("network", "2"), pair);
        return open(BindPhoneAndWeChatActivity.class, nextScreen(start, 15000));
    }

    @Test
    public void bindScreenRefusesANumberOfOtherThanElevenDigits() {
        BindPhoneAndWeChatActivity bind = bindScreen(webInvitedUser());
        // Ten digits fail the local length check, so a toast shows and no vcode row is created.
        type(bind, R.id.et_bind_phone_and_wechat_number, "1390000000");
        bind.findViewById(R.id.btn_bind_phone_and_wechat_next).performClick();
        assertEquals(bind.getString(R.string.tips_mobile_error_detail), toastText());
        assertTrue(StandInServer.store().table("vcode").isEmpty());
    }

    @Test
    public void webInvitedUserBindsAPhoneAndSeesTheNetwork() {
        Map<String, Object> dan = webInvitedUser();
        BindPhoneAndWeChatActivity bind = bindScreen(dan);
        type(bind, R.id.et_bind_phone_and_wechat_number, "13900000003");
        bind.findViewById(R.id.btn_bind_phone_and_wechat_next).performClick();
        MobileVerifyActivity verify = open(MobileVerifyActivity.class, nextScreen(bind, 5000));
        type(verify, R.id.edit_vcode, smsCode("13900000003"));
        verify.findViewById(R.id.btn_verify).performClick();

        // After the code is accepted the user lands on the network list. dan is the store's own
        // map, so its phone field shows the server's update.
        open(MyCircleListActivity.class, nextScreen(verify, 15000));
        assertEquals("13900000003", dan.get("phone"));
        assertEquals(dan, StandInServer.store().userByToken(UserPrefs.getToken()));
    }

    /** The register screen's e-mail link (hidden on the phone register screen) opens this. */
    static RegisterEmailActivity mailRegisterScreen() {
        // Built directly from an intent with FromType 0, since the link that would open this
        // screen is hidden.
        Intent toMail = new Intent(RuntimeEnvironment.getApplication(), RegisterEmailActivity.class).putExtra("FromType", 0);
        return Robolectric.buildActivity(RegisterEmailActivity.class, toMail).setup().get();
    }

    @Test
    public void mailRegisterScreenRefusesAnAddressThatIsNoMail() {
        RegisterEmailActivity mailScreen = mailRegisterScreen();
        // An address without "@" fails the mail check locally: a dialog shows and no mail row is
        // created.
        type(mailScreen, R.id.edit_mobile, "ivy.demo.example");
        mailScreen.findViewById(R.id.btn_register_next).performClick();
        assertEquals(mailScreen.getString(R.string.tips_email_error_detail), dialogText());
        assertTrue(StandInServer.store().table("mail").isEmpty());
    }

    /** The mail register screen, the address, next: the screen that says the mail is sent. */
    static EmailVerifyActivity mailSent(String email) {
        RegisterEmailActivity mailScreen = mailRegisterScreen();
        type(mailScreen, R.id.edit_mobile, email);
        mailScreen.findViewById(R.id.btn_register_next).performClick();
        return open(EmailVerifyActivity.class, nextScreen(mailScreen, 5000));
    }

    /** Once the registration form has filled in the company of the address's domain. */
    static void formShowsTheCompany(final ACT_Registered_Edit_UserInfo form, final String company) {
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // The form fills the company asynchronously, so the field is polled until it
                // equals the expected name.
                return company.equals(((EditText) form.findViewById(R.id.company)).getText().toString());
            }
        }));
    }

    @Test
    public void registerByMailWithTheMailedLinkStartsLoggedIn() {
        EmailVerifyActivity sent = mailSent("ivy@demo.example");
        sent.findViewById(R.id.btn_goto_email).performClick();
        ACT_Goto_Email_View mailbox = open(ACT_Goto_Email_View.class, nextScreen(sent, 2000));

        // the user follows the activation link of the mail in the mailbox's web view
        Map<String, Object> mail = StandInServer.store().table("mail").values().iterator().next();
        assertEquals("ivy@demo.example", mail.get("to"));
        // The mail's link is handed to the web view's client, as a tap inside the mailbox page
        // would be, and the client opens the registration form.
        WebView web = (WebView) mailbox.findViewById(R.id.wv_detail);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, (String) mail.get("link"));
        ACT_Registered_Edit_UserInfo form = open(ACT_Registered_Edit_UserInfo.class, nextScreen(mailbox, 2000));
        formShowsTheCompany(form, "Norlavex Demo Co");
        type(form, R.id.user_name, "Ivy Chen");
        type(form, R.id.set_passwd, "ivy12345");
        type(form, R.id.re_password, "ivy12345");
        form.findViewById(R.id.next_btn).performClick();

        // Submitting passes through StartActivity, which goes on to home; the new user must be in
        // the first seeded network, the one of the address's domain.
        StartActivity start = open(StartActivity.class, nextScreen(form, 5000));
        open(HomeFragmentActivity.class, nextScreen(start, 15000));
        Map<String, Object> ivy = StandInServer.store().userByAccount("ivy@demo.example");
        assertEquals("ivy12345", ivy.get("password"));
        assertEquals(StandInServer.store().seeded("network", "1"), ivy.get("network"));
    }

    @Test
    public void mailboxOpensTheMailHostWithoutAFailureToast() {
        EmailVerifyActivity sent = mailSent("ivy@demo.example");
        sent.findViewById(R.id.btn_goto_email).performClick();
        ACT_Goto_Email_View mailbox = open(ACT_Goto_Email_View.class, nextScreen(sent, 2000));
        WebView web = (WebView) mailbox.findViewById(R.id.wv_detail);
        // The mailbox loads the mail host of the address's domain, and a null toast means no load
        // failure was reported.
        assertEquals("http://mail.demo.example", shadowOf(web).getLastLoadedUrl());
        assertNull(toastText());
    }

    /** The text of the list's row at that position, once the list shows a row there with that text view. */
    static String rowText(final ListView list, final int position, final int textId) {
        assertTrue("row " + position + " shows", idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                // Rows appear only once the adapter has data and layout has run, so both the child
                // count and the text view are checked before reading; getChildAt counts only the
                // rows laid out on screen.
                return list.getChildCount() > position && list.getChildAt(position).findViewById(textId) != null;
            }
        }));
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString().trim();
    }

    /** From the launcher, the login of a user in no company yet, to the screen the login leads to. */
    static Intent loginOfNewcomer(String phone, String password) {
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        // The returned intent is the screen the login chose for a user in no company; each caller
        // checks which one it is.
        StartAndLoginTest.typeAndLogin(login, phone, password);
        return nextScreen(login, 15000);
    }

    @Test
    public void invitedUserJoinsTheNetworkOnTheInvitationsScreen() {
        // This phone's user has a pending invitation, so login leads to the invitations screen
        // rather than the join road.
        MyGroupActivity invitations = open(MyGroupActivity.class, loginOfNewcomer("13900000001", "erin123"));
        ListView list = (ListView) invitations.findViewById(R.id.lv_new_group);
        assertEquals("Norlavex Labs", rowText(list, 0, R.id.tv_group_name));
        list.getChildAt(0).findViewById(R.id.btn_join_invite).performClick();

        open(MyCircleListActivity.class, nextScreen(invitations, 15000));
        Map<String, Object> erin = StandInServer.store().userByAccount("13900000001");
        assertEquals(StandInServer.store().seeded("network", "2"), erin.get("network"));
        // Joining puts the user in the second seeded network and removes the invitation row.
        assertTrue(StandInServer.store().table("invite").isEmpty());
    }

    @Test
    public void userInNoNetworkAppliesToOneRemindsItsAdminsAndCancels() {
        CircleJoinRoadActivity road = open(CircleJoinRoadActivity.class, loginOfNewcomer("13900000002", "frank123"));
        road.findViewById(R.id.btn_search_and_join).performClick();
        CircleSearchHomeActivity searchHome = open(CircleSearchHomeActivity.class, nextScreen(road, 2000));
        // the search box above the offer to match the phone's contacts
        searchHome.findViewById(R.id.rl_circle_search_tips).findViewById(R.id.txtSearchedit).performClick();
        CircleSearchInputActivity search = open(CircleSearchInputActivity.class, nextScreen(searchHome, 2000));
        EditText key = (EditText) search.findViewById(R.id.et_circle_search_header_input);
        key.setText("demo");
        // The search action runs the same search as the keyboard's search key; rowText then waits
        // for the server's results.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_circle_search_input);
        assertEquals("Norlavex Demo Co", rowText(found, 0, R.id.tv_item_circle_search_input_company_name));
        // Clicking row 0 with id 0 opens that network's detail screen.
        found.performItemClick(found.getChildAt(0), 0, 0);

        CircleDetailActivity detail = open(CircleDetailActivity.class, nextScreen(search, 5000));
        // The description goes with the application and is stored as its message.
        type(detail, R.id.edt_enter_description, "I run the Shanghai office");
        detail.findViewById(R.id.tv_enter_circle).performClick();
        confirmDialog();
        open(MyCircleListActivity.class, nextScreen(detail, 2000));
        Map<String, Object> application = StandInServer.store().table("apply").values().iterator().next();
        assertEquals(StandInServer.store().seeded("network", "1"), application.get("network"));
        assertEquals("I run the Shanghai office", application.get("message"));

        // back on the detail screen, the application waits: remind the admins, then cancel it
        detail.findViewById(R.id.tv_enter_circle).performClick();
        assertEquals(detail.getString(R.string.circle_detail_apply_remind_dialog_tip), dialogText());
        confirmDialog();
        // The reminder row must point at the application's id.
        assertEquals(application.get("id"), StandInServer.store().table("join_remind").values().iterator().next().get("application"));
        detail.findViewById(R.id.tv_cancel_apply).performClick();
        confirmDialog();
        assertTrue(StandInServer.store().table("apply").isEmpty());
        // Cancelling deletes the application and resets the screen: the cancel button is hidden
        // and the enter button gets its original text back.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_cancel_apply).getVisibility());
        assertEquals(detail.getString(R.string.circle_detail_btn_enter_circle), ((TextView) detail.findViewById(R.id.tv_enter_circle)).getText().toString());
    }

    /** The new network's name, create: the tips screen, then its invite button opens the invite road. */
    static CircleInviteRoadActivity createdToItsInviteRoad(CircleCreateNewActivity create, String name) {
        // Creating opens the tips screen, whose invite button leads to the invite road; the caller
        // skips on from there.
        type(create, R.id.edt_enter_name, name);
        create.findViewById(R.id.btn_tribe_create).performClick();
        CircleInvitedTipsActivity tips = open(CircleInvitedTipsActivity.class, nextScreen(create, 5000));
        tips.findViewById(R.id.btn_invite).performClick();
        return open(CircleInviteRoadActivity.class, nextScreen(tips, 2000));
    }

    @Test
    public void userInNoNetworkCreatesOneAndSkipsTheInvitations() {
        CircleJoinRoadActivity road = open(CircleJoinRoadActivity.class, loginOfNewcomer("13900000002", "frank123"));
        road.findViewById(R.id.btn_create_new_circle).performClick();
        CircleCreateNewActivity create = open(CircleCreateNewActivity.class, nextScreen(road, 2000));
        CircleInviteRoadActivity invite = createdToItsInviteRoad(create, "FrankStudio");
        // The top-right button skips inviting and goes home; home then starts
        // SwitchNetworkActivity, which is awaited before the new network's name is checked in the
        // store.
        invite.findViewById(R.id.btn_top_right).performClick();

        HomeFragmentActivity home = open(HomeFragmentActivity.class, nextScreen(invite, 2000));
        open(SwitchNetworkActivity.class, nextScreen(home, 2000));
        Map<String, Object> frank = StandInServer.store().userByAccount("13900000002");
        assertEquals("FrankStudio", StandInServer.store().networks.get(frank.get("network")).get("name"));
    }

    @Test
    public void newNetworkNeedsANameOfLettersAndDigits() {
        CircleJoinRoadActivity road = open(CircleJoinRoadActivity.class, loginOfNewcomer("13900000002", "frank123"));
        road.findViewById(R.id.btn_create_new_circle).performClick();
        CircleCreateNewActivity create = open(CircleCreateNewActivity.class, nextScreen(road, 2000));
        int networks = StandInServer.store().networks.size();
        // The apostrophe and the space break the letters-and-digits rule, so a toast shows and the
        // network count must stay the same.
        type(create, R.id.edt_enter_name, "Frank's studio");
        create.findViewById(R.id.btn_tribe_create).performClick();
        assertEquals(create.getString(R.string.circle_create_new_name_error), toastText());
        assertEquals(networks, StandInServer.store().networks.size());
    }

    @Test
    public void switchingNetworkOnTheMeTabShowsTheOtherTimeline() {
        HomeFragmentActivity home = StartAndLoginTest.loginToHome("alice@demo.example", "alice123");
        home.findViewById(R.id.home_tab_myself).performClick();
        // The Me tab's views appear on the main looper, so it is idled before ll_myself_networks
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ll_myself_networks).performClick();
        MyCircleListActivity circles = open(MyCircleListActivity.class, nextScreen(home, 2000));
        ListView list = (ListView) circles.findViewById(R.id.plv_my_circle_list);
        // the list's header, then the joined section's title and its networks: the current one first
        assertEquals("Norlavex Labs", rowText(list, 3, R.id.tv_my_circle_name));
        list.getChildAt(3).performClick();

        // Switching is started from home, not from the list screen, and leads to a new home for
        // the other network.
        SwitchNetworkActivity switching = open(SwitchNetworkActivity.class, nextScreen(home, 5000));
        HomeFragmentActivity labsHome = open(HomeFragmentActivity.class, nextScreen(switching, 15000));
        final ListView timeline = (ListView) labsHome.findViewById(R.id.lv_task);
        // The timeline fills asynchronously; the adapter is scanned for a Status with the second
        // network's text, and items of other types are skipped.
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                for (int i = 0; i < timeline.getAdapter().getCount(); i++) {
                    Object item = timeline.getAdapter().getItem(i);
                    if (item instanceof com.norlavex.client.domain.Status
                            && "Labs kick-off notes are in the shared wiki.".equals(((com.norlavex.client.domain.Status) item).getText())) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** A SIM of a carrier that the screen knows (China Mobile: 460 00 at the start of its IMSI), with the line's number. */
    static void simWithNumber(String mobile) {
        shadowOf(phone()).setSubscriberId("460001234567890");
        shadowOf(phone()).setLine1Number(mobile);
    }

    static TelephonyManager phone() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** "Can't receive the code", OK: the screen opens the SMS app with the code and the carrier's access number. */
    static Intent textTheCode(MobileVerifyActivity verify) {
        verify.findViewById(R.id.tv_cannot_receive_code).performClick();
        confirmDialog();
        // OK starts the SMS app; the intent must carry the mms-sms type, and its address and
        // sms_body extras are what send reads.
        Intent sms = nextScreen(verify, 5000);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        return sms;
    }

    /** The user sends the text in the SMS app; the carrier delivers it from the line's number to the server. */
    static void send(Intent sms) {
        // Plays the carrier: a new sms row from the SIM's line number to the address with ";"
        // removed, carrying the prefilled body; an address "N;" is stored as "N".
        Map<String, Object> text = StandInServer.store().add("sms");
        text.put("from", phone().getLine1Number());
        text.put("to", sms.getStringExtra("address").replace(";", ""));
        text.put("text", sms.getStringExtra("sms_body"));
    }

    /** Back from the SMS app, the screen asks whether the text went out: yes. */
    static void backFromTheSmsApp(MobileVerifyActivity verify) {
        // Pausing and resuming through Instrumentation acts as the return from the SMS app, which
        // makes the screen ask; confirming answers yes.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(verify);
        android.callActivityOnResume(verify);
        confirmDialog();
    }

    @Test
    public void registerByPhoneTextingTheCodeWhenNoneArrives() {
        simWithNumber("13912345670");
        MobileVerifyActivity verify = registerToTheCodeScreen("13912345670", "jack1234");
        // First round: the text is never sent, so the server reports it missing and the dialog is
        // dismissed; the second round sends it and registration completes.
        textTheCode(verify);
        backFromTheSmsApp(verify);
        assertEquals("your text with the code has not arrived yet", dialogText());
        confirmDialog();

        send(textTheCode(verify));
        backFromTheSmsApp(verify);
        registeredAndLoggedIn(verify, "13912345670", "jack1234");
    }

    @Test
    public void forgottenPasswordByTextingTheCode() {
        simWithNumber("13800000003");
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        // Here the SIM's number is the forgotten account, so the texted code comes from the same
        // number that is being reset.
        MobileVerifyActivity verify = open(MobileVerifyActivity.class, nextScreen(findPassword(login, "13800000003"), 5000));
        send(textTheCode(verify));
        backFromTheSmsApp(verify);
        newPasswordLogsIn(verify, login, "13800000003", "newcarol456");
    }

    @Test
    public void webInvitedUserBindsAPhoneByTextingTheCode() {
        simWithNumber("13900000004");
        Map<String, Object> dan = webInvitedUser();
        BindPhoneAndWeChatActivity bind = bindScreen(dan);
        type(bind, R.id.et_bind_phone_and_wechat_number, "13900000004");
        bind.findViewById(R.id.btn_bind_phone_and_wechat_next).performClick();
        MobileVerifyActivity verify = open(MobileVerifyActivity.class, nextScreen(bind, 5000));
        send(textTheCode(verify));
        backFromTheSmsApp(verify);

        open(MyCircleListActivity.class, nextScreen(verify, 15000));
        assertEquals("13900000004", dan.get("phone"));
    }

    @Test
    public void registerByMailWithTheMailboxPassword() {
        EmailVerifyActivity sent = mailSent("jane@demo.example");
        sent.findViewById(R.id.btn_fast_verify).performClick();
        EmailFastVerifyActivity fast = open(EmailFastVerifyActivity.class, nextScreen(sent, 2000));
        // A wrong mailbox password must give this toast; the right one then opens the registration
        // form with the domain's company.
        type(fast, R.id.edit_email_pwd, "janemail2");
        fast.findViewById(R.id.btn_submit_verify).performClick();
        assertTrue(idleUntil(new StartAndLoginTest.Check() {
            @Override
            public boolean holds() {
                return "the mail account or its password is wrong".equals(ShadowToast.getTextOfLatestToast());
            }
        }));

        type(fast, R.id.edit_email_pwd, "janemail1");
        fast.findViewById(R.id.btn_submit_verify).performClick();
        formShowsTheCompany(open(ACT_Registered_Edit_UserInfo.class, nextScreen(fast, 5000)), "Norlavex Demo Co");
    }

    @Test
    public void userInNoNetworkFindsTheNetworksOfPhoneContacts() {
        // the phone's address book: a colleague of the demo network and someone in no network
        PeopleTest.PhoneContacts.onThePhone(new Object[] {"Carol", "138-0000-0003", 11L, "C"},
                new Object[] {"Gus", "139 0000 0099", 12L, "G"});
        CircleJoinRoadActivity road = open(CircleJoinRoadActivity.class, loginOfNewcomer("13900000002", "frank123"));
        // the first visit matches once the user agrees and sends the numbers; the next sends none, as they
        // went up before, and the server matches the ones it has
        for (int visit = 0; visit < 2; visit++) {
            road.findViewById(R.id.btn_search_and_join).performClick();
            CircleSearchHomeActivity searchHome = open(CircleSearchHomeActivity.class, nextScreen(road, 2000));
            if (visit == 0) {
                searchHome.findViewById(R.id.btn_circle_search_home).performClick();
            }
            ListView list = (ListView) searchHome.findViewById(R.id.lv_circle_search_home);
            // Row 0 is not checked; both the matched network and the matching contact's name are
            // read from row 1.
            assertEquals("Norlavex Demo Co", rowText(list, 1, R.id.tv_item_circle_search_home_company_name));
            assertEquals("Carol Zhang", rowText(list, 1, R.id.tv_circle_user_name));
            // Finishing returns to the road, whose button the next visit clicks again.
            searchHome.finish();
        }
    }
}
