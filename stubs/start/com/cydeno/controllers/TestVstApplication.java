/*
 * Stand-in harness, not part of the app: Robolectric creates this application (its name is "Test" + the app's)
 * in place of VstApplication for the tests and the start command. Before the app's own set-up runs it starts a
 * fresh stub web service (stubs/server) on a free loopback port and sets the server setting, vst.server, to it;
 * like a phone's install, it grants the manifest's normal permissions; after the app's set-up, it registers the billing stand-in (stubs/billing) as the Play Store's billing service.
 */
package com.cydeno.controllers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.cydeno.stub.BillingServiceStub;
import com.cydeno.stub.VstServer;
import com.parse.Parse;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TestVstApplication extends VstApplication {

    private static VstServer server;
    private static TestVstApplication previous;

    /** The stub web service of the running application. */
    public static VstServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        if (previous != null) {
            // the previous application's replies must not reach this one
            previous.getRequestQueue().cancelAll(request -> true);
            previous.getRequestQueue().stop();
        }
        previous = this;
        try {
            if (server != null) {
                server.stop();
            }
            server = VstServer.start(0);
            System.setProperty("vst.server", server.url());
            // Parse keeps its set-up in static fields; each application of a run starts it anew (its
            // offline queue is dropped, not shut down: it holds nothing across applications).
            Field queue = Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
        BillingServiceStub.register(this);
    }
}
