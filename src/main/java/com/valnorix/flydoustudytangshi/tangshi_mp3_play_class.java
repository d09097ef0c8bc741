/*
 * Plays a poem's audio through the shared MainActivity.mediaplayer. At the same time, a worker
 * thread fetches a search page with Jsoup and lists the entries it finds. Tapping an entry's
 * button fetches a detail page and lays its text out one character per grid cell, with pinyin
 * above each character. onCreate calls init, which reads the Intent extras and builds the search
 * URL, then huoqu, whose worker fills shared fields (doc, webconnect, bl_content) and posts rows
 * to a Handler that appends them on the UI thread and starts playback. The previous and next
 * buttons move playnum through list_title and list_href and repeat that sequence. A Timer copies
 * the playback position to the seekbar, a phone listener pauses for calls, and the download button
 * saves the current track to external storage while UIHander shows progress.
 */
package com.valnorix.flydoustudytangshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.valnorix.download.DownloadProgressListener;
import com.valnorix.download.FileDownloader;
import com.valnorix.flydoupinyin.covertpinyin;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The starting Intent must carry the extras href, title, list_title, list_href and play_num,
 * because init reads all of them from getIntent().getExtras() before anything is fetched.
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class tangshi_mp3_play_class extends Activity {
	/*加载中等待图片*/
	private GifView image_tangshi_mp3_play_xml_wait;
	/*全局list*/
	private List<HashMap<String, Object>> list_content;
	/*播放和停止按钮*/
	private ImageView image_tangshi_mp3_play_xml_play;
	/*返回按钮*/
	private ImageView image_tangshi_mp3_play_xml_back;
	/*上一首*/
	private ImageView image_tangshi_mp3_play_xml_up;
	/*下一首*/
	private ImageView image_tangshi_mp3_play_xml_down;
	/*下载*/
	private ImageView image_tangshi_mp3_play_xml_download;
	/*播放处理条*/
	private SeekBar seekbar_tangshi_mp3_play_xml_play;
	/*播放另外内容的LISTVIEW*/
	private ListView listview_tangshi_mp3_play_xml;
	/*上面的标题栏*/
	private TextView textview_tangshi_mp3_play_title;
	/*内容的显示主体*/
	private RelativeLayout rl_tangshi_mp3_xml_content;
	/*播放的主体*/
	private RelativeLayout rl_tangshi_mp3_xml_pp;
	/*定时器*/
	private Timer mTimer;
	/*定时器任务*/
	private TimerTask mTimerTask;
	/*显示诗的内容视窗*/
	private GridView gridview_tangshi_mp3_play_xml_content;
	/*线程*/
	private Thread thread;
	/*字体*/
	private Typeface type;
	/*此类为tangshi_mp3_play_class标题全局数组*/
	private ArrayList<String> list_title;
	/*此类为tangshi_mp3_play_class链接全局数组*/
	private ArrayList<String> list_href;
	/*此类为tangshi_mp3_play_class标题计数*/
	private int playnum;
	/*拼音转换类*/
	private covertpinyin cpy;
	/*声明一个下载进度条*/
	private ProgressBar progressBar;
	/*声明一个文本区域*/
	private TextView resultView;
	// Backs the ListView with the search result rows held in list, one row per li element found.
	private SimpleAdapter adapter;
	// Backs the GridView with list_content, one cell per character of the poem page plus blank
	// padding cells.
	private SimpleAdapter_content adapter_content;
	// Shown when the user pauses, when the user taps download, and at random from initAdView; if
	// no ad is ready, each of these asks for a new one instead.
	private InterstitialAd interAd;
	//JSOUP
	private Document doc = null;
	// A reparsed copy of the poem HTML, rebuilt after each tag rename so that the next html() call
	// serializes the renamed tags.
	private Document doc_new = null;
	// Scratch map reassigned for every row or cell the worker threads build, so each entry added
	// to a list is a new object.
	private HashMap<String, Object> map = null;
	private String str_title = "";
	private String str_href = "";
	private String str_play_href = "";
	// Scratch text for one search result: the h5 text, a newline, then the p text.
	private String str_search_title = "";
	private String str_search_href = "";
	// The first two characters of the trimmed title, or the whole title if it is shorter; used as
	// the search word.
	private String str_title_search = "";
	// The search URL that huoqu fetches, rebuilt by init and by the previous and next buttons.
	private String str_href_search = "";
	// Text of the paragraph being split into cells; its length also sets how many padding cells
	// follow it.
	private String str_tangshi_info = "";
	// The one-character slice of str_tangshi_info that becomes a single grid cell.
	private String str_tangshi_info_new = "";
	private String str_tangshi_info_pinyin = "";
	// Pinyin for the cell being bound; its length picks the pinyin text size.
	private String str_pinyin_insert = "";
	// Length of the title before the part up to the first "." is cut off.
	private int i_length = 0;
	// Written by the worker threads and read by the handlers; false sends the user to the webclass
	// screen.
	private boolean webconnect;
	// Set to true when the search page has at least one li. On the success path it is always set
	// before webconnect becomes true, so the handler never reads it unset.
	private Boolean bl_content;
	// Only the value "1" shows pinyin in the grid; any other value blanks the pinyin text.
	private String str_yuedu = "1";
	// Replaced by each huoqu or huoqu_tangshi_content call. A worker reads this field only when it
	// posts, so its message goes to the handler that the latest call installed.
	private Handler handler;
	// Built while the activity is constructed, so it handles messages on the main thread. It takes
	// what 1 with a "size" value for progress, and what -1 for a failure.
	private Handler handler_download = new UIHander();
	// Search result rows with the keys "title" and "href"; huoqu only appends, so callers clear it
	// first.
	private List<HashMap<String, Object>> list;
	
	/*播放状态位*/
	private int pb = 1;
	/*播放和滚动条拖动的功能设置*/
	private boolean isChanging = false;
	/*电话监听*/
	private MyPhoneListener phoneListener = new MyPhoneListener();
	
	// Order matters: the ad must exist before init binds the buttons that use it, and huoqu needs
	// the wait image and str_href_search that init sets up.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangshi_mp3_play_xml);
		initAdInterLoad();
		init();
		huoqu(str_href_search);
		System.gc(); //完成后，系统回收垃圾内容
	}
	/*自定义插屏广告加载方法*/
	private void initAdInterLoad() {
		// The listener only logs, except that a dismissal loads the next ad so one is ready for
		// the next showAd call.
		interAd = new InterstitialAd(this, "2356842");//插屏
		interAd.setListener(new InterstitialAdListener() {

			/* 请求广告成功
			 * 
			 * 
			 * */
			@Override
			public void onAdReady() {
				Log.i("InterstitialAd", "onAdReady");
			}

			@Override
			public void onAdPresent() {
				Log.i("InterstitialAd", "onAdPresent");
			}

			@Override
			public void onAdFailed(String arg0) {
				Log.i("InterstitialAd", "onAdFailed");
			}
			/* 用户点击广告
			 * 
			 * 
			 * */
			@Override
			public void onAdClick(InterstitialAd arg0) {
				Log.i("InterstitialAd", "onAdClick");
			}

			/* 广告被关闭，开发者可以在此时调用 loadAd() 方法加载下一条广告
			 * 
			 * 
			 * */
			@Override
			public void onAdDismissed() {
				Log.i("InterstitialAd", "onAdDismissed");
				interAd.loadAd();
			}
		});
		//下载插屏广告资源
		interAd.loadAd();
	}
	/*播放音乐的重要方法*/
	private void play() {
		// The icon switches to the pause image before start() is called; any exception from
		// start() is printed and the method returns normally.
		image_tangshi_mp3_play_xml_play.setImageResource(R.drawable.image_play_pause);
		try {
			MainActivity.mediaplayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*配合并发播放音乐的重要方法*/
	private void pause() {
		// Does nothing, not even change the icon, when the player is not playing.
		if (MainActivity.mediaplayer.isPlaying()) {
			MainActivity.mediaplayer.pause();
			image_tangshi_mp3_play_xml_play.setImageResource(R.drawable.image_main_play);
		}
	}
	/*停止播放的重要方法*/
	private void stop() {
		// After MediaPlayer.stop() the player needs reset and prepare before it can start again,
		// which mp3_play does for the next track.
		if (MainActivity.mediaplayer.isPlaying()) {
			MainActivity.mediaplayer.stop();
			image_tangshi_mp3_play_xml_play.setImageDrawable(getResources().getDrawable(R.drawable.image_play_stop));
		}
	}
	/*首次加载和下一首，上一首点击后的网络获取重要方法*/
	public void huoqu(final String str){
		// Created on the calling UI thread, so handleMessage runs there and may touch views and
		// the adapter lists.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A page that arrives after the screen was closed is dropped.
				if (isFinishing()) return;
				// Three outcomes: no page opens webclass; a page with rows fills the list and
				// starts the track prepared by the worker; a page with no li shows a toast.
				if (!webconnect) {
					Intent intent = new Intent(tangshi_mp3_play_class.this, webclass.class);
					startActivity(intent);
				} else {
					if (bl_content) {
						initAdView();
						//对listview填充数据
						// The rows the worker found join the list here, on the UI thread.
						list.addAll((List<HashMap<String, Object>>) msg.obj);
						listview_tangshi_mp3_play_xml.setAdapter(adapter);
						listview_tangshi_mp3_play_xml.setLayoutAnimation(getAnimationController());
						play();
					} else {
						Toast.makeText(tangshi_mp3_play_class.this, "您查找的" + str_title + "没有内容，请重新输入查找！", Toast.LENGTH_LONG).show();
					}
				}
				image_tangshi_mp3_play_xml_wait.setVisibility(View.GONE);
				// Reached on every path except the isFinishing return, so the wait image is hidden
				// after each fetch.
				super.handleMessage(msg);
			}
		};
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// doc is cleared before connecting, so a failed request is not answered with the
				// page of an earlier one.
				doc = null;
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				try {
					// Uses a 9 second timeout; an IOException leaves doc null, and the code below
					// treats that as no connection.
					doc = Jsoup.connect(str)
							.userAgent("Mozilla").timeout(9000) 
							.get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (doc == null) {
					webconnect = false;
				} else {
				try {
					Elements elemmain = doc.getElementsByClass("mod_at_cont"); // 获取指定内容
					// Takes index 0 of both class lookups; a page lacking either class is taken as
					// a failed fetch.
					Elements elems = elemmain.get(0).getElementsByClass("ancient_result")
							.get(0).getElementsByTag("li");
					if (elems.size() >= 1) {
						// The iterator only counts the loop; index i reads the same elements. For
						// example, 3 li elements produce rows 0, 1 and 2.
						Iterator<Element> iterator = elems.listIterator();
						int i = 0;
						while (iterator.hasNext()) {
							iterator.next();
							str_search_title = elems.get(i).getElementsByTag("h5").text()
									+ "\n"
									+ elems.get(i).getElementsByTag("p").text();
							// The link in each li is joined to a fixed site path to make the row's
							// href.
							str_search_href = "http://tools.2345.com/tangshi/"
										+ elems.get(i).getElementsByTag("a").attr("href");
							map = new HashMap<String, Object>();
							map.put("title", str_search_title);
							map.put("href", str_search_href);
							rows.add(map);
							i = i + 1;
						}
						// Prepares str_href, the track passed in or chosen by previous/next, not a
						// search result. MediaPlayer.prepare blocks, so it runs here on the worker
						// rather than the UI thread.
						mp3_play(str_href);
						bl_content = true;
					} else {
						bl_content = false;
					}
					webconnect = true;
				} catch (IndexOutOfBoundsException e) {
					webconnect = false;
				}
				}
				// Sent on every path, including failure with an empty list, so the handler always
				// runs and hides the wait image.
				handler.obtainMessage(0, rows).sendToTarget();
			}
		};
		//打开该界面时，加载loading界面
		image_tangshi_mp3_play_xml_wait.setVisibility(View.VISIBLE);
		thread = new Thread(runnable);
		thread.start();
	}
	/*点击pp后获取诗的内容的方法*/
	@SuppressLint("HandlerLeak") 
	public void huoqu_tangshi_content(final String str){
		// Same UI-thread handler pattern as huoqu, but on success it fills the grid and does not
		// touch playback.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A page that arrives after the screen was closed is dropped.
				if (isFinishing()) return;
				if (!webconnect) {
					Intent intent = new Intent(tangshi_mp3_play_class.this, webclass.class);
					startActivity(intent);
				} else {
					initAdView();
					//对gridview填充数据
					// The cells the worker made join the list here, on the UI thread.
					list_content.addAll((List<HashMap<String, Object>>) msg.obj);
					gridview_tangshi_mp3_play_xml_content.setAdapter(adapter_content);
					gridview_tangshi_mp3_play_xml_content.setLayoutAnimation(getAnimationController());
				}
				//读取网络完成后关闭等待界面
				image_tangshi_mp3_play_xml_wait.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
		//下面是获取网络内容
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				doc = null;
				List<HashMap<String, Object>> cells = new ArrayList<HashMap<String, Object>>();
				try {
					doc = Jsoup.connect(str)
							.userAgent("Mozilla").timeout(9000)
							.get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (doc != null) {
					// The poem body and its explanation are joined as HTML, with each line break
					// turned into a p tag so that every line becomes its own element.
					Elements items = doc.select("div[class=poem_detail]");
					Elements item_else = doc.select("div[class=poem_explain]");
					String temps = items.html().replace("<br />", "<p>");
					String temps_else = item_else.html().replace("<br />", "<p>");
					temps = temps + temps_else;
					doc_new = Jsoup.parse(temps);
					// span, dd and strong opening tags are renamed to p by text replacement on the
					// serialized HTML, and the result is reparsed after each step so the p lookup
					// below also picks up their text.
					temps = doc_new.html().replace("<span", "<p");
					doc_new = Jsoup.parse(temps);
					temps = doc_new.html().replace("<dd", "<p");
					doc_new = Jsoup.parse(temps);
					temps = doc_new.html().replace("<strong", "<p");
					doc_new = Jsoup.parse(temps);
					temps = doc_new.html().replace("<div", "<p");
					// Each p element found here becomes one paragraph in the grid, in document
					// order.
					Elements elem = doc_new.getElementsByTag("p"); // 获取指定内容
					//开始放入循环
					for (int i = 0; i < elem.size(); i++) {
						str_tangshi_info = elem.get(i).text();
						//给标题提前加入：
						if (str_tangshi_info.equals("注解")) {
							str_tangshi_info = str_tangshi_info + ":";
						}
						if (str_tangshi_info.equals("韵译")) {
							str_tangshi_info = str_tangshi_info + ":";
						}
						if (str_tangshi_info.equals("评析")) {
							str_tangshi_info = str_tangshi_info + ":";
						}
						// One cell per character, holding the character and its pinyin from cpy.
						// An "&" becomes an empty cell with no pinyin.
						for (int j = 0; j < str_tangshi_info.length(); j++) {
							str_tangshi_info_new = str_tangshi_info.substring(j, j + 1);
							if (str_tangshi_info_new.equals("&")) {
								str_tangshi_info_new = "";
								str_tangshi_info_pinyin = "";
							} else {
								str_tangshi_info_pinyin = cpy.getPinYin(str_tangshi_info_new);
							}
							map = new HashMap<String, Object>();
							map.put("info", str_tangshi_info_new);
							map.put("pinyin", str_tangshi_info_pinyin);
							cells.add(map);
						}
						// Every paragraph except the last is padded with blank cells to the end of
						// its 14-cell row. Length 5 adds 14-5=9 blanks; length 20 adds 14-6=8,
						// filling two rows; length 14 adds a full blank row of 14.
						if (i < elem.size() - 1) {
							str_tangshi_info_new = "";
							str_tangshi_info_pinyin = "";
							// 用空格补满一行14格
							for (int k = 0; k < (14 - (str_tangshi_info
									.length() % 14)); k++) {
								map = new HashMap<String, Object>();
								map.put("info", str_tangshi_info_new);
								map.put("pinyin", str_tangshi_info_pinyin);
								cells.add(map);
							}
						}
					}
					// webconnect is set before the message is sent, so the handler reads this
					// fetch's outcome.
					webconnect = true;
				} else {
					webconnect = false;
				}
				// The cells go to the handler whatever the outcome, and are empty when the page
				// failed to load.
				handler.obtainMessage(0, cells).sendToTarget();
			}
		};
		//打开该界面时，加载loading界面
		image_tangshi_mp3_play_xml_wait.setVisibility(View.VISIBLE);
		thread = new Thread(runnable);
		thread.start();
	}
	/*这是开启音乐播放的核心代码，配合上面的play()使用*/
	public void mp3_play(final String data){
		// Follows the MediaPlayer order of reset, setDataSource, then prepare. A failure is only
		// printed, and the seekbar and timer are still set up.
		try {
			MainActivity.mediaplayer.reset();
			MainActivity.mediaplayer.setDataSource(data);
			MainActivity.mediaplayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//给seekbar设置播放总时长
		seekbar_tangshi_mp3_play_xml_play.setMax(MainActivity.mediaplayer.getDuration());
		// A new Timer is made on every call; the one before it is cancelled first, so one timer
		// updates the seekbar.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// isChanging is set by MySeekbar while the user drags, so the timer does not fight
				// the finger.
				if (isChanging == true) {
					// 拖动滚动条时不更新进度
					return;
				}
				// 设置当前播放的位置为seekbar的值
				seekbar_tangshi_mp3_play_xml_play.setProgress(MainActivity.mediaplayer.getCurrentPosition());
			}
		};
		// Runs at once and then every 10 ms.
		mTimer.schedule(mTimerTask, 0, 10);
	}
	/*点击pp进入内容响应事件*/
	public void tangshi_info_view(final String data){
		// Cleared first because huoqu_tangshi_content only appends cells; the grid is told at once.
		list_content.clear();
		adapter_content.notifyDataSetChanged();
		// Hides the result list panel and shows the poem panel in its place, before the fetch
		// starts.
		rl_tangshi_mp3_xml_content.setVisibility(View.VISIBLE);
		rl_tangshi_mp3_xml_pp.setVisibility(View.GONE);
		huoqu_tangshi_content(data);
	}
	/*初始化加载的前期方法，包括字体，LIST,数值*/
	private void init(){
		//表示字体
		type = MainActivity.type;
		//全局list
		list_title = new ArrayList<String>();
		// Both lists are then replaced by the arrays from the extras; playnum indexes into them.
		list_href = new ArrayList<String>();
		list = new ArrayList<HashMap<String, Object>>();
		list_content = new ArrayList<HashMap<String, Object>>();
		Bundle bun = getIntent().getExtras(); 
		str_href = bun.getString("href"); // 获得listview里的连接
		str_title = bun.getString("title");  //获得标题
		list_title = bun.getStringArrayList("list_title"); // 获得前面一个页面的数据
		list_href = bun.getStringArrayList("list_href"); // 获得前面一个页面的数据
		playnum = bun.getInt("play_num"); // 点击的是第几篇
		//对标题进行分割
		i_length = str_title.length();
		// Drops everything up to and including the first "."; for example "12.ABCD" becomes
		// "ABCD". With no dot, indexOf gives -1, so substring starts at 0 and keeps the whole
		// title.
		str_title = str_title.substring(str_title.indexOf(".")+1,i_length);
		if (str_title.length() > 2) {
			// For example "ABCD" gives the search word "AB", while "AB" and "A" are used as they
			// are.
			str_title_search = str_title.substring(0, 2);
		} else {
			str_title_search = str_title;
		}
		try {
			// The search word is URL-encoded as GBK bytes before it is put into the query string.
			str_href_search = "http://tools.2345.com/tangshi/search.php?word="
					+ URLEncoder.encode(str_title_search, "GBK")
					+ "&hide=2&type=2";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Used by the content worker to look up pinyin one character at a time.
		cpy = new covertpinyin();
		image_tangshi_mp3_play_xml_play = (ImageView)findViewById(R.id.image_tangshi_mp3_play_xml_play);
		image_tangshi_mp3_play_xml_back = (ImageView)findViewById(R.id.image_tangshi_mp3_play_xml_back);
		image_tangshi_mp3_play_xml_up = (ImageView)findViewById(R.id.image_tangshi_mp3_play_xml_up);
		image_tangshi_mp3_play_xml_download = (ImageView)findViewById(R.id.image_tangshi_mp3_play_xml_download);
		image_tangshi_mp3_play_xml_down = (ImageView)findViewById(R.id.image_tangshi_mp3_play_xml_down);
		seekbar_tangshi_mp3_play_xml_play = (SeekBar) this.findViewById(R.id.seekbar_tangshi_mp3_play_xml_play);
		listview_tangshi_mp3_play_xml = (ListView) this.findViewById(R.id.listview_tangshi_mp3_play_xml);
		textview_tangshi_mp3_play_title = (TextView)findViewById(R.id.textview_tangshi_mp3_play_title);
		rl_tangshi_mp3_xml_content = (RelativeLayout)findViewById(R.id.rl_tangshi_mp3_xml_content);
		rl_tangshi_mp3_xml_pp = (RelativeLayout)findViewById(R.id.rl_tangshi_mp3_xml_pp);
		gridview_tangshi_mp3_play_xml_content = (GridView)findViewById(R.id.gridview_tangshi_mp3_play_xml_content);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		resultView = (TextView) this.findViewById(R.id.resultView);
		image_tangshi_mp3_play_xml_wait = (GifView) findViewById(R.id.image_tangshi_mp3_play_xml_wait);
		image_tangshi_mp3_play_xml_wait.setGifImage(R.drawable.exp_loading);
		//隐藏等待图片
		image_tangshi_mp3_play_xml_wait.setVisibility(View.GONE);
		//给控件设置监听
		ButtonClickListener listener = new ButtonClickListener();
		image_tangshi_mp3_play_xml_play.setOnClickListener(listener);
		image_tangshi_mp3_play_xml_back.setOnClickListener(listener);
		image_tangshi_mp3_play_xml_up.setOnClickListener(listener);
		image_tangshi_mp3_play_xml_download.setOnClickListener(listener);
		image_tangshi_mp3_play_xml_down.setOnClickListener(listener);
		// Both adapters read the activity's lists directly, so they can be built before any data
		// arrives.
		adapter = new SimpleAdapter(this);
		adapter_content = new SimpleAdapter_content(this);
		// 给seekbar设置监听
		seekbar_tangshi_mp3_play_xml_play.setOnSeekBarChangeListener(new MySeekbar());
		// 找到TelephonyManager
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// 监听电话播放
		telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
		// Stops any track left playing from an earlier screen, since the player is shared through
		// MainActivity.
		if (MainActivity.mediaplayer.isPlaying()) {
			stop();
		}
		progressBar.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
		// Shows the trimmed title, without the part up to the first ".".
		textview_tangshi_mp3_play_title.setText(str_title);
		rl_tangshi_mp3_xml_content.setVisibility(View.GONE);
		rl_tangshi_mp3_xml_pp.setVisibility(View.VISIBLE);
	}
	/*布局显示默认的动画输出*/
	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
	@Override
	public void onResume() { 
		super.onResume(); 
		// Pairs with onPause so the analytics agent can time this screen.
		MobclickAgent.onResume(this);
	} 
	@Override 
	public void onPause() { 
		super.onPause(); 
		MobclickAgent.onPause(this);
	} 
	@Override
	protected void onDestroy(){
		// The seekbar timer and the phone listener end with the screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	/**控制播放暂停和停止*/ 
	private final class ButtonClickListener implements View.OnClickListener {

		private DownloadTask task;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_tangshi_mp3_play_xml_play:// 播放和暂停
				// Pausing also offers the interstitial ad; resuming does not.
				if (MainActivity.mediaplayer.isPlaying()) {
					pause();
					if (interAd.isAdReady()) {
						interAd.showAd(tangshi_mp3_play_class.this);
					} else {
						interAd.loadAd();
					}
				} else {
					play();
				}
				break;
			case R.id.image_tangshi_mp3_play_xml_back:// 点击按钮取消
				// Stops the shared player so the track does not keep playing after this screen
				// finishes.
				stop();
				finish();
				break;
			case R.id.image_tangshi_mp3_play_xml_up:
				initAdView();
				// Guards the lower end of list_title; playnum starts at the row that was opened.
				if (playnum == 0) {
					Toast.makeText(tangshi_mp3_play_class.this, "现在是第一篇，请点下一篇！", Toast.LENGTH_SHORT).show();
				} else {
					rl_tangshi_mp3_xml_content.setVisibility(View.GONE);
					rl_tangshi_mp3_xml_pp.setVisibility(View.VISIBLE);
					// playnum moves to the previous poem first, so its title and link are read.
					playnum = playnum - 1;
					str_title = list_title.get(playnum).toString();
					str_href = list_href.get(playnum).toString();
					i_length = str_title.length();
					str_title = str_title.substring(str_title.indexOf(".")+1,i_length);
					if (str_title.length() > 2) {
						str_title_search = str_title.substring(0, 2);
					} else {
						str_title_search = str_title;
					}
					try {
						str_href_search = "http://tools.2345.com/tangshi/search.php?word="
								+ URLEncoder.encode(str_title_search, "GBK")
								+ "&hide=2&type=2";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Stops the old track before the new search; the new one starts only after
					// huoqu's worker has prepared it.
					stop();
					// The result list is emptied because huoqu only appends to it; the list view is
					// told at once.
					list.clear();
					adapter.notifyDataSetChanged();
					// Only briefly shows the untrimmed entry; the setText after huoqu replaces it
					// with the trimmed title.
					textview_tangshi_mp3_play_title.setText(list_title.get(playnum));
					huoqu(str_href_search);
					textview_tangshi_mp3_play_title.setText(str_title);
				}
				break;
			case R.id.image_tangshi_mp3_play_xml_download: // 点击下载
				if (interAd.isAdReady()) {
					interAd.showAd(tangshi_mp3_play_class.this);
				} else {
					interAd.loadAd();
				}
				// The progress bar and percentage are made visible before the storage check.
				progressBar.setVisibility(View.VISIBLE);
				resultView.setVisibility(View.VISIBLE);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File saveDir = Environment.getExternalStorageDirectory();
					// Saves into a folder under the external storage root, creating it together
					// with any missing parent folders.
					String sd_path = saveDir.getPath()+"/fei-dou-tangshi";
					File file = new File(sd_path);
					if (!file.exists()) {
						file.mkdirs();
					}
					// The track that is playing is downloaded.
					download(str_href, file);
				} else {
					Toast.makeText(getApplicationContext(), "SD不存在！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.image_tangshi_mp3_play_xml_down:
				initAdView();
				// Guards the upper end: at the last index of list_title no further poem exists.
				if (playnum == list_title.size() - 1) {
					Toast.makeText(tangshi_mp3_play_class.this, "现在已经是最后一篇，请返回重新选择！",
							Toast.LENGTH_SHORT).show();
				} else {
					rl_tangshi_mp3_xml_content.setVisibility(View.GONE);
					rl_tangshi_mp3_xml_pp.setVisibility(View.VISIBLE);
					// As for the previous poem, playnum moves on first.
					playnum = playnum + 1;
					str_title = list_title.get(playnum).toString();
					str_href = list_href.get(playnum).toString();
					i_length = str_title.length();
					str_title = str_title.substring(str_title.indexOf(".")+1,i_length);
					if (str_title.length() > 2) {
						str_title_search = str_title.substring(0, 2);
					} else {
						str_title_search = str_title;
					}
					try {
						str_href_search = "http://tools.2345.com/tangshi/search.php?word="
								+ URLEncoder.encode(str_title_search, "GBK")
								+ "&hide=2&type=2";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					stop();
					list.clear();
					adapter.notifyDataSetChanged();
					textview_tangshi_mp3_play_title.setText(list_title
							.get(playnum));
					huoqu(str_href_search);
					textview_tangshi_mp3_play_title.setText(str_title);
				}
				break;
			}	
			System.gc(); //完成后，系统回收垃圾内容
		}

		/**
		 * 退出下载
		 */
		public void exit() {
			// Forwards to the current task, which forwards to its FileDownloader if one has been
			// made.
			if (task != null)
				task.exit();
		}
		/**
		 * 开始下载
		 * @param path
		 *            下载地址
		 * @param saveDir
		 *            保存到该路径
		 */
		private void download(String path, File saveDir) {
			// Each download runs on its own thread, and task then refers to the newest one.
			task = new DownloadTask(path, saveDir);
			new Thread(task).start();
		}

		/**
		 * 启动下载
		 */
		private final class DownloadTask implements Runnable {
			private String path;
			private File saveDir;
			private FileDownloader loader;

			public DownloadTask(String path, File saveDir) {
				this.path = path;
				this.saveDir = saveDir;
			}

			/**
			 * 退出下载
			 */
			public void exit() {
				if (loader != null)
					loader.exit();
			}

			@Override
			public void run() {
				try {
					// 实例化一个文件下载器
					loader = new FileDownloader(getApplicationContext(), path, saveDir, 3);
					// 设置进度条最大值
					progressBar.setMax(loader.getFileSize());
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {// 可以实时得到文件下载的长度
							// Progress is passed as "size" in the message data with what 1, for
							// UIHander to apply on the main thread.
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handler_download.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while setting up or downloading is reported as what -1, which
					// hides the progress views.
					handler_download.sendMessage(handler_download.obtainMessage(-1));
				}
			}
		}
	}

	// 监听电话状态
	private final class MyPhoneListener extends PhoneStateListener {
		// state 电话状态，incomingNumber电话号码
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// pb becomes 2 only when ringing interrupts playback, and idle resumes only in that
			// case. For example, ringing, then off-hook, then idle resumes the track, while a
			// track the user paused stays paused.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 在空闲没电话来播放音乐
				// 如果是暂停的话就播放
				if (pb == 2) {
					play();
					pb = 1;
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 当有电话进来时如果在播放音乐就暂停掉
				if (MainActivity.mediaplayer.isPlaying()) {
					pause();
					pb = 2;
				}
				break;
			}
		}
	}

	/**
	 * 进度条处理
	 */
	class MySeekbar implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isChanging = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 当停止拖动时把播放器的时长设置为进度条的位置
			MainActivity.mediaplayer.seekTo(seekbar_tangshi_mp3_play_xml_play.getProgress());
			isChanging = false;
		}
	}
	
	// Shared by both adapters; each fills only the fields for its own row layout.
	public final class ViewHolder {
		private TextView textview_tangshi_mp3_play_xml_fill_title;
		private TextView textview_tangshi_mp3_play_xml_content_fill;
		private TextView textview_tangshi_mp3_play_xml_content_fill_pinyin;
		private Button button_tangshi_mp3_play_xml_fill_pp;
	}

	// 对listview初始化，并填充数据
	/*listview和标题的自定义演示类*/
	public class SimpleAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		public SimpleAdapter (Context context){
			mInflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertVIew, ViewGroup parent) {
			// 声明一个ViewHolder
			ViewHolder holder;
			// A new view gets its holder stored as a tag, and a recycled view reuses that holder,
			// so findViewById runs only once per view.
			if (convertVIew == null) {
				holder = new ViewHolder();
				// 缓存中没数据的话得到LayoutInflater为view绑定布局
				convertVIew = mInflater.inflate(R.layout.tangshi_mp3_play_xml_fill, null);
				holder.textview_tangshi_mp3_play_xml_fill_title = (TextView) convertVIew
						.findViewById(R.id.textview_tangshi_mp3_play_xml_fill_title);
				holder.button_tangshi_mp3_play_xml_fill_pp = (Button) convertVIew.findViewById(R.id.button_tangshi_mp3_play_xml_fill_pp);
				holder.textview_tangshi_mp3_play_xml_fill_title.setVisibility(View.VISIBLE);
				// 为view设置标签
				convertVIew.setTag(holder);
			} else {
				// 取出holder
				holder = (ViewHolder) convertVIew.getTag();
			}
			holder.textview_tangshi_mp3_play_xml_fill_title.setText((String) list.get(position).
					get("title"));
			// A fresh listener is set on every bind, capturing this position, so a recycled view
			// opens the href of the row it now shows.
			holder.button_tangshi_mp3_play_xml_fill_pp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tangshi_info_view(list.get(position).get("href").toString());
				}
			});
			return convertVIew;
		}
	}
	//对grideview里面的数据进行更新
	public class SimpleAdapter_content extends BaseAdapter{
		private LayoutInflater mInflater;

		public SimpleAdapter_content(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_content.size();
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
		public View getView(int position, View convertVIew, ViewGroup parent) {
			// 声明一个ViewHolder
			ViewHolder holder;
			if (convertVIew == null) {
				holder = new ViewHolder();
				// 缓存中没数据的话得到LayoutInflater为view绑定布局
				convertVIew = mInflater.inflate(R.layout.tangshi_mp3_play_xml_content_fill, null);
				holder.textview_tangshi_mp3_play_xml_content_fill_pinyin = (TextView) convertVIew
						.findViewById(R.id.textview_tangshi_mp3_play_xml_content_fill_pinyin);
				holder.textview_tangshi_mp3_play_xml_content_fill = (TextView) convertVIew.findViewById(R.id.textview_tangshi_mp3_play_xml_content_fill);
				// The character uses MainActivity's typeface at size 20; only the pinyin size
				// varies per cell.
				holder.textview_tangshi_mp3_play_xml_content_fill.setTypeface(type);
				holder.textview_tangshi_mp3_play_xml_content_fill.setTextSize(20);
				holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setVisibility(View.VISIBLE);
				// 为view设置标签
				convertVIew.setTag(holder);
			} else {
				// 取出holder
				holder = (ViewHolder) convertVIew.getTag();
			}
			if(str_yuedu.equals("1")){
				str_pinyin_insert = list_content.get(position).get("pinyin").toString();
				//控制汉字和拼音的显示比例，拼音过长，汉字就显示不了啦
				switch (str_pinyin_insert.length()) {
				case 0:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 1:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 2:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 3:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 4:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 5:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(9);
					break;
				case 6:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(9);
					break;
				default:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(7);
					break;
				}
			}else{
				str_pinyin_insert = "";
			}
			holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setText(str_pinyin_insert);
			holder.textview_tangshi_mp3_play_xml_content_fill.setText((String) list_content.get(position).get("info"));
			return convertVIew;
		}
	}
	/*声明一个handler来跟踪下载进度*/
	private final class UIHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 设置进度条当前值
					int size = msg.getData().getInt("size");
					progressBar.setProgress(size);
					// The percentage is progress divided by max, truncated; for example 300 of
					// 1200 gives 0.25, shown as "25%".
					float result = (float) progressBar.getProgress()
							/ progressBar.getMax();
					int p = (int) (result * 100);
					resultView.setText(new StringBuilder().append(p).append("%")
							.toString());
					// The download counts as finished only when the progress reaches exactly the
					// file size set as the maximum.
					if (progressBar.getProgress() == progressBar.getMax()) {
						Toast.makeText(getApplicationContext(), "下载成功！", Toast.LENGTH_LONG).show();
						progressBar.setVisibility(View.GONE);
						resultView.setVisibility(View.GONE);
					}
					break;
				case -1:
					Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);
					resultView.setVisibility(View.GONE);
					break;
			}
		}
	}
	/*随机显示插屏广告*/
	private void initAdView(){
		// Math.random()*12 gives 0 to 11, and only 5 shows the ad, so about 1 call in 12 does.
		int i = (int)(Math.random()*12);
		// Called when fetched data arrives and on each previous or next tap.
		switch(i) {
		case 5:
			if (interAd.isAdReady()) {
				interAd.showAd(tangshi_mp3_play_class.this);
			} else {
				interAd.loadAd();
			}
			break;
		}
	}
}
