/*
 * Links an account from an entered account name and password. ButterKnife.inject fills the
 * annotated fields and click handlers in onCreate. onOkClick checks that both fields are non-empty
 * and shows a toast for the first empty one. It then posts an applyJoinTeam packet through the
 * shared concurrent HTTP engine. Success shows a RelateAccountDialog with the account text, and
 * failure shows a toast.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.view.RelateAccountDialog;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

public class RelateAccountActivity extends SwipeBackFragmentActivity {

	@InjectView(R.id.et_relate_account_account)
	protected EditText etAccount;
	@InjectView(R.id.et_relate_account_password)
	protected EditText etPassword;
	@InjectView(R.id.iv_relate_account_clear_account)
	protected ImageView ivClearAccount;
	@InjectView(R.id.iv_relate_account_clear_password)
	protected ImageView ivClearPassword;

	@InjectView(R.id.btn_relate_account_ok)
	protected Button btnOk;

	// 关联成功弹窗
	private RelateAccountDialog relateSuccessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @InjectView fields and @OnClick handlers; the fields stay null until this
		// runs.
		ButterKnife.inject(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		TitleBar titleBar = getTitleBar();
		titleBar.setRightBtnStatus(View.INVISIBLE);
		titleBar.setTopTitle("关联");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_relate_account;
	}

	/**
	 * Bound to the clear-account icon, but the body is empty, so a tap has no effect beyond the
	 * click tracking.
	 */
	@OnClick(R.id.iv_relate_account_clear_account)
	protected void onClearAccountClick(ImageView iv) {

	}

	/**
	 * Bound to the clear-password icon; the body is empty as well.
	 */
	@OnClick(R.id.iv_relate_account_clear_password)
	protected void onClearPasswordClick(ImageView iv) {

	}

	@OnClick(R.id.btn_relate_account_ok)
	protected void onOkClick(Button btn) {
		String account = etAccount.getText().toString();
		String password = etPassword.getText().toString();

		// The account is checked first, so when both fields are empty only the account message
		// appears.
		if (VerifyTools.isEmpty(account)) {
			ToastUtils.showMessage(this, "帐号不能为空");
		} else if (VerifyTools.isEmpty(password)) {
			ToastUtils.showMessage(this, "密码不能为空");
		} else {
			// The dialog is shown only once the request succeeds.
			relateAccount(account, password);
		}
	}

	private void relateAccount(String account, String password) {
		HttpClientKDJsonPostPacket packet = AccountBusinessPacket
				.applyJoinTeam(account, password);
		// The activity and a callback go to the engine together: onSuccess opens the dialog, and
		// onFail shows a toast.
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDJsonPostPacket packet) {
						showSuccessDialog();
					}

					@Override
					public void onFail(int Id,
							HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						ToastUtils.showMessage(RelateAccountActivity.this, "关联失败");
					}
				});
	}

	private void showSuccessDialog() {
		// The account is read again here, so any edit made while the request was pending is what
		// the dialog shows.
		String account = etAccount.getText().toString();
		if (relateSuccessDialog == null) {
			relateSuccessDialog = new RelateAccountDialog(account,
					new RelateAccountDialog.RelateAcountListener() {

						@Override
						public void onOkClick() {
							// The dialog is closed before the toast, so the listener keeps no
							// dialog open.
							relateSuccessDialog.dismiss();
							ToastUtils.showMessage(RelateAccountActivity.this,
									"Ok Click");
						}
					});
		} else {
			relateSuccessDialog.setPhone(account);
		}
		// Shown under a fixed tag through this activity's support fragment manager.
		relateSuccessDialog.show(getSupportFragmentManager(),
				"success dialog");
	}
}
