/*
 * Pairs a token string with a UserInfoEntity user record; unlike the neighbouring models it does
 * not implement Serializable.
 */
package com.mellaren.miaoyi.model;

public class UserTokenEntity {

    private String token;
    private UserInfoEntity user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfoEntity getUser() {
        return user;
    }

    public void setUser(UserInfoEntity user) {
        this.user = user;
    }
}
