/*
 * Sends GET and multipart POST calls to one base URL and returns each reply body as a string.
 * getInstance builds a new object every time, each with its own DefaultHttpClient and context,
 * which are reused for every call made through it. The status code is not looked at, so an error
 * page comes back as text too.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.util.Utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP transport to the web service at a base URL: a method name is appended to it, and the
 * reply body is returned as text.
 */
public class WebService {

	private final String webServiceUrl;
	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private final HttpContext localContext = new BasicHttpContext();

	private WebService(String serviceUrl) {
		webServiceUrl = serviceUrl;
	}

	public static WebService getInstance(String serviceUrl) {
		return new WebService(serviceUrl);
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public HttpContext getLocalContext() {
		return localContext;
	}

	/** GET base+methodName?params and return the reply body. */
	public String webGet(String methodName, Map<String, Object> params) throws IOException {
		return execute(new HttpGet(Utils.getUrl(webServiceUrl, methodName, params)));
	}

	/**
	 * POST params to base+methodName as a multipart form (byte[] values as file parts) and return
	 * the reply body. Every caller passes no headers and urlEncoded false, the only form written.
	 */
	public String webInvoke(String methodName, Map<String, Object> params, Map<String, String> headers,
			boolean urlEncoded) throws IOException {
		HttpPost post = new HttpPost(webServiceUrl + methodName);
		// BROWSER_COMPATIBLE writes only a Content-Disposition header for each part.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		Charset chars = Charset.forName("UTF-8");
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// byte[] values become file parts with their key as the file name; anything else is
			// sent as UTF-8 text through String.valueOf, so null becomes "null".
			if (param.getValue() instanceof byte[])
				entity.addPart(param.getKey(), new ByteArrayBody((byte[]) param.getValue(), param.getKey()));
			else
				entity.addPart(param.getKey(), new StringBody(String.valueOf(param.getValue()), chars));
		}
		post.setEntity(entity);
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws IOException {
		// UTF-8 applies only when the reply states no charset of its own. Reading the body fully
		// here releases the connection for the next call.
		return EntityUtils.toString(httpClient.execute(request, localContext).getEntity(), "UTF-8");
	}
}
