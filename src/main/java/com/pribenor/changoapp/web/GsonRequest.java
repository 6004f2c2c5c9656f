/*
 * Volley request that parses the reply on Volley's worker thread in parseNetworkResponse and hands
 * the result to the listener in deliverResponse, on the main thread. Headers given to the
 * constructor replace the default ones entirely.
 */
package com.pribenor.changoapp.web;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley GET request whose JSON reply is read into the given class with Gson.
 */
public class GsonRequest<T> extends Request<T> {

	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	/**
	 * @param headers extra request headers, or null for none
	 */
	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, or ISO-8859-1 when the header names
			// none; an unknown charset name ends in a ParseError for the error listener.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Gson yields null for an empty body, which reaches the listener as null. The cache
			// headers let Volley keep the reply for as long as the server allows.
			return Response.success(new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
