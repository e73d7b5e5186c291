/*
 * Runs the screen for writing a new status, a comment reply, a forward or an outside share. It
 * acts as the passive view of an MVP pair: clicks, text edits and activity results go to
 * StatusNewPresenterImpl, and the presenter answers through the IStatusNewView callbacks here,
 * which change widgets or start picker screens. Pickers are started with the request codes below,
 * and their results come back through onActivityResult to the presenter. The attachment adapter
 * and the content editor hold the post's state, and the presenter reads both when counting,
 * enabling send and sending. Setup must run as view injection, then init, then presenter creation
 * and presenter.init.
 */
package com.norlavex.client.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.adapter.AttachmentAdapter;
import com.norlavex.client.ui.fragment.ShareTargetFragmentActivity;
import com.norlavex.client.ui.iview.IStatusNewView;
import com.norlavex.client.ui.model.StatusNewModel;
import com.norlavex.client.ui.presenter.StatusNewPresenterImpl;
import com.norlavex.client.ui.view.ExpressionView;
import com.norlavex.client.ui.view.HighLightEditText;
import com.norlavex.client.ui.view.MultiGridView;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.HomeOperationDialogUtil;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class StatusNewAct extends KDShareFragmentActivity implements IStatusNewView, View.OnClickListener {

    /**
     * Request codes for the child screens this activity starts with startActivityForResult;
     * onActivityResult switches on the same values to route each returned Intent to the matching
     * presenter handler.
     */
    final static public int ACTIVITY_REQUEST_CODE_TAKEPHOTO = 0x0001;
    final static public int ACTIVITY_REQUEST_CODE_FILTERPHOTO = 0x0002;
    final static public int ACTIVITY_REQUEST_CODE_MULTIIMGS = 0x0003;
    final static public int ACTIVITY_REQUEST_CODE_MAKEVIDEO = 0x0004;
    final static public int ACTIVITY_REQUEST_CODE_ATPERSONS = 0x0005;
    final static public int ACTIVITY_REQUEST_CODE_TOPIC = 0x0006;
    final static public int ACTIVITY_REQUEST_CODE_LOCATION = 0x0007;
    final static public int ACTIVITY_REQUEST_CODE_SHARETARGET = 0x0008;

    /**
     * ButterKnife fills these view fields from the layout in onCreate, so they are null until
     * ButterKnife.inject has run and must not be touched before it.
     */
    @InjectView(R.id.iv_location_separator)
    ImageView ivLocationSeparator;

    @InjectView(R.id.iv_location_delete)
    ImageView ivLocationDelete;

    @InjectView(R.id.iv_group_icon)
    ImageView ivGroupIcon;

    @InjectView(R.id.status_new_act_sharetarget_layout)
    LinearLayout llChooseCategory;

    @InjectView(R.id.status_new_checkbox)
    CheckBox cbCheckBox;

    @InjectView(R.id.status_new_act_num)
    TextView tvNum;

    @InjectView(R.id.status_new_act_content)
    HighLightEditText hletContent;

    @InjectView(R.id.status_new_act_attachment_layout)
    LinearLayout lyAttachmentLayout;

    @InjectView(R.id.status_new_act_location_layout)
    LinearLayout llRootLocationLayout;

    @InjectView(R.id.status_new_act_locationInfo_layout)
    LinearLayout llLocationInfoLayout;

    @InjectView(R.id.status_new_act_locationProgress_layout)
    LinearLayout llLocationProgressLayout;

    @InjectView(R.id.status_new_act_reply_layout)
    RelativeLayout rlReplyLayout;

    @InjectView(R.id.iv_status_new_act_reply_logo)
    ImageView ivReplyLogo;

    @InjectView(R.id.tv_status_new_act_reply_name)
    TextView tvReplyName;

    @InjectView(R.id.tv_status_new_act_reply_content)
    TextView tvReplyContent;

    @InjectView(R.id.status_new_act_locationAddress)
    TextView tvLocationAddress;

    @InjectView(R.id.status_new_act_sharetarget)
    TextView tvShareTarget;

    @InjectView(R.id.status_new_operation_smile)
    ImageButton ibtExpressionButton;

    /**
     * The presenter is created in onCreate after init, so view callbacks that reach it before then
     * would hit null.
     */
    private StatusNewPresenterImpl presenter;
    /**
     * Holds the attachments of the post being written; the presenter receives this adapter on
     * picker results, deletes and sends, so it is the shared store for attached media.
     */
    AttachmentAdapter attachmentAdapter;
    MultiGridView multiGridView;
    ExpressionView expressionView;
    /**
     * Created on the first close that needs the save-draft prompt and reused on later closes.
     */
    DialogBottom dialogBottom;

    @Override
    protected void onCreate(Bundle bundle) {
        // The base activity is set up first; the injected fields and the title bar used below
        // depend on it having loaded the layout.
        super.onCreate(bundle);
        // Injection must precede init, which attaches listeners to the injected views.
        ButterKnife.inject(this);
        // init builds the adapter, grid and expression panel before the presenter exists, so they
        // are ready if presenter.init calls back into layoutCompleted or other view methods.
        init();
        presenter = new StatusNewPresenterImpl(this);
        presenter.init(getIntent());
        TrackUtil.traceEvent(this, TrackUtil.COMPANYMODULE_DYNAMIC, TrackUtil.KD_EVENT_LABEL_POST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results carry data worth handing to the presenter; a back-cancel from
        // the home-operation popup closes the whole composer instead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_FILTERPHOTO:
                    presenter.imageFilterResult(attachmentAdapter, intent);
                    break;

                case ACTIVITY_REQUEST_CODE_MULTIIMGS:
                    presenter.pickMultiImageResult(attachmentAdapter, intent);
                    break;

                case ACTIVITY_REQUEST_CODE_MAKEVIDEO:
                    presenter.recordVideoResult(attachmentAdapter, intent);
                    break;

                case ACTIVITY_REQUEST_CODE_ATPERSONS:
                    // Mentions and topics receive the current text and the cursor end, so the
                    // presenter can place the picked name or topic at the cursor rather than at
                    // the end of the text.
                    presenter.atPersonResult(hletContent.getText().toString(), hletContent.getSelectionEnd(), intent);
                    break;

                case ACTIVITY_REQUEST_CODE_TOPIC:
                    presenter.addTopicResult(hletContent.getText().toString(), hletContent.getSelectionEnd(), intent);
                    break;

                case ACTIVITY_REQUEST_CODE_LOCATION:
                    presenter.locationResult(intent);
                    break;

                case ACTIVITY_REQUEST_CODE_SHARETARGET:
                    presenter.shareTargetResult(intent);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {

            }
        } else if (resultCode == HomeOperationPopupWindow.RESULT_CODE_BACK_CANCEL) {
            // The picker was cancelled in the home-operation flow, so the composer opened only for
            // that picker is closed too.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The expression panel and attachment grid are released and their fields cleared before
        // the base class tears down the activity.
        expressionView.recycle();
        expressionView = null;
        multiGridView.recycle();
        multiGridView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; the presenter decides, then calls closed, which may hide
        // the expression panel or ask about saving a draft.
        presenter.close();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.status_new_act;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setLeftBtnText(R.string.btn_cancel);
        mTitleBar.setRightBtnText(R.string.send);
        // The title starts empty; layoutCompleted sets the real title once the write mode is
        // known.
        mTitleBar.setTopTitle("");
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Cancel takes the same path as the back key, so the draft prompt applies to both.
                presenter.close();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Sending works from the attachments held by the adapter; the presenter reports
                // the outcome through sent.
                presenter.sendStatus(attachmentAdapter);
                mTitleBar.setRightBtnEnable(true);
            }
        });
    }

    private void init() {
        // The expression panel is tied to the content editor, so picked expressions go into it,
        // and to the root view it is shown within.
        expressionView = new ExpressionView(this, hletContent, findViewById(R.id.status_new_act_root));

        // The adapter gets the application context rather than the activity.
        attachmentAdapter = new AttachmentAdapter(getApplicationContext());
        multiGridView = new MultiGridView(lyAttachmentLayout);
        llChooseCategory.setOnClickListener(this);
        llLocationInfoLayout.setOnClickListener(this);
        llLocationProgressLayout.setOnClickListener(this);
        ivLocationSeparator.setOnClickListener(this);
        ivLocationDelete.setOnClickListener(this);
        findViewById(R.id.ll_main_content).setOnClickListener(this);
        findViewById(R.id.status_new_operation_location).setOnClickListener(this);
        findViewById(R.id.status_new_operation_camera).setOnClickListener(this);
        findViewById(R.id.status_new_operation_video).setOnClickListener(this);
        findViewById(R.id.status_new_operation_mention).setOnClickListener(this);
        findViewById(R.id.status_new_operation_topic).setOnClickListener(this);
        findViewById(R.id.status_new_operation_smile).setOnClickListener(this);

        attachmentAdapter.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                DeviceTool.hideInputManager(StatusNewAct.this);
                // The adapter is expected to tag each item view with its Integer position; a
                // missing or non-Integer tag would make this cast throw.
                int index = (Integer) v.getTag();
                presenter.deleteAttachment(attachmentAdapter, index);
            }
        });
        attachmentAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The keyboard is hidden first so it does not cover whatever the attachment click
                // opens.
                DeviceTool.hideInputManager(StatusNewAct.this);
                int index = (Integer) v.getTag();
                presenter.clickAttachment(attachmentAdapter, index);
            }
        });
        hletContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means nothing was replaced, only inserted; typing one character
                // (before 0, count 1) reaches adjustText, while deleting one (before 1, count 0)
                // does not.
                if (before == 0 && hletContent.getEditableText() != null) {
                    presenter.adjustText(hletContent.getEditableText().toString(), hletContent.getSelectionEnd());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refreshes the remaining-length counter, saves the text into the draft
                // and recomputes whether send is allowed.
                tvNum.setText(String.valueOf(presenter.contentLeftLength(s.toString())));
                presenter.updateDraftContent(s.toString());
                presenter.updateSendStatus(attachmentAdapter);
            }
        });
        expressionView.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The panel's delete button sends a delete key event, so removing text,
                // expressions included, follows the same path as the keyboard's delete key.
                DeviceTool.simulateKey(KeyEvent.KEYCODE_DEL);
            }
        });
        expressionView.setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {
            @Override
            public void onChange(boolean isShow) {
                // While the panel is open the button shows the keyboard icon to switch back to
                // typing; otherwise it shows the face icon.
                ibtExpressionButton.setImageResource(isShow ? R.drawable.selector_write_btn_keyboard : R.drawable.selector_write_btn_face);
            }

            @Override
            public void onInputManagerChange(boolean isShow) {
                // When the keyboard hides, the icon resets to the face icon; showing the keyboard
                // leaves it unchanged.
                if (!isShow) {
                    ibtExpressionButton.setImageResource(R.drawable.selector_write_btn_face);
                }
            }
        });
    }

    private void setStatusContent(String content, final String groupId) {
        // Bracketed tokens without whitespace, matched lazily by the pattern, are turned into
        // spans; in "[a][b]" the lazy match yields "[a]" and "[b]" separately. The current
        // selection start is passed so the returned selection can place the cursor.
        ExpressionUtil.ExpressionSelection expressionSelection = ExpressionUtil.getExpressionString(this, content, "\\[\\S*?\\]", hletContent.getSelectionStart());
        SpannableString ss = expressionSelection.mSpannalbeString;
        hletContent.setText(ss, groupId);
        hletContent.setSelection(expressionSelection.selection);
    }

    @Override
    public void closed(boolean isDraftChanged, String groupId) {
        // A back press with the expression panel open only closes the panel; a second press goes
        // on to the closing logic.
        if (expressionView.isShow()) {
            expressionView.hide();
        } else {
            DeviceTool.hideInputManager(this);
            // The save prompt is shown only for a changed draft with no group id; group posts and
            // unchanged drafts close at once.
            if (groupId == null && isDraftChanged) {
                // The footer list is built on every call but reaches the dialog only when it is
                // first created; later calls reuse the existing dialog.
                List<DialogBottomItem> footer = new ArrayList<DialogBottomItem>();
                footer.add(new DialogBottomItem(R.string.btn_cancel));
                if (dialogBottom == null) {
                    dialogBottom = new DialogBottom(this, footer);
                }
                List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
                items.add(new DialogBottomItem(R.string.status_new_save_draft));
                items.add(new DialogBottomItem(R.string.status_new_donot_save));
                // Items and listener are set again on each close, so the choices always act on the
                // current presenter state.
                dialogBottom.setDialogItemsAndListener(items, new DialogBottom.DialogBottomItemListener() {
                    @Override
                    public void onItemClick(DialogBottomItem item) {
                        switch (item.stringId) {
                            case R.string.btn_cancel:
                                dialogBottom.dismiss();
                                break;
                            case R.string.status_new_donot_save:
                                finish();
                                break;
                            case R.string.status_new_save_draft:
                                // The saved draft's Intent becomes this activity's result, and a
                                // draft-count event is posted so other screens can update their
                                // counters before the activity finishes.
                                Intent data = presenter.saveDraft();
                                EventBusHelper.postOnlyTo(new Draft.DraftCountChangeEvent(null));
                                ToastUtils.showMessage(getString(R.string.status_new_save), Toast.LENGTH_LONG);
                                setResult(RESULT_OK, data);
                                finish();
                                break;
                        }
                    }
                });
            } else {
                finish();
            }

        }
    }


    @Override
    public void sent(boolean needFinish, int statusWriteType, Intent intent) {
        // When needFinish is false the composer stays open and only a hint is shown; otherwise a
        // sending notification is shown and the result Intent is returned before finishing.
        if (!needFinish) {
            ToastUtils.showMessage(this, getString(R.string.status_fulltext_hint));
        } else {
            StatusUtil.showSendingStatusNotification(getApplicationContext(), statusWriteType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showTokenError(boolean isTokenExpired, final String groupId) {
        FlatDialog dialog = FlatDialog.newInstance();
        // The message differs for expired and invalid tokens. Confirming always finishes the
        // composer, and it opens the login screen with a login_fail action only when there is no
        // group id. Cancelling the dialog also finishes it.
        dialog.useButton(true)
                .content(isTokenExpired ? R.string.login_error_token_expired : R.string.login_error_token_error)
                .confirm(getString(R.string.btn_dialog_ok), new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog flatDialog) {
                        flatDialog.dismiss();
                        if (!StringUtils.hasText(groupId)) {
                            Intent intent = new Intent();
                            intent.setClass(StatusNewAct.this, XauthLoginActivity.class);
                            intent.putExtra("action", "login_fail");
                            startActivity(intent);
                        }
                        finish();
                    }

                }).onCancel(new DialogInterface() {
            @Override
            public void cancel() {
                finish();
            }

            @Override
            public void dismiss() {
            }
        });
        dialog.show(this);
    }


    @Override
    public void initDatasCompleted(String groupId) {
        // The expression panel learns the group id once the presenter has loaded its data.
        expressionView.setGroupId(groupId);
    }


    @Override
    public void layoutCompleted(boolean isSelectShareTarget, boolean isTopic, ArrayList<StatusAttachment> attachmnentList, int statusWriteType, String groupId, String shareTarget, String groupImageId, String content, String commentFromName, String tagLocation, int contentLeftLength, String replyLogo, String replyName, String replyContent) {
        //可以修改目标
        if (isSelectShareTarget) {
            // A choosable target starts at the company-wide default; a fixed target shows its own
            // name and group image, and its arrow is hidden.
            llChooseCategory.setEnabled(true);
            tvShareTarget.setText(R.string.share_target_company);
            ivGroupIcon.setImageResource(R.drawable.app_btn_company_hall_normal);
        } else {
            findViewById(R.id.status_new_act_sharetarget_arrow).setVisibility(View.INVISIBLE);
            llChooseCategory.setEnabled(false);
            tvShareTarget.setText(shareTarget);
            ImageLoaderUtils.displayImage(
                    ImageLoaderUtils.getResizeUrl(groupImageId), ivGroupIcon, R.drawable.default_company, true, 12);
        }

        // The grid is bound to the adapter before the attachment list is loaded into it.
        multiGridView.setAdapter(attachmentAdapter);
        attachmentAdapter.setAttachmentData(attachmnentList);

        if (!Utils.isEmptyString(content)) {
            setStatusContent(content, groupId);
        }

        if (isTopic) {
            setStatusContent(content, groupId);
        }

        // The counter starts from the presenter's computed remaining length instead of waiting for
        // the first text change.
        tvNum.setText(String.valueOf(contentLeftLength));

        // Location progress is hidden initially; updateLocation shows it when locating starts.
        llLocationProgressLayout.setVisibility(View.GONE);

        switch (statusWriteType) {
            case StatusNewModel.STATUS_MODE_WRITE:
                mTitleBar.setTopTitle(R.string.timeline_desc_send);
                if (!VerifyTools.isEmpty(tagLocation)) {
                    //本地位置
                    updateLocation(2, tagLocation);
                }
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);

                break;
            case StatusNewModel.STATUS_MODE_REPLY:
                hletContent.setHint(R.string.status_write_hint_comment);
                llChooseCategory.setVisibility(View.GONE);
                llRootLocationLayout.setVisibility(View.GONE);
                findViewById(R.id.status_new_operation_location).setVisibility(View.GONE);
                // The comment-and-reply checkbox is shown only outside a group and only when
                // HttpManager's network equals the runtime configured one.
                if (VerifyTools.isEmpty(groupId) && HttpManager.getInstance().getNetwork().equals(RuntimeConfig.getNetwork())) {
                    findViewById(R.id.status_new_checkbox_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);
                }

                mTitleBar.setTopTitle(R.string.timeline_tv_comment);
                cbCheckBox.setText(R.string.timeline_desc_comment_and_reply);
                findViewById(R.id.fl_status_new_checkbox_layout_private).setVisibility(View.GONE);
                break;
            case StatusNewModel.STATUS_MODE_TRANSPOND:
                hletContent.setHint(R.string.status_write_hint_relay);
                llChooseCategory.setVisibility(View.GONE);
                llRootLocationLayout.setVisibility(View.GONE);
                findViewById(R.id.status_new_operation_location).setVisibility(View.GONE);
                findViewById(R.id.status_new_operation_camera).setVisibility(View.GONE);
                findViewById(R.id.status_new_operation_video).setVisibility(View.GONE);
                multiGridView.setVisibility(View.GONE);
                findViewById(R.id.fl_status_new_checkbox_layout_private).setVisibility(View.GONE);
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.VISIBLE);

                mTitleBar.setTopTitle(R.string.timeline_desc_reply);
                // The cursor goes to the start so the user's words come before any forwarded text
                // already in the box.
                hletContent.setSelection(0);
                // The checkbox label names the person being commented on by filling
                // commentFromName into the format string.
                cbCheckBox.setText(String.format(getString(R.string.timeline_desc_comment_to), commentFromName));

                // With neither logo nor name there is nothing to preview, so the reply card stays
                // hidden.
                if (VerifyTools.isEmpty(replyLogo) && VerifyTools.isEmpty(replyName)) {
                    break;
                }
                rlReplyLayout.setVisibility(View.VISIBLE);
                // Logo values "vote" and "TaskNew", in any letter case, map to built-in pictures;
                // any other value is treated as an image reference and loaded resized to 180.
                if ("vote".equalsIgnoreCase(replyLogo)) {
                    ivReplyLogo.setImageResource(R.drawable.app_pic_vote_normal);
                } else if ("TaskNew".equalsIgnoreCase(replyLogo)) {
                    ivReplyLogo.setImageResource(R.drawable.app_pic_task_normal);
                } else {
                    ImageLoaderUtils.displayImage(
                            ImageLoaderUtils.getResizeUrl(replyLogo, 180),
                            ivReplyLogo,
                            R.drawable.image_default_pic, R.drawable.common_img_forpic_normal, false, true);
                }

                tvReplyName.setText("@" + replyName);
                // Passing -1 keeps no cursor position, since the preview is a read-only text view.
                ExpressionUtil.ExpressionSelection expressionSelection = ExpressionUtil.getExpressionString(this, replyContent, "\\[\\S*?\\]", -1);
                SpannableString ss = expressionSelection.mSpannalbeString;
                tvReplyContent.setText(ss);
                break;
            case StatusNewModel.STATUS_MODE_OUTSHARE:
                mTitleBar.setTopTitle(R.string.timeline_desc_send);
                // An outside share opens the photo filter straight away on the first attachment
                // (index 0).
                StatusUtil.openPhotoFilter(this, attachmnentList, ACTIVITY_REQUEST_CODE_FILTERPHOTO, 0);
                findViewById(R.id.status_new_checkbox_layout).setVisibility(View.GONE);
                break;

        }
        // Any group id locks the target, so the arrow is hidden whatever the mode.
        if (!VerifyTools.isEmpty(groupId)) {
            findViewById(R.id.status_new_act_sharetarget_arrow).setVisibility(View.INVISIBLE);
        }

        // Send availability is computed last, after content, attachments and location are in
        // place.
        presenter.updateSendStatus(attachmentAdapter);
    }

    @Override
    public void writeStyleResponse(boolean isFromOperation, StatusWriteType statusWriteType, String groupId) {
        // A null write type means no home-operation shortcut; nothing happens and the presenter's
        // flag is left unchanged.
        if (statusWriteType != null) {
            // The static flag marks the home-operation flow, in which a picker's back-cancel
            // result finishes this activity in onActivityResult.
            HomeOperationPopupWindow.isHomeOperation = true;
            if (statusWriteType == StatusWriteType.STATUS_WRITE_STYLE_TEXT) {
                HomeOperationDialogUtil.showAlertDialogByWriteType(this, statusWriteType);
            } else if (statusWriteType == StatusWriteType.STATUS_WRITE_STYLE_PIC) {
                // Picture, video and mention shortcuts reuse the toolbar click handlers, so they
                // follow the same presenter checks as a tap.
                onClick(findViewById(R.id.status_new_operation_camera));
            } else if (statusWriteType == StatusWriteType.STATUS_WRITE_STYLE_VIDEO) {
                onClick(findViewById(R.id.status_new_operation_video));
            } else if (statusWriteType == StatusWriteType.STATUS_WRITE_STYLE_LOCATION) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("intent_is_from_operation", isFromOperation);
                ActivityIntentTools.gotoActivityForResultWithBundle(this,
                        SelectLocationActivity.class, bundle, ACTIVITY_REQUEST_CODE_LOCATION);
            } else if (statusWriteType == StatusWriteType.STATUS_WRITE_STYLE_NOTICE) {
                onClick(findViewById(R.id.status_new_operation_mention));
            } else if (statusWriteType == StatusWriteType.STATUS_WRITE_STYLE_PLAN) {
                String content = getResources().getString(R.string.home_operation_plan_content_text);
                // The plan shortcut fills the editor with a template text before showing its
                // dialog.
                setStatusContent(content, groupId);
                HomeOperationDialogUtil.showAlertDialogByWriteType(this, statusWriteType);
            }

            // The from-home flag is cleared once the shortcut has been dispatched.
            presenter.setFromHome(false);
        }
    }

    @Override
    public void updateLocation(int status, String locationAddress) {
        // Status 0 clears the location and shows the prompt text, 1 shows progress and disables
        // send, 2 shows the given address with a delete icon and enables send; other values change
        // nothing.
        switch (status) {
            case 0:
                presenter.setHasLocal(false);
                llRootLocationLayout.setVisibility(View.GONE);
                llLocationInfoLayout.setVisibility(View.VISIBLE);
                ivLocationSeparator.setVisibility(View.GONE);
                ivLocationDelete.setVisibility(View.GONE);
                llLocationProgressLayout.setVisibility(View.GONE);
                tvLocationAddress.setText(getString(R.string.timeline_desc_location));
                tvLocationAddress.setTextColor(getResources().getColor(R.color.common_text_color_zs1_primary));
                // The counter is recomputed from trimmed text because the presenter counts length
                // differently once the location flag changes.
                tvNum.setText(String.valueOf(presenter.contentLeftLength(hletContent.getText().toString().trim())));
                break;
            case 1:
                presenter.setHasLocal(true);
                llRootLocationLayout.setVisibility(View.VISIBLE);
                llLocationProgressLayout.setVisibility(View.VISIBLE);
                llLocationInfoLayout.setVisibility(View.GONE);
                // Send stays disabled while locating; case 2 enables it again when an address
                // arrives.
                mTitleBar.setRightBtnEnable(false);

                break;
            case 2:
                presenter.setHasLocal(true);
                tvLocationAddress.setText(locationAddress);
                tvLocationAddress.setTextColor(getResources().getColor(R.color.common_text_color_zs6_highlight));
                llRootLocationLayout.setVisibility(View.VISIBLE);
                ivLocationSeparator.setVisibility(View.VISIBLE);
                ivLocationDelete.setVisibility(View.VISIBLE);
                llLocationProgressLayout.setVisibility(View.GONE);
                llLocationInfoLayout.setVisibility(View.VISIBLE);
                tvNum.setText(String.valueOf(presenter.contentLeftLength(hletContent.getText().toString().trim())));
                mTitleBar.setRightBtnEnable(true);
                break;
        }
    }

    @Override
    public void locationStatus(boolean canLocal, boolean hasConnect, double lat, double lon, String address) {
        // With location allowed, the picker opens at the given coordinates and address; otherwise
        // a toast appears only when there is no connection, and any other failure is silent.
        if (canLocal) {
            Intent intent = new Intent(getApplicationContext(), SelectLocationActivity.class);
            intent.putExtra("mLat", lat);
            intent.putExtra("mLon", lon);
            intent.putExtra("feature_name", address);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOCATION);
        } else {
            if (!hasConnect) {
                ToastUtils.showMessage(getString(R.string.no_connection), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void shareTargetRuturn(String groupId, String groupName, String groupLogoUrl) {
        // An empty group id means the company-wide target, shown with its default name and icon.
        if (!VerifyTools.isEmpty(groupId)) {
            tvShareTarget.setText(groupName);
            ImageLoaderUtils.displayImage(
                    ImageLoaderUtils.getResizeUrl(groupLogoUrl), ivGroupIcon, R.drawable.default_company, true, 12);
        } else {
            tvShareTarget.setText(getResources().getString(R.string.share_target_company));
            ivGroupIcon.setImageResource(R.drawable.app_btn_company_hall_normal);
        }
    }

    @Override
    public void updateSendStatus(boolean canSend) {
        if (canSend) {
            mTitleBar.setRightBtnEnable(true);
        } else {
            mTitleBar.setRightBtnEnable(false);
        }
    }

    @Override
    public void atPerson(boolean isTranspond, boolean isFromOperation, String groupId) {

        // Without a group the full contact list is used; inside a group the group contact list is
        // given the group id. Both return on the mention request code.
        if (VerifyTools.isEmpty(groupId)) {
            Intent new_IntentAtPersons = new Intent(this, GetContactListActivity.class);
            new_IntentAtPersons.putExtra("intent_is_from_operation", isFromOperation);
            new_IntentAtPersons.putExtra("type", "mention");
            if (isTranspond) {
                new_IntentAtPersons.putExtra("transpond", true);
            }
            startActivityForResult(new_IntentAtPersons, ACTIVITY_REQUEST_CODE_ATPERSONS);
        } else {
            Intent new_IntentAtPersons = new Intent(this, GetGroupContactListActivity.class);
            new_IntentAtPersons.putExtra("intent_is_from_operation", isFromOperation);
            new_IntentAtPersons.putExtra("groupId", groupId);
            if (isTranspond) {
                new_IntentAtPersons.putExtra("transpond", true);
            }
            startActivityForResult(new_IntentAtPersons, ACTIVITY_REQUEST_CODE_ATPERSONS);
        }

    }

    @Override
    public void addTopic(String groupId) {
        // The topic screen receives the group id, which may be null for non-group posts.
        Intent new_IntentAddTopic = new Intent(this, GetTopicsTimelineActivity.class);
        new_IntentAddTopic.putExtra("groupid", groupId);
        startActivityForResult(new_IntentAddTopic, ACTIVITY_REQUEST_CODE_TOPIC);
    }

    @Override
    public void shareTarget(String groupId, String groupName) {
        // The current choice is passed along so the target screen can show it as selected.
        Bundle bundle = new Bundle();
        bundle.putString("intent_choosed_group_id", groupId);
        bundle.putString("intent_choosed_group_name", groupName);
        ActivityIntentTools.gotoActivityForResultWithBundle(this,
                ShareTargetFragmentActivity.class, bundle, ACTIVITY_REQUEST_CODE_SHARETARGET);
    }

    @Override
    public void pickMultiImage(ArrayList<StatusAttachment> attachmentList, boolean isFromOperation, boolean isMediaMounted) {
        // Picking needs mounted storage; otherwise a toast is shown and no chooser opens.
        if (!isMediaMounted) {
            ToastUtils.showMessage(getString(R.string.timeline_desc_no_sdcard), Toast.LENGTH_LONG);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_is_from_operation", isFromOperation);
            // The current attachments are passed as a serializable list so the chooser starts from
            // them.
            bundle.putSerializable("intent_source_img_key", attachmentList);
            ActivityIntentTools.gotoActivityForResultWithBundle(this,
                    MultiImageChooseActivity.class, bundle, ACTIVITY_REQUEST_CODE_MULTIIMGS);
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
        }
    }

    @Override
    public void openImageFilter(ArrayList<StatusAttachment> attachmentList, int index) {
        Intent i = new Intent(this, PhotoFilterActivity.class);
        // The filter screen gets the position to open at and the full attachment list.
        i.putExtra("ipl", index);
        i.putExtra("sl", attachmentList);
        startActivityForResult(i, ACTIVITY_REQUEST_CODE_FILTERPHOTO);
    }

    @Override
    public void recordVideo(boolean isTakePicOnly, boolean isMakeVideoOnly, boolean isFromOperation, boolean isCanRecord) {
        // When recording is not possible a toast is shown instead of opening the recorder.
        if (!isCanRecord) {
            ToastUtils.showMessage(getString(R.string.timeline_desc_only_GINGERBREAD_MR1), Toast.LENGTH_SHORT);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPicTakenOnly", isTakePicOnly);
            bundle.putBoolean("isVideoMakeOnly", isMakeVideoOnly);
            bundle.putBoolean("intent_is_from_operation", isFromOperation);
            ActivityIntentTools.gotoActivityForResultWithBundle(this,
                    MakeVideoActivity.class, bundle, ACTIVITY_REQUEST_CODE_MAKEVIDEO);
        }
    }

    @Override
    public void playVideo(String videoPath) {
        Intent i = new Intent(this, PlayVideoActivity.class);
        i.putExtra("source", videoPath);
        startActivity(i);
    }

    @Override
    public void updateOperationBarStatus(boolean isTransponded, boolean isAddedVideo, boolean isAddedImage) {
        // Branch order sets priority: a forward or an added video hides both media buttons; images
        // alone hide only video, so more images can still be added; with neither, both are shown.
        if (isTransponded) {
            findViewById(R.id.status_new_operation_camera).setVisibility(View.GONE);
            findViewById(R.id.status_new_operation_video).setVisibility(View.GONE);
        } else if (isAddedVideo) {
            findViewById(R.id.status_new_operation_camera).setVisibility(View.GONE);
            findViewById(R.id.status_new_operation_video).setVisibility(View.GONE);

        } else if (isAddedImage) {
            findViewById(R.id.status_new_operation_video).setVisibility(View.GONE);
        } else {
            findViewById(R.id.status_new_operation_camera).setVisibility(View.VISIBLE);
            findViewById(R.id.status_new_operation_video).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setStatusContent(String content, int startPosition, String groupId) {
        // Unlike the private overload, this one ignores the old selection and puts the cursor at
        // startPosition, then shows the cursor and focuses the editor so typing can continue
        // there.
        ExpressionUtil.ExpressionSelection expressionSelection = ExpressionUtil.getExpressionString(this, content, "\\[\\S*?\\]", -1);
        SpannableString ss = expressionSelection.mSpannalbeString;
        hletContent.setText(ss, groupId);
        hletContent.setSelection(startPosition);
        hletContent.setCursorVisible(true);
        hletContent.requestFocus();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.ll_main_content:
                // A tap anywhere in the main content area brings up the keyboard for the editor.
                DeviceTool.showInputManager(this, hletContent);
                break;
            case R.id.status_new_act_sharetarget_layout:
                presenter.selectShareTarget();
                break;
            case R.id.status_new_act_locationInfo_layout:
                presenter.checkLocation();
                break;
            case R.id.iv_location_delete:
                // Deleting the location clears it from the draft, as the picker's delete does, and
                // resets the views to state 0.
                presenter.locationResult(new Intent().putExtra(SelectLocationActivity.SELECTLOCATION_DELETE_KEY, true));
                break;
            case R.id.status_new_act_locationProgress_layout:
                // Tapping the progress row while locating only reports to the presenter and does
                // not start a new lookup.
                presenter.isLocating();
                break;
            case R.id.status_new_operation_location:
                presenter.checkLocation();
                break;
            case R.id.status_new_operation_camera:
                presenter.startPickMultiImage();
                break;
            case R.id.status_new_operation_video:
                presenter.startMakeVideo(false, false);
                break;
            case R.id.status_new_operation_mention:
                presenter.startAtPerson();
                break;
            case R.id.status_new_operation_topic:
                presenter.startAddTopic();
                break;
            case R.id.status_new_operation_smile:
                // The smile button toggles between the expression panel and the keyboard, hiding
                // one before showing the other so they never show together.
                if (expressionView.isShow()) {
                    expressionView.hide();
                    DeviceTool.showInputManager(getApplication(), hletContent);
                } else {
                    DeviceTool.hideInputManager(this);
                    expressionView.show();
                }
                break;
        }
    }
}
