/*
 * Caches districts locally as rows of district id and name, each with its own autoincrement _id.
 * One method writes a list of districts, one removes rows by district id, and one reads every row
 * back into new DistrictEntity objects. Each method sets the shared db field through
 * getWriteableDB or getReadableDB first and passes it to closeDB in a finally block.
 */
package com.mellaren.miaoyi.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellaren.miaoyi.db.DBHelper;
import com.mellaren.miaoyi.model.DistrictEntity;
import com.mellaren.miaoyi.utils.LogUtils;

import java.util.ArrayList;

/**
 * 医院区域数据库
 */
public class DistrictDao extends DaoHelper {

	private static DistrictDao instance = null;
	private Context mContext;
	private SQLiteDatabase db;

	/**
	 * District id taken from the entity, separate from the table's autoincrement _id column.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";

	public static final String TB_NAME = "district";
	/**
	 * The id column has no unique constraint, so inserting the same district twice yields two
	 * rows.
	 */
	public static final String CREATE_TABLE_DISTRICT = "create table if not exists " + TB_NAME + "(_id integer primary key autoincrement," + ID + " int,"
			+ NAME + " text)";

	private DistrictDao(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Builds the one instance lazily; a Context passed after the first call is ignored.
	 */
	public static DistrictDao getInstance(Context context) {
		if (instance == null) {
			instance = new DistrictDao(context);
		}

		return instance;
	}

	/**
	 * 向表中插入数据
	 * @param listDistrict
	 * @return
	 */
	public int insertDistrict(ArrayList<DistrictEntity> listDistrict) {
		// Returns the row id of the last insert only; an empty or null list or a failed insert
		// gives -1. Inserts are not wrapped in a transaction, so rows written before an exception
		// stay.
		getWriteableDB();

		int mId = -1;
		try {
			for (DistrictEntity districtModel : listDistrict) {
				ContentValues values = new ContentValues();
				values.put(ID, districtModel.getId());
				values.put(NAME, districtModel.getName());

				mId = (int) db.insert(TB_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("dbDistrictInsertError", "db district insert fail");
			mId = -1;
		} finally {
			closeDB(null, db);
		}

		return mId;
	}

	/**
	 * 根据id删除一条数据
	 * @param districtModel
	 * @return
	 */
	public int deleteDistrict(DistrictEntity districtModel) {
		getWriteableDB();

		int result = -1;
		try {
			// Removes every row carrying this district id, duplicates included, and returns the
			// count, or -1 if an exception is thrown.
			result = db.delete(TB_NAME, ID + "=?", new String[] { String.valueOf(districtModel.getId()) });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("dbDistrictDeleteError", "db district delete fail");
		} finally {
			closeDB(null, db);
		}

		return result;
	}

	/**
	 * 检索表中所有的数据
	 * @return
	 */
	public ArrayList<DistrictEntity> selectAllDistrict() {
		getReadableDB();

		ArrayList<DistrictEntity> listDistrict = new ArrayList<DistrictEntity>();
		// There is no order by clause, so rows come back in whatever order SQLite returns them.
		String sql = "select * from " + TB_NAME;

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, null);
			// An empty table gives an empty list, never null.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(ID));
					String name = cursor.getString(cursor.getColumnIndex(NAME));

					DistrictEntity districtModel = new DistrictEntity();
					districtModel.setId(id);
					districtModel.setName(name);

					listDistrict.add(districtModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("dbDistrictSelectError", "db district select fail");
		} finally {
			closeDB(cursor, db);
		}

		return listDistrict;
	}

	@Override
	public void getReadableDB() {
		// Assigns the shared db field that the query methods read.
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
