/*
 * Lists audio items scraped from a chapter web page and opens the player screen for the tapped
 * item. init reads the start address from the launching intent and wires the buttons and the list.
 * huoqu then shows the wait animation and downloads and parses the page on a worker thread. It
 * posts the parsed rows to a Handler, which appends them to list on the UI thread or opens
 * webclass when the page could not be read. The next button steps through the index pages and
 * wraps back to the first, clearing list, list_title and list_href before each fetch. A tap hands
 * the item, both parallel lists and its index to the player; an interstitial ad may be shown after
 * a successful fetch.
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
import android.widget.Toast;

import com.ant.liao.GifView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.valnorix.flydoupinyin.covertpinyin;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("HandlerLeak")
public class tangshi_mp3_view_class extends Activity {
	/**
	 * Loaded once at start and loaded again after every dismissal, so initAdView usually finds an
	 * ad ready.
	 */
	private InterstitialAd interAd;
	private Document doc = null;
	private Handler handler=null;
	private Thread thread=null;
	private ListView listview_tangshi_mp3_view_xml=null;
	private Button button_tangshi_mp3_view_back=null;
	private Button button_tangshi_mp3_view_next=null;
	private GifView image_tangshi_mp3_view_xml_wait=null;
	/**
	 * Rows the adapter draws; only the Handler adds to it and only the page buttons clear it.
	 */
	private List<HashMap<String, Object>> list;//导入listview填充信息
	private HashMap<String, Object> map=null;//单个addview填充信息
	/**
	 * Written by the worker before it posts its message and read by the Handler to choose between
	 * showing rows and opening the network dialog.
	 */
	private boolean webconnect;//访问网络
	private String str_href="";
	private String str_get_title="";//从网络取得的原始信息之标题
	private String str_get_href="";//从网络取得的原始信息之链接
	private String str_get_pinyin="";//从网络取得的原始信息之拼音
	private String str_insert_title="";//原始信息重新组合后之标题
	private String str_insert_pinyin="";//原始信息重新组合后之拼音
	/**
	 * Page number: 1 is the chapter's first page, and the next button builds index pages 2 to 6
	 * before wrapping back to 1.
	 */
	private int i_page=0;//网页翻页功能
	private Typeface type=null;//设置字体
	private SimpleAdapter adapter=null;//填充listview的adapter
	
	/**
	 * Titles and download links in the same order as list, passed whole to the player along with
	 * the tapped index.
	 */
	private ArrayList<String> list_title=null;
	private ArrayList<String> list_href=null;
	
	private covertpinyin cpy=null;

	/**
	 * init must run before huoqu, because huoqu uses the wait view and the str_href that init
	 * reads from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangshi_mp3_view_xml);
		initAdInterLoad();
		init();
		huoqu(str_href);
		System.gc();
	}
	private void initAdInterLoad() {
		//创建插屏对象
		interAd = new InterstitialAd(this,"YOUR_INTERSTITIAL_AD_ID");	
		//设置监听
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
			public void onAdDismissed() {
				Log.i("InterstitialAd", "onAdDismissed");
				
			    // Requests the next ad as soon as one closes, so a later random showing can use
			    // it.
			    interAd.loadAd();
			}
			public void onAdClick(InterstitialAd arg0) {
				Log.i("InterstitialAd", "onAdClick");
			}
		});
		//加载插屏广告
		interAd.loadAd();
	}
	public void huoqu(final String url){
		// Created on the UI thread, since huoqu is called from onCreate or a click, so
		// handleMessage may touch the views.
		handler=new Handler(){
			public void handleMessage(Message msg){
				// A page that arrives after the screen was closed is dropped.
				if(isFinishing()) return;
				// On a failed fetch, list is left unchanged and the user gets the retry / network
				// settings screen.
				if(!webconnect){
					Intent intent=new Intent(tangshi_mp3_view_class.this,webclass.class);
					startActivity(intent);
				}else{
					// The rows the worker found join the list here, on the UI thread. The adapter
					// is set again after each fetch so the list redraws with the new rows and
					// replays the layout animation.
					list.addAll((List<HashMap<String, Object>>) msg.obj);
					listview_tangshi_mp3_view_xml.setAdapter(adapter);
					listview_tangshi_mp3_view_xml.setLayoutAnimation(getAnimationController());
					initAdView();
				}
				// The wait animation is hidden whether or not the fetch succeeded.
				image_tangshi_mp3_view_xml_wait.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
		Runnable r=new Runnable(){
			public void run(){
				// Reset first, so a failed connect leaves null and does not leave the previous
				// page to be parsed again.
				doc=null;
				// Built fresh on each run and handed over whole in the message; an empty list is
				// sent when the page fails.
				List<HashMap<String, Object>> rows=new ArrayList<HashMap<String,Object>>();
				try {
					// Waits at most 9 seconds; an IOException is only logged, so doc stays null
					// and the failure branch runs.
					doc=Jsoup.connect(url).userAgent("Mozilla").timeout(9000).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A page without a "div_capters" element is taken as a failed fetch.
				if(doc!=null&&doc.getElementById("div_capters")!=null){
					Element elem_main=doc.getElementById("div_capters");
					// All "row1" rows are collected before any "row2" row, so list holds the row1
					// items first and then the row2 items.
					Elements elems=elem_main.getElementsByClass("row1");
					for(int i=0;i<elems.size();i++){
						//从网页抓取标题
						str_get_title=elems.get(i).getElementsByClass("col1").get(0).text();
						//抓取链接
						str_get_href=elems.get(i).getElementsByClass("col5").get(0).getElementsByTag("a").attr("href");
						// Keeps the id between "download_" (9 characters, hence +9) and ".shtml":
						// "a/download_57.shtml" becomes "a/download_57" and then "57", which is
						// placed into the download address.
						str_get_href=str_get_href.substring(0, str_get_href.indexOf(".shtml"));
						str_get_href=str_get_href.substring(str_get_href.indexOf("download_")+9,str_get_href.length());
						str_get_href="http://listen1.cxt8.com/go_download.aspx?ciid=2632&cdid="+str_get_href+"&m=1";
						//标题变成拼音
						str_get_pinyin=cpy.getPinYin(str_get_title);
						map=new HashMap<String,Object>();
						map.put("title",str_get_title);
						map.put("href", str_get_href);
						map.put("pinyin", str_get_pinyin);
						// rows feed the adapter's list, while list_title and list_href are handed to
						// the player. Each row is added to all three together, so an index means the
						// same item in each.
						rows.add(map);
						list_title.add(str_get_title);
						list_href.add(str_get_href);
					}
					// Same extraction as the loop above, applied to the "row2" rows.
					Elements elems_two=elem_main.getElementsByClass("row2");
					for(int i=0;i<elems_two.size();i++){
						//从网页抓取标题
						str_get_title=elems_two.get(i).getElementsByClass("col1").get(0).text();
						//抓取链接
						str_get_href=elems_two.get(i).getElementsByClass("col5").get(0).getElementsByTag("a").attr("href");
						str_get_href=str_get_href.substring(0, str_get_href.indexOf(".shtml"));
						str_get_href=str_get_href.substring(str_get_href.indexOf("download_")+9,str_get_href.length());
						str_get_href="http://listen1.cxt8.com/go_download.aspx?ciid=2632&cdid="+str_get_href+"&m=1";
						//标题变成拼音
						str_get_pinyin=cpy.getPinYin(str_get_title);
						map=new HashMap<String,Object>();
						map.put("title",str_get_title);
						map.put("href", str_get_href);
						map.put("pinyin", str_get_pinyin);
						rows.add(map);
						list_title.add(str_get_title);
						list_href.add(str_get_href);
					}
					// Set before the message is sent, so the Handler sees the result of this run.
					webconnect=true;
				}else{
					webconnect=false;
				}
				handler.obtainMessage(0, rows).sendToTarget();
			}
		};
		// Shown before the thread starts; the Handler hides it again.
		image_tangshi_mp3_view_xml_wait.setVisibility(View.VISIBLE);
		thread=new Thread(r);
		thread.start();
	}
	private void init(){
		// The typeface is shared from MainActivity's static field and applied to each row title.
		type=MainActivity.type;
		cpy=new covertpinyin();
		//接收传递过来的信息
		str_href=getIntent().getExtras().getString("href");
		i_page=1;
		listview_tangshi_mp3_view_xml=(ListView) findViewById(R.id.listview_tangshi_mp3_view_xml);
		button_tangshi_mp3_view_back=(Button) findViewById(R.id.button_tangshi_mp3_view_back);
		button_tangshi_mp3_view_next=(Button) findViewById(R.id.button_tangshi_mp3_view_next);
		image_tangshi_mp3_view_xml_wait=(GifView) findViewById(R.id.image_tangshi_mp3_view_xml_wait);
		image_tangshi_mp3_view_xml_wait.setGifImage(R.drawable.exp_loading);   
		// Kept hidden until huoqu starts a fetch.
		image_tangshi_mp3_view_xml_wait.setVisibility(View.GONE);
		list=new ArrayList<HashMap<String,Object>>();
		list_title=new ArrayList<String>();
		list_href=new ArrayList<String>();
		//适配器
		adapter=new SimpleAdapter(this);
		button_tangshi_mp3_view_back.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
				System.gc();
			}
		});
		button_tangshi_mp3_view_next.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Starting from page 1, presses request pages 2, 3, 4, 5 and 6; the press after
				// page 6 makes i_page 7, which falls to the else branch.
				i_page=i_page+1;
				if(i_page<7){
					str_href="http://www.cxt8.com/static/chapter_2632/index_"+i_page+".shtml";
					// list_title and list_href are cleared with list, so play_num indexes this page;
					// the list view is told at once.
					list.clear();
					adapter.notifyDataSetChanged();
					list_title.clear();
					list_href.clear();
					huoqu(str_href);
				}else{
					i_page=1;
					// Wrapping reloads the chapter root, the same page the list started on, with
					// i_page back at 1.
					str_href="http://www.cxt8.com/static/chapter_2632/";
					list.clear();
					adapter.notifyDataSetChanged();
					list_title.clear();
					list_href.clear();
					huoqu(str_href);
					Toast.makeText(tangshi_mp3_view_class.this, "已是最后一页了,自动返回首页", Toast.LENGTH_SHORT).show();
				}
				System.gc();
			}
		});
		listview_tangshi_mp3_view_xml.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the row position, which also indexes list_title and list_href because
				// all three are filled and cleared together.
				Intent intent=new Intent(tangshi_mp3_view_class.this,tangshi_mp3_play_class.class);
				intent.putExtra("title", list.get(arg2).get("title").toString());
				intent.putExtra("href", list.get(arg2).get("href").toString());	
				intent.putStringArrayListExtra("list_title", list_title);
				intent.putStringArrayListExtra("list_href", list_href);
				intent.putExtra("play_num", arg2);
				startActivityForResult(intent,0);
				System.gc();
			}
		});
	}
	//设置animation
	protected LayoutAnimationController getAnimationController() { 
		int duration=300; 
		AnimationSet set = new AnimationSet(true); 
		Animation animation = new AlphaAnimation(0.0f, 1.0f); 
		animation.setDuration(duration); 
		set.addAnimation(animation); 
		animation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration); 
		set.addAnimation(animation); 
		LayoutAnimationController controller=new LayoutAnimationController(set, 0.5f); 
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL); 
		return controller;
	} 
    /**
     * onResume and onPause are paired so the analytics agent can measure time spent on this
     * screen.
     */
    public void onResume() {
        super.onResume();
		//统计时长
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
	/**
	 * Draws straight from the activity's list, so changes to list show after setAdapter or
	 * notifyDataSetChanged.
	 */
	public class SimpleAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public SimpleAdapter(Context context){ 
			this.mInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder=new ViewHolder();  		 		
				convertView = mInflater.inflate(R.layout.about_author_xml_fill,null);    		
				holder.textview_about_author_xml_fill_title=(TextView)convertView.findViewById(R.id.textview_about_author_xml_fill_title);
				holder.textview_about_author_xml_fill_pinyin=(TextView)convertView.findViewById(R.id.textview_about_author_xml_fill_pinyin);
				holder.textview_about_author_xml_fill_title.setTypeface(type);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();  
			}
			str_insert_title=list.get(position).get("title").toString();
			str_insert_pinyin=list.get(position).get("pinyin").toString();
			holder.textview_about_author_xml_fill_title.setText(str_insert_title);
			// Both branches of each size test set a size, because a recycled view still carries
			// the size from its previous row: pinyin over 42 characters drops to 12, and a title
			// over 14 characters drops to 18.
			if(str_insert_pinyin.length()>42){
				holder.textview_about_author_xml_fill_pinyin.setTextSize(12.0f);
			}else{
				holder.textview_about_author_xml_fill_pinyin.setTextSize(16.0f);
			}
			if(str_insert_title.length()>14){
				holder.textview_about_author_xml_fill_title.setTextSize(18.0f);
			}else{
				holder.textview_about_author_xml_fill_title.setTextSize(20.0f);
			}
			holder.textview_about_author_xml_fill_pinyin.setText(str_insert_pinyin);
			return convertView;
		}
	}
	/**
	 * Math.random()*12 truncates to 0–11 and only 5 triggers, so about one successful fetch in 12
	 * tries to show an ad; if none is ready, it loads one instead.
	 */
	private void initAdView() {
		//约十二分之一的概率显示插屏广告
		switch((int)(Math.random()*12)){
			case 5:
				if (interAd.isAdReady()) {
					//在这里显示插屏广告			         
					interAd.showAd(this);
				}else{
					//加载插屏广告
					interAd.loadAd();
				}
				break;
		}
     }
	public final class ViewHolder{
		private TextView textview_about_author_xml_fill_title;
		private TextView textview_about_author_xml_fill_pinyin;
	}
}
