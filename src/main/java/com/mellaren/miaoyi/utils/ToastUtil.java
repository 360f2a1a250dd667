/*
 * Shows short Toast messages at fixed placements: centre shifted up, top shifted down, or the
 * default position. It also has network-error shortcuts that read R.string.network_error, and a
 * variant that hides the keyboard first and chooses the placement from a position code.
 */
package com.mellaren.miaoyi.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mellaren.miaoyi.R;

public class ToastUtil {
	/**
	 * Overwritten by each show call with the Toast just created.
	 */
	private static Toast toast = null;
	
	/**
	 * Position codes for showToastCloseKeyboard; any other value except -1 is treated as bottom.
	 */
	public static final int TOP = 1;
	public static final int CENTER = 2;
	public static final int BOTTOM = 3;
	/**
	 * 页面中央显示消息
	 * @param context
	 * @param content
	 */
	public static void showToastInCenter(Context context, String content){
		// makeText is given the application context rather than the passed context.
		toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
		// A negative y offset moves the centred toast 100 pixels up.
		toast.setGravity(Gravity.CENTER, 0, -100);//居中显示，并向上偏移
		toast.show();
	}
	
	/**
	 * 页面头部显示消息
	 * @param context
	 * @param content
	 */
	public static void showToastInTop(Context context, String content){
		toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 60);//让toast显示在顶部
		toast.show();
	}
	
	/***
	 * 普通Toast，Toast.LENGTH_SHORT
	 */
	public static void showNormalToast(Context context, String content){
		toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 显示网络错误信息
	 */
	public static void showNetworkError(Context context) {
		// The string is resolved from the caller's context before that context is passed on.
		showNormalToast(context.getApplicationContext(), context.getString(R.string.network_error));
	}
	
	/**
	 * 居中显示网络错误信息
	 */
	public static void showNetworkErrorInCenter(Context context) {
		showToastInCenter(context.getApplicationContext(), context.getString(R.string.network_error));
	}
	
	/**
	 * 居上显示网络错误信息
	 */
	public static void showNetworkErrorInTop(Context context) {
		showToastInTop(context.getApplicationContext(), context.getString(R.string.network_error));
	}
	
	/**
	 * 显示Toast同时关闭键盘
	 * @param context
	 * @param content
	 * @param view
	 * @param position
	 */
	public static void showToastCloseKeyboard(Context context, String content, View view, int position){
		// The keyboard is hidden before the toast is shown.
		KeyboardUtil.HideKeyboard(view);
		toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
		int gravity;
		if(position == TOP){
			gravity = Gravity.TOP;
		}else if(position == CENTER){
			gravity = Gravity.CENTER;
		}else{
			// Any position other than TOP or CENTER falls through to BOTTOM with offset 0. For
			// example, 3 gives Gravity.BOTTOM, 0.
			gravity = Gravity.BOTTOM;
		}
		int yOffset;
		if(position == TOP){
			yOffset = 60;
		}else if(position == CENTER){
			yOffset = -100;
		}else{
			yOffset = 0;
		}
		// Position -1 skips setGravity and leaves the toast at the system's default placement.
		if(-1 != position) toast.setGravity(gravity, 0, yOffset);
		toast.show();
	}
}
