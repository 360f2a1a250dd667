/*
 * Keeps the local list of booked appointments that carry a reminder alarm, one row per user and
 * order. Each row holds the whole OrderEntity as Java-serialized bytes in Base64 text, beside its
 * user id, order id and formatted date. Inserting a row may schedule an alarm through OrderUtil,
 * and deleting a row cancels its alarm. Loading the current patient's rows prunes the ones whose
 * time has passed. Each public method fills the shared db field through getWriteableDB or
 * getReadableDB before use, then hands it to closeDB in a finally block.
 */
package com.mellaren.miaoyi.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellaren.miaoyi.db.DBHelper;
import com.mellaren.miaoyi.model.ClockOrderEntity;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.model.OrderUtil;
import com.mellaren.miaoyi.model.UserEntity;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * 已预约闹钟数据库
 */
public class ClockOrderDao extends DaoHelper {

	private static ClockOrderDao instance = null;
	private Context mContext;
	/**
	 * Shared handle set by getReadableDB or getWriteableDB at the start of each operation; every
	 * query in the class reads it, so it must be set before use.
	 */
	private SQLiteDatabase db;

	public static final String ID = "_id";
	public static final String USER_ID = "user_id";
	public static final String ORDER_ID = "order_id";
	public static final String ORDER_DATE = "date";
	public static final String BASE64_ORDERINFO = "Base64OrderInfo";

	public static final String TB_NAME = "clock_order";
	/**
	 * The table has no unique constraint on user_id and order_id; insertClockOrder keeps one row
	 * per pair by querying before it inserts.
	 */
	public static final String CREATE_TABLE_CLOCKORDER = "create table if not exists " + TB_NAME + "(" + ID + " integer primary key autoincrement,"
			+ USER_ID + " int," + ORDER_ID + " int," + ORDER_DATE + " date," + BASE64_ORDERINFO + " text)";

