package com.cydeno.vst;

import static org.junit.Assert.assertEquals;

import com.cydeno.stub.ServiceCalls;
import com.cydeno.stub.VstServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stub server's trading rules over HTTP: cash, shares, wealth and rank, history, watch list, hot list. */
public class TradingServerTest {

    private VstServer server;

    private JsonObject call(String name, String query) {
        return ServiceCalls.call(server.url(), name + "?" + query, null);
    }

    private String status(String name, String query) {
        return call(name, query).get("status").getAsString();
    }

    private JsonObject trade(int userId, int stockId, int quantity, int flag) {
        return call("addUpdateUserStock", "userId=" + userId + "&stockId=" + stockId + "&quantity=" + quantity
                + "&stockPrice=1&flag=" + flag);
    }

    private String symbols(JsonObject reply) {
        StringBuilder s = new StringBuilder();
        for (com.google.gson.JsonElement e : reply.getAsJsonArray("stock"))
            s.append(e.getAsJsonObject().get("symbol").getAsString()).append(' ');
        return s.toString().trim();
    }

    @Before
    public void start() throws IOException {
        server = VstServer.start(0);
        call("addUser", "username=ann&password=secret1&type=1");
        call("addUser", "username=bob&password=secret1&type=1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void buyingNeedsTheCashAndSellingTheShares() {
        assertEquals("0012", trade(1, 1, 236, 1).get("status").getAsString());
        JsonObject profile = trade(1, 1, 200, 1).getAsJsonObject("profile");
        assertEquals(1500, profile.get("totalCash").getAsDouble(), 0);
        assertEquals("8900.00", profile.get("totalShare").getAsString());
        assertEquals(200, call("getUserStocks", "userId=1").getAsJsonArray("stock").get(0).getAsJsonObject()
                .get("quantity").getAsInt());
        assertEquals("0009", trade(1, 1, 201, 2).get("status").getAsString());
        assertEquals("0009", trade(1, 2, 1, 2).get("status").getAsString());
        assertEquals("0009", trade(1, 1, 0, 1).get("status").getAsString());
        assertEquals(10400, trade(1, 1, 200, 2).getAsJsonObject("profile").get("totalCash").getAsDouble(), 0);
        assertEquals("0008", status("getUserStocks", "userId=1"));
        assertEquals("0001", status("getUserStocks", "userId=9"));
    }

    @Test
    public void wealthCountsHoldingsRankFollowsWealthAndHistoryIsThePlayersOwn() {
        assertEquals("0008", status("getUserHistory", "userId=1"));
        trade(1, 5, 100, 1);
        JsonObject profile = trade(1, 5, 40, 2).getAsJsonObject("profile");
        assertEquals(10076, profile.get("totalWealth").getAsDouble(), 0);
        assertEquals(1, profile.get("rank").getAsInt());
        trade(2, 3, 10, 1);
        JsonArray rich = call("getRichList", "").getAsJsonArray("user");
        assertEquals("ann", rich.get(0).getAsJsonObject().get("username").getAsString());
        assertEquals(2, rich.get(1).getAsJsonObject().getAsJsonObject("userProfile").get("rank").getAsInt());
        JsonObject history = call("getUserHistory", "userId=1");
        assertEquals(2, history.getAsJsonArray("history").size());
        JsonObject last = history.getAsJsonArray("history").get(0).getAsJsonObject();
        assertEquals("DSEN Sell 40 66.75", last.get("symbol").getAsString() + " " + last.get("operationType")
                .getAsString() + " " + last.get("quantity").getAsInt() + " " + last.get("price").getAsDouble());
        assertEquals(1, history.getAsJsonObject("profile").get("rank").getAsInt());
    }

    @Test
    public void watchListAndHotList() {
        assertEquals("0008", status("getUserWatchList", "userId=1"));
        call("addToWatchList", "userId=1&stockId=8");
        call("addToWatchList", "userId=1&stockId=2");
        assertEquals("CLDH NILS", symbols(call("getUserWatchList", "userId=1")));
        assertEquals("0008", status("getUserWatchList", "userId=2"));
        JsonObject all = call("getAllStocks", "userId=1");
        assertEquals(12, all.getAsJsonArray("stock").size());
        assertEquals(true, all.getAsJsonArray("stock").get(7).getAsJsonObject().get("watch").getAsBoolean());
        call("removeFromWatchList", "userId=1&stockId=8");
        assertEquals("NILS", symbols(call("getUserWatchList", "userId=1")));
        assertEquals("0009", status("addToWatchList", "userId=1&stockId=99"));

        assertEquals("OLVF DSEN CDRB", symbols(call("getStockHotList", "marketId=1&userId=1")));
        assertEquals("PXLW ORBR QNTC", symbols(call("getStockHotList", "marketId=2&userId=1")));
        assertEquals("0008", status("getStockHotList", "marketId=3&userId=1"));
    }
}
