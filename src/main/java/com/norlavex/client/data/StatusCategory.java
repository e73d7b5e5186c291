/*
 * Lists the timeline kinds, each paired with a fixed display label; UserPrefs stores the
 * publicTimeline constant's name as its default timeline.
 */
package com.norlavex.client.data;

public enum StatusCategory {

    publicTimeline("首页"), companyTimeline("公司部落"), friendsTimeline("关注"), hotsTimeline("热门"), bulletinTimeline("公告"), companyTopic(
            "话题");

    private String mDisplayName;

    StatusCategory(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

}
