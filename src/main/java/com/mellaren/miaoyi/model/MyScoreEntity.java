package com.mellaren.miaoyi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's points (积分) and their history, newest first. history starts empty.
 */
public class MyScoreEntity implements Serializable {
    private int score;
    private List<HistoryEntity> history = new ArrayList<>();

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<HistoryEntity> getHistory() {
        return history;
    }

    public void setHistory(List<HistoryEntity> history) {
        this.history = history;
    }

    /**
     * One change of the points: delta (positive when earned), the reason, and when (ISO UTC).
     */
    public static class HistoryEntity implements Serializable {
        private int delta;
        private String reason;
        private String createdAt;

        public int getDelta() {
            return delta;
        }

        public void setDelta(int delta) {
            this.delta = delta;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }
    }
}
