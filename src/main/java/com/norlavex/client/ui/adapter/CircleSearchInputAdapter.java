/*
 * Lists circles matching typed search input. Each row shows the circle's name with the current key
 * highlighted, plus its participant count. setKey stores the key read at bind time, so a changed
 * key shows only after rows are bound again. Until setKey is called, the key is null.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.ui.view.PartHighLightTextView;
import com.norlavex.client.util.ExpressionUtil;

import java.util.List;

public class CircleSearchInputAdapter extends BaseAdapter {
	private Context context;
	private List<NetworkCircle> networks;
	private String key;

	public CircleSearchInputAdapter(Context context, List<NetworkCircle> networks) {
		this.context = context;
		this.networks = networks;
	}

	public void setList(List<NetworkCircle> networks) {
		this.networks = networks;
	}

	/**
	 * Only stored; rows already on screen keep their old highlighting until they are rebound.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int getCount() {
		return this.networks.size();
	}

	@Override
	public Object getItem(int position) {
		return this.networks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleSearchInputViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_circle_search_input, null);
			holder = new CircleSearchInputViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CircleSearchInputViewHolder) convertView.getTag();
		}
		// The name plus a space is turned into a spannable by ExpressionUtil. The pattern matches
		// the shortest bracketed run without whitespace, e.g. "[smile]" inside "Team[smile]".
		SpannableString spannableString = ExpressionUtil.getExpressionString(context,
				(this.networks.get(position).getName() + " "), "\\[\\S*?\\]", ExpressionUtil.EDITTEXT_SELECTION_NONE).mSpannalbeString;
		// PartHighLightTextView gets both the spannable and the key to mark the matching part of
		// the name.
		holder.tvCompanyName.setKey(spannableString, this.key);
		// A count of zero leaves the description empty instead of showing "0人".
		holder.tvCompanyDesc.setText(this.networks.get(position).getParticipantsNumber() == 0 ? "" :
				(this.networks.get(position).getParticipantsNumber() + "人"));
		return convertView;
	}

	public static class CircleSearchInputViewHolder {
		public PartHighLightTextView tvCompanyName;
		public TextView tvCompanyDesc;

		public CircleSearchInputViewHolder(View view) {
			tvCompanyName = (PartHighLightTextView) view.findViewById(R.id.tv_item_circle_search_input_company_name);
			tvCompanyDesc = (TextView) view.findViewById(R.id.tv_item_circle_search_input_desc);
		}
	}
}
