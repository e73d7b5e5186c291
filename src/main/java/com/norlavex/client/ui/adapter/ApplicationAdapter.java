/*
 * Supplies a ListView with rows for a list of AppContent items, each row showing a name, an icon
 * and an indicator icon. It also gives AnimationBaseAdapter the animation for rows entering. The
 * same list goes to the base constructor and to appListDatas, which the count, item and row
 * methods read. The init overrides return a linear interpolator, a 300 ms duration and a 100 ms
 * start delay. getRowView reuses inflated rows through an AppHolder kept in each row's tag.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.animation.BaseAnimator;
import com.norlavex.client.animation.attention.SwingRightInAnimator;
import com.norlavex.client.domain.AppContent;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.baseadapter.AnimationBaseAdapter;
import com.norlavex.client.util.StringUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * 应用列表Adapter
 *
 */
public class ApplicationAdapter extends AnimationBaseAdapter {

	/**
	 * Caches a row's three child views so that reused rows skip findViewById.
	 */
	public class AppHolder {
		public TextView appName;
		public ImageView appIcon;
		public ImageView vector;
	}

	private Context mContext;

	private ArrayList<AppContent> appListDatas;


	public ApplicationAdapter(Context context, ListView listView, ArrayList<AppContent> list) {
		super(context, listView, list);
		mContext = context;
		appListDatas = list;
	}

	/**
	 * Swaps the list that getCount, getItem and getRowView read. No change notice is sent, so
	 * callers must notify the adapter for the list to redraw.
	 */
	public void setDataSet(ArrayList<AppContent> list) {
		this.appListDatas = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list gives zero rows.
		return appListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return appListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an item's ID changes whenever items before it are
		// added or removed.
		return position;
	}


	@Override
	protected Interpolator initInterpolator() {
		return new LinearInterpolator();
	}

	@Override
	protected long initAnimDuration() {
		return 300;
	}

	@Override
	protected long initStartDelay() {
		return 100;
	}

	@Override
	protected AnimPlayer initAnimation(final View view, int position) {

		// Before the SwingRightInAnimator plays, the reset hook shifts the captured row right by
		// the inherited width value, so the row enters from that offset.
		return AnimPlayer.with(mContext, SwingRightInAnimator.class)
				.originStatus(new BaseAnimator.OriginStatus() {
					@Override
					public void reset(View target) {
						ViewHelper.setTranslationX(view, width);
					}
				});

	}


	@Override
	protected View getRowView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AppHolder holder;
		// Only a new row gets inflated and given a holder; a recycled row takes its holder back
		// from the tag.
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.user_list_item, null);
			holder = new AppHolder();
			holder.appName = (TextView) v.findViewById(R.id.userName);
			holder.appIcon = (ImageView) v.findViewById(R.id.portrait_icon);
			holder.vector = (ImageView) v.findViewById(R.id.common_vector_btn);
			v.setTag(holder);
		} else {
			holder = (AppHolder) v.getTag();
		}
		// A null item, an empty name or an empty icon URL leaves whatever a recycled row last
		// showed in that slot.
		if (appListDatas.get(position) != null) {
			final String appNameDatas = appListDatas.get(position).getAppName();
			String iconUrl = appListDatas.get(position).getIconUrl();
            if (StringUtils.hasText(appNameDatas)){
                holder.appName.setText(appNameDatas);
            }
            if (StringUtils.hasText(iconUrl)) {
                ImageLoaderUtils.displayImage(iconUrl, holder.appIcon, R.drawable.app_img_app_normal);
            }
            // The indicator is made visible for every non-null item.
            holder.vector.setVisibility(View.VISIBLE);

		}
		return v;
	}

}
