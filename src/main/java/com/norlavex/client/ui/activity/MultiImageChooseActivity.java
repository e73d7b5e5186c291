/*
 * Lets the user pick up to nine images, or images and videos when the intent asks for them, from
 * the device media store, and returns them as a list of StatusAttachment. onCreate binds views and
 * calls initViewsValue, which reads the intent extras, sizes the grid and starts
 * getMyPhotoGallery. That task builds the folder list, then showFirstGalleryImages adds the
 * all-photos and all-videos entries, fills imageInfos and builds the folder popup. imageInfos is
 * shared by the grid adapter and every loader, and chooseImgList is kept in step with the
 * thumbnails in llBottomDisplay. Taps on the grid or the bottom strip toggle a picture, and the
 * complete button or a returned result ends the screen with RESULT_OK.
 */
package com.norlavex.client.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.domain.ImageInfo;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.domain.StatusAttachment.AttachmentType;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.baseadapter.CommonViewHolder;
import com.norlavex.client.ui.view.HeaderGridView;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DensityUtil;
import com.norlavex.client.util.HomeOperationDialogUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 照片多选择界面
 */
@SuppressLint("NewApi")
public class MultiImageChooseActivity extends KDShareFragmentActivity {

	/**
	 * Overlay that fades in while the folder popup is shown and is set GONE after it fades out.
	 */
	@InjectView(R.id.v_upper_mask) View vUpperMask; // 整个Activity的蒙板
	@InjectView(R.id.ll_bottom_display) LinearLayout llBottomDisplay;
	@InjectView(R.id.gv_photo_display) HeaderGridView gvPhotoDisplay;

	@InjectView(R.id.tv_choose_num_tip) TextView tvChooseNumTip;
	@InjectView(R.id.tv_no_photo_tip) ViewStub tvNoPhotoTip; // 没有一张照片，
	@InjectView(R.id.hsv_bottom_display) HorizontalScrollView hsvBottomDisplay;

	/**
	 * Sentinel bucket ids for the synthetic all-photos and all-videos folders; getBucketMedias and
	 * getBucketVideos branch on them instead of filtering by BUCKET_ID.
	 */
	private final long ALL_PHOTO_BUCKET_ID = -1; // 所有图片
	private final long ALL_VIDEO_BUCKET_ID = -2;
	/**
	 * Image id of the camera cell kept at index 0 of imageInfos; getView and the touch listener
	 * recognise that cell by this id.
	 */
	private final long TAKE_PHOTO_IMAGE_ID = -10000; // 相机的ID
	private final int GRID_MAX_HORIZONTAL_PICS = 3; // GridView 每行显示3张
	/**
	 * Cap on chooseImgList: grid taps and the camera cell check size == 9 before adding, and
	 * updateImageNumText shows it as the denominator.
	 */
	private final int GRID_MAX_CHOOSE_PICS = 9; // GridView 最多可以选择9张
	private final int chooseColorFilter = MelvenixApplication.getContext().getResources().getColor(R.color.multi_img_choose_pic_color);

	private ProgressDialog mProgressDialog;

	/** 当前相册下的图片和视频 */
	ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	/**
	 * One entry per media folder, plus the synthetic all-photos and all-videos entries inserted at
	 * the front; the popup adapter reads this list directly, so its indexes are popup positions.
	 */
	ArrayList<GalleryInfo> photoGalleryFolders = new ArrayList<GalleryInfo>();

	public static final String INTENT_CHOOSE_MODE_KEY = "intent_choose_mode_key";
	public static final int CHOOSE_MODE_ONLY_IMAGE = 0;
	public static final int CHOOSE_MODE_IMAGE_AND_VIDEO = 1;

	public static final String INTENT_RESULT_IMG_KEY = "intent_result_img_key";
	public static final String INTENT_SOURCE_IMG_KEY = "intent_source_img_key"; // 传
																				// ArrayList<StatusAttachment>

	ArrayList<StatusAttachment> chooseImgList = null;
	/**
	 * Holds imageInfos and chooseImgList by reference, so changing those lists and calling
	 * notifyDataSetChanged refreshes the grid.
	 */
	MultiImageChooseAdapter mChooseAdapter = null;

	private PopupWindow galleryWindow;
	/**
	 * Read from the intent; when true, finish reports RESULT_CODE_BACK_CANCEL and the left title
	 * button reads cancel.
	 */
	private boolean isFromHomeOperation = false; // 是否来自首页的发状态

	/**
	 * Starts at 0, so the first load of any sentinel or real bucket is not skipped;
	 * getBucketMedias returns early when asked for the bucket already loaded.
	 */
	private long currentBucketId; // 当前照片gallery文件目录
	private int currentChooseMode; // 当前选择照片或者视频的模式

