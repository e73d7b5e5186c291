/*
 * RecyclerView adapter for a user's shared files. Each row shows an icon chosen by the file name's
 * extension, the name, a download count and a readable size. onCreateViewHolder inflates a row, VH
 * looks up its four views once, and onBindViewHolder fills them from the Attachment at that
 * position.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.VerifyTools;

import java.util.List;

/**
 * 用户个人页面查看共享文件列表使用的adapter
 */

public class UserSharedFilesAdapter extends RecyclerView.Adapter<UserSharedFilesAdapter.VH> {

    private Context context;
    private LayoutInflater inflater;
    private List<Attachment> attachments;

    /**
     * The list is stored as given and read directly by getItemCount and onBindViewHolder, hence
     * the non-null requirement.
     */
    public UserSharedFilesAdapter(Context context, @NonNull List<Attachment> attachments) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.attachments = attachments;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout parameters on the root of its XML
        // are not applied.
        return new VH(inflater.inflate(R.layout.item_user_shared_files, null));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Attachment attachment = attachments.get(position);
        String fileName = attachment.getFileName();
        int downloadCount = attachment.getDownCount();//文件下载总数量
        String suffix = "";//根据fileName获取文件格式
        // The suffix runs from the last dot to the end, lowercased: "Report.PDF" gives ".pdf" and
        // "a.tar.gz" gives ".gz". A name without a dot gives "".
        if (fileName.lastIndexOf('.') != -1) {
            suffix = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
        }
        if (VerifyTools.isEmpty(suffix)) {
            holder.ivIcon.setImageResource(R.drawable.file_img_blank_normal);
        }
        // Matching compares the lowercased suffix with its dot. An empty suffix or one not listed
        // falls to the blank-file icon.
        if (suffix.equals(".doc") || suffix.equals(".docx")) {
            holder.ivIcon.setImageResource(R.drawable.file_img_doc_normal);
        } else if (suffix.equals(".pdf")) {
            holder.ivIcon.setImageResource(R.drawable.file_img_pdf_normal);
        } else if (suffix.equals(".ppt") || suffix.equals(".pptx")) {
            holder.ivIcon.setImageResource(R.drawable.file_img_ppt_normal);
        } else if (suffix.equals(".xls") || suffix.equals(".xlsx")) {
            holder.ivIcon.setImageResource(R.drawable.file_img_xls_normal);
        } else if (suffix.equals(".txt")) {
            holder.ivIcon.setImageResource(R.drawable.file_img_txt_normal);
        } else if (suffix.equals(".rar") || suffix.equals(".zip")) {
            holder.ivIcon.setImageResource(R.drawable.file_img_zip_normal);
        } else {
            holder.ivIcon.setImageResource(R.drawable.file_img_blank_normal);
        }
        holder.tvName.setText(fileName);
        //文件共享次数
        holder.tvCount.setText(context.getString(R.string.file_read_count, String.valueOf(downloadCount)));
        // The byte size is turned into text by StringUtils.getStringBySize and placed into the
        // file_size format string.
        holder.tvSize.setText(context.getString(R.string.file_size, StringUtils.getStringBySize(attachment.getFileSize())));

    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Holds the icon, name, size and count views found once per inflated row so binding does not
     * search the view tree.
     */
    protected static class VH extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvName, tvSize, tvCount;

        public VH(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.annex_style_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSize = itemView.findViewById(R.id.tv_size);
            tvCount = itemView.findViewById(R.id.tv_shared_count);
        }
    }
}
