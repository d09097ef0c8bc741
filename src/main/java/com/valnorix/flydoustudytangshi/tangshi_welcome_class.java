/*
 * Welcome screen that plays an entry animation over a half-resolution background while a splash ad
 * is requested into the same layout. Leaving the screen depends on the ad callbacks, because
 * onKeyDown swallows the back key: an ad failure or dismissal starts MainActivity and finishes
 * this screen. It also syncs the feedback agent and reports page start and end to the analytics
 * agent.
 */
package com.valnorix.flydoustudytangshi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.IOException;
import java.io.InputStream;

public class tangshi_welcome_class extends Activity {
	private TextView textview_tangshi_welcome_xml_xue=null;
	private TextView textview_tangshi_welcome_xml_tang=null;
	private TextView textview_tangshi_welcome_xml_shi=null;
	private RelativeLayout rl_tangshi_welcome_xml=null;
	private GifView imageview_tangshi_welcome_xml=null;
	private Typeface type=null;
	//动画
	private Animation translateAnimation_one=null;
	private Animation alphaAnimation_two=null;
	private Animation translateAnimation_three=null;
	private Animation translateAnimation_gif=null;	
	private Bitmap bitmap=null;
	private Drawable drawable=null;
	private InputStream is=null;
	private BitmapFactory.Options options=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tangshi_welcome_xml);
		// Looked up before initAdSplash, which uses this layout as the ad container before init
		// runs.
		rl_tangshi_welcome_xml=(RelativeLayout) findViewById(R.id.rl_tangshi_welcome_xml);
		//意见反馈提交意见提醒
		FeedbackAgent agent = new FeedbackAgent(this);
		// Syncs feedback replies so the user can be told of answers to submitted feedback.
		agent.sync();
		//初始化开始界面广告数据
		initAdSplash();
		init();
		image_move();
		System.gc();
	}
	private void initAdSplash() {
		//开屏容器
		RelativeLayout splashLayout=rl_tangshi_welcome_xml;
		//请求开屏广告
		SplashAdListener listener = new SplashAdListener() {
		    public void onAdPresent() {
		     	//开屏展示成功
		    }
		    // Failure and dismissal do the same thing: open the main screen, then finish so the
		    // splash screen is not left on the back stack.
		    public void onAdFailed(String arg0) {
		        //开屏展示失败
		     	Intent intent=new Intent();
				intent.setClass(tangshi_welcome_class.this,MainActivity.class);
				startActivity(intent);
				finish();
				System.gc();
		    }
		    public void onAdDismissed() {
		        //开屏展示结束
		     	Intent intent=new Intent();
				intent.setClass(tangshi_welcome_class.this,MainActivity.class);
				startActivity(intent);
				finish();
				System.gc();
		    }
		    public void onAdClick() {
		        //开屏点击
		    }
		};
		//创建开屏实例播出广告
		new SplashAd(this, splashLayout, listener, "YOUR_SPLASH_AD_ID", true, SplashAd.SplashType.REAL_TIME);
	}
    protected void onDestroy() {
        super.onDestroy();
    }
    public void onResume() {
        super.onResume();
        // Page start and end are reported under the same name, so the analytics agent can time
        // this screen.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }
    /**
     * Back is consumed by returning true, so the user cannot leave before the ad callbacks move
     * on; other keys keep their default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        //拦截返回键
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
    }
    /**
     * Four 4000 ms animations start together: 学 moves 140 px right, 唐 fades in, 诗 moves 140 px
     * left, and the GIF moves 280 px right. fillAfter keeps each view at its end position.
     */
    private void image_move(){
		  translateAnimation_one=new TranslateAnimation(0, 140, 0, 0);
		  translateAnimation_one.setFillAfter(true);
		  translateAnimation_one.setDuration(4000);		  
		  alphaAnimation_two=new AlphaAnimation(0,1);
		  alphaAnimation_two.setFillAfter(true);
		  alphaAnimation_two.setDuration(4000);
		  translateAnimation_three=new TranslateAnimation(0, -140, 0, 0);
		  translateAnimation_three.setFillAfter(true);
		  translateAnimation_three.setDuration(4000);		  
		  translateAnimation_gif=new TranslateAnimation(0, 280, 0, 0);
		  translateAnimation_gif.setFillAfter(true);
		  translateAnimation_gif.setDuration(4000);
		  textview_tangshi_welcome_xml_xue.startAnimation(translateAnimation_one);
		  textview_tangshi_welcome_xml_tang.startAnimation(alphaAnimation_two);
		  textview_tangshi_welcome_xml_shi.startAnimation(translateAnimation_three);
		  imageview_tangshi_welcome_xml.startAnimation(translateAnimation_gif);
		  translateAnimation_one.setAnimationListener(new Animation.AnimationListener(){
		      public void onAnimationStart(Animation arg0) {
		      }
		      public void onAnimationRepeat(Animation arg0) {
		      }	
		      public void onAnimationEnd(Animation arg0){
		      }
		  });
    }
	private void init(){
	    // Custom font from assets, used for the three title characters.
	    type=Typeface.createFromAsset(getAssets(),"fonts/hyzls.ttf");
		imageview_tangshi_welcome_xml=(GifView) findViewById(R.id.imageview_tangshi_welcome_xml);
		imageview_tangshi_welcome_xml.setGifImage(R.drawable.image_welcome); 
		textview_tangshi_welcome_xml_xue=(TextView) findViewById(R.id.textview_tangshi_welcome_xml_xue);
		textview_tangshi_welcome_xml_tang=(TextView) findViewById(R.id.textview_tangshi_welcome_xml_tang);
		textview_tangshi_welcome_xml_shi=(TextView) findViewById(R.id.textview_tangshi_welcome_xml_shi);
		rl_tangshi_welcome_xml=(RelativeLayout) findViewById(R.id.rl_tangshi_welcome_xml);
   	    textview_tangshi_welcome_xml_xue.setTypeface(type);
   	    textview_tangshi_welcome_xml_tang.setTypeface(type);
   	    textview_tangshi_welcome_xml_shi.setTypeface(type);
   	    textview_tangshi_welcome_xml_xue.setText("学");
   	    textview_tangshi_welcome_xml_tang.setText("唐");
   	    textview_tangshi_welcome_xml_shi.setText("诗");
		//加载背景图片
		is=this.getResources().openRawResource(R.drawable.image_welcome_bg);     		         		
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds=false;
		//inSampleSize=2表示宽高缩小为原来的1/2
		options.inSampleSize=2;
		bitmap=BitmapFactory.decodeStream(is,null,options);
		// The stream is closed after decoding; a failure to close is only logged.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		drawable=new BitmapDrawable(bitmap);
		rl_tangshi_welcome_xml.setBackgroundDrawable(drawable);   	    
	}
}
