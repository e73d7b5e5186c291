package com.norlavex.client.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A downloaded document as the documents table keeps it: the attachment, its local path and
 * when it was last opened.
 */
public class LocalDocumentsDBInfo implements Serializable {

    private static final long serialVersionUID = -1752280412946712094L;

    private Attachment attachment;
    private String filepath;
    private String publickey;
    private Date lastViewTime;

    public LocalDocumentsDBInfo(Attachment attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public Date getLastViewTime() {
        return lastViewTime;
    }

    public void setLastViewTime(Date lastViewTime) {
        this.lastViewTime = lastViewTime;
    }
}
