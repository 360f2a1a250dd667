/*
 * Bean for one district as the server sends it, with a numeric id and a name; HospitalEntity keeps
 * one as its district.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

/**
 * A district (区县) a hospital belongs to.
 */
public class DistrictEntity implements Serializable {
    private int id;
    private String name;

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
}
