package com.cydeno.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stub web service's rules under J3-J6 and J11-J16: accounts, credits and their limits, ranking, pictures, profile edits. */
public class PlayersServerTest {

    private VstServer server;

    @Before
    public void start() throws IOException {
        server = VstServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String query) {
        return call(query, null);
    }

    private JsonObject call(String query, byte[] body) {
        return ServiceCalls.call(server.url(), query, body);
    }

    private byte[] fetch(String path, byte[] body) throws IOException {
        return ServiceCalls.fetch(server.url() + path, body);
    }

    private String status(String query) {
        return call(query).get("status").getAsString();
    }

    private JsonObject profile(int userId) {
        return call("getUserInfo?userId=" + userId).getAsJsonObject("user").getAsJsonObject("userProfile");
    }

    @Test
    public void creditOffersAndTheirLimits() throws IOException {
        call("addUser?type=1&password=pw&username=alice");
        call("addUser?type=1&password=pw&username=bob");
        JsonArray offers = call("getUserCreditList?userId=1").getAsJsonArray("transactionTypesList");
        assertEquals(8, offers.size());
        int[] types = {1, 3, 4, 5, 2, 2, 2, 2};
        for (int i = 0; i < 8; i++) {
            assertEquals(types[i], offers.get(i).getAsJsonObject().get("creditTypeId").getAsInt());
        }
        for (int i = 0; i < 3; i++) {
            assertEquals("0000", status("checkTransaction?userId=1&creditType=1"));
            assertEquals(2 - i, call("applyCreditTransaction?userId=1&creditType=1").getAsJsonObject("profile").get("countFree").getAsInt());
        }
        assertEquals("0013", status("checkTransaction?userId=1&creditType=1"));
        assertEquals("0013", status("applyCreditTransaction?userId=1&creditType=1"));
        for (int i = 0; i < 3; i++) {
            assertEquals("0000", status("applyCreditTransaction?userId=1&creditType=3"));
        }
        assertEquals("0005", status("checkTransaction?userId=1&creditType=3"));
        assertEquals("0005", status("applyCreditTransaction?userId=1&creditType=3"));
        assertEquals("0000", status("checkTransaction?userId=1&creditType=5"));
        JsonObject alice = profile(1);
        assertEquals(45.0, alice.get("creditBalance").getAsDouble(), 0);
        assertEquals(3, alice.get("creditType").getAsInt());
        // credit bought with money comes only through updateUserCredit, for an offer's value
        assertEquals("0009", status("applyCreditTransaction?userId=1&creditType=2"));
        assertEquals("0009", status("updateUserCredit?userId=1&additionalCreditAmount=7"));
        assertEquals(165.0, call("updateUserCredit?userId=1&additionalCreditAmount=120").getAsJsonObject("profile").get("creditBalance").getAsDouble(), 0);
        // each player has limits of his own
        assertEquals("0000", status("checkTransaction?userId=2&creditType=3"));
        assertEquals(3, profile(2).get("countFree").getAsInt());
    }

    @Test
    public void richListRanksByWealthThenSignUp() throws IOException {
        for (String name : new String[] {"alice", "bob", "carol"}) {
            call("addUser?type=1&password=pw&username=" + name);
        }
        call("addUpdateUserStock?userId=2&stockId=3&quantity=3&flag=1");
        call("applyCreditTransaction?userId=3&creditType=1");
        JsonArray list = call("getRichList").getAsJsonArray("user");
        int[] byWealth = {2, 1, 3};
        for (int place = 0; place < 3; place++) {
            JsonObject user = list.get(place).getAsJsonObject();
            assertEquals(byWealth[place], user.get("userId").getAsInt());
            assertEquals(place + 1, user.getAsJsonObject("userProfile").get("rank").getAsInt());
        }
        JsonObject bob = profile(2);
        assertEquals("9977.95 22.14 10000.09", bob.get("totalCash").getAsString() + " " + bob.get("totalShare").getAsString()
                + " " + bob.get("totalWealth").getAsString());
        assertEquals(3, call("getMembers").getAsJsonArray("user").size());
        assertEquals("0008", status("getUserHistory?userId=1"));
        assertEquals(1, call("getUserHistory?userId=2").getAsJsonObject("profile").get("rank").getAsInt());
    }

    @Test
    public void picturesAreServedOnceUploadedAndReplaced() throws IOException {
        call("addUser?type=1&password=pw&username=alice");
        assertEquals("0009", status("uploadUserProfilePicture?userId=1&userProfileImageName=1_1"));
        byte[] first = {1, 2, 3};
        assertEquals("0000", call("uploadUserProfilePicture?userId=1&userProfileImageName=1_1", first).get("status").getAsString());
        assertEquals(VstServer.PICTURES + "1_1.jpg", call("getUserInfo?userId=1").getAsJsonObject("user").get("userImage").getAsString());
        assertArrayEquals(first, fetch(VstServer.PICTURES + "1_1.jpg", null));
        byte[] second = {4, 5};
        call("uploadUserProfilePicture?userId=1&userProfileImageName=1_2", second);
        assertArrayEquals(second, fetch(VstServer.PICTURES + "1_2.jpg", null));
        try {
            fetch(VstServer.PICTURES + "1_1.jpg", null);
            throw new AssertionError("the replaced picture is still served");
        } catch (FileNotFoundException expected) {
            // 404
        }
    }

    @Test
    public void profileEdits() throws IOException {
        call("addUser?type=1&password=pw&username=alice&email=a@example.com");
        call("addUser?type=2&facebookId=77&username=fbuser");
        call("editUserProfile?userId=1&email=alice@example.org");
        assertEquals("0000", status("authenticateUser?username=alice&password=pw"));
        call("editUserProfile?userId=1&password=pw2");
        assertEquals("0003", status("authenticateUser?username=alice&password=pw"));
        assertEquals("alice@example.org", call("authenticateUser?username=alice&password=pw2").getAsJsonObject("user").get("email").getAsString());
        call("editUserProfile?userId=2&password=pw3");
        assertEquals("0003", status("authenticateUser?username=fbuser&password=pw3"));
    }

    @Test
    public void namesAndFacebookAccountsAreUnique() {
        JsonObject first = call("addUser?username=kim&password=secret1&type=1&email=kim@example.com");
        assertEquals("0000", first.get("status").getAsString());
        assertEquals(10000, first.getAsJsonObject("user").getAsJsonObject("userProfile").get("totalCash").getAsInt());
        assertEquals("0002", status("addUser?username=kim&password=other1&type=1"));
        assertEquals("0000", status("addUser?username=lee&facebookId=42&type=2"));
        assertEquals("0002", status("addUser?username=lee2&facebookId=42&type=2"));
        assertEquals("0003", status("authenticateUser?username=lee&password="));
        assertEquals("lee", call("checkFacebookUserAvailability?facebookId=42").getAsJsonObject("user").get("username").getAsString());
        assertEquals("0007", status("checkFacebookUserAvailability?facebookId=43"));
    }
}
