/*
 * Holds one department entry with its doctor count, id, second-level name and earliest source
 * date, and formats the count for display.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

public class MyHospitalDeptItemEntity implements Serializable {
    private int deptId;
    private String doctorsAvailable;
    private String lv2Name;
    private String earliestSourceDate;

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public String getLv2Name() {
        return lv2Name;
    }

    public void setLv2Name(String lv2Name) {
        this.lv2Name = lv2Name;
    }

    public String getDoctorsAvailable() {
        return doctorsAvailable;
    }

    public void setDoctorsAvailable(String doctorsAvailable) {
        this.doctorsAvailable = doctorsAvailable;
    }

    public String getEarliestSourceDate() {
        return earliestSourceDate;
    }

    public void setEarliestSourceDate(String earliestSourceDate) {
        this.earliestSourceDate = earliestSourceDate;
    }

    /**
     * Parses doctorsAvailable as an int, so it must hold a decimal integer; null or other text
     * throws NumberFormatException. A positive count such as "3" gives "医生:3人", while 0 or a
     * negative count gives "暂无医生".
     */
    public String getDoctorNum() {
        int num = Integer.parseInt(doctorsAvailable);
        return num > 0 ? "医生:" + doctorsAvailable + "人" : "暂无医生";
    }
}
