/*
 * Callback contract through which a scrollable view reports its vertical scroll position, whether
 * a drag is in progress, and touch-down and touch-up or cancel events to a listener.
 */
package com.mellaren.miaoyi.ui.widget.observablelistview;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    void onDownMotionEvent();
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
