package com.norlavex.client.ui.fragment;

/**
 * The profile pages screen (following, followers, statuses, topics, favorites) under the name the
 * older "me" tabs, MyselfFragmentNew and MyselfFragmentTemp, start it by. The page to open comes
 * in the "position" extra.
 */
public class MyInfoFragment extends MyInfoFragmentActivity {
}
