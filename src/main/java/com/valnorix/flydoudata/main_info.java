/*
 * Builds a fixed in-memory list of 18 voice entries, each a map with the keys title, img, href and
 * sex. A new list is built on every call. Positions in the list follow the order of the put calls
 * below, so moving an entry changes which item sits at each index.
 */
package com.valnorix.flydoudata;

import com.valnorix.flydoustudytangshi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class main_info {
	/**
	 * Returns List<HashMap<String, Object>>, so readers must cast each value: img is an Integer,
	 * and title, href and sex are Strings.
	 */
	public List<HashMap<String, Object>> get_choose_voice()
	{
		/**
		 * 语音选择
		 */
		List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// One variable is reused for every entry. Each block after the first must assign a new
		// HashMap before its put calls; reusing the old map would overwrite the previous entry,
		// because the list holds references, not copies.
		HashMap<String, Object> list_choose = new HashMap<String, Object>();

		list_choose.put("title","小燕"); 
		// img holds a drawable resource id, boxed to Integer. In this list it always goes with sex
		// "2" for the woman image and sex "1" for the man image.
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		// href is an opaque string key for each entry. Nothing in this method reads or checks it,
		// and no two entries share one.
		list_choose.put("href", "xiaoyan");
		// sex is stored as the text "1" or "2", not as a number, so comparisons must use string
		// equality.
		list_choose.put("sex", "2");//性别			
		listItem.add(list_choose);

		// A fresh map here keeps the first entry intact in the list.
		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小宇"); 
		list_choose.put("img", R.drawable.image_activity_man);//标题图片
		list_choose.put("href", "xiaoyu");
		list_choose.put("sex", "1");//性别	
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","凯瑟琳"); 
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("href", "Catherine");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","亨利"); 
		list_choose.put("img", R.drawable.image_activity_man);//标题图片
		list_choose.put("href", "henry");
		list_choose.put("sex", "1");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","玛丽"); 
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("href", "vimary");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小研"); 
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("href", "vixy");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小琪"); 
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("href", "vixq");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小峰"); 
		list_choose.put("img", R.drawable.image_activity_man);//标题图片
		list_choose.put("href", "vixf");
		list_choose.put("sex", "1");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小梅"); 
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("href", "vixm");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);
		
		list_choose = new HashMap<String, Object>();
		// In this block and the next two, img is put before title. A HashMap keeps no insertion
		// order, so this makes no difference to readers.
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("title","小莉"); 
		list_choose.put("href", "vixl");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("title","小蓉"); 
		list_choose.put("href", "vixr");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);
		
		// Same four keys as every other entry; only the values differ.
		list_choose = new HashMap<String, Object>();
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("title","小芸"); 
		list_choose.put("href", "vixyun");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小坤"); 
		list_choose.put("img", R.drawable.image_activity_man);//标题图片
		list_choose.put("href", "vixk");
		list_choose.put("sex", "1");//性别
		listItem.add(list_choose);

		// Entries with sex "1" are spread through the list, not grouped, so any split by sex has
		// to filter on the value.
		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小强"); 
		list_choose.put("img", R.drawable.image_activity_man);//标题图片
		list_choose.put("href", "vixqa");
		list_choose.put("sex", "1");//性别		
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小莹"); 
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("href", "vixying");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","小新"); 
		list_choose.put("img", R.drawable.image_activity_man);//标题图片
		list_choose.put("href", "vixx");
		list_choose.put("sex", "1");//性别	
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","楠楠"); 
		list_choose.put("img", R.drawable.image_activity_woman);//标题图片
		list_choose.put("href", "vinn");
		list_choose.put("sex", "2");//性别
		listItem.add(list_choose);

		// The last entry; after it the list holds 18 maps, 11 with sex "2" and 7 with sex "1".
		list_choose = new HashMap<String, Object>();
		list_choose.put("title","老孙"); 
		list_choose.put("img", R.drawable.image_activity_man);//标题图片
		list_choose.put("href", "vils");
		list_choose.put("sex", "1");//性别
		listItem.add(list_choose);
		// The list is returned as is, and callers may change it without affecting the next call.
		return listItem;
	}
}
