/*
 * Lets the user adjust speech settings on one screen and keep them. onCreate loads five stored
 * values through PreferencesService, parses them as integers and shows them on three SeekBars and
 * two buttons: three 0–100 levels, a voice-type index and a voicer index. The slider listeners and
 * two popup pickers change only the fields in memory. Nothing is written until the save button
 * passes all five values back to the service as strings and closes the screen. The type picker is
 * a ListView over a fixed six-item list, and the voicer picker is a GridView filled from
 * main_info's voice list by the inner adapter.
 */
package com.valnorix.flydousetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.itcast.service.PreferencesService;

import com.valnorix.flydoudata.main_info;
import com.valnorix.flydoustudytangshi.R;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ShowToast")
public class SettingActivity extends Activity {
	private Button btnactivity_setting_feedback;
	private Button button_activity_setting_back = null;
	private Button button_activity_setting_save = null;
	private Button button_activity_setting_voicetype = null;
	private Button button_activity_setting_voicer = null;

	private SeekBar seekbar_activity_setting_ys = null;
	private SeekBar seekbar_activity_setting_yd = null;
	private SeekBar seekbar_activity_setting_yl = null;
	/**
	 * Working copies of the three levels; they start as the stored values and the slider listeners
	 * keep them at 1 or more.
	 */
	private int i_ys = 0;
	private int i_yd = 0;
	private int i_yl = 0;
	/**
	 * Shared maximum for all three SeekBars, so a bar runs 0–100 while its field holds 1–100.
	 */
	private int maxVolume = 100;
	/**
	 * Position in list_type; i_voice below is a position in list_choose. Both are saved as plain
	 * indexes.
	 */
	private int i_type = 0;
	private int i_voice = 0;

	/**
	 * One reused toast, so each new tip replaces the text on screen instead of queuing another
	 * toast.
	 */
	private Toast mToast = null;
	/**
	 * Both popups are rebuilt on every opening, but view and view_choose are inflated only once.
	 */
	private PopupWindow pw = null;
	private PopupWindow pw_choose = null;
	private View view = null;
	private View view_choose = null;

	// 用户选择语音风格_ListView
	private ListView listview_choose_type_content = null;
	// 用户选择发音人_GridView
	private GridView gridview_choose_voice = null;

	// 用户选择语音风格_存储变量
	private ArrayList<String> list_type = null;
	// 用户选择语音风格_适配器
	private ArrayAdapter<String> adapter_type = null;
	private PreferencesService service = null;
	private List<HashMap<String, Object>> list_choose = null;
	private SimpleAdapter_choose adapter_choose = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// 用户选择发音人_初始化
		list_choose = new ArrayList<HashMap<String, Object>>();
		// Each map in the voicer list needs "title", "sex" and "img" entries, read by the adapter
		// and the button label.
		main_info m_f = new main_info();
		list_choose = m_f.get_choose_voice();
		// 用户选择语音风格_初始化
		get_type();

		// 读取用户配置
		service = new PreferencesService(this);
		// Each key must hold an integer string, since Integer.parseInt throws
		// NumberFormatException on a null or non-numeric value. The two indexes must also fall
		// inside list_type (0–5) and list_choose, or the setText calls at the end throw.
		Map<String, String> params = service.getPreferences();
		i_ys = Integer.parseInt(params.get("ys"));
		i_yd = Integer.parseInt(params.get("yd"));
		i_yl = Integer.parseInt(params.get("yl"));
		i_type = Integer.parseInt(params.get("type"));
		i_voice = Integer.parseInt(params.get("voice"));
		btnactivity_setting_feedback = (Button) findViewById(R.id.btnactivity_setting_feedback);

		button_activity_setting_back = (Button) findViewById(R.id.button_activity_setting_back);
		button_activity_setting_save = (Button) findViewById(R.id.button_activity_setting_save);
		button_activity_setting_voicer = (Button) findViewById(R.id.button_activity_setting_voicer);

		seekbar_activity_setting_ys = (SeekBar) findViewById(R.id.seekbar_activity_setting_ys);
		seekbar_activity_setting_yd = (SeekBar) findViewById(R.id.seekbar_activity_setting_yd);
		seekbar_activity_setting_yl = (SeekBar) findViewById(R.id.seekbar_activity_setting_yl);

