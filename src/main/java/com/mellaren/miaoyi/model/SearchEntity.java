/*
 * Serializable container for a search response that holds three lists: matching diseases, matching
 * departments (triage) and hospitals, each with a plain getter and setter.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchEntity implements Serializable {
    private List<SearchSicknessEntity> diseases;
    private List<SearchDeptEntity> triage;
    private List<HospitalEntity> hospitals;


    /**
     * All three lists start empty, so a caller can iterate or add to them before any setter runs;
     * a setter given null puts null back.
     */
    public SearchEntity() {
        diseases = new ArrayList<>();
        triage = new ArrayList<>();
        hospitals = new ArrayList<>();
    }

    public List<SearchSicknessEntity> getDiseases() {
        return diseases;
    }

    public void setDiseases(List<SearchSicknessEntity> diseases) {
        this.diseases = diseases;
    }

    public List<SearchDeptEntity> getTriage() {
        return triage;
    }

    public void setTriage(List<SearchDeptEntity> triage) {
        this.triage = triage;
    }

    public List<HospitalEntity> getHospitals() {
        return hospitals;
    }

    public void setHospitals(List<HospitalEntity> hospitals) {
        this.hospitals = hospitals;
    }
}
