package com.norlavex.client.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.CommonSession;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.ui.adapter.SessionAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * Chat list controller: holds the messages grouped by time (key = time of the group's first
 * message), shows them through a SessionAdapter, loads older messages when the list is dragged at
 * its top and polls for new ones once startListenData has run.
 */
public class SessionListBuilder implements AbsListView.OnScrollListener {

    /** Messages further apart than this from a group's key start a new group. */
    private static final long GROUP_SPAN = 10l * 60l * 1000l;
    /** Time between two loadNewMsg polls. */
    private static final long POLL_INTERVAL = 10 * 1000;

    public ListView lvSessionListView;
    public SessionAdapter mSessionAdapter;
    /** Shared with the screens; every read and change holds its lock. */
    public final TreeMap<Long, ArrayList<CommonSession>> mSessionMessagesTreeMap = new TreeMap<Long, ArrayList<CommonSession>>();

    private SessionListBuilderEvent mEvent;
    /** Spinner row at the top while older messages load. */
    private LoadingFooter mLoadingHeader;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mHasMore = true;
    private boolean mRefreshing = false;
    private boolean mListening = false;
    private int mScrollState = SCROLL_STATE_IDLE;

    private Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mListening) {
                return;
            }
            mEvent.loadNewMsg();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public SessionListBuilder(Activity activity, ListView listView,
            SessionAdapter.OnSessionEventListener listener, SessionListBuilderEvent event) {
        this(activity, listView, null, listener, event);
    }

    public SessionListBuilder(Activity activity, ListView listView, ArrayList<View> headers,
            SessionAdapter.OnSessionEventListener listener, SessionListBuilderEvent event) {
        lvSessionListView = listView;
        mEvent = event;

        mLoadingHeader = new LoadingFooter(activity);
        // Headers go in before setAdapter.
        lvSessionListView.addHeaderView(mLoadingHeader.getView(), null, false);
        if (headers != null) {
            for (View header : headers) {
                lvSessionListView.addHeaderView(header);
            }
        }

        mSessionAdapter = new SessionAdapter(activity);
        mSessionAdapter.setOnSessionEventListener(listener);
        mSessionAdapter.setSessionMessage(mSessionMessagesTreeMap);
        lvSessionListView.setAdapter(mSessionAdapter);
        lvSessionListView.setOnScrollListener(this);
    }

    public void initMsgListData() {
        mEvent.initMsgListData();
    }

    /**
     * After the first load: older messages load when the list is dragged at its top, and new ones
     * are polled every POLL_INTERVAL until recycle.
     */
    public void startListenData() {
        if (mListening) {
            return;
        }
        mListening = true;
        mHandler.postDelayed(mPollRunnable, POLL_INTERVAL);
    }

    public void recycle() {
        mListening = false;
        mHandler.removeCallbacks(mPollRunnable);
        lvSessionListView.setOnScrollListener(null);
        SessionMsgBodyViewBuilder.getBuilder().clearCache();
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void beginRefresh() {
        beginRefresh(false);
    }

    /**
     * newData false shows the spinner row at the top (older messages are on their way).
     */
    public void beginRefresh(boolean newData) {
        mRefreshing = true;
        if (!newData) {
            mLoadingHeader.setState(LoadingFooter.State.Loading);
        }
    }

    /**
     * Ends a load and shows the data. bottom scrolls to the last row; keepPosition keeps the row
     * that was first on screen in place after older rows were put above it.
     */
    public void finishRefresh(boolean bottom, boolean keepPosition) {
        mRefreshing = false;
        mLoadingHeader.setState(LoadingFooter.State.Idle);
        if (keepPosition) {
            int first = lvSessionListView.getFirstVisiblePosition();
            View child = lvSessionListView.getChildAt(0);
            int top = child == null ? 0 : child.getTop();
            int added = mSessionAdapter.notifyDataChanged();
            if (added > 0) {
                lvSessionListView.setSelectionFromTop(first + added, top);
            }
        } else {
            mSessionAdapter.notifyDataSetChanged();
            if (bottom) {
                localBottom(false);
            }
        }
    }

    public void finishRefreshlocalBottom(boolean smooth) {
        mRefreshing = false;
        mLoadingHeader.setState(LoadingFooter.State.Idle);
        localBottom(smooth);
    }

    /**
     * Shows the current data and moves to the last row, scrolling when smooth.
     */
    public void localBottom(boolean smooth) {
        mSessionAdapter.notifyDataSetChanged();
        int last = lvSessionListView.getCount() - 1;
        if (smooth) {
            lvSessionListView.smoothScrollToPosition(last);
        } else {
            lvSessionListView.setSelection(last);
        }
    }

    public boolean isLastItemVisiable() {
        return lvSessionListView.getLastVisiblePosition() >= lvSessionListView.getCount() - 1;
    }

    /**
     * Puts sessions into their time groups; order sorts each group touched. May run off the main
     * thread: the list shows the change at the next notify.
     */
    public void addSessionData(ArrayList<CommonSession> list, boolean order) {
        synchronized (mSessionMessagesTreeMap) {
            ArrayList<Long> touched = new ArrayList<Long>();
            for (CommonSession session : list) {
                Long key = mSessionMessagesTreeMap.floorKey(session.mCreate);
                if (key == null || Math.abs(session.mCreate - key) > GROUP_SPAN) {
                    key = session.mCreate;
                    mSessionMessagesTreeMap.put(key, new ArrayList<CommonSession>());
                }
                mSessionMessagesTreeMap.get(key).add(session);
                if (!touched.contains(key)) {
                    touched.add(key);
                }
            }
            if (order) {
                for (Long key : touched) {
                    sortSessions(mSessionMessagesTreeMap.get(key));
                }
            }
        }
    }

    /**
     * Oldest first.
     */
    public void sortSessions(ArrayList<CommonSession> sessions) {
        Collections.sort(sessions, new Comparator<CommonSession>() {
            @Override
            public int compare(CommonSession lhs, CommonSession rhs) {
                return lhs.mCreate < rhs.mCreate ? -1 : (lhs.mCreate == rhs.mCreate ? 0 : 1);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        checkLoadOld(view.getFirstVisiblePosition());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        checkLoadOld(firstVisibleItem);
    }

    /**
     * Only a drag by the user at the top row asks for older messages.
     */
    private void checkLoadOld(int firstVisibleItem) {
        if (mListening && mHasMore && !mRefreshing && mScrollState != SCROLL_STATE_IDLE
                && firstVisibleItem == 0) {
            mEvent.loadOldMsg();
        }
    }

    /**
     * A new outgoing message of mine, not yet sent: mId is its creation time, as the screens look
     * it up.
     */
    private static CommonSession createDefaultSession(String threadId) {
        CommonSession session = new CommonSession();
        session.mCreate = System.currentTimeMillis();
        session.mId = String.valueOf(session.mCreate);
        session.mThreadID = threadId;
        session.mType = CommonSession.MessageType.ME;
        session.mUser = RuntimeConfig.getUser();
        session.mUnread = false;
        session.mMsgState = 1;
        return session;
    }

    public static CommonSession createDefaultSessionText(String text, String threadId) {
        CommonSession session = createDefaultSession(threadId);
        session.mText = text;
        session.mAttachmentType = 1;
        return session;
    }

    public static CommonSession createDefaultSessionPhoto(String path, String threadId) {
        CommonSession session = createDefaultSession(threadId);
        Picture picture = new Picture();
        picture.original_pic = path;
        picture.bmiddle_pic = path;
        picture.thumbnail_pic = path;
        picture.fileName = new File(path).getName();
        session.mPhotos = new ArrayList<Picture>(1);
        session.mPhotos.add(picture);
        session.mText = "分享图片";
        session.mAttachmentType = 1 | 0x10;
        return session;
    }

    public static CommonSession createDefaultSessionVideo(String path, String thumbPath, String threadId) {
        CommonSession session = createDefaultSession(threadId);
        Attachment attachment = new Attachment();
        attachment.setUrl(path);
        attachment.setThumbUrl(thumbPath);
        attachment.setFileName(new File(path).getName());
        attachment.setFileSize(new File(path).length());
        session.mAttachments = new ArrayList<Attachment>(1);
        session.mAttachments.add(attachment);
        session.mText = "分享视频";
        session.mAttachmentType = 1 | 8;
        return session;
    }

    public static CommonSession createDefaultSessionLocation(String featureName, double lat, double lon,
            String threadId) {
        CommonSession session = createDefaultSession(threadId);
        session.mLat = lat;
        session.mLon = lon;
        session.mFeatureName = featureName;
        session.mText = "分享位置";
        session.mAttachmentType = 1 | 0x20;
        return session;
    }

    /**
     * filePath is the recording (the recorder's folder dir plus fileName); the send uploads it.
     */
    public static CommonSession createDefaultSessionVoice(String dir, String fileName, String filePath,
            Long time, String threadId) {
        CommonSession session = createDefaultSession(threadId);
        Attachment attachment = new Attachment();
        attachment.setFileName(fileName);
        attachment.setUrl(filePath);
        attachment.setFileTime(time);
        attachment.setFileSize(new File(filePath).length());
        session.mAttachments = new ArrayList<Attachment>(1);
        session.mAttachments.add(attachment);
        session.mText = "分享语音";
        session.mAttachmentType = 1 | 2;
        return session;
    }

    public interface SessionListBuilderEvent {
        /** First load of the list. */
        void initMsgListData();

        /** The list was dragged at its top. */
        void loadOldMsg();

        /** Poll for messages newer than the shown ones. */
        void loadNewMsg();
    }
}
