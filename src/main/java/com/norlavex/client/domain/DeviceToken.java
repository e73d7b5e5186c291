/*
 * Holds one push registration and cannot change once built. The constructor sets all seven fields,
 * and the class has only getters.
 */
package com.norlavex.client.domain;

/**
 * A device registration for push notices, sent to /client/store_device.json.
 */
public class DeviceToken {

    private boolean alert;
    private boolean sound;
    private boolean badge;
    private String appDeviceToken;
    private String appVersion;
    private String appBuildno;
    /**
     * A product code passed through unchanged, with no check of its value.
     */
    private int product;

    public DeviceToken(boolean alert, boolean sound, boolean badge, String appDeviceToken,
                       String appVersion, String appBuildno, int product) {
        this.alert = alert;
        this.sound = sound;
        this.badge = badge;
        this.appDeviceToken = appDeviceToken;
        this.appVersion = appVersion;
        this.appBuildno = appBuildno;
        this.product = product;
    }

    public boolean getAlert() {
        return alert;
    }

    public boolean getSound() {
        return sound;
    }

    public boolean getBadge() {
        return badge;
    }

    public String getAppDeviceToken() {
        return appDeviceToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppBuildno() {
        return appBuildno;
    }

    public int getProduct() {
        return product;
    }
}
