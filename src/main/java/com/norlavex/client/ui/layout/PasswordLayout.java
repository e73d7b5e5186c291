/*
 * A password-setting screen that serves two flows, picked by fromType: resetting a forgotten
 * password (1) and registration (any other value). initDatas supplies the mobile number, serial,
 * token and fromType, and initTopView reads tvPwdSetTips and btnFinish, so it depends on
 * initLayout having bound them. Text watchers on the two fields toggle their clear icons and show
 * the finish button only while both fields hold text. A click on register or finish checks the
 * passwords in commitPwd and then either posts a reset request or hands the password to
 * RegisterFlowUtil. A successful reset tells the login page the number and new password through an
 * event and closes the activity.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.event.CloseFindPwdActEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.MyGroupActivity;
import com.norlavex.client.ui.baseview.impl.DialogManager;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

import org.json.JSONObject;

public class PasswordLayout extends BaseLayout {

	/**
	 * Set only by initDatas; mobileNo goes into the CloseFindPwdActEvent after a successful reset,
	 * while serial and token are sent with the reset request.
	 */
	private String mobileNo;
	private String serial;
	private String token;

	private final String tag = "RegisterLayout";
	private EditText editPwd1, editPwd2;
	private Button btnRegister, btnFinish;
	private ImageView ivDelete, ivDeleteAgain;
	// 首次输入的密码提示
	private TextView tvPwdSetTips;
	// 1.忘记密码进入；其他.注册跳转
	private int fromType = -1;

	public PasswordLayout(Context context) {
		super(context);
	}

	public PasswordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(context).inflate(R.layout.password, this);
	}

	@Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);
		// The reset flow hides the first-time tips; both branches start with the finish button
		// hidden, and the text watchers reveal it later.
		if (fromType == 1) {
			topView.setTopTitle(R.string.title_resetpwd);
			tvPwdSetTips.setVisibility(View.GONE);
			btnFinish.setVisibility(View.GONE);
		} else {
			//设置密码添加
			topView.setTopTitle(R.string.title_password);
			tvPwdSetTips.setVisibility(View.VISIBLE);
			btnFinish.setVisibility(View.GONE);
		}
		// 隐藏右侧按钮
		topView.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any loading dialog still showing when the layout is destroyed, such as one left
		// after a submit.
		LoadingDialog.getInstance().dismissLoading();
	}

	/**
	 * @des 初始化注册中手机号
	 * @params mobileNo 手机号
	 */
	public void initDatas(String mobileNo, String serial, String token, int fromType) {
		// Must be called before a submit, because the reset request uses serial and token and
		// fromType chooses both the title and the submit branch.
		this.mobileNo = mobileNo;
		this.serial = serial;
		this.token = token;
		this.fromType = fromType;
		DebugTool.info("Serial", "serial = " + serial);
	}

	@Override
	public void initLayout() {
		super.initLayout();
		tvPwdSetTips = (TextView) findViewById(R.id.tv_pwdset_tips);
		editPwd1 = (EditText) findViewById(R.id.edit_pwd1);
		editPwd2 = (EditText) findViewById(R.id.edit_pwd2);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);
		ivDeleteAgain = (ImageView) findViewById(R.id.iv_delete_again);
		btnRegister.setOnClickListener(onClick);
		btnFinish.setOnClickListener(onClick);
		ivDelete.setOnClickListener(onClick);
		ivDeleteAgain.setOnClickListener(onClick);

		// Both watchers keep one rule: finish shows only when neither field is empty. For example,
		// pwd1 "abc" with pwd2 empty hides it, and typing a character into pwd2 shows it.
		editPwd1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s.toString())) {
					ivDelete.setVisibility(View.GONE);
					btnFinish.setVisibility(GONE);
				} else {
					ivDelete.setVisibility(View.VISIBLE);
					if (VerifyTools.isEmpty(editPwd2.getText().toString())) {
						btnFinish.setVisibility(GONE);
					} else {
						btnFinish.setVisibility(VISIBLE);
					}

				}
			}
		});
		editPwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s.toString())) {
					ivDeleteAgain.setVisibility(View.GONE);
					btnFinish.setVisibility(GONE);
				} else {
					ivDeleteAgain.setVisibility(View.VISIBLE);
					if (VerifyTools.isEmpty(editPwd1.getText().toString())) {
						btnFinish.setVisibility(GONE);
					} else {
						btnFinish.setVisibility(VISIBLE);
					}
				}
			}
		});

	}

	/**
	 * @des 验证密码
	 */
	private boolean verifyPassword(String pwd) {
		// Only length is checked: null or "12345" fails, while "123456" passes whatever characters
		// it holds.
		if (pwd == null || pwd.length() < 6) {
			return false;
		}
		return true;
	}

	/**
	 * @des 数据都准备好了，发请求
	 */
	private boolean commitPwd(final String pwd1, String pwd2) {
		// One dialog instance is set up by whichever check fails, and false tells the caller not
		// to show the loading dialog.
		FlatDialog dialog = FlatDialog.newInstance();
		if (!verifyPassword(pwd1)) { // 检查密码的格式
			dialog.title(R.string.tips_password_error).content(R.string.tips_password_error_format).confirm(R.string.btn_dialog_ok, dialog1 -> {
				dialog1.dismiss();
			});
			dialog.show(((FragmentActivity) context));
			return false;
		}
		// The match is checked only after the format, so two different short passwords get the
		// format error, not the mismatch error.
		if (!pwd1.equals(pwd2)) {
			dialog.title(R.string.tips_password_error).content(R.string.tips_password_error_diff).confirm(R.string.btn_dialog_ok, dialog1 -> {
				dialog1.dismiss();
			});
			dialog.show(((FragmentActivity) context));
			return false;
		}
		DebugTool.info(tag, "请求提交密码接口");
		// Returns true once the work is handed off, before any reply arrives; in the reset flow
		// the reply callbacks dismiss the loading that the caller then shows.
		if (fromType == 1) {
			//忘记密码 设置密码
			TrackUtil.traceEvent(context, TrackUtil.LOGINMODULE_FORGETPWD, TrackUtil.KD_EVENT_LABEL_SET_PWD);
			commitPwd(pwd1, serial, token);
		} else {
			// 注册流程的密码设置
			RegisterFlowUtil.getInstance().setPwd((Activity) context, pwd1);
		}
		return true;
	}

	/**
	 * @des 返回密码提交成功
	 */
	private void returnCommitPwdOK() {
		// Success dialog whose button sets RESULT_OK on the host activity and opens
		// MyGroupActivity.
		DialogManager.getInstance().showDialog1Icon2Msg1Btn(context, R.drawable.reg_img_success_normal, context.getString(R.string.tips_register_ok), context.getString(R.string.tips_register_ok_detail), context.getString(R.string.btn_now_login), () -> {
			DebugTool.info(tag, "立即登录");
			((Activity) context).setResult(Activity.RESULT_OK);
			// 首次注册流程成功
			ActivityIntentTools.gotoActivity(context, MyGroupActivity.class);
		});
	}

	/**
	 * @des 返回密码提交失败
	 * @param exception 为空时显示默认错误提示
	 */
	private void returnCommitPwdFailed(AbsException exception) {
		String errorMsg;
		// A null exception means the server answered but reported failure, so a fixed message is
		// shown; otherwise the message comes from the exception.
		if (exception == null) {
			errorMsg = context.getString(R.string.register_pwd_error_tips);
		} else {
			errorMsg = ExceptionUtil.getWeiboExceptionMsg(exception);
		}
		DialogManager.getInstance().showDialog1Icon2Msg1Btn(context, R.drawable.reg_img_error_normal, context.getString(R.string.register_pwd_error_title), errorMsg, context.getString(R.string.btn_dialog_ok), () -> {
			DebugTool.info(tag, "我会重新修改");
		});
	}

	@Override
	public void clickListener(int id) {
		// The register and finish buttons behave the same: hide the keyboard from editPwd2,
		// validate and submit, and show the loading only if commitPwd returns true.
		switch (id) {
			case R.id.iv_delete:
				editPwd1.setText("");
				break;
			case R.id.iv_delete_again:
				editPwd2.setText("");
				break;
			case R.id.btn_register:
				DeviceTool.hideSoftKeyboardFromView(context, editPwd2);
				if (commitPwd(editPwd1.getText().toString(), editPwd2.getText().toString())) {
					LoadingDialog.getInstance().showLoading(context, "正在提交密码");
				}
				break;
			case R.id.btn_finish:
				DeviceTool.hideSoftKeyboardFromView(context, editPwd2);
				if (commitPwd(editPwd1.getText().toString(), editPwd2.getText().toString())) {
					LoadingDialog.getInstance().showLoading(context, "正在提交密码");
				}
				break;
		}
	}

	/**
	 * @des 返回提交重置密码结果
	 */
	private void returnResetPwdOK() {
		// 添加统计
		TrackUtil.traceEvent(context, TrackUtil.LOGINMODULE_FORGETPWD, TrackUtil.KD_EVENT_LABEL_SET_PWD_OK);
		// Runs before the success dialog is built, passing null as its second argument.
		RegisterFlowUtil.getInstance().verifyCredentialsPacket(context, null);
		FlatDialog dialog = FlatDialog.newInstance();
		// The confirm button and the key-up cancel run the same steps, so the login page gets the
		// number and new password however the dialog is closed. The password is read from editPwd1
		// at that moment.
		dialog.board(R.drawable.app_pic_face_normal).title("密码重置成功").confirm(R.string.btn_dialog_ok, dialog1 -> {
			// 把手机号和新密码通知给登录页
			EventBusHelper.post(new CloseFindPwdActEvent(mobileNo, editPwd1.getText().toString()));
			((Activity) context).finish();
		}).cancelKeyUpListener(dialog1 -> {
			EventBusHelper.post(new CloseFindPwdActEvent(mobileNo, editPwd1.getText().toString()));
			((Activity) context).finish();
		});
		dialog.show(((FragmentActivity) context));
	}

	private void commitPwdSet(String pwd1) {
		// 第一次设置密码
		HttpClientKDJsonPostPacket p = AccountBusinessPacket.setPwd(pwd1);
		// The request is queued, and both callbacks are empty, so nothing on screen responds to
		// its outcome.
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {

			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {

			}
		});
	}

	/**
	 * @des 提交密码
	 */
	private void commitPwd(String pwd1, String serial, String token) {
		// The reset request carries the new password along with the serial and token given to
		// initDatas.
		HttpClientKDJsonPostPacket p = AccountBusinessPacket.resetPwd(pwd1, serial, token);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {

				// The reply JSON is wrapped in RegisterFlow, and its success flag picks the
				// dialog. The loading is dismissed first, so it never covers either result dialog.
				JSONObject json = packet.mJsonObject;
				DebugTool.info(tag, "CommitPwd == " + json.toString());
				RegisterFlow registerFlow = new RegisterFlow(json);
				DebugTool.info(tag, "registerFlow == " + registerFlow.toString());
				LoadingDialog.getInstance().dismissLoading();
				if (!registerFlow.success) {
					returnCommitPwdFailed(null);
				} else {
					// 跳转登录页面
					returnResetPwdOK();
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
				// A transport or server error takes this path, and its exception is passed on so
				// the dialog shows that error's message instead of the default text.
				DebugTool.info(tag, "CommitPwd == onFail == " + exception.msg);
				LoadingDialog.getInstance().dismissLoading();
				returnCommitPwdFailed(exception);
			}
		});
	}


}
