/*
 * Shows a contact's details (up to two mobile numbers, office phones and email addresses) and
 * offers actions: toggle favourite, save to the device contacts, share the details by SMS, and
 * dial or text a number. The contact comes from the AddressBook passed in the fragment arguments;
 * if there is none, it is fetched from the server by user id. onViewCreated binds the views, then
 * onActivityCreated wires the listeners and loads the values. The content and the bottom action
 * bar stay hidden until data arrives or the load fails. addressBook and bFav_status are shared
 * between loading, the click handlers and the network callbacks.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.PhoneOperationUtil;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.ToastUtils;

/**
 * 用户资料界面
 * 
 * @classDescription: 查看好友资料界面，包括对好友的一些操作
 */
public class ContactInformationFragment extends KDBaseFragment implements View.OnClickListener {

	private final String TAG = "UserInfoActivity";
	/**
	 * Set from the "step" argument, which may be null. The value "fav" forces the favourite state
	 * to true, whatever the contact's collect flag says.
	 */
	private String come_from_step = "";

	private ImageView tv_mobile_call1, tv_mobile_call2;
	private TextView tv_mobile_one, tv_mobile_two, tv_tel, tv_tel_two, tv_mail_two, tv_mail;
	/**
	 * Favourite state as the icon currently shows it. It is set in loadAddressBookDetail and
	 * flipped only after a favourite request succeeds.
	 */
	private boolean bFav_status;
	/**
	 * Stays null until it comes from the arguments or a parsed server response, so most click
	 * branches check it first.
	 */
	private AddressBook addressBook;
	private String mUserid;

	/**
	 * tel_layout1 and mail_layout1 are hidden whenever there is no second office phone or second
	 * email, and mobile_two_layout whenever there is no second mobile.
	 */
	private View mobilephone_layout1, mobilephone_layout2, tel_layout1, mail_layout1, mobile_one_layout, mobile_two_layout;

	private LinearLayout content_layout, bottom_operation_layout, loadingLayout;

	// 手机1操作
	private LinearLayout mobile_operation_layout1;
	private TextView message_text1, call_text1;
	// 手机2操作
	private LinearLayout mobile_operation_layout2;
	private TextView message_text2, call_text2;
	// 单独的分割线
	private ImageView call_single_line1, call_single_line2;

	private TextView save_operation, report_operation, fav_operation;

	private HttpManager mHttpManager;
	private HttpClientKDJsonGetPacket recentPacket;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The same manager instance queues both the detail request and the favourite requests.
		mHttpManager = HttpManager.getInstance();
		// Inflated without a parent, so the root's layout parameters are not resolved against the
		// container.
		return inflater.inflate(R.layout.fag_user_contact_information, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 设置布局显示数据信息
		content_layout = (LinearLayout) view.findViewById(R.id.content_layout);

		// 加载完成前隐藏内容布局
		content_layout.setVisibility(View.GONE);

		// Not shown here; initViewsValue makes it visible when loading starts.
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		tv_mobile_one = (TextView) view.findViewById(R.id.tv_mobile1);
		tv_mobile_two = (TextView) view.findViewById(R.id.tv_mobile2);
		tv_tel = (TextView) view.findViewById(R.id.tv_tel);
		tv_tel_two = (TextView) view.findViewById(R.id.tv_tel_two);
		tv_mail_two = (TextView) view.findViewById(R.id.tv_mail_two);
		tv_mail = (TextView) view.findViewById(R.id.tv_mail);
		mobile_one_layout = (RelativeLayout) view.findViewById(R.id.mobile_one_layout);
		mobilephone_layout1 = (RelativeLayout) view.findViewById(R.id.mobilephone_layout1);
		mobile_two_layout = (RelativeLayout) view.findViewById(R.id.mobile_two_layout);
		mobilephone_layout2 = (RelativeLayout) view.findViewById(R.id.mobilephone_layout2);
		mobile_operation_layout1 = (LinearLayout) view.findViewById(R.id.mobile_operation_layout1);
		mobile_operation_layout2 = (LinearLayout) view.findViewById(R.id.mobile_operation_layout2);
		message_text1 = (TextView) view.findViewById(R.id.message_text1);
		call_text1 = (TextView) view.findViewById(R.id.call_text1);
		message_text2 = (TextView) view.findViewById(R.id.message_text2);
		call_text2 = (TextView) view.findViewById(R.id.call_text2);
		tv_mobile_call1 = (ImageView) view.findViewById(R.id.tv_mobile_call1);
		tv_mobile_call2 = (ImageView) view.findViewById(R.id.tv_mobile_call2);
		call_single_line1 = (ImageView) view.findViewById(R.id.call_single_line1);
		call_single_line2 = (ImageView) view.findViewById(R.id.call_single_line2);
		tel_layout1 = (RelativeLayout) view.findViewById(R.id.tel_layout1);
		mail_layout1 = (RelativeLayout) view.findViewById(R.id.mail_layout1);
		bottom_operation_layout = (LinearLayout) view.findViewById(R.id.bottom_operation_layout);

		// 设置操作layout的显示
		bottom_operation_layout.setVisibility(View.GONE);
		fav_operation = (TextView) view.findViewById(R.id.fav_operation);
		save_operation = (TextView) view.findViewById(R.id.save_operation);
		report_operation = (TextView) view.findViewById(R.id.report_operation);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners are attached before the values load, and both steps rely on the fields bound
		// in onViewCreated, which runs before onActivityCreated.
		initViewEvents();

		initViewsValue();
	}

