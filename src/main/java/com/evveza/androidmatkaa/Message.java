/*
 * Holds one chat message as an immutable value: the constructor sets all seven fields and the
 * getters only read them. isFromAdmin is the only non-String field.
 */
package com.evveza.androidmatkaa;

/**
 * One chat message. For an attachment the content is "file" and the attachment fields are set.
 */
public class Message {
    private String content;
    private boolean isFromAdmin;
    private String attachmentUrl;
    private String attachmentType;
    private String formattedTime;
    private String thumbnail;
    private String duration;

    /**
     * All arguments except isFromAdmin are Strings, so two of them passed in the wrong order still
     * compile. The order is content, isFromAdmin, url, type, time, thumbnail, duration.
     */
    public Message(String content, boolean isFromAdmin, String attachmentUrl, String attachmentType, String formattedTime, String thumbnail, String duration) {
        this.content = content;
        this.isFromAdmin = isFromAdmin;
        this.attachmentUrl = attachmentUrl;
        this.attachmentType = attachmentType;
        this.formattedTime = formattedTime;
        this.thumbnail = thumbnail;
        this.duration = duration;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromAdmin() {
        return isFromAdmin;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }
}
