package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One section of the search result list: its header and its items. The items are of one kind per
 * section (SearchSicknessEntity, HospitalEntity or SearchDeptEntity); readers tell them apart with
 * instanceof.
 */
public class SearchHeaderListEntity implements Serializable {
    private String headerName;
    private List<?> listItem = new ArrayList<>();

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public List<?> getListItem() {
        return listItem;
    }

    public void setListItem(List<?> listItem) {
        this.listItem = listItem;
    }
}
