package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's WalkingRoutePlanOption (outside code, not served by any registry).
 */
public class WalkingRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;

    public WalkingRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }
}
