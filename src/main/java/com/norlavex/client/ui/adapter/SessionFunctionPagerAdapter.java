/*
 * Supplies function buttons from an insertion-ordered map of label to drawable resource id, one
 * button per entry. Each button is created in code with a shared text color state list and with a
 * font size and drawable padding read from dimension resources, and is tagged with its position.
 * Clicks pass through the adapter's onClick to the supplied listener, which can be replaced later.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.norlavex.client.R;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.LinkedHashMap;

/**
 * 聊天界面，功能按钮的adapter
 */
public class SessionFunctionPagerAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * This map's iteration order sets each button's position.
	 */
	private LinkedHashMap<String, Integer> mHashMap;

	private Activity mActivity;

	private View.OnClickListener mOnClickListener;
	
	private ColorStateList mColorStateList;
	
	public SessionFunctionPagerAdapter(Activity ctx,LinkedHashMap<String , Integer> data , View.OnClickListener clickListener){
		mActivity = ctx;
		mHashMap = data;
		mOnClickListener = clickListener;
		final int normal = mActivity.getResources().getColor(R.color.session_message_function_text_normal);
		final int press = mActivity.getResources().getColor(R.color.session_message_function_text_press);
		// Built once from the normal and press colors and shared by every button.
		mColorStateList = Utils.getColorStateList(press, press, normal, normal);
	}

	public void setOnClickListener(View.OnClickListener clickListener){
		mOnClickListener = clickListener;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; clicks identify a button by its position tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup group) {
		Button view = null;
		if (convertView == null) {
			view = new Button(mActivity);
			view.setBackgroundResource(0);

			view.setOnClickListener(this);

			view.setPadding(0, 0, 0, 0);
			view.setTextColor(mColorStateList);
			TypedValue outValue = new TypedValue();
			// getValue is called with resolveRefs true; complexToFloat returns the raw number,
			// which setTextSize(float) applies in sp.
			mActivity.getResources().getValue(R.dimen.common_font_pt_12, outValue, true);
			view.setTextSize(TypedValue.complexToFloat(outValue.data));
			mActivity.getResources().getValue(R.dimen.session_message_item_paddingBottom, outValue, true);
			// The cast truncates, e.g. 4.5 becomes 4 pixels.
			view.setCompoundDrawablePadding((int) TypedValue.complexToFloat(outValue.data));

		} else {
			view = (Button) convertView;
		}
		int i = 0;
		// Walks the keys up to the position, so the label and its drawable always come from the
		// same entry.
		for (Object elem : mHashMap.keySet()) {
			if (i == postion) {
				view.setText((String) elem);
				view.setCompoundDrawablesWithIntrinsicBounds(
						null,
						mActivity.getResources()
								.getDrawable(mHashMap.get(elem)), null, null);
				break;
			}
			i = i + 1;
		}
		// The position tag tells the click listener which function was pressed.
		view.setTag(postion);
		return view;
	}

	@Override
	public int getCount() {
		return mHashMap.size();
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
	}
}
