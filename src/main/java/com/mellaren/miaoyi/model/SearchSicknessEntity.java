/*
 * Serializable data holder for one disease found by a search: its name and the level-one and
 * level-two department names it falls under, with plain getters and setters.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

public class SearchSicknessEntity implements Serializable {
    private String name;
    private String lv1DepName;
    private String lv2DepName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
