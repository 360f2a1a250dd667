/*
 * Serializable record of the signed-in user: token, phone and the linked patient, which starts as
 * null.
 */
package com.mellaren.miaoyi.model;

import android.text.TextUtils;

import java.io.Serializable;

public class UserEntity implements Serializable{
    private String token;
    private String phone;
    private PatientEntity patient = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public PatientEntity getPatient() {
        return patient;
    }

    public void setPatient(PatientEntity patient) {
        this.patient = patient;
    }
    /**
     * Prefers the patient's real name; otherwise it masks the patient's phone, keeping characters
     * 0–2 and everything from index 7 on, so "12345678901" becomes "123****8901". Returns null
     * when both are empty; patient must be set and the phone must be at least 7 characters long.
     */
    public String getNickName(){
        String strNickname = null;
        if(!TextUtils.isEmpty(patient.getRealName())){
            strNickname = patient.getRealName();
        }else if(!TextUtils.isEmpty(patient.getPhone())){
            String strPhone = patient.getPhone();
            strNickname = strPhone.substring(0,3) + "****" + strPhone.substring(7);
        }
        return strNickname;
    }
}
