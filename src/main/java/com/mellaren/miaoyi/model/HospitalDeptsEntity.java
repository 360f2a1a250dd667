/*
 * Models a hospital's department listing: an outer object with the hospital id, a district id and
 * a list of department items. Each item repeats the fields of ChooseHospitalDeptEntity. The list
 * starts empty, so it can be iterated before any data is set.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HospitalDeptsEntity implements Serializable {
    /**
     * The hospital id; each item keeps its own department id in HospitalDeptItemEntity.id.
     */
    private int id;
    private int districtId;
    /**
     * Replaced wholesale by setDepartments. getDepartments returns this live list, so edits made
     * through it change this object.
     */
    private List<HospitalDeptItemEntity> departments = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public List<HospitalDeptItemEntity> getDepartments() {
        return departments;
    }

    public void setDepartments(List<HospitalDeptItemEntity> departments) {
        this.departments = departments;
    }

    /**
     * One department, an element of the array GET /hospitals/{id}/departments answers. Static, so
     * that array is also parsed on its own.
     */
    public static class HospitalDeptItemEntity implements Serializable {
        private int id;

        private String rawLv1Name;
        private String rawLv2Name;
        /**
         * Text, as in ChooseHospitalDeptEntity, so it must be converted before numeric use.
         */
        private String doctorsAvailable;
        private String earliestSourceDate;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRawLv1Name() {
            return rawLv1Name;
        }

        public void setRawLv1Name(String rawLv1Name) {
            this.rawLv1Name = rawLv1Name;
        }

        public String getRawLv2Name() {
            return rawLv2Name;
        }

        public void setRawLv2Name(String rawLv2Name) {
            this.rawLv2Name = rawLv2Name;
        }

        public String getDoctorsAvailable() {
            return doctorsAvailable;
        }

        public void setDoctorsAvailable(String doctorsAvailable) {
            this.doctorsAvailable = doctorsAvailable;
        }

        public String getEarliestSourceDate() {
            return earliestSourceDate;
        }

        public void setEarliestSourceDate(String earliestSourceDate) {
            this.earliestSourceDate = earliestSourceDate;
        }
    }
}
