package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A patient (就诊人) of the user. profileType 1 is the account holder's own certified profile,
 * any other value a family member. `id` is a primitive int so that `Integer == getId()` compares
 * values. boundSourceTypes lists the codes of the source types the patient is bound to; it starts
 * empty and can be added to.
 */
public class PatientEntity implements Serializable {
    private int id;
    private int userId;
    private String realName;
    private String phone;
    private String idCard;
    private String sex;
    private int profileType;
    private List<String> boundSourceTypes = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getProfileType() {
        return profileType;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public List<String> getBoundSourceTypes() {
        return boundSourceTypes;
    }

    public void setBoundSourceTypes(List<String> boundSourceTypes) {
        this.boundSourceTypes = boundSourceTypes;
    }

    /**
     * "m" reads 男; any other value 女, as the avatar choice does. sex must not be null.
     */
    public String getSexString() {
        return sex.equals("m") ? "男" : "女";
    }

    /**
     * Whether the patient is bound to the source type with this code.
     */
    public boolean isSourceBinded(String sourceType) {
        return boundSourceTypes.contains(sourceType);
    }
}
