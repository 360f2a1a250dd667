package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A doctor with the hospital department he works in and, in list queries, his bookable sources.
 * rank is the display text of the title, e.g. "主任医师".
 */
public class DoctorEntity implements Serializable {
    private int id;
    private String name;
    private String rank;
    private String description;
    private String specialty;
    private boolean hasSource;
    private DepartmentEntity department;
    private List<SourceEntity> sources = new ArrayList<>();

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

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public boolean isHasSource() {
        return hasSource;
    }

    public void setHasSource(boolean hasSource) {
        this.hasSource = hasSource;
    }

    public DepartmentEntity getDepartment() {
        return department;
    }

    public void setDepartment(DepartmentEntity department) {
        this.department = department;
    }

    public List<SourceEntity> getSources() {
        return sources;
    }

    public void setSources(List<SourceEntity> sources) {
        this.sources = sources;
    }

    /**
     * Name and title separated by two spaces, e.g. "王医生  主任医师", as the doctor lists show
     * them.
     */
    public String getDoctorInfo() {
        return name + "  " + rank;
    }

    /**
     * Label for the source flag: "有号" when the doctor has a bookable source, otherwise "无号".
     */
    public String getHasSourceString() {
        return hasSource ? "有号" : "无号";
    }

    /**
     * The hospital department: its names as the hospital writes them (rawLv1Name, rawLv2Name),
     * the standard second-level name (lv2Name) and the hospital.
     */
    public static class DepartmentEntity implements Serializable {
        private String rawLv1Name;
        private String rawLv2Name;
        private String lv2Name;
        private HospitalEntity hospital;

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

        public String getLv2Name() {
            return lv2Name;
        }

        public void setLv2Name(String lv2Name) {
            this.lv2Name = lv2Name;
        }

        public HospitalEntity getHospital() {
            return hospital;
        }

        public void setHospital(HospitalEntity hospital) {
            this.hospital = hospital;
        }
    }
}
