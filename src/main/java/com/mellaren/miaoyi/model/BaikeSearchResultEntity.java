package com.mellaren.miaoyi.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One encyclopedia search hit. index is the section it belongs to (condition, hospital, drug,
 * inspection, doctor, surgery); type and id address its detail page ("/{type}/{id}"); type is one
 * of doctor, hospital, drug, inspection, surgery, condition, disease, symptom. medicalTitle,
 * hospital and department are filled for doctors.
 */
public class BaikeSearchResultEntity implements Serializable {

    /**
     * The search server names the hit's index, type and id "_index", "_type" and "_id", as it
     * names the section's "_index" (BaikeSearchEntity); the plain names are accepted as well.
     */
    @JSONField(name = "_index", alternateNames = {"index"})
    private String index;

    @JSONField(name = "_type", alternateNames = {"type"})
    private String type;

    @JSONField(name = "_id", alternateNames = {"id"})
    private String id;

    private String name;
    private String medicalTitle;
    private String hospital;
    private String department;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMedicalTitle() {
        return medicalTitle;
    }

    public void setMedicalTitle(String medicalTitle) {
        this.medicalTitle = medicalTitle;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
