package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

/**
 * Stand-in for the Baidu map SDK's WalkingRouteLine (outside code, not served by any registry).
 */
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    public static class WalkingStep extends RouteStep {
        WalkingStep(RouteNode entrance, RouteNode exit, String instructions, int distance, int duration) {
            super(entrance, exit, instructions, distance, duration);
        }
    }

    WalkingRouteLine(WalkingStep step) {
        addStep(step);
    }
}
