package com.mellaren.miaoyi.model;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * A hospital. `distance` is the server's distance in km from the position sent with the request
 * (0 when that position was unknown); longitude and latitude are boxed so that a missing
 * coordinate stays null. hospitalDepts is not from the server: the app caches the hospital's
 * departments in it.
 */
public class HospitalEntity implements Serializable {
    private int id;
    private String name;
    private int levelNum;
    private String insuranceType;
    private String imageUrl;
    private String address;
    private String website;
    private String phone;
    private String traffic;
    private Double longitude;
    private Double latitude;
    private String searchText;
    private String releaseTime;
    private int districtId;
    private DistrictEntity district;
    private double distance;
    private HospitalDeptsEntity hospitalDepts;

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

    public int getLevelNum() {
        return levelNum;
    }

    public void setLevelNum(int levelNum) {
        this.levelNum = levelNum;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public DistrictEntity getDistrict() {
        return district;
    }

    public void setDistrict(DistrictEntity district) {
        this.district = district;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public HospitalDeptsEntity getHospitalDepts() {
        return hospitalDepts;
    }

    public void setHospitalDepts(HospitalDeptsEntity hospitalDepts) {
        this.hospitalDepts = hospitalDepts;
    }

    /**
     * Level caption of levelNum from the cached config's hospitalLevel map, e.g. 31 -> "三级甲等".
     * Never null: "" when no config is cached yet or the map has no entry for levelNum.
     */
    public String getLevelString() {
        ConfigEntity configInfo = SharedPrefUtil.getConfigInfo();
        if (configInfo == null) {
            return "";
        }
        String strLevel = JSON.parseObject(configInfo.getJbHospitalLevel()).getString(String.valueOf(levelNum));
        return strLevel == null ? "" : strLevel;
    }

    /**
     * Badge colour of levelNum ("#RRGGBB") from the cached config's hospitalLevelColor map; ""
     * when no config is cached yet or the map has no entry for levelNum.
     */
    public String getLevelColor() {
        ConfigEntity configInfo = SharedPrefUtil.getConfigInfo();
        if (configInfo == null) {
            return "";
        }
        String strColor = JSON.parseObject(configInfo.getJbHospitalLevelColor()).getString(String.valueOf(levelNum));
        return strColor == null ? "" : strColor;
    }

    /**
     * The server's distance as text: under 1 km in metres ("850m"), otherwise in km with one
     * decimal ("3.2km").
     */
    public String getDisString() {
        return formatKm(distance);
    }

    /**
     * Distance computed on the device from the stored location to this hospital's coordinates, as
     * getDisString formats it. "未知" when the hospital has no coordinates or no location has been
     * stored yet (both coordinates 0).
     */
    public String getFormatDistance() {
        BaiduLocEntity baiduLoc = SharedPrefUtil.getBaiduLoc();
        if (longitude == null || latitude == null
                || (baiduLoc.getLongitude() == 0 && baiduLoc.getLatitude() == 0)) {
            return "未知";
        }
        // 球面距离（半正矢公式），地球半径取6371km
        double lat1 = Math.toRadians(baiduLoc.getLatitude());
        double lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(longitude - baiduLoc.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return formatKm(km);
    }

    private static String formatKm(double km) {
        if (km < 1) {
            return Math.round(km * 1000) + "m";
        }
        return new DecimalFormat("0.0").format(km) + "km";
    }
}
