/*
 * Shows up to three attachments of a timeline item in fixed rows. It sets each row's title and an
 * icon chosen from the file extension, and hides unused rows and their dividers. With more than
 * three attachments, a "more" line gives the remaining count. Row clicks report their index (0–2)
 * through AttachmentListener, and the "more" line reports 3.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

public class TimelineItemAttachView extends BaseDataView<ArrayList<Attachment>, TimelineItemAttachHolderItem> {

	public interface AttachmentListener {
		// 附件点击事件响应。 参数itemIndex是点击的附件行索引。用于区分是哪一个附件被点击
		public void onAttachmentItemClick(int itemIndex);
	}

	/**
	 * When true, each shown row gets the common_white_v2 background; when false the background is
	 * left untouched.
	 */
	private boolean isChild = false;
	private AttachmentListener attachmentListener = null;
	private Context context;

	public TimelineItemAttachView(Context ctx, View convertView, int currentLayoutId, AttachmentListener attachmentListener, boolean isChild) {
		super(ctx, convertView, currentLayoutId);
		this.context = ctx;
		this.attachmentListener = attachmentListener;
		this.isChild = isChild;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineItemAttachHolderItem(convertView);
	}

	/**
	 * dataList must not be null. Rows beyond its size are hidden, and entries past the third are
	 * only counted in the "more" text.
	 */
	@Override
	public View getDataView(ArrayList<Attachment> dataList) {

		int size = dataList.size();
		Attachment item = null;

		// Index i of these arrays is attachment row i; the divider for row i sits at attachLines[i
		// - 1].
		final LinearLayout[] attachLayouts = { viewHolder.itemViews.attachLayout1, viewHolder.itemViews.attachLayout2, viewHolder.itemViews.attachLayout3 };
		final View[] attachLines = { viewHolder.itemViews.line1, viewHolder.itemViews.line2 };
		final TextView[] attachTexts = { viewHolder.itemViews.attachTv1, viewHolder.itemViews.attachTv2, viewHolder.itemViews.attachTv3 };
		ImageView[] attachIcons = { viewHolder.itemViews.attachIcon1, viewHolder.itemViews.attachIcon2, viewHolder.itemViews.attachIcon3 };

		if (size > 3) {
			viewHolder.itemViews.attachTvMore.setVisibility(View.VISIBLE);
			// For example, five attachments give the text "还有2个文档，请点击查看" and show rows 0–2.
			viewHolder.itemViews.attachTvMore.setText("还有" + (size - 3) + "个文档，请点击查看");

			viewHolder.itemViews.attachTvMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					if (attachmentListener != null) {
						// Index 3 never matches a row, so the listener can tell the "more" line
						// apart from row clicks 0–2.
						attachmentListener.onAttachmentItemClick(3);

					}
				}
			});
		} else {
			viewHolder.itemViews.attachTvMore.setVisibility(View.GONE);
		}

		for (int i = 0; i < size && i < 3; i++) {
			item = dataList.get(i);
			attachLayouts[i].setVisibility(View.VISIBLE);
			// Row 0 has no divider above it; rows 1 and 2 show line1 and line2.
			if ((i - 1) >= 0 && (i - 1) <= attachLines.length - 1) {
				attachLines[i - 1].setVisibility(View.VISIBLE);
			}

			if (isChild) {
				attachLayouts[i].setBackgroundColor(context.getResources().getColor(R.color.common_white_v2));
			}

			attachTexts[i].setText(item.getFileName());
			attachIcons[i].setImageResource(getAttachmentIcon(item.getFileName()));

			// Copied into a final local so each listener keeps its own row index instead of the
			// changing loop variable.
			final int index = i;

			attachLayouts[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					if (attachmentListener != null) {
						attachmentListener.onAttachmentItemClick(index);
					}
				}
			});
		}
		// Hides the rows from the last one down to index size. With size 2, only row 2 and line2
		// are hidden. With size 0, all three rows and both dividers are hidden. With three or
		// more, the loop does not run.
		for (int i = attachLayouts.length - 1; i >= size; i--) {
			attachLayouts[i].setVisibility(View.GONE);
			if ((i - 1) >= 0 && (i - 1) <= attachLines.length - 1) {
				attachLines[i - 1].setVisibility(View.GONE);
			}
		}

		return convertView;

	}

	/**
	 * Picks an icon from the text after the last dot. Empty names, names without a dot and unknown
	 * extensions get the unknown-file icon.
	 */
	private int getAttachmentIcon(String fileName) {
		int resid = R.drawable.doc_pic_unknow_s_normal;
		if (VerifyTools.isEmpty(fileName)) {
			return resid;
		}
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex < 0) {
			return resid;
		}
		// Extension keeps its leading dot. "report.PDF" gives ".PDF", which becomes ".pdf" after
		// lowercasing and maps to the PDF icon. "a.tar.gz" gives ".gz", which is unknown.
		String ext = fileName.substring(dotIndex);
		if (VerifyTools.isEmpty(ext)) {
			return resid;
		}
		ext = ext.toLowerCase();

		if (ext.equals(".doc") || ext.equals(".docx")) {
			resid = R.drawable.doc_pic_word_s_normal;
		} else if (ext.equals(".pdf")) {
			resid = R.drawable.doc_pic_pdf_s_normal;
		} else if (ext.equals(".ppt") || ext.equals(".pptx")) {
			resid = R.drawable.doc_pic_ppt_s_normal;
		} else if (ext.equals(".xls") || ext.equals(".xlsx")) {
			resid = R.drawable.doc_pic_excel_s_normal;
		} else if (ext.equals(".txt")) {
			resid = R.drawable.doc_pic_txt_s_normal;
		} else if (ext.equals(".rar") || ext.equals(".zip")) {
			resid = R.drawable.doc_pic_zip_s_normal;
		}

		return resid;
	}
}
