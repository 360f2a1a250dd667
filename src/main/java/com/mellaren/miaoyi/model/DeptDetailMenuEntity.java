package com.mellaren.miaoyi.model;

import java.io.Serializable;

/**
 * One item of a filter menu: its label and whether it is the checked one.
 */
public class DeptDetailMenuEntity implements Serializable {
    private String itemName;
    private boolean checked;

    public DeptDetailMenuEntity(String itemName, boolean checked) {
        this.itemName = itemName;
        this.checked = checked;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
