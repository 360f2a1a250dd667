package com.mellaren.miaoyi.model;

import java.io.Serializable;

/**
 * A home-page banner: the image to show and the page it opens (empty when not clickable).
 */
public class BannerEntity implements Serializable {
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
