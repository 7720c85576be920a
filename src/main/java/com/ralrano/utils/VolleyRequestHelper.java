/*
 * Wraps every request in one of two Volley subclasses that add the stored token as an
 * Authorization header and decode the body using the charset from the response headers. The public
 * methods choose the HTTP method and body form: JSON text from a map or array, form fields, or no
 * body. All of them pass through add, which gives the request, tag, timeout and retry flag to the
 * application's queue. cancelRequest uses the same tag, falling back to the application's default
 * tag when none is set.
 */
package com.ralrano.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralrano.app.MPSApplication;
import com.ralrano.oem.controller.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the app's requests through MPSApplication's one Volley queue, under the tag last set,
 * each carrying the login token ("Authorization: Token ..."). Replies and errors reach the
 * listeners on the main thread.
 */
public class VolleyRequestHelper {

    /**
     * The application owns the queue that requests are added to and cancelled from.
     */
    private final MPSApplication mApp;
    /**
     * Read when each request is added, so setVolleyTag affects only later requests and later
     * cancels; it may be null.
     */
    private String mTag;

    public VolleyRequestHelper(MPSApplication app) {
        this(app, null);
    }

    public VolleyRequestHelper(MPSApplication app, String tag) {
        mApp = app;
        mTag = tag;
    }

    public void setVolleyTag(String tag) {
        mTag = tag;
    }

    public void getJSONObject4Get(String url, int timeOut, boolean shouldRetry,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body marks a GET with no payload.
        add(new JsonObjectReq(Request.Method.GET, url, null, listener, errorListener), timeOut, shouldRetry);
    }

    public void getStringObject4Get(String url, int timeOut, boolean shouldRetry,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        add(new StringReq(Request.Method.GET, url, null, listener, errorListener), timeOut, shouldRetry);
    }

    public void getJSONObject4PostWithJsonParam(String url, Map<String, Object> params, int timeOut,
            boolean shouldRetry, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The map becomes the JSON body; for example course 1 and ratio 50 are sent as
        // {"course":1,"ratio":50}.
        add(new JsonObjectReq(Request.Method.POST, url, new JSONObject(params).toString(), listener, errorListener),
                timeOut, shouldRetry);
    }

    public void getJSONObject4Put(String url, Map<String, Object> params, int timeOut, boolean shouldRetry,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        add(new JsonObjectReq(Request.Method.PUT, url, new JSONObject(params).toString(), listener, errorListener),
                timeOut, shouldRetry);
    }

    public void getJSONObject4PostWithBodyArray(String url, JSONArray body, int timeOut, boolean shouldRetry,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is a JSON array, but the reply is still parsed as a JSON object.
        add(new JsonObjectReq(Request.Method.POST, url, body.toString(), listener, errorListener), timeOut, shouldRetry);
    }

    public void getString4Delete(String url, int timeOut, boolean shouldRetry,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        add(new StringReq(Request.Method.DELETE, url, null, listener, errorListener), timeOut, shouldRetry);
    }

    public void getString4PostWithForm(String url, Map<String, String> params, int timeOut, boolean shouldRetry,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The fields reach Volley through getParams, which StringRequest encodes as a form body.
        add(new StringReq(Request.Method.POST, url, params, listener, errorListener), timeOut, shouldRetry);
    }

    /** The ITValue sign-in: username and password as a JSON body, sent once. */
    public void doLoginForITValue(String url, String username, String password, int timeOut,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", password);
        // Retry is off, so the credentials are posted only once even after a timeout.
        getJSONObject4PostWithJsonParam(url, params, timeOut, false, listener, errorListener);
    }

    /** Drops the pending requests of the current tag. */
    public void cancelRequest() {
        mApp.cancelPendingRequests(GeneralTools.isEmpty(mTag) ? MPSApplication.TAG : mTag);
    }

    private void add(Request<?> request, int timeOut, boolean shouldRetry) {
        mApp.addToRequestQueue(request, mTag, timeOut, shouldRetry);
    }

    private static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        String token = AppConfig.getToken();
        // The header is left out when no token is stored, so requests made before login carry no
        // Authorization.
        if (!GeneralTools.isEmpty(token)) {
            headers.put("Authorization", "Token " + token);
        }
        return headers;
    }

    private static String text(NetworkResponse response) throws java.io.UnsupportedEncodingException {
        // parseCharset falls back to UTF-8 when the Content-Type header names no charset.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
    }

    private static class JsonObjectReq extends JsonRequest<JSONObject> {

        JsonObjectReq(int method, String url, String body, Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            return authHeaders();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // A body that is not a JSON object becomes a ParseError and goes to the error
                // listener instead of the success listener.
                return Response.success(new JSONObject(text(response)), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    private static class StringReq extends StringRequest {

        private final Map<String, String> mParams;

        StringReq(int method, String url, Map<String, String> params, Response.Listener<String> listener,
                Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            mParams = params;
        }

        @Override
        public Map<String, String> getHeaders() {
            return authHeaders();
        }

        @Override
        protected Map<String, String> getParams() {
            // Null for GET and DELETE, so those requests carry no body.
            return mParams;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(text(response), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}
