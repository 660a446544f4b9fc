package com.cydeno.stub;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stub web service's account rules, on the paths the app's own checks don't reach. */
public class VstServerAccountTest {

    private VstServer server;

    @Before
    public void start() throws IOException {
        server = VstServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject get(String call) throws IOException {
        try (InputStream in = new URL(server.url() + "/smartTradeWS/resources/VstService/" + call).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void namesAndFacebookAccountsAreUnique() throws IOException {
        JsonObject first = get("addUser?username=kim&password=secret1&type=1&email=kim@example.com");
        assertEquals("0000", first.get("status").getAsString());
        assertEquals(10000, first.getAsJsonObject("user").getAsJsonObject("userProfile").get("totalCash").getAsInt());
        assertEquals("0002", get("addUser?username=kim&password=other1&type=1").get("status").getAsString());
        assertEquals("0000", get("addUser?username=lee&facebookId=42&type=2").get("status").getAsString());
        assertEquals("0002", get("addUser?username=lee2&facebookId=42&type=2").get("status").getAsString());
        assertEquals("0003", get("authenticateUser?username=lee&password=").get("status").getAsString());
        assertEquals("lee", get("checkFacebookUserAvailability?facebookId=42").getAsJsonObject("user").get("username").getAsString());
        assertEquals("0007", get("checkFacebookUserAvailability?facebookId=43").get("status").getAsString());
    }
}