	private ClockOrderDao(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Builds the single instance lazily; a Context passed after the first call is ignored.
	 */
	public static ClockOrderDao getInstance(Context context) {
		if (instance == null) {
			instance = new ClockOrderDao(context);
		}

		return instance;
	}

	/**
	 * 向表中插入一条数据
	 * @param orderEntity
	 * @return
	 */
	public int insertClockOrder(OrderEntity orderEntity) {
		getWriteableDB();

		int mId = -1;

		// Looks for a row with the same user id and order id; if one exists the method closes up
		// and returns -1 without inserting or scheduling an alarm.
		Cursor checkCursor = db.rawQuery("select * from " + TB_NAME + " where " + USER_ID + "=" + orderEntity.getUserId() + " and " + ORDER_ID + "="
				+ orderEntity.getId(), null);

		if (checkCursor.getCount() > 0) {
			// 该就诊人的单子已经存在了
			closeDB(checkCursor, db);
			return mId;
		}

		try {
			ContentValues values = new ContentValues();
			values.put(USER_ID, orderEntity.getUserId());
			values.put(ORDER_ID, orderEntity.getId());
			// The date column holds the appointment date formatted with CommonUtil.dateForYMD, and
			// selectAllClock sorts on it; a missing source snapshot throws here, is caught, and
			// leaves the result at -1.
			values.put(ORDER_DATE,
					CommonUtil.formatMsgTime(orderEntity.getSourceSnapshot().getSourceDate(), CommonUtil.dateForYMD));
			values.put(BASE64_ORDERINFO, saveOrderEntity(orderEntity));
			// SQLiteDatabase.insert returns the new row id, or -1 on error, narrowed here to int.
			mId = (int) db.insert(TB_NAME, null, values);

			LogUtils.d("clockState", SharedPrefUtil.getRemindState() + ",");
			// The row is kept whether or not reminders are on; the alarm is only set when the
			// preference is on, at the time OrderUtil derives from the appointment date.
			if (SharedPrefUtil.getRemindState()) {
				OrderUtil.createAlarm(mContext, orderEntity,
						OrderUtil.getAlarmClockTime(orderEntity.getSourceSnapshot().getSourceDate()));
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("clockError", "fuck");
		} finally {
			closeDB(checkCursor, db);
		}

		return mId;
	}

	/**
	 * 根据id删除一条数据
	 * @param orderEntity
	 * @return
	 */
	public int deleteClockOrder(OrderEntity orderEntity) {
		getWriteableDB();

		int result = -1;
		try {
			// Result is the number of rows removed, 0 when none matched, or -1 if an exception is
			// thrown.
			result = db.delete(TB_NAME, USER_ID + "=? and " + ORDER_ID + "=?",
					new String[] { String.valueOf(orderEntity.getUserId()), String.valueOf(orderEntity.getId()) });

			// The alarm keyed by the order id is cancelled even when no row matched.
			OrderUtil.cancelAlarm(mContext, orderEntity.getId());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(null, db);
		}

		return result;
	}

	/**
	 * 检索表中所有的数据
	 * @return
	 */
	public List<ClockOrderEntity> selectAllClock() {
		List<ClockOrderEntity> listClock = new ArrayList<ClockOrderEntity>();

		// With no login token, or no patient on the stored user, an empty list is returned before
		// any database access.
		if (SharedPrefUtil.isTokenEmpty()) {
			return listClock;
		}

		if (SharedPrefUtil.getUserInfo().getPatient() == null) {
			return listClock;
		}

		getReadableDB();

		String sql = "select * from " + TB_NAME + " where " + USER_ID + "=" + SharedPrefUtil.getUserInfo().getPatient().getUserId() + " order by " + ORDER_DATE
				+ " asc";

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					OrderEntity orderEntity = getOrderEntity(cursor.getString(cursor.getColumnIndex(BASE64_ORDERINFO)));
					// A row that cannot be read back is skipped.
					if (orderEntity.getSourceSnapshot() == null) {
						continue;
					}
					// When OrderUtil.isBeforeOrderTime returns false for the snapshot's date and
					// getAMorPM value, the row and its alarm are removed through deleteClockOrder
					// and the order is left out of the result.
					if (!OrderUtil.isBeforeOrderTime(orderEntity.getSourceSnapshot().getSourceDate(), CommonUtil.dateForYMD, orderEntity.getSourceSnapshot()
							.getAMorPM())) {
						deleteClockOrder(orderEntity);
						continue;
					}

					int orderId = cursor.getInt(cursor.getColumnIndex(ORDER_ID));
					String orderDate = cursor.getString(cursor.getColumnIndex(ORDER_DATE));

					ClockOrderEntity clockOrderEntity = new ClockOrderEntity(orderId, orderDate, orderEntity);
					listClock.add(clockOrderEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, db);
		}

		return listClock;
	}

	/**
	 * 取消所有的就诊闹钟
	 */
	public void cancelAllClock() {

		// Cancels the alarms and deletes their rows, so the next load of the order list sets them
		// again. With no user stored (already logged out), every row goes.
		UserEntity userEntity = SharedPrefUtil.getUserInfo();
		if (userEntity != null && userEntity.getPatient() == null) {
			return;
		}

		getWriteableDB();

		// The same optional user filter drives both the select and the delete, so the alarms
		// cancelled match the rows removed.
		String sql = "select * from " + TB_NAME + (userEntity == null ? "" : " where " + USER_ID + "=?");
		String[] args = userEntity == null ? null : new String[] { String.valueOf(userEntity.getPatient().getUserId()) };

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, args);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					OrderEntity orderEntity = getOrderEntity(cursor.getString(cursor.getColumnIndex(BASE64_ORDERINFO)));
					OrderUtil.cancelAlarm(mContext, orderEntity.getId());
				}
			}
			// A null where clause makes delete remove every row in the table.
			db.delete(TB_NAME, userEntity == null ? null : USER_ID + "=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, db);
		}

	}

	/**
	 * 把订单信息序列化后用base64转换成字符串的形式
	 * @param orderEntity
	 * @return
	 */
	private String saveOrderEntity(OrderEntity orderEntity) {
		// Returns null when serialization fails, for example if the entity holds an object that is
		// not Serializable.
		String base64OrderInfo = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 创建对象输出流，并封装字节流
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// 写对象
			oos.writeObject(orderEntity);
			// 将字节数组转换为string
			base64OrderInfo = new String(Base64.encodeBase64(baos.toByteArray()));
			oos.close();
			LogUtils.i("ok", "版本信息存储成功");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("no", "版本信息存储失败");
		}
		return base64OrderInfo;
	}

	/**
	 * 将base64字符解码还原为订单信息
	 * @param base64String
	 */
	private OrderEntity getOrderEntity(String base64String) {
		// Starts from a new OrderEntity, so a decode or deserialization failure returns that blank
		// object rather than null.
		OrderEntity orderEntity = new OrderEntity();
		// 对base64格式的字符串进行解码
		byte[] base64Bytes = Base64.decodeBase64(base64String.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream bis;
		try {
			bis = new ObjectInputStream(bais);
			orderEntity = (OrderEntity) bis.readObject();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderEntity;
	}

	@Override
	public void getReadableDB() {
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
