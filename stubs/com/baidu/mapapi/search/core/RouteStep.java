package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK's RouteStep (outside code, not served by any registry): one leg of
 * a route, from its entrance to its exit, with distance in metres and duration in seconds.
 */
public class RouteStep {
    protected RouteNode entrance;
    protected RouteNode exit;
    protected String instructions;
    protected int distance;
    protected int duration;

    protected RouteStep(RouteNode entrance, RouteNode exit, String instructions, int distance, int duration) {
        this.entrance = entrance;
        this.exit = exit;
        this.instructions = instructions;
        this.distance = distance;
        this.duration = duration;
    }

    public RouteNode getEntrance() {
        return entrance;
    }

    public RouteNode getExit() {
        return exit;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
