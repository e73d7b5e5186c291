/*
 * Shows one group's logo, name and pinned state, lets an admin change the logo or name, and lets
 * the switch pin or unpin the group. The group arrives serialized in the fragment arguments, and
 * initDataViews reloads it from the local database before filling the views. The pin switch calls
 * the server; on success it writes the new status to the database and posts a StickyEvent. A new
 * logo goes from camera or gallery, to crop, to an upload chained ahead of a logo update request.
 * Name and logo changes both end in updateDataBase, which posts UpdateGroupDetailEvent.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.GroupsDataHelper;
import com.norlavex.client.domain.Group;
import com.norlavex.client.event.UpdateGroupDetailEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.HttpClientGroupLogoUpdatePacket;
import com.norlavex.client.packet.HttpClientGroupLogoUploadPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.activity.GroupMoreSettingActivity;
import com.norlavex.client.ui.activity.UpdateGroupNameActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

public class GroupDetailsFragment extends KDBaseFragment {
    public static final String BUNDLE_GROUP_ATALL = "AtAll";
    /**
     * Key under which the Group is stored in bundles; this fragment's arguments,
     * GroupDetailsFragmentActivity and the bundle sent to GroupMoreSettingActivity all use it.
     */
    public static String INTENT_GROUP_KEY = "'intent_group_key";
    /**
     * The four request codes let onActivityResult tell apart a name edit, a camera capture, a
     * gallery pick and a crop.
     */
    private final int REQUEST_CODE_UPDATE_NAME = 1;
    private final int REQUEST_CODE_TAKE_PHOTO = 2;
    private final int REQUEST_CODE_CHOOSE_PHOTO = 3;
    private final int REQUEST_CODE_CUT_PHOTO = 4;
    private Group mGroup;
    private GroupsDataHelper groupHelper;
    private ProgressDialog progressDialog;
    /**
     * Set only when refreshGroup finds the group in the local database. Pinning is refused while
     * it is false, because the pin limit and the status update both go through that table.
     */
    private boolean isHasLocalGroup = false; // 数据库中是否有本地群

    /**
     * First holds the camera capture target, then is replaced by createFilePhoto with the crop
     * output file that updateGroupLogo uploads.
     */
    private File mTakeFile; // 照相获取到的图片文件

    @InjectView(R.id.ll_group_details_logo)
    LinearLayout llGroupDetailsLogo;
    @InjectView(R.id.ll_group_details_name)
    LinearLayout llGroupDetailsName;
    @InjectView(R.id.group_avatar)
    ImageView ivGroupAvatar;
    @InjectView(R.id.tv_group_name)
    TextView tvGroupName;
    @InjectView(R.id.iv_logo_vector_tip)
    ImageView ivLogoVectorTip;
    @InjectView(R.id.iv_name_vector_tip)
    ImageView ivNameVectorTip;
    @InjectView(R.id.iv_group_details_sticky_switch)
    SwitchCompat ivStickySwitch;
    /**
     * Last pin state confirmed by the database copy or by the server. The switch is reset to it
     * whenever a pin request is refused or fails.
     */
    private boolean currentCheckState = false; // 当前选择的状态
    /**
     * Set just before the code resets the switch itself, so the change listener skips the request
     * for that one callback.
     */
    private boolean isQueryFailed = false;
    private int indicatorViewHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_group_details, container, false);
        // Injection must follow inflation because the bound fields are looked up in the returned
        // view.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvIndicatorEmpty = (TextView) view.findViewById(R.id.tv_indicator_empty);
        // The spacer at the top takes the indicator's height only when the host shows an
        // indicator; otherwise it keeps the layout's own settings.
        if (mActivity instanceof KDIndicatorFragmentActivity) {
            indicatorViewHeight = ((KDIndicatorFragmentActivity) mActivity).getIndicatorViewHeight();
            tvIndicatorEmpty.setHeight(indicatorViewHeight);
            tvIndicatorEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data setup waits for onActivityCreated; refreshGroup builds its database helper from
        // mActivity.
        initDataViews();
    }

    @OnClick(R.id.ll_group_details_logo)
    public void onLogoSetClick(View view) {
        // Builds a bottom sheet with a cancel footer and two items, take photo and choose photo,
        // and dispatches on the string resource id of the tapped item.
        List<DialogBottomItem> footers = new ArrayList<>();
        footers.add(new DialogBottomItem(R.string.draft_cancel));
        final DialogBottom mDialogBottom = new DialogBottom(mActivity, footers);
        List<DialogBottomItem> items = new ArrayList<>();
        items.add(new DialogBottomItem(R.string.timeline_type_take_photo));
        items.add(new DialogBottomItem(R.string.timeline_type_select_photo));
        mDialogBottom.setDialogItemsAndListener(items, new DialogBottom.DialogBottomItemListener() {

            @Override
            public void onItemClick(DialogBottomItem item) {
                switch (item.stringId) {
                    case R.string.draft_cancel:
                        mDialogBottom.dismiss();
                        break;
                    case R.string.timeline_type_select_photo:
                        StatusUtil.openSystemPhotoChoose(GroupDetailsFragment.this, REQUEST_CODE_CHOOSE_PHOTO);
                        break;
                    case R.string.timeline_type_take_photo:
                        // A fresh empty file is created before the camera opens, so mTakeFile
                        // names the file the capture is written to.
                        createFilePhoto();
                        StatusUtil.openCameraCapture(GroupDetailsFragment.this,
                                REQUEST_CODE_TAKE_PHOTO, mTakeFile);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @OnClick(R.id.ll_group_details_name)
    public void onNameSetClick(View view) {
        // The result comes back to onActivityResult under REQUEST_CODE_UPDATE_NAME, with the new
        // name as an extra.
        UpdateGroupNameActivity.startUpdateGroupNameActivity(this, mGroup, REQUEST_CODE_UPDATE_NAME);
    }

    @OnClick(R.id.ll_group_details_setting)
    public void onMoreSettingClick(View view) {
        Bundle bundle = new Bundle();
        // The settings screen gets the fragment's current copy of the group, including any name or
        // pin change made here.
        bundle.putSerializable(GroupDetailsFragment.INTENT_GROUP_KEY, mGroup);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity, GroupMoreSettingActivity.class, bundle);
    }

    private void initDataViews() {
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded and the switch gets no listener, so toggling it
        // sends no request.
        if (bundle != null) {
            mGroup = (Group) bundle.getSerializable(INTENT_GROUP_KEY);
            refreshGroup();
            // When refreshViews later sets the switch to currentCheckState, this listener fires
            // with isChecked equal to that state, so no request is sent.
            ivStickySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A request is sent only for a real user change. For example, with
                    // currentCheckState false, switching on gives isChecked true while
                    // isQueryFailed is false, so onStickySwitchClick runs.
                    if (currentCheckState != isChecked && !isQueryFailed) {
                        onStickySwitchClick();
                    }
                    // The flag is cleared on every callback, so one suppression covers only the
                    // single change that follows it.
                    isQueryFailed = false;
                }
            });

            // 不是群管理员时，禁用部分功能
            if (!mGroup.isAdmin()) {
                // For non-admins the arrow hints are hidden and the logo and name rows are
                // disabled, so their click handlers are not reached.
                ivLogoVectorTip.setVisibility(View.GONE);
                ivNameVectorTip.setVisibility(View.GONE);
                llGroupDetailsLogo.setEnabled(false);
                llGroupDetailsName.setEnabled(false);
            }
        }
    }

    private void refreshViews() {
        this.tvGroupName.setText(mGroup.getName());
        // Any status above zero counts as pinned. For example, 2 checks the switch and 0 leaves it
        // off.
        currentCheckState = mGroup.getGroup_status() > 0;
        this.ivStickySwitch.setChecked(currentCheckState);
        ImageLoaderUtils.displayImage(mGroup.getProfile_image_url(), this.ivGroupAvatar,
                R.drawable.default_company, true, 12);
    }

    private void refreshGroup() {
        // groupHelper is created here and reused by the pin logic and updateDataBase, so both need
        // refreshGroup to have run first.
        groupHelper = new GroupsDataHelper(mActivity);
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {
                refreshViews();
            }

            @Override
            public void run(Object data) throws AbsException {
                // run does the database query and success then refreshes the views from mGroup. A
                // found row replaces the argument copy and enables pinning. A miss keeps the
                // argument copy and leaves pinning off.
                Group group = groupHelper.query(mGroup.getId());
                if (group != null) {
                    mGroup = group;
                    isHasLocalGroup = true;
                }
            }

            // A failed query leaves the views unfilled, since refreshViews is called only from
            // success.
            @Override
            public void fail(Object data, AbsException e) {
            }
        });

    }

    /**
     * Toggles the pin on the server based on the current status. All three refusal and failure
     * paths dismiss the progress dialog, set isQueryFailed and put the switch back to
     * currentCheckState.
     */
    private void onStickySwitchClick() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(mActivity.getString(R.string.common_is_doing_request));
        progressDialog.show();
        if (isHasLocalGroup) {
            // 当前不是置顶的情况下，不能超过置顶的最大限制
            if ((mGroup.getGroup_status() == 0) && groupHelper.getTopCount() >= 3) {
                ToastUtils.showMessage(mActivity, mActivity.getResources().getString(R.string.group_top_deadline_tip, Integer.valueOf(3)));
                progressDialog.dismiss();
                isQueryFailed = true;
                ivStickySwitch.setChecked(currentCheckState);
            } else {
                HttpClientKDJsonPostPacket request;
                // A positive status asks the server to unpin the group; zero asks it to pin.
                if (mGroup.getGroup_status() > 0) {
                    request = StatusBusinessPacket.setGroupTop(mGroup.getId(), false);
                } else {
                    request = StatusBusinessPacket.setGroupTop(mGroup.getId(), true);
                }
                HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(request, mActivity, new
                        GJHttpCallBack<HttpClientKDJsonPostPacket>() {

                            @Override
                            public void onSuccess(int taskDiscribe, HttpClientKDJsonPostPacket packet) {
                                if (mGroup.getGroup_status() == 0) {
                                    // A newly pinned group gets one more than the highest stored
                                    // status, so its status is the largest. For example, with a
                                    // stored maximum of 2 it gets 3.
                                    mGroup.setGroup_status(groupHelper.getMaxStatus() + 1);
                                    ToastUtils.showMessage(mActivity, R.string.group_top_successed);
                                    currentCheckState = true;
                                } else {
                                    mGroup.setGroup_status(0);
                                    ToastUtils.showMessage(mActivity, R.string.group_cancel_top_successed);
                                    currentCheckState = false;
                                }
                                // The row is written and change listeners are notified before
                                // StickyEvent is posted.
                                groupHelper.update(mGroup);
                                groupHelper.notifyChange();
                                // The event carries the group id and the new status, which is 0
                                // after unpinning.
                                EventBusHelper.post(new StickyEvent(mGroup.getId(), mGroup.getGroup_status()));
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onFail(int taskDiscribe, HttpClientKDJsonPostPacket packet, AbsException
                                    exception) {
                                // Any request failure is reported as no connection, whatever the
                                // exception.
                                ToastUtils.showMessage(mActivity, R.string.no_connection);
                                progressDialog.dismiss();
                                isQueryFailed = true;
                                ivStickySwitch.setChecked(currentCheckState);
                            }
                        }
                );
            }
        } else {
            // A group absent from the local database cannot be pinned, so the dialog closes at
            // once and the switch goes back.
            progressDialog.dismiss();
            isQueryFailed = true;
            ivStickySwitch.setChecked(currentCheckState);
        }
    }

    private void updateGroupLogo() {
        final ProgressDialog mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.common_is_doing_request));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Uploads the cropped image in mTakeFile as a JPEG under the form key image.
        HttpParameters.FileParameter mp = new HttpParameters.FileParameter();
        mp.fileType = "image/jpeg";
        mp.path = mTakeFile.getAbsolutePath();
        mp.key = "image";
        HttpClientGroupLogoUploadPacket first = new HttpClientGroupLogoUploadPacket(mp);

        HttpClientGroupLogoUpdatePacket next = new HttpClientGroupLogoUpdatePacket(mGroup.getId(), "", "");
        // first.next(next) links the upload ahead of the update for this group. The engine gets
        // next.getHeadPacket(), and the callback receives the update packet.
        first.next(next);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(next.getHeadPacket(),
                MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientGroupLogoUpdatePacket>() {

                    @Override
                    public void onSuccess(int taskDiscribe, HttpClientGroupLogoUpdatePacket packet) {
                        mProgressDialog.dismiss();
                        // The group returned by the update packet replaces the local copy and is
                        // handed to updateDataBase.
                        mGroup = packet.mGroup;
                        updateDataBase();
                        ImageLoaderUtils.displayImage("file://" + mTakeFile.getAbsolutePath(), ivGroupAvatar, R
                                .drawable.default_company, false, 12);
                    }

                    @Override
                    public void onFail(int taskDiscribe, HttpClientGroupLogoUpdatePacket packet, AbsException
                            exception) {
                        mProgressDialog.dismiss();
                        ToastUtils.showMessage("修改头像失败", Toast.LENGTH_SHORT);
                    }

                });
    }

    /**
     * Writes mGroup to the local table in run and, on success, posts UpdateGroupDetailEvent with
     * it. A failed write posts nothing.
     */
    private void updateDataBase() {
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {
                EventBusHelper.post(new UpdateGroupDetailEvent(mGroup));
            }

            @Override
            public void run(Object data) throws AbsException {
                groupHelper.update(mGroup);
            }

            @Override
            public void fail(Object data, AbsException e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case acts only on RESULT_OK, so a cancelled name edit, camera, picker or crop
        // leaves the group unchanged.
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_NAME:
                if (resultCode == Activity.RESULT_OK) {
                    String newGroupName = data.getStringExtra(UpdateGroupNameActivity.INTENT_NEW_GROUP_NAME);
                    mGroup.setName(newGroupName);
                    tvGroupName.setText(newGroupName);
                    // Either known host gets the new name in its title bar; any other host keeps
                    // its title.
                    if (mActivity instanceof GroupHomeActivity) {
                        (((GroupHomeActivity) mActivity).getTitleBar()).setTopTitle(newGroupName);
                    } else if (mActivity instanceof GroupDetailsFragmentActivity) {
                        (((GroupDetailsFragmentActivity) mActivity).getTitleBar()).setTopTitle(newGroupName);
                    }
                    // The new name is then stored locally and announced through
                    // UpdateGroupDetailEvent.
                    updateDataBase();
                }
                break;

            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // 判断照片的旋转角度
                    int degree = ImageUtils.readPictureDegree(mTakeFile.getAbsolutePath());

                    // 顺时针旋转角度后再裁剪
                    File fileBg;
                    // A nonzero rotation such as 90 makes the path returned by saveImageFile the
                    // crop source. A rotation of 0 or 360 instead renames the capture to the same
                    // path plus .tmp.
                    if (degree % 360 != 0) {
                        // 存在旋转角度，先将其转正
                        String filePath = ImageUtils.saveImageFile(
                                NetworkUtils.isWifiNetConnect(mActivity), mTakeFile.getAbsolutePath());
                        fileBg = new File(filePath);
                    } else {
                        // 不存在旋转角度，新建文件用于存储新裁剪的图片
                        fileBg = new File(mTakeFile.getAbsolutePath() + ".tmp");
                        // The capture is moved aside so the crop reads from a file separate from
                        // the crop output.
                        mTakeFile.renameTo(fileBg);
                    }
                    // createFilePhoto gives mTakeFile a new empty file, which cameraCrop receives
                    // as the output along with the source uri. The crop result returns under
                    // REQUEST_CODE_CUT_PHOTO.
                    createFilePhoto();
                    Uri uri = Uri.fromFile(fileBg);
                    Intent intent = Utils.cameraCrop(mActivity, mTakeFile, uri, true);
                    startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
                }
                break;

            case REQUEST_CODE_CHOOSE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    createFilePhoto();
                    // A gallery pick uses the returned uri directly as the crop source and passes
                    // false as cameraCrop's last argument, unlike the camera path.
                    Uri uri = data.getData();
                    Intent intent = Utils.cameraCrop(mActivity, mTakeFile, uri, false);
                    startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
                }
                break;

            case REQUEST_CODE_CUT_PHOTO:
                // The upload starts only after a successful crop with an output file present.
                if (resultCode == Activity.RESULT_OK && mTakeFile != null) {
                    updateGroupLogo();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates mTakeFile as a new empty file in FileUtils.IMAGE_PATH, deleting any existing file of
     * that name first. An IOException is only printed, and mTakeFile still points at the path.
     */
    public void createFilePhoto() {
        mTakeFile = new File(FileUtils.IMAGE_PATH, Utils.getPhotoFileName());
        if (mTakeFile.exists()) {
            mTakeFile.delete();
        }
        try {
            mTakeFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted after a pin change with the group id and its new status as priority. 0 means
     * unpinned; a larger number comes from getMaxStatus() + 1.
     */
    public static class StickyEvent {
        private String groupId;
        private int priority;

        public StickyEvent(String groupId, int priority) {
            this.groupId = groupId;
            this.priority = priority;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }

}
