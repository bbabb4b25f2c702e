/*
 * Parses the string with the full date-and-time pattern and prints it with the date-only pattern.
 * Input that fails to parse, including null, comes back unchanged.
 */
package com.ralsavo.findgoods.util;

import java.text.SimpleDateFormat;

/**
 * 日期格式转换
 */
public class DateUtil {

	/** 服务器的"yyyy-MM-dd HH:mm:ss"转为显示用的"yyyy-MM-dd"，无法解析时原样返回 */
	public static String strToDateStr2(String str) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str));
		} catch (Exception e) {
			return str;
		}
	}
}
