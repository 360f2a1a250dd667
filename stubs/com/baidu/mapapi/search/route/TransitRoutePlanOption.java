package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's TransitRoutePlanOption (outside code, not served by any registry).
 */
public class TransitRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;

    public TransitRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }

    public String mCityName;

    public TransitRoutePlanOption city(String city) {
        mCityName = city;
        return this;
    }
}