		button_activity_setting_voicetype = (Button) findViewById(R.id.button_activity_setting_voicetype);

		ButtonOnClickListener listener = new ButtonOnClickListener();
		button_activity_setting_back.setOnClickListener(listener);
		button_activity_setting_save.setOnClickListener(listener);
		button_activity_setting_voicetype.setOnClickListener(listener);
		button_activity_setting_voicer.setOnClickListener(listener);

		btnactivity_setting_feedback.setOnClickListener(listener);

		seekbar_activity_setting_ys.setMax(maxVolume);
		seekbar_activity_setting_yd.setMax(maxVolume);
		seekbar_activity_setting_yl.setMax(maxVolume);

		// Progress is set before the listeners are attached, so loading the stored values shows no
		// toast.
		seekbar_activity_setting_ys.setProgress(i_ys);
		seekbar_activity_setting_yd.setProgress(i_yd);
		seekbar_activity_setting_yl.setProgress(i_yl);

		seekbar_activity_setting_ys
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Runs for user drags and programmatic changes alike. The toast shows the raw
					// progress, but the field is raised to 1 at the bottom: dragging to 0 shows
					// "0" yet keeps 1.
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						i_ys = seekBar.getProgress();
						showTip("" + i_ys);
						if (i_ys < 1) {
							i_ys = 1;
						}
					}
				});

		seekbar_activity_setting_yd
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Same as the first bar: a bar value of 0 is kept as 1 in i_yd.
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						i_yd = seekBar.getProgress();
						showTip("" + i_yd);
						if (i_yd < 1) {
							i_yd = 1;
						}
					}
				});

		seekbar_activity_setting_yl
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Same rule again: a bar value of 0 is kept as 1 in i_yl.
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						i_yl = seekBar.getProgress();
						showTip("" + i_yl);
						if (i_yl < 1) {
							i_yl = 1;
						}
					}
				});

		// 用户选择语音风格
		button_activity_setting_voicetype.setText(list_type.get(i_type)
				.toString());
		// The label shows the stored voicer's title, looked up by position in list_choose.
		button_activity_setting_voicer.setText(list_choose.get(i_voice)
				.get("title").toString());
		System.gc();
	}

	/**
	 * Opens the type picker below the given button. Because pw is assigned later in this method,
	 * the layout is inflated only on the first call and reused after that. A new adapter and a new
	 * PopupWindow are built every time.
	 */
	private void showwindow_type(View parent) {
		if (pw == null) {
			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.choose_type, null);
			listview_choose_type_content = (ListView) view
					.findViewById(R.id.listview_choose_type_content);
		}
		adapter_type = new ArrayAdapter<String>(SettingActivity.this,
				R.layout.choose_type_fill, R.id.textview_choose_type_fill_title,
				list_type);
		listview_choose_type_content.setAdapter(adapter_type);
		pw = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a non-null background lets a tap outside the popup
		// or the back key dismiss it.
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		// 计算弹窗水平居中位置
		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The horizontal offset from the anchor is half the screen width minus half the popup's
		// reported width.
		int xPos = manager.getDefaultDisplay().getWidth() / 2
				- pw.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);
		pw.showAsDropDown(parent, xPos, 0);
		listview_choose_type_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the index and the button label change here; the choice is stored
						// only when the save button is pressed.
						i_type = position;
						button_activity_setting_voicetype
								.setText(list_type.get(position).toString());
						if (pw != null) {
							pw.dismiss();
						}
						System.gc();
					}
				});
	}

	/**
	 * Fixed labels in a fixed order. The saved "type" value is a position in this list, so
	 * reordering or removing entries changes what stored indexes mean.
	 */
	private void get_type() {
		list_type = new ArrayList<String>();
		list_type.add("通话");
		list_type.add("系统");
		list_type.add("铃声");
		list_type.add("音乐");
		list_type.add("闹铃");
		list_type.add("通知");
	}

	private class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			// Back closes the screen without saving, which drops any slider or picker changes.
			case R.id.button_activity_setting_back:
				SettingActivity.this.onDestroy();
				SettingActivity.this.finish();
				break;
			case R.id.button_activity_setting_save:
				// The values go to the service as strings in the order ys, yd, yl, type, voice.
				service.save("" + i_ys, "" + i_yd, "" + i_yl, "" + i_type, ""
						+ i_voice);
				showTip("保存成功！");
				SettingActivity.this.onDestroy();
				SettingActivity.this.finish();
				break;
			case R.id.button_activity_setting_voicetype:
				showwindow_type(arg0);
				break;
			case R.id.button_activity_setting_voicer:
				showwindow_choose(arg0);
				break;
			case R.id.btnactivity_setting_feedback:
				    // Opens the feedback library's own screen; this activity stays open
				    // underneath.
				    FeedbackAgent agent = new FeedbackAgent(SettingActivity.this);
			        agent.startFeedbackActivity();
				break;	
			default:
				break;
			}
			System.gc();
		}
	}

	/**
	 * Posting to the UI thread lets this be called from any thread. Calling setText before show()
	 * updates a toast that is already visible.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	/**
	 * Mirrors showwindow_type for the voicer grid. The layout is inflated on the first call only,
	 * and the adapter and popup are rebuilt on each call.
	 */
	private void showwindow_choose(View parent) {
		if (pw_choose == null) {
			view_choose = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.choose_voice, null);
			gridview_choose_voice = (GridView) view_choose
					.findViewById(R.id.gridview_choose_voice);
		}

		adapter_choose = new SimpleAdapter_choose(SettingActivity.this);
		gridview_choose_voice.setAdapter(adapter_choose);
		pw_choose = new PopupWindow(view_choose,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pw_choose.setFocusable(true);
		pw_choose.setOutsideTouchable(true);
		pw_choose.setBackgroundDrawable(new BitmapDrawable());

		// 计算弹窗水平居中位置
		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int xPos = manager.getDefaultDisplay().getWidth() / 2
				- pw_choose.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);
		pw_choose.showAsDropDown(parent, xPos, 0);
		gridview_choose_voice
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The grid position indexes list_choose directly, so the item order must
						// match the adapter's getView order.
						i_voice = position;
						button_activity_setting_voicer
								.setText(list_choose.get(position).get("title")
										.toString());
						if (pw_choose != null) {
							pw_choose.dismiss();
						}
						System.gc();
					}
				});
	}

	/**
	 * Draws the voicer grid straight from the outer list_choose. getItem and getItemId return
	 * fixed values because the click handler works with the position itself.
	 */
	public class SimpleAdapter_choose extends BaseAdapter {
		private LayoutInflater mInflater;

		public SimpleAdapter_choose(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list_choose.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh cell is inflated and its views are cached in a ViewHolder tag. A recycled
			// cell reuses the cached views and skips the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.choose_voice_fill, null);
				holder.textview_choose_voice_fill = (TextView) convertView
						.findViewById(R.id.textview_choose_voice_fill);
				holder.imageview_choose_voice_fill = (ImageView) convertView
						.findViewById(R.id.imageview_choose_voice_fill);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A "sex" value of "1" gives black text and anything else gives magenta (255, 51,
			// 255). The entry must have "sex" set, because equals is called on it.
			if (list_choose.get(position).get("sex").equals("1")) {
				holder.textview_choose_voice_fill.setTextColor(Color.rgb(0, 0, 0));
			} else {
				holder.textview_choose_voice_fill.setTextColor(Color.rgb(
						255, 51, 255));
			}
			holder.textview_choose_voice_fill.setText((String) list_choose
					.get(position).get("title"));
			// The "img" value must be an Integer drawable resource id, or the cast throws
			// ClassCastException.
			holder.imageview_choose_voice_fill
					.setImageResource((Integer) list_choose
							.get(position).get("img"));
			return convertView;
		}
	}

	/**
	 * Holds a grid cell's views so getView can fill a recycled cell without looking them up again.
	 */
	public final class ViewHolder {
		private TextView textview_choose_voice_fill = null;
		private ImageView imageview_choose_voice_fill = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
