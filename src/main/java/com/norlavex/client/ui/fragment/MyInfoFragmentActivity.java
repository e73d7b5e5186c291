/*
 * Shows one of five profile tabs for a user, titled by the strings in bottoms. initViewValue takes
 * the user from the intent extra or, failing that, from UserPrefs, reads the "position" extra and
 * opens that tab through onMenuItemClick. onMenuItemClick finds each tab's fragment by its title
 * used as the tag, or creates it with arguments, and changeFragment hides the old fragment and
 * shows or adds the new one. The slide direction follows whether the tab index goes up or down.
 */
package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.User;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.Properties;

public class MyInfoFragmentActivity extends SwipeBackFragmentActivity {

	/**
	 * Index into bottoms of the tab on screen; onMenuItemClick passes it as oldPosition before
	 * updating it.
	 */
	int current = 0;

	public static final String USER_WEIBO_BUNDLE = "user_weibo_bundle";
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViewValue();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.myinfo;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		// bottoms is an instance field, so it is already set when this runs from onCreate.
		mTitleBar.setTopTitle(bottoms[current]);
	}

	private void initViewValue() {
		Intent intent = getIntent();
		if (intent != null) {
			mUser = (User) intent.getSerializableExtra(USER_WEIBO_BUNDLE);
		}
		if (mUser == null) {
			mUser = UserPrefs.getUser();
		}

		// "position" must be 0 to 4, because it indexes bottoms directly.
		current = getIntent().getIntExtra("position", 0);
		// On this first call current equals position, so changeFragment gets equal positions and
		// plays no animation; for example position 2 gives (2, 2), and neither branch matches.
		onMenuItemClick(current);

		initTitleBar();
	}

	@Override
	public void changeFragment(int replaceLayoutId, Fragment orgF, Fragment newF,
							   String newFTag, int oldPosition, int newPosition) {
		// Selecting the tab that is already shown gives the same fragment twice and does nothing.
		if (orgF == newF) {
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Moving to a higher index slides the new fragment in from the right, moving to a lower
		// one slides it in from the left, and equal indexes set no animation.
		if (newPosition > oldPosition) {
			ft.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (newPosition < oldPosition) {
			ft.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}

		// Hides the old fragment instead of removing it, so it keeps its state and is shown again
		// when its tab returns.
		if (orgF != null && orgF.isAdded()) {
			ft.hide(orgF);
		}

		if (newF != null) {
			if (newF.isAdded()) {
				ft.show(newF);
			} else {
				// Added with its tag so that getFragment can find it on later tab changes.
				ft.add(replaceLayoutId, newF, newFTag);
			}
		}
		ft.commit();
	}

	@Override
	public Fragment getFragment(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public void addAndShowFragment(int res, Fragment f, String tag) {

		// Put on the back stack, so Back removes it again; the fragments already shown are not
		// hidden.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(res, f, tag);
		ft.addToBackStack(null);
		ft.commit();
	}

	private String[] bottoms = new String[] { "关注", "粉丝", "微博", "话题", "收藏" };
	private String mCurrentFragmentTag;

	public void onMenuItemClick(int position) {

		Fragment orgFragment = getFragment(mCurrentFragmentTag);
		Fragment newFragment = getFragment(bottoms[position]);
		Bundle bundle = new Bundle();
		// A new fragment is built only when none with this tag exists yet.
		if (newFragment == null) {
			switch (position) {
			case 0:
				bundle.putString(Properties.userID, mUser.getId());
				bundle.putString("showWhatUsers",
						"focus_fragment");
				// If newInstance sets arguments, the setArguments call below replaces them with
				// this bundle.
				newFragment = UserInfoRelationshipFragment
						.newInstance("focus_fragment");
				break;
			case 1:
				bundle.putString(Properties.userID, mUser.getId());
				bundle.putString("showWhatUsers",
						"followers_fragment");
				newFragment = UserInfoRelationshipFragment
						.newInstance("followers_fragment");
				break;
			case 2:
				newFragment = new UserInfoTimelineFragment();
				bundle.putSerializable("User", mUser);
				bundle.putInt("Type", UserInfoTimelineFragment.USER_TIMELINE_TYPE_SETTING_INFO);
				break;
			case 3:
				bundle.putString(Properties.userID, mUser.getId());
				newFragment = new UserInfoTopicFragment();
				break;
			case 4:
				newFragment = new UserInfoTimelineFragment();
				bundle.putSerializable("User", mUser);
				bundle.putInt("Type", UserInfoTimelineFragment.USER_TIMELINE_TYPE_FAVOR);
				break;

			}
		}
		// Only a fragment not yet added receives arguments, because an active fragment rejects
		// setArguments; a reused tab keeps its first arguments.
		if (newFragment != null && !newFragment.isAdded()) {
			newFragment.setArguments(bundle);
		}

		changeFragment(R.id.homemain_content_ly_layout, orgFragment, newFragment,
				bottoms[position], current, position);
		// Updated only after changeFragment so that the call still received the old index.
		current = position;
		mTitleBar.setTopTitle(bottoms[current]);
		// Remembered so that the next call can find this fragment as orgFragment.
		mCurrentFragmentTag = bottoms[position];

	}

}
