package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions (outside code, not served by any registry).
 */
public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
