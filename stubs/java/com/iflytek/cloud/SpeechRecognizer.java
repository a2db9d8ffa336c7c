/*
 * Stand-in for the iFlytek speech-recognition library (not served by any registry; the speech
 * service is a cloud service that can't be had here, and there is no microphone): a dictation
 * recognizer that "hears" the text of the system property speech.heard.
 *
 * startListening reads System.getProperty("speech.heard") (unset means nothing was said, "")
 * and, on the main looper, calls onBeginOfSpeech, then onResult with that text as dictation JSON
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":"<text>"}]}]}) and isLast true, then onEndOfSpeech.
 * Text split by "|" is heard in segments, as the cloud engine sends them: every segment but the
 * last as a result of its own (sn 1, 2, ...) with isLast false, then onEndOfSpeech, then the last
 * segment with isLast true.
 * The system property speech.errors (a count, unset means 0) makes that many coming sessions end
 * in onError right after onBeginOfSpeech, as a silence timeout does; no errors otherwise.
 * cancel drops whatever of a session has not been delivered yet.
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
	/** The system property holding how many coming sessions end in an error. */
	private static final String ERRORS_PROPERTY = "speech.errors";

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
		final String[] segments = System.getProperty(HEARD_PROPERTY, "").split("\\|", -1);
		post(current, new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		int errors = Integer.getInteger(ERRORS_PROPERTY, 0);
		if (errors > 0) {
			System.setProperty(ERRORS_PROPERTY, String.valueOf(errors - 1));
			post(current, new Runnable() {
				@Override
				public void run() {
					listener.onError(new SpeechError());
				}
			});
			return 0;
		}
		for (int i = 0; i < segments.length; i++) {
			final boolean isLast = i == segments.length - 1;
			final RecognizerResult result = new RecognizerResult(dictationJson(segments[i], i + 1, isLast));
			if (isLast && segments.length > 1) {
				postEnd(current, listener);
			}
			post(current, new Runnable() {
				@Override
				public void run() {
					listener.onResult(result, isLast);
				}
			});
		}
		if (segments.length == 1) {
			postEnd(current, listener);
		}
		return 0;
	}

	private void postEnd(int current, final RecognizerListener listener) {
		post(current, new Runnable() {
			@Override
			public void run() {
				listener.onEndOfSpeech();
			}
		});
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

	private static String dictationJson(String heard, int sn, boolean last) {
		try {
			JSONArray ws = new JSONArray();
			if (heard.length() > 0) {
				JSONArray cw = new JSONArray().put(new JSONObject().put("w", heard));
				ws.put(new JSONObject().put("cw", cw));
			}
			return new JSONObject().put("sn", sn).put("ls", last).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
