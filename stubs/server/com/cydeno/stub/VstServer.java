/*
 * Stand-in for the trading web service the app calls (http://<host>:8080/smartTradeWS/resources/VstService/...
 * and the picture folder /images/images/userImages/), and for the few Parse server calls the app's Parse
 * SDK makes (/parse/classes/_Installation, /parse/push). A small working replacement with real rules: state
 * lives in memory, seeded with the markets and stocks of stocks.json, and each order moves its stock's price;
 * pushes are kept per channel and delivered nowhere. It also stands in for Facebook's picture host: fb_<id>.jpg
 * in the picture folder (the Graph picture URL of the Facebook stand-in) is a generated placeholder JPEG of that
 * account.
 */
package com.cydeno.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Every request goes through handle, which is synchronized, so calls run one at a time against the
 * in-memory maps of markets, stocks, players, uploaded pictures, installations and pushes. A call
 * under the service path takes its parameters from the query string and also from a form-encoded
 * body, except for picture uploads, whose body is the image itself. service answers the calls that
 * need no player first, then finds the player by userId for the rest, and each reply it builds
 * carries a status code. A number that does not parse gives status 0009, and a call name it does
 * not know gives 404 with that same status. Uploaded pictures, the generated Facebook pictures and
 * the Parse paths are routed after that; an instance comes only from start, and stop ends the
 * listener.
 */
public class VstServer {

    static final String SERVICE = "/smartTradeWS/resources/VstService/";
    static final String PICTURES = "/images/images/userImages/";
    static final String OK = "0000", UNKNOWN_USER = "0001", NAME_TAKEN = "0002", WRONG_PASSWORD = "0003",
            CREDIT_LIMIT = "0005", FACEBOOK_UNKNOWN = "0007", EMPTY = "0008", REFUSED = "0009",
            NO_CASH = "0012", NO_FREE_CREDIT = "0013";
    /** The calls made for one player, named by the userId parameter (0001 when unknown). */
    static final List<String> PLAYER_CALLS = Arrays.asList("getUserInfo", "editUserProfile",
            "uploadUserProfilePicture", "getAllStocks", "getUserStocks", "getStockHotList", "getUserWatchList",
            "addToWatchList", "removeFromWatchList", "addUpdateUserStock", "getUserHistory", "getUserCreditList",
            "checkTransaction", "applyCreditTransaction", "updateUserCredit");
    static final double START_CASH = 10000;
    static final int START_FREE_CREDITS = 3, DEFAULT_MARKET = 1, HOT_LIST_SIZE = 5;
    /** Each share bought raises its stock's price by this much, each share sold lowers it (not below a cent). */
    static final double PRICE_STEP = 0.01;
    /**
     * The credit offers in the order the credit screen expects them: 0 free credit (type 1), 1-3 share, video ad,
     * suggest a friend (types 3, 4, 5, each with a per-player limit), 4-7 credit bought with money (type 2).
     */
    static final Offer[] OFFERS = {new Offer(1, "Free", 0, 5, 0), new Offer(3, "Share", 0, 10, 3),
            new Offer(4, "Video", 0, 10, 5), new Offer(5, "Suggest", 0, 10, 5), new Offer(2, "$0.99", 99, 50, 0),
            new Offer(2, "$1.99", 199, 120, 0), new Offer(2, "$2.99", 299, 200, 0), new Offer(2, "$5.99", 599, 500, 0)};

    static class Offer {
        final int typeId, priceCents, value, limit;
        final String label;

        Offer(int typeId, String label, int priceCents, int value, int limit) {
            this.typeId = typeId;
            this.label = label;
            this.priceCents = priceCents;
            this.value = value;
            this.limit = limit;
        }
    }

    static class MarketRow {
        int marketId;
        String name;
    }

    static class StockRow {
        int stockId, marketId;
        String name, symbol, lastUpdate;
        double price, previousPrice;
    }

    static class Data {
        List<MarketRow> markets;
        List<StockRow> stocks;
    }

