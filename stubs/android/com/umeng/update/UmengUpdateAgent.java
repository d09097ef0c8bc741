// Stand-in for the Umeng update SDK's UmengUpdateAgent: it never finds an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
	}
}
