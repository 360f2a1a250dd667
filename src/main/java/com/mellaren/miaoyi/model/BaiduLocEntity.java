package com.mellaren.miaoyi.model;

import java.io.Serializable;

/**
 * Last position reported by the location client, kept in preferences. A new entity holds 0.0 for
 * both coordinates and a null address until a fix is stored.
 */
public class BaiduLocEntity implements Serializable {
    private double longitude;
    private double latitude;
    private String address;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
