/*
 * Lets the user rotate or delete images from a StatusAttachment list passed in the intent, then
 * returns the updated list. The shown bitmap lives in mBitmap. startDegree is the attachment's
 * stored angle, which is applied at load, and degree counts only the turns made here. On save, a
 * net angle copies the source into FileUtils.IMAGE_PATH, records the normalized angle there and
 * evicts loader cache entries. Deleting removes the image's copy and shows a neighbour. onReturn
 * sends back the list and the modified position as RESULT_OK.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norlavex.client.R;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布分享图片页面编辑图片功能
 * 
 */
public class PhotoFilterActivity extends KDBaseActivity {

	public final static String PHOTOFILTER_INIT_POSITION_KEY = "ipl"; // 当先被选择预览的图片
	public final static String PHOTOFILTER_SOURCE_LIST_KEY = "sl"; // 原始图片列表
	public final static String PHOTOFILTER_MODIFY_POSITION_KEY = "mdp"; // 被处理的那张图片

	private ImageView imageview;
	private Bitmap mBitmap;
	private Bitmap newBitmap;

	private ImageView btnSave; // 保存修改
	private ImageView btnLeftRotate; // 向左转
	private ImageView btnRightRotate; // 向右转
	private ImageView btnDelete; // 删除当前图片
	private int degree = 0;

	private int position = 0; // 当前被显示的图片
	private ArrayList<StatusAttachment> sourceImagePaths;

	/**
	 * -1 means no image was rotated. A save that records a rotation sets it to that position.
	 */
	private int mModfyP = -1;
	private int startPosition = 0;
	private int startDegree = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// Back finishes without onSaveAndReturn, so no result data is set here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_filter);

		position = getIntent().getIntExtra(PHOTOFILTER_INIT_POSITION_KEY, 0);
		startPosition = position;
		sourceImagePaths = (ArrayList<StatusAttachment>) getIntent()
				.getSerializableExtra(PHOTOFILTER_SOURCE_LIST_KEY);
		degree = sourceImagePaths.get(position).getRotateDegree();
		startDegree = degree;

		imageview = (ImageView) this.findViewById(R.id.imgPicFilter);
		mBitmap = ImageUtils.getSuitableBigBitmap(getApplicationContext(),
				sourceImagePaths.get(position).getMediaThumbUrl());
		// The stored angle is baked into the loaded bitmap, and degree is reset so it then counts
		// only new turns. For example, a stored angle of 90 gives a bitmap rotated 90, with degree
		// 0 and startDegree 90.
		if (degree % 360 != 0) {
			mBitmap = ImageUtils.rotate(degree, mBitmap);
			degree = 0;
		}

		imageview.setImageBitmap(mBitmap);

