/*
 * Stores five string settings in a private SharedPreferences file named "itcast" and reads them
 * back as a map. save and getPreferences must use the same file name and the same keys, so
 * renaming a key in one needs the same change in the other. A key that was never saved comes back
 * with a fixed default.
 */
package cn.itcast.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferencesService {
	private Context context;

	public PreferencesService(Context context) {
		this.context = context;	
	}

	/**
	 * Writes all five keys in one edit. commit writes synchronously, but its boolean result is
	 * ignored, so a failed write is not reported to the caller.
	 */
	public void save(String str_ys, String str_yd, String str_yl, String str_type, String str_voice) {
		// 实例化SharedPreferences对象 
		SharedPreferences mySharePreferences = context.getSharedPreferences("itcast", Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharePreferences.edit();
		// 用putString的方法保存数据　　　
		editor.putString("ys",str_ys );
		editor.putString("yd", str_yd);
		editor.putString("yl", str_yl);
		editor.putString("type",str_type );
		editor.putString("voice",str_voice);
		// 提交当前数据　　　　
		editor.commit();
	}

	public Map<String, String> getPreferences() {
		Map<String, String> params = new HashMap<String, String>();
		SharedPreferences preferences = context.getSharedPreferences(
				"itcast", Context.MODE_PRIVATE);
		// Defaults apply key by key: before any save the map holds ys=30, yd=50, yl=50, type=3 and
		// voice=1, and a key written later replaces only its own default.
		params.put("ys", preferences.getString("ys", "30"));
		params.put("yd", preferences.getString("yd", "50"));
		params.put("yl", preferences.getString("yl", "50"));
		params.put("type", preferences.getString("type", "3"));
		params.put("voice", preferences.getString("voice", "1"));
		
		return params;
	}
}
