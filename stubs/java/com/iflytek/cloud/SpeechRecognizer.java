/*
 * Stand-in for the iFlytek speech-recognition library (not served by any registry; the speech
 * service is a cloud service that can't be had here, and there is no microphone): a dictation
 * recognizer that "hears" the text of the system property speech.heard.
 *
 * startListening reads System.getProperty("speech.heard") (unset means nothing was said, "")
 * and, on the main looper, calls onBeginOfSpeech, then onResult with that text as dictation JSON
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":"<text>"}]}]}) and isLast true, then onEndOfSpeech.
 * cancel drops whatever of that has not been delivered yet. It reports no errors.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	/** The system property holding the text the recognizer hears. */
	private static final String HEARD_PROPERTY = "speech.heard";

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Bumped by every start and cancel; a delivery step runs only while its session is current. */
	private volatile int session;

	private SpeechRecognizer() {
	}

	/**
	 * The recognizer is ready at once: the listener gets onInit(0) before this returns.
	 */
	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		listener.onInit(0);
		return recognizer;
	}

	/**
	 * Accepted and ignored: no parameter changes what the stand-in hears.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		final int current = ++session;
		final RecognizerResult result = new RecognizerResult(
				dictationJson(System.getProperty(HEARD_PROPERTY, "")));
		post(current, new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		post(current, new Runnable() {
			@Override
			public void run() {
				listener.onResult(result, true);
			}
		});
		post(current, new Runnable() {
			@Override
			public void run() {
				listener.onEndOfSpeech();
			}
		});
		return 0;
	}

	public void cancel() {
		session++;
	}

	private void post(final int forSession, final Runnable step) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (session == forSession) {
					step.run();
				}
			}
		});
	}

	private static String dictationJson(String heard) {
		try {
			JSONArray ws = new JSONArray();
			if (heard.length() > 0) {
				JSONArray cw = new JSONArray().put(new JSONObject().put("w", heard));
				ws.put(new JSONObject().put("cw", cw));
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
