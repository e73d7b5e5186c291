/*
 * Hosts a share dialog: it reads a group id, a group name and a serialized share entity from the
 * launch intent, then shows a KddoShareDialog built from the entity and group name. Every dialog
 * outcome (confirm, cancel or back) dismisses the dialog and finishes the activity. Only the
 * confirm path sends the content through StatusUtil, and it does so after finish has been called.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norlavex.client.dailog.BaseShareDialog;
import com.norlavex.client.dailog.KddoShareDialog;
import com.norlavex.client.domain.ShareContentEntity;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.util.StatusUtil;

public class ShareDialogActivity extends KDBaseActivity{

	public static String INTENT_SHARE_GROUP_ID = "intent_share_group_id";
	public static String INTENT_SHARE_GROUP_NAME = "intent_share_group_name";
	public static String INTENT_SHARE_INIT_ENTITY = "intent_share_init_entity";
	
	private KddoShareDialog kddoShareDialog;
	private ShareContentEntity mShareEntity;
	private String groupId;
	private String groupName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		judgeIntentFromChoose(getIntent());
	}
	
	
	private void judgeIntentFromChoose(Intent intent){
		// With a null intent no dialog is shown, and the activity stays open with no content.
		if (intent != null) {
			groupId = intent.getStringExtra(INTENT_SHARE_GROUP_ID);
			groupName = intent.getStringExtra(INTENT_SHARE_GROUP_NAME);
			mShareEntity = (ShareContentEntity) intent.getSerializableExtra(INTENT_SHARE_INIT_ENTITY);
			showShareDialog();
		}
	}
	


	private void showShareDialog() {
		kddoShareDialog = new KddoShareDialog(this);
		kddoShareDialog
				.setShareDialogListener(new BaseShareDialog.ShareDialogListener() {
					@Override
					public void onConfirmClick() {
						// The dialog is dismissed before finish, so it does not stay attached to
						// the finishing activity.
						kddoShareDialog.dismiss();
						finish();
						// Both listener callbacks are empty, so the result of the send is not
						// reported to the user.
						StatusUtil.sendShareContentStatus(ShareDialogActivity.this, mShareEntity, groupId, new StatusUtil.ShareStateListener() {
							@Override
							public void onSuccess() {
							}
							@Override
							public void onFailed() {
							}
						});
					}
					@Override
					public void onCancelClick() {
						kddoShareDialog.dismiss();
						finish();
					}
					@Override
					public void onBackCancel() {
						kddoShareDialog.dismiss();
						finish();
					}
				});
		// The content is filled in before show, so the dialog opens with the entity and group name
		// already applied.
		kddoShareDialog.initContentBySchema(mShareEntity,groupName);
		kddoShareDialog.show();
	}
}
