/*
 * Stand-in for the iFlytek speech-recognition library (not served by any registry; the speech
 * service is a cloud service that can't be had here, and there is no microphone): an error of
 * a listening session.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "SpeechError " + errorCode + ": " + getMessage();
	}
}
