/*
 * Shows the logged-in user's downloaded attachments as a list, built from local document records
 * whose stored file still exists, leaving out .mp4 and .amr files. initViewsValue fills the shared
 * attachments list, and the inner ListAdapter holds that same list object, so both read and change
 * the same rows. Tapping a row either opens a detail screen or, when the openAnnex extra is true,
 * toggles an open/delete panel tracked by currentPosition. Deleting removes the file first and,
 * only when that succeeds, updates the database records on background threads and drops the row.
 * The list is rebuilt in onCreate and again in every onResume.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.AttachmentDaoHelper;
import com.norlavex.client.dao.LocalDocumentsDaoHelper;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.FileOpenUtils;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadedAnnexActivity extends SwipeBackFragmentActivity {
	/**
	 * When true, a tap on a row toggles its action panel instead of opening the detail screen; it
	 * is read from the launching intent.
	 */
	private boolean openAnnex;

	@InjectView(R.id.list_annex)
	ListView lv_annex;
	private List<Attachment> attachments;
	private ListAdapter adapter;
	/**
	 * Position of the one row whose open/delete panel is shown; -1 means every panel is collapsed.
	 */
	private int currentPosition = -1;
	AttachmentDaoHelper attachmentDaoHelper;

	/**
	 * Starts this screen with the openAnnex flag as an extra, which initArgs reads back with false
	 * as the default.
	 */
	public static void go2DowloadedIndex(Context context, boolean openAnnex) {
		Intent intent = new Intent(context, DownloadedAnnexActivity.class);
		intent.putExtra("openAnnex", openAnnex);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before initViewsValue and initViewsEvent touch lv_annex.
		ButterKnife.inject(this);
		// The DAOs and the flag are set up before the list loads, since initViewsValue queries
		// documentsDaoHelper and the click listener reads openAnnex.
		documentsDaoHelper = new LocalDocumentsDaoHelper("");
		attachmentDaoHelper = new AttachmentDaoHelper("");
		initArgs();
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_downloaded_annex;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle("已下载");
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
	}

	private void initArgs() {
		openAnnex = getIntent().getBooleanExtra("openAnnex", false);
	}

	LocalDocumentsDaoHelper documentsDaoHelper;

	/**
	 * 加载list
	 */
	private void initViewsValue() {
		// Clears rather than replaces the list, so an adapter already holding this list object
		// sees the reload.
		if (attachments != null && attachments.size() > 0) {
			attachments.clear();
		}

		// Loads every local document record of the current user; each one is checked against the
		// disk below.
		List<Attachment> attachs = documentsDaoHelper
				.queryAllByUser(RuntimeConfig.getUser().getId());
		if (attachments == null)
			attachments = new ArrayList<Attachment>();
		for (Attachment att : attachs) {
			// A record without a name is listed under "", so drawing, opening and deleting it
			// read an empty name.
			if (att.getFileName() == null)
				att.setFileName("");
			// type is the name's last dot and what follows, kept in its original case:
			// "report.PDF" gives ".PDF", "a.tar.gz" gives ".gz", and a name without a dot gives
			// "".
			String type = "";
			if (att.getFileName() != null
					&& att.getFileName().lastIndexOf(".") != -1)
				type = att.getFileName().substring(
						att.getFileName().lastIndexOf("."));
			// The audio and video check lowercases first, so ".MP4" is skipped too; other entries
			// are kept only when FileUtils finds the stored file named by file id plus type, e.g.
			// id 42 with "report.PDF" is checked as "42.PDF".
			if (!type.toLowerCase().equals(".mp4")
					&& !type.toLowerCase().equals(".amr")) {
				if (FileUtils.isAttachmentFileExist(att.getFileId() + type)) {
					attachments.add(att);
				}
			}

		}
		setListHeight();
		// A non-empty list goes through notifyDataSetChanged, which creates the adapter on first
		// use; an empty one shows the containerBody_backPic view and refreshes any existing
		// adapter so old rows disappear.
		if (null != attachments && attachments.size() > 0) {
			notifyDataSetChanged();
		} else {
			findViewById(R.id.containerBody_backPic)
					.setVisibility(View.VISIBLE);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	private void initViewsEvent() {
		// Runs from both onCreate and onResume; each call replaces the list's single item click
		// listener.
		lv_annex.setFocusable(true);
		lv_annex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without openAnnex a tap opens the detail screen for that record; with it,
				// tapping another row moves the panel there and tapping the open row closes it,
				// e.g. -1 becomes 2, then a second tap on row 2 gives -1.
				if (!openAnnex) {
					DownloadAttachmentActivity.go2Detail(
							DownloadedAnnexActivity.this,
							attachments.get(position));
				} else {
					if (currentPosition != position)
						currentPosition = position;
					else
						currentPosition = -1;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void notifyDataSetChanged() {
		// The first non-empty load hides the containerBody_backPic view and attaches a new
		// adapter; later loads only pass the list again and redraw.
		if (adapter == null) {
			findViewById(R.id.containerBody_backPic).setVisibility(View.GONE);
			adapter = new ListAdapter(this);
			adapter.setDatas(attachments);
			lv_annex.setAdapter(adapter);
		} else {
			adapter.setDatas(attachments);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置list的Height
	 */
	private void setListHeight() {
		ViewGroup.LayoutParams params = lv_annex.getLayoutParams();
		// FILL_PARENT is the older name for MATCH_PARENT, so the list takes its parent's full
		// height.
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		lv_annex.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		// Rebuilds the list on each resume, so the rows match the records and files as they are
		// when the screen comes back to the front.
		initViewsValue();
		initViewsEvent();
		super.onResume();
	}

	/**
	 * Binds rows from the list given to setDatas, which is the activity's attachments list, and
	 * runs open and delete for a row index. Its view fields hold the widgets of the row bound most
	 * recently.
	 */
	class ListAdapter extends BaseAdapter {

		private List<Attachment> list;
		private LayoutInflater mInflater;
		private TextView sizeText = null;
		private TextView time = null;
		private TextView name = null;
		private ImageView annex_style_icon = null;
		private LinearLayout annex_item_layout = null;
		private ImageView annex_item_operate_iv = null;
		private RelativeLayout open_operation_layout;
		private RelativeLayout delete_operation_layout;

		public ListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public void setDatas(List<Attachment> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// list must be set through setDatas before the ListView asks for the count; the
			// activity does this before setAdapter.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when a row is removed.
			return position;
		}

		public void openAnnex(int position) {
			// Builds the same path the loader checked: ATTACHMENT_PATH, then the file id, then the
			// name's last-dot extension if any; id 42 with "report.PDF" gives ATTACHMENT_PATH +
			// "42.PDF".
			StringBuffer sb = new StringBuffer(FileUtils.ATTACHMENT_PATH);
			sb.append(attachments.get(position).getFileId());
			if (attachments.get(position).getFileName().lastIndexOf('.') != -1) {
				sb.append(attachments.get(position).getFileName()
						.substring(
								attachments.get(position).getFileName()
										.lastIndexOf('.')));
			}
			File file = new File(sb.toString());
			// 获取到当前下载好的文件
			new FileOpenUtils().openFile(attachments.get(position).getFileName(), file,
					DownloadedAnnexActivity.this);
		}

		public void delAnnex(int position) {
			// Rebuilds the stored path exactly as openAnnex does, so both act on the file the
			// loader found.
			StringBuffer sb = new StringBuffer(FileUtils.ATTACHMENT_PATH);
			sb.append(attachments.get(position).getFileId());
			if (attachments.get(position).getFileName().lastIndexOf('.') != -1) {
				sb.append(attachments.get(position).getFileName()
						.substring(
								attachments.get(position).getFileName()
										.lastIndexOf('.')));
			}
			File file = new File(sb.toString());
			// deleted stays false when the file is already gone, so a missing file is reported as
			// a failure and the row and records are kept.
			boolean deleted = false;
			if (file != null && file.exists()) {
				deleted = file.delete();
			}
			// On success the attachment's download state is updated with an empty value and the
			// local document record is deleted, both on background threads without waiting; the
			// row goes at once and all panels collapse.
			if (deleted) { 
				updateAttachment(attachments.get(position).getFileId(), "");
				deleteDocement(attachments.get(position).getFileId());
				attachments.remove(position);
				currentPosition = -1;
				// Inside the adapter this call is BaseAdapter's own notifyDataSetChanged, not the
				// activity's method of the same name, so only the rows redraw.
				notifyDataSetChanged();
				ToastUtils.showMessage("删除文档成功", Toast.LENGTH_SHORT);
			} else {
				ToastUtils.showMessage("删除文档失败", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// A recycled row view is reused; only a null one is inflated.
			if (view == null) {
				view = mInflater.inflate(R.layout.downloaded_annex_item, null);
			}
			// Widgets are looked up on every call and stored in the adapter's fields, which then
			// refer to the row bound last.
			annex_item_layout = (LinearLayout) view
					.findViewById(R.id.document_operation_layout);
			annex_item_operate_iv = (ImageView) view
					.findViewById(R.id.annex_item_operate_iv);
			annex_style_icon = (ImageView) view
					.findViewById(R.id.annex_style_icon);
			open_operation_layout = (RelativeLayout) view
					.findViewById(R.id.open_operation_layout);
			delete_operation_layout = (RelativeLayout) view
					.findViewById(R.id.delete_operation_layout);
			time = ((TextView) view.findViewById(R.id.time));
			name = (TextView) view.findViewById(R.id.tv_name);
			sizeText = (TextView) view.findViewById(R.id.size);
			sizeText.setText(StringUtils.getStringBySize(list.get(position)
					.getFileSize()));
			// A time that StringUtils.hasText rejects becomes "0", the epoch; otherwise the text
			// is parsed as milliseconds for Date.
			String dTime = list.get(position).getDownloadTime();
			if (!StringUtils.hasText(dTime))
				dTime = "0";
			long downloadTime = Long.parseLong(dTime);
			Date downloadDate = new Date(downloadTime);

			time.setText(Utils.getRelativeDate(downloadDate));
			String fileName = list.get(position).getFileName();
			name.setText(fileName);
			// Only the row at currentPosition shows its open/delete panel and the drop-list arrow;
			// every other row hides it and shows the closed icon.
			if (position == currentPosition) {
				annex_item_layout.setVisibility(View.VISIBLE);
				annex_item_operate_iv
						.setImageResource(R.drawable.login_btn_droplist_normal);
			} else {
				annex_item_operate_iv
						.setImageResource(R.drawable.common_btn_vector_normal);
				annex_item_layout.setVisibility(View.GONE);
			}
			// Listeners are set on each bind and capture this call's position, so a recycled view
			// acts on the row it now shows.
			open_operation_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					openAnnex(position);
				}
			});
			delete_operation_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					delAnnex(position);
				}
			});
			// The icon comes from the lowercased last extension: "Plan.DOCX" gives ".docx" and the
			// doc icon, while a name with no dot or an unlisted extension gets the blank icon.
			String suffix = "";
			if (fileName.lastIndexOf('.') != -1) {
				suffix = fileName.substring(fileName.lastIndexOf('.'))
						.toLowerCase();
			}
			if (VerifyTools.isEmpty(suffix)) {
				this.annex_style_icon
						.setImageResource(R.drawable.file_img_blank_normal);
			} else if (suffix.equals(".doc") || suffix.equals(".docx")) {
				this.annex_style_icon
						.setImageResource(R.drawable.file_img_doc_normal);
			} else if (suffix.equals(".pdf")) {
				this.annex_style_icon
						.setImageResource(R.drawable.file_img_pdf_normal);
			} else if (suffix.equals(".ppt") || suffix.equals(".pptx")) {
				this.annex_style_icon
						.setImageResource(R.drawable.file_img_ppt_normal);
			} else if (suffix.equals(".xls") || suffix.equals(".xlsx")) {
				this.annex_style_icon
						.setImageResource(R.drawable.file_img_xls_normal);
			} else if (suffix.equals(".txt")) {
				this.annex_style_icon
						.setImageResource(R.drawable.file_img_txt_normal);
			} else if (suffix.equals(".rar") || suffix.equals(".zip")) {
				this.annex_style_icon
						.setImageResource(R.drawable.file_img_zip_normal);
			} else {
				this.annex_style_icon
						.setImageResource(R.drawable.file_img_blank_normal);
			}
			return view;
		}
	}

	/**
	 * Deletes the local document record for the file id on a background thread; the result is true
	 * when at least one row was removed.
	 */
	private void deleteDocement(final String delFileId) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						return documentsDaoHelper.delete(delFileId) > 0;
					}

				});
	}

	/**
	 * Passes the file id and realName to updateFileDownloadStates on a background thread; delAnnex
	 * passes an empty realName.
	 */
	private void updateAttachment(final String updatedFileId,
			final String realName) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						return attachmentDaoHelper.updateFileDownloadStates(
								updatedFileId, realName);
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
