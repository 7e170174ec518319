/*
 * Stores and reads strings by key in the private "FS" preferences file; commit writes
 * synchronously, and reads return an empty string for a missing key.
 */
package com.torbelor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	public static void saveDate(Context context,String data,String key) {
		SharedPreferences sp = context.getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		sp.edit().putString(key, data).commit();
	}


	
	
	public static String getDate(Context context,String key) {
		SharedPreferences sp = context.getSharedPreferences("FS",
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

}
