/*
 * Builds Volley string requests (a GET, a form POST and a raw JPEG POST) and adds each one,
 * tagged, to the single queue kept by VstApplication. Every request shares the same pair of
 * callbacks. listener parses the body and sends it to onSuccess or onFailure by its status, and
 * errorListener turns any transport or HTTP error into onFailure. The listener passed in is called
 * once per request, through one of these two paths.
 */
package com.cydeno.controllers;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the web service's requests through the application's Volley queue. Each reply is a JSON
 * object whose "status" is "0000" on success: the listener gets onSuccess with the object as
 * dataObj, else onFailure with the status. A reply that never came or is not JSON fails with
 * STATUS_CONNECTION_ERROR, a status no screen matches.
 */
public class VolleyRequest {

    /**
     * getString also accepts a numeric status, so a reply of {"status":0} reads as "0", which does
     * not equal this value and goes to onFailure.
     */
    public static final String SUCCESS = "0000";
    public static final String STATUS_CONNECTION_ERROR = "-1";

    public VolleyRequest(Context context) {
    }

    /**
     * The tag is set on the request, so the queue can cancel by it, and it is also the log tag of
     * both callbacks.
     */
    public void getRequest(String url, String tag, OnResponseListener onResponseListener) {
        send(new StringRequest(Request.Method.GET, url, listener(tag, onResponseListener), errorListener(tag, onResponseListener)), tag);
    }

    public void postRequest(String url, final Map<String, String> params, String tag, OnResponseListener onResponseListener) {
        // Volley form-encodes the map returned by getParams as the POST body; a null map sends no
        // body.
        send(new StringRequest(Request.Method.POST, url, listener(tag, onResponseListener), errorListener(tag, onResponseListener)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        }, tag);
    }

    /** Posts the JPEG bytes as the whole body. */
    public void postRequestUploadPhoto(String url, final byte[] data, OnResponseListener onResponseListener) {
        // Overriding getBody replaces the form-encoded body, so getParams plays no part here; the
        // tag is always "uploadPhoto".
        send(new StringRequest(Request.Method.POST, url, listener("uploadPhoto", onResponseListener), errorListener("uploadPhoto", onResponseListener)) {
            @Override
            public String getBodyContentType() {
                return "image/jpeg";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return data;
            }
        }, "uploadPhoto");
    }

    private void send(Request<String> request, String tag) {
        request.setTag(tag);
        // Needs VstApplication.onCreate to have run, because getInstance returns null before that.
        VstApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * A reply with no "status" key throws in getString and takes the same path as a non-JSON body.
     * For example, {"status":"0000","items":[]} reaches onSuccess with dataObj set to the whole
     * object, status included.
     */
    private com.android.volley.Response.Listener<String> listener(final String tag, final OnResponseListener onResponseListener) {
        return new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                Response response = new Response();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    response.setStatus(jsonObject.getString("status"));
                    response.setDataObj(jsonObject);
                } catch (JSONException e) {
                    Log.i(tag, "not a JSON reply: " + body);
                    response.setStatus(STATUS_CONNECTION_ERROR);
                }
                // With the constant on the left, a null status would simply count as a failure.
                if (SUCCESS.equals(response.getStatus())) {
                    onResponseListener.onSuccess(response);
                } else {
                    onResponseListener.onFailure(response);
                }
            }
        };
    }

    /**
     * Volley reports no connection, timeouts and non-2xx HTTP codes here, so a server 500 also
     * ends as STATUS_CONNECTION_ERROR; dataObj stays null on this path.
     */
    private com.android.volley.Response.ErrorListener errorListener(final String tag, final OnResponseListener onResponseListener) {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(tag, "request failed: " + error);
                Response response = new Response();
                response.setStatus(STATUS_CONNECTION_ERROR);
                onResponseListener.onFailure(response);
            }
        };
    }
}
