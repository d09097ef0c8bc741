// Stand-in for the iFlytek speech SDK's SpeechError: a failed reading, with its error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	public SpeechError(int code) {
		super("speech error " + code);
	}
}
