package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's RouteLine (outside code, not served by any registry): a route
 * from its starting node to its terminal, made of steps. Distance in metres, duration in seconds.
 */
public class RouteLine<T extends RouteStep> {
    private RouteNode starting;
    private RouteNode terminal;
    private final List<T> steps = new ArrayList<>();
    private int distance;
    private int duration;

    protected void addStep(T step) {
        if (steps.isEmpty()) {
            starting = step.getEntrance();
        }
        steps.add(step);
        terminal = step.getExit();
        distance += step.getDistance();
        duration += step.getDuration();
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
