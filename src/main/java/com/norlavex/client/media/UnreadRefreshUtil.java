package com.norlavex.client.media;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Count;
import com.norlavex.client.event.UnreadChangedEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.service.GetUnreadService;
import com.norlavex.client.util.DebugTool;

/**
 * Fetches the unread counters from the server, keeps them in RuntimeConfig and the prefs cache,
 * and tells the screens through the unread-changed events.
 */
public class UnreadRefreshUtil {

    private static final String TAG = "UnreadRefreshUtil";

    /**
     * First fetch after login or start; with startPolling the GetUnreadService then refreshes the
     * counters periodically.
     */
    public static void startFirstUnread(boolean startPolling) {
        refreshUnread();
        if (startPolling) {
            GetUnreadService.startService(MelvenixApplication.getContext());
        }
    }

    /**
     * All counters (statuses, groups, direct messages, inbox ...) in one request; the reply
     * replaces the held Count.
     */
    public static void refreshUnread() {
        HttpClientKDJsonGetPacket packet = StatusBusinessPacket.getUnreadCountV8(true, true,
                String.valueOf(System.currentTimeMillis()));
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,
                MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int id, HttpClientKDJsonGetPacket packet) {
                        publish(new Count(packet.mJsonObject));
                    }

                    @Override
                    public void onFail(int id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        DebugTool.info(TAG, "unread failed: " + exception.msg);
                    }
                });
    }

    /**
     * Unread count of the message hub, reply {"count":N}; the other counters stay.
     */
    public static void getXtMessageUnread() {
        HttpClientKDJsonGetPacket packet = CommonBusinessPacket.getXtMessageUnread();
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,
                MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int id, HttpClientKDJsonGetPacket packet) {
                        Count count = RuntimeConfig.getCount();
                        count.setXtMessageCount(packet.mJsonObject.optLong("count"));
                        publish(count);
                    }

                    @Override
                    public void onFail(int id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        DebugTool.info(TAG, "xt unread failed: " + exception.msg);
                    }
                });
    }

    private static void publish(Count count) {
        RuntimeConfig.setCount(count);
        UserPrefs.setCacheCount(count);
        // Screens listen to either of the two event classes
        EventBusHelper.post(count.getUnreadChangedEvent());
        EventBusHelper.post(new UnreadChangedEvent(count));
    }
}
