package com.mellaren.miaoyi.model;

import java.io.Serializable;

/**
 * Filter of a doctor query: minimum hospital level, distance, and the date range as "yyyy-MM-dd"
 * (an empty dateTo means no upper bound).
 */
public class DoctorQueryEntity implements Serializable {
    private int level;
    private int distance;
    private String dateFrom;
    private String dateTo;

    public DoctorQueryEntity(int level, int distance, String dateFrom, String dateTo) {
        this.level = level;
        this.distance = distance;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public int getLevel() {
        return level;
    }

    public int getDistance() {
        return distance;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }
}
