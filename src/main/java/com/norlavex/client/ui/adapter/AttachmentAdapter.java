/*
 * Backs a grid of picked attachments for a status being written: one cell per attachment plus a
 * trailing add-picture cell, capped at nine cells. Image attachments show a cropped local
 * thumbnail. A video attachment gets a cell twice the normal width and height, its size and
 * duration, and a play icon over its thumbnail. With a video present, the add cell is kept
 * invisible. Callers must call setItemViewWidth before the grid is drawn, because getView applies
 * picParam to every cell. Click handling lives in the two listeners supplied from outside; they
 * identify the cell through the position stored in each view's tag.
 */
package com.norlavex.client.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.image.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class AttachmentAdapter extends BaseAdapter {
	/**
	 * Upper bound on cells, counting the add cell, so at most nine attachments can be shown.
	 */
	private final int MAX_ATTACHMENT_NUM = 9;
	private ArrayList<StatusAttachment> mAttachmentArrayList = new ArrayList<StatusAttachment>();
	/**
	 * Empty attachment returned by getItem for the add cell, so getItem never returns null.
	 */
	private StatusAttachment mAttachment = new StatusAttachment();
	private Context mContext;
	private int mItemW = 0;
	private RelativeLayout.LayoutParams picParam;

	private View.OnClickListener mClickListener;
	private View.OnClickListener mOnDeleteClickListener;

	public AttachmentAdapter(Context context) {
		mContext = context;
	}

	public void setItemViewWidth(int width) {
		mItemW = width;
		// Cells are square, mItemW by mItemW pixels; one LayoutParams instance is shared by every
		// normal cell.
		picParam = new RelativeLayout.LayoutParams(mItemW, mItemW);
	}

	public void setAttachmentData(ArrayList<StatusAttachment> attachmentArrayList) {
		mAttachmentArrayList = attachmentArrayList;
	}

	public ArrayList<StatusAttachment> getAttachmentData() {
		return mAttachmentArrayList;
	}

	public StatusAttachment.AttachmentType getAttachmentType() {
		// The first attachment decides the grid's mode (image or video); an empty list reports
		// UNKNOWN.
		return mAttachmentArrayList.size() > 0 ? mAttachmentArrayList.get(0).getType() : StatusAttachment.AttachmentType.UNKNOWN;
	}

	public void setOnClickListener(View.OnClickListener clickListener) {
		this.mClickListener = clickListener;
	}

	public void setOnDeleteClickListener(View.OnClickListener deleteClickListener) {
		mOnDeleteClickListener = deleteClickListener;
	}

	@Override
	public int getCount() {
		// One extra cell for the add button, capped at nine: 0 attachments give 1 cell (hidden in
		// getView), 3 give 4, and 8 or 9 give 9, so at nine attachments the add cell drops out.
		return Math.min(MAX_ATTACHMENT_NUM, mAttachmentArrayList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// Positions past the list, meaning the add cell, get the shared placeholder.
		return mAttachmentArrayList.size() > position ? mAttachmentArrayList.get(position) : mAttachment;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Draws bitmap into a new RGB_565 bitmap mItemW wide whose height keeps the source aspect
	 * ratio. The source rectangle is centred and only loses what integer division drops. Example
	 * with mItemW 100: a 300x100 bitmap gives reqHeight 33; the test 9900 > 10000 fails, so h
	 * becomes 300*33/100 = 99, and the source is rows 0..99 drawn into 100x33. A zero source
	 * width, or mItemW 0, ends in division by zero. The result is null when allocation throws
	 * OutOfMemoryError.
	 */
	public Bitmap getScaleBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Rect Rctdst = new Rect(0, 0, mItemW, mItemW * h / w);
		Rect RctSrc = new Rect(0, 0, w, h);
		w = RctSrc.right - RctSrc.left;
		h = RctSrc.bottom - RctSrc.top;
		int reqHeight = mItemW * h / w;
		int reqWith = mItemW;
		// Cross-multiplied aspect comparison: when the source is relatively wider than the target,
		// its width is trimmed; otherwise its height is trimmed.
		if (w * reqHeight > h * reqWith) {
			w = h * reqWith / reqHeight;
		} else {
			h = w * reqHeight / reqWith;
		}
		RctSrc.top = (bitmap.getHeight() - h) / 2;
		RctSrc.left = (bitmap.getWidth() - w) / 2;
		RctSrc.right = RctSrc.left + w;
		RctSrc.bottom = RctSrc.top + h;
		Bitmap tempBitmap = null;
		try {
			tempBitmap = Bitmap.createBitmap(reqWith, reqHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(tempBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, RctSrc, Rctdst, paint);
		} catch (java.lang.OutOfMemoryError e) {

		}
		return tempBitmap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttachmentPicHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_status_write_single_pic, null);
			holder = new AttachmentPicHolder(convertView);
			convertView.setLayoutParams(picParam);
			convertView.setTag(holder);
		} else {
			holder = (AttachmentPicHolder) convertView.getTag();
		}

		// Recycled cells may carry a previous item's image, background, enlarged video size or
		// hidden state, so every one of these is reset before binding.
		holder.ivChoosePic.setImageBitmap(null);
		holder.ivChoosePic.setBackgroundResource(0);
		// Both clickable images carry the adapter position so the shared click and delete
		// listeners can tell which attachment was hit.
		holder.ivChoosePic.setTag(position);
		holder.ivDeletePic.setTag(position);
		holder.rlVideoContent.setVisibility(View.GONE);
		convertView.setVisibility(View.VISIBLE);
		convertView.setLayoutParams(picParam);
		if (position < mAttachmentArrayList.size()) {
			holder.ivDeletePic.setVisibility(View.VISIBLE);
			holder.ivChoosePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			StatusAttachment attachment = mAttachmentArrayList.get(position);
			if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
				ImageLoaderUtils.displayImage("file://" + attachment.getMediaThumbUrl(),
						holder.ivChoosePic, ImageLoaderUtils.getMultiImageOptions(true,
								R.drawable.image_default_pic, R.drawable.common_img_forpic_normal));
			} else if (attachment.getType() == StatusAttachment.AttachmentType.VIDEO) {
				// A video cell is twice the normal edge length and replaces the shared square
				// params set above.
				convertView.setLayoutParams(new RelativeLayout.LayoutParams(mItemW * 2, mItemW * 2));
				holder.rlVideoContent.setVisibility(View.VISIBLE);
				holder.tvVideoSize.setText(attachment.getMediaSize());
				holder.tvVideoTime.setText(attachment.getMediaTime());
				holder.ivChoosePic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ImageLoader.getInstance().displayImage("file://" + attachment.getMediaThumbUrl(),
						holder.ivChoosePic, ImageLoaderUtils.getImageOptions(R.drawable.image_default_pic),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
							}

							@SuppressLint("NewApi")
							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								ImageView imageView = (ImageView) view;
								Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									imageView.setBackground(drawable);
								} else {
									imageView.setBackgroundDrawable(drawable);
								}
								imageView.setImageResource(R.drawable.status_write_btn_play_video);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
			}
		} else if (mAttachmentArrayList.size() > 0) {
			holder.ivChoosePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.ivChoosePic.setImageResource(R.drawable.status_write_btn_add_pic);
			holder.ivDeletePic.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the add cell's space while a video is attached, so
			// it cannot be tapped to add more.
			if (getAttachmentType() == StatusAttachment.AttachmentType.VIDEO)
				convertView.setVisibility(View.INVISIBLE);
		} else {
			// With no attachments the single add cell is GONE.
			convertView.setVisibility(View.GONE);
		}
		holder.ivDeletePic.setOnClickListener(mOnDeleteClickListener);
		holder.ivChoosePic.setOnClickListener(mClickListener);
		return convertView;
	}

	/**
	 * Caches the five child views of one cell so rebinding a recycled cell skips findViewById.
	 */
	private static class AttachmentPicHolder {
		RelativeLayout rlVideoContent;
		ImageView ivChoosePic;
		ImageView ivDeletePic;
		TextView tvVideoSize;
		TextView tvVideoTime;

		public AttachmentPicHolder(View convertView) {
			rlVideoContent = (RelativeLayout) convertView.findViewById(R.id.rl_video_content);
			ivChoosePic = (ImageView) convertView.findViewById(R.id.iv_choose_pic);
			ivDeletePic = (ImageView) convertView.findViewById(R.id.iv_delete_single_pic);
			tvVideoSize = (TextView) convertView.findViewById(R.id.tv_single_video_size);
			tvVideoTime = (TextView) convertView.findViewById(R.id.tv_single_video_time);
		}
	}
}
