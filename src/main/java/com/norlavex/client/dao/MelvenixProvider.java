/*
 * Routes content URIs to database tables for a content provider that extends BaseProvider and uses
 * the MelvenixDbBuilder database helper. Each of the fifteen paths has a private integer code from
 * 0 to 14, a public content URI and a public MIME type. The static block registers every path name
 * with its code, and matchTable and getType switch on the code that sUriMatcher.match returns for
 * a URI. matchTable turns a URI into a table name and getType turns it into a directory MIME type;
 * both throw IllegalArgumentException for a URI that matches no registered code.
 */
package com.norlavex.client.dao;

import android.net.Uri;

import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseProvider;

/**
 * Content provider mapping each path under the com.norlavex.provider authority to a table name and a
 * MIME type. A path needs four matching pieces: an integer code, an addURI call, a case in
 * matchTable and a case in getType.
 */
public class MelvenixProvider extends BaseProvider {

    private static final String TAG = "MelvenixProvider";

    /**
     * Path forms with a leading slash; the static block registers the same names without it.
     */
    public static final String PATH_STATUS = "/status";
    public static final String PATH_GROUPSTATUS = "/groupstatus";
    public static final String PATH_GROUPS = "/groups";
    public static final String PATH_USER = "/user";
    public static final String PATH_INBOX = "/inbox";
    public static final String PATH_TODO = "/todo";
    public static final String PATH_DRAFT = "/draft";
    public static final String PATH_TOPIC = "/topic";
    public static final String PATH_NETWORK = "/network";
    public static final String PATH_DMTHREAD = "/dmthread";
    public static final String PATH_DM = "/dm";
    public static final String PATH_SIGN = "/sign";
    public static final String PATH_DIRECTMESSAGELION = "/directmessagelion";
    public static final String PATH_PRIVATE_STATUS = "/privatestatus";
    public static final String PATH_NOTICE = "/notice";

    public MelvenixProvider() {
    }

    /**
     * Codes are matched by value in both switches, so each path needs a distinct number; 0 to 14
     * are taken.
     */
    private static final int STATUS = 0;

    /**
     * The last segment, status, is the path name registered under STATUS in the static block.
     */
    public static final Uri STATUS_CONTENT_URI = Uri.parse("content://com.norlavex.provider/status");

    /**
     * Same string as the STATUS case in getType; the constant and the case are separate literals,
     * so a change to one must be repeated in the other.
     */
    public static final String STATUS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.status";

    private static final int GROUPSTATUS = 1;

    public static final Uri GROUPSTATUS_CONTENT_URI = Uri.parse("content://com.norlavex.provider/groupstatus");

    public static final String GROUPSTATUS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.groupstatus";

    private static final int GROUPS = 2;

    public static final Uri GROUPS_CONTENT_URI = Uri.parse("content://com.norlavex.provider/groups");

    public static final String GROUPS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.groups";

    private static final int USER = 3;

    public static final Uri USER_CONTENT_URI = Uri.parse("content://com.norlavex.provider/user");

    public static final String USER_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.user";

    private static final int INBOX = 4;

    public static final Uri INBOX_CONTENT_URI = Uri.parse("content://com.norlavex.provider/inbox");

    public static final String INBOX_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.inbox";

    private static final int TODO = 5;

    public static final Uri TODO_CONTENT_URI = Uri.parse("content://com.norlavex.provider/todo");

    public static final String TODO_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.todo";

    private static final int DRAFT = 6;

    public static final Uri DRAFT_CONTENT_URI = Uri.parse("content://com.norlavex.provider/draft");

    public static final String DRAFT_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.draft";

    private static final int TOPIC = 7;

    public static final Uri TOPIC_CONTENT_URI = Uri.parse("content://com.norlavex.provider/topic");

    public static final String TOPIC_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.topic";

    private static final int NETWORK = 8;

    public static final Uri NETWORK_CONTENT_URI = Uri.parse("content://com.norlavex.provider/network");

    public static final String NETWORK_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.network";

    private static final int DMTHREAD = 9;

    public static final Uri DMTHREAD_CONTENT_URI = Uri.parse("content://com.norlavex.provider/dmthread");

    public static final String DMTHREAD_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.dmthread";

    private static final int DM = 10;

    public static final Uri DM_CONTENT_URI = Uri.parse("content://com.norlavex.provider/dm");

    public static final String DM_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.dm";

    private static final int SIGN = 11;

    public static final Uri SIGN_CONTENT_URI = Uri.parse("content://com.norlavex.provider/sign");

    public static final String SIGN_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.sign";

    private static final int DIRECTMESSAGELION = 12;

    /**
     * The parse call is split across two lines but builds the same kind of URI as the others,
     * ending in the directmessagelion path.
     */
    public static final Uri DIRECTMESSAGELION_CONTENT_URI = Uri
            .parse("content://com.norlavex.provider/directmessagelion");

    /**
     * The subtype keeps the mixed-case spelling DirectMessageLion, and getType returns exactly the
     * same spelling; the same holds for PrivateStatus and Notice below.
     */
    public static final String DIRECTMESSAGELION_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.DirectMessageLion";

