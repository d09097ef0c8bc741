/*
 * Shown when a page fetch fails. One button opens the system's wireless settings and closes this
 * screen; the other only closes it. SetNetWork picks the settings intent by API level: above 10 it
 * uses the settings action, and at 10 or below it names the wireless settings component directly.
 */
package com.valnorix.flydoustudytangshi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

public class webclass extends Activity{
	private Button button_dialog_restart=null;
	private Button button_dialog_set=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webdialog);
		button_dialog_restart=(Button) findViewById(R.id.button_dialog_restart);
		button_dialog_set=(Button) findViewById(R.id.button_dialog_set);
		button_dialog_set.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SetNetWork();
				// Finishing right after starting settings means that, on return, the user comes
				// back to the screen beneath this one.
				finish();
				System.gc();
			}
		});
		button_dialog_restart.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
				System.gc();
			}
		});
	}
	private void SetNetWork(){
	    // SDK_INT above 10 means API 11 or newer, where the public settings action is used.
	    if (Build.VERSION.SDK_INT > 10 ) {  
	    	//3.0(API11以及以上)  
	    	startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)); 
	    } else {  
	    	//API10及以下  
	    	Intent intent = new Intent();               
	    	ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");        
	    	intent.setComponent(comp);        
	    	intent.setAction("android.intent.action.VIEW");   
	    	startActivity(intent);
	    }
	}
}
