/*
 * Contract for a scrollable view that reports to an ObservableScrollViewCallbacks listener, can
 * hand touch interception to a parent ViewGroup, and can be read or moved by its vertical scroll
 * offset.
 */
package com.mellaren.miaoyi.ui.widget.observablelistview;

import android.view.ViewGroup;

public interface Scrollable {
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup);
    public int getCurrentScrollY();
    public void scrollVerticallyTo(int y);
}
