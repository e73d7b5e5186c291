/*
 * Checks three things: that parsed Status, User and DirectMessage objects survive a round trip
 * through the data helpers and the content provider, that the JSON constructors read the server's
 * field shapes, and that an error body becomes a code and a mapped message. USER is embedded in
 * STATUS and MESSAGE, so every object parsed carries the same user u1.
 */
package com.norlavex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.DirectMessageHelper;
import com.norlavex.client.dao.MelvenixProvider;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.dao.UserDaoHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.domain.DirectMessage;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.exception.ExceptionCodeMessage;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.network.exception.WeiboException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The database that MelvenixDbBuilder builds, the JSON shapes of the server, and its error body. */
@RunWith(RobolectricTestRunner.class)
public class StorageAndParsingTest {

    static final String USER = "{\"id\":\"u1\",\"name\":\"Alice Wang\",\"screen_name\":\"Alice\","
            + "\"department\":\"Sales\",\"statuses_count\":3,\"friends_count\":2,\"mobiles\":[\"13800000001\"]}";
    /**
     * reply_count is a quoted string here, and update_at carries milliseconds while created_at
     * does not, so both date formats are exercised.
     */
    static final String STATUS = "{\"id\":\"501\",\"text\":\"hello\",\"created_at\":\"Tue Mar 05 08:00:00 GMT 2024\","
            + "\"update_at\":\"Tue Mar 05 09:00:00.000 GMT 2024\",\"reply_count\":\"4\",\"latitude\":0,\"longitude\":0,\"user\":" + USER + "}";
    static final String MESSAGE = "{\"id\":\"m1\",\"thread_id\":\"t1\",\"text\":\"hi there\",\"sender_id\":\"u1\","
            + "\"created_at\":\"Tue Mar 05 08:00:00 GMT 2024\",\"sender\":" + USER + "}";

    @Test
    public void statusUserAndMessageComeBackFromTheDatabase() throws Exception {
        Context context = MelvenixApplication.getContext();
        StatusDataHelper statuses = new StatusDataHelper(context, StatusCategory.friendsTimeline);
        statuses.bulkInsert(Collections.singletonList(new Status(new JSONObject(STATUS))));
        // Reading the status back by id also rebuilds its embedded user, which is why the screen
        // name can be checked.
        Status stored = statuses.query("501");
        assertEquals("hello", stored.getText());
        assertEquals("Alice", stored.getUser().getScreenName());
        // The raw provider query confirms that the helper wrote exactly one row for id 501 at
        // STATUS_CONTENT_URI.
        Cursor cursor = context.getContentResolver().query(MelvenixProvider.STATUS_CONTENT_URI, null,
                "id=?", new String[]{"501"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        UserDaoHelper users = new UserDaoHelper("colleague");
        users.bulkInsert(Collections.singletonList(new User(new JSONObject(USER))));
        assertEquals("Sales", users.query("u1").getDepartment());
        // An id with no row gives null rather than an exception.
        assertNull(users.query("nobody"));

        DirectMessageHelper messages = new DirectMessageHelper();
        // constructDirectMessages turns one message object into the collection that bulkInsert
        // takes.
        messages.bulkInsert(DirectMessage.constructDirectMessages(new JSONObject(MESSAGE)));
        assertEquals("hi there", messages.query("m1", "t1").text);
        // queryAll filters on thread id, so the single message in t1 is found.
        assertEquals(1, messages.queryAll("t1").size());
    }

    @Test
    public void userAndStatusParseTheServerShapes() throws Exception {
        User user = new User(new JSONObject(USER));
        assertEquals("u1", user.getId());
        assertEquals(3, user.getStatusesCount());
        assertEquals("13800000001", user.getMobiles().get(0));
        Status status = new Status(new JSONObject(STATUS));
        assertEquals("4", status.replyCount);
        // 08:00 GMT on 2024-03-05 is 1709625600000 ms, and update_at is one hour later:
        // 1709625600000 + 3600000 = 1709629200000.
        assertEquals(1709629200000L, status.getUpdateAt().getTime());
        assertEquals(1709625600000L, status.getCreatedAt().getTime());
    }

    @Test
    public void serverErrorBodyBecomesTheMappedMessage() {
        // The code comes from the body's "code" field and the status from the constructor's second
        // argument. The message must match the ExceptionCodeMessage entry for 40008, not the
        // body's "message" text.
        WeiboException e = new WeiboException("{\"code\":40008,\"message\":\"no such user\",\"error\":\"not found\"}", 400);
        assertEquals(40008, ExceptionUtil.getWeiboExceptionCode(e));
        assertEquals(400, e.getStatusCode());
        assertEquals(ExceptionCodeMessage.getCodeMsg(40008), ExceptionUtil.getWeiboExceptionMsg(e));
    }
}
