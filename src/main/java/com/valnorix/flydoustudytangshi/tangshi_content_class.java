/*
 * Shows a title, its pinyin and a body of text passed in by the launching intent, then fetches a
 * web page on a background thread, pulls a list of linked titles from it and shows them with
 * pinyin in an animated list. onCreate runs init first, which reads the extras, binds the views
 * and builds the adapter, and only then huoqu. The worker thread in huoqu fills the shared list
 * and webconnect, then posts to a main-thread Handler that either attaches the adapter or opens
 * webclass. Tapping a row opens shi_content_class with that row's href, and an interstitial ad
 * loaded at start may be shown after a successful fetch.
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

import com.ant.liao.GifView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.valnorix.flydoupinyin.covertpinyin;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class tangshi_content_class extends Activity{
	private InterstitialAd interAd;//声明插屏广告
	private TextView textview_tangshi_content_xml_title, textview_tangshi_content_xml_js;
	private GifView image_tangshi_content_xml_wait;
	private ListView listview_tangshi_content_xml;
	private Button button_tangshi_content_xml_back, button_tangshi_content_xml_search;
	private Thread thread = null;
	private Handler handler = null;
	private Document doc = null;
	private SimpleAdapter adapter;
	/**
	 * Rows built by the worker thread in huoqu and read by the adapter and the item click
	 * listener; each map holds the keys title, href and pinyin.
	 */
	private List<HashMap<String,Object>> list = null;
	private HashMap<String,Object> map = null;
	private String str_title = "";
	private String str_href= "";
	private String str_js = "";
	private String str_pinyin = "";
	private String str_get_href = "";
	private String str_get_title = "";
	private String str_get_pinyin = "";
	private String str_insert_title = "";
	private String str_insert_pinyin = "";
	private Typeface type = null;
	/**
	 * Written by the worker thread just before it posts its message, and read only in
	 * handleMessage.
	 */
	private boolean webconnect;
	private covertpinyin cpy = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangshi_content_xml);		
		initAdInterLoad();//初始化插屏广告对象	
		init();
    	// huoqu needs the views, list, cpy and adapter that init creates, so it must run after
    	// init; str_href is the page address to fetch.
    	huoqu(str_href);
    	System.gc();
	}
	/************************ADINITLOAD******************************/
	private void initAdInterLoad(){
		interAd = new InterstitialAd(this,"YOUR_AD_PLACE_ID");//订单id
		interAd.setListener(new InterstitialAdListener() {
	        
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
	
	        @Override
	        public void onAdDismissed() {
	            Log.i("InterstitialAd", "onAdDismissed");
	            // Loading again after dismissal keeps a fresh ad ready for the next random showing
	            // in initAdView.
	            interAd.loadAd();//加载一个新的广告，可以用于下次展示使用	
	        }
	
	        @Override
	        public void onAdClick(InterstitialAd arg0) {
	            Log.i("InterstitialAd", "onAdClick");
	        }
		});
		// The first load starts here so an ad may already be ready by the time the fetch finishes.
		interAd.loadAd();
	}/**上面完成了所有插屏广告参数设定***/
	/*******************解析返回唐詩文章标题等******************************/	
	@SuppressLint("HandlerLeak")
	public void huoqu(final String str){
		
		// Created on the thread that calls huoqu (the main thread from onCreate), so handleMessage
		// may touch views; it must be assigned before the thread starts because the runnable posts
		// to it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A page that arrives after the screen was closed is dropped.
				if(isFinishing()) return;
				// webconnect is false only when the page could not be fetched or read; the user is
				// then sent to webclass and the list stays empty.
				if(!webconnect){
					Intent intent = new Intent(tangshi_content_class.this,webclass.class);
					tangshi_content_class.this.startActivity(intent);
				}
				else{
					initAdView();//随机展示插屏广告
					// The adapter is attached only after the worker has finished filling list, so
					// getCount sees the complete row count.
					listview_tangshi_content_xml.setAdapter(adapter);
					listview_tangshi_content_xml.setLayoutAnimation(getAnimationController());
				}
				// The spinner is hidden whether the fetch worked or not.
				image_tangshi_content_xml_wait.setVisibility(View.GONE);
				super.handleMessage(msg);	
			}	
		};
	
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				try {
					// Blocks for up to 9000 ms; on IOException doc stays null and the fetch counts
					// as failed.
					doc = Jsoup.connect(str).userAgent("Mozilla").timeout(9000).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(doc!=null)
				{
				try {
					// Only the first element with class "poem_comm" is read; a page with none is
					// taken as a failed fetch.
					Elements elems =doc.getElementsByClass("poem_comm").get(0).getElementsByTag("li");
					// i advances in step with the iterator, so elems.get(i) is always the element
					// just passed by next().
					int i = 0;				
					for(Iterator<Element> iterator = elems.listIterator(); iterator.hasNext();){
						iterator.next();
						str_get_title = elems.get(i).text();
						// Elements.attr gives the href of the first anchor in the item that has
						// one, or an empty string, which leaves only the base address.
						str_get_href = "http://tools.2345.com/tangshi/" + elems.get(i).getElementsByTag("a").attr("href");
						str_get_pinyin = cpy.getPinYin(str_get_title);
						map = new HashMap<String, Object>();
						map.put("title", str_get_title);
						map.put("href", str_get_href);
						map.put("pinyin", str_get_pinyin);
						list.add(map);
						i++;
					}	
					webconnect = true;					
				} catch (IndexOutOfBoundsException e) {
					webconnect = false;
				}
				}
				else{
					webconnect = false;				
				}
				// Sent in every outcome so the main thread can update the screen; handleMessage
				// does not read the payload.
				handler.obtainMessage(0,"").sendToTarget();
			}
		};

		// Shown on the calling thread before the worker starts, and hidden again in handleMessage.
		image_tangshi_content_xml_wait.setVisibility(View.VISIBLE);
		thread = new Thread(runnable);
		thread.start();	
	}
	/*------------文件读功能------------*/
	private String covert_read(String str_load){// 按文件名读取私有文件，返回其内容字符串
    	// Reads the named file from the app's private files area in 1024-byte chunks into memory
    	// and decodes it with the platform default charset; a missing file or a read error yields
    	// an empty string.
    	try{
    		String result = "";
    		FileInputStream inSteram = openFileInput(str_load);	
    		byte [] buffer=new byte[1024];//暂存读取来的字节
    		ByteArrayOutputStream bout=new ByteArrayOutputStream();//缓存字节间的I/O流
    		int i;//本次读到的字节数
    		while((i=inSteram.read(buffer))!=-1){//连续地读一部分，然后将所读字节之间的能流写入输出流
    			bout.write(buffer,0,i);
    		}
    		inSteram.close();//关闭对象
    		bout.close();
    		result = new String(bout.toByteArray());//把读到的字节转为字符串
    		return result;
    	}catch(FileNotFoundException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}
    	return "";   	   	
    }
	/*file是否存在*/
	public boolean fileIsExists(String str_file_load){
		// The path is used exactly as given, unlike covert_read, which resolves names inside the
		// app's private files area.
		File f = new File(str_file_load);
		return f.exists();
	}
	/*--------------------初始化数据------------------*/
	private void init() {
		cpy = new covertpinyin();
		// Typeface taken from a static field on MainActivity and applied to the body text and to
		// every row title.
		type = MainActivity.type;//唐詩字体类型获取
		Bundle bun = this.getIntent().getExtras();
		// All the setup below depends on extras being present; title, href, content and pinyin
		// come from the launching intent.
		if(bun!=null){
			str_title = bun.getString("title");
			str_href = bun.getString("href");
			str_js = bun.getString("content");
			str_pinyin = bun.getString("pinyin");
			////////////////初始化
			list = new ArrayList<HashMap<String,Object>>();
			textview_tangshi_content_xml_title = (TextView) this.findViewById(R.id.textview_tangshi_content_xml_title);
			textview_tangshi_content_xml_js = (TextView) this.findViewById(R.id.textview_tangshi_content_xml_js);
			listview_tangshi_content_xml = (ListView) this.findViewById(R.id.listview_tangshi_content_xml);
			button_tangshi_content_xml_back = (Button) this.findViewById(R.id.button_tangshi_content_xml_back);
			button_tangshi_content_xml_search = (Button) this.findViewById(R.id.button_tangshi_content_xml_search);
			//等待动画
			image_tangshi_content_xml_wait = (GifView)this.findViewById(R.id.image_tangshi_content_xml_wait);
			image_tangshi_content_xml_wait.setGifImage(R.drawable.exp_loading);
			image_tangshi_content_xml_wait.setVisibility(View.GONE);
			button_tangshi_content_xml_search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent_sousuo = new Intent(tangshi_content_class.this,find_content_class.class);
					tangshi_content_class.this.startActivity(intent_sousuo);
					System.gc();
				}
			});
			button_tangshi_content_xml_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tangshi_content_class.this.finish();	
					System.gc();
				}
			});
			listview_tangshi_content_xml.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					Intent intent =new Intent(tangshi_content_class.this,shi_content_class.class);
					// position indexes list directly, which matches the rows because getCount and
					// getView read the same list.
					intent.putExtra("href", list.get(position).get("href").toString());	
					// Request code 0 is passed.
					tangshi_content_class.this.startActivityForResult(intent, 0);
					System.gc();
				}
			});
			//将内容显示到卷轴上
			adapter = new SimpleAdapter(this);	//变为本类的adapter			
			// The pinyin line is shown above the title.
			textview_tangshi_content_xml_title.setText(str_pinyin+"\n"+str_title);
			textview_tangshi_content_xml_js.setTypeface(type);
			textview_tangshi_content_xml_js.setText(str_js);
		}			
	}
	/*----------------------SimpleAdapter自定义---------------------------*/
	public class SimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater; //视图容器
		public SimpleAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);//创建试图容器并设置上下文
		}
		@Override
		public int getCount() {
			return list.size();//数据集合的数量
		}
	
		@Override
		public Object getItem(int position) {
			// Items and ids are not supplied here; the click listener looks rows up in list by
			// position instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in its tag, so the views are looked up
			// only when a row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				//获得组件，实例化组件
				convertView = mInflater .inflate(R.layout.about_author_xml_fill, null);
				holder.textview_about_author_xml_fill_title = (TextView) convertView.findViewById(R.id.textview_about_author_xml_fill_title);
				holder.textview_about_author_xml_fill_pinyin = (TextView) convertView.findViewById(R.id.textview_about_author_xml_fill_pinyin);
				// The typeface is set once at inflation, because recycled rows keep it.
				holder.textview_about_author_xml_fill_title.setTypeface(type);//设置标题的字体				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			str_insert_title = list.get(position).get("title").toString();
			str_insert_pinyin = list.get(position).get("pinyin").toString();
			//为组件赋值
			holder.textview_about_author_xml_fill_title.setText(str_insert_title);
			// Sizes are in sp: a 32-character pinyin string gets 12, and one of 31 characters gets
			// 16.
			if(str_insert_pinyin.length()>31){
				holder.textview_about_author_xml_fill_pinyin.setTextSize(12);
			}else{
				holder.textview_about_author_xml_fill_pinyin.setTextSize(16);
			}
			// For example, a 15-character title gets 18 and a 14-character title gets 20.
			if(str_insert_title.length()>14){
				holder.textview_about_author_xml_fill_title.setTextSize(18);
			}else{
				holder.textview_about_author_xml_fill_title.setTextSize(20);
			}
			holder.textview_about_author_xml_fill_pinyin.setText(str_insert_pinyin);
			return convertView;
		}
	}	
	//内部类用来辅助convertView和position确定当前的组件
	public final class ViewHolder{
		private TextView textview_about_author_xml_fill_title, textview_about_author_xml_fill_pinyin; //组件
	}							
	/**
     * @return 获取Listview适配器动画
     */
    protected LayoutAnimationController getAnimationController() {
    	// Each row fades in over 300 ms while sliding into place.
    	int duration = 300;//持续时间为300毫秒
        AnimationSet set = new AnimationSet(true);        
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        // Starts one row-height above the row's own position and moves down to it.
        animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        // A delay of 0.5 starts each row 150 ms after the one before it in top-to-bottom order, so
        // the third row begins at 300 ms.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }
    @Override
	public void onResume(){
		super.onResume();
        // Paired with the call in onPause so the analytics agent can track time spent on this
        // screen.
        MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	/**adinitview**/

	private void initAdView() {
		// Math.random lies in [0, 1), so a is 0 to 11 and only case 5 shows an ad, a chance of 1
		// in 12; for example, 0.45 gives 5.4, which is cast to 5.
		int a = (int)(12*(Math.random()));
		switch (a) {
		case 5:
			if(interAd.isAdReady()){
				interAd.showAd(tangshi_content_class.this);
			}
			else{
				// When no ad is ready, a load is started so a later showing can find one.
				interAd.loadAd();
			}	
			break;
		default:
			break;
		
	}
		
	}
}
