/*
 * Serializable record of one bookable appointment source: id, date, remaining count, half-day
 * code, fee, state and type code. Beyond plain accessors it builds display values. The fee and
 * date go through CommonUtil formatters, and the half-day code becomes a label or a numeric flag.
 * The type code is resolved to a caption from the config cached by SharedPrefUtil.
 */
package com.mellaren.miaoyi.model;

import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import java.io.Serializable;
import java.util.List;

public class SourceEntity implements Serializable {
    private int id;
    private String sourceDate;
    private int remaining;
    private String ampm;
    private String fee;
    private String state;
    private String sourceType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    /**
     * Returns the stored fee after passing it through CommonUtil.subZeroAndDot, so the value read
     * back can differ from the value set.
     */
    public String getFee() {
        return CommonUtil.subZeroAndDot(fee);
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getDateFormat() {
        return CommonUtil.formatMsgTime(sourceDate, CommonUtil.dateForMD);
    }

    /**
     * Maps "a", "p" and "e" to the morning, afternoon and evening labels and any other code to an
     * empty string; ampm must be non-null because equals is called on it.
     */
    public String getAMorPM() {
        String strAmPm = "";
        if (ampm.equals("p")) {
            strAmPm = "下午";
        } else if (ampm.equals("a")) {
            strAmPm = "上午";
        } else if (ampm.equals("e"))
            strAmPm = "晚上";

        return strAmPm;
    }

    /**
     * Uses the same codes as numbers: "a" gives 1, "p" gives 2, "e" gives 3 and anything else
     * gives 4.
     */
    public int getAmorPmNumberFlag() {
        int flag = 0;
        if (ampm.equals("a")) {
            flag = 1;
        } else if (ampm.equals("p")) {
            flag = 2;
        } else if (ampm.equals("e"))
            flag = 3;
        else flag = 4;
        return flag;
    }

    /**
     * Scans the cached config's source types for the first whose code equals this sourceType and
     * returns its caption, or an empty string if none matches; sourceType must be non-null.
     */
    public String getSourceCaption() {
        String strSourceCaption = "";
        ConfigEntity configInfo = SharedPrefUtil.getConfigInfo();
        List<ConfigEntity.SourceTypeEntity> listSourceTypes = configInfo.getSourceTypes();
        for (ConfigEntity.SourceTypeEntity sourceType : listSourceTypes) {
            if (this.sourceType.equals(sourceType.getCode())) {
                strSourceCaption = sourceType.getCaption();
                break;
            }
        }
        return strSourceCaption;
    }
}
