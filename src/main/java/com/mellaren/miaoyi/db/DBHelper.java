/*
 * Gives the app one shared SQLiteOpenHelper for miaoyi.db: getInstance builds it lazily under the
 * class lock, onCreate makes the three tables from the DAO SQL constants, and onUpgrade drops and
 * remakes them.
 */
package com.mellaren.miaoyi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellaren.miaoyi.db.dao.ClockOrderDao;
import com.mellaren.miaoyi.db.dao.DistrictDao;
import com.mellaren.miaoyi.db.dao.HospitalDao;

/**
 * 本地数据库：已预约闹钟、区域、医院
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "miaoyi.db";
    /**
     * Raising this number makes onUpgrade run, which deletes every stored row in all three tables.
     */
    private static final int DB_VERSION = 1;

    private static DBHelper instance = null;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived instance holds no Activity.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ClockOrderDao.CREATE_TABLE_CLOCKORDER);
        db.execSQL(DistrictDao.CREATE_TABLE_DISTRICT);
        db.execSQL(HospitalDao.CREATE_TABLE_HOSPITAL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + ClockOrderDao.TB_NAME);
        db.execSQL("drop table if exists " + DistrictDao.TB_NAME);
        db.execSQL("drop table if exists " + HospitalDao.TB_NAME);
        onCreate(db);
    }
}
