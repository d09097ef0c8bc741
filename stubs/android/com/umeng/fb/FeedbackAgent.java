// Stand-in for the Umeng feedback SDK's FeedbackAgent: instead of a feedback server, a sent
// message is kept in the app's private preferences ("umeng_feedback", key "messages", one a line).
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

public class FeedbackAgent {
	private static final String PREFS = "umeng_feedback";
	private static final String KEY = "messages";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	// There are no replies to fetch.
	public void sync() {
	}

	// A dialog with a text field: 发送 stores the typed message (an empty one is not sent).
	public void startFeedbackActivity() {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle("意见反馈")
				.setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						send(input.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void send(String text) {
		String message = text.trim().replace('\n', ' ');
		if (message.isEmpty()) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String old = prefs.getString(KEY, "");
		prefs.edit().putString(KEY, old.isEmpty() ? message : old + "\n" + message).apply();
	}
}
