/*
 * Serializable version record read from the server: minimum and current version strings, a
 * currentVersionInfo string, a server number and a DbUpdateTime holding per-table update stamps.
 * WebServiceHelper compares a fresh copy with a cached one to decide which data to download again.
 */
package com.mellaren.miaoyi.model;

import java.io.Serializable;

public class VersionEntity implements Serializable {
    private String min;
    private String current;
    private String currentVersionInfo;
    private int server;
    private DbUpdateTime dbUpdateTime;


    /**
     * These defaults make a never-cached record compare lower than a server reply: server is -1
     * and both stamps are 0. With a server number of 0 and a hospital stamp of 5, both the config
     * and hospital downloads run.
     */
    public VersionEntity() {
        server = -1;
        dbUpdateTime = new DbUpdateTime();
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getCurrentVersionInfo() {
        return currentVersionInfo;
    }

    public void setCurrentVersionInfo(String currentVersionInfo) {
        this.currentVersionInfo = currentVersionInfo;
    }

    public int getServer() {
        return server;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public DbUpdateTime getDbUpdateTime() {
        return dbUpdateTime;
    }

    public void setDbUpdateTime(DbUpdateTime dbUpdateTime) {
        this.dbUpdateTime = dbUpdateTime;
    }

    /**
     * Holds long stamps for the department and hospital data; a larger value from the server marks
     * that table as changed.
     */
    public static class DbUpdateTime implements Serializable {
        private long department;
        private long hospital;

        public DbUpdateTime() {
            department = 0;
            hospital = 0;
        }

        public long getDepartment() {
            return department;
        }

        public void setDepartment(long department) {
            this.department = department;
        }

        public long getHospital() {
            return hospital;
        }

        public void setHospital(long hospital) {
            this.hospital = hospital;
        }
    }
}
