/*
 * Lists Topic items from the inherited mDatas, showing each name wrapped in # signs and hiding the
 * divider under the last row. The view holder also keeps the topic id, and the name view's tag
 * holds the bare name.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Topic;

public class TopicTimelineAdapter extends ArrayListAdatper<Topic>{

    public TopicTimelineAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemViewHolder h;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.topic_view_item,
                    null);
            h = new ListItemViewHolder();

            h.name = (TextView) convertView.findViewById(R.id.tv_name);
            h.vTopicBottomLine = convertView
                    .findViewById(R.id.v_topic_bottom_line);
            convertView.setTag(h);
        } else {
            h = (ListItemViewHolder) convertView.getTag();
        }
        // Set both ways because a recycled row may still have the visibility from its earlier
        // position; with 5 topics only position 4 hides the line.
        if(position == getCount() -1){//最后一个
        	h.vTopicBottomLine.setVisibility(View.GONE);
        }else{
        	h.vTopicBottomLine.setVisibility(View.VISIBLE);
        }
        
        // The holder keeps the topic id, and the TextView's tag keeps the name without the
        // surrounding # signs.
        h.trend_id = mDatas.get(position).getId();
        h.name.setTag(mDatas.get(position).getName());
        h.name.setText("#" + mDatas.get(position).getName() + "#");
        return convertView;
    }

    public static class ListItemViewHolder {
        public String trend_id;
        public TextView name;
        public View vTopicBottomLine;
    }
}
