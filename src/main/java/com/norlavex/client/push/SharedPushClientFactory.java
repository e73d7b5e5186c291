/*
 * Chooses the push client for a device and returns a XiaoMiPushClient; deviceInfo and its brand
 * must be non-null because the brand is lowercased.
 */
package com.norlavex.client.push;

import android.content.Context;

public class SharedPushClientFactory {
    private static final String XIAOMI_BRAND = "xiaomi";
    public static BasePushClient createClient(Context context, DeviceInfo deviceInfo) {
        deviceInfo.getBrand().toLowerCase();
        // 不区分品牌，始终使用小米推送
        if(XIAOMI_BRAND.contains(XIAOMI_BRAND)) {
            return new XiaoMiPushClient(context);
        }
        return null;
    }
}
