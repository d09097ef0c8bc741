/*
 * Shows one poem fetched from a web page as a grid of single characters, each with its pinyin, and
 * reads the poem text aloud with a speech synthesizer. onCreate loads an interstitial ad, wires
 * the views and reads the speech preferences in init, then huoqu downloads and parses the page on
 * a worker thread and passes control to a Handler that fills the grid and starts reading.
 * info_play, the synthesizer listener and the phone listener share the playback state through
 * bl_play, p_num and bl_phone. The save button passes the poem to the local database helper, and
 * analytics calls run in onResume and onPause.
 */
package com.valnorix.flydoustudytangshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.itcast.service.PreferencesService;

import com.ant.liao.GifView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.valnorix.flydoudata.ToDoDB;
import com.valnorix.flydoudata.main_info;
import com.valnorix.flydoupinyin.covertpinyin;
import com.valnorix.flydousetting.ApkInstaller;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class shi_content_class extends Activity {
	private InterstitialAd interAd;
	private String href = "";
	private Document doc = null;
	private Document doc_new =null;
	private GifView image_shi_content_xml_wait;
	private Thread thread = null;
	private Handler handler = null;
	private SimpleAdapter adapter;
	// One map per grid cell, under the keys "info" (one character or empty) and "pinyin". Parsing
	// appends to it and the adapter reads it by position.
	private List<HashMap<String, Object>> list;
	private HashMap<String, Object> map = null;
	private Button button_shi_content_xml_back,button_shi_content_xml_save,button_shi_content_xml_play;
	private TextView textview_shi_content_xml_title,textview_shicontent_zuozhe;
	private String str_shiname="",str_shizuozhe="",str_shiinfo="",str_shizj="",str_shiyy="",str_shipx="";
	private GridView gridview_shi_content_xml_content;
	private ToDoDB myToDoDB;
	// "1" turns pinyin on in two places: in the parsed title, author and notes, and in each grid
	// cell the adapter draws.
	private String str_yuedu="1";
	private String str_pinyin_insert="";
	private covertpinyin cpy;
	private String str_tangshi_info="";
	private String str_tangshi_info_new="";
	private String str_tangshi_info_pinyin="";
	private Typeface type = null;
	// 0 means the next play press starts a new reading. Any other value makes info_play resume
	// instead. onCompleted resets it to 0.
	private int p_num=0;
	private boolean webconnect;
	// True while reading counts as running. It is flipped by info_play and by the pause, resume,
	// begin and complete callbacks.
	private boolean bl_play=false;
	private static String TAG = "TtsDemo";
	private SpeechSynthesizer mTts;
	private Toast mToast;
	private List<HashMap<String,Object>> list_choose=null;
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	private ApkInstaller mInstaller ;
	private PreferencesService service= null;
	private String str_ys="";
	private String str_yd="";
	private String str_yl="";
	private String str_type="";
	private String str_voice="";
	private int i_voice = 0;
	// Set only when a ringing call paused the speech, so that the idle state resumes only a
	// reading that the call interrupted.
	private boolean bl_phone = false;
	// Written by the worker thread in get_play with the result of startSpeaking, and read by its
	// handler after the message arrives.
	private int code=0;
	private MyPhoneListener phoneListener = new MyPhoneListener();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shi_content_xml);
		initAdInterLoad();
		init();
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		huoqu(href);
		System.gc();
	}
	
	private void initAdInterLoad() {		
		this.interAd = new InterstitialAd(shi_content_class.this,"YOUR_AD_PLACE_ID");
		interAd.setListener(new InterstitialAdListener(){

			@Override
			public void onAdClick(InterstitialAd arg0) {
				Log.i("InterstitialAd", "onAdClick");
			}

			@Override
			public void onAdDismissed() {
				Log.i("InterstitialAd", "onAdDismissed");
				// Once an ad is closed, the next one is requested at once, so that isAdReady can
				// be true on the next save or load.
				interAd.loadAd();
			}

			@Override
			public void onAdFailed(String arg0) {
				Log.i("InterstitialAd", "onAdFailed");
			}

			@Override
			public void onAdPresent() {
				Log.i("InterstitialAd", "onAdPresent");
			}

			@Override
			public void onAdReady() {
				Log.i("InterstitialAd", "onAdReady");
			}});		
		 interAd.loadAd();
	}
	
	private final class MyPhoneListener  extends PhoneStateListener {
        /**
         * Only RINGING and IDLE act. OFFHOOK leaves a paused reading paused until the call ends
         * and the state returns to IDLE.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state){
            case TelephonyManager.CALL_STATE_IDLE:
            	if(bl_phone){
            		mTts.resumeSpeaking();
            		bl_phone=false;
            	}
                break;
            case TelephonyManager.CALL_STATE_RINGING:
        		if(mTts.isSpeaking()){
        			mTts.pauseSpeaking();
        			bl_phone=true;
        		}
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            	break;
            }
        }
	}
	
	@SuppressLint("HandlerLeak")
	public void huoqu(final String url){
		handler = new Handler(){  
		    @Override  
		    public void handleMessage(Message msg) { 
		        // A page that arrives after the screen was closed is dropped.
		        if(isFinishing()) return;
		        if(!webconnect){
		        	Intent intent = new Intent(shi_content_class.this,webclass.class);
		        	startActivity(intent);
		        } else{
		        	initAdView();
		        	gridview_shi_content_xml_content.setAdapter(adapter);
			    	gridview_shi_content_xml_content.setLayoutAnimation(getAnimationController());
			    	textview_shi_content_xml_title.setText(str_shiname);
			    	textview_shicontent_zuozhe.setText(str_shizuozhe);
			    	info_play();
		        }
		        // The loading image is hidden on both outcomes, success or the switch to webclass.
		        image_shi_content_xml_wait.setVisibility(View.GONE);
		        super.handleMessage(msg);  
		    }
		};  
		 Runnable runnable = new Runnable() {
		     @Override
		     public void run(){
		    	 try {  
        		     // Fetch with a 9 second timeout. On an IOException doc keeps its previous
        		     // value, which is null on the first load.
        		     doc = Jsoup.connect(url).userAgent("Mozilla").timeout(9000).get();  
		          } catch (IOException e){  
		          e.printStackTrace();  
		          }
                  // The page fields are only parsed when the download returned a document.
                  // Otherwise webconnect stays false, and the handler opens webclass instead of
                  // the grid; so does a page without the expected blocks.
                  if(doc!=null){
                  try{
				    	Elements elems = doc.getElementsByClass("bg_tg");
				    	str_shiname=elems.get(0).getElementsByClass("poem_name").get(0).getElementsByTag("h2").text();
				    	str_shizuozhe=elems.get(0).getElementsByClass("poem_name").get(0).getElementsByTag("p").text();
				    	str_shiinfo=elems.get(0).getElementsByClass("poem_detail").get(0).getElementsByTag("p").text();
				    	// Breaks the poem into one line per sentence. For "A。B" the split gives
				    	// ["A","B"] and the loop builds "A。\nB。\n", so a final piece gets a "。"
				    	// even if it had none.
				    	String[] ss = str_shiinfo.split("。");
				    	
				    	str_shiinfo="";
				    	for(int num=0;num<ss.length;num++){
				    		str_shiinfo=str_shiinfo+ss[num]+"。"+"\n";
				    	}
				    	
				    	str_shizj=elems.get(0).getElementsByClass("poem_explain").get(0).getElementsByTag("dl").get(0).getElementsByTag("dd").text();
						str_shiyy=elems.get(0).getElementsByClass("poem_explain").get(0).getElementsByTag("dl").get(1).getElementsByTag("dd").text();
						str_shipx=elems.get(0).getElementsByClass("poem_explain").get(0).getElementsByTag("dl").get(2).getElementsByTag("dd").text();
						// With pinyin on, the note texts get their pinyin on a line after them,
						// while the title and author get it on a line before them.
						if(str_yuedu.equals("1")){
							str_shizj=str_shizj+"\n"+cpy.getPinYin(str_shizj);
							str_shiyy=str_shiyy+"\n"+cpy.getPinYin(str_shiyy);
							str_shipx=str_shipx+"\n"+cpy.getPinYin(str_shipx);
							str_shiname=cpy.getPinYin(str_shiname)+"\n"+str_shiname;
							str_shizuozhe=cpy.getPinYin(str_shizuozhe)+"\n"+str_shizuozhe;
						}
				    	Elements items = elems.select("div[class=poem_detail]");
				  	    Elements item_else = doc.select("div[class=poem_explain]");
				    	// The detail and explain blocks are merged into one HTML string. Each "<br
				    	// />" and each span, dd and strong tag is renamed to p, with a reparse
				    	// after each step, so that every line or note piece becomes its own p
				    	// element for the loop below.
				    	String temps = items.html().replace("<br />","<p>");
				    	String temps_else = item_else.html().replace("<br />","<p>");
				    	temps = temps + temps_else;
				    	doc_new = Jsoup.parse(temps);
				    	temps = doc_new.html().replace("<span","<p");
					    doc_new = Jsoup.parse(temps);
					    temps = doc_new.html().replace("<dd","<p");
					    doc_new = Jsoup.parse(temps);
					    temps = doc_new.html().replace("<strong","<p");
					    doc_new = Jsoup.parse(temps);
					    temps = doc_new.html().replace("<div","<p");
				    	Elements elem = doc_new.getElementsByTag("p");
						for(int i=0;i<elem.size() ;i++){
							str_tangshi_info = elem.get(i).text();
							// The three section headings, which are also the labels used when
							// saving, get a colon so they read as titles in the grid.
							if(str_tangshi_info.equals("注解")||str_tangshi_info.equals("韵译")||str_tangshi_info.equals("评析"))
							str_tangshi_info=str_tangshi_info + ":";
							// Each character becomes one cell with its own pinyin. A "&" character
							// becomes an empty cell with no pinyin.
							for(int j=0;j<str_tangshi_info.length();j++){
							    str_tangshi_info_new = str_tangshi_info.substring(j, j+1);
							    if(str_tangshi_info_new.equals("&")){
							    	str_tangshi_info_new="";
							    	str_tangshi_info_pinyin="";
							    }else{
							    	str_tangshi_info_pinyin = cpy.getPinYin(str_tangshi_info_new);
							    }
							    map = new HashMap<String, Object>();
							    map.put("info", str_tangshi_info_new);
							    map.put("pinyin", str_tangshi_info_pinyin);
						    	list.add(map);
							}
							// pad the paragraph with empty cells up to the next 14-cell row
							if(i<elem.size()-1){
								str_tangshi_info_new="";
								str_tangshi_info_pinyin="";
								// For a 10-character paragraph, 14 - 10 % 14 = 4 blank cells are
								// added. For a 14-character paragraph, 14 - 0 = 14, so a full row
								// of blanks follows.
								for(int k=0;k<14-str_tangshi_info.length()%14;k++){
									map = new HashMap<String, Object>();
								    map.put("info", str_tangshi_info_new);
								    map.put("pinyin", str_tangshi_info_pinyin);
							    	list.add(map);
								}
							}
						}
						webconnect=true;
                  }catch(IndexOutOfBoundsException e){
                	  webconnect=false;
                  }
                  }else{
                	  webconnect=false;
                  }
                   // Posts to whatever the handler field holds at this moment. The message content
                   // is unused.
                   handler.obtainMessage(0, "").sendToTarget();
		       }
		 	};
		 image_shi_content_xml_wait.setVisibility(View.VISIBLE); ;
		 thread = new Thread(runnable);
		 thread.start();
	}
	
	// All setup runs only when the intent carries extras. The voice index from the preferences
	// picks the voice name out of the list from main_info, and speed, pitch, volume and stream
	// type are kept as strings for play_setParam.
	private void init(){
		Bundle bun=this.getIntent().getExtras();
		if (bun!=null){
			cpy = new covertpinyin();
			type=MainActivity.type;
			href=bun.getString("href");
			service = new PreferencesService(this);
	        Map<String,String> params = service.getPreferences();
	        str_ys=params.get("ys");
	    	str_yd=params.get("yd");
	    	str_yl=params.get("yl");
			str_type=params.get("type");
			i_voice=Integer.parseInt(params.get("voice"));
			list_choose = new ArrayList<HashMap<String,Object>>();
			main_info m_f =new main_info();
			list_choose=m_f.get_choose_voice();
			str_voice=list_choose.get(i_voice).get("href").toString();
			myToDoDB = new ToDoDB(this);
			mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
			mInstaller = new ApkInstaller(this);
			mToast = Toast.makeText(this,"", Toast.LENGTH_SHORT);
			button_shi_content_xml_back = (Button) findViewById(R.id.button_shi_content_xml_back);
			textview_shi_content_xml_title = (TextView) findViewById(R.id.textview_shi_content_xml_title);
			button_shi_content_xml_save = (Button) findViewById(R.id.button_shi_content_xml_save);
			textview_shicontent_zuozhe = (TextView) findViewById(R.id.textview_shi_content_xml_zuozhe);
			button_shi_content_xml_play = (Button) findViewById(R.id.button_shi_content_xml_play);
			gridview_shi_content_xml_content = (GridView)findViewById(R.id.gridview_shi_content_xml_content);
			image_shi_content_xml_wait = (GifView)findViewById(R.id.image_shi_content_xml_wait);
			image_shi_content_xml_wait.setGifImage(R.drawable.exp_loading);
			 image_shi_content_xml_wait.setVisibility(View.GONE); ;
			button_shi_content_xml_back.setOnClickListener(new Button.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     shi_content_class.this.finish();
                     System.gc();
                 }
             });
			button_shi_content_xml_save.setOnClickListener(new Button.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 if(str_shiname.equals("")&&str_shiname.equals("")){
                		 Toast.makeText(shi_content_class.this, "没有需要收藏的内容！" , Toast.LENGTH_SHORT).show();  
                	 }else{
                		 // Saving also shows an interstitial when one is ready. Otherwise it
                		 // requests one for a later press.
                		 if(interAd.isAdReady()){
                			 interAd.showAd(shi_content_class.this);  
                		 }else{
                			 interAd.loadAd();
                		 }
                		 // Builds the saved body from the poem lines and the three note texts
                		 // under their headings. The title and author are joined as the first
                		 // argument of the insert.
                		 String str_ls = str_shiinfo+"\n"+"注解："+str_shizj+"\n"+"\n"+"韵译："+str_shiyy+"\n"+"\n"+"评析："+str_shipx+"\n";
                		 myToDoDB.insert(str_shiname+"\n"+str_shizuozhe,str_shiinfo,str_ls);
                		 Toast.makeText(shi_content_class.this, "保存成功！" , Toast.LENGTH_SHORT).show();  
                	 }
                     System.gc();
                 }
             });
			list = new ArrayList<HashMap<String, Object>>();
			button_shi_content_xml_play.setOnClickListener(new Button.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	info_play();
                     System.gc();
                 }
             });
			adapter = new SimpleAdapter(this);
		}
	}
	// Each grid cell fades from 0 to 1 alpha while sliding down from one own height above, over
	// 300 ms. The 0.5 delay starts each next cell 150 ms after the one before it.
	protected LayoutAnimationController getAnimationController() {        
	    	int duration=300;
	        AnimationSet set = new AnimationSet(true);
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);
	        animation.setDuration(duration);
	        set.addAnimation(animation);
	        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	        animation.setDuration(duration);
	        set.addAnimation(animation);
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
	        return controller; 
	}
	
	// Draws the list cells. getItem and getItemId carry no data, because getView reads list
	// directly by position.
	public class SimpleAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public SimpleAdapter(Context context) {
			super();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated once per recycled cell, and the holder caches the two text views,
			// typeface and sizes. Only the texts and the pinyin size change per position.
			if (convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.tangshi_mp3_play_xml_content_fill, null);
				holder.textview_tangshi_mp3_play_xml_content_fill_pinyin=(TextView)convertView.findViewById(R.id.textview_tangshi_mp3_play_xml_content_fill_pinyin);
				holder.textview_tangshi_mp3_play_xml_content_fill = (TextView) convertView.findViewById(R.id.textview_tangshi_mp3_play_xml_content_fill);
				holder.textview_tangshi_mp3_play_xml_content_fill.setTypeface(type);
				holder.textview_tangshi_mp3_play_xml_content_fill.setTextSize(20);
				holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if(str_yuedu.equals("1")){
			    str_pinyin_insert=list.get(position).get("pinyin").toString();
			    // The pinyin size shrinks with its length: 0 to 4 characters give 12, 5 or 6 give
			    // 9, and longer gives 7. So "zhuang" (6) is drawn at 9.
			    switch(str_pinyin_insert.length()){
				case 6:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(9);
					break;
				case 5:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(9);
					break;
				case 4:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 3:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 2:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 1:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				case 0:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(12);
					break;
				default:
					holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setTextSize(7);
					break;
				}
			}else{
				str_pinyin_insert="";
			}
			holder.textview_tangshi_mp3_play_xml_content_fill_pinyin.setText(str_pinyin_insert);
			holder.textview_tangshi_mp3_play_xml_content_fill.setText((String) list.get(position).get("info"));
			return convertView;
		}
		
	}
	public final class ViewHolder{
		private TextView textview_tangshi_mp3_play_xml_content_fill_pinyin;
		private TextView textview_tangshi_mp3_play_xml_content_fill ;
	}
	
	// Pushes the engine type, voice and the preference strings into the synthesizer. info_play
	// calls it before each new reading, because onCompleted replaces mTts with a fresh instance.
	private void play_setParam() {
		if(mEngineType.equals(SpeechConstant.TYPE_CLOUD)){
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
			mTts.setParameter(SpeechConstant.VOICE_NAME, str_voice);
		}else{
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
			mTts.setParameter(SpeechConstant.VOICE_NAME, "");
		}
		mTts.setParameter(SpeechConstant.SPEED, str_ys);
		mTts.setParameter(SpeechConstant.PITCH, str_yd);
		mTts.setParameter(SpeechConstant.VOLUME, str_yl);
		mTts.setParameter(SpeechConstant.STREAM_TYPE, str_type);
	}
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "InitListener init() code = " + code);
			System.out.println("InitListener init() code = " + code);
			// A failed init is only reported as a tip. Nothing stops a later play attempt.
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码："+code);
        	}
		}
	};
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			showTip("开始播放");
			button_shi_content_xml_play.setBackgroundResource(R.drawable.image_play_pause);
			bl_play=true;
		}
		@Override
		public void onSpeakPaused() {
			showTip("暂停播放");
			button_shi_content_xml_play.setBackgroundResource(R.drawable.image_main_play);
			bl_play=false;
			p_num=1;
		}
		@Override
		public void onSpeakResumed() {
			showTip("继续播放");
			button_shi_content_xml_play.setBackgroundResource(R.drawable.image_play_pause);
			bl_play=true;
			p_num=2;
		}
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		// On both success and error the synthesizer is stopped, destroyed and made anew for the
		// next reading, and p_num is reset to 0. On error the user is also offered the
		// audio-playback screen instead.
		@Override
		public void onCompleted(SpeechError error) {
			if (error == null) {
				showTip("播放完成");
				button_shi_content_xml_play.setBackgroundResource(R.drawable.image_main_play);
				mTts.stopSpeaking();
				mTts.destroy();
				mTts = SpeechSynthesizer.createSynthesizer(shi_content_class.this, mTtsInitListener);
				bl_play=false;
				p_num=0;
			} else if(error != null){
				showTip("由于文字过多，播放无法完成！");
				bl_play=false;
				mTts.stopSpeaking();
				mTts.destroy();
				mTts = SpeechSynthesizer.createSynthesizer(shi_content_class.this, mTtsInitListener);
				p_num=0;
				// After a failed reading the user is asked whether to open the audio-playback
				// screen instead.
				turn_play();
			}
		}
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	// Toasts are posted to the UI thread because synthesizer callbacks and worker code may call
	// this from other threads. The one reused toast replaces its text instead of stacking.
	private void showTip(final String str) {
		runOnUiThread(new Runnable(){
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
        });
	}
	
	// Play toggles. Trace from a fresh state: the first press sees p_num 0, starts speaking and
	// leaves p_num 1. The second press pauses and leaves p_num 2. The third sees a nonzero p_num
	// and resumes. It is also called once after a page loads, so reading starts by itself.
	private void info_play(){
		if(!bl_play){
			if(p_num==0){
				if(str_shiinfo.equals("")){
					mToast.setText("抱歉！没有播放内容！");
					mToast.show();
					// An empty poem returns before bl_play and p_num change, so the state stays at
					// "not started".
					return;
				}else{
					play_setParam();
					get_play();
					button_shi_content_xml_play.setBackgroundResource(R.drawable.image_play_pause);
				}
			}else{
				mTts.resumeSpeaking();
				button_shi_content_xml_play.setBackgroundResource(R.drawable.image_play_pause);
			}
			bl_play=true;
		}else{
			mTts.pauseSpeaking();
			button_shi_content_xml_play.setBackgroundResource(R.drawable.image_main_play);
			bl_play=false;
			
			};
			p_num++;
	}
	// startSpeaking runs on a background thread while the loading image is shown. The handler hides
	// the image again and reads the code that call returned.
	private void get_play(){
		handler = new Handler(){  
		    @Override
		    public void handleMessage(Message msg) { 
			    image_shi_content_xml_wait.setVisibility(View.GONE);
				// A missing speech component triggers the installer, and any other nonzero code
				// is shown to the user.
				if(code!=0){
					if( code == ErrorCode.ERROR_COMPONENT_NOT_INSTALLED){
						mInstaller.install();
					}else{
						showTip("语音合成失败,错误码: " + code);
					}
				}
		        super.handleMessage(msg);
		    }  
		};  
		 Runnable runnable = new Runnable() {
		     @Override
	     public void run(){
				// startSpeaking returns at once with a code, and the audio progress comes back
				// through mTtsListener.
				code = mTts.startSpeaking(str_shiinfo, mTtsListener);
				System.out.println(code);
				handler.obtainMessage(0, "").sendToTarget();
		       }
		 	};
		 image_shi_content_xml_wait.setVisibility(View.VISIBLE); 
		 thread = new Thread(runnable);
		 thread.start();	
	}
	
	private void turn_play(){
		new AlertDialog.Builder(shi_content_class.this)  
		.setTitle("切换播放")
		.setMessage("你确定要切换播放模式吗?")  
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
			}  
		})  
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int whichButton) {  
			Intent intent_music = new Intent(shi_content_class.this,tangshi_mp3_view_class.class);
			// Fixed page given to the audio-playback screen, whatever poem is shown here.
			intent_music.putExtra("href", "http://www.cxt8.com/static/chapter_2632/");
			startActivityForResult(intent_music, 0);
			}  
		}).show();  
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// The synthesizer is stopped and released, and the phone listener removed, before the
	// activity goes away.
	@Override
	protected void onDestroy() {
		mTts.stopSpeaking();
		mTts.destroy();
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	};
	
	private void initAdView(){
		// The draw is 0 to 11, so an ad is shown or requested on about 1 in 12 page loads.
		int num = (int)(Math.random()*(12));
		switch(num){
			case 5:	 
				if(interAd.isAdReady()){
					interAd.showAd(this);  
				}else{
					interAd.loadAd();
				}
				break;
			default:
				break;
			}			
	}
}
