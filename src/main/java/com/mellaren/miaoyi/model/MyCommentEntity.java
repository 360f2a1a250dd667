package com.mellaren.miaoyi.model;

import com.mellaren.miaoyi.utils.CommonUtil;

import java.io.Serializable;

/**
 * A comment the user wrote on a doctor after a visit.
 */
public class MyCommentEntity implements Serializable {
    private DoctorEntity doctor;
    private String content;
    private String createdAt;

    public DoctorEntity getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorEntity doctor) {
        this.doctor = doctor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Formats createdAt with the CommonUtil.dateForYMD pattern.
     */
    public String getCreateTimeFormat() {
        return CommonUtil.formatMsgTime(createdAt, CommonUtil.dateForYMD);
    }
}
