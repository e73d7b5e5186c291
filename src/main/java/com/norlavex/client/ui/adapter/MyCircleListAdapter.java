/*
 * Lays two lists of network circles out as one sectioned list for a pinned-header list view.
 * sectionSize maps positions onto the lists: the joined section comes first, then the verifying
 * one, each led by a header row, and a null or empty list takes no rows. getView binds headers and
 * circle rows as two view types. A click on a row either enters a joined circle through
 * enterCircle or opens the details screen of one under review.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.event.SwitchCircleEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.activity.CircleDetailActivity;
import com.norlavex.client.ui.activity.SwitchNetworkActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.view.PinnedHeaderListView;
import com.norlavex.client.util.ActivityIntentTools;

import java.util.List;

/**
 * MyCircleListActivity's list: a "joined" section and an "under review" section, each under a
 * header row. A joined network is entered (switched to); one under review opens its details.
 */
public class MyCircleListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionAdapter {

	private static final int TYPE_SECTION = 0;
	private static final int TYPE_CIRCLE = 1;

	private Activity mActivity;
	private List<NetworkCircle> joinedCircles;
	private List<NetworkCircle> verifyingCircles;
	/**
	 * Handed on to the details screen as INTENT_IS_IN_REGISTER.
	 */
	private boolean isInRegister;

	public MyCircleListAdapter(Activity activity, List<NetworkCircle> joinedCircles,
			List<NetworkCircle> verifyingCircles, boolean isInRegister) {
		this.mActivity = activity;
		this.joinedCircles = joinedCircles;
		this.verifyingCircles = verifyingCircles;
		this.isInRegister = isInRegister;
	}

	/**
	 * Takes both lists by reference and does not redraw; callers follow with notifyDataSetChanged.
	 */
	public void setCircleDatas(List<NetworkCircle> joinedCircles, List<NetworkCircle> verifyingCircles) {
		this.joinedCircles = joinedCircles;
		this.verifyingCircles = verifyingCircles;
	}

	/** Rows of one section: its header plus its circles, or none when it has no circle. */
	private int sectionSize(List<NetworkCircle> circles) {
		return circles == null || circles.size() == 0 ? 0 : circles.size() + 1;
	}

	@Override
	public int getCount() {
		// E.g. 3 joined and 2 verifying circles give 4 + 3 = 7 rows; with no circles at all the
		// list is empty.
		return sectionSize(joinedCircles) + sectionSize(verifyingCircles);
	}

	@Override
	public boolean isSectionHeader(int position) {
		// With 3 joined circles the headers are rows 0 and 4. With nothing joined both tests point
		// at row 0, which is then the verifying header.
		return position == 0 || position == sectionSize(joinedCircles);
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep header rows and circle rows from being recycled into each other, which
		// the casts in getView rely on.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_SECTION : TYPE_CIRCLE;
	}

	/** The section header's title for a header row, the circle for any other row. */
	@Override
	public Object getItem(int position) {
		// Rows below joinedSize belong to the joined section. With 3 joined, row 2 is
		// joinedCircles[1] and row 6 is verifyingCircles[6 - 4 - 1], i.e. verifyingCircles[1].
		int joinedSize = sectionSize(joinedCircles);
		if (position < joinedSize) {
			return position == 0 ? mActivity.getString(R.string.my_circle_section_joined)
					: joinedCircles.get(position - 1);
		}
		return position == joinedSize ? mActivity.getString(R.string.my_circle_section_verifying)
				: verifyingCircles.get(position - joinedSize - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			if (convertView == null) {
				// The cast below needs the section layout's root to be the TextView itself.
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_my_circle_section, parent, false);
			}
			((TextView) convertView).setText((String) getItem(position));
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_my_circle, parent, false);
		}
		final NetworkCircle circle = (NetworkCircle) getItem(position);
		ImageView ivLogo = (ImageView) convertView.findViewById(R.id.iv_my_circle_logo);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_my_circle_name);
		TextView tvUnread = (TextView) convertView.findViewById(R.id.tv_my_circle_unread);
		ImageView ivCurrent = (ImageView) convertView.findViewById(R.id.iv_my_circle_current);

		ImageLoaderUtils.displayImage(circle.getLogo_url(), ivLogo, R.drawable.default_company, false, 12);
		tvName.setText(circle.getName());
		// Only APPLY_JOIN_ALREADY counts as joined; every other status takes the under-review path
		// for the badge and the click.
		final boolean joined = circle.getApply_status() == NetworkCircle.APPLY_JOIN_ALREADY;
		// The current circle is the joined one whose id matches the current network id, ignoring
		// case; a null id never matches.
		final boolean current = joined && circle.getId() != null
				&& circle.getId().equalsIgnoreCase(RuntimeConfig.getCurrentNetworkId());
		ivCurrent.setVisibility(current ? View.VISIBLE : View.GONE);
		if (joined && circle.message_count > 0) {
			// Counts above 99 are capped: 150 unread reads "99+", while 42 reads "42".
			tvUnread.setText(circle.message_count > 99 ? "99+" : String.valueOf(circle.message_count));
			tvUnread.setVisibility(View.VISIBLE);
		} else {
			tvUnread.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row captures its present circle and
		// flags.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (joined) {
					enterCircle(circle, current);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable(CircleDetailActivity.INTENT_CIRCLE_DETAIL, circle);
					bundle.putBoolean(CircleDetailActivity.INTENT_IS_IN_REGISTER, isInRegister);
					ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity,
							CircleDetailActivity.class, bundle);
				}
			}
		});
		return convertView;
	}

	/**
	 * The current network just goes back home. Another one is switched to: a running home screen
	 * switches on SwitchCircleEvent, otherwise the switch screen is started here.
	 */
	private void enterCircle(NetworkCircle circle, boolean current) {
		// A running home screen switches itself on SwitchCircleEvent; tapping the current circle
		// posts nothing and only closes this screen.
		if (HomeFragmentActivity.mHomeFragmentActivity != null) {
			if (!current) {
				EventBusHelper.post(new SwitchCircleEvent(circle));
			}
		} else {
			// Without a home screen, SwitchNetworkActivity gets the circle and its id directly.
			Intent intent = new Intent(mActivity, SwitchNetworkActivity.class);
			intent.putExtra(SwitchNetworkActivity.NETWORK, circle);
			intent.putExtra(SwitchNetworkActivity.NETWORK_ID, circle.getId());
			mActivity.startActivity(intent);
		}
		// This screen closes on every path.
		mActivity.finish();
	}
}
