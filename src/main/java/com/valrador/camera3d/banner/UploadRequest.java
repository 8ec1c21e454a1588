/*
 * Volley POST request that returns a String. Its body and content type both come from a
 * MultipartBody, which the caller fills through getMultipart before queuing the request. The
 * response is decoded with the charset from its headers and passed to the listener, which may be
 * null. Extra headers are kept in a map that addHeader fills.
 */
package com.valrador.camera3d.banner;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UploadRequest extends Request<String> {
	private final Response.Listener<String> listener;
	MultipartBody multipart = new MultipartBody();
	Map<String, String> headers = new HashMap<String, String>();

	public UploadRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
	}

	/**
	 * This constructor passes a null error listener.
	 */
	public UploadRequest(String url, Response.Listener<String> listener) {
		this(url, listener, null);
	}

	public MultipartBody getMultipart() {
		return multipart;
	}

	public String getBodyContentType() {
		return multipart.getContentType().getValue();
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The multipart is serialised on every call, so each send writes the parts present at
			// that moment.
			multipart.writeTo(bos);
		} catch (IOException e) {
			// A write failure is only logged; whatever bytes were written before it are still
			// returned as the body, which may be empty.
			Log.e("", "IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// parseCharset uses the charset named in Content-Type and falls back to Volley's
			// default when the header names none.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// If the named charset is unsupported, the platform default charset decodes the bytes
			// instead.
			parsed = new String(response.data);
		}
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		notifyListener(response);
	}

	protected void notifyListener(String response) {
		// With a null listener a successful response is dropped silently.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	public byte[] toPngBytes(Bitmap bm) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value 100 here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		return byteArray;
	}

}
