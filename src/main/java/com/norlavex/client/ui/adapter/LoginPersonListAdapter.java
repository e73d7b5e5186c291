/*
 * Lists earlier login persons by name, each row carrying a delete image. Clicking it calls
 * delLoginUser(position) on the hosting activity, so the adapter must be built with an
 * XauthLoginActivity. Rows are recycled through a CommunityViewHolder stored in the view tag.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.LoginPersonTemp;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

//追加登录历史人列表
public class LoginPersonListAdapter extends ArrayAdapter<LoginPersonTemp> {
	/**
	 * The same list is passed to the ArrayAdapter superclass, so both read one shared list.
	 */
	private List<LoginPersonTemp> mDatas;
	private Activity mContext;

	public LoginPersonListAdapter(Activity context , List<LoginPersonTemp> list) {
		// Resource id 0 because getView inflates its own layout.
		super(context, 0, list);
		this.mDatas = list;
		this.mContext = context;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CommunityViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.loginperson_list_item,
					null);
			holder = new CommunityViewHolder();
			holder.loginPersonTemp = (TextView)convertView.findViewById(R.id.loginPersonName);
			holder.personTempDel = (ImageView) convertView.findViewById(R.id.imgUserFooter);
			convertView.setTag(holder);
		} else {
			holder = (CommunityViewHolder) convertView.getTag();
		}

		holder.loginPersonTemp.setText(mDatas.get(position).name);
		// The listener is replaced on every bind, so a recycled row deletes the entry it now shows
		// rather than the one it was created for.
		holder.personTempDel.setOnClickListener(new View.OnClickListener() {  
			  
            @Override
			public void onClick(View v) {
            	// Records the click for tracing, then has the activity delete the entry at this
            	// position; the cast fails if the activity is not an XauthLoginActivity.
            	NBSEventTrace.onClickEvent(v);
               ((XauthLoginActivity)mContext).delLoginUser(position);
            }  
        });  

		return convertView;
	}

	public static class CommunityViewHolder {
		      public TextView loginPersonTemp;
		      public ImageView personTempDel;
    }
	
}
