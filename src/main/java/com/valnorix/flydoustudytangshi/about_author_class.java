/*
 * Shows an author page: the launching Intent supplies a title, link, author and pinyin, and the
 * link's HTML is fetched on a background thread with Jsoup. From that page the author's brief and
 * the list of poems are read, and each poem becomes a map holding its title, full link and title
 * pinyin. When the worker finishes, it posts to a Handler created on the UI thread. That Handler
 * either opens webclass after a failed fetch or parse, or fills the views and attaches the adapter
 * with a layout animation. Tapping a row opens shi_content_class with that row's link, and an
 * interstitial ad is preloaded and shown with a one-in-twelve chance once data arrives.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class about_author_class extends Activity {
	//声明网络返回数据
	private Document                               doc = null;
	private Button                                 button_about_author_xml_back;
	private Button                                 button_about_author_xml_my;
	private GifView                                image_about_author_xml_wait;
	private TextView                               textview_about_author_xml_title;
	private TextView                               textview_about_author_xml_js;
	private TextView                               textview_about_author_xml_sl;
	private ListView                               listview_about_author_xml;
	/**
	 * Worker started by huoqu; nothing here joins or interrupts it.
	 */
	private Thread                                 thread = null;
	/**
	 * Created in huoqu on the UI thread, so handleMessage runs there even though the worker sends
	 * the message.
	 */
	private Handler                                handler = null;
	//定义线程
	private List<HashMap<String, Object>>          list = null;
	//定义一个list对象
	private HashMap<String, Object>                map = null;
	//定义网页爬虫可能用的map对象
	private String                                 str_title = "";
	/**
	 * Page address fetched by huoqu, taken from the "href" extra.
	 */
	private String                                 str_href = "";
	private String                                 str_author_js = "";
	private String                                 str_get_title = "";
	private String                                 str_get_href = "";
	private String                                 str_get_pinyin = "";
	private String                                 str_author = "";
	private String                                 str_pinyin = "";
	//定义用到的字符串
	private String                                 str_insert_title = "";
	private String                                 str_insert_pinyin = "";
	/**
	 * Taken from MainActivity.type and applied to the author brief and to each row title.
	 */
	private Typeface                               type = null;
	//字体
	private boolean                                webconnect;
	//网络状态设置默认赋值
	private covertpinyin                           cpy = null;
	//声明汉字转拼音处理类
	private SimpleAdapter adapter;
    /**
     * Preloaded in onCreate and shown by initAdView.
     */
    private InterstitialAd interAd;         //插屏广告
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede init, which looks up views in this layout and then starts the fetch that
		// touches them.
		setContentView(R.layout.about_author_xml);
		//显示initAdInterLoad
		initAdInterLoad();
		//加载设置初始化以及循环等一些设置
		init();
		//内存回收
		System.gc();
	}
	
	/**
	 * Every callback only logs, except dismissal, which reloads so a later initAdView call can
	 * find an ad ready; the initial loadAd gives the ad time to be ready before the page arrives.
	 */
	private void initAdInterLoad(){
		interAd = new InterstitialAd(about_author_class.this, "YOUR_INTERSTITIAL_AD_ID");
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
            public void onAdFailed(String reason) {
                Log.i("InterstitialAd", "onAdFailed");
            }

            @Override
            public void onAdDismissed() {
                Log.i("InterstitialAd", "onAdDismissed");
                interAd.loadAd();
            }
            
            @Override
            public void onAdClick(InterstitialAd ad) {
                Log.i("InterstitialAd", "onAdClick");
            }
        });
        //插屏广告预加载
        interAd.loadAd();
	}
	
	/**
	 * Builds the result Handler, then runs the fetch and parse on a new thread; the worker writes
	 * str_author_js, list and webconnect before sending its message, and the Handler reads them
	 * only after that.
	 */
	@SuppressLint("HandlerLeak")
    public void huoqu(final String url) {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A page that arrives after the screen was closed is dropped.
				if(isFinishing()) return;
				// Failure path: clears the texts and opens webclass on top of this screen, which
				// itself stays open.
				if(webconnect == false) {
					textview_about_author_xml_sl.setText("");
					textview_about_author_xml_js.setText("");
					//网络异常时跳转到webclass
			        Intent intent = new Intent(about_author_class.this,webclass.class);
			        startActivity(intent);
				}else {
					//开始执行listview适配器申请和更新
					initAdView();
					textview_about_author_xml_sl.setText(str_author+" 收录在《唐诗三百首》中的诗");
					textview_about_author_xml_js.setTypeface(type);
					textview_about_author_xml_js.setText(str_author_js);
					listview_about_author_xml.setAdapter(adapter);
					//listview加入适配器
					listview_about_author_xml.setLayoutAnimation(getAnimationController());
					//为listview加入动画控制器
				}
				// Runs in both branches, so the loading animation shown before the thread started
				// is always hidden.
				image_about_author_xml_wait.setVisibility(View.GONE);
				//隐藏加载动画
				super.handleMessage(msg);
			}
		};
		//handler初始化
		Runnable runnable = new Runnable() {
            @Override
			public void run() {
				try {
					// Waits up to 9000 ms; on IOException doc keeps its previous value, which is
					// null on the first call, and that leads to the failure branch below.
					doc = Jsoup.connect(url).userAgent("Mozilla").timeout(9000).get();
					//线程关联网页地址
				} catch (IOException e) {
					e.printStackTrace();	
				}				
				if(doc != null) {//判断网页是否获取
				try {
					//获取作者介绍以及内容
					Elements elem_main = doc.getElementsByClass("mod_at_cont");
					// Every lookup takes index 0; a page without a "mod_at_cont" block, or
					// without its first "poem_relevant" and "clearfix" children, is taken as a
					// failed fetch.
					Elements elems =  elem_main.get(0).getElementsByClass("poem_relevant").get(0).getElementsByClass("clearfix").get(0).getElementsByTag("li");
					//网页内容爬虫分析
 				    str_author_js = elem_main.get(0).getElementsByClass("poem_brief").get(0).text();
 				    //作者简介
					int num = 0;
					// The iterator only counts the items; each item is read by index num, which
					// advances with it, so both point at the same li.
					Iterator<Element> inum = elems.listIterator();
					//定位elem位置
					while (inum.hasNext()){
						inum.next();
						str_get_title = elems.get(num).getElementsByTag("a").text();
						//获取诗标题
						str_get_href = "http://tools.2345.com/tangshi/"+elems.get(num).getElementsByTag("a").attr("href");
						//获取诗地址
						str_get_pinyin = cpy.getPinYin(str_get_title);
						//获取拼音
						map = new HashMap<String, Object>();
						map.put("title",str_get_title);
						map.put("href",str_get_href);
						map.put("pinyin",str_get_pinyin);
						list.add(map);
				    	num++;
					}
					// Set only after every item was added; a page with zero li items still counts
					// as a success and shows an empty list.
					webconnect = true;
					//设置网络状态为正常
				} catch (IndexOutOfBoundsException e) {
					webconnect = false;
				}
				}else {
					webconnect = false;
					//设置网络状态为不正常
				}
				// Sent whatever the outcome, so the Handler always runs once per fetch.
				handler.obtainMessage(0,"").sendToTarget();
			}
		};//线程循环
		image_about_author_xml_wait.setVisibility(View.VISIBLE);
		thread = new Thread(runnable);
		thread.start();  //线程开始
	}

	/**
	 * Reads the four extras (the Intent is expected to carry a Bundle), binds views and listeners,
	 * creates list and adapter, and finally calls huoqu; that order matters because the worker
	 * adds to list and the Handler attaches adapter.
	 */
	private void init(){
		type = MainActivity.type;
		cpy = new covertpinyin();
		Bundle bun = this.getIntent().getExtras();
		str_title = bun.getString("title");
		str_href = bun.getString("href");
		str_author = bun.getString("author");
		str_pinyin = bun.getString("pinyin");
		// Two-line heading with the pinyin on the first line and the title on the second, set into
		// the title view below.
		str_title = str_pinyin + '\n' + str_title;
		//获取上一页传入的值
		textview_about_author_xml_title = (TextView)findViewById(R.id.textview_about_author_xml_title);
		textview_about_author_xml_js = (TextView)findViewById(R.id.textview_about_author_xml_js);
		textview_about_author_xml_sl = (TextView)findViewById(R.id.textview_about_author_xml_sl);
		listview_about_author_xml = (ListView)findViewById(R.id.listview_about_author_xml);
		button_about_author_xml_back = (Button)findViewById(R.id.button_about_author_xml_back);
		button_about_author_xml_my = (Button)findViewById(R.id.button_about_author_xml_my);
		image_about_author_xml_wait = (GifView)findViewById(R.id.image_about_author_xml_wait);
		image_about_author_xml_wait.setGifImage(R.drawable.exp_loading);
		image_about_author_xml_wait.setVisibility(View.GONE);
		//定义变量
		button_about_author_xml_back.setOnClickListener(new View.OnClickListener() {  //返回键
			@Override
			public void onClick(View v) {
				 //销毁自己
				 about_author_class.this.finish();
				 System.gc();
			}
		});
		button_about_author_xml_my.setOnClickListener(new View.OnClickListener() {  //我的
			@Override
			public void onClick(View v) {
				Intent intent_look = new Intent(about_author_class.this,shoucanglook.class);
				about_author_class.this.startActivity(intent_look);
				System.gc(); 
			}
		});
		listview_about_author_xml.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	//列表点击点击转意
            	Intent localIntent = new Intent(about_author_class.this,shi_content_class.class);
                //子类传入href地址
            	localIntent.putExtra("href",list.get(position).get("href").toString());
                startActivityForResult(localIntent,0);
                System.gc();
            }
        });
		//按键定义		
		list = new ArrayList<HashMap<String, Object>>();
		// Reads list live through getCount, so the rows added by the worker appear once the
		// Handler sets this adapter.
		adapter = new SimpleAdapter(about_author_class.this);
		textview_about_author_xml_title.setText(str_title);
		huoqu(str_href); 
		//执行线程
	}
	
	/**
	 * Each row fades from 0 to 1 alpha while sliding down from one own height above to its place,
	 * over 300 ms. A delay of 0.5 starts each next row 150 ms (half of 300) after the previous, in
	 * top-to-bottom order.
	 */
	protected LayoutAnimationController getAnimationController(){ 
		int duration=300;  //设置动画时间
		AnimationSet set=new AnimationSet(true);  //动画集合
		Animation animation=new AlphaAnimation(0.0f,1.0f);  //透明度
		animation.setDuration(duration);  //动画操作
		set.addAnimation(animation);  //添加进集合
		animation=new TranslateAnimation(  //实例化
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,  //...x轴
				0.0f,Animation.RELATIVE_TO_SELF,-1.0f,  //y轴...
				Animation.RELATIVE_TO_SELF,0.0f
		); 
		animation.setDuration(duration);  //添加动画设置
		set.addAnimation(animation);  //添加集合
		LayoutAnimationController controller=new LayoutAnimationController(set,0.5f);//实例化控制器
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);  //设置属性
		return controller;  //返回动画控制器
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records this screen's session.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() { 
    	//重写销毁时方法
        super.onDestroy();
    }
    
    /**
     * roll is 0 to 11 and only 5 triggers, so about one load in twelve tries to show the ad; if
     * none is ready it only starts loading one.
     */
    private void initAdView(){
    	//广告调用方式，给广告设置随机显示概率
        int max = 12,roll;
    	roll = (int)(max*(Math.random()));
    	
    	switch(roll){
    	case 5:
    		if (interAd.isAdReady()) {
                interAd.showAd(about_author_class.this);
    		}else {
    			interAd.loadAd();
    		};
    		break;
    	default:break;	
    	}
	}
	
    /**
     * getCount follows list, while getItem returns null and getItemId returns 0, so row data is
     * read from list by position, as getView and the click listener do.
     */
    public  class SimpleAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        
        public SimpleAdapter(Context context){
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
            // Inflates and caches the two TextViews only for new rows; recycled rows reuse the
            // holder from their tag.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.about_author_xml_fill, null);
                holder.textview_about_author_xml_fill_title = (TextView)convertView.findViewById(R.id.textview_about_author_xml_fill_title);
                holder.textview_about_author_xml_fill_pinyin = (TextView)convertView.findViewById(R.id.textview_about_author_xml_fill_pinyin);
                // Set once at inflation, because a recycled view keeps its typeface.
                holder.textview_about_author_xml_fill_title.setTypeface(type);
                //自定义字库
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            str_insert_title = list.get(position).get("title").toString();
            str_insert_pinyin = list.get(position).get("pinyin").toString();
            holder.textview_about_author_xml_fill_title.setText(str_insert_title);
            //自动设置字体大小适应手机屏幕系列
            if(str_insert_pinyin.length()>42){
            	holder.textview_about_author_xml_fill_pinyin.setTextSize(12);
            }else {
            	holder.textview_about_author_xml_fill_pinyin.setTextSize(16);
            }
            if(str_insert_title.length()>14){
            	holder.textview_about_author_xml_fill_title.setTextSize(18);
            }else {
            	holder.textview_about_author_xml_fill_title.setTextSize(20);
            }
            //设置拼音
            holder.textview_about_author_xml_fill_pinyin.setText(str_insert_pinyin);
            return convertView;
        }
         
    }
    
    /**
     * Holds the two row views looked up once per inflated row and stored as that row's tag.
     */
    public final class ViewHolder{
        private TextView  textview_about_author_xml_fill_title;
        private TextView  textview_about_author_xml_fill_pinyin;
    }	
	  		
}