    static class Player {
        int id, marketId = DEFAULT_MARKET, countFree = START_FREE_CREDITS, creditType;
        String username, password, email = "", gender = "", birthDate = "", image = "NO_IMAGE";
        long facebookId;
        double cash = START_CASH, credit;
        final Map<Integer, Integer> holdings = new LinkedHashMap<>();
        final Set<Integer> watchList = new LinkedHashSet<>();
        final List<JsonObject> history = new ArrayList<>();
        final Map<Integer, Integer> creditUses = new HashMap<>();
    }

    private final HttpServer http;
    private final Map<Integer, MarketRow> markets = new LinkedHashMap<>();
    private final Map<Integer, StockRow> stocks = new LinkedHashMap<>();
    private final Map<Integer, Player> players = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, JsonObject> installations = new LinkedHashMap<>();
    private final Map<String, List<String>> pushes = new HashMap<>();
    private int nextPlayerId = 1;

    private VstServer(HttpServer http) {
        this.http = http;
        InputStream in = VstServer.class.getResourceAsStream("stocks.json");
        if (in == null)
            throw new IllegalStateException("com/cydeno/stub/stocks.json is not on the class path");
        Data data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        for (MarketRow m : data.markets)
            markets.put(m.marketId, m);
        for (StockRow s : data.stocks) {
            s.lastUpdate = format("yyyy-MM-dd HH:mm", new Date());
            stocks.put(s.stockId, s);
        }
    }

