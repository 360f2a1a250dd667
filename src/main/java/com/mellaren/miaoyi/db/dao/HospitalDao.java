/*
 * Caches hospitals locally, one row per HospitalEntity with the entity's fields as columns. A list
 * of hospitals is written row by row, rows are deleted by matching hospital id, and the whole
 * table can be read back into new HospitalEntity objects. Every method first assigns the shared db
 * field with getWriteableDB or getReadableDB and hands it to closeDB in a finally block, so the
 * field is only valid between those calls.
 */
package com.mellaren.miaoyi.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellaren.miaoyi.db.DBHelper;
import com.mellaren.miaoyi.model.HospitalEntity;
import com.mellaren.miaoyi.utils.LogUtils;

import java.util.ArrayList;

/**
 * 医院信息数据库
 */
public class HospitalDao extends DaoHelper {

	private static HospitalDao instance = null;
	private Context mContext;
	/**
	 * Set by getReadableDB or getWriteableDB at the start of each method, and read by the queries
	 * that follow.
	 */
	private SQLiteDatabase db;

	/**
	 * Hospital id taken from the entity; the table's own key is the separate autoincrement _id.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String LEVELNUM = "levelNum";
	public static final String ADDRESS = "address";
	public static final String WEBSITE = "website";
	public static final String IMAGEURL = "imageUrl";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String SEARCHTEXT = "searchText";
	public static final String RELEASETIME = "releaseTime";
	public static final String DISTRICTID = "districtId";

	public static final String TB_NAME = "hospital";
	/**
	 * Coordinates are stored as double and release time as text; no column is unique, so repeated
	 * inserts of one hospital add duplicate rows.
	 */
	public static final String CREATE_TABLE_HOSPITAL = "create table if not exists " + TB_NAME + "(_id integer primary key autoincrement," + ID + " int,"
			+ NAME + " text," + LEVELNUM + " int," + ADDRESS + " text," + WEBSITE + " text," + IMAGEURL + " text," + LONGITUDE + " double," + LATITUDE + " double,"
			+ SEARCHTEXT + " text," + RELEASETIME + " text," + DISTRICTID + " int)";

	private HospitalDao(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Lazily builds one instance; only the first call's Context is kept.
	 */
	public static HospitalDao getInstance(Context context) {
		if (instance == null) {
			instance = new HospitalDao(context);
		}

		return instance;
	}

	/**
	 * 向表中插入数据
	 * @param listHospital
	 * @return
	 */
	public int insertHospital(ArrayList<HospitalEntity> listHospital) {
		// Returns the row id of the last row inserted, or -1 for an empty or null list or a failed
		// insert. There is no transaction, so an exception leaves earlier rows in place.
		getWriteableDB();

		int mId = -1;
		try {
			for (HospitalEntity hospitalEntity : listHospital) {
				ContentValues values = new ContentValues();
				values.put(ID, hospitalEntity.getId());
				values.put(NAME, hospitalEntity.getName());
				values.put(LEVELNUM, hospitalEntity.getLevelNum());
				values.put(ADDRESS, hospitalEntity.getAddress());
				values.put(WEBSITE, hospitalEntity.getWebsite());
				values.put(IMAGEURL, hospitalEntity.getImageUrl());
				// A null coordinate is left out of the values, so that column stays NULL in the
				// stored row.
				if (hospitalEntity.getLongitude() != null) {
					values.put(LONGITUDE, hospitalEntity.getLongitude());
				}
				if (hospitalEntity.getLatitude() != null) {
					values.put(LATITUDE, hospitalEntity.getLatitude());
				}
				values.put(SEARCHTEXT, hospitalEntity.getSearchText());
				values.put(RELEASETIME, hospitalEntity.getReleaseTime());
				values.put(DISTRICTID, hospitalEntity.getDistrictId());

				mId = (int) db.insert(TB_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("dbHospitalInsertError", "db hospital insert fail");
			mId = -1;
		} finally {
			closeDB(null, db);
		}

		return mId;
	}

	/**
	 * 根据id删除一条数据
	 * @param hospitalEntity
	 * @return
	 */
	public int deleteHospital(HospitalEntity hospitalEntity) {
		getWriteableDB();

		int result = -1;
		try {
			// Deletes all rows with this hospital id and returns how many went, or -1 if an
			// exception is thrown.
			result = db.delete(TB_NAME, ID + "=?", new String[] { String.valueOf(hospitalEntity.getId()) });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("dbHospitalDeleteError", "db hospital delete fail");
		} finally {
			closeDB(null, db);
		}

		return result;
	}

	/**
	 * 检索表中所有的数据
	 * @return
	 */
	public ArrayList<HospitalEntity> selectAllHospital() {
		getReadableDB();

		ArrayList<HospitalEntity> listHospital = new ArrayList<HospitalEntity>();
		// Reads every row, with no filter or ordering.
		String sql = "select * from " + TB_NAME;

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, null);
			// An empty table yields an empty list rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(ID));
					String name = cursor.getString(cursor.getColumnIndex(NAME));
					String address = cursor.getString(cursor.getColumnIndex(ADDRESS));
					String website = cursor.getString(cursor.getColumnIndex(WEBSITE));
					String imageUrl = cursor.getString(cursor.getColumnIndex(IMAGEURL));
					int levelNum = cursor.getInt(cursor.getColumnIndex(LEVELNUM));
					// Cursor.getDouble returns a primitive, so a coordinate stored as NULL comes
					// back as a non-null Double; null does not survive the round trip.
					Double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
					Double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
					String searchText = cursor.getString(cursor.getColumnIndex(SEARCHTEXT));
					String releaseTime = cursor.getString(cursor.getColumnIndex(RELEASETIME));
					int districtId = cursor.getInt(cursor.getColumnIndex(DISTRICTID));

					HospitalEntity hospitalEntity = new HospitalEntity();
					hospitalEntity.setId(id);
					hospitalEntity.setName(name);
					hospitalEntity.setLevelNum(levelNum);
					hospitalEntity.setAddress(address);
					hospitalEntity.setWebsite(website);
					hospitalEntity.setImageUrl(imageUrl);
					hospitalEntity.setLongitude(longitude);
					hospitalEntity.setLatitude(latitude);
					hospitalEntity.setSearchText(searchText);
					hospitalEntity.setReleaseTime(releaseTime);
					hospitalEntity.setDistrictId(districtId);

					listHospital.add(hospitalEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("dbHospitalSelectError", "db hospital select fail");
		} finally {
			closeDB(cursor, db);
		}

		return listHospital;
	}

	@Override
	public void getReadableDB() {
		// Assigns the shared db field; closeDB below only forwards to DaoHelper.
		db = DBHelper.getInstance(mContext).getReadableDatabase();
	}

	@Override
	public void getWriteableDB() {
		db = DBHelper.getInstance(mContext).getWritableDatabase();
	}

	@Override
	public void closeDB(Cursor cursor, SQLiteDatabase db) {
		super.closeDB(cursor, db);
	}

}
