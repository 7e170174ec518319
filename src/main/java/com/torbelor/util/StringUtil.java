/*
 * Text helpers: a pattern check for email addresses, a level name taken from a badge image path, a
 * placeholder for empty values, and unescaping of control characters the server sends escaped.
 */
package com.torbelor.util;

import java.util.regex.Pattern;

public class StringUtil {

	public static boolean checkEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}

	/** 由等级图标地址得到等级名，如 ~/Upload/皇冠设计师.gif 得到 皇冠 */
	public static String getGroup(String url) {
		if (url == null)
			return "";
		// With no '/', lastIndexOf gives -1 and the whole string is kept; a dot at index 0 is not
		// taken as an extension.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		// The suffix 设计师 is three characters, hence length - 3.
		return name.endsWith("设计师") ? name.substring(0, name.length() - 3) : name;
	}

	/** 空内容显示“暂无内容” */
	public static String getStr(String str) {
		if (str == null || str.equals("") || str.equals("null"))
			return "暂无内容";
		return str;
	}

	/** 把服务端转义的 \n \r \t 还原 */
	public static String rePlaceStr(String str) {
		if (str == null)
			return null;
		return str.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
	}
}