    private static final int PRIVATESTATUS = 13;

    public static final Uri PRIVATE_STATUS_CONTENT_URI = Uri.parse("content://com.norlavex.provider/privatestatus");

    public static final String PRIVATE_STATUS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.PrivateStatus";

    private static final int NOTICE = 14;

    public static final Uri NOTICE_CONTENT_URI = Uri.parse("content://com.norlavex.provider/notice");

    public static final String NOTICE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.melvenix.Notice";

    static {
        // Each code given here is the value matchTable and getType switch on; a path registered
        // without a case in those switches reaches their default branch and throws.
        addURI("status", STATUS);
        addURI("groupstatus", GROUPSTATUS);
        addURI("groups", GROUPS);
        addURI("user", USER);
        addURI("inbox", INBOX);
        addURI("todo", TODO);
        addURI("draft", DRAFT);
        addURI("topic", TOPIC);
        addURI("network", NETWORK);
        addURI("dmthread", DMTHREAD);
        addURI("dm", DM);
        addURI("sign", SIGN);
        addURI("directmessagelion", DIRECTMESSAGELION);
        addURI("privatestatus", PRIVATESTATUS);
        addURI("notice", NOTICE);
    }

    @Override
    public BaseDBOpenHelper getDBHelper() {
        // Uses the same MelvenixDbBuilder.getDBHelper() source as the DAO helpers in this package.
        return MelvenixDbBuilder.getDBHelper();
    }

    @Override
    protected String matchTable(Uri uri) {
        String tableName = null;
        // Table names do not always follow the path: status maps to status_timeline, groupstatus
        // to group_status_timeline, user to users and network to networkCircle.
        switch (sUriMatcher.match(uri)) {
            case STATUS:
                tableName = "status_timeline";
                break;
            case GROUPSTATUS:
                tableName = "group_status_timeline";
                break;
            case GROUPS:
                tableName = "groups";
                break;
            case USER:
                tableName = "users";
                break;
            case INBOX:
                tableName = "inbox";
                break;
            case TODO:
                tableName = "todo";
                break;
            case DRAFT:
                // Draft, topic, dmthread, dm and sign all resolve to an empty table name here
                // instead of throwing, while getType still gives them their own MIME types.
                tableName = "";
                break;
            case TOPIC:
                tableName = "";
                break;
            case NETWORK:
                tableName = "networkCircle";
                break;
            case DMTHREAD:
                tableName = "";
                break;
            case DM:
                tableName = "";
                break;
            case SIGN:
                tableName = "";
                break;
            case DIRECTMESSAGELION:
                // The path directmessagelion maps to a table name with underscores,
                // direct_message_lion.
                tableName = "direct_message_lion";
                break;
            case PRIVATESTATUS:
                tableName = "private_status";
                break;
            case NOTICE:
                tableName = "notice";
                break;
            default:
                // Any URI whose match code is not one of the fifteen registered ones, such as an
                // unknown path, ends here with the URI in the message.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return tableName;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        // Returns the same literals as the matching CONTENT_TYPE constants above, all of the
        // vnd.android.cursor.dir kind; each case has to stay in step with its constant.
        switch (sUriMatcher.match(uri)) {
            case STATUS:
                type = "vnd.android.cursor.dir/vnd.melvenix.status";
                break;
            case GROUPSTATUS:
                type = "vnd.android.cursor.dir/vnd.melvenix.groupstatus";
                break;
            case GROUPS:
                type = "vnd.android.cursor.dir/vnd.melvenix.groups";
                break;
            case USER:
                type = "vnd.android.cursor.dir/vnd.melvenix.user";
                break;
            case INBOX:
                type = "vnd.android.cursor.dir/vnd.melvenix.inbox";
                break;
            case TODO:
                type = "vnd.android.cursor.dir/vnd.melvenix.todo";
                break;
            case DRAFT:
                type = "vnd.android.cursor.dir/vnd.melvenix.draft";
                break;
            case TOPIC:
                type = "vnd.android.cursor.dir/vnd.melvenix.topic";
                break;
            case NETWORK:
                type = "vnd.android.cursor.dir/vnd.melvenix.network";
                break;
            case DMTHREAD:
                type = "vnd.android.cursor.dir/vnd.melvenix.dmthread";
                break;
            case DM:
                type = "vnd.android.cursor.dir/vnd.melvenix.dm";
                break;
            case SIGN:
                type = "vnd.android.cursor.dir/vnd.melvenix.sign";
                break;
            case DIRECTMESSAGELION:
                type = "vnd.android.cursor.dir/vnd.melvenix.DirectMessageLion";
                break;
            case PRIVATESTATUS:
                type = "vnd.android.cursor.dir/vnd.melvenix.PrivateStatus";
                break;
            case NOTICE:
                type = "vnd.android.cursor.dir/vnd.melvenix.Notice";
                break;
            default:
                // Every registered code assigns a type and everything else throws, so the method
                // never returns null.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }


}
