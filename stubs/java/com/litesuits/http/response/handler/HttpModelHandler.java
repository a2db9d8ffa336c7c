/* Stand-in for the LiteHttp client library (not served by any registry): callbacks that receive the body as a model of type T. */
package com.litesuits.http.response.handler;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpModelHandler<T> extends HttpResponseHandler {

	protected abstract void onSuccess(T data, Response res);

	protected abstract void onFailure(HttpException e, Response res);

	@Override
	protected final void onSuccess(Response res, HttpStatus status, NameValuePair[] headers) {
		onSuccess(toModel(res), res);
	}

	@Override
	protected final void onFailure(Response res, HttpException e) {
		onFailure(e, res);
	}

	/**
	 * T is read from the subclass's declaration: String gets the body text, another class the body
	 * parsed by Gson.
	 */
	@SuppressWarnings("unchecked")
	private T toModel(Response res) {
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		if (type == String.class) {
			return (T) res.getString();
		}
		return res.getObject((Class<T>) type);
	}
}
