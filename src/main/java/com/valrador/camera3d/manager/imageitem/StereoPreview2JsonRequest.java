/*
 * Volley JSON request that overrides response parsing: the raw body is decoded as UTF-8 whatever
 * charset the response headers name, parsed as a JSONObject and returned with cache headers taken
 * from the response.
 */
package com.valrador.camera3d.manager.imageitem;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

class StereoPreview2JsonRequest extends JsonObjectRequest {
    final StereoPreview2Activity activity;

    StereoPreview2JsonRequest(StereoPreview2Activity activity, int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.activity = activity;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A body that is not a JSON object makes the JSONObject constructor throw
            // JSONException, handled below.
            return Response.success(new JSONObject(new String(response.data, "UTF-8")), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            // Any other failure, including JSONException, becomes a ParseError delivered to the
            // error listener rather than an exception on the network thread.
            return Response.error(new ParseError(je));
        }
    }
}
