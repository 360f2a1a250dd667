package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One district with its hospitals, as listed by /districts. The hospital list starts empty, so
 * hospitals can be added to a new instance.
 */
public class HospitalCategoryEntity implements Serializable {
    private int id;
    private String name;
    private List<HospitalEntity> hospitals = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<HospitalEntity> getHospitals() {
        return hospitals;
    }

    public void setHospitals(List<HospitalEntity> hospitals) {
        this.hospitals = hospitals;
    }
}
