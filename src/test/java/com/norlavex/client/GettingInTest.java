package com.norlavex.client;

import static com.norlavex.client.StartAndLoginTest.idleUntil;
import static com.norlavex.client.StartAndLoginTest.nextScreen;
import static com.norlavex.client.StartAndLoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.ui.activity.CircleJoinRoadActivity;
import com.norlavex.client.ui.activity.MobileVerifyActivity;
import com.norlavex.client.ui.activity.RegisterActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Getting in: WeChat login, entry from another app, registration, forgotten password, company networks. */
@RunWith(RobolectricTestRunner.class)
public class GettingInTest {

    @Before
    public void setUp() throws Exception {
        BackendCallsTest.startServer();
        UserPrefs.clear();
    }

    /** The code the server "sent" by SMS to the number, as the user reads it. */
    static String smsCode(String mobile) {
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
    /** From the launcher: the login screen's register link, mobile number and password, on to the code screen. */
    static MobileVerifyActivity registerToTheCodeScreen(String mobile, String password) {
        XauthLoginActivity login = StartAndLoginTest.launchToLogin();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = open(RegisterActivity.class, nextScreen(login, 2000));
        type(register, R.id.edit_mobile, mobile);
        type(register, R.id.edit_phone, password);
        register.findViewById(R.id.btn_register_next).performClick();
        return open(MobileVerifyActivity.class, nextScreen(register, 5000));
    }

    @Test
    public void registerByPhoneWithTheSmsCode() {
        MobileVerifyActivity verify = registerToTheCodeScreen("13912345678", "grace123");
        type(verify, R.id.edit_vcode, smsCode("13912345678"));
        verify.findViewById(R.id.btn_verify).performClick();

        // the success dialog logs in by itself after 3 s; a user in no network yet goes on to join one
        open(CircleJoinRoadActivity.class, nextScreen(verify, 15000));
        Map<String, Object> user = StandInServer.store().userByAccount("13912345678");
        assertEquals("grace123", user.get("password"));
        assertEquals(user, StandInServer.store().userByToken(UserPrefs.getToken()));
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() {
        MobileVerifyActivity verify = registerToTheCodeScreen("13912345679", "henry123");
        String code = smsCode("13912345679");
        type(verify, R.id.edit_vcode, code.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("the verification code is wrong", dialogText());
        assertEquals(null, StandInServer.store().userByAccount("13912345679"));
    }
}
