package com.norlavex.client.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.image.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * One picture slot of MultiImageView: the picture with a gif badge or a video mark and size on
 * top of it.
 */
public class SingleImageView extends RelativeLayout {

	private ImageView mImageView;
	private ImageView mGifView;
	private ImageView mVideoView;
	private TextView mVideoSizeView;

	public SingleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.timeline_item_single_image, this);
		mImageView = (ImageView) findViewById(R.id.timeline_item_single_image_pic);
		mGifView = (ImageView) findViewById(R.id.timeline_item_single_image_gif);
		mVideoView = (ImageView) findViewById(R.id.timeline_item_single_image_video);
		mVideoSizeView = (TextView) findViewById(R.id.timeline_item_single_image_filesize);
	}

	public ImageView getImageView() {
		return mImageView;
	}

	/**
	 * Sizes the slot and its picture to w x h. The slot's own params are changed, not replaced, so
	 * its place among the others (the RelativeLayout rules) stays.
	 */
	public void setLayoutParam(int w, int h) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = w;
		lp.height = h;
		setLayoutParams(lp);
		ViewGroup.LayoutParams imageLp = mImageView.getLayoutParams();
		imageLp.width = w;
		imageLp.height = h;
		mImageView.setLayoutParams(imageLp);
	}

	public void setCenterInParent() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImageView.setLayoutParams(lp);
	}

	public void loadImage(String url) {
		ImageLoaderUtils.displayImage(url, mImageView, R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
	}

	public void loadSingleImage(String url) {
		ImageLoaderUtils.displayImage(url, mImageView, R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
	}

	/** The server's 314 px version of the picture. */
	public void loadImage314(String url) {
		loadImage(ImageLoaderUtils.getResizeUrl(url, 314));
	}

	/**
	 * The middle-size picture; a thumbnail already in memory is shown while it loads.
	 */
	public void loadImageMiddle(String thumbUrl, String middleUrl) {
		List<Bitmap> thumbs = MemoryCacheUtils.findCachedBitmapsForImageUri(thumbUrl,
				ImageLoaderUtils.getImageLoader().getMemoryCache());
		if (thumbs.isEmpty()) {
			loadImage(middleUrl);
		} else {
			mImageView.setImageBitmap(thumbs.get(0));
			ImageLoaderUtils.displayImage(middleUrl, mImageView, new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.common_img_forpic_normal)
					.cacheInMemory(true).cacheOnDisk(true).build());
		}
	}

	/**
	 * A local picture of a status not sent yet ("file://" uri), turned by its recorded degree.
	 */
	public void loadFakeData(Context context, String uri, final int degree) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default_pic)
				.showImageOnFail(R.drawable.common_img_forpic_normal)
				.cacheInMemory(true)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return degree == 0 ? bitmap : ImageUtils.rotate(degree, bitmap);
					}
				}).build();
		ImageLoaderUtils.displayImage(uri, mImageView, options);
	}

	public void showVideo(String videoSize) {
		mGifView.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		mVideoSizeView.setVisibility(View.VISIBLE);
		mVideoSizeView.setText(videoSize);
	}

	public void showGif() {
		mGifView.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.GONE);
		mVideoSizeView.setVisibility(View.GONE);
	}

	public void showPicOnly() {
		mGifView.setVisibility(View.GONE);
		mVideoView.setVisibility(View.GONE);
		mVideoSizeView.setVisibility(View.GONE);
	}
}
