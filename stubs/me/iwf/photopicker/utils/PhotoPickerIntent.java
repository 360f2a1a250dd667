package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * Stand-in for the photo picker library's PhotoPickerIntent (me.iwf.photopicker; outside code, not
 * served by any registry): the Intent that opens PhotoPickerActivity.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }
}
