/*
 * Holds one section of search results parsed with fastjson: the index name, the total and page
 * counts, and a list of result items. It also has two getters that turn the index name into a
 * Chinese category label and a search-box hint.
 */
package com.mellaren.miaoyi.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaikeSearchEntity implements Serializable {

    /**
     * Bound to the JSON key "_index". Both label getters below call equals on this value, so it
     * must be non-null before they run.
     */
    @JSONField(name = "_index")
    private String index;

    private int total;

    private int totalPage;

    /**
     * Starts as an empty list, so getResult returns null only after setResult(null).
     */
    private List<BaikeSearchResultEntity> result = new ArrayList<>();

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BaikeSearchResultEntity> getResult() {
        return result;
    }

    public void setResult(List<BaikeSearchResultEntity> result) {
        this.result = result;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Maps the six known index values to category labels through a chained ternary; any other
     * value falls through to "其他".
     */
    public String getIndexChinese() {
        return index.equals("condition") ? "病症" :
                index.equals("hospital") ? "医院" :
                        index.equals("drug") ? "药品" :
                                index.equals("inspection") ? "检查" :
                                        index.equals("doctor") ? "医生" :
                                                index.equals("surgery") ? "手术" : "其他";
    }

    /**
     * Makes the same six-way match as getIndexChinese but yields hint text; an unknown index gets
     * the bare "搜索".
     */
    public String getSearchHint() {
        return index.equals("condition") ? "搜索病症" :
                index.equals("hospital") ? "搜索医院" :
                        index.equals("drug") ? "搜索药品" :
                                index.equals("inspection") ? "搜索检查" :
                                        index.equals("doctor") ? "搜索医生" :
                                                index.equals("surgery") ? "搜索手术" : "搜索";
    }
}
