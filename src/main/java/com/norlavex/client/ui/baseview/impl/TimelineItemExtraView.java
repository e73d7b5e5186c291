/*
 * Fills a recycled timeline row from a MsgExtra: sender and content text, optional forwarded text
 * with a separator, a source label for the SINA site, and at most one photo. The photo comes from
 * the message's own image fields or, failing that, the forwarded ones. The ifInTimelineList flag,
 * set before getDataView, picks the smaller thumbnail URL or the middle URL. Tapping the photo
 * hands the matching original URL to onImageClick, which opens MultiImagesFrameActivity.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.domain.MsgExtra;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.activity.MultiImagesFrameActivity;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

public class TimelineItemExtraView extends
		BaseDataView<MsgExtra, TimelineItemExtraHolderItem> {

	/**
	 * Defaults to true, so thumbnail URLs load unless a caller passes false to the setter, which
	 * switches loading to the middle URLs.
	 */
	private boolean ifInTimelineList = true;

	public TimelineItemExtraView(Context ctx, View convertView,
			int currentLayoutId) {
		super(ctx, convertView, currentLayoutId);
	}

	public void setIfInTimelineList(boolean ifInTimelineList) {
		this.ifInTimelineList = ifInTimelineList;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineItemExtraHolderItem(convertView);
	}

	@Override
	public View getDataView(final MsgExtra msgExtra) {

		// With no properties the whole row is hidden, and no text, image or listener is bound.
		if (msgExtra.properties != null) {
			String msg_content = msgExtra.properties.senderName + ": "
					+ msgExtra.properties.content;

			viewHolder.itemViews.tvContent.setText(msg_content);

			// Only a non-empty forwardedContent, as judged by Utils.isEmptyString, shows the
			// forwarded text and separator; a forwarded sender name alone keeps them hidden.
			boolean hasForwarded = false;

			if (!Utils.isEmptyString(msgExtra.properties.forwardedContent)){
				hasForwarded = true;
			}
			
			viewHolder.itemViews.tvForwardedContent.setVisibility(hasForwarded ? View.VISIBLE
					: View.GONE);
			viewHolder.itemViews.lvSeparator.setVisibility(hasForwarded ? View.VISIBLE
					: View.GONE);

			
			if(msgExtra.properties!=null&&"SINA".equalsIgnoreCase(msgExtra.properties.site)){
				viewHolder.itemViews.tvFrom.setVisibility(View.VISIBLE);
				viewHolder.itemViews.tvFrom.setText("来自新浪微博");
			}else{
				viewHolder.itemViews.tvFrom.setVisibility(View.GONE);
			}

			// This text is set even while the view is GONE; an empty forward would read like
			// "null: null".
			viewHolder.itemViews.tvForwardedContent
					.setText(msgExtra.properties.forwardedSenderName + ": "
							+ msgExtra.properties.forwardedContent);
			// The message's own image wins over a forwarded one; only middle is tested, yet in
			// list mode the thumbnail field is loaded.
			if (!Utils.isEmptyString(msgExtra.properties.middle)) {
				viewHolder.itemViews.ivPhoto.setVisibility(View.VISIBLE);

				if (ifInTimelineList) {
					ImageLoaderUtils.displayImage(msgExtra.properties.thumbnail,
							viewHolder.itemViews.ivPhoto,
							R.drawable.image_default_pic,
							R.drawable.common_img_forpic_normal);
				} else {
					ImageLoaderUtils.displayImage(msgExtra.properties.middle,
							viewHolder.itemViews.ivPhoto,
							R.drawable.image_default_pic,
							R.drawable.common_img_forpic_normal);

				}
				// The listener is set again on every bind, so a reused row opens the original of
				// the message now shown, not of an earlier one.
				viewHolder.itemViews.ivPhoto
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTrace.onClickEvent(v);
								onImageClick(msgExtra.properties.original);
							}
						});

			} else if (!Utils.isEmptyString(msgExtra.properties.forwardedMiddle)) {
				viewHolder.itemViews.ivPhoto.setVisibility(View.VISIBLE);

				if (ifInTimelineList) {
					ImageLoaderUtils.displayImage(
							msgExtra.properties.forwardedThumbnail,
							viewHolder.itemViews.ivPhoto,
							R.drawable.image_default_pic,
							R.drawable.common_img_forpic_normal);
				} else {
					ImageLoaderUtils.displayImage(
							msgExtra.properties.forwardedMiddle,
							viewHolder.itemViews.ivPhoto,
							R.drawable.image_default_pic,
							R.drawable.common_img_forpic_normal);

				}
				// Same as above, but every URL comes from the forwarded fields.
				viewHolder.itemViews.ivPhoto
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTrace.onClickEvent(v);
								onImageClick(msgExtra.properties.forwardedOriginal);
							}
						});
			} else {
				viewHolder.itemViews.ivPhoto.setVisibility(View.GONE);
			}
		} else {
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Wraps one URL in a one-item Picture list and opens the viewer at index 0; a null URL does
	 * nothing.
	 */
	private void onImageClick(String originalUrl) {
		if (originalUrl != null) {
			ArrayList<Picture> pictures = new ArrayList<Picture>();
			Picture picture = new Picture();
			picture.original_pic = originalUrl;
			pictures.add(picture);
			MultiImagesFrameActivity.launchActivity(ctx,
					pictures, 0);
		}
	}

}
