package com.cydeno.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Calls to the stub web service over HTTP, for tests that set up or check its state directly. */
public final class ServiceCalls {

    private ServiceCalls() {
    }

    /** The bytes at url; a body makes it a POST. An HTTP error throws (404: FileNotFoundException). */
    public static byte[] fetch(String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The JSON reply of a call such as "getUserInfo?userId=1" to the service at serverUrl. */
    public static JsonObject call(String serverUrl, String query, byte[] body) {
        try {
            byte[] reply = fetch(serverUrl + VstServer.SERVICE + query, body);
            return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
