/*
 * A stand-in for the app's server, not the real one. The real server can't be had, so this small
 * HTTPS server answers every endpoint the app calls, by the last segment of the URL's path, whatever
 * host or prefix the app names. Its state lives in memory, seeded from stubs/server/data.json, and
 * every reply is computed from the request and that state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    // Endpoints that need a logged-in user. registerUser and getHomeData also serve a logged-out app.
    private static final Set<String> USER_ENDPOINTS = new HashSet<>(Arrays.asList(
            "updateAmounts", "getGameList", "saveBidding", "getBiddingList", "getWinList",
            "getCommissionList", "getStatementList", "myAccountsAction", "getWalletPayType",
            "getWithdrawPayType", "sendAddMoneyRequest", "sendUtrRequest", "sendWithdrawlMoneyRequest",
            "getParamsUpi", "getParamsDataPaydeer", "getParamsDataUpigateway", "verifyPaymentFromPaydeer",
            "updateUpiRequest", "updateUpiRequestNew", "addInWalletByUpi", "editProfile", "getProfileInfo",
            "getNotifications", "getRateList", "getVideoList", "getRecordGames", "getRecordResults",
            "getNoticeBoard"));

    private static StubServer instance;

    private JSONObject state;
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    // Time of each user's last accepted top-up request by wallet id ("<userid>/wallet") and withdrawal
    // ("<userid>/withdraw").
    private final Map<String, Long> lastRequests = new HashMap<>();
    private int sequence;

    /**
     * Starts the server once per JVM on 127.0.0.1, port stub.port (443), TLS from the PKCS12
     * keystore stub.keystore.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new RuntimeException("Stub server did not start", e);
            }
        }
        return instance;
    }

    private StubServer() throws Exception {
        reset();
        int port = Integer.parseInt(System.getProperty("stub.port", "443"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        }));
        server.start();
    }

    // Robolectric installs Conscrypt first, and a SunJSSE server inside its sandbox fails the handshake.
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.p12"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext;
    }

    /**
     * Reloads the state from the seed file stub.data and forgets past requests.
     */
    public synchronized void reset() {
        try {
            state = new JSONObject(new String(readFile(dataFile()), "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException("Stub server data not loaded", e);
        }
        lastParams.clear();
        lastRequests.clear();
        sequence = 0;
    }

    /**
     * The live state: users with their balances, biddings, wins, commissions, statements, accounts,
     * and the UPI and online-pay orders made so far.
     */
    public JSONObject state() {
        return state;
    }

    /**
     * The form params of the last request to this endpoint (the URL's last path segment), or null.
     */
    public synchronized Map<String, String> lastParams(String endpoint) {
        return lastParams.get(endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = "";
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                endpoint = segment;
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        int code = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out;
        try {
            synchronized (this) {
                if (exchange.getRequestMethod().equals("GET")) {
                    out = null;
                    JSONObject order = path.startsWith("/upigateway/")
                            ? find(state.getJSONArray("upigateway_orders"), "upigatewayid", endpoint) : null;
                    if (order != null) {
                        contentType = "text/html; charset=utf-8";
                        out = ("<html><body><h3>UPI Gateway</h3><p>Order " + endpoint + "</p><p>Amount Rs. "
                                + order.getString("amount") + "</p></body></html>").getBytes("UTF-8");
                    } else if (isVoiceUrl(path.substring(1))) {
                        contentType = "audio/wav";
                        out = wav();
                    } else if (isImageUrl(path.substring(1))) {
                        contentType = "image/png";
                        out = image(path.substring(1));
                    }
                } else {
                    Map<String, String> params = parseForm(new String(body, "UTF-8"));
                    lastParams.put(endpoint, params);
                    String reply = reply(endpoint, params);
                    out = reply == null ? null : reply.getBytes("UTF-8");
                    if (reply != null && !reply.startsWith("{")) {
                        contentType = "text/plain; charset=utf-8";
                    }
                }
            }
            if (out == null) {
                code = 404;
                contentType = "text/plain; charset=utf-8";
                out = "Not found".getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            contentType = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * The body for one POST, or null for an unknown endpoint. A logged-in-only request whose userid
     * is not a known user, or whose device is not the one stored at that user's login, gets a bare
     * 100, which makes the app log out.
     */
    private String reply(String endpoint, Map<String, String> p) throws Exception {
        if (endpoint.equals("registerUser")) {
            return registerUser(p).toString();
        }
        JSONObject user = sessionUser(p);
        if (endpoint.equals("getHomeData")) {
            if (user == null && !"-1".equals(p.get("userid"))) {
                return "100";
            }
            return homeData(p, user).toString();
        }
        if (!USER_ENDPOINTS.contains(endpoint)) {
            return null;
        }
        if (user == null) {
            return "100";
        }
        String userId = user.getString("id");
        JSONObject r = new JSONObject();
        r.put("result", "1");
        switch (endpoint) {
            case "updateAmounts":
                putAmounts(r, user);
                break;
            case "getGameList":
                r.put("voice_url", voiceUrl("gamelist"));
                r.put("games", gamesWithPlay());
                break;
            case "saveBidding":
                r.put("result", saveBidding(p, user));
                break;
            case "getBiddingList":
                r.put("voice_url", voiceUrl("biddings"));
                r.put("biddings", newestFirst(state.getJSONArray("biddings"), "user_id", userId));
                break;
            case "getWinList":
                r.put("wins", newestFirst(state.getJSONArray("wins"), "user_id", userId));
                break;
            case "getCommissionList":
                r.put("commissions", newestFirst(state.getJSONArray("commissions"), "usedreferal", value(p, "usedreferal")));
                break;
            case "getStatementList":
                r.put("statements", newestFirst(state.getJSONArray("statements"), "user_id", userId));
                break;
            case "myAccountsAction":
                myAccountsAction(p, userId, r);
                break;
            case "getWalletPayType":
                r.put("voice_url", voiceUrl("wallet"));
                r.put("wallet_time", state.getString("wallet_time"));
                r.put("pay_type", state.getJSONArray("wallet_pay_types"));
                break;
            case "getWithdrawPayType":
                withdrawPayType(userId, r);
                break;
            case "sendAddMoneyRequest":
                if (coolingDown(userId + "/wallet", Long.parseLong(state.getString("wallet_time")) * 60000L)) {
                    r.put("result", "-1");
                } else {
                    addStatement(userId, value(p, "amount"), "Pending", "Add points request", "add",
                            payTypeName("wallet_pay_types", value(p, "payment_type")), "", value(p, "walletid"));
                }
                break;
            case "sendUtrRequest":
                addStatement(userId, value(p, "amount"), "Pending", "Add points request", "add",
                        "UTR " + value(p, "utr_number"), "", "");
                break;
            case "sendWithdrawlMoneyRequest":
                // Recorded as pending, as an admin would pay it later; no balance is lowered here.
                if (coolingDown(userId + "/withdraw", Long.parseLong(state.getString("withdraw_time")) * 3600000L)) {
                    r.put("result", "-1");
                } else {
                    addStatement(userId, value(p, "amount"), "Pending", "Withdraw request", "withdraw",
                            payTypeName("withdraw_pay_types", value(p, "payment_type")), value(p, "acc_number"), value(p, "walletid"));
                }
                break;
            case "getParamsUpi":
                getParamsUpi(p, userId, r);
                break;
            case "getParamsDataPaydeer":
                getParamsDataPaydeer(p, userId, r);
                break;
            case "getParamsDataUpigateway": {
                JSONObject order = new JSONObject();
                order.put("upigatewayid", "UG" + nextSequence());
                order.put("user_id", userId);
                order.put("amount", value(p, "amount"));
                state.getJSONArray("upigateway_orders").put(order);
                JSONObject params = new JSONObject();
                params.put("upigatewayid", order.getString("upigatewayid"));
                params.put("link", "https://api-host.example/upigateway/" + order.getString("upigatewayid"));
                r.put("params", params);
                break;
            }
            case "verifyPaymentFromPaydeer":
                r.put("result", verifyPaydeer(p, user));
                break;
            case "updateUpiRequest":
            case "updateUpiRequestNew":
                r.put("result", updateUpiRequest(endpoint, p, userId));
                break;
            case "addInWalletByUpi":
                r.put("result", addInWalletByUpi(p, user));
                break;
            case "editProfile":
                if (value(p, "status").equals("profile")) {
                    user.put("name", value(p, "name"));
                    user.put("email", value(p, "email"));
                } else if (value(p, "status").equals("password")) {
                    if (user.getString("password").equals(value(p, "currentpassword"))) {
                        user.put("password", value(p, "newpassword"));
                    } else {
                        r.put("result", "0");
                    }
                } else {
                    r.put("result", "-1");
                }
                break;
            case "getProfileInfo":
                r.put("voice_url", voiceUrl("profile"));
                break;
            case "getNotifications":
                r.put("notifications", state.getJSONArray("notifications"));
                break;
            case "getRateList":
                r.put("rates", state.getJSONArray("rates"));
                break;
            case "getVideoList":
                r.put("videos", state.getJSONArray("videos"));
                break;
            case "getRecordGames":
                r.put("games", state.getJSONArray("games"));
                break;
            case "getRecordResults":
                r.put("gameresults", newestFirst(state.getJSONArray("record_results"), "game_id", value(p, "gameid")));
                break;
            case "getNoticeBoard":
                r.put("notice", state.getString("notice"));
                break;
        }
        return r.toString();
    }

    private JSONObject registerUser(Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject();
        String status = value(p, "status");
        JSONObject user = find(state.getJSONArray("users"), "mobile", value(p, "mobile_no"));
        if (status.equals("login")) {
            if (user == null || !user.getString("password").equals(value(p, "password"))) {
                r.put("result", "-1");
            } else {
                user.put("device", value(p, "device_id"));
                r.put("result", "1");
                for (String key : new String[]{"id", "name", "mobile", "email", "ownreferal", "usedreferal"}) {
                    r.put(key, user.getString(key));
                }
            }
        } else if (status.equals("forgot")) {
            r.put("result", user == null ? "-1" : "1");
        } else if (status.equals("logout")) {
            JSONObject sessionUser = sessionUser(p);
            if (sessionUser != null) {
                sessionUser.remove("device");
            }
            r.put("result", "1");
        } else {
            r.put("result", "0");
        }
        return r;
    }

    // The user whose id is userid and whose device is the one sent at that user's last login (none
    // before a login or after a logout).
    private JSONObject sessionUser(Map<String, String> p) throws JSONException {
        JSONObject user = find(state.getJSONArray("users"), "id", value(p, "userid"));
        if (user == null || !user.has("device") || !user.getString("device").equals(value(p, "device"))) {
            return null;
        }
        return user;
    }

    private JSONObject homeData(Map<String, String> p, JSONObject user) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("result", "1");
        if (user != null) {
            putAmounts(r, user);
        } else {
            r.put("wallet", "0");
            r.put("commission", "0");
            r.put("win_amount", "0");
        }
        r.put("results", gamesWithPlay());
        r.put("home_text", state.getJSONObject("home_text"));
        if (value(p, "getSlider").equals("1")) {
            r.put("slider", state.getJSONArray("slider"));
        }
        if (value(p, "getNumber").equals("1")) {
            r.put("numbers", numbers());
        }
        return r;
    }

    /**
     * The pattis: three digits in rising order, 0 counted after 9; SP all different, DP exactly two
     * equal, TP all equal; num_group is the last digit of the digit sum. Then all of them again as
     * type TeenPatti, which the app looks up by number alone. Ids run 1..440.
     */
    private static JSONArray numbers() throws JSONException {
        String digits = "1234567890";
        JSONArray numbers = new JSONArray();
        int id = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (String type : new String[]{"SP", "DP", "TP"}) {
                for (int a = 0; a < 10; a++) {
                    for (int b = a; b < 10; b++) {
                        for (int c = b; c < 10; c++) {
                            if (!type.equals(a == c ? "TP" : (a < b && b < c ? "SP" : "DP"))) {
                                continue;
                            }
                            JSONObject item = new JSONObject();
                            item.put("id", String.valueOf(++id));
                            item.put("number", "" + digits.charAt(a) + digits.charAt(b) + digits.charAt(c));
                            item.put("type", pass == 0 ? type : "TeenPatti");
                            item.put("num_group", String.valueOf(((a + 1) % 10 + (b + 1) % 10 + (c + 1) % 10) % 10));
                            numbers.put(item);
                        }
                    }
                }
            }
        }
        return numbers;
    }

    // Copies of the games with isPlay "1" while the local time is from start_time to before end_time.
    private JSONArray gamesWithPlay() throws JSONException {
        JSONArray games = state.getJSONArray("games");
        JSONArray list = new JSONArray();
        LocalTime now = LocalTime.now();
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = new JSONObject(games.getJSONObject(i).toString());
            boolean open = !now.isBefore(LocalTime.parse(game.getString("start_time")))
                    && now.isBefore(LocalTime.parse(game.getString("end_time")));
            game.put("isPlay", open ? "1" : "0");
            list.put(game);
        }
        return list;
    }

    /**
     * statementid 15 = win, 7 = wallet, 28 = commission for one source; a split names each source
     * with its own amount. -1 after the game's end time, -4 when a source holds less than its amount
     * or the sources don't add up to total_amount.
     */
    private String saveBidding(Map<String, String> p, JSONObject user) throws JSONException {
        JSONObject game = find(state.getJSONArray("games"), "game_id", value(p, "gameid"));
        if (game == null) {
            return "0";
        }
        if (!LocalTime.now().isBefore(LocalTime.parse(game.getString("end_time")))) {
            return "-1";
        }
        String[] sources = {"win_amount", "wallet", "commission"};
        String[] ids = {"15", "7", "28"};
        String[] names = {"win", "wallet", "commission"};
        double total = number(value(p, "total_amount"));
        double[] amounts = new double[3];
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            if (value(p, "statementid").equals(ids[i])) {
                amounts[i] = total;
            } else if (value(p, "statementid_" + names[i]).equals(ids[i])) {
                amounts[i] = number(value(p, "total_amount_" + names[i]));
            }
            if (amounts[i] > user.getDouble(sources[i]) + 0.001) {
                return "-4";
            }
            sum += amounts[i];
        }
        if (total <= 0 || sum < total - 0.001) {
            return "-4";
        }
        JSONArray rows = new JSONArray(value(p, "jsonBidding"));
        for (int i = 0; i < 3; i++) {
            user.put(sources[i], round(user.getDouble(sources[i]) - amounts[i]));
        }
        String[] csv = {"", "", ""};
        String[] keys = {"game_category", "number", "amount"};
        for (int i = 0; i < rows.length(); i++) {
            for (int k = 0; k < 3; k++) {
                csv[k] += (i == 0 ? "" : ",") + rows.getJSONObject(i).getString(keys[k]);
            }
        }
        JSONArray biddings = state.getJSONArray("biddings");
        JSONObject bid = new JSONObject();
        bid.put("id", nextId(biddings));
        bid.put("user_id", user.getString("id"));
        bid.put("game_id", game.getString("game_id"));
        bid.put("date", now());
        bid.put("start_time", game.getString("start_time"));
        bid.put("end_time", game.getString("end_time"));
        bid.put("game_name", game.getString("game_name"));
        for (int k = 0; k < 3; k++) {
            bid.put(keys[k], csv[k]);
        }
        bid.put("available_balance", value(p, "available_balance"));
        bid.put("available_win", value(p, "available_win"));
        bid.put("available_commission", value(p, "available_commission"));
        bid.put("total_amount", value(p, "total_amount"));
        bid.put("bid_by", "0");
        biddings.put(bid);
        return "1";
    }

    private void myAccountsAction(Map<String, String> p, String userId, JSONObject r) throws JSONException {
        JSONArray accounts = state.getJSONArray("accounts");
        String status = value(p, "status");
        if (status.equals("add")) {
            JSONObject account = new JSONObject();
            account.put("id", nextId(accounts));
            account.put("user_id", userId);
            account.put("type", value(p, "type"));
            for (String key : new String[]{"acc_holder_name", "acc_number", "ifsc_code", "walletid"}) {
                account.put(key, value(p, key));
            }
            accounts.put(account);
            r.put("accountid", account.getString("id"));
        } else if (status.equals("get")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (account.getString("user_id").equals(userId) && account.getString("type").equals(value(p, "type"))) {
                    list.put(account);
                }
            }
            r.put("accounts", list);
        } else if (status.equals("delete")) {
            r.put("result", "0");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (account.getString("user_id").equals(userId) && account.getString("id").equals(value(p, "id"))) {
                    accounts.remove(i);
                    r.put("result", "1");
                    break;
                }
            }
        } else {
            r.put("result", "0");
        }
    }

    // The saved bank account is the user's last added account of type "0".
    private void withdrawPayType(String userId, JSONObject r) throws JSONException {
        JSONArray accounts = state.getJSONArray("accounts");
        JSONObject bank = null;
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("user_id").equals(userId) && account.getString("type").equals("0")) {
                bank = account;
            }
        }
        r.put("voice_url", voiceUrl("withdraw"));
        r.put("acc_id", bank == null ? "" : bank.getString("id"));
        for (String key : new String[]{"acc_holder_name", "acc_number", "ifsc_code"}) {
            r.put(key, bank == null ? "" : bank.getString(key));
        }
        r.put("withdraw_time", state.getString("withdraw_time"));
        r.put("withdraw_remain_amount", state.getString("withdraw_remain_amount"));
        r.put("withdraw_text", state.getString("withdraw_text"));
        r.put("pay_type", state.getJSONArray("withdraw_pay_types"));
    }

    // payee_type "1" (Google Pay) for the add_type "1" pay type, "2" (PhonePe) otherwise.
    private void getParamsUpi(Map<String, String> p, String userId, JSONObject r) throws JSONException {
        int n = nextSequence();
        JSONObject request = new JSONObject();
        request.put("reqid", "REQ" + n);
        request.put("user_id", userId);
        request.put("amount", value(p, "amount"));
        request.put("tr", "TR" + stamp() + n);
        request.put("add_type", value(p, "add_type"));
        request.put("status", "0");
        request.put("credited", "0");
        state.getJSONArray("upi_requests").put(request);
        JSONObject upi = state.getJSONObject("upi");
        JSONObject params = new JSONObject();
        params.put("pa", upi.getString("pa"));
        params.put("pn", upi.getString("pn"));
        params.put("tr", request.getString("tr"));
        params.put("mc", upi.getString("mc"));
        params.put("tn", "Add points " + request.getString("reqid"));
        params.put("am", value(p, "amount"));
        params.put("cu", "INR");
        r.put("reqid", request.getString("reqid"));
        r.put("payee_type", value(p, "add_type").equals("1") ? "1" : "2");
        r.put("params", params);
    }

    private void getParamsDataPaydeer(Map<String, String> p, String userId, JSONObject r) throws JSONException {
        int n = nextSequence();
        JSONObject order = new JSONObject();
        order.put("paydeerid", "PD" + n);
        order.put("user_id", userId);
        order.put("amount", value(p, "amount"));
        order.put("tr", "PDTR" + stamp() + n);
        order.put("paid", "0");
        state.getJSONArray("paydeer_orders").put(order);
        JSONObject upi = state.getJSONObject("upi");
        JSONObject params = new JSONObject();
        params.put("paydeerid", order.getString("paydeerid"));
        params.put("link", "upi://pay?pa=" + upi.getString("pa") + "&pn=" + upi.getString("pn") + "&tr=" + order.getString("tr")
                + "&tn=Order" + order.getString("paydeerid") + "&mc=" + upi.getString("mc") + "&am=" + value(p, "amount") + "&cu=INR");
        r.put("params", params);
    }

    // Paid only when the order is the user's, not yet paid, and the UPI app echoed its tr with a transaction id.
    private String verifyPaydeer(Map<String, String> p, JSONObject user) throws JSONException {
        JSONObject order = find(state.getJSONArray("paydeer_orders"), "paydeerid", value(p, "paydeerid"));
        if (order == null || !order.getString("user_id").equals(user.getString("id")) || order.getString("paid").equals("1")
                || value(p, "trans_id").isEmpty() || !order.getString("tr").equals(value(p, "trans_ref"))) {
            return "-4";
        }
        order.put("paid", "1");
        user.put("wallet", round(user.getDouble("wallet") + number(order.getString("amount"))));
        addStatement(user.getString("id"), order.getString("amount"), "Success", "Points added online", "add",
                payTypeName("wallet_pay_types", value(p, "payment_type")), "", "");
        return "1";
    }

    // updateUpiRequestNew with status "1" records the payment as a pending top-up.
    private String updateUpiRequest(String endpoint, Map<String, String> p, String userId) throws JSONException {
        JSONObject request = find(state.getJSONArray("upi_requests"), "reqid", value(p, "reqid"));
        if (request == null || !request.getString("user_id").equals(userId)) {
            return "0";
        }
        request.put("status", value(p, "status"));
        if (endpoint.equals("updateUpiRequestNew")) {
            for (String key : new String[]{"transaction_reference", "transaction_id", "payee_name", "payee_vpa", "payee_type"}) {
                request.put(key, value(p, key));
            }
            if (value(p, "status").equals("1")) {
                addStatement(userId, request.getString("amount"), "Pending", "Add points by UPI", "add",
                        payTypeName("wallet_pay_types", value(p, "payment_type")), "", "");
            }
        }
        return "1";
    }

    private String addInWalletByUpi(Map<String, String> p, JSONObject user) throws JSONException {
        JSONObject request = find(state.getJSONArray("upi_requests"), "tr", value(p, "orderid"));
        if (request == null || !request.getString("user_id").equals(user.getString("id")) || request.getString("credited").equals("1")) {
            return "0";
        }
        request.put("credited", "1");
        request.put("paymentid", value(p, "paymentid"));
        user.put("wallet", round(user.getDouble("wallet") + number(request.getString("amount"))));
        addStatement(user.getString("id"), request.getString("amount"), "Success", "Points added by UPI", "add",
                payTypeName("wallet_pay_types", value(p, "payment_type")), "", "");
        return "1";
    }

    private void addStatement(String userId, String amount, String status, String statementReason, String type,
                              String paymentType, String accNumber, String walletid) throws JSONException {
        JSONArray statements = state.getJSONArray("statements");
        JSONObject statement = new JSONObject();
        statement.put("id", nextId(statements));
        statement.put("user_id", userId);
        statement.put("amount", amount);
        statement.put("reason", "");
        statement.put("statement_status", status);
        statement.put("statement_reason", statementReason);
        statement.put("date", now());
        statement.put("type", type);
        statement.put("payment_type", paymentType);
        statement.put("acc_number", accNumber);
        statement.put("walletid", walletid);
        statements.put(statement);
    }

    // True while the last accepted request of this key is within the window; else the request counts now.
    private boolean coolingDown(String key, long windowMillis) {
        Long last = lastRequests.get(key);
        long now = System.currentTimeMillis();
        if (last != null && now - last < windowMillis) {
            return true;
        }
        lastRequests.put(key, now);
        return false;
    }

    private String payTypeName(String list, String id) throws JSONException {
        JSONObject payType = find(state.getJSONArray(list), "id", id);
        return payType == null ? "null" : payType.getString("payment_type");
    }

    private void putAmounts(JSONObject r, JSONObject user) throws JSONException {
        r.put("wallet", money(user.getDouble("wallet")));
        r.put("commission", money(user.getDouble("commission")));
        r.put("win_amount", money(user.getDouble("win_amount")));
    }

    private String voiceUrl(String screen) throws JSONException {
        return state.getJSONObject("voice_url").getString(screen);
    }

    private boolean isVoiceUrl(String path) throws JSONException {
        JSONObject voice = state.getJSONObject("voice_url");
        for (String screen : new String[]{"gamelist", "biddings", "profile", "wallet", "withdraw"}) {
            if (voice.getString(screen).equals(path)) {
                return true;
            }
        }
        return false;
    }

    // The images that the seed data names: slides, notifications and pay types.
    private boolean isImageUrl(String path) throws JSONException {
        if (path.isEmpty()) {
            return false;
        }
        for (String list : new String[]{"slider", "notifications", "wallet_pay_types", "withdraw_pay_types"}) {
            if (find(state.getJSONArray(list), "image", path) != null) {
                return true;
            }
        }
        return false;
    }

    // The PNG at that path beside the seed file (stubs/server/uploads/...).
    private static byte[] image(String path) throws IOException {
        return readFile(new File(dataFile().getParentFile(), path));
    }

    // The seed file, stub.data.
    private static File dataFile() {
        return new File(System.getProperty("stub.data", "stubs/server/data.json"));
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    // Half a second of a 440 Hz tone, 8 kHz 16-bit mono.
    private static byte[] wav() {
        int rate = 8000;
        int samples = 4000;
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return buffer.array();
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray newestFirst(JSONArray list, String key, String value) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = list.length() - 1; i >= 0; i--) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                result.put(list.getJSONObject(i));
            }
        }
        return result;
    }

    private static String nextId(JSONArray list) throws JSONException {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            max = Math.max(max, Integer.parseInt(list.getJSONObject(i).getString("id")));
        }
        return String.valueOf(max + 1);
    }

    private int nextSequence() {
        return ++sequence;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    // "1000" for whole amounts, "12.5" otherwise.
    private static String money(double amount) {
        double rounded = round(amount);
        return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
