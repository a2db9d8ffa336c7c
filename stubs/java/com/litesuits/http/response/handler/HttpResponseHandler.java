/* Stand-in for the LiteHttp client library (not served by any registry): the callbacks of an asynchronous request. */
package com.litesuits.http.response.handler;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpResponseHandler {

	protected abstract void onSuccess(Response res, HttpStatus status, NameValuePair[] headers);

	protected abstract void onFailure(Response res, HttpException e);

	/**
	 * Called by the executor on the main thread: onSuccess for a 2xx answer, onFailure otherwise.
	 */
	public void handleResponse(Response res) {
		if (res.getException() == null) {
			onSuccess(res, res.getHttpStatus(), res.getHeaders());
		} else {
			onFailure(res, res.getException());
		}
	}
}
