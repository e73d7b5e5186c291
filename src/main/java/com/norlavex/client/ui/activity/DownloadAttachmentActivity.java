/*
 * Shows one file attachment, downloads it into the attachment folder when no local copy exists,
 * and then lets the user open it. Static entry points decide, from the file's extension and
 * whether a local copy exists, to play an mp4 directly, open the file directly, or start this
 * screen. onCreate reads the intent extras into fields, then either starts a download through the
 * shared HttpManager or reports a view to the server. A download writes to a ".temp" path. On
 * success it is renamed, recorded in two local tables and reported, and the isExist flag then
 * switches the back button from cancel-and-delete to a plain finish. A bus event refreshes the
 * grid of up to five recent readers.
 */
package com.norlavex.client.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.norlavex.client.R;
import com.norlavex.client.config.GeneralDef;
import com.norlavex.client.config.GlobalContext;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.controller.FilesController;
import com.norlavex.client.dao.AttachmentDaoHelper;
import com.norlavex.client.dao.LocalDocumentsDaoHelper;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.AttachmentDBInfo;
import com.norlavex.client.domain.LocalDocumentsDBInfo;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.UpdateDocumentList;
import com.norlavex.client.event.UpdateFileReaderEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.utilclass.GJHttpProgressListener;
import com.norlavex.client.packet.BusinessPacket;
import com.norlavex.client.packet.file.FileBussinessPacket;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.adapter.FileReadUserAdapter;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.FileOpenUtils;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 附件下载
 * 
 */

public class DownloadAttachmentActivity extends KDShareFragmentActivity {

    /**
     * Intent extra keys shared by the static launchers and initValue; a caller that builds its own
     * intent must use these same strings.
     */
    public final static String INTENT_ATTACHMENT_KEY = "attachment";
    public final static String INTENT_COME_FROM_KEY = "comefrom";
    public final static String INTENT_TIMELINE_ID_KEY = "timeline_id";
    public final static String INTENT_ATTACHMENT_SIZE_KEY = "file_size";
    public final static String INTENT_ATTACHMENT_STATUS_KEY = "file_status";

    public final static String INTENT_STATUS = "status";
    public final static String INTENT_VIEWERS = "viewers";

    @InjectView(R.id.progressbar) ProgressBar progressBar;
    @InjectView(R.id.progresstext) TextView tvProText;
    @InjectView(R.id.tv_open_by_wps) TextView tvOpenWPS;
    @InjectView(R.id.btn_open) Button btnOpen;
    @InjectView(R.id.back_video_btn) Button back_video_btn;
    @InjectView(R.id.allName) TextView tvAllTitle;
    @InjectView(R.id.tv_file_size) TextView tvFileSize;
    @InjectView(R.id.rl_icon) RelativeLayout rvIcon;
    @InjectView(R.id.file_icon) ImageView icon;
    @InjectView(R.id.progressLayout) LinearLayout progressLayout;
    @InjectView(R.id.download_attach_layout) RelativeLayout download_attach_layout;
    @InjectView(R.id.back_layout) RelativeLayout back_layout;
    @InjectView(R.id.operationLayout) LinearLayout operationLayout;

    @InjectView(R.id.rl_share_person) RelativeLayout rlSharePerson;
    @InjectView(R.id.iv_share_person_icon) ImageView ivSharePerson;
    @InjectView(R.id.tv_share_person) TextView tvSharePerson;

    @InjectView(R.id.fl_recent_read_tips) FrameLayout flRecentReadTips;
    @InjectView(R.id.tv_recent_read_count) TextView tvRecentReadCount;
    @InjectView(R.id.gv_viewers) GridView gvViewers;

    private FileReadUserAdapter viewerAdapter = null;

    Attachment attachment;
    AttachmentDaoHelper attachmentDaoHelper;
    LocalDocumentsDaoHelper documentsDaoHelper;

    private Status status;
    private List<User> viewers;

    /**
     * Size in bytes shown under the title; taken from the intent, or from the attachment when the
     * intent gives 0.
     */
    private long fileSize;
    private FilesController filesController;
    /**
     * Download destination. While a download runs it ends in ".temp". After success it is the
     * final renamed path, which getFilePath then returns.
     */
    private String targetFilePath;
    
