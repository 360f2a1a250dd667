/*
 * Contract for a pull-to-zoom container whose root view is of type T. It exposes the root, zoom
 * and header views, reports the enabled, parallax, hidden-header and zooming states, and reads its
 * settings from a TypedArray of styled attributes.
 */
package com.mellaren.miaoyi.ui.widget.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 这是一个PullToZoome空间的接口类
 */
public interface IPullToZoom<T extends View> {
    public boolean isPullToZoomEnabled();

    public boolean isParallax();

    public void handleStyledAttributes(TypedArray a);

    public T getPullRootView();

    public View getZoomView();

    public View getHeaderView();

    public boolean isHideHeader();

    public boolean isZooming();
}
