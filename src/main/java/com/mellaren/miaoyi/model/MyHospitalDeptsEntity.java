package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A hospital's departments grouped under one first-level name. The second-level list starts
 * empty, so items can be added to a new instance.
 */
public class MyHospitalDeptsEntity implements Serializable {
    private String lv1Name;
    private List<MyHospitalDeptItemEntity> listLv2 = new ArrayList<>();

    public String getLv1Name() {
        return lv1Name;
    }

    public void setLv1Name(String lv1Name) {
        this.lv1Name = lv1Name;
    }

    public List<MyHospitalDeptItemEntity> getListLv2() {
        return listLv2;
    }
}