	/**
	 * Expects non-null arguments. A serialized AddressBook under Properties.userStatus takes
	 * precedence, and the user id is used only when it is absent. If both are null, the loading
	 * view stays visible and the content stays hidden.
	 */
	private void initViewsValue() {
		loadingLayout.setVisibility(View.VISIBLE);
		addressBook = (AddressBook) getArguments().getSerializable(
				Properties.userStatus);
		come_from_step = getArguments().getString("step");
		mUserid = getArguments().getString(Properties.userID);
		if (addressBook != null) {
			// The passed contact is rendered synchronously, so the loading view can be hidden
			// right after.
			loadAddressBookDetail();
			loadingLayout.setVisibility(View.GONE);
			content_layout.setVisibility(View.VISIBLE);
			bottom_operation_layout.setVisibility(View.VISIBLE);
		} else {
			if (mUserid != null) {
				getEntityFromServer(mUserid);
			}
		}
	}

	/**
	 * Every listener goes to onClick, which dispatches on the view id. The office numbers are
	 * clickable through their text views, not their rows.
	 */
	private void initViewEvents() {
		fav_operation.setOnClickListener(this);
		save_operation.setOnClickListener(this);
		report_operation.setOnClickListener(this);

		mobilephone_layout1.setOnClickListener(this);
		mobilephone_layout2.setOnClickListener(this);
		tv_tel.setOnClickListener(this);
		tv_tel_two.setOnClickListener(this);
		message_text1.setOnClickListener(this);
		call_text1.setOnClickListener(this);
		message_text2.setOnClickListener(this);
		call_text2.setOnClickListener(this);
	}