    /** Starts a server on 127.0.0.1 at the given port (0: a free one). */
    public static VstServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final VstServer server = new VstServer(http);
        http.createContext("/", exchange -> server.handle(exchange));
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        VstServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("VST stub server at " + server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:PORT, the value for the vst.server setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The alerts pushed to a channel, oldest first. */
    public synchronized List<String> pushes(String channel) {
        List<String> list = pushes.get(channel);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readBody(ex);
            if (path.startsWith(SERVICE)) {
                String name = path.substring(SERVICE.length());
                Map<String, String> params = new HashMap<>();
                addParams(ex.getRequestURI().getRawQuery(), params);
                if (!name.equals("uploadUserProfilePicture"))
                    addParams(new String(body, StandardCharsets.UTF_8), params);
                JsonObject reply;
                try {
                    reply = service(name, params, body);
                } catch (NumberFormatException e) {
                    reply = status(REFUSED);
                }
                if (reply == null)
                    send(ex, 404, "application/json", status(REFUSED).toString().getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(PICTURES) && pictures.containsKey(path.substring(PICTURES.length()))) {
                send(ex, 200, "image/jpeg", pictures.get(path.substring(PICTURES.length())));
            } else if (path.matches(PICTURES + "fb_\\d+\\.jpg")) {
                send(ex, 200, "image/jpeg", facebookPicture(path));
            } else if (path.startsWith("/parse/")) {
                parse(ex, ex.getRequestMethod(), path.substring("/parse".length()), body);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** A one-colour 50 x 50 JPEG, its colour taken from the picture's name. */
    private static byte[] facebookPicture(String path) throws IOException {
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 50, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private JsonObject service(String name, Map<String, String> p, byte[] body) {
        switch (name) {
            case "authenticateUser": {
                Player u = byName(p.get("username"));
                if (u == null)
                    return status(UNKNOWN_USER);
                if (u.password == null || !u.password.equals(p.get("password")))
                    return status(WRONG_PASSWORD);
                return with("user", user(u));
            }
            case "addUser": {
                String username = p.get("username");
                if (blank(username))
                    return status(REFUSED);
                if (byName(username) != null)
                    return status(NAME_TAKEN);
                Player u = new Player();
                if ("2".equals(p.get("type"))) {
                    u.facebookId = Long.parseLong(p.get("facebookId"));
                    if (byFacebookId(u.facebookId) != null)
                        return status(NAME_TAKEN);
                } else {
                    if (blank(p.get("password")))
                        return status(REFUSED);
                    u.password = p.get("password");
                    u.email = orEmpty(p.get("email"));
                    u.gender = orEmpty(p.get("gender"));
                    u.birthDate = orEmpty(p.get("birthDate"));
                }
                u.id = nextPlayerId++;
                u.username = username;
                players.put(u.id, u);
                return with("user", user(u));
            }
            case "checkUserNameAvailability":
                return status(byName(p.get("username")) == null ? OK : NAME_TAKEN);
            case "forgotPassword":
                return status(byName(orEmpty(p.get("username")).trim()) == null ? UNKNOWN_USER : OK);
            case "checkFacebookUserAvailability": {
                Player u = byFacebookId(Long.parseLong(p.get("facebookId")));
                return u == null ? status(FACEBOOK_UNKNOWN) : with("user", user(u));
            }
            case "getRichList": {
                JsonArray list = new JsonArray();
                for (Player u : richList())
                    list.add(user(u));
                return list.size() == 0 ? status(EMPTY) : with("user", list);
            }
            case "getMembers": {
                JsonArray list = new JsonArray();
                for (Player u : players.values())
                    list.add(user(u));
                return list.size() == 0 ? status(EMPTY) : with("user", list);
            }
        }
        if (!PLAYER_CALLS.contains(name))
            return null;
        Player u = players.get(Integer.parseInt(orEmpty(p.get("userId"))));
        if (u == null)
            return status(UNKNOWN_USER);
        switch (name) {
            case "getUserInfo":
                return with("user", user(u));
            case "editUserProfile":
                if (p.containsKey("password") && u.password != null)
                    u.password = p.get("password");
                if (p.containsKey("email"))
                    u.email = p.get("email");
                return with("user", user(u));
            case "uploadUserProfilePicture": {
                String file = p.get("userProfileImageName");
                if (blank(file) || body.length == 0)
                    return status(REFUSED);
                file = file + ".jpg";
                pictures.remove(u.image.substring(u.image.lastIndexOf('/') + 1));
                pictures.put(file, body);
                u.image = PICTURES + file;
                return status(OK);
            }
            case "getAllStocks":
                return stockList(u, new ArrayList<>(stocks.values()));
            case "getUserStocks": {
                List<StockRow> held = new ArrayList<>();
                for (int stockId : u.holdings.keySet())
                    held.add(stocks.get(stockId));
                return stockList(u, held);
            }
            case "getStockHotList": {
                int marketId = Integer.parseInt(orEmpty(p.get("marketId")));
                List<StockRow> hot = new ArrayList<>();
                for (StockRow s : stocks.values())
                    if (s.marketId == marketId && s.price > s.previousPrice)
                        hot.add(s);
                hot.sort(Comparator.comparingDouble((StockRow s) -> -(s.price / s.previousPrice)));
                return stockList(u, hot.subList(0, Math.min(HOT_LIST_SIZE, hot.size())));
            }
            case "getUserWatchList": {
                List<StockRow> watched = new ArrayList<>();
                for (int stockId : u.watchList)
                    watched.add(stocks.get(stockId));
                return stockList(u, watched);
            }
            case "addToWatchList":
            case "removeFromWatchList": {
                StockRow s = stocks.get(Integer.parseInt(orEmpty(p.get("stockId"))));
                if (s == null)
                    return status(REFUSED);
                if (name.equals("addToWatchList"))
                    u.watchList.add(s.stockId);
                else
                    u.watchList.remove(s.stockId);
                return status(OK);
            }
            case "addUpdateUserStock":
                return trade(u, stocks.get(Integer.parseInt(orEmpty(p.get("stockId")))),
                        Integer.parseInt(orEmpty(p.get("quantity"))), p.get("flag"));
            case "getUserHistory": {
                if (u.history.isEmpty())
                    return status(EMPTY);
                JsonArray list = new JsonArray();
                for (JsonObject entry : u.history)
                    list.add(entry);
                JsonObject reply = with("history", list);
                reply.add("profile", profile(u));
                return reply;
            }
            case "getUserCreditList": {
                JsonArray list = new JsonArray();
                for (Offer offer : OFFERS) {
                    JsonObject o = new JsonObject();
                    o.addProperty("creditTypeId", offer.typeId);
                    o.addProperty("creditType", offer.label);
                    o.addProperty("creditPrice", offer.priceCents);
                    o.addProperty("creditValue", offer.value);
                    o.addProperty("countFree", offer.typeId == 1 ? u.countFree : 0);
                    list.add(o);
                }
                return with("transactionTypesList", list);
            }
            case "checkTransaction":
            case "applyCreditTransaction":
                return credit(u, Integer.parseInt(orEmpty(p.get("creditType"))), name.equals("applyCreditTransaction"));
            case "updateUserCredit": {
                int amount = Integer.parseInt(orEmpty(p.get("additionalCreditAmount")));
                for (Offer offer : OFFERS)
                    if (offer.typeId == 2 && offer.value == amount) {
                        u.credit += amount;
                        u.creditType = 2;
                        return with("profile", profile(u));
                    }
                return status(REFUSED);
            }
        }
        return null;
    }

    /**
     * flag 1 buys, 2 sells, at the stock's current price (the price the app sends is not used); the order then
     * moves that price by PRICE_STEP a share.
     */
    private JsonObject trade(Player u, StockRow s, int quantity, String flag) {
        if (s == null || quantity <= 0 || !("1".equals(flag) || "2".equals(flag)))
            return status(REFUSED);
        boolean buy = "1".equals(flag);
        double value = round(s.price * quantity);
        int owned = u.holdings.containsKey(s.stockId) ? u.holdings.get(s.stockId) : 0;
        if (buy && value > u.cash)
            return status(NO_CASH);
        if (!buy && quantity > owned)
            return status(REFUSED);
        u.cash = round(buy ? u.cash - value : u.cash + value);
        owned = buy ? owned + quantity : owned - quantity;
        if (owned == 0)
            u.holdings.remove(s.stockId);
        else
            u.holdings.put(s.stockId, owned);
        JsonObject entry = new JsonObject();
        entry.addProperty("symbol", s.symbol);
        entry.addProperty("price", s.price);
        entry.addProperty("date", format("yyyy-MM-dd HH:mm", new Date()));
        entry.addProperty("operationType", buy ? "Buy" : "Sell");
        entry.addProperty("quantity", quantity);
        u.history.add(0, entry);
        s.previousPrice = s.price;
        s.price = Math.max(0.01, round(s.price + (buy ? PRICE_STEP : -PRICE_STEP) * quantity));
        s.lastUpdate = entry.get("date").getAsString();
        return with("profile", profile(u));
    }

    /** Type 1 spends a free credit (0013 when none is left); 3-5 count against their limit (0005). */
    private JsonObject credit(Player u, int type, boolean apply) {
        Offer offer = null;
        for (Offer o : OFFERS)
            if (o.typeId == type && type != 2)
                offer = o;
        if (offer == null)
            return status(REFUSED);
        int used = u.creditUses.containsKey(type) ? u.creditUses.get(type) : 0;
        if (type == 1 && u.countFree == 0)
            return status(NO_FREE_CREDIT);
        if (type != 1 && used >= offer.limit)
            return status(CREDIT_LIMIT);
        if (!apply)
            return status(OK);
        if (type == 1)
            u.countFree--;
        u.creditUses.put(type, used + 1);
        u.credit += offer.value;
        u.creditType = type;
        return with("profile", profile(u));
    }

    private JsonObject stockList(Player u, List<StockRow> list) {
        if (list.isEmpty())
            return status(EMPTY);
        JsonArray array = new JsonArray();
        for (StockRow s : list) {
            JsonObject o = new JsonObject();
            o.addProperty("stockId", s.stockId);
            o.addProperty("name", s.name);
            o.addProperty("symbol", s.symbol);
            o.addProperty("quantity", u.holdings.containsKey(s.stockId) ? u.holdings.get(s.stockId) : 0);
            o.addProperty("watch", u.watchList.contains(s.stockId));
            o.addProperty("indicator", s.price > s.previousPrice ? 1 : 0);
            JsonObject market = new JsonObject();
            market.addProperty("marketId", s.marketId);
            market.addProperty("name", markets.get(s.marketId).name);
            o.add("market", market);
            JsonObject price = new JsonObject();
            price.addProperty("price", s.price);
            price.addProperty("previousPrice", s.previousPrice);
            price.addProperty("lastUpdate", s.lastUpdate);
            o.add("price", price);
            array.add(o);
        }
        return with("stock", array);
    }

    private JsonObject user(Player u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        o.addProperty("gender", u.gender);
        o.addProperty("birthDate", u.birthDate);
        o.addProperty("facebookId", u.facebookId);
        o.addProperty("userImage", u.image);
        o.add("userProfile", profile(u));
        return o;
    }

    private JsonObject profile(Player u) {
        double shares = shareValue(u);
        JsonObject o = new JsonObject();
        o.addProperty("marketId", u.marketId);
        o.addProperty("totalShare", String.format(Locale.US, "%.2f", shares));
        o.addProperty("totalCash", u.cash);
        o.addProperty("totalWealth", round(u.cash + shares));
        o.addProperty("creditBalance", u.credit);
        o.addProperty("rank", richList().indexOf(u) + 1);
        o.addProperty("creditType", u.creditType);
        o.addProperty("countFree", u.countFree);
        return o;
    }

    private double shareValue(Player u) {
        double value = 0;
        for (Map.Entry<Integer, Integer> h : u.holdings.entrySet())
            value += stocks.get(h.getKey()).price * h.getValue();
        return round(value);
    }

    /** Players by wealth (cash plus holdings at current prices), richest first; ties by sign-up order. */
    private List<Player> richList() {
        List<Player> list = new ArrayList<>(players.values());
        list.sort(Comparator.comparingDouble((Player u) -> -(u.cash + shareValue(u))).thenComparingInt(u -> u.id));
        return list;
    }

    private Player byName(String username) {
        for (Player u : players.values())
            if (u.username.equals(username))
                return u;
        return null;
    }

    private Player byFacebookId(long facebookId) {
        for (Player u : players.values())
            if (u.facebookId != 0 && u.facebookId == facebookId)
                return u;
        return null;
    }

    /** Parse: installations (create, update with AddUnique ops) and pushes kept per channel. */
    private void parse(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        // Neither the application id nor the REST key header is read here, so any request is
        // accepted, whereas Parse Server refuses a request that lacks the application id.
        JsonObject in = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        String now = format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Date());
        int code = 200;
        if (method.equals("POST") && path.equals("/classes/_Installation")) {
            String objectId = null;
            for (Map.Entry<String, JsonObject> inst : installations.entrySet())
                if (in.has("installationId") && in.get("installationId").equals(inst.getValue().get("installationId")))
                    objectId = inst.getKey();
            if (objectId == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                installations.put(objectId, new JsonObject());
                code = 201;
            }
            apply(installations.get(objectId), in);
            reply.addProperty("objectId", objectId);
            reply.addProperty("createdAt", now);
        } else if (method.equals("PUT") && path.startsWith("/classes/_Installation/")
                && installations.containsKey(path.substring("/classes/_Installation/".length()))) {
            apply(installations.get(path.substring("/classes/_Installation/".length())), in);
            reply.addProperty("updatedAt", now);
        } else if (method.equals("POST") && path.equals("/push") && in.has("channels")) {
            String alert = in.getAsJsonObject("data").get("alert").getAsString();
            for (JsonElement channel : in.getAsJsonArray("channels")) {
                if (!pushes.containsKey(channel.getAsString()))
                    pushes.put(channel.getAsString(), new ArrayList<String>());
                pushes.get(channel.getAsString()).add(alert);
            }
            reply.addProperty("result", true);
        } else {
            code = 404;
            reply.addProperty("code", 101);
            reply.addProperty("error", "object not found");
        }
        send(ex, code, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void apply(JsonObject target, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            JsonElement value = field.getValue();
            // Any field whose value is an object with __op is applied here as AddUnique, reading
            // that object's objects array whatever the op is named; Parse Server applies each op
            // by its own kind, such as Add, Remove or Increment.
            if (value.isJsonObject() && value.getAsJsonObject().has("__op")) {
                // AddUnique, the one op the app's Parse SDK sends
                JsonArray array = target.has(field.getKey()) ? target.getAsJsonArray(field.getKey()) : new JsonArray();
                for (JsonElement object : value.getAsJsonObject().getAsJsonArray("objects"))
                    if (!array.contains(object))
                        array.add(object);
                target.add(field.getKey(), array);
            } else {
                target.add(field.getKey(), value);
            }
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private static void addParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
    }

    /** Form-decodes; the app sends some values unencoded, so a value that does not decode is kept as sent. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = status(OK);
        o.add(key, value);
        return o;
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'"))
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
