/*
 * Stand-in for the iFlytek speech-recognition library (not served by any registry; the speech
 * service is a cloud service that can't be had here, and there is no microphone): one result,
 * as dictation JSON text.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
