// Stand-in for the Umeng update SDK (discontinued, not served by any registry): a found update.
package com.umeng.update;

public class UpdateResponse {

    public String version;
}
