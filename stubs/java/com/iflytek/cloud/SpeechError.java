/*
 * Stand-in for the iFlytek speech-recognition library (not served by any registry; the speech
 * service is a cloud service that can't be had here, and there is no microphone): an error of
 * a listening session. The stand-in recognizer reports none.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;
}
