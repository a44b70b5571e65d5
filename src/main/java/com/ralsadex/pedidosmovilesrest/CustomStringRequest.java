/*
 * Volley string request with the same Basic authentication, 60-second timeout and optional UTF-8
 * JSON body as CustomJsonRequest. It hands the raw response text to the listener without parsing
 * it.
 */
package com.ralsadex.pedidosmovilesrest;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CustomStringRequest extends StringRequest {

    private final int socketTimeout = 60000;// 60 seconds - change to what you want
    private final String user;
    private final String pwd;
    private final String body;

    public CustomStringRequest(int metodo, String url, String user, String pwd, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(metodo, url, responseListener, errorListener);
        this.user=user;
        this.pwd=pwd;
        // No body, so getBody returns null and nothing is sent after the headers.
        this.body= null;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(policy);
    }
    public CustomStringRequest(int metodo, String url, String user, String pwd, String body, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(metodo, url, responseListener, errorListener);
        this.user=user;
        this.pwd=pwd;
        this.body= body;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        setRetryPolicy(policy);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        // Encodes "user:pwd" in Base64 with NO_WRAP to build the single-line Basic credential.
        byte[] credentials = (user+ ":" + pwd).getBytes();
        credentials = Base64.encodeToString(credentials, Base64.NO_WRAP).getBytes();
        params.put("Authorization", "Basic " + new String(credentials));
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The response is always decoded as UTF-8, so a charset named in the Content-Type header
        // is not used.
        String parsed = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public byte[] getBody() {
        return this.body == null ? null : this.body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        // The JSON content type is declared even for the constructor without a body.
        return "application/json; charset=utf-8";
    }

}
