/*
 * Sends the app's own request packets through HttpManager's concurrent engine to StandInServer
 * under Robolectric, and checks login, credential verification and the friends timeline end to
 * end. setUp restarts and resets the server before each test and points the app's host at it, so
 * tests do not share data. send blocks the test thread, idling the main looper until the packet's
 * callback has run or 15 s have passed. login installs a consumer and then its token pair on
 * HttpManager, and later packets are signed with that shared state. GettingInTest reuses these
 * static helpers.
 */
package com.norlavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Status;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.packet.HttpClientOauthPacket;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.server.StandInServer;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The app's own packets, sent by HttpManager as the screens send them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    /** Puts a packet on the concurrent engine and idles the main looper until its callback ran. */
    static AbsException send(GJHttpBasePacket packet) {
        // One-element arrays let the anonymous callback set values that this method reads after
        // the loop; done with a null failure means success.
        final AbsException[] failure = new AbsException[1];
        final boolean[] done = new boolean[1];
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(),
                new GJHttpCallBack<GJHttpBasePacket>() {
                    @Override
                    public void onSuccess(int id, GJHttpBasePacket p) {
                        done[0] = true;
                    }

                    @Override
                    public void onFail(int id, GJHttpBasePacket p, AbsException e) {
                        failure[0] = e;
                        done[0] = true;
                    }
                });
        // Callbacks posted to the main looper run only when it is idled, so the loop idles it and
        // yields to the engine's threads until done is set; the 15 s deadline turns a silent
        // server into a failed assertion instead of a hang.
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer from the server", done[0]);
        return failure[0];
    }

    /**
     * Resets the store so each test begins from the seeded data, then makes every later packet
     * address this server.
     */
    static void startServer() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        MelvenixConfiguration.setAppHost(StandInServer.HOST);
    }

    /**
     * A fresh consumer with the app's key and secret means no token from an earlier login signs
     * the oauth packet. On success the returned pair is set on that consumer for later packets; on
     * failure mOauthToken is cleared, so callers can test it for null, as the forgotten-password
     * test does with the old password.
     */
    static HttpClientOauthPacket login(String account, String password) {
        HttpManager.getInstance().setAuthConsumer(
                new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET));
        HttpClientOauthPacket packet = new HttpClientOauthPacket(account, password);
        AbsException e = send(packet);
        if (e == null) {
            HttpManager.getInstance().getAuthConsumer().setTokenWithSecret(packet.mOauthToken, packet.mTokenSecret);
        } else {
            packet.mOauthToken = null;
        }
        return packet;
    }

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @Test
    public void seededUserGetsATokenAndVerifyCredentialsAnswersThatUser() {
        assertNotNull(login("alice@demo.example", "alice123").mOauthToken);
        HttpClientVerifyCredentialsPacket verify = new HttpClientVerifyCredentialsPacket(HttpManager.getInstance().getAuthConsumer());
        assertEquals(null, send(verify));
        assertEquals("Alice Wang", verify.mName);
        assertEquals("demo", verify.mDomain);
    }

    @Test
    public void wrongPasswordGetsThe401ThatTheLoginHandles() {
        HttpManager.getInstance().setAuthConsumer(
                new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET));
        AbsException e = send(new HttpClientOauthPacket("alice@demo.example", "wrong"));
        // The wrong password must fail with status 401, carried on the AbsException that onFail
        // received.
        assertEquals(401, e.getStatusCode());
    }

    @Test
    public void statusInTheServerComesBackInTheFriendsTimeline() throws Exception {
        login("bob@demo.example", "bob123");
        Map<String, Object> alice = StandInServer.store().userByAccount("alice@demo.example");
        String networkId = StandInServer.store().networksOf(alice).get(0).get("id").toString();
        StandInServer.store().addStatus(alice, networkId, "quarterly numbers are in", System.currentTimeMillis());

        // The timeline packet is built for the network set here; "demo" is the domain that the
        // verify test sees for the seeded users.
        HttpManager.getInstance().setNetWork("demo");
        HttpClientKDJsonGetPacket packet = StatusBusinessPacket.friendsTimeline(new Paging(1, 20));
        assertEquals(null, send(packet));
        // The raw JSON array is parsed together with the response code, and the status just added
        // is expected at index 0 of the list.
        List<Status> statuses = Status.listFromJson(packet.mJsonArray, packet.getResponseCode());
        assertEquals("quarterly numbers are in", statuses.get(0).getText());
        // Only the first word of the screen name is compared, so the rest of the display name does
        // not matter; the user's id must also be non-empty.
        assertEquals("Alice", statuses.get(0).getUser().getScreenName().split(" ")[0]);
        assertFalse(statuses.get(0).getUser().getId().isEmpty());
    }
}
