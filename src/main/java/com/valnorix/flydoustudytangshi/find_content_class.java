/*
 * Runs a poem search screen: the user types a word, picks one of three search kinds in the
 * spinner, and the search button builds a GBK-encoded query URL and passes it to huoqu. huoqu
 * shows a wait animation, fetches and parses the result page with Jsoup on a new thread, and hands
 * the parsed rows to a Handler made on the main thread, which appends them to list and rebinds the
 * list view. list is shared by the inner adapter, the item-click listener and the handler, and it
 * is changed only in click and handler code, both on the UI thread. Tapping a row opens
 * shi_content_class with that row's link, and successful searches now and then show an
 * interstitial ad.
 */
package com.valnorix.flydoustudytangshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("ShowToast") public class find_content_class extends Activity {

	/**
	 * 搜索模块
	 */

	private Button button_find_content_xml, button_find_content_xml_back;
	private EditText edittext_find_content_xml;
	private Spinner spinner_find_content_xml;
	private ListView listview_find_content_xml;
	private GifView image_find_content_xml_wait;// 等一等，人家找着呢！这里放GIF动画

	/**
	 * Scratch values the worker overwrites for each result row before copying them into a new map.
	 */
	private String str_title = "", str_href = "";
	private Document doc = null;
	private Thread thread = null;
	/**
	 * Set by the worker to true when the result block held at least one li element; the handler
	 * reads it only when webconnect is true.
	 */
	private boolean shuju;
	/**
	 * False when the fetch threw, or the page lacked the expected result blocks; the handler then
	 * opens webclass instead of showing rows.
	 */
	private boolean webconnect;
	private Handler handler = null;
	/**
	 * Rows the adapter shows, each a map with a "title" and an "href" string.
	 */
	private List<HashMap<String, Object>> list = null;
	private SimpleAdapter adapter;
	private HashMap<String, Object> map = null;
	private Typeface type = null;
	/**
	 * Spinner labels; the chosen position 0, 1 or 2 becomes i_pb and picks type 1, 2 or 3 in the
	 * query URL.
	 */
	private static String[] arr = { " 作者", " 诗名", " 内容" };
	/**
	 * Spinner position of the search kind; an int field, so it starts at 0.
	 */
	private int i_pb;
	private ArrayAdapter<String> adapter_sp;
	private String str_search_title = "", str_search_href = "";
	private InterstitialAd interAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_content_xml);
		initAdInterLoad();
		// init must run before any search, because it creates list, adapter and the wait view that
		// huoqu and its handler use.
		init();
		System.gc();
	}

	/**
	 * @description 插屏广告加载
	 */
	private void initAdInterLoad() {
		interAd = new InterstitialAd(this, "YOUR_AD_PLACE_ID");
		interAd.setListener(new InterstitialAdListener() {

			public void onAdReady() {
				// 广告已经载入成功，可以展现了
				Log.i("InterstitialAd", "onAdReady");
			}

			public void onAdPresent() {
				// 广告展现了
				Log.i("InterstitialAd", "onAdPresent");
			}

			public void onAdFailed(String arg0) {
				// 广告请求失败
				Log.i("InterstitialAd", "onAdFailed");
			}

			public void onAdDismissed() {
				// 广告被关闭了
				Log.i("InterstitialAd", "onAdDismissed");
				// Requests a new ad right after dismissal, so a later initAdView can show one
				// without waiting.
				interAd.loadAd();
			}

			public void onAdClick(InterstitialAd arg0) {
				// 广告被点击了
				Log.i("InterstitialAd", "onAdClick");
			}
		});
		// 请求广告
		interAd.loadAd();
	}

	/**
	 * Starts one background fetch of url; the result reaches the UI only through the handler built
	 * here, which also hides the wait animation.
	 */
	@SuppressLint("HandlerLeak") public void huoqu(final String url) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A page that arrives after the screen was closed is dropped.
				if (isFinishing()) return;
				// In this branch rows is empty, and nothing is added to list.
				if (!webconnect) {
					Intent intent_webclass = new Intent(find_content_class.this,
							webclass.class);
					startActivity(intent_webclass);
				} else {
					if (shuju) {
						initAdView();
						// The rows the worker found join the list here, on the UI thread. Setting the
						// adapter again makes the layout animation replay for the new result rows.
						list.addAll((List<HashMap<String, Object>>) msg.obj);
						listview_find_content_xml.setAdapter(adapter);
						listview_find_content_xml.setLayoutAnimation(getAnimationController());
					} else {
						// Reached when the page parsed but its result block had no li items; the
						// message names the searched word.
						Toast.makeText(find_content_class.this,
								"您查找的" + str_search_title + "没有内容，请重新输入查找！",
								Toast.LENGTH_LONG).show();
					}
				}
				// Hidden on every path, so the wait animation never stays up after a reply.
				image_find_content_xml_wait.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Reset so a failed connect leaves doc null instead of holding the previous
				// search's page.
				doc = null;
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				try {
					// Waits up to 9000 ms; on IOException doc stays null and webconnect becomes
					// false.
					doc = Jsoup.connect(url).userAgent("Mozilla")
							.timeout(9000).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (doc == null) {
					webconnect = false;
				} else {
				try {
					Elements elemmain = doc.getElementsByClass("mod_at_cont");
					// Reads only the first "mod_at_cont" block and, inside it, the first
					// "ancient_result" block. Each li element there becomes one result row; a page
					// without them is taken as a failed fetch.
					Elements elemstory = elemmain.get(0)
							.getElementsByClass("ancient_result").get(0)
							.getElementsByTag("li");
					int i = 0;
					// Example: a result block with three li elements gives three rows and shuju
					// true; zero gives shuju false and no rows.
					if (elemstory.size() >= 1) {
						Iterator<Element> iter_elem = elemstory.listIterator();
						while (iter_elem.hasNext()) {
							iter_elem.next();
							// Heading text, a newline, then paragraph text, so each list row shows
							// two lines.
							str_title = elemstory.get(i).getElementsByTag("h5")
									.text()
									+ "\n"
									+ elemstory.get(i).getElementsByTag("p")
											.text();
							// The row link is a fixed site prefix plus the a element's href
							// attribute; with no a element, Jsoup's attr gives an empty string and
							// the link is just the prefix.
							str_href = "http://tools.2345.com/tangshi/"
									+ elemstory.get(i).getElementsByTag("a")
											.attr("href");
							// A fresh map per row, since rows keeps a reference to each one.
							map = new HashMap<String, Object>();
							map.put("title", str_title);
							map.put("href", str_href);
							rows.add(map);
							i++;
						}
						shuju = true;
					} else {
						shuju = false;
					}
					webconnect = true;
				} catch (IndexOutOfBoundsException e) {
					webconnect = false;
				}
				}
				// Built inside huoqu on the main thread, so this handler posts the result back to
				// the UI thread. Views and the adapter's list may only be touched in
				// handleMessage, never in the worker.
				handler.obtainMessage(0, rows).sendToTarget();
			}
		};
		// Shown before the thread starts; handleMessage hides it again.
		image_find_content_xml_wait.setVisibility(View.VISIBLE);
		thread = new Thread(runnable);
		thread.start();
	}

	private void init() {
		// Typeface shared from MainActivity; the adapter applies it to each newly inflated row.
		type = MainActivity.type;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 进入界面时隐藏软键盘
		listview_find_content_xml = (ListView) findViewById(R.id.listview_find_content_xml);
		spinner_find_content_xml = (Spinner) findViewById(R.id.spinner_find_content_xml);
		edittext_find_content_xml = (EditText) findViewById(R.id.edittext_find_content_xml);
		button_find_content_xml = (Button) findViewById(R.id.button_find_content_xml);
		button_find_content_xml_back = (Button) findViewById(R.id.button_find_content_xml_back);
		image_find_content_xml_wait = (GifView) findViewById(R.id.image_find_content_xml_wait);
		image_find_content_xml_wait.setGifImage(R.drawable.exp_loading);
		image_find_content_xml_wait.setVisibility(View.GONE);// 等一等，人家找着呢！这里放GIF动画
		button_find_content_xml.setTextSize(15);
		button_find_content_xml.setText("搜  索");
		// Created once; the adapter reads list directly, so later changes need
		// notifyDataSetChanged or a new setAdapter.
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new SimpleAdapter(this);

		button_find_content_xml
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						str_search_title = edittext_find_content_xml.getText()
								.toString();
						// Example: i_pb 1 gives a URL whose word is percent-encoded from its GBK
						// bytes and ends with hide=2&type=2.
						switch (i_pb) {
						case 0:
							try {
								str_search_href = "http://tools.2345.com/tangshi/search.php?word="
										+ URLEncoder.encode(str_search_title,
												"GBK") + "&hide=1&type=1";
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							break;
						case 1:
							try {
								str_search_href = "http://tools.2345.com/tangshi/search.php?word="
										+ URLEncoder.encode(str_search_title,
												"GBK") + "&hide=2&type=2";
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							break;
						case 2:
							try {
								str_search_href = "http://tools.2345.com/tangshi/search.php?word="
										+ URLEncoder.encode(str_search_title,
												"GBK") + "&hide=3&type=3";
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
						System.gc();
						// Cleared before each search so rows from the previous query do not stay
						// in front of the new ones; the list view is told at once.
						list.clear();
						adapter.notifyDataSetChanged();
						huoqu(str_search_href);
					}
				});

		listview_find_content_xml
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Reads list by position, since the adapter's getItem returns null.
						Intent intent = new Intent(find_content_class.this,
								shi_content_class.class);
						intent.putExtra("href",
								list.get(position).get("href").toString());
						startActivityForResult(intent, 0);
						System.gc();
					}
				});

		adapter_sp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arr);
		adapter_sp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_find_content_xml.setAdapter(adapter_sp);
		spinner_find_content_xml
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Stores only the index; the URL is built from it at the next button
						// click.
						i_pb = arg2;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						Toast.makeText(find_content_class.this, "没选中", 10).show();
					}
				});

		button_find_content_xml_back
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Closes this screen and returns to the one that started it.
						finish();
						System.gc();
					}
				});
	}

	/* 为adapter生成动画的方法 */
	protected LayoutAnimationController getAnimationController() {
		// Each row fades from transparent to opaque and slides down from one own-height above into
		// place over 300 ms.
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

		// The 0.5 delay starts each row half a duration, 150 ms, after the one before;
		// ORDER_NORMAL runs top to bottom.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	/**
	 * Row count and row text come straight from the outer list, so this adapter holds no copy of
	 * the data.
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
			// No item object or stable id is given; callers work from the position and list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A holder is made once per inflated row and kept in its tag; recycled rows reuse it
			// and keep the typeface set here.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.find_content_xml_fill,
						null);
				holder.text_find_content_xml_fill_content = (TextView) convertView
						.findViewById(R.id.text_find_content_xml_fill_content);
				holder.text_find_content_xml_fill_content.setTypeface(type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The title may contain a newline, giving heading and body on two lines.
			holder.text_find_content_xml_fill_content.setText(list
					.get(position).get("title").toString());
			return convertView;
		}
	}

	/**
	 * Caches the single text view of a row so getView need not look it up again on reuse.
	 */
	public final class ViewHolder {
		private TextView text_find_content_xml_fill_content;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can track time on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @description 展示广告
	 */
	private void initAdView() {
		// 随机决定是否展示插屏广告
		// Math.random()*12 gives 0 to 11, so the ad is attempted on about 1 in 12 successful
		// searches.
		switch ((int) (Math.random() * 12)) {
		// Only one of the twelve values shows the ad; if it is not yet loaded, a load is requested
		// so a later pick may show it.
		case 5:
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
