/*
 * Holds app-wide state for one process. onCreate stores the instance and configures Parse, and the
 * request queue and image loader are built lazily on first use. The image loader reuses the same
 * queue. The "vst.server" property is read at two points: at start for Parse, and when the queue
 * is first built for URL rewriting. Anything calling getInstance before onCreate gets null.
 */
package com.cydeno.controllers;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;

/**
 * The application: the Volley request queue and image loader all screens share, Parse's set-up
 * for push channels, screen and event tracking to the log, and the index of the drawer screen
 * last shown (numOfFragment), which MainActivity uses for the toolbar on Back.
 *
 * When the system property "vst.server" is set (for example http://127.0.0.1:8080), the web
 * service's fixed addresses are rewritten to it and Parse is pointed at its /parse/ path.
 */
public class VstApplication extends Application {

    public static final String TAG = "VstApplication";
    /**
     * Matched as URL prefixes in order, and the first prefix that matches wins: the first address
     * followed by "/login" becomes the vst.server value followed by "/login".
     */
    private static final String[] SERVER_ADDRESSES = {"http://203.0.113.1:8080", "http://203.0.113.10:8080"};
    private static final String PARSE_APPLICATION_ID = "vst";
    private static final String PARSE_CLIENT_KEY = "vst";

    /**
     * Static, so every screen reads and writes one shared value; it is not saved and returns to 0
     * when the process restarts.
     */
    public static int numOfFragment = 0;
    private static VstApplication mInstance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code run during Parse set-up can already reach
        // getInstance.
        mInstance = this;
        Parse.Configuration.Builder parse = new Parse.Configuration.Builder(this)
                .applicationId(PARSE_APPLICATION_ID)
                .clientKey(PARSE_CLIENT_KEY);
        // When the property is absent, Parse keeps its built-in server setting.
        String server = System.getProperty("vst.server");
        if (server != null) {
            parse.server(server + "/parse/");
        }
        Parse.initialize(parse.build());
    }

    /**
     * Returns null until the system has called onCreate.
     */
    public static synchronized VstApplication getInstance() {
        return mInstance;
    }

    /**
     * Built on first call and then reused. Volley.newRequestQueue starts the queue it makes, but a
     * queue built with the constructor does not start by itself, so start() at the end of the
     * other branch is needed or requests would wait unsent.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            final String server = System.getProperty("vst.server");
            if (server == null) {
                requestQueue = Volley.newRequestQueue(this);
            } else {
                HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        for (String address : SERVER_ADDRESSES) {
                            if (originalUrl.startsWith(address)) {
                                // Only the prefix changes and the path and query are kept; a URL
                                // that matches no address goes out as it is.
                                return server + originalUrl.substring(address.length());
                            }
                        }
                        return originalUrl;
                    }
                });
                // DiskBasedCache in the app's cache directory plus BasicNetwork over the rewriting
                // HurlStack.
                requestQueue = new RequestQueue(new DiskBasedCache(getCacheDir()), new BasicNetwork(stack));
                requestQueue.start();
            }
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit of 20 counts entries rather than bytes:
                // at most 20 bitmaps stay cached, and the least recently used one is evicted
                // first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Tracking here only writes to the log; nothing is sent anywhere.
     */
    public void trackScreenView(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
