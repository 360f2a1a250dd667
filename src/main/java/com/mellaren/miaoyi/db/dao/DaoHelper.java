/*
 * Base for DAOs whose subclasses open a readable or writable database and release it through
 * closeDB.
 */
package com.mellaren.miaoyi.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO基类：打开可读/可写数据库，用完关闭
 */
public abstract class DaoHelper {

    public DaoHelper() {
    }

    /** 打开可读数据库 */
    public abstract void getReadableDB();

    /** 打开可写数据库 */
    public abstract void getWriteableDB();

    /**
     * 关闭游标和数据库，两者都可以为null
     */
    public void closeDB(Cursor cursor, SQLiteDatabase db) {
        // The isClosed and isOpen checks make closeDB skip objects that are already closed, so it
        // may be called more than once.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