	// 网格中每个单元的尺寸
	AbsListView.LayoutParams display_params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initViewsValue uses them, and initProgressDialog must run
		// first because initViewsValue shows the dialog at once.
		ButterKnife.inject(this);
		initProgressDialog();
		initViewsValue();
		HomeOperationDialogUtil.showAlertDialogByWriteType(this, StatusWriteType.STATUS_WRITE_STYLE_PIC);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_multi_image_choose;
	}

	/**
	 * Does nothing when nothing is chosen; otherwise returns the list and calls finishActivity
	 * directly so the overridden finish cannot replace RESULT_OK with the cancel code.
	 */
	@OnClick(R.id.tv_complete_choose) public void onCompleteClick(View v) {
		if (chooseImgList.size() == 0) {
		} else {
			Intent intent = new Intent();
			intent.putExtra(INTENT_RESULT_IMG_KEY, chooseImgList);
			setResult(Activity.RESULT_OK, intent);
			finishActivity();
		}
	}

	/**
	 * Back presses and the progress dialog's cancel land here; the cancel result is set only in
	 * the home-operation flow, and the slide-out transition is applied either way.
	 */
	@Override
	public void finish() {
		if (isFromHomeOperation) {
			setResult(HomeOperationPopupWindow.RESULT_CODE_BACK_CANCEL);
		}
		finishActivity();
	}

	/**
	 * Bypasses the override above; overridePendingTransition has to follow super.finish for the
	 * exit animation to apply.
	 */
	private void finishActivity() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle(R.string.multi_img_photo_choose);
		mTitleBar.setIconDownList(R.drawable.app_pic_arrow_normal);
		mTitleBar.setIconDownListStatus(View.VISIBLE);

		// The title and its arrow icon both toggle the folder popup.
		mTitleBar.setTopTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				showTopPopupWindowOrNot();
			}
		});

		mTitleBar.getIconDownList().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				showTopPopupWindowOrNot();
			}
		});
	}

	private void initViewsValue() {

		mProgressDialog.show();
		int gridSpacing = getResources().getDimensionPixelSize(R.dimen.multi_img_grid_spacing);

		// Three columns with four gaps, both edges and two between; for example width 1080 and
		// spacing 10 give (1080 - 40) / 3 = 346 px square cells.
		int realDisplayWidth = (DeviceUtil.getDeviceScreenWidth(this) - 4 * gridSpacing) / 3;

		display_params = new AbsListView.LayoutParams(realDisplayWidth, realDisplayWidth);
		gvPhotoDisplay.setNumColumns(GRID_MAX_HORIZONTAL_PICS);

		isFromHomeOperation = getIntent().getBooleanExtra("intent_is_from_operation", false);

		currentChooseMode = getIntent().getIntExtra(INTENT_CHOOSE_MODE_KEY, CHOOSE_MODE_ONLY_IMAGE);

		// Attachments the caller already chose become the starting selection; a missing extra
		// gives an empty list, so later size checks never see null.
		chooseImgList = (ArrayList<StatusAttachment>) getIntent().getSerializableExtra(INTENT_SOURCE_IMG_KEY);
		if (chooseImgList == null) {
			chooseImgList = new ArrayList<StatusAttachment>();
		}

		// 头部空View 占位Title
		TextView topBlankHeader = new TextView(this);
		// Blank header one grid spacing tall, added as non-selectable, keeps the first row of
		// pictures off the title bar edge.
		topBlankHeader.setHeight(gridSpacing);
		gvPhotoDisplay.addHeaderView(topBlankHeader, null, false);

		mChooseAdapter = new MultiImageChooseAdapter(this, imageInfos, chooseImgList);
		gvPhotoDisplay.setAdapter(mChooseAdapter);

		if (isFromHomeOperation) {
			if (mTitleBar != null) {
				mTitleBar.setLeftBtnText(R.string.btn_cancel);
			}
		}

		// updateBottom and updateImageNumText draw the passed-in selection, which does not depend
		// on the media load.
		getMyPhotoGallery();
		updateBottom();
		updateImageNumText();

	}

	/**
	 * Columns read for each image row in getBucketMedias; DATE_TAKEN also orders that query.
	 */
	private final static String[] sInternalImageProjection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE

	};

	private void getMyPhotoGallery() {

		// run scans the folders; on success, any folder leads to loading the first gallery, while
		// none shows only the camera cell and the no-photo stub and dismisses the progress dialog.
		KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void run(Object param) throws AbsException {
				getPhotoGalleryFolders();
			}

			@Override
			public void success(Object param) {
				if (photoGalleryFolders != null && photoGalleryFolders.size() > 0) {
					showFirstGalleryImages();
				} else { // 没有图片的时候, 只显示拍照入口
					ImageInfo cameraEntity = new ImageInfo();
					cameraEntity.setImageId(TAKE_PHOTO_IMAGE_ID);
					imageInfos.add(0, cameraEntity);
					mChooseAdapter.notifyDataSetChanged();
					tvNoPhotoTip.inflate();
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void fail(Object param, AbsException exception) {
			}
		});
	}

	private void showFirstGalleryImages() {

		// run fills imageInfos and photoGalleryFolders; success refreshes the grid and builds the
		// popup, so the popup exists only once this task has succeeded.
		KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void run(Object param) throws AbsException {

				String allVideoName = MelvenixApplication.getContext().getResources().getString(R.string.multi_img_all_video);
				String allPhotoName = MelvenixApplication.getContext().getResources().getString(R.string.multi_img_all_photos);

				// In image-and-video mode all videos load first to build the all-videos entry,
				// whose cover is the first item's thumbnail and whose count is the video total.
				if (currentChooseMode != CHOOSE_MODE_ONLY_IMAGE) {
					allPhotoName = MelvenixApplication.getContext().getResources().getString(R.string.multi_img_all_photo_and_video);
					getBucketMedias(ALL_VIDEO_BUCKET_ID);
					if (imageInfos.size() > 0) {
						GalleryInfo allVideoGallery = new GalleryInfo(ALL_VIDEO_BUCKET_ID);
						allVideoGallery.bucketDisplayName = allVideoName;
						allVideoGallery.firstImagePath = imageInfos.get(0).getMediaThumbUrl();
						allVideoGallery.count = imageInfos.size();
						// Inserted at 0 here; the all-photos entry inserted below ends up ahead of
						// it.
						photoGalleryFolders.add(0, allVideoGallery);
					}
				}

				// Reloads imageInfos with every image plus, in video mode, every video, sorted
				// together; this is the list the grid shows first.
				getBucketMedias(ALL_PHOTO_BUCKET_ID);
				if (imageInfos.size() > 0) {
					GalleryInfo allImageGallery = new GalleryInfo(ALL_PHOTO_BUCKET_ID);
					allImageGallery.bucketDisplayName = allPhotoName;
					// The cover uses the media file for IMAGE and GIF and the thumbnail for VIDEO;
					// any other type leaves it null.
					if (imageInfos.get(0).getImageType() == AttachmentType.IMAGE || imageInfos.get(0).getImageType() == AttachmentType.GIF) {
						allImageGallery.firstImagePath = imageInfos.get(0).getMediaUrl();
					} else if (imageInfos.get(0).getImageType() == AttachmentType.VIDEO) {
						allImageGallery.firstImagePath = imageInfos.get(0).getMediaThumbUrl();
					}
					allImageGallery.count = imageInfos.size();
					photoGalleryFolders.add(0, allImageGallery);
				}

				// The camera cell leads the first list shown, so grid position 0 opens the camera.
				ImageInfo cameraEntity = new ImageInfo();
				cameraEntity.setImageId(TAKE_PHOTO_IMAGE_ID);
				imageInfos.add(0, cameraEntity);
			}

			@Override
			public void success(Object param) {
				mProgressDialog.dismiss();
				mChooseAdapter.notifyDataSetChanged();
				initGalleryPopupWindow();
			}

			@Override
			public void fail(Object param, AbsException exception) {
			}
		});
	}

	/**
	 * 准备ProgressDialog
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请稍后...");
		// Back cancels the dialog but outside taps do not; a cancel finishes the activity.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	private void runGalleryTipIconAnimation(boolean isOpenGallery) {
		// Rotates the title arrow one way when the popup opens and back when it closes.
		int animId = isOpenGallery ? R.anim.rotate_gallery_in_tip_icon : R.anim.rotate_gallery_out_tip_icon;
		Animation animation = AnimationUtils.loadAnimation(this, animId);
		mTitleBar.getIconDownList().startAnimation(animation);
	}

	private void initGalleryPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.widget_popup_window_gallery_folder, null);
		// Width and height are reset below to the screen width and 360 dp, replacing the sizes
		// given here.
		galleryWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		galleryWindow.setFocusable(true);
		galleryWindow.setTouchable(true);
		galleryWindow.setOutsideTouchable(true);
		galleryWindow.setAnimationStyle(R.style.top_gallery_popup_anim);
		galleryWindow.setWidth(DeviceUtil.getDeviceScreenWidth(this));
		galleryWindow.setHeight(DensityUtil.dip2px(this, 360));
		// A background drawable together with outside-touchable lets a tap outside the window
		// dismiss it.
		galleryWindow.setBackgroundDrawable(new BitmapDrawable());
		galleryWindow.update();
		// Every dismissal, by item tap or outside touch, turns the arrow back and fades out the
		// mask, hiding it only when the fade ends.
		galleryWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				runGalleryTipIconAnimation(false);
				Animation animation = AnimationUtils.loadAnimation(MultiImageChooseActivity.this, R.anim.home_operation_alpha_out);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						vUpperMask.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				vUpperMask.startAnimation(animation);
			}
		});
		ListView galleryListView = (ListView) view.findViewById(R.id.lv_gallery_folder);
		// The adapter holds photoGalleryFolders itself, so a popup position is the index into that
		// list.
		final PhotoGalleryAdapter galleryAdapter = new PhotoGalleryAdapter(this, photoGalleryFolders);
		galleryListView.setAdapter(galleryAdapter);
		galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTitleBar.setTopTitle(photoGalleryFolders.get(position).bucketDisplayName);
				galleryWindow.dismiss();
				galleryAdapter.setSelection(position);
				galleryAdapter.notifyDataSetChanged();
				// Reloads only when a different bucket is picked; the camera cell is put back only
				// for the first popup entry.
				if (currentBucketId != photoGalleryFolders.get(position).bucketId) {
					getBucketMedias(photoGalleryFolders.get(position).bucketId);
					ImageInfo cameraEntity = new ImageInfo();
					cameraEntity.setImageId(TAKE_PHOTO_IMAGE_ID);
					// contains relies on ImageInfo equality, so a camera cell already present is
					// not added twice.
					if (position == 0 && !imageInfos.contains(cameraEntity)) {
						imageInfos.add(0, cameraEntity);
					}
					mChooseAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void showTopPopupWindowOrNot() {

		// Null until showFirstGalleryImages succeeds, so taps before then do nothing.
		if (galleryWindow != null) {
			if (galleryWindow.isShowing()) {
				galleryWindow.dismiss();
			} else {
				runGalleryTipIconAnimation(true);
				int statusHeight = ActivityIntentTools.getWindowStatusBarHeight(this);
				// Places the popup just under the status bar and title bar; for example a 63 px
				// status bar and a 144 px title bar put it at y = 207.
				int showHeight = statusHeight + mTitleBar.getHeight();
				galleryWindow.showAtLocation(gvPhotoDisplay, Gravity.NO_GRAVITY, 0, showHeight);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.home_operation_alpha_in);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// The mask is made visible when the fade starts, so the fade-in can be
						// seen.
						vUpperMask.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				vUpperMask.startAnimation(animation);
			}
		}
	}

	/**
	 * 根据bucker_id 获取相册资源(图片和视频)
	 * 
	 * @param bucket_id 相册ID
	 */
	private void getBucketMedias(long bucket_id) {
		// Asking for the current bucket again is a no-op; any other bucket clears imageInfos and
		// refills it.
		if (bucket_id != currentBucketId) {
			currentBucketId = bucket_id;
			imageInfos.clear();
			if (bucket_id == ALL_VIDEO_BUCKET_ID) { // 视频
				getBucketVideos(bucket_id);
				integrateImagesAndVideos();
			} else { // 图片
				String sBucektIdSelection = null;
				// A real bucket filters by BUCKET_ID; the all-photos sentinel passes a null
				// selection to get every image.
				if (bucket_id != ALL_PHOTO_BUCKET_ID) {
					sBucektIdSelection = MediaStore.Images.Media.BUCKET_ID + " = '" + bucket_id + "'";
				}

				Cursor internalcursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sInternalImageProjection, sBucektIdSelection, null,
						" " + MediaStore.Images.Media.DATE_TAKEN + " DESC");

				// With no image rows the load ends here, before videos are queried, leaving
				// imageInfos empty.
				if (internalcursor == null || internalcursor.getCount() == 0) {
					if (internalcursor != null) {
						internalcursor.close();
					}
					return;
				}

				if (internalcursor.moveToFirst()) {
					do {

						long imageId = internalcursor.getLong(internalcursor.getColumnIndex(MediaStore.Images.Media._ID));
						String imagePath = internalcursor.getString(internalcursor.getColumnIndex(MediaStore.Images.Media.DATA));
						int degree = internalcursor.getInt(internalcursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
						long dateModify = internalcursor.getLong(internalcursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
						String mimeType = internalcursor.getString(internalcursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
						String img_display_name = internalcursor.getString(internalcursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
						long imageSize = internalcursor.getLong(internalcursor.getColumnIndex(MediaStore.Images.Media.SIZE));

						File picFile = new File(imagePath);

						// Rows whose file no longer exists on disk are skipped.
						if (picFile != null && !picFile.exists()) {
							continue;
						}

						ImageInfo imageInfo = new ImageInfo();
						imageInfo.setImageId(imageId);
						imageInfo.setMediaUrl(imagePath);
						imageInfo.setRotateDegree(degree);
						imageInfo.setModifyDate(dateModify);
						imageInfo.setImageType(AttachmentType.IMAGE);
						imageInfo.setMediaSize(StringUtils.getStringBySize(imageSize));
						imageInfo.mContentType = mimeType;
						imageInfos.add(imageInfo);

					} while (internalcursor.moveToNext());
				}

				internalcursor.close();
				// Videos from the same bucket are appended, then the whole list is sorted so the
				// two kinds interleave.
				getBucketVideos(bucket_id);
				integrateImagesAndVideos();
			}
		}
	}

	// 把视频和照片混排
	private void integrateImagesAndVideos() {

		// Uses ImageInfo's natural ordering; getBucketVideos appends in HashMap order, so this
		// sort sets the final order.
		Collections.sort(imageInfos);

	};

	// 获取相册中的视频, 返回视频数量
	private int getBucketVideos(long bucket_id) {

		// Image-only mode never queries videos and reports 0, which also keeps folder counts
		// image-only.
		if (currentChooseMode == CHOOSE_MODE_ONLY_IMAGE) {
			return 0;
		}

		// Keyed by media id, so rows sharing an id keep only the last one.
		Map<Long, ImageInfo> currentBucketVideos = new HashMap<Long, ImageInfo>();

		String sBucektIdSelection = null;
		// All-photos and all-videos both query every video; all-videos also clears imageInfos
		// first, because it shows videos alone.
		if (ALL_PHOTO_BUCKET_ID == bucket_id) { // 全部照片情况
			sBucektIdSelection = null;
		} else if (ALL_VIDEO_BUCKET_ID == bucket_id) {
			imageInfos.clear();
			sBucektIdSelection = null;
		} else { // 某一个相册视频的情况
			sBucektIdSelection = " " + MediaStore.Video.Media.BUCKET_ID + " = '" + bucket_id + "'";
		}

		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.MIME_TYPE,
						MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE }, sBucektIdSelection, null, " " + MediaStore.Video.Media.DATE_TAKEN + " DESC");

		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return 0;
		}

		if (cursor.moveToFirst()) {
			do {

				long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				long dateModify = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
				String img_display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
				String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
				long videoSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

				ImageInfo imageInfo = new ImageInfo();
				imageInfo.setImageId(imageId);
				imageInfo.setMediaUrl(imagePath);
				imageInfo.setModifyDate(dateModify);
				imageInfo.setImageType(AttachmentType.VIDEO);
				imageInfo.setContentType(mimeType);
				imageInfo.setMediaSize(StringUtils.getStringBySize(videoSize));

				currentBucketVideos.put(imageId, imageInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (currentBucketVideos.size() > 0) {
			// Appended to whatever imageInfos already holds; callers clear or sort around this
			// call.
			imageInfos.addAll(currentBucketVideos.values());
		}

		// getPhotoGalleryFolders adds this count to each folder's total.
		return currentBucketVideos.size();

	}

	/**
	 * Handles a completed tap from the touch listener; the check icon's visibility is the chosen
	 * state read here, so it has to match chooseImgList.
	 */
	private void onSinglePicClick(final ImageViewHolder holder, final StatusAttachment statusAttachment) {

		if (statusAttachment.getImageId() == TAKE_PHOTO_IMAGE_ID) {
			// The camera cell opens MakeVideoActivity with request 39 unless nine items are
			// already chosen; the boolean passed says whether anything is chosen yet.
			if (chooseImgList.size() == GRID_MAX_CHOOSE_PICS) {
				ToastUtils.showMessage(R.string.multi_img_photo_max_choose_tip, Toast.LENGTH_SHORT);
			} else {
				MakeVideoActivity.startMakeVideoActivity(this, chooseImgList.size() > 0, false, false, 39);
			}
		} else {

			// A picture deleted since it was loaded is reported and not toggled.
			File file = new File(statusAttachment.getMediaThumbUrl());

			if (!file.exists()) {
				ToastUtils.showMessage(R.string.multi_img_photo_delete_tip, Toast.LENGTH_SHORT);
				holder.ivDisplayImage.clearColorFilter();
			} else {

				if (holder.ivCheckTip.getVisibility() == View.GONE) {
					// At nine, a new pick is refused and the pressed frame shown on ACTION_DOWN is
					// hidden again; removing a pick is still allowed.
					if (chooseImgList.size() == GRID_MAX_CHOOSE_PICS) {
						ToastUtils.showMessage(R.string.multi_img_photo_max_choose_tip, Toast.LENGTH_SHORT);
						holder.tvChooseFrame.setVisibility(View.GONE);
						return;
					}
					operateImageWithAnimation(holder.ivCheckTip, R.anim.scale_anim_image_choose, true);
				} else {
					operateImageWithAnimation(holder.ivCheckTip, R.anim.scale_anim_image_unchoose, false);
					holder.tvChooseFrame.setVisibility(View.GONE);
				}

				// Adds or removes the attachment in chooseImgList and in the bottom strip, then
				// refreshes the count text.
				updateBottomBySinglePic(statusAttachment);
				updateImageNumText();
			}
		}
	}

	/**
	 * Stored in each grid cell's tag; ivDisplayImage's own tag holds that cell's StatusAttachment.
	 */
	private static class ImageViewHolder {
		ImageView ivDisplayImage;
		ImageView ivCheckTip;
		TextView tvChooseFrame; // 选中的frame
		TextView tvMediaType;
	}

	/**
	 * Grid adapter over the activity's imageInfos and chooseImgList, both shared by reference, so
	 * the activity changes those lists and then calls notifyDataSetChanged.
	 */
	public class MultiImageChooseAdapter extends BaseAdapter {

		private ArrayList<ImageInfo> imageInfos;
		private Context context;

		private ArrayList<StatusAttachment> mChoosedImgList;
		private View.OnTouchListener mTouchListener;

		public MultiImageChooseAdapter(Context context, ArrayList<ImageInfo> imageInfos, ArrayList<StatusAttachment> choosedImgList) {
			this.context = context;
			this.imageInfos = imageInfos;
			this.mChoosedImgList = choosedImgList;
			// One listener serves every cell. It returns true so it receives the whole gesture,
			// shows the press frame on DOWN except on the camera cell, treats UP as the tap, and
			// on CANCEL hides the frame unless the item is chosen.
			mTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					NBSEventTrace.onTouchEvent(v, event);

					ImageViewHolder vh = (ImageViewHolder) v.getTag();
					StatusAttachment imgInfo = (StatusAttachment) vh.ivDisplayImage.getTag();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (imgInfo.getImageId() != TAKE_PHOTO_IMAGE_ID) {
							vh.tvChooseFrame.setVisibility(View.VISIBLE);
						}
						break;
					case MotionEvent.ACTION_UP:
						onSinglePicClick(vh, imgInfo);
						break;
					case MotionEvent.ACTION_CANCEL:
						if (!mChoosedImgList.contains(imgInfo)) {
							vh.tvChooseFrame.setVisibility(View.GONE);
						}
						break;
					}
					return true;
				}
			};
		}

		/**
		 * Replaces contents in place when both lists exist, keeping the reference shared with the
		 * activity; otherwise it swaps in the new reference.
		 */
		public void setDataSet(ArrayList<ImageInfo> datas) {
			if (this.imageInfos != null && datas != null) {
				this.imageInfos.clear();
				this.imageInfos.addAll(datas);
			} else {
				this.imageInfos = datas;
			}
		}

		public ArrayList<ImageInfo> getDataSet() {
			return imageInfos;
		}

		@Override
		public int getCount() {
			return imageInfos != null ? imageInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return imageInfos == null ? null : imageInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (imageInfos == null) {
				return null;
			}
			ImageViewHolder imageViewHolder;
			if (convertView == null) {
				imageViewHolder = new ImageViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.multi_image_grid_layout, null);
				imageViewHolder.ivDisplayImage = (ImageView) convertView.findViewById(R.id.iv_display_image);
				imageViewHolder.ivCheckTip = (ImageView) convertView.findViewById(R.id.iv_check_tip);
				imageViewHolder.tvChooseFrame = (TextView) convertView.findViewById(R.id.tv_choose_frame);
				imageViewHolder.tvMediaType = (TextView) convertView.findViewById(R.id.tv_media_type);
				convertView.setLayoutParams(display_params);
				convertView.setTag(imageViewHolder);
			} else {
				imageViewHolder = (ImageViewHolder) convertView.getTag();
			}

			String currentImagePath = imageInfos.get(position).getMediaUrl();
			AttachmentType type = imageInfos.get(position).getImageType();
			// A new StatusAttachment is built on each bind and kept in the tag; chosen state is
			// then found by contains on chooseImgList, so it depends on StatusAttachment equality.
			StatusAttachment statusAttachment = new StatusAttachment();
			statusAttachment.setMediaUrl(currentImagePath);
			statusAttachment.setType(type);
			statusAttachment.setImageId(imageInfos.get(position).getImageId());
			statusAttachment.setRotateDegree(imageInfos.get(position).getRotateDegree());
			imageViewHolder.ivDisplayImage.setTag(statusAttachment);

			if (mChoosedImgList != null && mChoosedImgList.contains(statusAttachment)) {
				operateImageWithAnimation(imageViewHolder.ivCheckTip, R.anim.scale_anim_image_choose, true);
				imageViewHolder.tvChooseFrame.setVisibility(View.VISIBLE);
			} else {
				operateImageWithAnimation(imageViewHolder.ivCheckTip, R.anim.scale_anim_image_unchoose, false);
				imageViewHolder.tvChooseFrame.setVisibility(View.GONE);
			}

			// Clears a recycled cell's previous picture before the new one loads.
			imageViewHolder.ivDisplayImage.setImageResource(0);
			// The camera icon is drawn only when the camera id is at position 0.
			if (imageInfos.get(position).getImageId() == TAKE_PHOTO_IMAGE_ID && position == 0) {
				ImageLoaderUtils.displayImage(null, imageViewHolder.ivDisplayImage, R.drawable.app_btn_camera_normal);
			} else {
				String url = "file://" + currentImagePath;
				ImageLoaderUtils.displayImage(url, imageViewHolder.ivDisplayImage, ImageLoaderUtils.getMultiImageOptions(true, R.drawable.image_default_pic,
						R.drawable.image_default_pic));
			}

			convertView.setOnTouchListener(mTouchListener);
			return convertView;
		}
	}

	private void operateImageWithAnimation(ImageView originImageView, int animRes, boolean isShow) {

		if (isShow) {
			originImageView.setVisibility(View.VISIBLE);
		} else {
			originImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the bottom strip from chooseImgList in list order, so child i shows item i; runs
	 * once at start.
	 */
	private void updateBottom() {
		llBottomDisplay.removeAllViews();
		for (int i = 0; i < chooseImgList.size(); i++) {
			final StatusAttachment imageAttachment = chooseImgList.get(i);
			ImageView imageView = new ImageView(this);
			// Each thumbnail is 50 dp square with a 4 dp right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this, 50), Utils.dip2px(this, 50));
			params.setMargins(0, 0, Utils.dip2px(this, 4), 0);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(imageAttachment);
			ImageLoaderUtils.displayImage("file://" + imageAttachment.getMediaThumbUrl(), imageView,
					ImageLoaderUtils.getMultiImageOptions(true, R.drawable.image_default_pic, R.drawable.image_default_pic));
			// Tapping a thumbnail deselects it: it leaves the list and the strip, the count
			// updates and its grid cell loses the check icon.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					NBSEventTrace.onClickEvent(view);
					updateBottomBySinglePic(imageAttachment);
					updateImageNumText();
					updateGridSingleViewFromBottom(imageAttachment);
				}
			});
			llBottomDisplay.addView(imageView);

		}
		// Scrolls to the newest thumbnail after 50 ms, giving the layout a pass to measure the
		// added views first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				hsvBottomDisplay.fullScroll(View.FOCUS_RIGHT);
			}
		}, 50L);
	}

	/**
	 * Toggles one attachment. Removal uses its list index as the strip child index, so the strip
	 * and the list must keep the same order; the view is removed before the list entry.
	 */
	private void updateBottomBySinglePic(final StatusAttachment imageAttachment) {
		if (chooseImgList.contains(imageAttachment)) {
			int index = chooseImgList.indexOf(imageAttachment);
			llBottomDisplay.removeViewAt(index);
			chooseImgList.remove(imageAttachment);
		} else {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this, 50), Utils.dip2px(this, 50));
			params.setMargins(0, 0, Utils.dip2px(this, 4), 0);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(imageAttachment);
			ImageLoaderUtils.displayImage("file://" + imageAttachment.getMediaThumbUrl(), imageView,
					ImageLoaderUtils.getMultiImageOptions(true, R.drawable.image_default_pic, R.drawable.image_default_pic));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					NBSEventTrace.onClickEvent(view);
					updateBottomBySinglePic(imageAttachment);
					updateImageNumText();
					updateGridSingleViewFromBottom(imageAttachment);
				}
			});
			llBottomDisplay.addView(imageView);
			// Appended to the end of both the strip and the list, which keeps the two in the same
			// order.
			chooseImgList.add(imageAttachment);
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				hsvBottomDisplay.fullScroll(View.FOCUS_RIGHT);
			}
		}, 50L);
	}

	/**
	 * Flips the check icon of the visible grid cell for the attachment, found through an ImageInfo
	 * built from its url and rotation; cells off screen are left for getView to draw.
	 */
	private void updateGridSingleViewFromBottom(StatusAttachment imageAttachment) {

		ImageInfo multiImgInfo = new ImageInfo();
		multiImgInfo.setMediaUrl(imageAttachment.getMediaUrl());
		multiImgInfo.setRotateDegree(imageAttachment.getRotateDegree());

		int gvHeaderCount = gvPhotoDisplay.getHeaderViewCount();
		if (mChooseAdapter.getDataSet() != null && mChooseAdapter.getDataSet().size() > 0) {

			View doAnimationView;
			int currentFirstPosition = gvPhotoDisplay.getFirstVisiblePosition();
			int currentSelectionPosition = mChooseAdapter.getDataSet().indexOf(multiImgInfo);
			if (currentSelectionPosition != -1) {
				// Turns the data index into a child index; for example one header, first visible
				// position 0 and item 4 give child 4 - 0 + 1 * 3 = 7.
				doAnimationView = gvPhotoDisplay.getChildAt(currentSelectionPosition - currentFirstPosition + gvHeaderCount * GRID_MAX_HORIZONTAL_PICS);
			} else {
				doAnimationView = null;
			}

			if (doAnimationView != null) {
				ImageViewHolder vh = (ImageViewHolder) doAnimationView.getTag();
				if (vh.ivCheckTip.getVisibility() == View.VISIBLE) {
					operateImageWithAnimation(vh.ivCheckTip, R.anim.scale_anim_image_unchoose, false);
					vh.tvChooseFrame.setVisibility(View.GONE);
				} else {
					operateImageWithAnimation(vh.ivCheckTip, R.anim.scale_anim_image_choose, true);
				}
			}
		}
	}

	/**
	 * Shows the selection as count/max, e.g. 3 chosen gives 3/9 and none gives 0/9.
	 */
	private void updateImageNumText() {
		if (chooseImgList.size() > 0) {
			tvChooseNumTip.setText(chooseImgList.size() + "/" + GRID_MAX_CHOOSE_PICS);
		} else {
			tvChooseNumTip.setText("0" + "/" + GRID_MAX_CHOOSE_PICS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 39 comes from the camera cell. An empty photo path passes the returned intent straight
		// back; otherwise the new photo is appended and the whole list returned, and the chooser
		// closes in both cases.
		if (requestCode == 39) {
			if (resultCode == Activity.RESULT_OK) {
				String takePhotoPath = data.getStringExtra("intent_the_path_of_photo");
				if (VerifyTools.isEmpty(takePhotoPath)) {
					setResult(Activity.RESULT_OK, data);
				} else {
					StatusAttachment imgInfo = new StatusAttachment(takePhotoPath);
					chooseImgList.add(imgInfo);
					Intent intent = new Intent();
					intent.putExtra(INTENT_RESULT_IMG_KEY, chooseImgList);
					setResult(Activity.RESULT_OK, intent);
				}
				finishActivity();
			}
		} else if (requestCode == 41) {
			// Result code 2 replaces the selection with the list under choosedImagePaths and
			// returns it.
			if (resultCode == 2) {
				chooseImgList = (ArrayList<StatusAttachment>) data.getSerializableExtra("choosedImagePaths");
				Intent intent = new Intent();
				intent.putExtra(INTENT_RESULT_IMG_KEY, chooseImgList);
				setResult(Activity.RESULT_OK, intent);
				finishActivity();
			}
		}
	}

	/** 获取本地图片文件夹列表 */
	private void getPhotoGalleryFolders() {

		/** 用来存储目前得到的文件夹。便于后续添加 */
		Map<Long, GalleryInfo> bucketMap = new HashMap<Long, GalleryInfo>();

		// Rows come newest-modified first, so the first row seen for a bucket supplies its cover
		// image and rotation.
		String[] projection = new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION,
				MediaStore.Images.Media.DATE_MODIFIED };

		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		Cursor cur = getContentResolver().query(images, projection,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

		if (cur == null || cur.getCount() == 0) {
			if (cur != null) {
				cur.close();
			}
			return;
		}

		if (cur.moveToFirst()) {
			int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int imageColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int degreeColumn = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			do {
				String bucket = cur.getString(bucketColumn);
				String imagePath = cur.getString(imageColumn);
				long bucketId = cur.getLong(bucketIdColumn);
				int degree = cur.getInt(degreeColumn);

				// GalleryInfo equality is by bucketId, so this asks whether the bucket was seen;
				// bucketMap yields that same object to increment.
				if (photoGalleryFolders.contains(new GalleryInfo(bucketId))) {
					// A folder starts at count 1 for the image that created it; each later image
					// adds 1.
					bucketMap.get(bucketId).addTotalCount(1);
				} else { // 如果原来的Gallery文件目录里面没有。则说明是新的图片文件夹
					GalleryInfo ginfo = new GalleryInfo(bucketId);
					ginfo.bucketDisplayName = bucket;
					ginfo.galleryPath = getDirPath(imagePath);
					ginfo.firstImagePath = imagePath;
					ginfo.degree = degree;

					// The Camera folder under external storage DCIM goes to the front of the list.
					if (bucket.equals("Camera") && ginfo.galleryPath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/DCIM")) {
						photoGalleryFolders.add(0, ginfo);
					} else {
						photoGalleryFolders.add(ginfo);
					}

					// The bucket's videos are counted into its total; imageInfos is cleared first
					// so they do not mix with earlier buckets, and getBucketMedias reloads it
					// later.
					imageInfos.clear();
					int videoCount = getBucketVideos(bucketId);
					ginfo.addTotalCount(videoCount);
					bucketMap.put(bucketId, ginfo);

					Log.i("ListingImages", " bucket=" + bucket);
				}
			} while (cur.moveToNext());
		}
		cur.close();
	}

	/**
	 * Returns the path before the last slash, e.g. /sdcard/DCIM/Camera/a.jpg gives
	 * /sdcard/DCIM/Camera; no slash, or one only at index 0, gives an empty string.
	 */
	private String getDirPath(String filePath) {
		String dirPath = "";
		int pos = filePath.lastIndexOf("/");
		if (pos > 0) {
			dirPath = filePath.substring(0, pos);
		}
		return dirPath;
	}

	/**
	 * Popup list adapter over photoGalleryFolders; selection marks the highlighted row and starts
	 * at 0, the first entry.
	 */
	public class PhotoGalleryAdapter extends BaseAdapter {
		private Context context;
		private List<GalleryInfo> galleryFolders;
		private int selection = 0;

		public PhotoGalleryAdapter(Context context, List<GalleryInfo> galleryFolders) {
			this.context = context;
			this.galleryFolders = galleryFolders;
		}

		public void setSelection(int position) {
			selection = position;
		}

		@Override
		public int getCount() {
			return galleryFolders == null ? 0 : galleryFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return galleryFolders == null ? null : galleryFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_multi_image_gallery, null);
			}
			ImageView ivFirstImage = CommonViewHolder.get(convertView, R.id.iv_first_image);
			TextView tvFolderName = CommonViewHolder.get(convertView, R.id.tv_folder_name);
			TextView tvFolderPicSize = CommonViewHolder.get(convertView, R.id.tv_folder_pic_size);
			LinearLayout llGalleryFolderItem = CommonViewHolder.get(convertView, R.id.ll_gallery_folder_item);
			View underLineView = CommonViewHolder.get(convertView, R.id.iv_under_line);

			String firstImagePath = galleryFolders.get(position).firstImagePath;
			String folderName = galleryFolders.get(position).bucketDisplayName;
			int degree = galleryFolders.get(position).degree;
			int picNumbers = galleryFolders.get(position).count;

			if (selection == position) {
				llGalleryFolderItem.setBackgroundResource(R.color.common_pressed_bg);
			} else {
				llGalleryFolderItem.setBackgroundResource(R.drawable.selector_listview_item);
			}

			// The last row hides its divider.
			if (position == getCount() - 1) {
				underLineView.setVisibility(View.GONE);
			} else {
				underLineView.setVisibility(View.VISIBLE);
			}

			tvFolderName.setText(folderName);
			// Shown as ( n ): images plus videos gathered by getPhotoGalleryFolders, or the totals
			// set for the synthetic entries.
			tvFolderPicSize.setText(" ( " + picNumbers + " ) ");
			String urlString = "file://" + firstImagePath;
			ImageLoaderUtils.displayImage(urlString, ivFirstImage,
					ImageLoaderUtils.getMultiImageOptions(true, R.drawable.image_default_pic, R.drawable.image_default_pic));
			return convertView;
		}
	}

	/**
	 * One popup folder: bucketId identifies it, count starts at 1 for the image that created it,
	 * and firstImagePath and degree give its cover.
	 */
	public class GalleryInfo {

		public GalleryInfo() {

		}

		public GalleryInfo(long bucketId) {
			this.bucketId = bucketId;
		}

		public long bucketId;
		public int count = 1;
		public String bucketDisplayName;
		public String galleryPath;
		public String firstImagePath;
		public int degree;

		/**
		 * Equal when bucketId matches, with all other fields ignored; contains on
		 * photoGalleryFolders relies on this.
		 */
		@Override
		public boolean equals(Object o) {
			boolean result = true;
			if (o == null) {
				result = false;
			} else {
				if (this == o) {
					result = true;
				} else {
					if (!(o instanceof GalleryInfo)) {
						result = false;
					} else {
						result = ((GalleryInfo) o).bucketId == this.bucketId;
					}

				}
			}
			return result;
		}

		public void addTotalCount(int extraCount) {
			count += extraCount;
		}
	}

}
