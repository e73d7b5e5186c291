/*
 * Lists a status's attachments passed in intent extras and marks each row as downloaded when its
 * local file exists. Tapping a row opens DownloadAttachmentActivity with that state.
 * go2MoreAttachments is the entry point: position 3 opens this list, and any other index passes
 * that one attachment to DownloadAttachmentActivity.go2DownloadAsync. getView stores each row's
 * state in the view tag, which onItemClick reads back, and records files found on disk through the
 * DAO. The title bar's right button queries that DAO, keeps the entries whose files still exist
 * and opens DownloadedAnnexActivity when any remain. onResume reloads the extras and refreshes the
 * adapter each time the screen returns, including right after onCreate.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.dao.LocalDocumentsDaoHelper;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.Status;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TimelineMoreAttachmentsActivity extends SwipeBackFragmentActivity
        implements AdapterView.OnItemClickListener {
    private Context mContext;

    private ListView annexListView;// 文档列表

    /**
     * Read from the "attachment" extra; startDownload indexes it with the clicked list position.
     */
    private List<Attachment> downloadingAttachments;

    /**
     * Rebuilt from the DAO on each title-button tap; only its size is used to choose between
     * opening the list and showing a toast.
     */
    private List<Attachment> downloadedAttachments;

    private String statusId;
    
    /**
     * go2MoreAttachments always passes an empty string, which selects the first title; any
     * non-empty value selects the second.
     */
    private String comefrom;

    private MoreAttachmentsAdapter attachAdapter;

    private LocalDocumentsDaoHelper documentsDaoHelper;

    public static void go2MoreAttachments(Context context, Status status, int position) {
        // A null status, or a missing or empty attachment list, does nothing.
        if (null == status || null == status.attachment || 0 == status.attachment.size()) {
            return;
        }
        // Any other position indexes the attachment list directly, so it must be in range, and the
        // context must be a FragmentActivity for the cast.
        if (position == 3) {
            Intent i = new Intent();
            if (null != status.attachment && status.attachment.size() > 0) {
                i.putExtra("timeline_id", status.id); 
                i.putParcelableArrayListExtra("attachment", status.attachment);
            }
            i.putExtra("comefrom", "");
            i.setClass(context, TimelineMoreAttachmentsActivity.class);
            context.startActivity(i);
        } else {
            DownloadAttachmentActivity.go2DownloadAsync((FragmentActivity) context, status.attachment.get(position), status);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = TimelineMoreAttachmentsActivity.this;
        documentsDaoHelper = new LocalDocumentsDaoHelper("");
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_timeline_more_attachments;
    }
    
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        
        getTitleBar().setRightBtnIcon(R.drawable.selector_title_btn_file);
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Keeps only DAO entries whose local file still exists, since a file may have been
                // removed after it was recorded.
                List<Attachment> attachs = documentsDaoHelper.queryAll();
                if (downloadedAttachments == null) {
                    downloadedAttachments = new ArrayList<Attachment>();
                }
                downloadedAttachments.clear();
                for (Attachment att : attachs) {
                    // The local file name is the file id plus the display name's last extension,
                    // e.g. id "a1" with name "plan.v2.pdf" gives "a1.pdf", and a name without a
                    // dot gives just "a1". getView uses the same rule.
                    int dot = att.getFileName().lastIndexOf('.');
                    String fileName = att.getFileId()
                            + (dot >= 0 ? att.getFileName().substring(dot) : "");
                    if (FileUtils.isAttachmentFileExist(fileName)) {
                        downloadedAttachments.add(att);
                    }
                }
                if (downloadedAttachments.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("downloading", 1);
                    intent.setClass(TimelineMoreAttachmentsActivity.this, DownloadedAnnexActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage(mContext, "已下载文档列表没有数据");
                }
            }
        });
        
    }
    
     private void initFindViews() {
            annexListView = (ListView) findViewById(R.id.list_timeline_annex);
    }

    private void initViewsValue() {
        Intent i = getIntent();
        // Without an intent, the fields keep their earlier values, and the adapter is still
        // refreshed below.
        if (i != null) {
            statusId = i.getStringExtra("timeline_id");
            downloadingAttachments = i.getParcelableArrayListExtra("attachment");
            comefrom = i.getStringExtra("comefrom");
            if(!StringUtils.hasText(comefrom)){
                getTitleBar().setTopTitle("微博文档");
            }else{
                getTitleBar().setTopTitle("短邮文档");
            }
        }
        notifyDataSetChanged();
    }

    private void initViewsEvent() {
        annexListView.setOnItemClickListener(this);
    }

    private void notifyDataSetChanged() {
        // The first call creates and attaches the adapter, and later calls (from onResume) swap in
        // the newly read list and notify it.
        if (attachAdapter == null) {
            attachAdapter = new MoreAttachmentsAdapter(mContext, downloadingAttachments, statusId);
            annexListView.setAdapter(attachAdapter);
        } else {
            attachAdapter.setDateSet(downloadingAttachments);
            attachAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The view fields are rebound on every getView call, so they only hold the row most recently
     * bound.
     */
    public class MoreAttachmentsAdapter extends BaseAdapter {
        private List<Attachment> moreAttachmensList;

        private TextView operation;

        private TextView attachName;// 附件名称

        private TextView attachSize;// 附件大小

        private ImageView attach_icon;// 文档类型的图片

        private ImageView downloaded_icon;
        
        private LayoutInflater mInflater;

        public MoreAttachmentsAdapter(Context context, List<Attachment> moreAttachmensList, String statusId) {
            this.moreAttachmensList = moreAttachmensList;
            mInflater = LayoutInflater.from(context);
        }

        public void setDateSet(List<Attachment> moreAttachmensList) {
            this.moreAttachmensList = moreAttachmensList;
        }

        @Override
        public int getCount() {
            return moreAttachmensList != null ? moreAttachmensList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return moreAttachmensList != null ? moreAttachmensList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 1 when the attachment's local file exists, 0 otherwise. It is copied into the row's tag,
         * which onItemClick reads.
         */
        private int downloadStatus = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.more_download_attachments_item, null);
            }
            // The tag is cleared first so a recycled view never carries an earlier row's state.
            // Rows with a blank or literal "null" file name return untagged, and onItemClick
            // ignores them.
            convertView.setTag(null);
            // 微博没有附件,会出现 null文件名异常
            if (!StringUtils.hasText(moreAttachmensList.get(position).getFileName())
                    || moreAttachmensList.get(position).getFileName().equals("null"))
                return convertView;
            attach_icon = (ImageView) convertView.findViewById(R.id.attach_icon);
            downloaded_icon = (ImageView) convertView.findViewById(R.id.downloaded_icon);
            attachName = (TextView) convertView.findViewById(R.id.tv_name);
            attachSize = (TextView) convertView.findViewById(R.id.size);
            attachSize.setText(StringUtils.getStringBySize(moreAttachmensList.get(position).getFileSize()));
            // 文件名没有后缀时按空后缀处理
            int dotIndex = moreAttachmensList.get(position).getFileName().lastIndexOf('.');
            String fileNameFromSd = moreAttachmensList.get(position).getFileId()
                    + (dotIndex >= 0 ? moreAttachmensList.get(position).getFileName().substring(dotIndex) : "");
            File f = new File(FileUtils.ATTACHMENT_PATH + fileNameFromSd);
            if (f.exists()) {
                downloaded_icon.setFocusable(false);
                // A file found on disk is recorded in the DAO, which is how the title button's
                // downloaded list learns about it.
                documentsDaoHelper.bulkInsert(moreAttachmensList.get(position));
                downloadStatus = 1;
            } else {
                downloadStatus = 0;
            }
            convertView.setTag(downloadStatus);

            String fileNameDisplay = moreAttachmensList.get(position).getFileName(); // 附件显示名字
            attachName.setText(fileNameDisplay);
            // The extension is lower-cased before matching, so "A.PDF" selects the PDF icon, and a
            // missing or unlisted extension gets the blank icon.
            String houzhui = fileNameDisplay.lastIndexOf('.') >= 0
                    ? fileNameDisplay.substring(fileNameDisplay.lastIndexOf('.')).toLowerCase() : "";
            if (VerifyTools.isEmpty(houzhui)) {
                attach_icon.setImageResource(R.drawable.file_img_blank_normal);
            } else if (houzhui.equals(".doc") || houzhui.equals(".docx")) {
                attach_icon.setImageResource(R.drawable.file_img_doc_normal);
            } else if (houzhui.equals(".pdf")) {
                attach_icon.setImageResource(R.drawable.file_img_pdf_normal);
            } else if (houzhui.equals(".ppt") || houzhui.equals(".pptx")) {
                attach_icon.setImageResource(R.drawable.file_img_ppt_normal);
            } else if (houzhui.equals(".xls") || houzhui.equals(".xlsx")) {
                attach_icon.setImageResource(R.drawable.file_img_xls_normal);
            } else if (houzhui.equals(".txt")) {
                attach_icon.setImageResource(R.drawable.file_img_txt_normal);
            } else if (houzhui.equals(".rar") || houzhui.equals(".zip")) {
                attach_icon.setImageResource(R.drawable.file_img_zip_normal);
            } else
                attach_icon.setImageResource(R.drawable.file_img_blank_normal);

            return convertView;
        }

    }

    /**
     * Passes the source type, the attachment, the status id, the download state (0 or 1) and the
     * file size to DownloadAttachmentActivity.
     */
    private void startDownload(int i, int status) {
        Intent intent = new Intent();
        intent.putExtra("comefrom", comefrom);
        intent.putExtra("attachment", (Parcelable) downloadingAttachments.get(i));
        intent.putExtra("timeline_id", statusId);
        // 文档的状态
        intent.putExtra("file_status", status); 
        intent.putExtra("file_size", downloadingAttachments.get(i).getFileSize());
        intent.setClass(TimelineMoreAttachmentsActivity.this, DownloadAttachmentActivity.class);
        startActivity(intent);
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // An untagged row is one that getView skipped for a missing file name, so clicking it does
        // nothing.
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        final int status = (Integer) tag;
        startDownload(position, status);
    }

    @Override
    protected void onResume() {
        // The extras are read again and the click listener reset before super.onResume, so the
        // download icons reflect files saved while the screen was away.
        initViewsValue();
        initViewsEvent();
        super.onResume();
    }
}