    private FlatDialog flatDialog;
    /**
     * Engine id returned by putHttpEngine; stopDownload and onDestroy cancel by this id.
     */
    private int downloadId;
    /**
     * Set only when a download request is built, so onDestroy uses it to tell whether there is
     * anything to cancel.
     */
    private HttpClientKDJsonGetPacket recentPacket;
    private HttpManager mHttpManager;

    private String timelineId;
    private String outsideUrl;
    private String fileName = "";
    private String comefrom;
    /**
     * Local name without the ".temp" suffix: file id plus the original extension, e.g. id "abc"
     * and name "plan.pdf" give "abc.pdf".
     */
    private String reNamedFileName = "";
    /**
     * True once a local copy exists, either found at start or after a successful non-mp4 download.
     * Back, title-bar left and the retry tap all branch on it.
     */
    private boolean isExist;

    // wps包名
    private static final String WPS_PACKAGE_NORMAL = "cn.wps.moffice";
    /**
     * Package names checked in this order by getInstalledWPSPackage.
     */
    private static final String WPS_PACKAGE_CN = "cn.wps.moffice_cn";
    private static final String WPS_PACKAGE_ENG = "cn.wps.moffice_eng";
    private static final String WPS_DOWNLOAD_URL = "http://mo.wps.cn/dl/?v=cn00563";

    /**
     * Activity opened by explicit component in openWPS.
     */
    private static final String WPS_PRESTART_ACTIVITY = "cn.wps.moffice.documentmanager.PreStartActivity2";

    /**
     * Loads the first page of 20 recent readers, keeps at most the first five, and only then opens
     * the detail screen, so the grid has data on first draw. A parse error leaves the list null,
     * and a failed request also passes null, so the screen still opens without the reader grid.
     */
    public static void go2DownloadAsync(final FragmentActivity act, final Attachment att, final Status status) {
        LoadingDialog.getInstance().showLoading(act, R.string.timeline_body_lv_tips_loading);
        HttpClientKDJsonGetPacket packet = FileBussinessPacket.getFileRecentAccess(att.getFileId(), 1, 20);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, act, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int tag, HttpClientKDJsonGetPacket WPacket) {
                LoadingDialog.getInstance().dismissLoading();
                List<User> viewers = null;
                if (WPacket.mJsonObject != null) {
                    try {
                        viewers = User.constructUser(WPacket.mJsonObject.optJSONArray("reader"));
                        if (viewers != null && viewers.size() > 5) {
                            List<User> temp = new ArrayList<User>();
                            for (int i = 0; i < 5; i++) {
                                temp.add(viewers.get(i));
                            }
                            viewers = temp;
                        }
                    } catch (WeiboException e) {
                    }
                }
                go2Detail(act, att, status, viewers);
            }

