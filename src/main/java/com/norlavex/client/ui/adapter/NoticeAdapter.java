/*
 * Binds a list of Notice objects to reusable notification rows in a list view. getView inflates or
 * reuses a row and caches its child views in a ViewHolder tag. It then fills the time, title,
 * portrait, source label and quoted own message from the notice at that position. Tapping the
 * source label hands the notice to a ComeFromListener registered through setComeFromListener, and
 * tapping the portrait opens the sender's user page. setDataSet only swaps the list reference and
 * does not notify observers, so the list keeps its old rows until the caller triggers a refresh.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Notice;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.Date;
import java.util.List;

/**
 * 消息适配器
 *
 */
public class NoticeAdapter extends BaseAdapter {
	/**
	 * Optional; while it is null, taps on the source label do nothing.
	 */
	private ComeFromListener listener = null;

	public interface ComeFromListener {
		void onClick(Notice notice);
	}

	public Context context;
	private List<Notice> notices;
	private LayoutInflater mLayoutInflater;

	public NoticeAdapter(Context context, List<Notice> anoticeList) {
		this.context = context;
		this.notices = anoticeList;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 重新绑定数据集
	 */
	public void setDataSet(List<Notice> anoticeList) {
		this.notices = anoticeList;
	}

	@Override
	public int getCount() {
		return this.notices.size();
	}

	@Override
	public Object getItem(int i) {
		return notices.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are just positions, so they do not follow a notice when the list changes.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_notice, null);
			holder = new ViewHolder(convertView);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Notice notice = notices.get(position);

		// The time value is turned into a Long and read as milliseconds since the epoch before
		// being shown as a relative date.
		Date date = new Date(Long.valueOf(notice.time));
		holder.tvTime.setText(Utils.getRelativeDate(date));

		// The title is kept to one line and the arrow shown for these rows; otherwise the title
		// may wrap and the arrow is removed from the layout.
		if(!VerifyTools.isEmpty(notice.statusId)){//不为空则表示要跳转
			holder.tvTitle.setSingleLine(true);
			holder.ivArrow.setVisibility(View.VISIBLE);
		} else {
			holder.tvTitle.setSingleLine(false);
			holder.ivArrow.setVisibility(View.GONE);
		}

		if (!VerifyTools.isEmpty(notice.content)) {
			// 如果message内容不为空就显示
			holder.tvTitle.setText(notice.content);
		} else {
			// 这种情况是：您的啾啾获得了新的赞
			String likeFormart = context.getString(R.string.liked_by_someone,notice.userName);
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(likeFormart);
			// The 0.8 size span starts at userName.length() + 1 and runs to the end, e.g. a
			// 4-character name gives the range 5 to the end; it covers the text after the name
			// only when the resource puts the name first followed by one character.
			sb.setSpan(new RelativeSizeSpan(0.8f),notice.userName.length() + 1, likeFormart.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvTitle.setText(sb);
		}
		// Without a portrait URL the default avatar is set directly, which also replaces any image
		// left over from a recycled row.
		if (!VerifyTools.isEmpty(notice.portraitUrl)) {
			String bigUrl = ImageLoaderUtils.getResizeUrl(notice.portraitUrl);
			ImageLoaderUtils.displayImage(bigUrl, holder.ivPortrait, R.drawable.common_img_userpic_normal, false, 12);
		} else {
			holder.ivPortrait.setImageResource(R.drawable.common_img_userpic_normal);
		}
		if (!VerifyTools.isEmpty(notice.network_name)){
			holder.tvFrom.setVisibility(View.VISIBLE);
			// A fresh listener is attached on every bind so it captures this row's notice rather
			// than the one the recycled view showed before.
			holder.tvFrom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					if (listener!=null) {
						listener.onClick(notice);
					}
				}
			});
			// WECHAT shows network_name, COMPANY shows a fixed label, and any other area falls
			// back to group_Name in the same come_from format.
			if (notice.from_area.equals("WECHAT")){
				holder.tvFrom.setText(context.getString(R.string.come_from, notice.network_name));
			} else if (notice.from_area.equals("COMPANY")){
				holder.tvFrom.setText(R.string.come_from_company);
			} else {
				holder.tvFrom.setText(context.getString(R.string.come_from, notice.group_Name));
			}
		} else {
			holder.tvFrom.setVisibility(View.GONE);
		}
		if (!VerifyTools.isEmpty(notice.msgContent)) {
			holder.tvContent.setVisibility(View.VISIBLE);
			// The span covers indices 0 to 2, exactly the two-character prefix before the message,
			// so only that prefix gets the highlight color.
			SpannableStringBuilder sBuilder = new SpannableStringBuilder("我："+notice.msgContent);
			sBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_text_color_zs6_highlight)),
					0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tvContent.setText(sBuilder);
		}else{
			holder.tvContent.setVisibility(View.GONE);
		}

		/** 跳转到个人页面 */
		holder.ivPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Passes the id, name and portrait URL of the notice's sender to the user page.
				ActivityIntentTools.gotoUserInfoActvityFromNotice(context, notice.userId,notice.userName,notices.get(position).portraitUrl);
			}
		});
		return convertView;
	}

	public void setComeFromListener(ComeFromListener listener){
		this.listener = listener;
	}

	/**
	 * Caches the row's child views; one instance lives in the tag of each inflated row.
	 */
	static class ViewHolder {
		ImageView ivPortrait;
		TextView tvTitle;
		TextView tvTime;
		TextView tvContent;
		ImageView ivArrow;
		TextView tvFrom;

		public ViewHolder(View convertView){
			ivPortrait = (ImageView) convertView.findViewById(R.id.iv_item_notice_portrait);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvTime =  (TextView) convertView.findViewById(R.id.tv_item_notice_time);
			tvContent = (TextView) convertView.findViewById(R.id.tv_item_notice_content);
			tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
			ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
		}
	}
}
