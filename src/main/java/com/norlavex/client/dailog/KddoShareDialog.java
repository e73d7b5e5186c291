/*
 * Builds a share dialog whose body is an inflated layout: a header with an icon, a name and a
 * size, plus an editable message. createContentView inflates that body and keeps its views.
 * initContentBySchema then fills those views from a ShareContentEntity and a group name, so it
 * needs createContentView to have run first. The message field is prefilled with the entity's
 * content, with the cursor placed at the end.
 */
package com.norlavex.client.dailog;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.ShareContentEntity;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.VerifyTools;

/**
 * Description:转发对话框
 */
public class KddoShareDialog extends BaseShareDialog {

	private View headerView;
	private ImageView icon;
	private TextView tvName;
	private TextView tvSize;
	private EditText editInput;

	public KddoShareDialog(Context context) {
		super(context);
	}

	@Override
	public View createContentView() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.biz_dialog_share_msg, null);
		headerView = contentView.findViewById(R.id.dialog_share_header);
		icon = (ImageView) contentView.findViewById(R.id.dialog_share_header_icon);
		tvName = (TextView) contentView.findViewById(R.id.dialog_share_header_name);
		tvSize = (TextView) contentView.findViewById(R.id.dialog_share_header_size);
		editInput = (EditText) contentView.findViewById(R.id.dialog_share_edit);
		return contentView;
	}

	@Override
	public String getEditTextString() {
		// 剔除前后的空格
		return editInput.getText().toString().trim();
	}

	@Override
	public void initShareContentByMsg() {

	}

	/**
	 * 通过转发过来的Schema数据生成样式
	 */
	public void initContentBySchema(ShareContentEntity shareEntity, String groupName) {
		// Does nothing for a null entity. A null group name becomes empty, so the title then ends
		// right after 到.
		if (shareEntity != null) {
			if (groupName == null) {
				groupName = "";
			}

			String[] attachmentsNames = ShareContentEntity.transferAttachmentsNames2List(shareEntity.getAttachmentsNames());

			int type;
			// The share kind is chosen by precedence: image data or pictures first, then
			// attachments, then location, else plain text. An entity with both pictures and
			// attachments therefore counts as an image.
			if (!VerifyTools.isEmpty(shareEntity.getImageData()) || !VerifyTools.isEmpty(shareEntity.getPictures())) {
				type = 1; // 图片
			} else if (!VerifyTools.isEmpty(shareEntity.getAttachments())) {
				type = 2; // 附件
			} else if (!VerifyTools.isEmpty(shareEntity.getLocation())) {
				type = 3; // 地理位置
			} else {
				type = 4; // 文字
			}

			String shareType = "";
			String ext = null;
			String attachmentName = "";
			String address = "";

			// The first attachment name becomes the header label. Its text after the last dot,
			// lowercased, becomes the extension, e.g. Report.PDF gives pdf. A name with no dot
			// leaves ext null.
			if (attachmentsNames != null && attachmentsNames.length > 0) {
				attachmentName = attachmentsNames[0];
				int lastIndex = attachmentsNames[0].lastIndexOf('.');
				if (lastIndex != -1) {
					ext = attachmentsNames[0].substring(lastIndex + 1).toLowerCase();
				}
			}

			// Only a location with exactly three comma-separated parts yields an address, the
			// third part, so a,b,c gives c. Any other shape leaves the address empty.
			if (!TextUtils.isEmpty(shareEntity.getLocation())) {
				String[] locationParts = shareEntity.getLocation().split(",");
				if (locationParts.length == 3) {
					address = locationParts[2];
				}
			}

			// The icon is derived from the attachment extension whatever the kind, and it is set
			// for every kind.
			int iconId = StatusUtil.getFileIcon(ext);

			switch (type) {
				case 1:
					shareType = "图片";
					tvName.setText(attachmentName);
					tvSize.setVisibility(View.GONE);
					break;
				case 2:
					shareType = "文件";
					tvName.setText(attachmentName);
					tvSize.setVisibility(View.GONE);
					break;
				case 3:
					shareType = "地理位置";
					tvName.setText(address);
					tvSize.setVisibility(View.GONE);
					break;
				case 4:
					shareType = "文字";
					// A text share hides the whole header view instead of filling a name.
					headerView.setVisibility(View.GONE);
					break;
			}

			// For example, a file shared to group A gives 分享文件到A.
			String title = String.format("分享%s到%s", shareType, groupName);
			initShareTitle(title);
			icon.setImageResource(iconId);
			editInput.setText(shareEntity.getContent());
			Editable editable = editInput.getText();
			// 默认光标放在最后面
			Selection.setSelection(editable, editable.length());
		}
	}
}
