package com.norlavex.client.ui.fragment;

/**
 * Source of a user's details for UserInfoDaoHelper.updateData.
 */
public class UserInfoDao {

    public UserInfoDao() {
    }
}
