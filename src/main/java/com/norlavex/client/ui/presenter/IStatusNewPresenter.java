/*
 * Callbacks that deliver initial content with its group ID, and location status updates.
 */
package com.norlavex.client.ui.presenter;

public interface IStatusNewPresenter {
    public void initDatasCompleted(String content,String groupId);

    public void updateLocation(int status, String featureName);
}
