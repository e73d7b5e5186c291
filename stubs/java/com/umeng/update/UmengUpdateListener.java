// Stand-in for the Umeng update SDK (discontinued, not served by any registry): receives the update check result.
package com.umeng.update;

public interface UmengUpdateListener {

    /** statusCode: 0 update found, 1 no update, 2 not on Wi-Fi, 3 timed out. */
    void onUpdateReturned(int statusCode, UpdateResponse updateInfo);
}
