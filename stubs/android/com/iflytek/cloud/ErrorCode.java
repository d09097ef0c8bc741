// Stand-in for the iFlytek speech SDK's error codes: success, and the speech engine not being there.
package com.iflytek.cloud;

public class ErrorCode {
	private ErrorCode() {
	}

	public static final int SUCCESS = 0;
	public static final int ERROR_COMPONENT_NOT_INSTALLED = 21002;
}
