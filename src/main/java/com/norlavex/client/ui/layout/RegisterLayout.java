/*
 * Builds the mobile-number screen on top of GetMobileVCodeFrame, which performs the
 * verification-code request. The screen serves registration when fromType is 0 and password
 * recovery when fromType is 1. initLayout binds the views and attaches watchers that keep the
 * mobile field in a dash-separated 3-4-4 form such as 138-1234-5678 and that enable the next
 * button. initFromType stores the mode that initTopView, the watchers and clickListener all read.
 * On the next button the dashes are removed, the number and password are checked and a code is
 * requested; the success hooks then open MobileVerifyActivity.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.thirdlogin.ThirdPartManager;
import com.norlavex.client.ui.activity.MelveNixAgreementActivity;
import com.norlavex.client.ui.activity.MobileVerifyActivity;
import com.norlavex.client.ui.activity.RegisterEmailActivity;
import com.norlavex.client.ui.baseview.impl.Dialog1Icon2Msg1BtnView;
import com.norlavex.client.ui.baseview.impl.DialogManager;
import com.norlavex.client.ui.layoutframe.GetMobileVCodeFrame;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

public class RegisterLayout extends GetMobileVCodeFrame {

	private final String tag = "RegisterLayout";
	private RelativeLayout llPassword;
	private ImageView ivLock, ivEye, ivCancel;
	private EditText editPassword, editMobile;
	private Button btnNext;
	private TextView tvRegisterEmail, tvUseProtocol, tvWechatLogin, tvDesc;
	/**
	 * True while the password field hides its text; each tap on the eye icon flips it.
	 */
	private boolean isPassword = true;
	/**
	 * Mode read by every branch below: 1 switches to the recovery texts and asks only for the
	 * mobile number, while 0 also requires a password. It stays 0 until initFromType is called.
	 */
	private int fromType;

	/**
	 * The mobile field carries this character at indexes 3 and 8. It is removed again before the
	 * number is checked or sent.
	 */
	private static final char SEPARATOR = '-';
	private static final int FIRST_SEPARATOR_POSITION = 3;
	/**
	 * Used only in the length cap 7 + 6 = 13; the second separator itself is checked at the
	 * literal index 8.
	 */
	private static final int SECOND_SEPARATOR_POSITION = 7;

	public RegisterLayout(Context context) {
		super(context);
	}

	public RegisterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		super.setLayoutRid();
		LayoutInflater.from(context).inflate(R.layout.register_mobile, this);
	}

	@Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);

		// Reads fromType and the views bound in initLayout, so the result depends on initFromType
		// and initLayout having run first. In mode 1 the description, agreement link, password row
		// and WeChat entry are hidden.
		if (fromType == 1) {
			topView.setTopTitle(R.string.message_findpwd);
			tvRegisterEmail.setText(R.string.register_email_findpwd);
			btnNext.setText(context.getString(R.string.btn_next));
		} else {
			topView.setTopTitle(R.string.title_register);
			tvRegisterEmail.setText(R.string.register_email);
			tvRegisterEmail.setVisibility(View.GONE);
			btnNext.setText(context.getString(R.string.title_register));
		}
		if (fromType == 1) {
			tvDesc.setVisibility(View.GONE);
			tvUseProtocol.setVisibility(View.GONE);
			llPassword.setVisibility(View.GONE);
		}

		if (fromType == 1) {
			tvWechatLogin.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes into editMobile, so initLayout must already have bound it. A mobileNo of -1 leaves
	 * the field unchanged; any other value is written as plain digits without dashes.
	 */
	public void initFromType(int fromType, long mobileNo) {
		this.fromType = fromType;
		if (mobileNo != -1) {
			editMobile.setText(String.valueOf(mobileNo));
		}
	}

	@Override
	public void initLayout() {
		super.initLayout();
		llPassword = (RelativeLayout) findViewById(R.id.rl_register_password);
		ivLock = (ImageView) findViewById(R.id.iv_register_lock);
		ivEye = (ImageView) findViewById(R.id.iv_register_eye);
		ivCancel = (ImageView) findViewById(R.id.iv_register_cancel);
		editPassword = (EditText) findViewById(R.id.edit_phone);
		editMobile = (EditText) findViewById(R.id.edit_mobile);
		btnNext = (Button) findViewById(R.id.btn_register_next);
		tvRegisterEmail = (TextView) findViewById(R.id.tv_register_email);
		tvDesc = (TextView) findViewById(R.id.tv_register_desc);
		tvUseProtocol = (TextView) findViewById(R.id.tv_register_use_protocol);
		tvWechatLogin = (TextView) findViewById(R.id.tv_others_wechat_login);

		btnNext.setOnClickListener(onClick);
		tvRegisterEmail.setOnClickListener(onClick);
		tvUseProtocol.setOnClickListener(onClick);
		ivEye.setOnClickListener(onClick);
		ivCancel.setOnClickListener(onClick);
		tvWechatLogin.setOnClickListener(onClick);

		// Keeps the mobile text in the form ddd-dddd-dddd by making at most one correction for
		// each change.
		editMobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable et = editMobile.getEditableText();
				// A single character was removed at index 4 or 9, just after a separator at 3 or
				// 8. The separator in front of it is dropped as well. For example, deleting the 1
				// from "138-1" leaves "138-", and this step trims it to "138".
				if (before == 1 && (start == 4 || start == 9)) {
					// 删除了分割符后面的字符
					String value = et.toString();
					if (!VerifyTools.isEmpty(value) && SEPARATOR == value.charAt(start - 1)) {
						// 同时删除前面的分割符
						et.delete(start - 1, start);
						return;
					}
				}

				// At most one fix is applied per change, chosen in the order set by
				// parsePhoneNumber. For example, typing "1384" gives FIRST_SEPARATOR_ERROR, and a
				// dash is inserted at 3 to give "138-4".
				int stateCode = parsePhoneNumber(et.toString());
				switch (stateCode) {
					case ParsePhoneNumberState.SECOND_SEPARATOR_ERROR:
						// For example, "138-12345" has '5' at index 8, so a dash is inserted
						// there, giving "138-1234-5".
						et.insert(8, String.valueOf(SEPARATOR));
						break;
					case ParsePhoneNumberState.FIRST_SEPARATOR_ERROR:
						et.insert(FIRST_SEPARATOR_POSITION, String.valueOf(SEPARATOR));
						break;
					case ParsePhoneNumberState.ILLEGAL_SPLIT_ERROR:
						// 输入超长，删除最后一个字符
						et.delete(et.length() - 1, et.length());
						break;
					case ParsePhoneNumberState.INVALID_SEPARATOR_ERROR:
						// A dash at any index other than 3 or 8 is removed; only the first such
						// dash is removed per pass.
						int invalidIndex = getOneInvalidSeparatorIndex(et.toString());
						et.delete(invalidIndex, invalidIndex + 1);
						break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (VerifyTools.isEmpty(s.toString())) {
					ivCancel.setVisibility(View.GONE);
				} else {
					ivCancel.setVisibility(View.VISIBLE);
				}
				// Any fromType other than 0 or 1 leaves the button state as it was.
				if (fromType == 0) {
					boolean enabled = true;
					if (VerifyTools.isEmpty(editMobile.getText().toString()) || VerifyTools.isEmpty(editPassword.getText().toString())) {
						enabled = false;
					}
					btnNext.setEnabled(enabled);
				} else if (fromType == 1) {
					boolean enabled = true;
					if (VerifyTools.isEmpty(editMobile.getText().toString())) {
						enabled = false;
					}
					btnNext.setEnabled(enabled);
				}

			}
		});

		// Only register mode depends on the password, so this watcher is active for fromType 0
		// alone.
		editPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (fromType == 0) {
					boolean enabled = true;
					if (VerifyTools.isEmpty(editMobile.getText().toString()) || VerifyTools.isEmpty(editPassword.getText().toString())) {
						enabled = false;
					}
					btnNext.setEnabled(enabled);
				}
			}
		});
	}

	/**
	 * Switches the password row between its focused and normal look by swapping the background and
	 * the lock icon together.
	 */
	public void changePasswordState(boolean editState) {
		if (editState) {
			llPassword.setBackgroundResource(R.drawable.circle_edittext_bg_blue);
			ivLock.setImageResource(R.drawable.icon_lock_focused);
		} else {
			llPassword.setBackgroundResource(R.drawable.bg_circle_frame);
			ivLock.setImageResource(R.drawable.icon_lock_normal);
		}
	}

	/**
	 * Checks in a fixed order and returns the first failure found: a stray dash, then index 3,
	 * then index 8, then the length. A null string gives EMPTY, which the watcher ignores.
	 */
	private int parsePhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return ParsePhoneNumberState.EMPTY;
		}

		if (getOneInvalidSeparatorIndex(phoneNumber) != -1) {
			return ParsePhoneNumberState.INVALID_SEPARATOR_ERROR;
		}

		if (phoneNumber.length() > FIRST_SEPARATOR_POSITION) {
			if (phoneNumber.charAt(FIRST_SEPARATOR_POSITION) != SEPARATOR) {
				return ParsePhoneNumberState.FIRST_SEPARATOR_ERROR;
			}
		}

		if (phoneNumber.length() > 8) {
			if (phoneNumber.charAt(8) != SEPARATOR) {
				return ParsePhoneNumberState.SECOND_SEPARATOR_ERROR;
			}
		}

		if (phoneNumber.length() > SECOND_SEPARATOR_POSITION + 6) {
			return ParsePhoneNumberState.ILLEGAL_SPLIT_ERROR;
		}
		return ParsePhoneNumberState.RIGHT;

	}

	/**
	 * Returns the first index holding a dash other than 3 or 8, or -1 if there is none or the
	 * input is null.
	 */
	private int getOneInvalidSeparatorIndex(String phoneNumber) {
		if (phoneNumber == null) {
			return -1;
		}

		for (int i = 0; i < phoneNumber.length(); i++) {
			if (i != FIRST_SEPARATOR_POSITION && i != 8 && phoneNumber.charAt(i) == SEPARATOR) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public void clickListener(int id) {
		super.clickListener(id);
		Bundle bundle = null;
		switch (id) {
			case R.id.tv_register_email:
				DebugTool.info(tag, "邮箱注册");
				bundle = new Bundle();
				bundle.putInt("FromType", fromType);
				ActivityIntentTools.gotoActivityForResultWithBundle((Activity) context, RegisterEmailActivity.class, bundle, MY_REQUEST_CODE);
				TrackUtil.traceEvent(context, TrackUtil.REGISTERMODULE_EMAIL_REGISTER);
				break;
			case R.id.btn_register_next:
				// Removing every dash turns "138-1234-5678" into the 11-character "13812345678"
				// expected by verifyVCode.
				String mobileNo = editMobile.getText().toString().replaceAll(String.valueOf(SEPARATOR), "");
				String vPassword = editPassword.getText().toString();
				if (!verifyVCode(mobileNo)) {
					FlatDialog dialog = FlatDialog.newInstance();
					dialog.title(R.string.tips_mobile_error).content(R.string.tips_mobile_error_detail).confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {

						@Override
						public void onClick(FlatDialog dialog) {
							dialog.dismiss();
						}
					});
					dialog.show((FragmentActivity) context);
				} else if (!VerifyTools.isEmpty(vPassword) || fromType == 1) {
					if (verifyPassword(vPassword) || fromType == 1) {
						if (fromType == 1) {
							TrackUtil.traceEvent(context, TrackUtil.LOGINMODULE_FORGETPWD, TrackUtil.KD_EVENT_LABEL_SMS_REST);
						} else {
							TrackUtil.traceEvent(context, TrackUtil.REGISTERMODULE_PHONENUMBER_NEXT);
						}

						// 隐藏软件盘
						DeviceTool.hideSoftKeyboardFromView(context, editMobile);
						// The loading dialog opens only when getMobileVCode returns true; the
						// returnGet...OK hooks below follow a successful request.
						if (getMobileVCode(fromType, mobileNo, vPassword)) {
							LoadingDialog.getInstance().showLoading(context, "正在验证手机号", false, false);
						}
					} else {
						ToastUtils.showMessage(context, context.getString(R.string.circle_register_password_error_short));
					}
				} else {
					// Reached only in register mode with an empty password field.
					DialogManager.getInstance().showDialog1Icon2Msg1Btn(context, R.drawable.reg_img_error_normal, context.getString(R.string.circle_register_password_error),
							context.getString(R.string.circle_register_password_error_empty), context.getString(R.string.btn_dialog_ok), new Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener() {

								@Override
								public void onBtnClick() {
									DebugTool.info(tag, "确定");
								}
							});
				}
				break;
			case R.id.tv_others_wechat_login:
				ThirdPartManager.getInstance(0).login();
				break;
			case R.id.iv_register_cancel:
				editMobile.setText("");
				break;
			case R.id.iv_register_eye:
				// After the input type is swapped, the cursor is moved to the end of the existing
				// text.
				if (isPassword) {
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					ivEye.setImageResource(R.drawable.login_btn_visualization_down);
					isPassword = false;
				} else {
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					ivEye.setImageResource(R.drawable.login_btn_visualization_normal);
					isPassword = true;
				}
				Editable etext = editPassword.getText();
				Selection.setSelection(etext, etext.length());
				break;
			case R.id.tv_register_use_protocol:
				ActivityIntentTools.gotoActivityNotFinish(context, MelveNixAgreementActivity.class);
				break;
		}
	}

	@Override
	protected boolean verifyVCode(String vCode) {
		// Applied here to the mobile number with dashes removed. It tests only the length of
		// exactly 11, not whether each character is a digit.
		if (vCode.length() != 11) {
			return false;
		}
		return true;
	}

	protected boolean verifyPassword(String vPassword) {
		// The only rule is a minimum of 6 characters; there is no upper bound and no check of
		// character types.
		if (vPassword.length() < 6) {
			return false;
		}
		return true;
	}

	@Override
	protected void returnGetVCodeOK(String serial, String activationId) {
		super.returnGetVCodeOK(serial, activationId);
		Bundle bundle = new Bundle();
		// The number is taken from RegisterFlowUtil.loginAccount rather than from the field. The
		// password comes from the field as it is at this moment.
		bundle.putString("MobileNo", RegisterFlowUtil.loginAccount);
		bundle.putString("Password", editPassword.getText().toString());
		bundle.putString("Serial", serial);
		// The activation id travels under the key "x", which the receiving activity must read with
		// the same key.
		bundle.putString("x", activationId);
		bundle.putInt("FromType", fromType);
		ActivityIntentTools.gotoActivityForResultWithBundle((Activity) context, MobileVerifyActivity.class, bundle, MY_REQUEST_CODE);
	}

	@Override
	protected void returnGetFindPwdVCodeOK(String serial) {
		super.returnGetFindPwdVCodeOK(serial);
		Bundle bundle = new Bundle();
		// Unlike the register hook, no password is passed, since recovery mode never asks for one.
		bundle.putString("MobileNo", RegisterFlowUtil.loginAccount);
		bundle.putString("Serial", serial);
		bundle.putInt("FromType", fromType);
		ActivityIntentTools.gotoActivityForResultWithBundle((Activity) context, MobileVerifyActivity.class, bundle, MY_REQUEST_CODE);
	}
}

/**
 * 手机号解析状态
 */
class ParsePhoneNumberState {

	/**
	 * 空
	 */
	public static final int EMPTY = -1;

	/**
	 * 正确
	 */
	public static final int RIGHT = 0;

	/**
	 * 存在错误分割串
	 */
	public static final int INVALID_SEPARATOR_ERROR = 1;

	/**
	 * 第一个分隔符错了
	 */
	public static final int FIRST_SEPARATOR_ERROR = 2;

	/**
	 * 第二个分隔符错了
	 */
	public static final int SECOND_SEPARATOR_ERROR = 3;

	/**
	 * 非常规的分隔错误
	 */
	public static final int ILLEGAL_SPLIT_ERROR = 4;
}
