/*
 * Shows one task's header and its discussion thread, and lets the user post text, photo and video
 * comments. onCreate may switch the network circle, binds the views and reads the intent; getTask
 * then fetches the task, and initViewValue fills the header and starts the comment list. Stored
 * drafts and fetched pages are merged by addCommentData into mAllCommonSessionMap and regrouped
 * into the builder's time-bucketed TreeMap. A send first stores a local draft session, and the
 * upload and update packets then either re-key it under the server comment id or mark it failed
 * for resend or delete. The check icon toggles the task's done state on the server.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.dao.WorkDataHelper;
import com.norlavex.client.data.Category;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.Comment;
import com.norlavex.client.domain.CommonSession;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.domain.Task;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.GJHttpEngineManager;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.HttpClientMultipartUploadPacket;
import com.norlavex.client.packet.HttpClientUpdateCommentPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.packet.task.TaskBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.MultiImagesFrameActivity;
import com.norlavex.client.ui.activity.TimelineMoreAttachmentsActivity;
import com.norlavex.client.ui.adapter.SessionAdapter;
import com.norlavex.client.ui.view.ExpressionView;
import com.norlavex.client.ui.view.HighLightTextView;
import com.norlavex.client.ui.view.MultExpressionView;
import com.norlavex.client.ui.view.SessionListBuilder;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;

/**
 * 任务讨论
 */

