// Stand-in for the AdColony SDK's com.jirbo.adcolony.AdColony (an ad service, not reachable here).
// No video ad ever becomes available: each availability listener is told so (on the main looper, as the
// real SDK reports later), and no reward is ever given.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {
    private static String zoneId = "";

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        zoneId = zoneIds.length > 0 ? zoneIds[0] : "";
    }

    public static void addAdAvailabilityListener(final AdColonyAdAvailabilityListener listener) {
        final String zone = zoneId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdColonyAdAvailabilityChange(false, zone);
            }
        });
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
