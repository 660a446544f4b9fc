/*
 * Checks that ServerManager's login and sign-up report failure when the web service answers with a
 * success status but an empty data object. The test swaps the shared ServerManager's volleyRequest
 * for one whose getRequest calls onSuccess at once, records each listener callback in order, and
 * restores the original in finally. That restore keeps later tests on the same instance on the
 * real request path, even when a call throws.
 */
package com.cydeno.controllers;

import static org.junit.Assert.assertEquals;

import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.vst.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies the web service marks as done but that lack what the app reads. */
@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    @Test
    public void signInAndSignUpRepliesWithoutTheUserFail() {
        ServerManager serverManager = ServerManager.getInstance(App.context());
        VolleyRequest volleyRequest = serverManager.volleyRequest;
        serverManager.volleyRequest = new VolleyRequest(App.context()) {
            @Override
            public void getRequest(String url, String tag, OnResponseListener onResponseListener) {
                Response reply = new Response();
                reply.setStatus(SUCCESS);
                // The empty object carries a success status but none of the user fields, so each
                // call must take its failure path.
                reply.setDataObj(new JSONObject());
                onResponseListener.onSuccess(reply);
            }
        };
        List<String> results = new ArrayList<>();
        OnResponseListener listener = new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                results.add("success");
            }

            @Override
            public void onFailure(Response response) {
                results.add(response.getStatus());
            }
        };
        try {
            serverManager.login("authenticateUser", listener);
            serverManager.signUp("addUser", listener);
        } finally {
            serverManager.volleyRequest = volleyRequest;
        }
        // Both calls must reach onFailure, in order, each with status "-1"; a success or a thrown
        // exception would change or cut short the list.
        assertEquals("[-1, -1]", results.toString());
    }
}