public class DiscussTaskFragment extends SwipeBackFragmentActivity implements
		SessionAdapter.OnSessionEventListener,
		SessionListBuilder.SessionListBuilderEvent, View.OnClickListener {
	public static final String DISCUSSTASKFRAGMENT_TASKID_KEY = "task_id";
	public static final String DISCUSSTASKFRAGMENT_TODOID_KEY = "todo_id";
	public static final String DISCUSSTASKFRAGMENT_COMMENT_COUNT_KEY = "comment_count";
	public static final String DISCUSSTASKFRAGMENT_CATEGORY_KEY = "category";

	public static final String DISCUSSTASKFRAGMENT_TASK_KEY = "task";

	public static final String DISCUSSTASKFRAGMENT_TODO_TYPE_KEY = "todo_type";

	public static final String DISCUSSTASKFRAGMENT_CIRCLE = "circle";

	/**
	 * Request code for the task detail screen; its result carries an edited Task that
	 * onActivityResult shows again.
	 */
	public static final int ACTIVITY_REQUEST_CODE_TASK = 110;
	/**
	 * Task id from the intent; getTask runs only when it has text, and the finish and unfinish
	 * requests send it.
	 */
	private String mTaskID = "";
	private String mTodoID = "";
	/**
	 * Whether the current user's work on the task is finished; it picks the check icon and whether
	 * a click finishes or reopens the task.
	 */
	private boolean isDone = false;
	/**
	 * Set by CanEdit when the current user created or leads the task.
	 */
	private boolean canEdit = false;
	/**
	 * Comment count passed in, shown in the header until the thread loads and updateCommentNum
	 * takes over.
	 */
	private int mTodoCommentCount = 0;

	/**
	 * Target file for a camera capture; set when the camera item is picked and read again when
	 * request code 1 returns.
	 */
	public File mTakePhotoFile;
	private HighLightTextView work_content;
	private TextView work_creater;
	private TextView work_time;
	private TextView work_comments;
	private ImageView iv_is_done;

	private ProgressDialog mProgressDialog;

	/**
	 * Engine used for the task fetch, comment paging and all sends; the finish and unfinish
	 * requests go through the concurrent engine instead.
	 */
	private GJHttpEngineManager mGjHttpSerialEngineManager = HttpManager.getInstance()
			.getSerialEngineManager();

	public SessionListBuilder mSessionListBuilder;
	private MultExpressionView mExpressionView;

	/**
	 * Every session shown in the thread, keyed by server id when it has one and by local id
	 * otherwise. A fetched comment that is already known replaces its entry instead of adding a
	 * copy. The map is created in initViewValue, so methods that use it need the task to be loaded
	 * first.
	 */
	public HashMap<String, CommonSession> mAllCommonSessionMap;

	/**
	 * Whether the newest message was on screen when the input box was touched; decides whether
	 * opening the keyboard scrolls the list to the bottom.
	 */
	private boolean mTouchBeforeVisiable = false;

	/**
	 * Network in use before initCircle switched it; non-empty only after a switch, and then put
	 * back in onDestroy.
	 */
	private String oldCircle = null;

	@InjectView(R.id.et_discuss)
	EditText etMsgContent;
	@InjectView(R.id.tv_send)
	TextView tvSend;
	@InjectView(R.id.iv_input_emoji)
	ImageView ivEmoji;

	private Task mTask;
    private Category mCategory;
	/**
	 * True while the emoji panel stands in for the keyboard; flipped by the emoji button and
	 * cleared when the panel closes.
	 */
	private boolean inEmojiKb = false;

	private WorkDataHelper mWorkDataHelper;

	/**
	 * Holds the last finish or unfinish request packet.
	 */
	private HttpClientKDJsonPostPacket packet;

	@Override
	protected int getLayoutId() {
		return R.layout.discuss_task;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before initView, which uses etMsgContent and tvSend, and
		// initDatas needs the header views that initView looks up.
		ButterKnife.inject(this);
		initCircle();
		initView();
		initDatas();
	}

	@Override
	protected void onDestroy() {
		// Both helpers are created in initView, which runs in onCreate before any destroy can
		// happen.
		mSessionListBuilder.recycle();
		mExpressionView.recycle();
		// Nothing is restored when no circle was passed, because oldCircle stays null then.
		if (!TextUtils.isEmpty(oldCircle)) {
			HttpManager.getInstance().setNetWork(oldCircle);
		}
		super.onDestroy();
	}

	/**
	 * @Description:切换到传入圈子的网络，并记录原来的网络
	 */
	private void initCircle() {
		String circle = getIntent().getStringExtra(DISCUSSTASKFRAGMENT_CIRCLE);
		if (!TextUtils.isEmpty(circle)) {
			oldCircle = HttpManager.getInstance().getNetwork();
			HttpManager.getInstance().setNetWork(circle);
		}
	}

	/**
	 * @Description:初始化控件与控件事件
	 */

	private void initView() {
		// On touch-down this records whether the list was at its newest item before the keyboard
		// opens; the touch itself is then handled normally.
		etMsgContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				NBSEventTrace.onTouchEvent(view, event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchBeforeVisiable = mSessionListBuilder
							.isLastItemVisiable();
				}
				return view.onTouchEvent(event);
			}
		});
		ListView lvSessionListView = (ListView) findViewById(R.id.discuss_task_lv_messages);
		View view = findViewById(R.id.header_discuss_task);
		// Touching the thread hides both the keyboard and the expression panel without consuming
		// the touch.
		lvSessionListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NBSEventTrace.onTouchEvent(v, event);
				DeviceTool.hideInputManager(DiscussTaskFragment.this);
				mExpressionView.hide();
				return v.onTouchEvent(event);
			}
		});
		work_content = (HighLightTextView) view
				.findViewById(R.id.discuss_task_header_workContent);
		work_creater = (TextView) view
				.findViewById(R.id.discuss_task_header_workCreater);
		work_time = (TextView) view
				.findViewById(R.id.discuss_task_header_workTime);
		work_comments = (TextView) view
				.findViewById(R.id.discuss_task_header_workComments);
		iv_is_done = (ImageView) view.findViewById(R.id.iv_is_done);

		tvSend.setVisibility(View.VISIBLE);
		// The builder gets an empty header list; the task header is a separate view of the
		// activity looked up above.
		ArrayList<View> headers = new ArrayList<View>(0);
		mSessionListBuilder = new SessionListBuilder(this, lvSessionListView,
				headers, this, this);

		// Function items in insertion order: position 0 opens the gallery and position 1 the
		// camera, matching the switch below.
		LinkedHashMap<String, Integer> data = new LinkedHashMap<String, Integer>();
		data.put("图片", R.drawable.app_btn_pic_down);
		data.put("拍照", R.drawable.app_btn_camera_down);

		mExpressionView = new MultExpressionView(this, etMsgContent,
				findViewById(R.id.discuss_task_root), data);
		mExpressionView
				.setOnFunctionItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
											int postion, long id) {
						switch (postion) {
						case 0:
							// Request code 3; the chosen image comes back through
							// onActivityResult.
							StatusUtil.openSystemPhotoChoose(
									DiscussTaskFragment.this, 3);
							mExpressionView.hide();
							break;
						case 1:
							// The capture is named after the current time in milliseconds, so a
							// value of 123456 gives 123456.jpg in the image store directory.
							// Request code 1 later processes this file.
							mTakePhotoFile = new File(String.format("%s%s.jpg",
									FileUtils.SDCARD_IMAGE_STORE_DIR,
									String.valueOf(System.currentTimeMillis())));
							StatusUtil.openCameraCapture(
									DiscussTaskFragment.this, 1, mTakePhotoFile);
							mExpressionView.hide();
							break;
						}
					}
				});

		mExpressionView
				.setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {
					@Override
					public void onInputManagerChange(boolean open) {
						// Scrolls to the bottom only if the user was already at the newest message
						// when touching the input box.
						if (open && mTouchBeforeVisiable) {
							mSessionListBuilder.localBottom(true);
						}
					}

					@Override
					public void onChange(boolean open) {
						// Clearing the flag makes the next emoji click open the panel again
						// instead of going back to the keyboard.
						if (!open) {
							inEmojiKb = false;
						}
					}
				});
	}

	/**
	 * Counts every entry in the map, including local drafts that are unsent or failed.
	 */
	private void updateCommentNum() {
		work_comments.setText(String.format("%d条回复", mAllCommonSessionMap.size()));
	}

	/**
	 * @Description:初始化数据
	 */

	private void initDatas() {
		mTaskID = getIntent().getStringExtra(DISCUSSTASKFRAGMENT_TASKID_KEY);
		mTodoID = getIntent().getStringExtra(DISCUSSTASKFRAGMENT_TODOID_KEY);
		mTodoCommentCount = getIntent().getIntExtra(
				DISCUSSTASKFRAGMENT_COMMENT_COUNT_KEY, 0);

		// A missing category defaults to undone. The done flag starts from the category, and
		// isDone() may replace it once the task is fetched.
		mCategory = (Category) getIntent().getSerializableExtra(
				DISCUSSTASKFRAGMENT_CATEGORY_KEY);
		if (mCategory == null) {
			mCategory = Category.Todo.UNDO;
		}
		isDone = Category.Todo.DONE.equals(mCategory);
		mWorkDataHelper = new WorkDataHelper(this, mCategory);

		work_comments.setText(String.format("%d条回复", mTodoCommentCount));
		iv_is_done.setImageResource(isDone ? R.drawable.app_btn_round_check_down
				: R.drawable.app_btn_round_check_normal);

		// Without a task id nothing is fetched, and the header keeps only the passed count and the
		// icon.
		if (StringUtils.hasText(mTaskID)) {
			getTask();
		}
	}

	/**
	 * @Description:初始化数据
	 */

	private void initViewValue() {
		// Runs after a successful fetch and again when the detail screen returns an edited task; a
		// null task leaves the screen unchanged.
		if (mTask != null) {
			initListener();

			// Bracketed tokens without spaces, such as [smile], are matched lazily so adjacent
			// tokens stay separate, and are turned into expression spans.
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(this, mTask.content,
							"\\[\\S*?\\]", -1).mSpannalbeString;
			work_content.setText(spannableString, null, null);

			work_creater.setText(mTask.createUser.screenName);

			iv_is_done
					.setImageResource(isDone ? R.drawable.app_btn_round_check_down
							: R.drawable.app_btn_round_check_normal);
			work_time.setText(Utils.getRelativeDateUnYear(mTask.createDate));

			// A new map drops all earlier sessions, so reloading after an edit rebuilds the thread
			// from drafts and the server. It must exist before initMsgListData and
			// updateCommentNum use it.
			mAllCommonSessionMap = new HashMap<String, CommonSession>();
			mSessionListBuilder.initMsgListData();
			updateCommentNum();
			initTitleBar();
		}
	}

	/**
	 * @Description:初始化事件
	 */

	@Override
	protected void initListener() {

		// The panel's delete key sends a simulated DEL key event.
		mExpressionView
				.setDeleteOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTrace.onClickEvent(v);
						DeviceTool.simulateKey(KeyEvent.KEYCODE_DEL);
					}
				});

		// The check icon is routed to onClick, which toggles the done state.
		findViewById(R.id.iv_is_done).setOnClickListener(this);

	}

	/**
	 * @Description:初始化标题栏
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("任务讨论");
		mTitleBar.setRightBtnText("详情");
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				Intent intent = new Intent(DiscussTaskFragment.this,
						CreateTaskFragment.class);
				intent.putExtra(DISCUSSTASKFRAGMENT_TODOID_KEY, mTodoID);
				intent.putExtra(DISCUSSTASKFRAGMENT_CATEGORY_KEY, mCategory);
				intent.putExtra(DISCUSSTASKFRAGMENT_TASK_KEY, mTask);
		        startActivityForResult(intent,ACTIVITY_REQUEST_CODE_TASK);
			}
		});

	}

	/**
	 * @Description:返回键监听
	 */

	@Override
	public void onBackPressed() {
		// A visible expression panel is closed first, so back leaves the screen only when the
		// panel is hidden.
		if (mExpressionView.isShow()) {
			mExpressionView.hide();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * @Description:按钮点击事件监听
	 */

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {

		case R.id.iv_is_done:
			// The current state picks the request: a done task is reopened and an open one is
			// finished.
			if (isDone) {
				update2UnFinish();
			} else {
				update2Finish();
			}
			break;
		}
	}

	/**
	 * Records a just-composed session before it is sent. The session goes into the map under its
	 * local id, the draft is stored with the returned row id kept on it, and then the groups are
	 * rebuilt and the count refreshed. The draft's create time is what the send callbacks later
	 * use to find this session.
	 */
	private void saveDefaultSessionData(Draft draft, CommonSession session) {
		mAllCommonSessionMap.put(session.mId, session);

		ArrayList<CommonSession> sessionList = new ArrayList<CommonSession>(1);
		sessionList.add(session);
		StatusDraftHelper draftHelper = new StatusDraftHelper();
		draft.setId((int) draftHelper.bulkInsert(draft));
		addCommentData(null, sessionList, true);
		updateCommentNum();
	}

	@OnClick(R.id.iv_input_more)
	void onInputMoreClick() {
		// The more button hides the keyboard, then toggles the panel.
		DeviceTool.hideInputManager(this);
		if (mExpressionView.isShow()) {
			mExpressionView.hideExpression();
		} else {
			mExpressionView.show();
		}
	}

	@OnClick(R.id.iv_input_emoji)
	void onInputEmojiClick(View v) {
		// Toggles between the emoji panel and the soft keyboard. Each switch hides one right away
		// and shows the other 120 ms later on the main looper.
		etMsgContent.requestFocus();
		boolean wasInEmojiKb = inEmojiKb;
		if (wasInEmojiKb) {
			ivEmoji.setImageResource(R.drawable.app_btn_face_normal);
			mExpressionView.hide();
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					DeviceTool.showInputManager(getApplicationContext(),
							etMsgContent);
				}
			}, 120);
		} else {
			ivEmoji.setImageResource(R.drawable.app_btn_emoji_keyboard);

			DeviceTool.hideInputManager(this);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					mExpressionView.show();
					mExpressionView.showExpression();
				}
			}, 120);

		}
		// Uses the value read before the switch, so one click flips the mode exactly once.
		inEmojiKb = !wasInEmojiKb;
	}

	@OnClick(R.id.tv_send)
	void onEmojiSendTvClick() {
		sendMessage();
	}

	/**
	 * @Description:键盘事件监听
	 */

	@OnEditorAction(R.id.et_discuss)
	boolean onDiscussTextEditAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action sends and returns true to consume it; other actions fall through to
		// the default handling.
		boolean flag = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			sendMessage();
			flag = true;
		}
		return flag;
	}

	/**
	 * @Description:Activity返回值抓取以及处理
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request is ignored unless the result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera result. In the background task the captured file is moved into the album and
			// passed through getSuitablePath, then handed to the photo filter, whose result comes
			// back as request 2.
			case 1:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.show();

				final StatusAttachment photoAttachment = new StatusAttachment(
					mTakePhotoFile.getAbsolutePath());
				// The dialog shown above is dismissed in both onSuccess and onFail.
				KdTaskManager.getInstance().getConcurrentEngineManager()
					.putHttpEngine(new GJBaseTaskPacket<StatusAttachment>(photoAttachment) {
					@Override
					public void onSuccess(int Id, StatusAttachment data) {
						mProgressDialog.dismiss();
						ArrayList<StatusAttachment> attachments = new ArrayList<StatusAttachment>(
								1);
						attachments.add(data);
						StatusUtil.openPhotoFilter(
								DiscussTaskFragment.this, attachments,
								2, 0);
					}

					@Override
					public void onFail(int Id, StatusAttachment data,
									   AbsException exception) {
						mProgressDialog.dismiss();
						ToastUtils.showMessage(
								R.string.image_processing_failed,
								Toast.LENGTH_LONG);
					}

					@Override
					public void doTask(StatusAttachment data, Context context)
							throws AbsException {
						String sourceFile = ImageUtils
								.moveToAlbum(getApplicationContext(),
										mTakePhotoFile.getAbsolutePath());
						String path_temp_img = ImageUtils
								.getSuitablePath(sourceFile);
						data.setMediaUrl(path_temp_img);
					}
				}, getApplicationContext());
				break;
			// Filter result: only the first attachment in the "sl" list is posted, as a photo
			// session tied to the task's status id.
			case 2: {
				Serializable filterResult = data.getSerializableExtra("sl");
				if (filterResult != null) {
					ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) filterResult;
					if (modfyArrayList.size() > 0) {
						CommonSession session = SessionListBuilder
								.createDefaultSessionPhoto(modfyArrayList.get(0)
										.getMediaUrl(), mTask.statusId);
						Draft draft = Draft.sessionConvertToDraft(session);
						saveDefaultSessionData(draft, session);
						// The image is sent after the local session exists, so a failure can mark
						// that session.
						sendFileStatus(draft, "image/jpeg");
						mSessionListBuilder.localBottom(true);
					}
				}
				break;
			}
			// Gallery result: doTask turns the content URI into a file path by reading the
			// MediaStore DATA column. The StringBuffer carries that path from doTask to onSuccess.
			case 3: {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.show();

				final String myImageUrl = data.getData().toString();
				KdTaskManager.getInstance().getConcurrentEngineManager()
					.putHttpEngine(new GJBaseTaskPacket<StringBuffer>(
						new StringBuffer()) {
					@Override
					public void onSuccess(int Id, StringBuffer data) {
						mProgressDialog.dismiss();
						ArrayList<StatusAttachment> arrayList = new ArrayList<StatusAttachment>(
								1);
						StatusAttachment imageAttachment = new StatusAttachment(
								data.toString());
						imageAttachment.setType(StatusAttachment.AttachmentType.IMAGE);
						arrayList.add(imageAttachment);
						StatusUtil.openPhotoFilter(
								DiscussTaskFragment.this, arrayList,
								2, 0);
					}

					@Override
					public void onFail(int Id, StringBuffer data,
									   AbsException exception) {
						mProgressDialog.dismiss();
						ToastUtils.showMessage(
								R.string.image_processing_failed,
								Toast.LENGTH_LONG);
					}

					@Override
					public void doTask(StringBuffer data, Context context)
							throws AbsException {
						Uri uri = Uri.parse(myImageUrl);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(uri, proj,
								null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						String path_temp_img = ImageUtils
								.getSuitablePath(img_path);
						data.append(path_temp_img);
					}
				}, getApplicationContext());

				break;
			}
			case 4: {

				// 拍摄视频完成
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.show();
				String orgUrl = data
						.getStringExtra("THE_PATH_OF_VIDEO");
				// Video result: size and type come from the recorded file, and doTask makes a
				// thumbnail. On success the video is posted like a photo, but through
				// sendVideoStatus.
				final StatusAttachment attachment = new StatusAttachment(orgUrl);
				attachment.setSize(new File(orgUrl).length());
				attachment.setType(StatusAttachment.AttachmentType.VIDEO);
				KdTaskManager
						.getInstance()
						.getConcurrentEngineManager()
						.putHttpEngine(
								new GJBaseTaskPacket<StatusAttachment>(
										attachment) {
									@Override
									public void onSuccess(int Id,
											StatusAttachment data) {
										mProgressDialog.dismiss();
										CommonSession session = SessionListBuilder
												.createDefaultSessionVideo(
														data.getMediaUrl(),
														data.getMediaThumbUrl(),
														mTask.statusId);
										Draft draft = Draft
												.sessionConvertToDraft(session);
										saveDefaultSessionData(draft, session);

										sendVideoStatus(draft);
										mSessionListBuilder.localBottom(true);
									}

									@Override
									public void onFail(int Id,
											StatusAttachment data,
											AbsException exception) {
										mProgressDialog.dismiss();
										ToastUtils
												.showMessage(
														R.string.video_processing_failed,
														Toast.LENGTH_LONG);
									}

									@Override
									public void doTask(StatusAttachment data,
											Context context)
											throws AbsException {
										Bitmap thumb = ImageUtils
												.createVideoThumbnail(
														data.getMediaUrl(),
														MediaStore.Images.Thumbnails.MINI_KIND);
										// Without a thumbnail the task fails, so onFail shows the
										// video error instead of posting.
										if (thumb == null) {
											throw new AbsException(
													"createVideoThumbnail fail!");
										}
										// The thumbnail sits beside the video with ".mp4" replaced
										// by ".jpg", so /a/clip.mp4 gives /a/clip.jpg. It is
										// written as JPEG at quality 90.
										String videoAttachedPatch = data
												.getMediaUrl().replace(".mp4",
														".jpg");
										data.setMediaThumbUrl(videoAttachedPatch);
										try {
											FileOutputStream fos = new FileOutputStream(
													new File(videoAttachedPatch));
											thumb.compress(
													Bitmap.CompressFormat.JPEG,
													90, fos);
											fos.close();
										} catch (Exception e) {
											throw new AbsException(e);
										} finally {
											// The bitmap is recycled whether or not the write
											// worked.
											thumb.recycle();
										}
									}
								}, getApplicationContext());

			}
				break;
			// The edited task from the detail screen replaces mTask, and the screen is rebuilt
			// from it.
			case ACTIVITY_REQUEST_CODE_TASK:{
				mTask = (Task) data.getSerializableExtra(DISCUSSTASKFRAGMENT_TASK_KEY);
				 initViewValue();
			     break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * @Description:请求获取任务详情
	 */

	private void getTask() {
		// Outside touches do not cancel the dialog. Both callbacks dismiss it, and a failed fetch
		// or parse closes the screen.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在获取任务讨论，请稍候...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		HttpClientKDJsonGetPacket packet = TaskBusinessPacket.getTask(mTaskID);
		mGjHttpSerialEngineManager.putHttpEngine(packet, DiscussTaskFragment.this,
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
					@Override
					public void onSuccess(int Id,
										  HttpClientKDJsonGetPacket packet) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						try {
							// The done state and edit rights are derived from the fetched task
							// before the view is filled. On a parse exception the dialog is
							// already dismissed and the screen closes.
							mTask = new Task(packet.mJsonObject);
							isDone();
							CanEdit();
							initViewValue();
						} catch (WeiboException e) {
							e.printStackTrace();
							ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_SHORT);
							finish();
						}

					}

					@Override
					public void onFail(int Id,
									   HttpClientKDJsonGetPacket packet, AbsException exception) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_SHORT);
						finish();
					}
				});
	}

	/**
	 * @Description:发送文本内容
	 */

	private void sendMessage() {
		// Empty input, as Utils.isEmptyString judges it, shows a toast and sends nothing.
		if (Utils.isEmptyString(etMsgContent.getText().toString())) {
			ToastUtils.showMessage("文本内容不能为空", Toast.LENGTH_SHORT);
		} else {
			// The message is first added locally as a draft session so it appears at once, then
			// sent. The send callbacks later update or mark that same session.
			CommonSession session = SessionListBuilder
					.createDefaultSessionText(etMsgContent.getText().toString(), mTask.statusId);
			Draft draft = Draft.sessionConvertToDraft(session);

			saveDefaultSessionData(draft, session);

			sendTextStatus(draft);

			etMsgContent.getText().clear();
			// The scroll is posted to the list so it runs after the list has taken the new item.
			mSessionListBuilder.lvSessionListView.post(new Runnable() {
				@Override
				public void run() {
					mSessionListBuilder.localBottom(true);
				}
			});
		}
	}

	/**
	 * Newest comments are page 1 with 20 per page. The 20 matches the full-page test in loadOldMsg
	 * and the divisor in getVailPage.
	 */
	private Paging newCommentPage() {
		return new Paging(1, 20);
	}

	private Paging oldCommentPage(int page) {
		return new Paging(page, 20);
	}

	/**
	 * Rebuilds the builder's time groups from the session map after merging in fetched comments
	 * and local sessions. The whole rebuild holds the lock on the builder's TreeMap, so it does
	 * not interleave with other code that locks the same map.
	 */
	private void addCommentData(List<Comment> list,
			ArrayList<CommonSession> sessionList, boolean newData) {
		synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
			TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;

			LinkedList<ArrayList<CommonSession>> cacheLinkedList = new LinkedList<ArrayList<CommonSession>>();
			ArrayList<CommonSession> tempArrayList = null;
			Long[] keys = new Long[treeMap.size()];
			treeMap.keySet().toArray(keys);
			int i;
			// Each old group list is emptied and pooled, and the grouping below takes lists from
			// this pool before allocating new ones.
			for (i = 0; i < keys.length; i++) {
				tempArrayList = treeMap.remove(keys[i]);
				tempArrayList.clear();
				cacheLinkedList.add(tempArrayList);
			}
			treeMap.clear();

			if (list != null && list.size() > 0) {
				for (i = 0; i < list.size(); i++) {
					Comment comment = list.get(i);
					// Keying by server id when present means a fetched comment overwrites the
					// entry with the same server id instead of duplicating it.
					CommonSession commonSession = comment.convertToSession(null);
					mAllCommonSessionMap
							.put(Utils.isEmptyString(commonSession.mServiceID) ? commonSession.mId
									: commonSession.mServiceID, commonSession);
				}
			}

			if (sessionList != null && sessionList.size() > 0) {
				for (i = 0; i < sessionList.size(); i++) {
					CommonSession commonSession = sessionList.get(i);
					mAllCommonSessionMap
							.put(Utils.isEmptyString(commonSession.mServiceID) ? commonSession.mId
									: commonSession.mServiceID, commonSession);
				}
			}

			ArrayList<CommonSession> allCommonSession = new ArrayList<CommonSession>(
					mAllCommonSessionMap.values());
			// Sorts oldest first by create time; the two Date fields are reused for every
			// comparison.
			Collections.sort(allCommonSession,
					new Comparator<CommonSession>() {
						Date lDate = new Date();
						Date rDate = new Date();

						@Override
						public int compare(CommonSession lhs, CommonSession rhs) {
							lDate.setTime(lhs.mCreate);
							rDate.setTime(rhs.mCreate);
							return lDate.compareTo(rDate);
						}
					});

			// 相隔超过10分钟的消息分到新的时间分组
			Long time = Long.MAX_VALUE;
			// Walks from newest to oldest. A message opens a new group when it is more than 10
			// minutes from the time that opened the current group, and the group is keyed by that
			// time. Example with 10:30, 10:12, 10:05, 10:00: 10:30 opens a group, since time
			// starts at Long.MAX_VALUE and any non-negative time is far from it. 10:12 is 18 min
			// away and opens another, 10:05 is 7 min from 10:12 and joins it, and 10:00 is 12 min
			// from 10:12 and opens a third.
			for (i = allCommonSession.size() - 1; i >= 0; i--) {
				CommonSession commonSession = allCommonSession.get(i);
				long tempTime = commonSession.mCreate;
				if (Math.abs(tempTime - time) > 10 * 60 * 1000) {
					tempArrayList = cacheLinkedList.poll();
					if (tempArrayList == null) {
						tempArrayList = new ArrayList<CommonSession>();
					}
					treeMap.put(tempTime, tempArrayList);
					time = tempTime;
				}
				if (tempArrayList != null) {
					// Inserting at index 0 while walking backwards leaves each group in ascending
					// order, for example [10:05, 10:12].
					tempArrayList.add(0, commonSession);
				}
			}
		}
	}

	/**
	 * Returns the next older page to request: sessions with a server id divided by 20, plus 1.
	 * With 45 fetched comments 45 / 20 = 2, so page 3; 40 also gives page 3. Local drafts without
	 * a server id are not counted.
	 */
	public int getVailPage() {
		int i = 0;
		for (int j = 0; j < mAllCommonSessionMap.values().size(); j++) {
			CommonSession commonSession = mAllCommonSessionMap.values()
					.toArray(new CommonSession[] {})[j];
			if (!Utils.isEmptyString(commonSession.mServiceID)) {
				i++;
			}
		}
		return (i / 20) + 1;
	}

	/**
	 * Builder callbacks: the no-argument loads run with firstInit false, and initMsgListData runs
	 * loadOldMsg with firstInit true.
	 */
	@Override
	public void loadNewMsg() {
		loadNewMsg(false);
	}

	@Override
	public void loadOldMsg() {
		loadOldMsg(false);
	}

	@Override
	public void initMsgListData() {
		loadOldMsg(true);
	}

	/**
	 * Carries the JSON array into the background task and brings back whether the list should
	 * scroll to the bottom.
	 */
	private class Holder {
		Object commentsJson;
		boolean sign;
	}

	/**
	 * Fetches page 1 and merges it into the thread. run parses and merges the comments, then
	 * success decides how the refresh ends.
	 */
	public void loadNewMsg(final boolean firstInit) {

		HttpClientKDJsonGetPacket packet = StatusBusinessPacket.getComments(
				mTask.statusId, newCommentPage());

		mGjHttpSerialEngineManager.putHttpEngine(
				packet,
				getApplicationContext(),
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
					@Override
					public void onSuccess(int Id,
							HttpClientKDJsonGetPacket packet) {
						Holder holder = new Holder();
						holder.commentsJson = packet.mJsonArray;
						KdTaskManager.runInConcurrentTaskManager(holder,
								new TaskManager.TaskRunnable<Holder>() {
									@Override
									public void success(Holder data) {
										// finishRefreshlocalBottom gets !firstInit, so the first
										// load passes false and later loads pass true.
										if (data.sign) {
											mSessionListBuilder
													.finishRefreshlocalBottom(!firstInit);
										} else {
											mSessionListBuilder.finishRefresh(
													false, false);
										}
										updateCommentNum();
									}

									@Override
									public void run(Holder data)
											throws AbsException {
										try {
											List<Comment> comments = Comment
													.constructComments((JSONArray) data.commentsJson);
											if (comments != null
													&& comments.size() > 0) {
												int oldSize = mAllCommonSessionMap
														.size();
												// Visibility is read before the merge. sign takes
												// that value only when the map grew, so the list
												// follows new comments only if the user was already
												// at the bottom.
												boolean lastvisiable = mSessionListBuilder
														.isLastItemVisiable();
												addCommentData(comments, null,
														true);
												if (oldSize != mAllCommonSessionMap
														.size()) {
													data.sign = lastvisiable;
												}
											}
										} catch (WeiboException e) {
											throw e;
										}
									}

									@Override
									public void fail(Holder data,
											AbsException exception) {
										mSessionListBuilder.finishRefresh(
												false, false);
									}
								});
					}

					@Override
					public void onFail(int Id,
							HttpClientKDJsonGetPacket packet,
							AbsException exception) {
						mSessionListBuilder.finishRefresh(false, false);
					}
				});
	}

	public void loadOldMsg(final boolean firstInit) {
		mSessionListBuilder.beginRefresh();
		// First load: stored drafts for this status are merged before any network result, then the
		// newest page is fetched and the builder starts listening.
		if (firstInit) {
			StatusDraftHelper statusDraftHelper = new StatusDraftHelper();
			List<Draft> drafts = statusDraftHelper.queryAllByStatusId(mTask.statusId);
			// With no stored drafts, nothing is merged and the count stays as it is until the
			// fetch lands.
			if (drafts.size() > 0) {
				ArrayList<CommonSession> list = new ArrayList<CommonSession>(
						drafts.size());
				for (int i = 0; i < drafts.size(); i++) {
					list.add(drafts.get(i).convertToSession(null));
				}
				addCommentData(null, list, false);
				updateCommentNum();
			}
			loadNewMsg(true);
			mSessionListBuilder.startListenData();
		} else {
			// Later loads ask for the page after the server comments already held, as counted by
			// getVailPage.
			HttpClientKDJsonGetPacket packet = StatusBusinessPacket
					.getComments(mTask.statusId, oldCommentPage(getVailPage()));

			mGjHttpSerialEngineManager.putHttpEngine(
					packet,
					getApplicationContext(),
					new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
						@Override
						public void onSuccess(int Id,
								HttpClientKDJsonGetPacket packet) {
							Holder holder = new Holder();
							holder.commentsJson = packet.mJsonArray;
							holder.sign = firstInit;
							KdTaskManager.runInConcurrentTaskManager(holder,
									new TaskManager.TaskRunnable<Holder>() {
										@Override
										public void success(Holder data) {
											if (firstInit) {
												mSessionListBuilder
														.finishRefresh(true,
																false);
											} else {
												mSessionListBuilder
														.finishRefresh(false,
																true);
											}
											updateCommentNum();
										}

										@Override
										public void run(Holder data)
												throws AbsException {
											try {
												List<Comment> comments = Comment
														.constructComments((JSONArray) data.commentsJson);
												if (comments.size() > 0) {
													addCommentData(comments,
															null, false);
												}
												// A full page of 20 means more may exist; a shorter
												// page ends paging.
												mSessionListBuilder
														.setHasMore(comments
																.size() == 20);
											} catch (WeiboException e) {
												throw e;
											}
										}

										@Override
										public void fail(Holder data,
												AbsException exception) {
										}
									});
						}

						@Override
						public void onFail(int Id,
								HttpClientKDJsonGetPacket packet,
								AbsException exception) {
							mSessionListBuilder.finishRefresh(true, false);
						}
					});
		}
	}

	@Override
	public void onHeadClickListener(View view, CommonSession session) {
		// Tapping an avatar opens that user's profile.
		ActivityIntentTools.gotoUserInfoActivity(this, session.mUser);
	}

	@Override
	public void onAdditionContentClickListener(View view,
			final CommonSession session) {
		// Only sessions in state 3, which saveWhensendFail sets after a failed send, get the
		// resend menu.
		if (session.mMsgState == 3) {
			List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
			footers.add(new DialogBottomItem(
					R.string.timeline_task_cancel));
			DialogBottom bottom = new DialogBottom(this, footers);
			ArrayList<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
			items.add(new DialogBottomItem(
					R.string.timeline_task_resend));
			bottom.setDialogItemsAndListener(items,
					new DialogBottom.DialogBottomItemListener() {
						@Override
						public void onItemClick(DialogBottomItem item) {
							if (R.string.timeline_task_resend == item.stringId) {
								// Attachment bits are tested in order and the first match decides.
								// Bits 2 or 0x20 do nothing, 0x10 resends as an image upload, 8 as
								// a video upload, and a session without bit 4 as text. Each resend
								// sets state 1 and refreshes the adapter before the request
								// finishes.
								if ((session.mAttachmentType & 2) > 0
										|| (session.mAttachmentType & 0x20) > 0) {
									// 暂时不可重新发送
								} else if ((session.mAttachmentType & 0x10) > 0) {
									session.mMsgState = 1;
									sendFileStatus(
											Draft.sessionConvertToDraft(session),
											"image/jpeg");
									mSessionListBuilder.mSessionAdapter
											.notifyDataChanged();
								} else if ((session.mAttachmentType & 8) > 0) {
									session.mMsgState = 1;
									sendVideoStatus(Draft
											.sessionConvertToDraft(session));
									mSessionListBuilder.mSessionAdapter
											.notifyDataChanged();
								} else if ((session.mAttachmentType & 4) <= 0) {
									session.mMsgState = 1;
									sendTextStatus(Draft
											.sessionConvertToDraft(session));
									mSessionListBuilder.mSessionAdapter
											.notifyDataChanged();
								}
							}
						}
					});
		}
	}

	@Override
	public void onMainContentClickListener(View view, CommonSession session) {
	}

	@Override
	public boolean onMainContentLongClickListener(View view,
			final CommonSession session) {
		// Returns true when a menu is offered and false otherwise, so the long click is not
		// consumed.
		boolean flag = true;
		// Failed sessions offer delete.
		if (session.mMsgState == 3) {
			List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
			footers.add(new DialogBottomItem(
					R.string.timeline_task_cancel));
			DialogBottom bottom = new DialogBottom(this, footers);
			List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
			items.add(new DialogBottomItem(
					R.string.timeline_task_delete));
			bottom.setDialogItemsAndListener(items,
					new DialogBottom.DialogBottomItemListener() {
						@Override
						public void onItemClick(DialogBottomItem item) {
							if (R.string.timeline_task_delete == item.stringId) {
								// Removes the in-memory entry keyed by mId and its stored draft
								// row, then rebuilds the groups.
								mAllCommonSessionMap.remove(session.mId);
								new StatusDraftHelper().deleteByTime(mTask.statusId,
										Draft.sessionConvertToDraft(session));
								addCommentData(null, null, true);
								updateCommentNum();
								mSessionListBuilder.mSessionAdapter
										.notifyDataSetChanged();
							}
						}
					});
		} else if ((session.mAttachmentType & 2) == 0
				&& (session.mAttachmentType & 8) == 0
				&& session.mText != null) {
			List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
			footers.add(new DialogBottomItem(
					R.string.timeline_task_cancel));
			DialogBottom bottom = new DialogBottom(this, footers);
			List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
			items.add(new DialogBottomItem(
					R.string.timeline_task_copy));
			bottom.setDialogItemsAndListener(items,
					new DialogBottom.DialogBottomItemListener() {
						@Override
						public void onItemClick(DialogBottomItem item) {
							if (R.string.timeline_task_copy == item.stringId) {
								ActivityUtils.copyText(
										getApplicationContext(), session.mText);
							}
						}
					});
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public void onMainContentPhotoClickListener(View view,
			final CommonSession session) {
		// Opens the image viewer at the session's first photo.
		MultiImagesFrameActivity.launchActivity(this, session.mPhotos, 0);
	}

	@Override
	public void onMainContentFileClickListener(View view,
			final CommonSession session) {
		Intent intent = new Intent(getApplicationContext(),
				TimelineMoreAttachmentsActivity.class);
		// The attachments screen receives the comment's server id, the task's status id and the
		// session's attachments.
		intent.putExtra("timeline_id",
				session.mServiceID);
		intent.putExtra("comefrom",
				mTask.statusId);
		intent.putParcelableArrayListExtra(
				"attachment",
				session.mAttachments);
		startActivity(intent);
	}

	@Override
	public void onMainContentVideoClickListener(View view,
			final CommonSession session) {
		// Plays only the first attachment of the session.
		ActivityIntentTools.gotoPlayVideoActivity(this,
				session.mAttachments.get(0), mTask.statusId);
	}

	/**
	 * Finds the sending session by the draft's create time as a string and marks it failed (state
	 * 3); if no session matches, nothing changes.
	 */
	protected void saveWhensendFail(Draft mTag) {
		CommonSession commonSession = mAllCommonSessionMap.get(String
				.valueOf(mTag.getCreateAt()));
		if (commonSession != null) {
			commonSession.mMsgState = 3;
			mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes the stored draft, then moves the session from its create-time key to the server
	 * comment id. It is marked sent (state 2) and takes the server create time, so it regroups in
	 * server order. If no session matches, one is built from the returned comment.
	 */
	protected void doWithsendSuccess(Draft mTag, Comment mComment) {
		StatusDraftHelper draftHelper = new StatusDraftHelper();
		draftHelper.deleteByTime(mTask.statusId, mTag);
		CommonSession commonSession = mAllCommonSessionMap.remove(String
				.valueOf(mTag.getCreateAt()));
		if (commonSession != null) {
			commonSession.mId = mComment.id;
			commonSession.mMsgState = 2;
		} else {
			commonSession = mComment.convertToSession(null);
		}

		commonSession.mCreate = mComment.getCreatedAt();
		mAllCommonSessionMap.put(mComment.id, commonSession);
		addCommentData(null, null, true);
		mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
	}

	/**
	 * The draft rides along as mTag so the callbacks can find its session. A success with a null
	 * mComment leaves the session as it was.
	 */
	private void sendTextStatus(Draft draft) {
		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();

		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(),
				getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
					@Override
					public void onSuccess(int Id,
										  HttpClientUpdateCommentPacket packet) {
						if (packet.mComment != null) {
							doWithsendSuccess((Draft) packet.mTag,
									packet.mComment);
						}
					}

					@Override
					public void onFail(int Id,
										   HttpClientUpdateCommentPacket packet,
										   AbsException exception) {
						saveWhensendFail((Draft) packet.mTag);
					}
				});
	}

	/**
	 * Builds a chain of multipart uploads linked with next, ending in the comment update. For each
	 * attachment a thumbnail upload is added when it has no ID and a video upload when it has no
	 * service ID; values already present go into mUploadIDs instead.
	 */
	private void sendVideoStatus(Draft draft) {
		HttpClientMultipartUploadPacket videoUploadPacket = null, thumbUploadPacket = null, prePacket = null;

		// An empty message gets a default video text.
		if (Utils.isEmptyString(draft.getContent())) {
			draft.setContent("分享视频");
		}
		ArrayList<String> hadUploadAttachments = new ArrayList<String>();

		for (int i = 0; i < draft.getVideoAttachments().size(); i++) {
			StatusAttachment attachment = draft.getVideoAttachments().get(i);

			if (Utils.isEmptyString(attachment.getID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = "image/jpeg";
				parameter.path = attachment.getMediaThumbUrl();
				thumbUploadPacket = new HttpClientMultipartUploadPacket(
						parameter);
			} else {
				hadUploadAttachments.add(attachment.getID());
			}

			if (Utils.isEmptyString(attachment.getServiceID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = "video/mp4";
				parameter.path = attachment.getMediaUrl();
				videoUploadPacket = new HttpClientMultipartUploadPacket(
						parameter);
			} else {
				hadUploadAttachments.add(attachment.getServiceID());
			}

			// Within one attachment the thumbnail upload links to the video upload, and the
			// previous attachment's video upload links to this attachment's first packet.
			if (thumbUploadPacket == null) {
				thumbUploadPacket = videoUploadPacket;
			} else {
				thumbUploadPacket.next(videoUploadPacket);
			}

			if (prePacket != null) {
				prePacket.next(thumbUploadPacket);
			}
			prePacket = videoUploadPacket;
		}

		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mAttachments = draft.getVideoAttachments();
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();
		updatePacket.mUploadIDs = hadUploadAttachments;

		// The last upload links to the comment update, so the chain submitted through
		// getHeadPacket ends with the update.
		if (prePacket != null) {
			prePacket.next(updatePacket);
		}

		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(),
				getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
					@Override
					public void onSuccess(int Id,
										  HttpClientUpdateCommentPacket packet) {
						// On success the first returned picture and attachment are paired with the
						// first local video.
						if (packet.mComment != null) {
							ArrayList<StatusAttachment> attachments = ((Draft) packet.mTag).getVideoAttachments();
							Picture picture = packet.mComment.pictures.get(0);
							Attachment videoattAttachment = packet.mComment.attachments.get(0);
							StatusAttachment statusAttachment = attachments.get(0);
							String orgPath = statusAttachment.getMediaUrl();
							// Renames the local video to the server file id, keeping its directory
							// and extension: /a/123.mp4 with file id f9 becomes /a/f9.mp4.
							CharSequence orgName = orgPath.subSequence(
									orgPath.lastIndexOf("/") + 1,
									orgPath.lastIndexOf("."));
							String newPath = orgPath.replace(orgName,
									videoattAttachment.getFileId());
							File orgFile = new File(orgPath);
							orgFile.renameTo(new File(newPath));

							// The local thumbnail is cached under the server's original picture
							// URL.
							ImageUtils.saveCacheFile(statusAttachment.getMediaThumbUrl(), picture.original_pic, null, null);

							CommonSession session = mAllCommonSessionMap
									.get(String.valueOf(((Draft) packet.mTag).getCreateAt()));
							if (session != null) {
								// The session's first attachment is swapped for the server
								// attachment before doWithsendSuccess re-keys the session.
								session.mAttachments.set(0, videoattAttachment);
							}
							doWithsendSuccess((Draft) packet.mTag,
									packet.mComment);
						}
					}

					@Override
					public void onFail(int Id,
							HttpClientUpdateCommentPacket packet,
							AbsException exception) {
						// The upload state is saved through StatusUtil before the session is
						// marked failed.
						StatusUtil.saveDraftVideoIfFail(packet,
								packet.mAttachments);
						saveWhensendFail((Draft) packet.mTag);
					}
				});
	}

	/**
	 * Uploads the draft's photos (image/jpeg) or other files, then posts the comment. Attachments
	 * without a service id each get an upload packet, chained in order with next; those with an id
	 * are sent as mUploadIDs.
	 */
	private void sendFileStatus(Draft draft, final String fileType) {
		HttpClientMultipartUploadPacket prePacket = null;

		// Empty text gets a default label that depends on the file type.
		if (Utils.isEmptyString(draft.getContent())) {
			if (fileType.equals("image/jpeg")) {
				draft.setContent("分享图片");
			} else {
				draft.setContent("分享语音");
			}
		}
		ArrayList<String> hadUploadAttachments = new ArrayList<String>();

		ArrayList<?> attachments = null;
		// Only "image/jpeg" selects the photo attachments; any other type uses the video
		// attachment list.
		if (fileType.equals("image/jpeg")) {
			attachments = draft.getPhotoAttachments();
		} else {
			attachments = draft.getVideoAttachments();
		}

		for (int i = 0; i < attachments.size(); i++) {
			StatusAttachment attachment = (StatusAttachment) attachments.get(i);
			if (Utils.isEmptyString(attachment.getServiceID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = fileType;
				parameter.path = attachment.getMediaUrl();
				HttpClientMultipartUploadPacket uploadPacket = new HttpClientMultipartUploadPacket(
						parameter);
				if (prePacket != null) {
					prePacket.next(uploadPacket);
				}
				prePacket = uploadPacket;
			} else {
				hadUploadAttachments.add(attachment.getServiceID());
			}
		}

		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();
		updatePacket.mUploadIDs = hadUploadAttachments;

		if (prePacket != null) {
			prePacket.next(updatePacket);
		}

		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(),
				getApplicationContext(), new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
					@Override
					public void onSuccess(int Id,
							HttpClientUpdateCommentPacket packet) {
						if (packet.mComment != null) {
							if (fileType.equals("image/jpeg")) {
								ArrayList<StatusAttachment> attachments = ((Draft) packet.mTag)
										.getPhotoAttachments();
								// Local photos and returned pictures are paired by index: the i-th
								// local file is cached under the i-th picture's three URLs.
								for (int i = 0; i < attachments.size(); i++) {
									Picture picture = packet.mComment.pictures
											.get(i);
									StatusAttachment photoAttachment = attachments
											.get(i);

									ImageUtils.saveCacheFile(photoAttachment.getMediaUrl(),
											picture.original_pic,
											picture.bmiddle_pic,
											picture.thumbnail_pic);
								}

								CommonSession session = mAllCommonSessionMap
										.get(String
												.valueOf(((Draft) packet.mTag)
														.getCreateAt()));
								if (session != null) {
									// The session's photos become the server pictures before
									// doWithsendSuccess re-keys it.
									session.mPhotos = packet.mComment.pictures;
								}
							}
							doWithsendSuccess((Draft) packet.mTag,
									packet.mComment);
						}
					}

					@Override
					public void onFail(int Id,
							HttpClientUpdateCommentPacket packet,
							AbsException exception) {
						// The upload state is saved through StatusUtil before the session is
						// marked failed.
						StatusUtil
								.saveDraftFileIfFail(packet, packet.mAttachments);
						saveWhensendFail((Draft) packet.mTag);
					}
				});
	}

	private void update2Finish() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在处理，请稍候...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		packet = TaskBusinessPacket.finishTask(mTaskID);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(packet,this,new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDJsonPostPacket packet) {
						mWorkDataHelper.deleteByTodoId(mTodoID);
						isDone = true;
						iv_is_done
								.setImageResource(R.drawable.app_btn_round_check_down);
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// Only the first executor matching the current user changes.
						for (Task.Executor executor : mTask.executors) {
							if (RuntimeConfig.getUser().id
									.equals(executor.user.id)) {
								executor.isFinish = true;
								break;
							}
						}
						ToastUtils.showMessage(DiscussTaskFragment.this, R.string.toast_discuss_task_finish);
					}

					@Override
					public void onFail(int Id,
							HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						ToastUtils.showMessage(DiscussTaskFragment.this,
								getString(R.string.conn_timeout));
					}
				});
	}

	/**
	 * Reopens the task the same way update2Finish finishes it, passing an empty string as the
	 * second argument of unFinishTask.
	 */
	private void update2UnFinish() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在处理，请稍候...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		packet = TaskBusinessPacket.unFinishTask(mTaskID,"");
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(packet,this,new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDJsonPostPacket packet) {
						mWorkDataHelper.deleteByTodoId(mTodoID);
						isDone = false;
						iv_is_done
								.setImageResource(R.drawable.app_btn_round_check_normal);
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						for (Task.Executor executor : mTask.executors) {
							if (RuntimeConfig.getUser().id
									.equals(executor.user.id)) {
								executor.isFinish = false;
								break;
							}
						}
						ToastUtils.showMessage(DiscussTaskFragment.this,
								R.string.toast_discuss_task_cancel_finish);
					}

					@Override
					public void onFail(int Id,
							HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						ToastUtils.showMessage(DiscussTaskFragment.this,
								getString(R.string.conn_timeout));
					}
				});
	}

	// 当前用户是否为创建者或负责人
	private void CanEdit() {
		// A null task, or a user who is neither creator nor leader, leaves canEdit false.
		String u_id = RuntimeConfig.getUser().getId();
		if (mTask != null) {
			if (mTask.createUser != null && mTask.createUser.id.equals(u_id)) {
				canEdit = true;
			} else if (mTask.leader != null && mTask.leader.id.equals(u_id)) {
				canEdit = true;
			} else {
				canEdit = false;
			}
		} else {
			canEdit = false;
		}
	}

	/**
	 * Takes isDone from the current user's executor entry. If the user is not an executor, the
	 * value set from the category stays.
	 */
	private void isDone() {
		String u_id = RuntimeConfig.getUser().getId();
		for (Task.Executor executor : mTask.executors) {
			if (executor != null && executor.user != null && executor.user.id.equals(u_id)) {
				isDone = executor.isFinish;
				break;
			}
		}
	}

}
