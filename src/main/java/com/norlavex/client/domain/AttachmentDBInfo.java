package com.norlavex.client.domain;

import java.io.Serializable;

/**
 * A downloaded attachment as the attachments table keeps it: the attachment with the timeline it
 * came from, where it was saved and its state.
 */
public class AttachmentDBInfo implements Serializable {

    private static final long serialVersionUID = 5283342197021580451L;

    private Attachment attachment;
    private String fileId;
    private String timelineId;
    private String publickey;
    private String filepath;
    private String comefrom;
    private int status;

    public static AttachmentDBInfo getFromAttachments(Attachment attachment) {
        AttachmentDBInfo info = new AttachmentDBInfo();
        info.attachment = attachment;
        info.fileId = attachment.getFileId();
        return info;
    }

    /**
     * The document entry for the same file, carrying the path and key known so far.
     */
    public LocalDocumentsDBInfo converToLocalDocument() {
        LocalDocumentsDBInfo document = new LocalDocumentsDBInfo(attachment);
        document.setFilepath(filepath);
        document.setPublickey(publickey);
        return document;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTimelineId() {
        return timelineId;
    }

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getComefrom() {
        return comefrom;
    }

    public void setComefrom(String comefrom) {
        this.comefrom = comefrom;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
