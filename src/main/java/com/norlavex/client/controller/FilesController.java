/*
 * Maps each attachment to a local file under FileUtils.ATTACHMENT_PATH, named by its file id plus
 * the extension of its original name. It also deletes single attachment files or that whole
 * directory. getAttachmentFile, getAttachmentDbInfo and delAttachment all take their path from
 * getAttachmentPath.
 */
package com.norlavex.client.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.AttachmentDBInfo;
import com.norlavex.client.util.FileUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class FilesController {
	private static final String ATTACHMENT_DIR_NAME = "Attachment";

	private final String appStoreRootDir;
	private final String appAttachmentDir;
	private final Context context;

	public FilesController(Context context) {
		this.context = context;

		// Both paths end in a separator, so a cache directory "/c" gives "/c/" and
		// "/c/Attachment/".
		appStoreRootDir = StorageUtils.getCacheDirectory(context).getAbsolutePath() + File.separator;
		appAttachmentDir = appStoreRootDir + ATTACHMENT_DIR_NAME + File.separator;
	}

	public void delAttachment(@NonNull Attachment attachment) {
		File file = new File(getAttachmentPath(attachment));
		if (file.exists() && file.isFile()) {
			// Only a regular file is removed; a directory at that path is left alone.
			file.delete();
		}
	}

	public void delAttachmentDir() {
		File attachmentDir = new File(FileUtils.ATTACHMENT_PATH);
		if (attachmentDir.exists() && attachmentDir.isDirectory()) {
			// Only direct children are deleted, and the directory itself goes last because
			// File.delete removes a directory only when it is empty.
			File[] files = attachmentDir.listFiles();
			for (File file:files){
				file.delete();
			}
			attachmentDir.delete();
		}

	}

	/**
	 * The attachment's database entry; withPath also gives it the local path getAttachmentPath names.
	 */
	public AttachmentDBInfo getAttachmentDbInfo(@NonNull Attachment attachment, boolean withPath) {
		AttachmentDBInfo info = AttachmentDBInfo.getFromAttachments(attachment);
		if (withPath) {
			info.setFilepath(getAttachmentPath(attachment));
		}
		return info;
	}

	public File getAttachmentFile(@NonNull Attachment attachment) {
		return new File(getAttachmentPath(attachment));
	}

	public String getAttachmentPath(@NonNull Attachment attachment) {

		// Example: file id "f1" with name "a.tar.gz" gives ATTACHMENT_PATH + "f1.gz", since only
		// the text from the last dot onward is appended.
		StringBuffer fileName = new StringBuffer(FileUtils.ATTACHMENT_PATH);
		fileName.append(attachment.getFileId());
		// 文件名没有扩展名时不追加后缀
		int dotIndex = attachment.getFileName().lastIndexOf('.');
		if (dotIndex >= 0) {
			fileName.append(attachment.getFileName().substring(dotIndex));
		}
		return fileName.toString();
	}
}