		btnSave = (ImageView) this.findViewById(R.id.img_save);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onSaveAndReturn();
			}
		});

		btnLeftRotate = (ImageView) this.findViewById(R.id.ib_turn_left);
		btnLeftRotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The rotated copy is shown before the old bitmap is recycled, so the view never
				// holds a recycled bitmap.
				Bitmap rotated = Bitmap.createBitmap(mBitmap);
				rotated = ImageUtils.rotate(-90, rotated);
				degree -= 90;
				imageview.setImageBitmap(rotated);
				mBitmap.recycle();
				mBitmap = rotated;
			}
		});

		btnRightRotate = (ImageView) this.findViewById(R.id.ib_turn_right);
		btnRightRotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bitmap rotated = Bitmap.createBitmap(mBitmap);
				rotated = ImageUtils.rotate(90, rotated);
				degree += 90;
				imageview.setImageBitmap(rotated);
				mBitmap.recycle();
				mBitmap = rotated;
			}
		});

		// When no bitmap could be loaded, rotation is disabled.
		if (mBitmap == null) {
			btnLeftRotate.setEnabled(false);
			btnRightRotate.setEnabled(false);
		}

		btnDelete = (ImageView) this.findViewById(R.id.img_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (newBitmap != null && !newBitmap.isRecycled()) {
					newBitmap.recycle();
				}
				// Deleting the only image empties the list, so onSaveAndReturn skips saving and
				// returns an empty list with position -1.
				if (sourceImagePaths.size() == 1) {
					// 只有最后一张图也被删除则无需显示
					mModfyP = -1;
					deleteSavedImage(new File(sourceImagePaths.get(0)
							.getMediaUrl()));
					sourceImagePaths.clear();
					onSaveAndReturn();

				} else if (position == 0) {
					// 获取下一张旋转角度信息 先载入下一个图片并加载
					newBitmap = ImageUtils.getSuitableBigBitmap(
							getApplicationContext(), sourceImagePaths.get(1)
									.getMediaThumbUrl());
					// Deleting the first image shows the next one (index 1 before removal), and
					// its stored angle becomes startDegree.
					startDegree = degree = sourceImagePaths.get(1)
							.getRotateDegree();
					if (degree % 360 != 0) {
						newBitmap = ImageUtils.rotate(degree, newBitmap);
						mBitmap.recycle();
						mBitmap = newBitmap;
						degree = 0;
						imageview.setImageBitmap(mBitmap);
					} else {
						if (mBitmap != null) {
							mBitmap.recycle();
						}
						mBitmap = newBitmap;
						imageview.setImageBitmap(mBitmap);
					}
					// 更新列表原图路径
					deleteSavedImage(new File(sourceImagePaths.get(0)
							.getMediaUrl()));
					sourceImagePaths.remove(0);

					position = 0;

				} else {
					// 其他位置的图片
					int newp = position - 1;
					// Any other position steps back one. For example, deleting index 2 of 4 loads
					// index 1, removes index 2 and leaves position at 1. Because newp is below
					// position, the removal does not shift it.
					newBitmap = ImageUtils.getSuitableBigBitmap(
							getApplicationContext(), sourceImagePaths.get(newp)
									.getMediaThumbUrl());
					startDegree = degree = sourceImagePaths.get(newp)
							.getRotateDegree();
					if (degree % 360 != 0) {
						newBitmap = ImageUtils.rotate(degree, newBitmap);
						mBitmap.recycle();
						mBitmap = newBitmap;
						degree = 0;
						imageview.setImageBitmap(mBitmap);
					} else {
						if (mBitmap != null) {
							mBitmap.recycle();
						}
						mBitmap = newBitmap;
						imageview.setImageBitmap(mBitmap);
					}
					// 更新列表原图路径
					deleteSavedImage(new File(sourceImagePaths.get(position)
							.getMediaUrl()));
					sourceImagePaths.remove(position);

					position = newp;
				}

			}

		});
	}

	private void onSaveAndReturn() {
		if (sourceImagePaths != null && sourceImagePaths.size() != 0) {
			String sourcePath = sourceImagePaths.get(position).getMediaUrl();
			File sourceFile = new File(sourcePath);
			String fileName = sourceFile.getName();
			// The total angle is degree plus startDegree. For example, a stored 90 followed by two
			// left turns gives degree -180 and a total of -90.
			if (degree % 360 != 0) {
				String filePath = Scheme.FILE.wrap(sourceImagePaths.get(
						position).getMediaThumbUrl());
				String fileCachePath = Scheme.FILE.wrap(FileUtils.IMAGE_PATH
						+ fileName);
				// Both the thumbnail entry and the copy's entry are evicted so the loader rereads
				// the rotated image.
				MemoryCacheUtils.removeFromCache(filePath, ImageLoader
						.getInstance().getMemoryCache());
				MemoryCacheUtils.removeFromCache(fileCachePath, ImageLoader
						.getInstance().getMemoryCache());
				mModfyP = position;
				sourceImagePaths.get(position).setRotateDegree(
						degree + startDegree);
				saveSourceImage(fileName, degree + startDegree);
			} else {
				// 本次未旋转，但原图带有旋转角度
				if (startDegree != 0) {
					saveSourceImage(fileName, startDegree);
				}
			}
		}
		this.onReturn();
		this.finish();
	}

	/**
	 * 保留调整后的图片并更新原始列表(如果有删除图片没有调整，在button删除时会删除备份的图片)
	 * 
	 * @param fileName
	 * @param degree
	 */
	private void saveSourceImage(String fileName, int degree) {
		String sourcePath = sourceImagePaths.get(position).getMediaUrl();
		String destPath = FileUtils.IMAGE_PATH + fileName;
		// Copies only when the source differs from the destination, which avoids copying a file
		// onto itself. The copy then becomes the thumbnail path.
		if (sourcePath != null && !sourcePath.equals(destPath)) {
			FileUtils.copyFile(sourcePath, destPath, true);
			sourceImagePaths.get(position).setMediaThumbUrl(destPath);
		}

		// Negative angles are lifted by whole turns and positive ones are reduced mod 360. For
		// example, -90 becomes 0 + 1 turns, giving 270, and 450 becomes 90.
		ImageUtils.savePictureDegree(destPath, degree < 0 ? degree
				+ (-degree / 360 + 1) * 360 : degree % 360);
	}

	/**
	 * 同时删除已经保存的图片(往后退以前也已经旋转的图片，删除备份的原图)
	 * 
	 * @param sourceFile
	 */
	private void deleteSavedImage(File sourceFile) {
		File destFile;
		// The backup copy is found by the source file's name under IMAGE_PATH and is deleted only
		// if it exists.
		String destPath = FileUtils.IMAGE_PATH + sourceFile.getName();
		destFile = new File(destPath);
		if (destFile != null && destFile.exists()) {
			destFile.delete();
		}

	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		super.onDestroy();
	}

	private void onReturn() {
		Intent data = new Intent();
		data.putExtra(PHOTOFILTER_MODIFY_POSITION_KEY, mModfyP);
		// The list goes back under the same key it was received with.
		data.putExtra(PHOTOFILTER_SOURCE_LIST_KEY, sourceImagePaths);

		this.setResult(Activity.RESULT_OK, data);
	}

	@Override
	public void finish() {
		super.finish();
	}

}
