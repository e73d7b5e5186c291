/*
 * Looks up, once per row view, the picture, GIF badge, video-play badge and text view of a
 * single-picture timeline attachment layout, and keeps them in package-private fields for the view
 * that binds the data.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class SinglePictureHolderItem extends HolderItemViews {
	ImageView imgContentAttach;
	ImageView iconGif;
	ImageView iconVideoPlay;
	TextView tvVideoTime;
	
	public SinglePictureHolderItem(View convertView) {
		super(convertView);
		imgContentAttach = (ImageView) convertView.findViewById(R.id.timeline_item_single_image_pic);
		iconGif = (ImageView) convertView.findViewById(R.id.timeline_item_single_image_gif);
		iconVideoPlay = (ImageView) convertView.findViewById(R.id.timeline_item_single_image_video);
		// Taken from the id timeline_item_single_image_filesize.
		tvVideoTime = (TextView) convertView.findViewById(R.id.timeline_item_single_image_filesize);
	}

}
