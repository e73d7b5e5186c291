package com.melvenix.apn;

/**
 * Keeps the push service's connection alive.
 */
public class XmppManager {

    private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

    private final PushService notificationService;

    public XmppManager(PushService notificationService) {
        this.notificationService = notificationService;
    }

    /**
     * Run on each heartbeat: reconnects through the service on its executor, so a dropped
     * connection comes back.
     */
    public void startKeepAliveTask() {
        Log.d(LOGTAG, "startKeepAliveTask()...");
        notificationService.getTaskSubmitter().submit(new Runnable() {
            @Override
            public void run() {
                notificationService.connect();
            }
        });
    }
}
