/*
 * Serializable value object for one hospital department entry, with an id, two raw name levels, a
 * doctor-availability string and the earliest source date, reached through plain getters and
 * setters.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

public class ChooseHospitalDeptEntity implements Serializable {
    /**
     * Department id; stays 0 until set.
     */
    private int id;

    private String rawLv1Name;
    private String rawLv2Name;
    /**
     * Stored as text, not a number, so it must be parsed before any counting or comparison.
     */
    private String doctorsAvailable;
    private String earliestSourceDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRawLv1Name() {
        return rawLv1Name;
    }

    public void setRawLv1Name(String rawLv1Name) {
        this.rawLv1Name = rawLv1Name;
    }

    public String getRawLv2Name() {
        return rawLv2Name;
    }

    public void setRawLv2Name(String rawLv2Name) {
        this.rawLv2Name = rawLv2Name;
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
}
