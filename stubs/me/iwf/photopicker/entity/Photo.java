package me.iwf.photopicker.entity;

import java.io.Serializable;

/**
 * Stand-in for the photo picker library's Photo (me.iwf.photopicker; outside code, not served by any
 * registry): one picked image file.
 */
public class Photo implements Serializable {
    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