            @Override public void onFail(int tag, HttpClientKDJsonGetPacket WPacket, AbsException responseException) {
                LoadingDialog.getInstance().dismissLoading();
                go2Detail(act, att, status, null);
            }
        });
    }

    /**
     * Builds the local path from file id plus extension, e.g. id "abc" and name "Notes.txt" give
     * ATTACHMENT_PATH + "abc.txt". If that file exists it is played (mp4) or opened in place
     * without showing this screen. Otherwise go2Detail starts the download screen.
     */
    public static void go2Download(FragmentActivity act, Attachment att, Status status, List<User> viewers) {
        StringBuilder sb = new StringBuilder(FileUtils.ATTACHMENT_PATH);
        sb.append(att.getFileId());
        if (att.getFileName().lastIndexOf('.') != -1) {
            sb.append(att.getFileName().substring(att.getFileName().lastIndexOf('.')));
        }
        File file = new File(sb.toString());
        if (file.exists()) {
            final Intent intent = new Intent();
            if (att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
                // Starts the player only when "<id>.mp4" is reported present; if that check fails,
                // nothing is started.
                if (att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1 && FileUtils.isAttachmentFileExist(att.getFileId()+".mp4")) {
                    intent.putExtra("source",FileUtils.ATTACHMENT_PATH+att.getFileId()+".mp4");
                    intent.setClass(act, PlayVideoActivity.class);
                    act.startActivity(intent);
                }
            } else {
                FileOpenUtils fileOpen = new FileOpenUtils();
                fileOpen.openFile(att.getFileName(), file, act);
            }
        } else {
            go2Detail(act, att, status, viewers);
        }
    }

    /**
     * status must not be null, because its id is read for the timeline extra. An mp4 with a local
     * copy goes straight to PlayVideoActivity; every other case opens this screen, which then
     * downloads. The mp4 branch sets no comefrom extra; initValue turns the missing value into "".
     */
    public static void go2Detail(FragmentActivity act, Attachment att, Status status, List<User> viewers) {
        final Intent intent = new Intent();
        intent.putExtra(INTENT_STATUS, status);
        intent.putExtra(INTENT_TIMELINE_ID_KEY, status.getId());
        intent.putExtra(INTENT_VIEWERS, (Serializable) viewers);
        if (att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
            if (att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1 && FileUtils.isAttachmentFileExist(att.getFileId()+".mp4")) {
                intent.putExtra("source",FileUtils.ATTACHMENT_PATH+att.getFileId()+".mp4");
                intent.setClass(act, PlayVideoActivity.class);
                act.startActivity(intent);
            } else {
                intent.putExtra(INTENT_ATTACHMENT_KEY, (Serializable) att);
                intent.setClass(act, DownloadAttachmentActivity.class);
                act.startActivity(intent);
            }
        } else {
            intent.putExtra(INTENT_COME_FROM_KEY, "");
            intent.putExtra(INTENT_ATTACHMENT_KEY, (Serializable) att);
            intent.setClass(act, DownloadAttachmentActivity.class);
            act.startActivity(intent);
        }
    }

    /**
     * Launcher with no status: the screen shows no sharer row and no timeline id, so no view or
     * download is reported. The size extra lets initValue skip its fallback to the attachment
     * size.
     */
    public static void go2Detail(Context context, Attachment attachment) {
        Intent intent = new Intent(context, DownloadAttachmentActivity.class);
        intent.putExtra(INTENT_ATTACHMENT_KEY, (Serializable) attachment);
        intent.putExtra(INTENT_ATTACHMENT_SIZE_KEY, attachment.getFileSize());
        intent.putExtra(INTENT_ATTACHMENT_STATUS_KEY, 1);
        context.startActivity(intent);
    }

    /**
     * Order matters here. Views are injected before anything touches them, and filesController is
     * created before initValue, which asks it for the local file. isExist, set in initValue, then
     * picks between downloading now and only reporting a view.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.inject(this);
        EventBusHelper.register(this);

        mHttpManager = HttpManager.getInstance();
        documentsDaoHelper = new LocalDocumentsDaoHelper("");
        attachmentDaoHelper = new AttachmentDaoHelper("");
        filesController = new FilesController(this);
        initTitleBar();
        initValue();
        initViewsEvent();
        initViewVlaue();

        if (!isExist) {
            startDownload();
        } else {
            tagViewFile();
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.act_download_attachment;
    }

    @Override public void initTitleBar() {
        // The right title-bar button gets its icon but is hidden, so it takes no taps on this
        // screen.
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_file);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Reads the launch extras. attachment (or outsideUrl) is required, because it is dereferenced
     * here and in initViewVlaue. A missing comefrom or timeline id becomes "", so later emptiness
     * checks treat it as absent. A size of 0 falls back to the attachment's own size.
     */
    public void initValue() {
        Intent intent = getIntent();
        comefrom = intent.getStringExtra(INTENT_COME_FROM_KEY);
        comefrom = comefrom != null ? comefrom : "";
        status = (Status) intent.getSerializableExtra(INTENT_STATUS);
        viewers = (List<User>) intent.getSerializableExtra(INTENT_VIEWERS);
        timelineId = intent.getStringExtra(INTENT_TIMELINE_ID_KEY);
        timelineId = timelineId != null ? timelineId : "";
        attachment = (Attachment) intent.getSerializableExtra(INTENT_ATTACHMENT_KEY);
        // An app's file from the apps tab comes by its URL: kept as the "<name>.apk" the apps tab looks for.
        outsideUrl = intent.getStringExtra("outsideUrl");
        if (outsideUrl != null) {
            attachment = new Attachment();
            attachment.setUrl(outsideUrl);
            attachment.setFileId(outsideUrl.substring(outsideUrl.lastIndexOf('/') + 1).replaceAll("\\.apk$", ""));
            attachment.setFileName(attachment.getFileId() + ".apk");
        }
        fileSize = intent.getLongExtra(INTENT_ATTACHMENT_SIZE_KEY, 0);
        // Runs before the null check below, so attachment has to be set by this point.
        isExist = filesController.getAttachmentFile(attachment).exists();
        if (fileSize == 0 && attachment != null) {
            fileSize = attachment.getFileSize();
        }
    }

    /**
     * Fills the screen from the fields set in initValue; fileName is stored here and startDownload
     * later reads it for the local name. When no local copy exists, the progress area is shown and
     * the open buttons are hidden; otherwise the reverse.
     */
    public void initViewVlaue() {
        fileName = attachment.getFileName();
        mTitleBar.setTopTitle("文档详情");
        tvAllTitle.setText(fileName);
        tvFileSize.setText(StringUtils.getStringBySize(fileSize));
        tvProText.setText("已下载 0%");
        tvOpenWPS.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (!isExist) {
            progressLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.INVISIBLE);
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
            operationLayout.setVisibility(View.VISIBLE);
        }

        // The suffix is lower-cased before comparing, so "Plan.DOCX" gives ".docx" and the doc
        // icon. A name without a dot keeps "" and gets the blank icon.
        String suffix = "";
        if (fileName.lastIndexOf('.') != -1) {
            suffix = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
        }
        if (VerifyTools.isEmpty(suffix)) {
            icon.setImageResource(R.drawable.file_img_blank_normal);
        } else {
            if (suffix.equals(".doc") || suffix.equals(".docx")) {
                icon.setImageResource(R.drawable.file_img_doc_normal);
            } else if (suffix.equals(".pdf")) {
                icon.setImageResource(R.drawable.file_img_pdf_normal);
            } else if (suffix.equals(".ppt") || suffix.equals(".pptx")) {
                icon.setImageResource(R.drawable.file_img_ppt_normal);
            } else if (suffix.equals(".xls") || suffix.equals(".xlsx")) {
                icon.setImageResource(R.drawable.file_img_xls_normal);
            } else if (suffix.equals(".txt")) {
                icon.setImageResource(R.drawable.file_img_txt_normal);
            } else if (suffix.equals(".rar") || suffix.equals(".zip")) {
                icon.setImageResource(R.drawable.file_img_zip_normal);
            } else if (suffix.equals(".mp4")) {
                // Video layout: the sizes and the separate back row are hidden, the progress bar
                // is thinned to 10 px and the label switches to the video-loading text.
                mTitleBar.setVisibility(View.VISIBLE);
                back_layout.setVisibility(View.GONE);
                tvFileSize.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                params.height = 10;
                progressBar.setLayoutParams(params);
                download_attach_layout.setBackgroundColor(getResources().getColor(R.color.common_white_v2));
                icon.setImageResource(R.drawable.status_img_playbg_normal);
                tvAllTitle.setVisibility(View.INVISIBLE);
                tvProText.setText("视频加载中   0%");
            } else {
                icon.setImageResource(R.drawable.file_img_blank_normal);
            }
        }

            // The sharer row is shown only when a status with a user exists. This is also what
            // keeps onShareUserClick from running with a null status.
            if (status != null && status.getUser() != null) {
                if (StringUtils.hasText(status.getUser().profileImageUrl)) {
                    String showUrl = ImageLoaderUtils.getResizeUrl(status.getUser().profileImageUrl, 180);
                    ImageLoaderUtils.displayImage(showUrl, ivSharePerson, R.drawable.common_img_userpic_normal, false, 12);
                }
                tvSharePerson.setText(status.getUser().getScreenName());
            } else {
                // Without the sharer row the icon block is re-anchored under the title toolbar,
                // with fixed top and bottom margins, so no gap is left above it.
                rlSharePerson.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rvIcon.getLayoutParams());
                params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px80), 0, getResources().getDimensionPixelSize(R.dimen.px30));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.BELOW, R.id.tb_header_toolbar);
                rvIcon.setLayoutParams(params);
            }

            // The count text shows the size of the list received, which go2DownloadAsync has
            // already cut to at most five. With no readers, both the tips row and the grid are
            // removed.
            if (viewers != null && viewers.size() > 0) {
                tvRecentReadCount.setText(getString(R.string.recent_has_read_count, viewers.size()));
                viewerAdapter = new FileReadUserAdapter(this, viewers);
                gvViewers.setAdapter(viewerAdapter);
                // Fixed 34 dp columns with 12 dp gaps and no stretching keep the avatars in a
                // tight row from the left.
                gvViewers.setColumnWidth(AndroidUtils.Screen.dp2pix(34));
                gvViewers.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(12));
                gvViewers.setStretchMode(GridView.NO_STRETCH);
                viewerAdapter.notifyDataSetChanged();
            } else {
                flRecentReadTips.setVisibility(View.GONE);
                gvViewers.setVisibility(View.GONE);
            }
    }

    /**
     * The title-bar back and the video back button behave alike: while no local copy exists they
     * cancel and delete the partial file; after that they only close the screen.
     */
    public void initViewsEvent() {
        mTitleBar.setTopLeftClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (!isExist) {
                    stopDownload();
                } else {
                    finish();
                }
            }
        });
        back_video_btn.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (!isExist) {
                    stopDownload();
                } else {
                    finish();
                }
            }
        });
        // Retry by tapping the screen. startDownload disables this layout at once, and only a
        // failure or a missing connection enables it again, so repeated taps do not start parallel
        // downloads.
        download_attach_layout.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (!isExist) {
                    startDownload();
                }
            }
        });

        btnOpen.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                openFileAfterSuccess();
            }
        });

        // Opens the local file in the first office package found; if none is installed, a dialog
        // offers the download page.
        tvOpenWPS.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View arg0) {
                String currWps = getInstalledWPSPackage();
                if (!VerifyTools.isEmpty(currWps)) {
                    openWPS(currWps, WPS_PRESTART_ACTIVITY, getFilePath());
                } else {
                    showWPSInstallTips();
                }
            }
        });
    }

    /**
     * position indexes viewers directly. This relies on the grid adapter holding the same list,
     * which onEvent keeps true by passing the new list to the adapter.
     */
    @OnItemClick(R.id.gv_viewers)
    void viewersItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if (viewers != null) {
            ActivityIntentTools.gotoUserInfoActivity(this, viewers.get(position));
        }
    }

    @OnClick(R.id.tv_recent_read_count)
    void viewersListClick() {
        FileRecentReadActivity.go2ViewersPage(this, attachment.getFileId());
    }

    @OnClick(R.id.rl_share_person)
    void onShareUserClick() {
        // Reachable only when the sharer row is visible, which initViewVlaue allows only for a
        // non-null status and user.
        UserSharedFileActivity.go2SharedFilesList(this, status.getUser());
    }

    /**
     * Called through the event bus registered in onCreate. It fetches the same first page of
     * readers and keeps at most five. An adapter exists only if the first list was non-empty, so a
     * grid hidden at start stays hidden. Failures and parse errors are ignored.
     */
    public void onEvent(UpdateFileReaderEvent event) {
        HttpClientKDJsonGetPacket packet = FileBussinessPacket.getFileRecentAccess(attachment.getFileId(), 1, 20);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override public void onSuccess(int tag, HttpClientKDJsonGetPacket WPacket) {
                JSONObject mJsonObject = WPacket.mJsonObject;
                try {
                    if (mJsonObject != null) {
                        viewers = User.constructUser(WPacket.mJsonObject.optJSONArray("reader"));
                        if (viewers != null) {
                            if (viewers.size() > 5) {
                                List<User> temp = new ArrayList<User>();
                                for (int i = 0; i < 5; i++) {
                                    temp.add(viewers.get(i));
                                }
                                viewers = temp;
                            }
                            if (viewerAdapter != null) {
                                viewerAdapter.setDataSet(viewers);
                            }
                        }
                    }
                } catch (WeiboException e) {
                }
            }

            @Override public void onFail(int tag, HttpClientKDJsonGetPacket WPacket, AbsException wError) {
            }
        });
    }

    /**
     * Unregisters from the bus so no more reader refreshes reach a destroyed screen. The download
     * is cancelled only if one was started, which is when recentPacket was set.
     */
    @Override protected void onDestroy() {
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
        if (recentPacket != null) {
            mHttpManager.getConcurrentEngineManager().cancelById(downloadId, true);
        }
        super.onDestroy();
    }

    /**
     * 在下载成功后 打开文件
     */
    private void openFileAfterSuccess() {
        // Videos open after a 1000 ms delay, then this screen finishes, so back from the player
        // does not return here. Other files open from getFilePath, and the screen stays.
        if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    final Intent intent = new Intent();
                    intent.putExtra("source", FileUtils.ATTACHMENT_PATH + attachment.getFileId() + ".mp4");
                    intent.setClass(DownloadAttachmentActivity.this, PlayVideoActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        } else {
            FileOpenUtils open = new FileOpenUtils();
            File file = new File(getFilePath());
            open.openFile(attachment.getFileName(), file, this);
            if (flatDialog != null) {
                flatDialog.dismiss();
            }
        }
    }

    /**
     * Moves the finished ".temp" file to its final name. The result of renameTo is not checked.
     */
    private void reNameDownloadedFile(String originalPath, String filePath) {
        File originalFile = new File(originalPath);
        File reNamedFile = new File(filePath);
        originalFile.renameTo(reNamedFile);
    }

    /**
     * Returns true when the package manager can read package info from the archive at filePath.
     * Any exception, like a null result, gives false.
     */
    public static boolean getUninatllApkInfo(Context context, String filePath) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 开始下载文档文件
     */
    private void startDownload() {
        // Disabled first so the retry tap cannot start a second request while this one runs.
        download_attach_layout.setEnabled(false);
        if (NetworkUtils.isNetConnect(DownloadAttachmentActivity.this)) {
            if (fileName.lastIndexOf('.') != -1) {
                reNamedFileName = attachment.getFileId() + fileName.substring(fileName.lastIndexOf('.'));
            } else {
                reNamedFileName = attachment.getFileId();
            }
            // Example: id "abc" and "a.pdf" give reNamedFileName "abc.pdf" and a download to
            // ATTACHMENT_PATH + "abc.pdf.temp". Writing to a temp name means a half-finished file
            // is never found at the final path by go2Download or getFilePath.
            targetFilePath = FileUtils.ATTACHMENT_PATH + reNamedFileName + ".temp";
            // 如果文件已经存在，不再下载
            if (!(attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1 && FileUtils.isAttachmentFileExist(attachment.getFileId()+".mp4"))
                    && !FileUtils.isAttachmentFileExist(attachment.getFileId()+".amr")) {
                // A file that came by outsideUrl is fetched from that URL; any other file is
                // fetched from the attachment's own URL. Both write to targetFilePath.
                recentPacket = outsideUrl != null ? BusinessPacket.downLoadOutSideFile(outsideUrl, targetFilePath)
                        : BusinessPacket.downLoadKingDeeFile(attachment.getUrl(), targetFilePath);
                // The application context is given to the engine, so the request is not bound to
                // this activity; onDestroy and stopDownload cancel it by downloadId instead.
                downloadId = mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, MelvenixApplication.getContext(),
                        new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                            @Override
                            public void onSuccess(int tag, HttpClientKDJsonGetPacket WPacket) {
                                // The sequence after success is report, rename, then point
                                // targetFilePath at the final name. The database saves and
                                // getFilePath must see the renamed path, not the temp one.
                                tagDownloadFile();
                                reNameDownloadedFile(targetFilePath, FileUtils.ATTACHMENT_PATH + reNamedFileName);
                                targetFilePath = FileUtils.ATTACHMENT_PATH + reNamedFileName;
                                download_attach_layout.setEnabled(false);
                                progressBar.setProgress(100);
                                if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
                                    tvProText.setText("视频加载中   100%");
                                } else {
                                    tvProText.setText("已下载 100%");
                                }
                                saveAttachments(attachment, timelineId, targetFilePath, comefrom);
                                saveDocements();
                                if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
                                    openFileAfterSuccess();
                                } else {
                                    // Non-video files stay on this screen with the open buttons
                                    // shown. Setting isExist makes back a plain finish, so the
                                    // finished file is not deleted.
                                    isExist = true;
                                    progressLayout.setVisibility(View.INVISIBLE);
                                    operationLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFail(int tag, HttpClientKDJsonGetPacket WPacket, AbsException responseException) {
                                // 下载失败
                                if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
                                    tvProText.setText("视频加载失败，点击任意位置重新加载");
                                } else {
                                    tvProText.setText("下载失败, 点击任意位置重新加载");
                                    if (flatDialog != null) {
                                        flatDialog.dismiss();
                                    }
                                }
                                // Re-enables the tap-to-retry, and deletes the partial temp file
                                // so a retry starts from an empty file.
                                download_attach_layout.setEnabled(true);
                                File generatedFile = new File(targetFilePath);
                                if (generatedFile != null && generatedFile.exists()) {
                                    generatedFile.delete();
                                }
                            }

                        }, new GJHttpProgressListener() {
                            @Override
                            public void transferred(int id, Object tag, GJHttpBasePacket WPacket, long value, long totalvalue) {
                                // The multiply is done in long before dividing, e.g. 512 of 2048
                                // bytes gives 100 * 512 / 2048 = 25.
                                int percentResult = (int) (100 * value / totalvalue);
                                progressBar.setProgress(percentResult);
                                if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
                                    tvProText.setText("视频加载中   " + percentResult + '%');
                                } else {
                                    tvProText.setText((percentResult > 0) ? "已下载 " + percentResult + '%' : "已下载 0%");
                                }
                            }
                        }, null);
            }
        } else {
            // Without a connection no request is made and the screen is left ready for a
            // tap-to-retry.
            tvProText.setText("下载失败, 点击任意位置重新加载");
            download_attach_layout.setEnabled(true);
            ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
        }
    }

    /**
     * 保存文档信息至数据库
     */
    private void saveDocements() {
        // Runs off the main thread. It writes a local-documents record with the final path and the
        // current time as last view time. Nothing is saved when the URL or the path is empty. The
        // list refresh is posted only when the save returns a record.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                if (!VerifyTools.isEmpty(attachment.getUrl()) && !VerifyTools.isEmpty(targetFilePath)) {
                    AttachmentDBInfo dbInfo = filesController.getAttachmentDbInfo(attachment, true);
                    dbInfo.setPublickey(GlobalContext.getInstance().getPublicKey());
                    LocalDocumentsDBInfo documentDb = dbInfo.converToLocalDocument();
                    dbInfo.setFilepath(targetFilePath);
                    documentDb.setLastViewTime(new Date());
                    documentDb.setFilepath(targetFilePath);
                    LocalDocumentsDBInfo localDocumentDB = documentsDaoHelper.saveOrUpdateDocuments(documentDb);
                    if (null != localDocumentDB) {
                        EventBusHelper.post(new UpdateDocumentList());
                    }
                }
                return null;
            }
        }, new Void[0]);
    }

    /**
     * 保存文件信息至数据库
     */
    private void saveAttachments(final Attachment attachment, final String timelineId, final String realName, final String comeFrom) {
        // Stores the attachment record, keyed by file id, with timeline id, origin, final path and
        // the uploaded status constant. The saved record is returned from the background step but
        // not used afterwards.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, AttachmentDBInfo>() {
            @Override
            protected AttachmentDBInfo doInBackground(Void... params) {
                AttachmentDBInfo attachmentDBInfo = AttachmentDBInfo.getFromAttachments(attachment);
                attachmentDBInfo.setFileId(attachment.getFileId());
                attachmentDBInfo.setTimelineId(timelineId);
                attachmentDBInfo.setPublickey(GlobalContext.getInstance().getPublicKey());
                attachmentDBInfo.setFilepath(realName);
                attachmentDBInfo.setComefrom(comeFrom);
                attachmentDBInfo.setStatus(GeneralDef.ATTACHMENT_STATUS_UPLOADED);
                return attachmentDaoHelper.saveOrUpdateAttachments(attachmentDBInfo);
            }
        }, new Void[0]);
    }

    /**
     * 获取文件路径
     */
    private String getFilePath() {
        // targetFilePath is empty when the file was already present at start. In that case the
        // path is rebuilt with the same id-plus-extension rule as go2Download, e.g. id "abc" and
        // "x.xlsx" give ATTACHMENT_PATH + "abc.xlsx".
        String path;
        if (targetFilePath != null && !"".equalsIgnoreCase(targetFilePath)) {
            path = targetFilePath;
        } else {

            StringBuffer fileName = new StringBuffer(FileUtils.ATTACHMENT_PATH);
            fileName.append(attachment.getFileId());
            if (attachment.getFileName().lastIndexOf('.') != -1) {
                fileName.append(attachment.getFileName().substring(attachment.getFileName().lastIndexOf('.')));
            }

            path = fileName.toString();
        }

        return path;
    }

    /**
     * 用wps打开文件
     * 
     * @param packageName
     *     WPS包名
     * @param targetActivity
     *     要启动的Activity
     * @param path
     *     需要打开的路径
     */
    private void openWPS(String packageName, String targetActivity, String path) {
        // Targets the given package and activity directly with a VIEW action and a file URI.
        // Nothing is started if the file is missing, and a missing activity is caught and only
        // printed.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setClassName(packageName, targetActivity);
        File file = new File(path);
        if (file != null && file.exists()) {
            intent.setData(Uri.fromFile(file));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first ACTION_DOWN of the back key is taken, since key repeats are ignored. While
     * the download is not done it cancels and deletes instead of the default back handling.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (!isExist) {
                stopDownload();
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Cancels by downloadId, deletes whatever exists at targetFilePath, then always finishes. This
     * runs only while isExist is false, so the path is still the temp one and never the renamed
     * file.
     */
    public void stopDownload() {
        mHttpManager.getConcurrentEngineManager().cancelById(downloadId, true);
        // 下载取消 ，删除之前存下的文件
        if (StringUtils.hasText(targetFilePath)) {
            File generatedFile = new File(targetFilePath);
            if (generatedFile != null && generatedFile.exists()) {
                generatedFile.delete();
            }
        }
        finish();
    }

    /**
     * 检查WPS是否安装
     * 
     * @return 安装，则返回该WPS包名，未安装，则返回null
     */
    private String getInstalledWPSPackage() {
        // Returns the first of the three package names that has a launch intent, in declared
        // order, or null when none does.
        String wpsPkName = null;
        PackageManager pm = getPackageManager();
        if (pm.getLaunchIntentForPackage(WPS_PACKAGE_NORMAL) != null) {
            wpsPkName = WPS_PACKAGE_NORMAL;
        } else if (pm.getLaunchIntentForPackage(WPS_PACKAGE_CN) != null) {
            wpsPkName = WPS_PACKAGE_CN;
        } else if (pm.getLaunchIntentForPackage(WPS_PACKAGE_ENG) != null) {
            wpsPkName = WPS_PACKAGE_ENG;
        }

        return wpsPkName;
    }

    /**
     * Confirm closes the dialog and opens the download page in a viewer; cancel just closes it.
     */
    private void showWPSInstallTips() {
        FlatDialog fdWPSInstallTips = FlatDialog.newInstance();
        fdWPSInstallTips
                .title("温馨提示")
                .content("下次安装" + "WPS Office" + "即可打开")
                .cancel("以后再说")
                .confirm("马上下载", new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                        ActivityIntentTools.startViewUrl(DownloadAttachmentActivity.this, WPS_DOWNLOAD_URL);
                    }
                });
        fdWPSInstallTips.show(this);

    }

    /**
     * Reports the finished download for this file and timeline to the server. It is skipped when
     * no timeline id came with the intent, and the result is only logged.
     */
    private void tagDownloadFile() {
        if (!TextUtils.isEmpty(timelineId)) {
            HttpClientKDJsonPostPacket packet = FileBussinessPacket.downloadFileTag(attachment.getFileId(), timelineId);
            mHttpManager.getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                @Override public void onSuccess(int tag, HttpClientKDJsonPostPacket WPacket) {
                    Log.d(DownloadAttachmentActivity.class.getCanonicalName(), "Download File Success");

                }

                @Override public void onFail(int tag, HttpClientKDJsonPostPacket WPacket, AbsException responseException) {
                    Log.d(DownloadAttachmentActivity.class.getCanonicalName(), "Download File Failed");
                }
            });
        }
    }

    /**
     * Reports a view of a file already stored locally, called from onCreate instead of
     * downloading. It follows the same timeline-id rule as tagDownloadFile.
     */
    private void tagViewFile() {
        if (!TextUtils.isEmpty(timelineId)) {
            HttpClientKDJsonPostPacket packet = FileBussinessPacket.viewFileTag(attachment.getFileId(), timelineId);
            mHttpManager.getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                @Override public void onSuccess(int tag, HttpClientKDJsonPostPacket WPacket) {
                    Log.d(DownloadAttachmentActivity.class.getCanonicalName(), "View Tag File Success");
                }

                @Override public void onFail(int tag, HttpClientKDJsonPostPacket WPacket, AbsException responseException) {
                    Log.d(DownloadAttachmentActivity.class.getCanonicalName(), "View Tag File Failed");
                }
            });
        }
    }
}
