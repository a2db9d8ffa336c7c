/*
 * Stand-in for the iFlytek speech-recognition library (not served by any registry; the speech
 * service is a cloud service that can't be had here, and there is no microphone): the
 * callbacks of one listening session.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onVolumeChanged(int volume);

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
