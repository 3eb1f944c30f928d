// Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
// machine (127.0.0.1) that answers the actions the app sends, keeps the users, tickets,
// favourites and chat messages they create, and serves its catalogue and picture from stubs/data.
// Payment pages take no payment, and every account stays unpaid unless a test's own call
// (markPaid) marks it. Activation and reset codes, which a real server would text, are logged.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final int PAGE_SIZE = 10;
    static final String HTML = "text/html";
    static final String TEXT_UTF8 = "text/plain; charset=utf-8";

    static class User {
        String userName, name, pass, token, code = "", resetCode = "", sal, uptime;
        boolean active, paid;
        final Set<String> favourites = new LinkedHashSet<>();
    }

    static class Reply {
        final String type;
        final byte[] body;

        Reply(String type, String text) {
            this(type, text.getBytes(StandardCharsets.UTF_8));
        }

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static HttpServer server;
    private static String base;
    private static JSONObject catalogue;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, User> users = new HashMap<>();
    private static final List<JSONObject> tickets = new ArrayList<>();
    private static final List<JSONObject> messages = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int nextId = 1;

    /** Starts the server once on 127.0.0.1:port; later calls do nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        base = "http://127.0.0.1:" + port;
        String text = new String(Files.readAllBytes(Paths.get("stubs/data/catalogue.json")), StandardCharsets.UTF_8);
        try {
            catalogue = new JSONObject(text.replace("{base}", base));
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        files.put("picture.jpg", Files.readAllBytes(Paths.get("stubs/data/picture.jpg")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("[stub server] listening on " + base);
    }

    /** Stops the server, as when it can't be reached; start brings it back with the same data. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The code last sent to a user (activation or password reset), as a real server would text it. */
    public static synchronized String codeFor(String userName) {
        User user = users.get(userName);
        return user == null ? null : (user.resetCode.isEmpty() ? user.code : user.resetCode);
    }

    /** For tests only: marks a user's subscription as paid. */
    public static synchronized void markPaid(String userName) {
        users.get(userName).paid = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(form);
            }
            params.putAll(parse(form.toString("ISO-8859-1")));
            synchronized (StubServer.class) {
                reply = route(exchange.getRequestURI().getPath(), params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            reply = new Reply(TEXT_UTF8, "error: " + ex);
        }
        int status = reply == null ? 404 : 200;
        if (reply == null) reply = new Reply(TEXT_UTF8, "not found");
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static Reply route(String path, Map<String, String> p) throws Exception {
        String action = p.getOrDefault("action", "");
        if (path.startsWith("/app/")) {
            String endpoint = path.substring(5);
            Object out;
            switch (endpoint) {
                case "users": out = users(action, p); break;
                case "market": out = market(action, p); break;
                case "arz": out = prices(); break;
                case "tahlil": out = paid(p) ? page(catalogue.getJSONArray("tahlil"), pageNo(p, "pageno")) : new JSONArray(); break;
                case "comment": out = page(comments(p.getOrDefault("isin", "")), pageNo(p, "pageno")); break;
                case "news": out = news(action, p); break;
                case "info/info": out = info(action, p); break;
                case "msgs": out = msgs(action, p); break;
                case "tiket": out = tiket(action, p); break;
                case "signal": out = signal(p); break;
                case "chart": return new Reply(HTML, Pages.chart(coinBy("symbol", p.getOrDefault("s", ""))));
                case "history/history": out = Pages.parseHistory(p.getOrDefault("data", "")); break;
                case "indicator/indicator": out = Pages.parseIndicators(p.getOrDefault("data", "")); break;
                case "amar/amar": out = Pages.parseTable(p.getOrDefault("data", ""), "amar", "title", "number", "total"); break;
                default: return null;
            }
            if (out instanceof Reply) return (Reply) out;
            return new Reply(out instanceof String ? TEXT_UTF8 : HTML, out.toString());
        }
        Matcher coin = Pattern.compile("/(tos/coins|pages/history|pages/indicator|pages/amar)/([a-z0-9-]+?)(\\.json)?").matcher(path);
        if (coin.matches()) {
            JSONObject c = coinBy("slug", coin.group(2));
            if (c == null) return null;
            switch (coin.group(1)) {
                case "tos/coins": return new Reply(HTML, Pages.market(c).toString());
                case "pages/history": return new Reply(HTML, Pages.history(c));
                case "pages/indicator": return new Reply(HTML, Pages.indicators(c));
                default: return new Reply(HTML, Pages.statistics(c));
            }
        }
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) return new Reply("image/jpeg", files.get(path.substring(7)));
        if (path.startsWith("/news/")) {
            JSONObject item = byId(catalogue.getJSONArray("news"), path.substring(6));
            return item == null ? null : new Reply(HTML + "; charset=utf-8", "<h3>" + item.getString("title") + "</h3><p>" + item.getString("des") + "</p>");
        }
        if (path.equals("/request.php") || path.equals("/pay") || path.equals("/download")) {
            return new Reply(HTML + "; charset=utf-8", "<p>این صفحه جایگزین درگاه است و پرداخت یا دریافتی انجام نمی‌دهد.</p>");
        }
        return null;
    }

    // ---- users -----------------------------------------------------------------------------

    static Object users(String action, Map<String, String> p) throws Exception {
        String userName = p.getOrDefault("user_name", "");
        User user = users.get(userName);
        JSONObject out = new JSONObject();
        switch (action) {
            case "login":
                loginReply(out, user, p.containsKey("pass") ? user != null && user.pass.equals(p.get("pass"))
                        : user != null && !user.token.isEmpty() && user.token.equals(p.getOrDefault("token", "")));
                return new JSONArray().put(out);
            case "new":
                if (userName.length() != 11 || p.getOrDefault("name", "").isEmpty() || p.getOrDefault("pass", "").isEmpty()) {
                    return one(out.put("login", "F").put("msg", "اطلاعات ثبت نام کامل نیست").put("user_name", userName).put("token", ""));
                }
                if (user != null && user.active) {
                    return one(out.put("login", "F").put("msg", "این شماره قبلا ثبت شده است").put("user_name", userName).put("token", ""));
                }
                user = new User();
                user.userName = userName;
                user.name = p.get("name");
                user.pass = p.get("pass");
                user.token = newToken();
                user.sal = today();
                user.uptime = now();
                users.put(userName, user);
                sendCode(user, false);
                return one(out.put("login", "E").put("msg", "کد فعال سازی ارسال شد").put("user_name", userName).put("token", user.token));
            case "enable":
                if (user != null && !user.code.isEmpty() && user.code.equals(p.getOrDefault("encode", ""))) {
                    user.active = true;
                    user.code = "";
                    loginReply(out, user, true);
                    return one(out.put("msg", "حساب شما فعال شد"));
                }
                return one(out.put("login", "F").put("msg", "کد وارد شده صحیح نیست"));
            case "resend_encode":
                if (user == null || user.active) return one(out.put("state", "F").put("msg", "کاربری برای فعال سازی یافت نشد"));
                sendCode(user, false);
                return one(out.put("state", "T").put("msg", "کد جدید به شماره " + userName + " ارسال شد"));
            case "change_pass":
                if (user == null) return "کاربری با این شماره یافت نشد";
                switch (p.getOrDefault("step", "")) {
                    case "1":
                        sendCode(user, true);
                        return "T";
                    case "2":
                        return user.resetCode.equals(p.getOrDefault("code_forget", "")) ? "T" : "کد تایید صحیح نیست";
                    case "3":
                        if (user.resetCode.isEmpty() || !user.resetCode.equals(p.getOrDefault("code_forget", ""))) return "کد تایید صحیح نیست";
                        if (p.getOrDefault("new_pass", "").isEmpty()) return "رمز ورود جدید را وارد نمایید";
                        user.pass = p.get("new_pass");
                        user.resetCode = "";
                        return "T";
                    default:
                        return "مرحله نامعتبر است";
                }
            case "appupdate":
                JSONObject app = catalogue.getJSONObject("app");
                return one(out.put("version", app.getString("version")).put("msg", app.getString("update_msg")));
            case "accountprice":
                return one(catalogue.getJSONObject("app").getJSONObject("accountprice"));
            default:
                return null;
        }
    }

    static void loginReply(JSONObject out, User user, boolean ok) throws Exception {
        JSONObject app = catalogue.getJSONObject("app");
        for (String key : new String[]{"MsgHome", "MsgHomeId", "MsgFirstIn", "instagram", "En_TahlilSignal"}) out.put(key, app.getString(key));
        if (!ok) {
            out.put("login", "F").put("msg", user == null ? "" : "نام کاربری یا رمز ورود صحیح نیست");
        } else if (!user.active) {
            out.put("login", "E").put("msg", "حساب شما هنوز فعال نشده است. کد فعال سازی ارسال شود؟");
        } else {
            user.uptime = now();
            out.put("login", "T").put("msg", "").put("tosal", user.paid ? "30 روز" : "0 روز").put("stete_account", user.paid ? "T" : "F")
                    .put("name", user.name).put("sal", user.sal).put("token", user.token).put("state_user", "T")
                    .put("user_name", user.userName).put("uptime", user.uptime);
        }
    }

    static void sendCode(User user, boolean reset) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        if (reset) user.resetCode = code;
        else user.code = code;
        System.out.println("[stub server] SMS to " + user.userName + ": code " + code);
    }

    /** The user that the request's user_name and token name, or null. */
    static User session(Map<String, String> p) {
        User user = users.get(p.getOrDefault("user_name", ""));
        return user != null && user.active && user.token.equals(p.getOrDefault("token", "")) ? user : null;
    }

    static boolean paid(Map<String, String> p) {
        User user = session(p);
        return user != null && user.paid;
    }

    // ---- market ----------------------------------------------------------------------------

    static Object market(String action, Map<String, String> p) throws Exception {
        User user = session(p);
        JSONArray coins = catalogue.getJSONArray("coins");
        JSONArray found = new JSONArray();
        switch (action) {
            case "show":
                return page(coinRows(coins, user), pageNo(p, "pageno"));
            case "search":
                String s = p.getOrDefault("s", "").trim().toLowerCase(Locale.ROOT);
                for (int i = 0; i < coins.length(); i++) {
                    JSONObject c = coins.getJSONObject(i);
                    if (!s.isEmpty() && (c.getString("name").toLowerCase(Locale.ROOT).contains(s)
                            || c.getString("fname").contains(s) || c.getString("symbol").toLowerCase(Locale.ROOT).contains(s))) found.put(c);
                }
                return page(coinRows(found, user), pageNo(p, "pageno"));
            case "FavList":
                for (int i = 0; user != null && i < coins.length(); i++) {
                    if (user.favourites.contains(coins.getJSONObject(i).getString("id"))) found.put(coins.getJSONObject(i));
                }
                return coinRows(found, user);
            case "Add":
            case "Del":
                JSONObject out = new JSONObject();
                if (user == null) return one(out.put("state", "F").put("msg", "برای افزودن به علاقه‌مندی‌ها ابتدا وارد شوید"));
                if (byId(coins, p.getOrDefault("id", "")) == null) return one(out.put("state", "F").put("msg", "ارز یافت نشد"));
                if (action.equals("Add")) user.favourites.add(p.get("id"));
                else user.favourites.remove(p.get("id"));
                return one(out.put("state", "T")
                        .put("msg", action.equals("Add") ? "به علاقه‌مندی‌ها اضافه شد" : "از علاقه‌مندی‌ها حذف شد"));
            case "hisindi":
                JSONObject c = byId(coins, p.getOrDefault("id", ""));
                if (c == null) return new JSONArray();
                String slug = c.getString("slug");
                return one(new JSONObject().put("his", base + "/pages/history/" + slug)
                        .put("indi", base + "/pages/indicator/" + slug).put("amar", base + "/pages/amar/" + slug));
            default:
                return null;
        }
    }

    static JSONArray coinRows(JSONArray coins, User user) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < coins.length(); i++) {
            JSONObject c = coins.getJSONObject(i);
            JSONObject row = new JSONObject();
            for (String key : new String[]{"id", "slug", "symbol", "name", "fname", "have_tec", "id_com"}) row.put(key, c.getString(key));
            row.put("icon_url", c.optString("icon_url")).put("rank", c.getString("id"))
                    .put("fav", user != null && user.favourites.contains(c.getString("id")) ? "T" : "F");
            rows.put(row);
        }
        return rows;
    }

    static JSONObject coinBy(String key, String value) throws Exception {
        JSONArray coins = catalogue.getJSONArray("coins");
        for (int i = 0; i < coins.length(); i++) {
            if (coins.getJSONObject(i).getString(key).equalsIgnoreCase(value)) return coins.getJSONObject(i);
        }
        return null;
    }

    // ---- prices, news, info, analyses, signals ---------------------------------------------

    static JSONArray prices() throws Exception {
        JSONObject prices = catalogue.getJSONObject("prices");
        JSONArray check = new JSONArray().put(new JSONObject().put("main", priceRows(prices.getJSONArray("currency")).toString()));
        JSONArray check2 = new JSONArray().put(new JSONObject().put("main", priceRows(prices.getJSONArray("gold")).toString()))
                .put(new JSONObject().put("main", priceRows(prices.getJSONArray("metals")).toString()));
        return one(new JSONObject().put("check", check.toString()).put("check2", check2.toString()));
    }

    static JSONArray priceRows(JSONArray items) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            String diff = item.getString("diff");
            item.put("type", diff.startsWith("-") ? "low" : diff.startsWith("+") ? "high" : "");
            rows.put(item);
        }
        return rows;
    }

    static Object news(String action, Map<String, String> p) throws Exception {
        JSONObject item = byId(catalogue.getJSONArray("news"), p.getOrDefault("id", ""));
        if (action.equals("select")) return item == null ? new JSONArray() : one(item);
        if (action.equals("select_news")) {
            String url = item == null ? "" : item.getString("news_url").isEmpty() ? base + "/news/" + item.getString("id") : item.getString("news_url");
            return new JSONObject().put("datas", one(new JSONObject().put("news_url", url)).toString());
        }
        return null;
    }

    static Object info(String action, Map<String, String> p) throws Exception {
        if (action.equals("show")) return page(catalogue.getJSONArray("news"), pageNo(p, "page"));
        if (action.equals("etelaeye_list")) return new JSONObject().put("list", page(catalogue.getJSONArray("info"), pageNo(p, "page")).toString());
        return null;
    }

    static JSONArray comments(String isin) throws Exception {
        JSONArray all = catalogue.getJSONArray("comments"), rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("isin").equals(isin)) rows.put(all.getJSONObject(i));
        return rows;
    }

    static Object signal(Map<String, String> p) throws Exception {
        JSONObject signal = catalogue.getJSONObject("signal");
        JSONObject prices = new JSONObject();
        for (String key : new String[]{"price_signal", "price_offer", "des", "EnabelSignal", "EnabelTahlil"}) prices.put(key, signal.getString(key));
        User user = session(p);
        prices.put("UrlPay", base + "/pay?");
        JSONArray list = user == null ? new JSONArray() : page(signal.getJSONArray("list"), pageNo(p, "pageno"));
        return new JSONObject().put("prices", one(prices).toString()).put("list", list.toString());
    }

    // ---- chat, intro pages, tickets --------------------------------------------------------

    static Object msgs(String action, Map<String, String> p) throws Exception {
        switch (action) {
            case "moarefi":
            case "share":
                return one(catalogue.getJSONObject("pages").getJSONObject(action));
            case "search":
                JSONArray rows = new JSONArray();
                for (int i = messages.size() - 1; i >= 0 && rows.length() < 50; i--) {
                    if (messages.get(i).getString("isin").equals(p.getOrDefault("isin", ""))) rows.put(messages.get(i));
                }
                return rows;
            case "new":
                User user = session(p);
                if (user == null) return "برای ارسال پیام ابتدا وارد حساب کاربری شوید";
                String id = String.valueOf(nextId++), picUrl = "";
                if (!p.getOrDefault("image", "").isEmpty()) {
                    files.put(id + ".jpg", java.util.Base64.getMimeDecoder().decode(p.get("image")));
                    picUrl = base + "/files/" + id + ".jpg";
                }
                if (p.getOrDefault("des", "").isEmpty() && picUrl.isEmpty()) return "متنی برای ارسال وارد نشده است";
                messages.add(new JSONObject().put("id", id).put("isin", p.getOrDefault("isin", "")).put("name", user.name)
                        .put("des", p.getOrDefault("des", "")).put("pic_url", picUrl).put("sal", now())
                        .put("child_id", p.getOrDefault("child_id", "")).put("father_tit", p.getOrDefault("father_tit", ""))
                        .put("father_name", p.getOrDefault("father_name", "")));
                return "T";
            default:
                return null;
        }
    }

    static Object tiket(String action, Map<String, String> p) throws Exception {
        String userName = p.getOrDefault("user_name", "");
        JSONArray rows = new JSONArray();
        switch (action) {
            case "all":
                if (session(p) == null) return rows;
                for (int i = tickets.size() - 1; i >= 0; i--) {
                    JSONObject t = tickets.get(i);
                    if (t.getString("user_name").equals(userName) && t.getString("child_id").isEmpty()) rows.put(t);
                }
                return page(rows, pageNo(p, "pageno"));
            case "select_tiket":
                JSONObject root = null;
                for (JSONObject t : tickets) if (t.getString("id").equals(p.getOrDefault("id", ""))) root = t;
                if (root == null || session(p) == null || !root.getString("user_name").equals(userName)) return rows;
                rows.put(root);
                for (JSONObject t : tickets) if (t.getString("child_id").equals(root.getString("id"))) rows.put(t);
                return page(rows, pageNo(p, "pageno"));
            case "new":
            case "answer":
                if (!users.containsKey(userName)) return "کاربر یافت نشد";
                String childId = p.getOrDefault("child_id", "");
                if (p.getOrDefault("des", "").isEmpty() || (action.equals("new") ? p.getOrDefault("tit", "").isEmpty() : childId.isEmpty())) {
                    return "اطلاعات تیکت کامل نیست";
                }
                tickets.add(new JSONObject().put("id", String.valueOf(nextId++)).put("user_name", userName)
                        .put("tit", p.getOrDefault("tit", "")).put("des", p.get("des")).put("sal", now())
                        .put("state", "F").put("child_id", childId).put("StateOpen", "T"));
                return action.equals("new") ? "تیکت شما ثبت شد" : "پاسخ شما ثبت شد";
            default:
                return null;
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    static JSONArray one(JSONObject item) {
        return new JSONArray().put(item);
    }

    static int pageNo(Map<String, String> p, String key) {
        try {
            return Math.max(1, Integer.parseInt(p.getOrDefault(key, "1")));
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    static JSONArray page(JSONArray all, int pageNo) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(all.length(), pageNo * PAGE_SIZE); i++) rows.put(all.get(i));
        return rows;
    }

    static JSONObject byId(JSONArray items, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        return null;
    }

    static String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }
}
