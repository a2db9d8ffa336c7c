/*
 * Stand-in for the iFlytek speech-recognition library (not served by any registry; the speech
 * service is a cloud service that can't be had here, and there is no microphone): told when a
 * recognizer is ready (code 0).
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
