/*
 * JSON request for the contribute screen that decodes every response body as UTF-8 and parses it
 * into a JSONObject, using cache headers taken from the response.
 */
package com.valrador.camera3d.banner;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

class ContributeJsonRequest extends JsonObjectRequest {
	final ContributeActivity activity;

	ContributeJsonRequest(ContributeActivity activity, int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		try {
			// The charset is fixed here, not read from the response headers as UploadRequest does.
			String jsonString = new String(response.data, "UTF-8");
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (Exception e) {
			// Any other failure, such as malformed JSON throwing JSONException, becomes a
			// ParseError, so Volley calls the error listener instead of the success listener.
			return Response.error(new ParseError(e));
		}
	}
}
