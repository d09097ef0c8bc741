// Stand-in for the iFlytek speech SDK's InitListener: told the speech engine's start-up result.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
