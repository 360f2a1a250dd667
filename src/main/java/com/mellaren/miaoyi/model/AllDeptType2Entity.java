package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A first-level department type (lv1) with its second-level types (lv2).
 */
public class AllDeptType2Entity implements Serializable {
    private String lv1;
    private List<SecondDeptEntity> lv2 = new ArrayList<>();

    public String getLv1() {
        return lv1;
    }

    public void setLv1(String lv1) {
        this.lv1 = lv1;
    }

    public List<SecondDeptEntity> getLv2() {
        return lv2;
    }

    public void setLv2(List<SecondDeptEntity> lv2) {
        this.lv2 = lv2;
    }

    /**
     * A second-level department type: its id (the depTypeId of doctor queries) and its name.
     * Static, so lists of it are also parsed on their own.
     */
    public static class SecondDeptEntity implements Serializable {
        private int id;
        private String lv2;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLv2() {
            return lv2;
        }

        public void setLv2(String lv2) {
            this.lv2 = lv2;
        }
    }
}
