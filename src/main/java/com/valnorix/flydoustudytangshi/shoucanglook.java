package com.valnorix.flydoustudytangshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.valnorix.flydoudata.ToDoDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class shoucanglook extends Activity {
	/**
	 * 我的收藏：列出 ToDoDB 里保存的唐诗，长按删除
	 */
	private ListView                               listview_shoucang_look;
	private Button                                 button_main_look_back;
	private Button                                 button_main_look_search;
	/**
	 * Opened in init and closed in onDestroy.
	 */
	private ToDoDB                                 myToDoDB = null;
	//收藏数据库
	private List<HashMap<String, Object>>          list = null;
	/**
	 * Only scratch space for one row while huoqu builds it.
	 */
	private HashMap<String, Object>                map = null;
	private SimpleAdapter                          adapter;
	private Typeface                               type = null;
	//字体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_look);
		init();
		System.gc();
	}

	private void init() {
		type = MainActivity.type;
		myToDoDB = new ToDoDB(this);
		listview_shoucang_look = (ListView) findViewById(R.id.listview_shoucang_look);
		button_main_look_back = (Button) findViewById(R.id.button_main_look_back);
		button_main_look_search = (Button) findViewById(R.id.button_main_look_search);
		button_main_look_back.setOnClickListener(new View.OnClickListener() {  //返回键
			@Override
			public void onClick(View v) {
				shoucanglook.this.finish();
				System.gc();
			}
		});
		button_main_look_search.setOnClickListener(new View.OnClickListener() {  //搜索
			@Override
			public void onClick(View v) {
				Intent intent_find = new Intent(shoucanglook.this, find_content_class.class);
				startActivity(intent_find);
				System.gc();
			}
		});
		listview_shoucang_look.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				//长按询问是否删除这一条收藏
				new AlertDialog.Builder(shoucanglook.this)
				.setTitle("删除收藏")
				.setMessage("确定要删除这首诗吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by the database id stored in the row's map, since ids need not
						// match list positions.
						myToDoDB.delete((Integer) list.get(position).get("id"));
						// Rebuilding before the notify makes the adapter report the new count:
						// with two rows, deleting position 0 leaves one row, which is the former
						// second row.
						huoqu();
						adapter.notifyDataSetChanged();
					}
				}).show();
				// Returning true consumes the long press.
				return true;
			}
		});
		// list and adapter must exist before huoqu and setAdapter run.
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new SimpleAdapter(shoucanglook.this);
		huoqu();
		listview_shoucang_look.setAdapter(adapter);
		// Rows animate in when the list first lays them out.
		listview_shoucang_look.setLayoutAnimation(getAnimationController());
	}

	// 从数据库重新读取收藏列表：标题是“诗名\n作者”，内容是诗的正文
	private void huoqu() {
		// Clearing first keeps a reload from duplicating rows.
		list.clear();
		Cursor cursor = myToDoDB.select();
		try {
			while (cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
				map.put("id", cursor.getInt(cursor.getColumnIndexOrThrow(ToDoDB.TANGSHI_id)));
				map.put("title", cursor.getString(cursor.getColumnIndexOrThrow(ToDoDB.TANGSHI_title)));
				map.put("content", cursor.getString(cursor.getColumnIndexOrThrow(ToDoDB.TANGSHI_shi)));
				list.add(map);
			}
		} finally {
			// The cursor is closed even when a column lookup throws.
			cursor.close();
		}
	}

	protected LayoutAnimationController getAnimationController() {
		int duration = 300;  //设置动画时间
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);  //透明度
		animation.setDuration(duration);
		set.addAnimation(animation);
		// Each row slides down from one own height above its place while fading in, both over 300
		// ms.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		// A delay of 0.5 starts each row half an animation (150 ms) after the one before it, in
		// list order.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		myToDoDB.close();
		super.onDestroy();
	}

	/**
	 * Reads the outer list and typeface directly; getItem and getItemId carry no data, so
	 * listeners look rows up in list.
	 */
	public class SimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SimpleAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its views found once, with the typeface set then; a
			// recycled row brings its holder back through its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.main_lookfill, null);
				holder.textview_main_lookfill_title = (TextView) convertView.findViewById(R.id.textview_main_lookfill_title);
				holder.textview_main_lookfill_content = (TextView) convertView.findViewById(R.id.textview_main_lookfill_content);
				holder.textview_main_lookfill_title.setTypeface(type);
				//自定义字库
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both texts are set on every call, because a recycled row still shows the previous
			// row's texts.
			holder.textview_main_lookfill_title.setText((String) list.get(position).get("title"));
			holder.textview_main_lookfill_content.setText((String) list.get(position).get("content"));
			return convertView;
		}
	}

	/**
	 * Caches a row's two text views so getView need not look them up again.
	 */
	public final class ViewHolder {
		private TextView textview_main_lookfill_title;
		private TextView textview_main_lookfill_content;
	}
}
