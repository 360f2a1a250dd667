/*
 * Three scroll directions, handed to onUpOrCancelMotionEvent when a touch ends.
 */
package com.mellaren.miaoyi.ui.widget.observablelistview;

public enum ScrollState {
    STOP, UP, DOWN
}
