/*
 * Asks the user for confirmation, then starts the system activity that installs text-to-speech
 * data. The activity held here serves both as the dialog's context and as the starter of the
 * intent.
 */
package com.valnorix.flydousetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

/**
 * 语音组件安装：语音合成返回“组件未安装”时由 shi_content_class 调用，
 * 询问用户后打开系统的语音数据安装程序。
 */
public class ApkInstaller {

	private Activity mActivity;

	public ApkInstaller(Activity activity) {
		mActivity = activity;
	}

	public void install() {
		new AlertDialog.Builder(mActivity)
		.setTitle("安装语音组件")
		.setMessage("检测到您未安装语音组件，是否现在安装？")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				try {
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mActivity, "没有找到语音组件安装程序！", Toast.LENGTH_SHORT).show();
				}
			}
		}).show();
	}
}
