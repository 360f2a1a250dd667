/*
 * Serializable data holder for one department entry in search results: an integer id plus
 * level-one and level-two department name strings, read and written through plain getters and
 * setters.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

public class SearchDeptEntity implements Serializable {
    private int id;
    private String lv1DepName;
    private String lv2DepName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLv1DepName() {
        return lv1DepName;
    }

    public void setLv1DepName(String lv1DepName) {
        this.lv1DepName = lv1DepName;
    }

    public String getLv2DepName() {
        return lv2DepName;
    }

    public void setLv2DepName(String lv2DepName) {
        this.lv2DepName = lv2DepName;
    }


}
