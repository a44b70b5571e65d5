/*
 * Volley request that adds HTTP Basic authentication built from user and pwd, a 60-second timeout
 * with Volley's default retry count and backoff, and an optional string body sent as UTF-8 JSON.
 * The reply must be a JSON array. parseNetworkResponse wraps it as {"data": array, "headers":
 * object}, so the listener gets both the rows and the response headers in one JSONObject. A reply
 * that is not a JSON array, such as a JSON object, reaches the error listener as a ParseError.
 */
package com.ralsadex.pedidosmovilesrest;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonRequest extends JsonObjectRequest {

    /**
     * Milliseconds, used as the initial timeout of DefaultRetryPolicy.
     */
    private final int socketTimeout = 60000;// 60 seconds - change to what you want
    private final String user;
    private final String pwd;
    /**
     * When set, getBody sends this string instead of the body JsonObjectRequest would build from
     * jsonRequest.
     */
    private final String body;

    public CustomJsonRequest(int method, String url, String user, String pwd, String body,JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.user=user;
        this.pwd=pwd;
        this.body= body;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(policy);
    }

    public CustomJsonRequest(int method, String url, String user, String pwd,JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.user=user;
        this.pwd=pwd;
        // With body null, getBody returns null, so this request sends no payload of its own.
        this.body=null;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(policy);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map each call, so Authorization is the only header this request sets.
        Map<String, String> params = new HashMap<String, String>();
        // For example, user "a" and pwd "b" give "a:b", which encodes to "YTpi". NO_WRAP keeps the
        // header on one line with no trailing newline.
        byte[] credentials = (user+ ":" + pwd).getBytes();
        credentials = Base64.encodeToString(credentials, Base64.NO_WRAP).getBytes();
        params.put("Authorization", "Basic " + new String(credentials));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and PROTOCOL_CHARSET is used when
            // the header names none.
            String jsonData = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            JSONObject jsonReturn = new JSONObject();
            // JSONArray throws JSONException when the text is not an array, and the catch below
            // turns that into a ParseError.
            jsonReturn.put("data", new JSONArray(jsonData));
            jsonReturn.put("headers", new JSONObject(response.headers));
            // Cache entry built from the response headers, so the cache follows what the server
            // allows.
            return Response.success(jsonReturn, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public byte[] getBody() {

        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }


}
