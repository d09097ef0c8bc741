/*
 * Shows a grid of Tang-poem entries that switches between two lists from tangshi_data: authors
 * when i_pb is 1, categories when it is 2. init must run before init_image, because init_image
 * uses the data source, pinyin converter and views that init creates. Tapping a cell opens
 * about_author_class or tangshi_content_class with the row's title, href and pinyin, plus its
 * author or content. The bottom buttons open settings, favorites or search, or switch the list; a
 * switch sometimes shows an interstitial ad. Pressing Back twice within two seconds ends the
 * process.
 */
package com.valnorix.flydoustudytangshi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.valnorix.flydoudata.tangshi_data;
import com.valnorix.flydoupinyin.covertpinyin;
import com.valnorix.flydousetting.SettingActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	private RelativeLayout rl_activity_main;

	private GridView gridview_activity_main;
	private Button button_main_play;
	private Button button_main_renwu;
	private Button button_main_leibie;
	private Button button_main_my;
	private Button button_main_sousuo;
	
	/**
	 * Public and static, so other code can reach it as MainActivity.mediaplayer without holding
	 * this activity.
	 */
	public static MediaPlayer mediaplayer;	

	/**
	 * Rows of the current mode, each map read by "title", "href", and "author" or "content". The
	 * adapter and the item click listener both index it by grid position, and init_image replaces
	 * it on every call.
	 */
	private List<HashMap<String, Object>> list = null;

	private SimpleAdapter adapter;

	/**
	 * Scratch values overwritten by each getView call, so they only ever hold the last cell drawn.
	 */
	private String str_title_fill = "";
	private String str_pinyin_fill = "";
	private String str_title = "";
	private String str_href = "";
	private String str_author = "";

	private covertpinyin c_pinyin = null;
	private tangshi_data t_d = null;
	
	/**
	 * Mode flag: 1 means the author list; any other value, 2 when set by its button, means the
	 * category list. Read by init_image, by the item click handler at click time, and by getView
	 * when it inflates a cell.
	 */
	private int i_pb = 0;
	
	/**
	 * Static so the adapter's getView can apply it to every title; loaded from assets in init.
	 */
	public static Typeface type=null;
	
	private Intent intent=null;
	
	private InterstitialAd interAd;
	
	/**
	 * Static flag for the double-Back exit: set by the first press and cleared by the timer two
	 * seconds later.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		UmengUpdateAgent.update(this);

		// Starts loading the ad here, so isAdReady can already be true by the first tab switch or
		// Back press.
		initAdInterLoad();
		
		// Must be set before init_image, which picks the list and backgrounds from it; the screen
		// starts in author mode.
		i_pb=1;

		init();

		init_image();

		System.gc();
	}

	private void initAdInterLoad() {
		// 创建插屏广告
		interAd = new InterstitialAd(this, "YOUR_AD_PLACE_ID");
		// 设置广告事件监听器
		interAd.setListener(new InterstitialAdListener() {

			public void onAdReady() {
				Log.i("InterstitialAd", "onAdReady");
			}

			public void onAdPresent() {
				Log.i("InterstitialAd", "onAdPresent");
			}

			public void onAdFailed(String arg0) {
				Log.i("InterstitialAd", "onAdFailed");
			}

			// Reloads after each dismissal, so a later showAd call has an ad ready.
			public void onAdDismissed() {
				Log.i("InterstitialAd", "onAdDismissed");
				// 重新请求下一个广告位
				interAd.loadAd();
			}

			public void onAdClick(InterstitialAd arg0) {
				Log.i("InterstitialAd", "onAdClick");
			}
		});

		// 加载广告数据
		interAd.loadAd();
	}

	private void init() {
		t_d = new tangshi_data();

		c_pinyin = new covertpinyin();
		
		type=Typeface.createFromAsset(getAssets(),"fonts/hyzls.ttf");
		
		// One player serves every screen: a new MainActivity keeps the one it finds.
		if (mediaplayer == null) {
			mediaplayer=new MediaPlayer();
		}

		rl_activity_main = (RelativeLayout) findViewById(R.id.rl_activity_main);
		
		button_main_play = (Button) findViewById(R.id.button_main_play);
		button_main_renwu = (Button) findViewById(R.id.button_main_renwu);
		button_main_leibie = (Button) findViewById(R.id.button_main_leibie);
		button_main_my = (Button) findViewById(R.id.button_main_my);
		button_main_sousuo = (Button) findViewById(R.id.button_main_sousuo);

		gridview_activity_main = (GridView) findViewById(R.id.gridview_activity_main);

		// One listener serves all five buttons and dispatches on the clicked view's id.
		ButtonClickListener listener = new ButtonClickListener();

		button_main_play.setOnClickListener(listener);
		button_main_renwu.setOnClickListener(listener);
		button_main_leibie.setOnClickListener(listener);
		button_main_my.setOnClickListener(listener);
		button_main_sousuo.setOnClickListener(listener);
	}

	/**
	 * Picks the list and backgrounds for the current mode; the two tab buttons swap between their
	 * plain and _bak drawables. It builds a new adapter and item listener on each call.
	 */
	private void init_image() {
		if(i_pb==1){
			list=t_d.tangshi_zuozhe();
			
			rl_activity_main
			.setBackgroundResource(R.drawable.image_main_bg_renwu);

			button_main_renwu
			.setBackgroundResource(R.drawable.image_main_renwu_bak);

			button_main_leibie
					.setBackgroundResource(R.drawable.image_main_leibie);
		}else{
			list=t_d.tangshi_leibie();
			
			rl_activity_main
					.setBackgroundResource(R.drawable.image_main_bg);

			button_main_renwu
					.setBackgroundResource(R.drawable.image_main_renwu);

			button_main_leibie
					.setBackgroundResource(R.drawable.image_main_leibie_bak);
		}
		
		// A fresh adapter is set on every mode switch, so the grid rebuilds and the layout
		// animation plays again; the adapter reads the list field directly.
		adapter = new SimpleAdapter(this);
		gridview_activity_main.setAdapter(adapter);

		gridview_activity_main
				.setLayoutAnimation(getAnimationController());

		gridview_activity_main
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						str_title = list.get(position)
								.get("title").toString();
						str_href = list
								.get(position).get("href").toString();
						
						// i_pb is read at click time, so the target screen follows the current
						// mode.
						if(i_pb==1){
							str_author = list
									.get(position).get("author").toString();
							intent=new Intent(MainActivity.this,about_author_class.class);
							intent.putExtra("author", str_author);
						}else{
							// In category mode the same field carries the row's "content" value,
							// sent under the "content" key.
							str_author = list
									.get(position).get("content").toString();
							intent=new Intent(MainActivity.this,tangshi_content_class.class);
							intent.putExtra("content", str_author);
						}
						
						intent.putExtra("title", str_title);
						intent.putExtra("href", str_href);
						// Pinyin is worked out from the title at click time, with the same
						// converter the grid cells use.
						intent.putExtra("pinyin", c_pinyin.getPinYin(str_title));
						
						startActivityForResult(intent, 0);
					}
				});
	}

	/**
	 * Each cell fades from 0 to 1 opacity while sliding down from one own height above its place,
	 * over 300 ms. A delay of 0.5 starts each next child 150 ms (0.5 × 300) after the one before,
	 * in normal order.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	/**
	 * getItem returns null and getItemId returns 0, so callers go by position alone, as the item
	 * click listener does.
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

			ViewHolder h = null;

			// Looking up and styling children happens only for a newly inflated cell. Its
			// background depends on i_pb at inflate time.
			if (convertView == null) {
				h = new ViewHolder();

				convertView = mInflater.inflate(R.layout.activity_main_fill,
						null);

				h.textview_activity_main_fill_pinyin = (TextView) convertView
						.findViewById(R.id.textview_activity_main_fill_pinyin);

				h.textview_activity_main_fill_title = (TextView) convertView
						.findViewById(R.id.textview_activity_main_fill_title);
				
				h.rl_activity_main_fill = (RelativeLayout) convertView
						.findViewById(R.id.rl_activity_main_fill);

				h.textview_activity_main_fill_pinyin
						.setTextColor(Color.rgb(102, 102, 0));

				h.textview_activity_main_fill_title
						.setTextColor(Color.rgb(000, 000, 000));

				h.textview_activity_main_fill_title
				.setTypeface(type);
				
				if(i_pb==1)
					h.rl_activity_main_fill
						.setBackgroundResource(R.drawable.image_main_neirong_bg);
				else
					h.rl_activity_main_fill
						.setBackgroundResource(R.drawable.image_main_title_bg);
				
				// The holder is kept on the view, so a reused cell skips findViewById.
				convertView.setTag(h);

			} else
				h = (ViewHolder) convertView.getTag();

			// Text is set on every call, since a reused cell still shows its previous row.
			str_title_fill = list.get(position).get(
					"title").toString();
			
			str_pinyin_fill = c_pinyin.getPinYin(str_title_fill);

			// Pinyin longer than 17 characters gets 10 sp instead of 12; an 18-character string
			// takes the first branch. The two named titles are forced into the small size as well.
			// Titles stay at 16 sp in both branches.
			if (str_pinyin_fill.length() > 17||str_title_fill.equals("张祜5首")||str_title_fill.equals("元稹4首")) {
				h.textview_activity_main_fill_pinyin.setTextSize(10);
				h.textview_activity_main_fill_title.setTextSize(16);
			} else {
				h.textview_activity_main_fill_pinyin.setTextSize(12);
				h.textview_activity_main_fill_title.setTextSize(16);
			}

			h.textview_activity_main_fill_title.setText(str_title_fill);
			h.textview_activity_main_fill_pinyin.setText(str_pinyin_fill);

			return convertView;
		}

	}

	public final class ViewHolder {
		private TextView textview_activity_main_fill_title;
		private TextView textview_activity_main_fill_pinyin;
		private RelativeLayout rl_activity_main_fill;
	}

	private final class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.button_main_play:
				
				Intent intent_setting=new Intent(MainActivity.this,SettingActivity.class);
				// Opens settings with "back" set to false, under request code 1.
				intent_setting.putExtra("back", false);
				startActivityForResult(intent_setting, 1);
				
				break;
			case R.id.button_main_renwu:
				initAdView();
				
				i_pb=1;
				
				// Empties the current list object before init_image assigns the one for the new
				// mode.
				list.clear();
				
				init_image();

				break;
			case R.id.button_main_leibie:
				initAdView();
				
				i_pb=2;
				
				list.clear();
				
				init_image();
				
				break;
			case R.id.button_main_my:
				Intent intent_my=new Intent(MainActivity.this,shoucanglook.class);
				
				startActivity(intent_my);
				
				break;
			case R.id.button_main_sousuo:
				Intent intent_sousuo=new Intent(MainActivity.this,find_content_class.class);
				
				startActivity(intent_sousuo);
				
				break;
			default:
				break;
			}
			
			System.gc();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only Back is acted on; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}

		return false;
	}

	/** 双击退出函数 */
	private void exitBy2Click() {

		// On the first press an ad is shown if one is ready; otherwise only a load starts. A toast
		// then asks for a second press, and a timer clears the flag.
		if (!isExit) {
			isExit = true;
			if (interAd.isAdReady()) {
				interAd.showAd(this);
			} else {
				interAd.loadAd();
			}
			
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread, and clears the flag 2000
					// ms after the first Back press. A second press inside that window reaches
					// finish() and System.exit(0). The timer's thread then ends.
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000);

		} else {
			// The second press inside the window finishes the activity, then System.exit(0) ends
			// the whole process.
			finish();
			System.exit(0);
		}
	}

	public void onResume() {
		
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	private void initAdView() {
		// The ad is shown only when the draw lands on 5, so roughly one tab switch in twelve.
		switch ((int) (Math.random() * 12)) {
		case 5:
			// If no ad is ready on a winning draw, the method only starts a load, and nothing is
			// shown this time.
			if (interAd.isAdReady()) {
				interAd.showAd(this);
			} else {
				interAd.loadAd();
			}
			break;
		default:
			break;
		}
	}
}
