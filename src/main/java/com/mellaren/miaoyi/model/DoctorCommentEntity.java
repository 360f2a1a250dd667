/*
 * Plain serializable bean for one doctor comment, filled through its setters from server data; it
 * does no parsing or formatting of its own.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

/**
 * A patient's comment on a doctor; commentDate is shown as received.
 */
public class DoctorCommentEntity implements Serializable {
    private String commenterRealName;
    private String content;
    /**
     * Kept as a plain string and never parsed here, unlike MyCommentEntity, which formats its
     * createdAt through CommonUtil.
     */
    private String commentDate;

    public String getCommenterRealName() {
        return commenterRealName;
    }

    public void setCommenterRealName(String commenterRealName) {
        this.commenterRealName = commenterRealName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
