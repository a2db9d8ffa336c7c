/*
 * Stand-in for the LiteHttp client library (not served by any registry): runs a request on a
 * background thread and hands the response to its handler on the main looper.
 */
package com.litesuits.http.async;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpResponseHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpAsyncExecutor {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "lite-http");
			t.setDaemon(true);
			return t;
		}
	});

	private LiteHttpClient client;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private HttpAsyncExecutor(LiteHttpClient client) {
		this.client = client;
	}

	public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
		return new HttpAsyncExecutor(client);
	}

	/**
	 * The handler is called on the main thread, unless the request was aborted first.
	 */
	public void execute(final Request request, final HttpResponseHandler handler) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Response res = client.execute(request);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!request.isAborted()) {
							handler.handleResponse(res);
						}
					}
				});
			}
		});
	}
}
