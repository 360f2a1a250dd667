/*
 * Persists app data in SharedPreferences, using one preferences file per key constant, with each
 * file holding a single string entry of the same name. Objects are Java-serialized, Base64-encoded
 * and stored with commit; reads decode and deserialize them, and swallow any failure by returning
 * a default (null, an empty list, a new entity or ""). saveJsonData and getJsonData store JSON
 * text the same way, and the hospital list and temp token are parsed from it with fastjson.
 * initSharedPreferences must run before any other method, since every call goes through the static
 * context.
 */
package com.mellaren.miaoyi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mellaren.miaoyi.model.BaiduLocEntity;
import com.mellaren.miaoyi.model.ConfigEntity;
import com.mellaren.miaoyi.model.HospitalCategoryEntity;
import com.mellaren.miaoyi.model.PatientEntity;
import com.mellaren.miaoyi.model.TempTokenEntity;
import com.mellaren.miaoyi.model.UserEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class SharedPrefUtil {
	/**
	 * Set only by initSharedPreferences; every other method dereferences it, so calling them first
	 * throws NullPointerException.
	 */
	private static Context mContext;

	/**
	 * The public keys double as both file name and entry name when passed to saveJsonData,
	 * getJsonData or clearJsonData.
	 */
	public static final String ALLHOSPITAL = "allHospital";// 所有医院列表
	public static final String BANNER = "banner";
	public static final String COMMON_DEPTS = "common_depts";// 常用科室
	public static final String ALLDEPT_NEW = "alldept_new";// 所有科室列表
	/**
	 * File holding the isRemind flag.
	 */
	private static final String COMMON = "common";// 通用化
	private static final String USERINFO = "userinfo";// 个人信息
	private static final String PATIENTS = "patients";// 我的就诊人
	private static final String SEARCH_HISTORY = "search_history";// 搜索历史
	private static final String BAIDULOC = "baidu_loc";// 百度定位
	private static final String CONFIG = "config";// 配置信息
	public static final String HOT = "hot";// 热门搜索
	public static final String VERSION = "version";// 版本号
	public static final String TEMP_TOKEN = "temp_token";//临时token

	public static void initSharedPreferences(Context context) {
		mContext = context;
	}

	/**
	 * 删除新版本改变了的数据
	 */
	public static void clearForNewVersionChanges(){
		// Each named file is wiped whole; afterwards getJsonData returns "" for these keys until
		// they are saved again.
		clearJsonData(VERSION);
		clearJsonData(ALLDEPT_NEW);
		clearJsonData(ALLHOSPITAL);
		clearJsonData(HOT);
		clearJsonData(TEMP_TOKEN);
	}
	
	/**
	 * 提醒
	 * 
	 * @param isRemind
	 *            true 提醒 false 不提醒
	 */
	public static void saveRemindState(boolean isRemind) {
		SharedPreferences sp = mContext.getSharedPreferences(COMMON,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isRemind", isRemind);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 获取提醒状态
	 * 
	 * @return
	 */
	public static Boolean getRemindState() {
		SharedPreferences sp = mContext.getSharedPreferences(COMMON,
				Context.MODE_PRIVATE);
		// Defaults to true when nothing has been saved.
		return sp.getBoolean("isRemind", true);
	}

	/**
	 * 保存配置信息
	 * 
	 * @param configEntity
	 */
	public static void saveConfigInfo(ConfigEntity configEntity) {
		SharedPreferences preferences = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		// SharedPreferences stores only primitives and strings, so the object is serialized to
		// bytes and then Base64-encoded into a String.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// If ConfigEntity or one of its fields is not Serializable, this throws, the catch
			// logs it, and nothing is stored.
			oos.writeObject(configEntity);

			String base64String = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(CONFIG, base64String);
			editor.commit();

			oos.close();
			LogUtils.i("ok", "配置信息存储成功");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("no", "配置信息存储失败");
		}

	}

	/**
	 * 获取配置信息
	 * 
	 * @return
	 */
	public static ConfigEntity getConfigInfo() {
		ConfigEntity configEntity = null;
		SharedPreferences prefs = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		// With nothing stored this is "", which decodes to an empty array. ObjectInputStream then
		// throws EOFException, which is caught, so the method returns null.
		String storedBase64 = prefs.getString(CONFIG, "");

		byte[] base64 = Base64.decodeBase64(storedBase64.getBytes());

		// Base64解码
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			configEntity = (ConfigEntity) bis.readObject();

			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return configEntity;
	}

	/**
	 * 清除配置信息
	 */
	public static void clearConfigInfo() {
		SharedPreferences preferences = mContext.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		// clear() removes every entry in the config file, not just the CONFIG key.
		preferences.edit().clear().commit();
	}

	/**
	 * 保存用户信息
	 * 
	 * @param userEntity
	 */
	public static void saveUserInfo(UserEntity userEntity) {
		SharedPreferences preferences = mContext.getSharedPreferences(USERINFO,
				Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(userEntity);

			String base64String = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(USERINFO, base64String);
			editor.commit();

			oos.close();
			LogUtils.i("ok", "登录存储成功");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("no", "登录存储失败");
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public static UserEntity getUserInfo() {
		UserEntity userEntity = null;
		SharedPreferences prefs = mContext.getSharedPreferences(USERINFO,
				Context.MODE_PRIVATE);
		String storedBase64 = prefs.getString(USERINFO, "");

		byte[] base64 = Base64.decodeBase64(storedBase64.getBytes());

		// Base64解码
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			userEntity = (UserEntity) bis.readObject();

			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userEntity;
	}

	/**
	 * 清除用户信息
	 */
	public static void clearUserInfo() {
		SharedPreferences preferences = mContext.getSharedPreferences(USERINFO,
				Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}

	/**
	 * 判断token是否为空
	 * 
	 * @return
	 */
	public static boolean isTokenEmpty() {
		// A missing user counts as an empty token; otherwise the token is checked. getUserInfo
		// deserializes the stored object twice here.
		return getUserInfo() == null ? true : TextUtils.isEmpty(getUserInfo()
				.getToken());
	}

	/**
	 * 保存百度定位信息
	 * 
	 * @param baiduLocEntity
	 */
	public static void saveBaiduLoc(BaiduLocEntity baiduLocEntity) {
		SharedPreferences preferences = mContext.getSharedPreferences(BAIDULOC,
				Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(baiduLocEntity);

			String base64String = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(BAIDULOC, base64String);
			editor.commit();

			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取百度定位信息
	 * 
	 * @return
	 */
	public static BaiduLocEntity getBaiduLoc() {
		// Unlike getUserInfo, this returns a fresh BaiduLocEntity rather than null when nothing is
		// stored or reading fails, because the assignment below only happens on success.
		BaiduLocEntity baiduLocEntity = new BaiduLocEntity();
		SharedPreferences prefs = mContext.getSharedPreferences(BAIDULOC,
				Context.MODE_PRIVATE);
		String storedBase64 = prefs.getString(BAIDULOC, "");

		byte[] base64 = Base64.decodeBase64(storedBase64.getBytes());

		// Base64解码
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			baiduLocEntity = (BaiduLocEntity) bis.readObject();

			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return baiduLocEntity;
	}

	/**
	 * 清除百度定位信息
	 */
	public static void clearBaiduLoc() {
		SharedPreferences preferences = mContext.getSharedPreferences(BAIDULOC,
				Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}

	/**
	 * 保存搜索记录
	 * 
	 * @param listHistory
	 */
	public static void saveSearchHistory(List<String> listHistory) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				SEARCH_HISTORY, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(listHistory);

			String base64String = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(SEARCH_HISTORY, base64String);
			editor.commit();

			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取搜索记录
	 * 
	 * @return
	 */
	public static List<String> getSearchHistory() {
		// Defaults to an empty mutable list, so callers such as addToHistory can add to it
		// directly.
		List<String> listHistory = new ArrayList<String>();
		SharedPreferences prefs = mContext.getSharedPreferences(SEARCH_HISTORY,
				Context.MODE_PRIVATE);
		String storedBase64 = prefs.getString(SEARCH_HISTORY, "");

		byte[] base64 = Base64.decodeBase64(storedBase64.getBytes());

		// Base64解码
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			// Unchecked cast: the element type is not verified, so a stored list of another type
			// only fails later when elements are used.
			listHistory = (List<String>) bis.readObject();

			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listHistory;
	}

	/**
	 * 清除历史记录
	 */
	public static void clearHistory() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				SEARCH_HISTORY, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}

	/**
	 * 添加历史 如果不存在的话就添加
	 * 
	 * @param searchKeywords
	 */
	public static void addToHistory(String searchKeywords) {
		List<String> histories = getSearchHistory();
		// Null or empty keywords are ignored, and existing ones are neither re-added nor moved.
		// For example, [a, b] plus "a" stays [a, b], while plus "c" becomes [a, b, c].
		if (!TextUtils.isEmpty(searchKeywords) && !histories.contains(searchKeywords)) {
			histories.add(searchKeywords);
			// The whole list is re-serialized and rewritten on every addition.
			saveSearchHistory(histories);
		}
	}

	/**
	 * 保存我的就诊人信息
	 * 
	 * @param listPatients
	 */
	public static void savePatients(List<PatientEntity> listPatients) {
		SharedPreferences preferences = mContext.getSharedPreferences(PATIENTS,
				Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(listPatients);

			String base64String = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PATIENTS, base64String);
			editor.commit();

			oos.close();
			LogUtils.i("ok", "我的就诊人存储成功");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("no", "我的就诊人存储失败");
		}
	}

	/**
	 * 获取我的就诊人
	 * 
	 * @return
	 */
	public static List<PatientEntity> getPatients() {
		// Returns an empty list, not null, when no patients are stored or decoding fails.
		List<PatientEntity> listPatients = new ArrayList<PatientEntity>();
		SharedPreferences prefs = mContext.getSharedPreferences(PATIENTS,
				Context.MODE_PRIVATE);
		String storedBase64 = prefs.getString(PATIENTS, "");

		byte[] base64 = Base64.decodeBase64(storedBase64.getBytes());

		// Base64解码
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			listPatients = (List<PatientEntity>) bis.readObject();

			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listPatients;
	}

	/**
	 * 清除所有就诊人
	 */
	public static void clearPatients() {
		SharedPreferences preferences = mContext.getSharedPreferences(PATIENTS,
				Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
	
	/**
	 * 获取临时用户token
	 * @return
	 */
	public static String getTempToken() {
		TempTokenEntity tempTokenEntity;
		// With no cached JSON, the result is whatever a freshly constructed TempTokenEntity
		// returns from getTempUserToken. The cache is read and deserialized twice.
		if (TextUtils.isEmpty(getJsonData(TEMP_TOKEN))) {
			tempTokenEntity = new TempTokenEntity();
		} else {
			// Malformed JSON makes fastjson throw, and nothing here catches it.
			tempTokenEntity = JSON.parseObject(getJsonData(TEMP_TOKEN),
					TempTokenEntity.class);
		}
		return tempTokenEntity.getTempUserToken();
	}
	
	/**
	 * 判断临时token是否为空
	 * 
	 * @return
	 */
	public static boolean isTempTokenEmpty() {
		TempTokenEntity tempTokenEntity;
		if (TextUtils.isEmpty(getJsonData(TEMP_TOKEN))) {
			tempTokenEntity = new TempTokenEntity();
		} else {
			tempTokenEntity = JSON.parseObject(getJsonData(TEMP_TOKEN),
					TempTokenEntity.class);
		}
		// Same parsing as getTempToken, reduced to an emptiness check.
		return TextUtils.isEmpty(tempTokenEntity.getTempUserToken());
	}
	
	public static void saveJsonData(String sharedPreXmlName, String jsonString) {
		SharedPreferences preferences = mContext.getSharedPreferences(sharedPreXmlName,
				Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The JSON is stored as a serialized String object, not as raw text, so only
			// getJsonData can read it back.
			oos.writeObject(jsonString);

			String base64String = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(sharedPreXmlName, base64String);
			editor.commit();

			oos.close();
			LogUtils.i("ok", sharedPreXmlName+"存储成功");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("no", sharedPreXmlName+"存储失败");
		}
	}
	
	/**
	 * Returns "" when nothing is stored, when decoding fails, or when the stored object is not a
	 * String (the ClassCastException is caught before assignment).
	 */
	public static String getJsonData(String sharedPreXmlName) {
		String jsonString = "";
		SharedPreferences prefs = mContext.getSharedPreferences(sharedPreXmlName,
				Context.MODE_PRIVATE);
		String storedBase64 = prefs.getString(sharedPreXmlName, "");

		byte[] base64 = Base64.decodeBase64(storedBase64.getBytes());

		// Base64解码
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			jsonString = (String) bis.readObject();

			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonString;
	}

	/**
	 * 删除本地缓存
	 * @param sharedPreXmlName
	 */
	public static void clearJsonData(String sharedPreXmlName) {
		// Clears the entire preferences file with that name.
		SharedPreferences preferences = mContext.getSharedPreferences(sharedPreXmlName,
				Context.MODE_PRIVATE);
		preferences.edit().clear().commit();

	}

	/**
	 * 所有医院列表（按地区分组），读自ALLHOSPITAL的json缓存；没有缓存时为null
	 */
	public static List<HospitalCategoryEntity> getAllHospital() {
		String json = getJsonData(ALLHOSPITAL);
		// Callers must check for null, which means no cache rather than an empty list.
		return TextUtils.isEmpty(json) ? null : JSON.parseArray(json, HospitalCategoryEntity.class);
	}

	/**
	 * 保存所有医院列表到ALLHOSPITAL的json缓存（连同各医院缓存的科室）
	 */
	public static void saveAllHospital(List<HospitalCategoryEntity> listHospitalCategory) {
		// The list is serialized with fastjson and then stored through saveJsonData's Base64 path.
		saveJsonData(ALLHOSPITAL, JSON.toJSONString(listHospitalCategory));
	}

	public static void clearAllHospital() {
		clearJsonData(ALLHOSPITAL);
	}
}