	private void getEntityFromServer(final String userId) {
		// When offline, the content is shown without data: only the second-entry rows are hidden,
		// and the first rows keep their layout defaults.
		if (!NetworkUtils.isNetConnect(getActivity())) {
			ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
			loadingLayout.setVisibility(View.GONE);
			mobile_two_layout.setVisibility(View.GONE);
			tel_layout1.setVisibility(View.GONE);
			mail_layout1.setVisibility(View.GONE);
			content_layout.setVisibility(View.VISIBLE);
			bottom_operation_layout.setVisibility(View.VISIBLE);
		} else {
			// Kept in a field; the response is read from the packet passed to the callback.
			recentPacket = AddressbookBusinessPacket.getAddressBookEntityById(userId);
			mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket,
					MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

						@Override
						public void onSuccess(int id, HttpClientKDJsonGetPacket packet) {
							// The content is shown before parsing, so a parse failure leaves
							// visible but unfilled fields along with the "user does not exist"
							// toast.
							loadingLayout.setVisibility(View.GONE);
							content_layout.setVisibility(View.VISIBLE);
							bottom_operation_layout.setVisibility(View.VISIBLE);

							try {
								// Parses the packet's JSON string. If this throws, addressBook
								// stays null, so the null-checked actions do nothing.
								addressBook = AddressBook.constructAddressBook(
										packet.mJsonObject.toString());
								loadAddressBookDetail();
							} catch (WeiboException e) {
								ToastUtils.showMessage(getActivity(), "该用户不存在",
										Toast.LENGTH_SHORT);
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(int id, HttpClientKDJsonGetPacket packet, AbsException exception) {
							// On failure the screen ends in the same state as the offline path.
							ToastUtils.showMessage(getActivity(), "网络出现异常",
									Toast.LENGTH_SHORT);
							loadingLayout.setVisibility(View.GONE);
							mobile_two_layout.setVisibility(View.GONE);
							tel_layout1.setVisibility(View.GONE);
							mail_layout1.setVisibility(View.GONE);
							content_layout.setVisibility(View.VISIBLE);
							bottom_operation_layout.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * Requires a non-null addressBook. It only hides rows and never re-shows a second row. For
	 * example, mobile_arry = {"A"} shows row one with "A" and its call icon, and hides
	 * mobile_two_layout. With no mobiles, mobile_one_layout keeps its layout-default visibility.
	 */
	private void loadAddressBookDetail() {
		if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
			mobile_one_layout.setVisibility(View.VISIBLE);
			tv_mobile_one.setText(addressBook.mobile_arry[0]);
			tv_mobile_call1.setVisibility(View.VISIBLE);
			if (addressBook.mobile_arry.length > 1) {
				tv_mobile_two.setText(addressBook.mobile_arry[1]);
				tv_mobile_call2.setVisibility(View.VISIBLE);
			} else {
				mobile_two_layout.setVisibility(View.GONE);
			}
		} else {
			mobile_two_layout.setVisibility(View.GONE);
		}

		// Only the first two office numbers are displayed; any further entries are ignored. Emails
		// below follow the same rule.
		if (addressBook.phone_array != null && addressBook.phone_array.length > 0) {
			tv_tel.setText(addressBook.phone_array[0]);
			if (addressBook.phone_array.length > 1) {
				tv_tel_two.setText(addressBook.phone_array[1]);
			} else {
				tel_layout1.setVisibility(View.GONE);
			}
		} else {
			tel_layout1.setVisibility(View.GONE);
		}

		if (addressBook.email_arry != null && addressBook.email_arry.length > 0) {
			tv_mail.setText(addressBook.email_arry[0]);
			if (addressBook.email_arry.length > 1) {
				tv_mail_two.setText(addressBook.email_arry[1]);
			} else {
				mail_layout1.setVisibility(View.GONE);
			}
		} else {
			mail_layout1.setVisibility(View.GONE);
		}

		// 设置收藏状态
		if ("fav".equals(come_from_step)) {
			bFav_status = true;
		} else {
			bFav_status = addressBook.collect;
		}
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size first; without them the icon would have an empty size.
		int drawableId = bFav_status ? R.drawable.user_btn_collect_down : R.drawable.user_btn_collect_normal;
		Drawable showImage = MelvenixApplication.getContext().getResources().getDrawable(drawableId);
		showImage.setBounds(0, 0, showImage.getMinimumWidth(),
				showImage.getMinimumHeight());
		fav_operation.setCompoundDrawables(showImage, null, null, null);
	}

	/**
	 * Takes the current state: false sends a save request and true sends a cancel request. The
	 * progress dialog stays up until either callback dismisses it.
	 */
	private void setFavStatus(boolean b_FavStatus) {
		// 显示加载对话框
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在操作...");
		progressDialog.show();

		HttpClientKDJsonPostPacket favPacket;
		if (!b_FavStatus) {
			favPacket = AddressbookBusinessPacket.saveAddressbookFav(addressBook.getId());
		} else {
			favPacket = AddressbookBusinessPacket.cancelAddressbookFav(addressBook.getId());
		}

		mHttpManager.getConcurrentEngineManager().putHttpEngine(favPacket,
				MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onSuccess(int id, HttpClientKDJsonPostPacket packet) {
						// The state flips only here, on success, and then drives both the toast
						// and the icon.
						bFav_status = !bFav_status;
						progressDialog.dismiss();
						if (bFav_status) {
							ToastUtils.showMessage(getActivity(), "收藏成功",
									Toast.LENGTH_SHORT);
						} else {
							ToastUtils.showMessage(getActivity(), "取消收藏成功",
									Toast.LENGTH_SHORT);
						}

						int drawableId = bFav_status ? R.drawable.user_btn_collect_down : R.drawable.user_btn_collect_normal;
						Drawable showImage = MelvenixApplication.getContext().getResources().getDrawable(drawableId);
						showImage.setBounds(0, 0, showImage.getMinimumWidth(),
								showImage.getMinimumHeight());
						fav_operation.setCompoundDrawables(showImage, null, null, null);
					}

					@Override
					public void onFail(int id, HttpClientKDJsonPostPacket packet, AbsException exception) {
						// On failure the state and the icon are left as they were.
						progressDialog.dismiss();
						ToastUtils.show_net_prompt(getActivity(), MelvenixApplication.getContext().getString(R.string.conn_timeout));
					}
				});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.fav_operation) {// 收藏/取消收藏
			if (addressBook != null) {
				// Passes the current state, so a second tap while the first request is pending
				// sends the same request again.
				setFavStatus(bFav_status);
			}
		} else if (viewId == R.id.save_operation) {// 存联系人
			if (addressBook != null) {
				PhoneOperationUtil.getContact_idByPhoneNum(mActivity, addressBook);
			}
		} else if (viewId == R.id.report_operation) {// 短信发送联系方式
			if (addressBook != null) {
				// Builds the SMS text from the name line, up to two mobiles, the first office
				// phone and the first email, each followed by CRLF except the email. For example,
				// name "Li", mobiles {"1","2"} and email {"e"} give "Li:\r\n", two mobile lines,
				// then the email line.
				StringBuilder sb = new StringBuilder();
				sb.append(addressBook.name + ":").append("\r\n");
				if (addressBook.mobile_arry != null
						&& addressBook.mobile_arry.length > 0) {
					sb.append("移动电话:" + addressBook.mobile_arry[0]).append("\r\n");
					if (addressBook.mobile_arry.length > 1) {
						sb.append("移动电话:" + addressBook.mobile_arry[1]).append("\r\n");
					}
				}
				if (addressBook.phone_array != null
						&& addressBook.phone_array.length > 0) {
					sb.append("办公电话:" + addressBook.phone_array[0]).append("\r\n");
				}
				if (addressBook.email_arry != null
						&& addressBook.email_arry.length > 0) {
					sb.append("邮箱:" + addressBook.email_arry[0]);
				}
				PhoneOperationUtil.sendMessageWithContent(mActivity, sb.toString());
			}

		} else if (viewId == R.id.mobilephone_layout1) {
			// Toggles the first mobile's message/call panel: if it is gone it opens, with the
			// close icon and the separator shown; otherwise it closes and restores the open icon.
			if (addressBook != null && addressBook.mobile_arry != null) {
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

		} else if (viewId == R.id.mobilephone_layout2) {
			// The same toggle for the second mobile's panel.
			if (addressBook != null && addressBook.mobile_arry != null) {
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

		} else if (viewId == R.id.call_text1) {
			// The length checks keep the index in range; call_text2 and message_text2 require at
			// least two numbers.
			if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
				PhoneOperationUtil.makeDial(mActivity, addressBook.mobile_arry[0]);
			}

		} else if (viewId == R.id.call_text2) {
			if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 1) {
				PhoneOperationUtil.makeDial(mActivity, addressBook.mobile_arry[1]);
			}

		} else if (viewId == R.id.message_text1) {
			if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
				PhoneOperationUtil.sendMessage(mActivity, addressBook.mobile_arry[0]);
			}

		} else if (viewId == R.id.message_text2) {
			if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 1) {
				PhoneOperationUtil.sendMessage(mActivity, addressBook.mobile_arry[1]);
			}

		} else if (viewId == R.id.tv_tel) {
			// Dials the first office number; tv_tel_two dials the second and needs at least two
			// entries.
			if (addressBook != null && addressBook.phone_array != null && addressBook.phone_array.length > 0) {
				PhoneOperationUtil.makeDial(mActivity, addressBook.phone_array[0]);
			}

		} else if (viewId == R.id.tv_tel_two) {
			if (addressBook != null && addressBook.phone_array != null && addressBook.phone_array.length > 1) {
				PhoneOperationUtil.makeDial(mActivity, addressBook.phone_array[1]);
			}
		}
	}
}
