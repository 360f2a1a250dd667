/*
 * Serializable pair of a temporary user token string and a temporary user id, set and read through
 * plain accessors.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

public class TempTokenEntity implements Serializable {
    private String tempUserToken;
    private int tempUserId;

    public String getTempUserToken() {
        return tempUserToken;
    }

    public void setTempUserToken(String tempUserToken) {
        this.tempUserToken = tempUserToken;
    }

    public int getTempUserId() {
        return tempUserId;
    }

    public void setTempUserId(int tempUserId) {
        this.tempUserId = tempUserId;
    }
}
