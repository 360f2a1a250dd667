/*
 * Pulls phone numbers out of free text with regular expressions. parseTelNo returns every digit
 * run of at least three characters, parseTelNoToDail strips a number down to its digits for
 * dialling, and parsePhone returns the last run of eight or more digits and hyphens.
 */
package com.mellaren.miaoyi.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelNoUtil {
	
	//解析的号码最小位数
	private static final int MIN_TELNO_LEN = 3;
	
	/**
	 * 可能的分隔符序列
	 */
	public static final String[] phoneStrExtra = { " ", ",", "，", ";", "；", "、",
			"或", "\\n", "\\r" };
	
	/**
	 * 
	 * @param text
	 * @return 解析字符串中的多个电话号码
	 */
	public static List<String> parseTelNo(String text){
		List<String> telNo = new ArrayList<String>();
		if(null!=text && text.length()>0){
			// Matches an optional area-code part (digits in optional brackets, optional hyphen),
			// then hyphen-joined digit groups. For example, "(010)-12345678或139" yields
			// "(010)-12345678" and "139".
			Pattern p = Pattern.compile("(\\(?\\d+\\)?\\-?)?\\d+(\\-?\\d+)*");
			Matcher m = p.matcher(text);
			while (m.find()) {
				// Matches shorter than three characters, such as "12", are dropped.
				if(m.group().length()>=MIN_TELNO_LEN) telNo.add(m.group());
			}
		}
		return telNo;
	}
	
	/**
	 * 解析电话号为拨号格式
	 * @param strTelNo
	 * @return
	 */
	public static String parseTelNoToDail(String strTelNo){
		StringBuffer sbrDailNo = new StringBuffer();
		// Keeps only the digits, so "(010)-1234" becomes "0101234".
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(strTelNo);
		while(m.find()){
			sbrDailNo.append(m.group());
		}
		return sbrDailNo.toString();
	}
	
	/**
	 * 解析出号码
	 */
	public static String parsePhone(String phoneSrc) {
		String strNo = null;
		// Each run of eight or more digits or hyphens overwrites strNo, so the last run wins, and
		// null comes back when there is none. For example, "tel 0571-88888888" gives
		// "0571-88888888".
		Pattern p = Pattern.compile("[\\d-]{8,}");
		Matcher m = p.matcher(phoneSrc);
		while (m.find()) {
			strNo = m.group();
			if (strNo.length() >= MIN_TELNO_LEN)
				strNo = m.group();
		}
		return strNo;
	}
}
