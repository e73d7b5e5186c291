/*
 * Shows the signed-in user's name, portrait and contact details, and lets the user change the name
 * and the portrait. onCreate binds the views, draws the cached user and cached address book, then
 * asks the server for fresh contact data and draws it again. Tapping the portrait row starts a
 * camera or gallery pick, then a crop into the shared `file`. The crop result triggers an upload,
 * and the returned user is saved to prefs, runtime config and the login table. The `user`,
 * `addressBook` and `file` fields carry state between the click handler, the activity results and
 * the network callbacks.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.LoginUserDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.UpdateUserInfoEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.UpdateUserNameActivity;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.PhoneOperationUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

/**
 * 更新用户信息
 */
public class UpdateUserInfoFragment extends SwipeBackFragmentActivity implements
		View.OnClickListener {
	/**
	 * Portrait image view; it gets the remote avatar at load time and the local cropped file after
	 * an upload succeeds.
	 */
	private ImageView portrait;
	private TextView wg_screen_name;

	/**
	 * Logged-in user, read from UserPrefs in loadDatas and replaced by the server's reply after a
	 * portrait upload.
	 */
	private User user;
	/**
	 * Created lazily by saveLoginUser on first use.
	 */
	private LoginUserDaoHelper mLoginUserDaoHelper;
	AlertDialog dialog;
	private EditText mEditText;
	private RelativeLayout layout_name, layout_pic;
	private final static String[] arrayList = { "上传头像" };
	/**
	 * Current photo file, created by createFilePhoto; it is the crop output and the upload source.
	 * While null, saveUserIcon and getTitleBack just finish the screen.
	 */
	File file;
	/**
	 * Bottom sheet for the portrait choice, built once with a cancel footer and reused on later
	 * taps.
	 */
	private DialogBottom mDialogBottom;
	private TextView tv_mobile_one, tv_mobile_two, tv_tel, tv_mail, tv_mail_two, tv_wechat_one, tv_tel_two;
	private TextView message_text1, call_text1, message_text2, call_text2;
	private TextView fav_operation;
	private ImageView tv_mobile_call1, tv_mobile_call2, call_single_line1, call_single_line2;
	private View mobilephone_layout1, mobilephone_layout2, mobile_operation_layout1, mobile_operation_layout2;

	/**
	 * Parsed contact card; stays null until the cached JSON or the server reply parses.
	 */
	private AddressBook addressBook = null;
	/**
	 * Gallery image URI, used as the crop source.
	 */
	private Uri uri = null;
	/**
	 * Request codes that route onActivityResult: 0 gallery pick, 1 camera shot, 2 crop, 3 name
	 * edit.
	 */
	private final int requestcode_getPhoto = 0;
	private final int requestcode_takePhoto = 1;
	private final int requestcode_cutPhoto = 2;
	private final int requestcode_updateName = 3;

	/**
	 * Display name shown in the header; it follows user.screenName after load and after a name
	 * edit.
	 */
	protected String screenName = "";
	/**
	 * Address-book request, kept in a field after getEntityFromServer sends it.
	 */
	private HttpClientKDJsonGetPacket recentPacket;
	/**
	 * Blocking progress dialog shown during a portrait upload and dismissed in both callbacks.
	 */
	private ProgressDialog mProgressDialog = null;
	private LinearLayout llContent;
	private View tel_layout1, mail_layout1, wechat_layout, mobile_one_layout, mobile_two_layout;
	private View vEmailLine;//没有邮箱的时候隐藏下面的分隔线
	private View vMobileLine;//没有手机号码的时候隐藏下面的分隔线
	private View vPhoneLine;//没有座机的时候隐藏下面的分隔线

	@Override
	protected void onResume() {
		super.onResume();
	}

	View view_user_profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before loadDatas, because loadDatas and the address-book rendering
		// write into the view fields it fills.
		super.onCreate(savedInstanceState);
		// 初始化视图

		findViews();
		// 加载数据
		loadDatas();
		// 初始化事件
		initEvent();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.update_usernews;
	}

	/**
	 * Registers this activity's click listener on the name and portrait rows only.
	 */
	private void initEvent() {
		layout_name.setOnClickListener(this);
		layout_pic.setOnClickListener(this);
	}

	/**
	 * Looks up every row, label and divider that loadAddressBookDetail and onClick toggle.
	 */
	private void findViews() {
		wg_screen_name = (TextView) this.findViewById(R.id.showName);
		portrait = (ImageView) this.findViewById(R.id.iv_portrait);
		layout_name = (RelativeLayout) this.findViewById(R.id.layout_name);
		layout_pic = (RelativeLayout) this.findViewById(R.id.layout_pic);
		mEditText = new EditText(this);

		tv_mobile_one = (TextView) findViewById(R.id.tv_mobile1);
		tv_mobile_two = (TextView) findViewById(R.id.tv_mobile2);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel_two = (TextView) findViewById(R.id.tv_tel_two);
		tv_mail_two=(TextView)findViewById(R.id.tv_mail_two);
		tv_mail = (TextView) findViewById(R.id.tv_mail);
		llContent = (LinearLayout) findViewById(R.id.content_layout);
		mobile_one_layout = findViewById(R.id.mobile_one_layout);
		mobilephone_layout1 = findViewById(R.id.mobilephone_layout1);
		mobile_two_layout = findViewById(R.id.mobile_two_layout);
		mobilephone_layout2 = findViewById(R.id.mobilephone_layout2);
		mobile_operation_layout1 = findViewById(R.id.mobile_operation_layout1);
		mobile_operation_layout2 = findViewById(R.id.mobile_operation_layout2);
		message_text1 = (TextView) findViewById(R.id.message_text1);
		call_text1 = (TextView) findViewById(R.id.call_text1);
		message_text2 = (TextView) findViewById(R.id.message_text2);
		call_text2 = (TextView) findViewById(R.id.call_text2);
		tv_mobile_call1 = (ImageView) findViewById(R.id.tv_mobile_call1);
		tv_mobile_call2 = (ImageView) findViewById(R.id.tv_mobile_call2);
		call_single_line1 = (ImageView) findViewById(R.id.call_single_line1);
		call_single_line2 = (ImageView) findViewById(R.id.call_single_line2);
		tel_layout1 = findViewById(R.id.tel_layout1);
		mail_layout1 = findViewById(R.id.mail_layout1);
		wechat_layout = findViewById(R.id.wechat_layout1);
		tv_wechat_one = (TextView) findViewById(R.id.tv_wechat_one);
		vMobileLine = findViewById(R.id.v_update_usernews_mobile_line);
		vPhoneLine = findViewById(R.id.v_update_usernews_phone_line);
		vEmailLine = findViewById(R.id.v_update_usernews_email_line);

	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.setting_edit_info));
		mTitleBar.setRightBtnText("保存");
		mTitleBar.setRightBtnTextColor(getResources().getColor(R.color.common_text_color_zs5_click));
		// The save button starts hidden, so its listener runs only if the button is made visible.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		// Save uploads the chosen photo if there is one; with no photo chosen it simply closes the
		// screen.
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				saveUserIcon();
			}
		});

	}

	private void loadDatas() {

		// Takes the cached user from prefs, so the header and portrait draw without a network
		// round trip.
		user = UserPrefs.getUser();
		screenName = user.screenName;
		wg_screen_name.setText(screenName);
		String portraitUrl = "";
		if (user != null) {
			portraitUrl = user.profileImageUrl;
		}
		// Requests the avatar resized to 180 through the image loader, with the default user
		// picture as the placeholder.
		if (StringUtils.hasText(portraitUrl)) {
			ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(portraitUrl, 180), portrait,
					R.drawable.common_img_userpic_normal, false,
					12);
		}

		// Draws the cached contact card first, so details show at once; getEntityFromServer below
		// then refreshes it. A parse failure leaves addressBook null and skips the cached draw.
		if (!VerifyTools.isEmpty(UserPrefs.getLoginUserAddressBook())) {
			try {
				addressBook = AddressBook.constructAddressBook(UserPrefs.getLoginUserAddressBook());
			} catch (WeiboException e) {
				e.printStackTrace();
				addressBook = null;
			}
			if (addressBook != null) {
				// 获取联系信息
				loadAddressBookDetail();
			}
		}

		// 联网获取联系信息
		getEntityFromServer(user.id);

	}

	/**
	 * 修改头像
	 */

	public void updateUserIcon(final File file) {
		// Shows a progress dialog, uploads the file as an image/jpeg part, and hands the reply to
		// the callbacks below.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在提交用户信息,请稍等...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		// FileParameter carries the path and MIME type of the multipart file field used by
		// updateProfileImage.
		HttpParameters.FileParameter fParam = new HttpParameters.FileParameter();
		fParam.path = file.getAbsolutePath();
		fParam.fileType = "image/jpeg";
		HttpClientKDJsonPostPacket packet = AccountBusinessPacket.updateProfileImage(fParam);
		// The request is queued on the shared concurrent engine with this activity as context; the
		// callbacks later touch its views and fields.
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
						TrackUtil.traceEvent(
								UpdateUserInfoFragment.this,
								TrackUtil.MEMODULE_BUSINESSCARD,
								TrackUtil.KD_EVENT_LABEL_UPLOAD_IMG_OK);
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						try {
							// The reply body is the updated user; if it fails to parse, the catch
							// shows a failure toast and none of the stores below are written.
							user = new User(packet.mJsonObject);

							// The new user goes to three places: prefs, the in-memory runtime
							// config and the login table. Together they keep the next launch,
							// other screens and the saved login in step.
							UserPrefs.setUser(user);
							RuntimeConfig.setUser(user);
							saveLoginUser(user);
							 // Renames the uploaded image into the image cache under the MD5 of
							 // the new profile URL. The display call below loads it from that
							 // new path.
							 File cached = copyFile(user.profileImageUrl, file);
							// Tells only the timeline and "myself" screens that the profile
							// changed; code 0 is the event payload.
							EventBusHelper.postOnlyTo(new UpdateUserInfoEvent(0),
									TimeLineFragment.class, MyselfFragment.class);

							// Shows the moved local file at once instead of downloading the new
							// URL.
							ImageLoaderUtils.displayImage("file://" + cached.getAbsolutePath(),
									portrait, R.drawable.common_img_userpic_normal, false,
									12);
						} catch (WeiboException e) {
							ToastUtils.showMessage("修改信息失败", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
						// On failure the dialog closes and a toast appears; user, prefs and the
						// local file stay unchanged, so saving can be tried again.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						TrackUtil.traceEvent(
								UpdateUserInfoFragment.this,
								TrackUtil.MEMODULE_BUSINESSCARD,
								TrackUtil.KD_EVENT_LABEL_UPLOAD_IMG_FAILED);
						ToastUtils.showMessage("修改信息失败", Toast.LENGTH_SHORT);

					};

				});

	}

	// 显示用户信息
	private void loadAddressBookDetail() {
		// 手机号
		if (addressBook.mobile_arry != null
				&& addressBook.mobile_arry.length > 0) {
			// With one or more mobile numbers, the content area and first row show number 0.
			// Number 1 fills the second row when present; otherwise that row and its divider are
			// hidden.
			llContent.setVisibility(View.VISIBLE);
			mobile_one_layout.setVisibility(View.VISIBLE);
			tv_mobile_one.setText(addressBook.mobile_arry[0]);
			if (addressBook.mobile_arry.length > 1) {

				tv_mobile_two.setText(addressBook.mobile_arry[1]);

			} else {
				mobile_two_layout.setVisibility(View.GONE);
				vMobileLine.setVisibility(View.GONE);//只是把最后一个分割线隐藏了

			}
		} else {
			// With no mobile numbers only the second row and its divider are hidden here; the
			// first row's visibility is not changed.
			mobile_two_layout.setVisibility(View.GONE);
			vMobileLine.setVisibility(View.GONE);//只是把最后一个分割线隐藏了
		}
		// mail
		if (addressBook.email_arry != null
				&& addressBook.email_arry.length > 0) {
			// Email 0 goes to tv_mail. Example: a one-element email_arry sets tv_mail and then
			// hides mail_layout1 and the email divider.
			llContent.setVisibility(View.VISIBLE);
			tv_mail.setText(addressBook.email_arry[0]);
			// A second email fills tv_mail_two; with fewer than two, mail_layout1 and its divider
			// are hidden.
			if (addressBook.email_arry.length > 1){
				tv_mail_two.setText(addressBook.email_arry[1]);
			}else {
				mail_layout1.setVisibility(View.GONE);
				vEmailLine.setVisibility(View.GONE);//只是把最后一个分割线隐藏了

			}
		} else {
			mail_layout1.setVisibility(View.GONE);
			vEmailLine.setVisibility(View.GONE);//只是把最后一个分割线隐藏了

		}
		//绑定显示微信
		if (user.isBindWeChat()){
			tv_wechat_one.setText(getString(R.string.update_userinfo_wechat_bind));
		} else {
			tv_wechat_one.setText(getString(R.string.update_userinfo_wechat_unbind));
		}
	}

	/**
	 * Moves, rather than copies, the local file to FileUtils.IMAGE_PATH, named by the MD5 hash of
	 * url, and returns the new file. The result of renameTo is ignored.
	 */
	private File copyFile(String url, File file) {
		String key = FileUtils.getMD5Hash(url);
		File nFile = new File(FileUtils.IMAGE_PATH, key);
		file.renameTo(nFile);
		return nFile;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// The name row opens the rename screen with the current name under "current_username". The
		// new name comes back in onActivityResult with request code 3.
		if (v.equals(layout_name)) {
			Bundle bundle = new Bundle();
			bundle.putString("current_username", user.screenName);
			ActivityIntentTools.gotoActivityForResultWithBundle(this,
					UpdateUserNameActivity.class, bundle,
					requestcode_updateName);

		} else if (v.equals(layout_pic)) {
			// The footer list is consumed only on the first tap, when the bottom sheet is built;
			// the item list and listener are replaced on every tap.
			List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
			footers.add(new DialogBottomItem(R.string.draft_cancel));
			if (mDialogBottom == null) {
				mDialogBottom = new DialogBottom(this, footers);
			}
			List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
			items.add(new DialogBottomItem(R.string.timeline_type_take_photo));
			items.add(new DialogBottomItem(R.string.timeline_type_select_photo));
			mDialogBottom.setDialogItemsAndListener(items,
					new DialogBottom.DialogBottomItemListener() {
						@Override
						public void onItemClick(DialogBottomItem dialogBottomItem) {
							// Items are matched by their string resource id: take photo, choose
							// from album, or cancel.
							switch (dialogBottomItem.stringId) {
							case R.string.timeline_type_take_photo:
								getPicFromCapture();
								break;
							case R.string.timeline_type_select_photo:
								getPicFromContent();
								break;
							case R.string.draft_cancel:
								mDialogBottom.dismiss();
								break;
							}
						}
					});
		} else {
			// The remaining cases key on view ids for the phone rows and their call and message
			// actions.
			switch (v.getId()) {
				case R.id.mobilephone_layout1:
					if (addressBook != null) {
						if (addressBook.mobile_arry != null) {
							// Tapping a mobile row toggles its action panel, swapping the arrow
							// icon and the divider along with it.
							if (mobile_operation_layout1.getVisibility() == View.GONE) {
								tv_mobile_call1.setImageResource(R.drawable.contact_info_operation_close_icon);
								call_single_line1.setVisibility(View.VISIBLE);
								mobile_operation_layout1.setVisibility(View.VISIBLE);
							} else {
								tv_mobile_call1.setImageResource(R.drawable.contact_info_operation_open_icon);
								call_single_line1.setVisibility(View.GONE);
								mobile_operation_layout1.setVisibility(View.GONE);
							}
						}
					}
					break;
				case R.id.message_text1:
					// Message and call for the first number need at least one entry; the second
					// number's actions below need at least two.
					if (addressBook.mobile_arry != null
							&& addressBook.mobile_arry.length > 0) {
						PhoneOperationUtil.sendMessage(this,
								addressBook.mobile_arry[0]);
					}
					break;
				case R.id.call_text1:
					if (addressBook.mobile_arry != null
							&& addressBook.mobile_arry.length > 0) {
						PhoneOperationUtil.makeDial(this,
								addressBook.mobile_arry[0]);
					}
					break;
				case R.id.mobilephone_layout2:
					if (addressBook != null) {
						if (addressBook.mobile_arry != null) {
							if (mobile_operation_layout2.getVisibility() == View.GONE) {
								tv_mobile_call2.setImageResource(R.drawable.contact_info_operation_close_icon);
								call_single_line2.setVisibility(View.VISIBLE);
								mobile_operation_layout2.setVisibility(View.VISIBLE);

							} else {
								tv_mobile_call2.setImageResource(R.drawable.contact_info_operation_open_icon);
								call_single_line2.setVisibility(View.GONE);
								mobile_operation_layout2.setVisibility(View.GONE);

							}
						}
					}
					break;
				case R.id.message_text2:
					if (addressBook.mobile_arry != null
							&& addressBook.mobile_arry.length > 1) {
						PhoneOperationUtil.sendMessage(this,
								addressBook.mobile_arry[1]);
					}
					break;
				case R.id.call_text2:
					if (addressBook.mobile_arry != null
							&& addressBook.mobile_arry.length > 1) {
						PhoneOperationUtil.makeDial(this,
								addressBook.mobile_arry[1]);
					}
					break;
				// Landline taps dial phone_array entry 0 or 1, using the same length guard as the
				// mobile actions.
				case R.id.tv_tel:
					if (addressBook.phone_array != null
							&& addressBook.phone_array.length > 0) {
						PhoneOperationUtil.makeDial(this,
								addressBook.phone_array[0]);
					}
					break;
				case R.id.tv_tel_two:
					if (addressBook.phone_array != null
							&& addressBook.phone_array.length > 1) {
						PhoneOperationUtil.makeDial(this,
								addressBook.phone_array[1]);
					}
					break;
			default:
				break;
			}
		}
	}


	/**
	 * 获取用户联系方式信息
	 *
	 * @param loginId
	 */
	private void getEntityFromServer(final String loginId) {
		// Offline, the second mobile, landline and mail rows are hidden and no request is sent;
		// any cached card already drawn stays as it is.
		if (!NetworkUtils.isNetConnect(this)) {
			mobile_two_layout.setVisibility(View.GONE);
			tel_layout1.setVisibility(View.GONE);
			mail_layout1.setVisibility(View.GONE);
			return;
		}
		recentPacket = AddressbookBusinessPacket.getAddressBookEntityById(loginId);
		// The application context is passed here, not the activity.
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(recentPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket mPacket) {
						try {
							// The raw JSON is cached in prefs before it is parsed. On the next
							// visit loadDatas can draw from it, and onFail can tell that a cache
							// exists.
							UserPrefs.setLoginUserAddressBook(mPacket.mJsonObject.toString());
							addressBook = AddressBook.constructAddressBook(mPacket.mJsonObject.toString());
							loadAddressBookDetail();
						} catch (WeiboException e) {
							// A reply that does not parse into an address book shows a toast; the
							// previous addressBook and views are left as they were.
							ToastUtils.showMessage("该用户不存在", Toast.LENGTH_SHORT);
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(int Id, HttpClientKDJsonGetPacket mPacket, AbsException exception) {
						// A failed request shows a toast only when nothing is cached; with a
						// cache, the details drawn earlier stay on screen.
						if (VerifyTools.isEmpty(UserPrefs.getLoginUserAddressBook())) {
							ToastUtils.showMessage("获取联系方式失败", Toast.LENGTH_SHORT);
						} else {
							// 已有缓存数据
						}
					}
				});
	}

	// 点击返回按钮
	private void getTitleBack() {

		// With no photo chosen there is nothing to lose, so the screen closes without asking.
		if (file == null) {
			// 直接退出
			finish();
			return;
		}
		// With a photo pending, a yes/no dialog asks whether to discard it; "yes" closes the
		// dialog and finishes the activity.
		FlatDialog flatDialog = FlatDialog.newInstance();
		flatDialog.title("提示").content("确定要放弃保存吗？").cancel("否")
				.confirm("是", new FlatDialog.OnClickListener() {

					@Override
					public void onClick(FlatDialog dialog) {
						dialog.dismiss();
						UpdateUserInfoFragment.this.finish();

					}
				});
		flatDialog.show(UpdateUserInfoFragment.this);
	}

	/**
	 * Points `file` at a fresh empty file in the image directory; any file already at that name is
	 * deleted first.
	 */
	public void createFilePhoto() {
		file = new File(FileUtils.IMAGE_PATH, Utils.getPhotoFileName());
		if (file.exists()) {
			file.delete();
		}
		// If creation fails the error is only printed, and `file` still refers to the path.
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The whole dispatch, including the super call, sits in one try block, so any exception
		// (for example from a null data intent) is logged and the result is dropped.
		try {
			if (requestCode == requestcode_getPhoto) {
				if (resultCode == Activity.RESULT_OK) {

					// Gallery path: a new empty target file is made, and the picked URI is cropped
					// into it.
					createFilePhoto();
					uri = data.getData();
					Intent intent = Utils.cameraCrop(getApplicationContext(), file,
							uri, false);
					startActivityForResult(intent, requestcode_cutPhoto);
				}

		} else if (requestCode == requestcode_takePhoto) {
			if (resultCode == Activity.RESULT_OK) {

					// Camera path: the EXIF rotation decides the crop source. A rotated shot is
					// re-saved upright by ImageUtils; an unrotated one is renamed to the same path
					// plus ".tmp".
					int degree = ImageUtils.readPictureDegree(file.getAbsolutePath());
					File fileBg = null;
					if (degree % 360 != 0) { // 原图被旋转过，需要旋转过来；
						String saveImageFile = ImageUtils.saveImageFile(NetworkUtils
								.isWifiNetConnect(getApplicationContext()), file.getAbsolutePath());
						fileBg = new File(saveImageFile);
					} else {
						fileBg = new File(file.getAbsolutePath() + ".tmp");
						file.renameTo(fileBg);
					}
					// The shot has been moved or copied to fileBg, so a new empty `file` is
					// created here to receive the crop output.
					createFilePhoto();
					Intent intent = Utils.cameraCrop(getApplicationContext(), file,
							Uri.fromFile(fileBg), true);
					startActivityForResult(intent, requestcode_cutPhoto);
				}

		} else if (requestCode == requestcode_cutPhoto) {
			if (resultCode == Activity.RESULT_OK) {
				// Upload starts as soon as the crop succeeds; saveUserIcon uploads `file` when it
				// is set.
				if (file != null) {
					saveUserIcon();

				}
			}
			} else if (requestCode == requestcode_updateName) {

				if (resultCode == Activity.RESULT_OK) {

					// Only the in-memory user and the header change here; this screen does not
					// write the new name to prefs.
					user.screenName = data.getStringExtra("update_username");
					screenName = user.screenName;
					wg_screen_name.setText(screenName);
				}

		}

			// Called after the local handling, still inside the try.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e("weibo", "ACT_StatusNew onActivityResult Exception", e);
		}

	}

	// 拍照
	private void getPicFromCapture() {
		// `file` is assigned before the SD card check, so it remains set even when the method
		// returns early with a toast.
		createFilePhoto();
		if (!Utils.chekSDCardExist()) {
			ToastUtils.showMessage("没有SD卡", Toast.LENGTH_LONG);
			return;
		}
		Intent cameraIntent = Utils.getPicFromCapture(this, file);
		startActivityForResult(cameraIntent, requestcode_takePhoto);
	}

	// 获取相册
	private void getPicFromContent() {
		// Opens the system picker; the chosen image returns through request code 0.
		Intent contextIntent = Utils.getPicFromSDCard(this);
		startActivityForResult(contextIntent, requestcode_getPhoto);

	}

	/**
	 * Shared by the title-bar save button and the crop result: it uploads when a photo exists,
	 * otherwise it closes the screen.
	 */
	private void saveUserIcon() {

		if (file != null) {
			updateUserIcon(file);
		} else {
			finish();
		}

	}

	/**
	 * Writes the user's id and new avatar URL to the stored login record, creating the DAO helper
	 * on first use.
	 */
	private void saveLoginUser(User user) {
		if (mLoginUserDaoHelper == null) {
			mLoginUserDaoHelper = new LoginUserDaoHelper();
		}
		mLoginUserDaoHelper.updateLogin(user.id, user.profileImageUrl);
	}

}
