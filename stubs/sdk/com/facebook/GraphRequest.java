// Stand-in for the Facebook SDK's com.facebook.GraphRequest (the sign-in service is not reachable here).
// It answers the app's one request, for the Facebook account named by the system property
// "vst.facebook.account" ("<id>:<name>"): that id gets the fields the app names (id, first_name, last_name,
// picture), any other path no object. The picture is <vst.server>/images/images/userImages/fb_<id>.jpg when the
// system property "vst.server" is set, else empty. The answer is delivered on the main looper, as the real
// executeAsync() does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        String account = System.getProperty("vst.facebook.account", "");
        int colon = account.indexOf(':');
        String id = colon < 0 ? account : account.substring(0, colon);
        String name = colon < 0 ? "" : account.substring(colon + 1);
        if (id.isEmpty() || !id.equals(graphPath)) {
            return new GraphResponse(404, null, null);
        }
        int space = name.indexOf(' ');
        String server = System.getProperty("vst.server", "");
        try {
            JSONObject user = new JSONObject();
            user.put("id", id);
            user.put("first_name", space < 0 ? name : name.substring(0, space));
            user.put("last_name", space < 0 ? "" : name.substring(space + 1));
            String url = server.isEmpty() ? "" : server + "/images/images/userImages/fb_" + id + ".jpg";
            user.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
            return new GraphResponse(200, user, null);
        } catch (JSONException e) {
            return new GraphResponse(500, null, e.getMessage());
        }
    }
}
