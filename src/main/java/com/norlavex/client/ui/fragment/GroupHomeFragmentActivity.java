/*
 * Group home screen. A five-slot footer switches between tab fragments that are kept in the
 * support fragment manager under their label as tag, and they are hidden and shown rather than
 * replaced. The middle slot, a middle image button and a pop-up MiddleMenu open posting screens;
 * camera and video results come back through onActivityResult, where a background task builds the
 * attachment before StatusNewActivity opens. The group id, group name, current tab index and
 * capture file are shared by these paths, and the capture path survives recreation through the
 * saved state. onCreate clears restored fragments, finds views, shows tab 0, then attaches the
 * footer listener, and registers for send-failed events that toggle a tip view.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.domain.ImageUrl;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.event.StatusSendFailedEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.MakeVideoActivity;
import com.norlavex.client.ui.activity.MultiImageChooseActivity;
import com.norlavex.client.ui.activity.StatusNewActivity;
import com.norlavex.client.ui.view.GroupHomeFooterView;
import com.norlavex.client.ui.view.MiddleMenu;
import com.norlavex.client.ui.view.SendFailedTipView;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupHomeFragmentActivity extends SwipeBackFragmentActivity implements
        GroupHomeFooterView.GroupHomeMenuItemListener {

    /**
     * Tab labels indexed by footer position, also used as fragment tags. Index 2 is empty because
     * the middle slot opens the composer instead of a fragment.
     */
    private String[] bottoms = { "动态", "成员", "", "话题", "设置" };

    /**
     * Footer index shown now. onMenuItemClick sets it, changeFragment gets it as the old position
     * for slide direction, and every composer bundle sends "topic" as true only when it is 3.
     */
    private int currentPosition;

    /** 主界面菜单 */
    private GroupHomeFooterView mFooterView;

    /** 缓存当前Fragment的Tag */
    private String mCurrentFragmentTag;

    /**
     * 传递过来的参数
     */
    private Bundle mBundle;
    /**
     * Read from the "GroupId" extra; while it is empty, onMenuItemClick does nothing, so no tab
     * fragment is shown.
     */
    private String mGroupId;
    private String mGroupName;

    /**
     * Shown or hidden only by onEvent, according to the send-failed event type.
     */
    private SendFailedTipView rlGroupSendFailedTip;

    /**
     * Pop-up attached to the root view; onResume hides it each time the screen comes back, for
     * example after returning from a composer.
     */
    private MiddleMenu middleMenu;
    private ImageView ivMiddle;
    private View mRootView = null;

    /**
     * Called at the start of the full lifetime.
     * 
     * @see #onPause()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may run long enough for this activity to be recreated, so the capture
        // path saved in onSaveInstanceState is restored here before onActivityResult case 1 reads
        // imgOutPut.
        if (savedInstanceState != null) {
            String imgPath = savedInstanceState.getString("img_out_put");
            if (imgPath != null) {
                imgOutPut = new File(imgPath);
            }
        }
        // 不读缓存 清除所有的fragment缓存才可以恢复正常(包括内部的fragment)
        clearAllFragments();

        // Views must be found first because initViewsValue uses mFooterView and shows tab 0
        // through onMenuItemClick, and only after that does initViewsEvent attach the footer
        // listener.
        initFindViews();

        initViewsValue();

        initViewsEvent();

        // Lets onEvent receive StatusSendFailedEvent; onDestroy unregisters it as the pair of this
        // call.
        EventBusHelper.register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imgOutPut != null) {
            // Stored as an absolute path string and turned back into a File in onCreate.
            outState.putString("img_out_put", imgOutPut.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        middleMenu.hide();
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     * 
     * @see #startActivityForResult
     * 
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *            allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its
     *            setResult().
     * @param data An Intent, which can return result data to the caller (various data can be
     *            attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. attachmentList is final so the background
        // doTask can fill it and onSuccess can pass the same list to StatusNewActivity.
        if (resultCode == RESULT_OK) {
            final ArrayList<StatusAttachment> attachmentList = new ArrayList<StatusAttachment>();
            switch (requestCode) {
                // Request code 1 comes from the "拍照" entry of the middle menu, which wrote the
                // photo to imgOutPut.
                case 1: {
                    // 调取系统相机返回
                    KdTaskManager.getInstance().getConcurrentEngineManager()
                            .putHttpEngine(new GJBaseTaskPacket<Object>(null) {
                                @Override
                                public void onSuccess(int Id, Object data) {
                                    Intent intent = new Intent();
                                    // The attachment list goes under the photo key, together with
                                    // the group id, name and topic flag, so the composer opens
                                    // with the new photo attached.
                                    intent.putExtra(HOMEFRAGMENTACTIVITY_TAKE_PHOTO,
                                            attachmentList);
                                    intent.setClass(GroupHomeFragmentActivity.this,
                                            StatusNewActivity.class);
                                    intent.putExtra("from_home",
                                            true);
                                    intent.putExtra("from_photo", true);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("groupid", mGroupId);
                                    bundle.putString("groupname", mGroupName);
                                    bundle.putBoolean("topic",
                                            currentPosition == 3);

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFail(int Id, Object data, AbsException exception) {

                                    ToastUtils.showMessage(GroupHomeFragmentActivity.this,
                                            R.string.image_processing_failed, Toast.LENGTH_LONG);
                                }

                                @Override
                                public void doTask(Object data, Context context)
                                        throws AbsException {

                                    // Moves the captured file into the album, then stores the
                                    // rotation angle read from the picture on an ImageUrl
                                    // attachment; an AbsException here ends in onFail and its
                                    // toast.
                                    String fullUrl = ImageUtils.moveToMyAlbum(
                                            getApplicationContext(),
                                            imgOutPut.getAbsolutePath());
                                    int angle = ImageUtils.readPictureDegree(fullUrl);
                                    ImageUrl attachment = new ImageUrl(fullUrl);
                                    attachment.setRotateDegree(angle);
                                    attachmentList.add(attachment);
                                }

                            }, getApplicationContext());

                }
                    break;
                // Request code 4 comes from MakeVideoActivity; the recorded file path is read from
                // the "THE_PATH_OF_VIDEO" extra and handed to the task as its data.
                case 4: {
                    // 调取视频返回
                    String orgUrl = data.getStringExtra("THE_PATH_OF_VIDEO");
                    KdTaskManager.getInstance().getConcurrentEngineManager()
                            .putHttpEngine(new GJBaseTaskPacket<String>(orgUrl) {

                                @Override
                                public void onSuccess(int Id, String url) {
                                    // 打开发帖界面
                                    Intent intent = new Intent();
                                    intent.putExtra(HOMEFRAGMENTACTIVITY_TAKE_VIDEO,
                                            attachmentList);
                                    intent.setClass(GroupHomeFragmentActivity.this,
                                            StatusNewActivity.class);
                                    intent.putExtra("from_home", true);
                                    intent.putExtra("from_video", true);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("groupid", mGroupId);
                                    bundle.putString("groupname", mGroupName);
                                    bundle.putBoolean("topic", currentPosition == 3);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFail(int Id, String url, AbsException exception) {
                                    ToastUtils.showMessage(GroupHomeFragmentActivity.this,
                                            R.string.video_processing_failed, Toast.LENGTH_LONG);
                                }

                                @Override
                                public void doTask(String url, Context context)
                                        throws AbsException {
                                    // 创建视频附件
                                    StatusAttachment attachment = new StatusAttachment();
                                    attachment.setType(StatusAttachment.AttachmentType.VIDEO);
                                    attachment.setOriginalUrl(url);
                                    // Size is the byte length of the recorded file on disk.
                                    attachment.setSize(new File(url).length());
                                    // 创建并存储缩略图
                                    Bitmap thumb = ImageUtils.createVideoThumbnail(
                                            attachment.getOriginalUrl(), MediaStore.Images.Thumbnails.MINI_KIND);
                                    // Thumbnail path is the video path with ".mp4" swapped for
                                    // ".jpg", e.g. "/x/v1.mp4" becomes "/x/v1.jpg".
                                    String videoAttachedPatch = url.replace(".mp4",
                                            ".jpg");
                                    attachment.setThumbUrl(videoAttachedPatch);
                                    // Saves the thumbnail with the Wi-Fi connection state as first
                                    // argument; if saving fails, both the video and thumbnail
                                    // files are deleted and the thrown AbsException routes to
                                    // onFail, so the composer is not opened.
                                    if (!ImageUtils.saveImageBitmap(
                                            NetworkUtils
                                                    .isWifiNetConnect(getApplicationContext()),
                                            thumb, 0,
                                            videoAttachedPatch)) {
                                        new File(url).delete();
                                        new File(
                                                videoAttachedPatch)
                                                .delete();
                                        thumb.recycle();
                                        throw new AbsException("save photo fail!");
                                    }
                                    attachmentList.add(attachment);
                                    thumb.recycle();
                                }
                            }, getApplicationContext());
                }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * 初始化视图
     */
    private void initFindViews() {

        rlGroupSendFailedTip = (SendFailedTipView) this.findViewById(R.id.rl_group_send_failed_tip);
        mFooterView = (GroupHomeFooterView) this.findViewById(R.id.group_footer_menu);
        ivMiddle=(ImageView) this.findViewById(R.id.iv_middle);
        // Opens the composer directly with group id, name and topic flag, without going through
        // the middle menu.
        ivMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("groupid", mGroupId);
                bundle.putString("groupname", mGroupName);
                bundle.putBoolean("topic", currentPosition == 3);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(GroupHomeFragmentActivity.this,
                        StatusNewActivity.class, bundle);
            }
        });
        mRootView=findViewById(R.id.rl_group_root);
        middleMenu=new MiddleMenu(this,mRootView);
        middleMenu.setOnMiddleMenuListener(new MiddleMenu.OnMiddleMenuListener() {
            @Override
            public void onMiddleMenuClick(int position) {
                // Entries 0 and 5 only show a toast; entries 3 and 4 start activities for result
                // that onActivityResult handles under the same request codes.
                switch (position){
                    case 0://定位
                        ToastUtils.showMessage(GroupHomeFragmentActivity.this,"定位");
                        break;
                    case 1://照片
                        // Photo picker gets the group data plus "home" set to true.
                        Bundle bundle = new Bundle();
                        bundle.putString("groupid", mGroupId);
                        bundle.putString("groupname", mGroupName);
                        bundle.putBoolean("topic", currentPosition == 3);
                        bundle.putBoolean("home", true);
                        ActivityIntentTools.gotoActivityNotFinishWithBundle(
                                GroupHomeFragmentActivity.this, MultiImageChooseActivity.class,
                                bundle);
                        break;
                    case 2://说两句
                        Bundle statusBundle = new Bundle();
                        statusBundle.putString("groupid", mGroupId);
                        statusBundle.putString("groupname", mGroupName);
                        statusBundle.putBoolean("topic", currentPosition == 3);
                        ActivityIntentTools.gotoActivityNotFinishWithBundle(GroupHomeFragmentActivity.this,
                                StatusNewActivity.class, statusBundle);
                        break;
                    case 3://拍照
                        if (Utils.chekSDCardExist()) {
                            // Each capture gets a new file name in the SD image folder; the path
                            // is kept in imgOutPut so result case 1 can find the picture.
                            imgOutPut = new File(FileUtils.SDCARD_IMAGE_STORE_DIR,
                                    Utils.getPhotoFileName());
                            Intent intent = Utils.getPicFromCapture(GroupHomeFragmentActivity.this, imgOutPut);
                            startActivityForResult(intent, 1);
                        } else {
                            ToastUtils.showMessage(GroupHomeFragmentActivity.this, "没有SD卡", Toast.LENGTH_LONG);
                        }
                        break;
                    case 4://短视频
                        // Video recording is offered only from API level 10 (GINGERBREAD_MR1);
                        // lower versions get a toast instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                            ToastUtils.showMessage(GroupHomeFragmentActivity.this,
                                    "仅Android 2.3.3版本以上可用",
                                    Toast.LENGTH_SHORT);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(GroupHomeFragmentActivity.this,
                                    MakeVideoActivity.class);
                            startActivityForResult(intent, 4);
                        }
                        break;
                    case 5://骚一骚
                        ToastUtils.showMessage(GroupHomeFragmentActivity.this,"骚一骚");
                        break;
                }
            }
        });
    }



    /**
     * 初始化数据
     */
    private void initViewsValue() {
        // The whole extras bundle is kept because tabs 1, 3 and 4 receive it unchanged as fragment
        // arguments.
        mBundle = getIntent().getExtras();
        mGroupId = mBundle.getString("GroupId");
        mGroupName = mBundle.getString("GroupName");
        // 显示动态界面
        onMenuItemClick(0);
        // currentPosition is set here as well so it is 0 even when an empty group id made
        // onMenuItemClick return early.
        mFooterView.showCurrentItemList(0);
        currentPosition = 0;
    }

    /**
     * 初始化点击事件监听器
     */
    private void initViewsEvent() {
        // This activity handles footer clicks in onMenuItemClick.
        mFooterView.setOnMenuItemListener(this);

    }

    /**
     * 初始化标题
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // 隐藏右边按钮
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * 客户端未发送的动态数量变化监听
     * 
     * @param event
     */
    public void onEvent(StatusSendFailedEvent event) {
        // Type 0 hides the failed-send tip, type 1 shows it, and any other type leaves it as it
        // is.
        if (event.type == 0) {
            rlGroupSendFailedTip.setVisibility(View.GONE);
        }
        else if (event.type == 1) {
            rlGroupSendFailedTip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 清除所有的fragment缓存
     */
    private void clearAllFragments() {
        // After recreation the support manager returns the restored fragments; the list may be
        // null and may hold null entries, hence both checks.
        List<Fragment> fgs = getSupportFragmentManager().getFragments();
        if (fgs != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment fg : fgs) {
                if (fg != null)
                    ft.remove(fg);// 移除所有的fragment
            }
            // commit is asynchronous, so the removals are applied after onCreate returns rather
            // than at once.
            ft.commit();
        }
    }

    private File imgOutPut;
    /**
     * Extra keys under which the photo or video attachment list is passed to StatusNewActivity.
     */
    public static final String HOMEFRAGMENTACTIVITY_TAKE_PHOTO = "home_photo";
    public static final String HOMEFRAGMENTACTIVITY_TAKE_VIDEO = "home_video";
    public static final String INTENT_GROUP_HOME_GROUP = "intent_group_home_group";

    @Override
    public void changeFragment(int replaceLayoutId, Fragment orgF, Fragment newF, String newFTag,
                               int oldPosition, int newPosition) {
        // Tapping the tab already shown passes the same instance and changes nothing.
        if (orgF == newF) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // 左右切换fragment动画
        if (newPosition > oldPosition) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (newPosition < oldPosition) {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // Fragments are hidden rather than removed so they keep their views; hide and show do not
        // run lifecycle callbacks, so onPause and onResume are called directly here.
        if (orgF != null && orgF.isAdded()) {
            ft.hide(orgF);
            orgF.onPause();
        }

        if (newF != null) {
            if (newF.isAdded()) {
                newF.onResume();
                ft.show(newF);
            }
            else {
                // First display adds the fragment under its tag, so later clicks find it with
                // getFragment and only show it.
                ft.add(replaceLayoutId, newF, newFTag);
            }
        }

        ft.commit();
    }

    @Override
    public Fragment getFragment(String tag) {
        // Returns null when no fragment with this tag has been added, which makes onMenuItemClick
        // create one.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void addAndShowFragment(int replaceLayoutId, Fragment newF, String newFTag) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Added on top of the current fragment without hiding it, and put on the back stack so
        // Back removes it again.
        ft.add(replaceLayoutId, newF, newFTag);

        // 回退栈中去
        ft.addToBackStack(null);

        ft.commit();
    }

    @Override
    public void onMenuItemClick(int position) {
        // Nothing happens at all without a group id, including the composer shortcut of position
        // 2.
        if (!VerifyTools.isEmpty(mGroupId)) {
            // 获取当前显示的Fragment
            KDBaseFragment orgFragment = (KDBaseFragment)getFragment(mCurrentFragmentTag);

            // 获取新Fragment
            KDBaseFragment newFragment = (KDBaseFragment)getFragment(bottoms[position]);
            // Empty bundle by default; tabs 1, 3 and 4 replace it with the activity extras, while
            // tab 0 builds its own arguments through newInstance.
            Bundle bundle = new Bundle();

            // 创建
            if (newFragment == null) {
                // Only runs when no fragment with this tab's tag exists yet; existing ones are
                // reused with their state.
                switch (position) {
                    case 0:
                        newFragment = TimeLineFragment.newInstance(mGroupId, mGroupName, true);
                        break;
                    case 1:
                        bundle = mBundle;
                        newFragment = new GroupMembersFragment();
                        break;

                    // Position 2 only opens the composer and creates no fragment, so the check
                    // below skips switching and the current tab stays shown.
                    case 2://发动态
                        bundle.putString("groupid", mGroupId);
                        bundle.putString("groupname", mGroupName);
                        bundle.putBoolean("topic", currentPosition == 3);
                        ActivityIntentTools.gotoActivityNotFinishWithBundle(GroupHomeFragmentActivity.this,
                                StatusNewActivity.class, bundle);
                        break;
                    case 3:
                        bundle = mBundle;
                        newFragment = new GroupTopicFragment();
                        break;
                    case 4:
                        bundle = mBundle;
                        newFragment = new GroupDetailsFragment();
                        break;
                        
                }
            }

            if (position != 2) {
                if (newFragment != null && !newFragment.isAdded()) {
                    // Arguments are set only on fragments not yet added; an already added fragment
                    // keeps the ones it was created with.
                    newFragment.setArguments(bundle);
                }
                changeFragment(R.id.ll_group_home_content, orgFragment, newFragment,
                        bottoms[position], currentPosition, position);
                // Updated only after changeFragment, which needs the old index to choose the slide
                // direction.
                currentPosition = position;
                changeTitleBar(position);

                // 通知Fragment已在当前界面显示
                newFragment.onShowInParentActivity(this);

                // Remembered so the next click finds this fragment as the one to hide.
                mCurrentFragmentTag = bottoms[position];
            }

        }
    }

    /**
     * Sets the title for the selected tab: the group name for tab 0, fixed text for 1, 3 and 4;
     * position 2 never reaches here, so default does nothing.
     */
    private void changeTitleBar(int currentItemIndex) {
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_more);
        switch (currentItemIndex) {
            case 0:
                mTitleBar.setTopTitle(mGroupName);
                break;
            case 1:
                mTitleBar.setTopTitle(R.string.group_home_title_member);
                break;
            case 3:
                mTitleBar.setTopTitle("话题");
                break;
            case 4:
                mTitleBar.setTopTitle(R.string.group_home_title_setting);
                break;
            default:
                break;
        }
    }

}
