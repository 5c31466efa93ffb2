/*
 * Stand-in for the company's portal (the base info service, HTTPS on 127.0.0.1:9092, and its web
 * pages, HTTPS on 127.0.0.1:4433) and the company OA server (plain HTTP on an ephemeral port of
 * 127.0.0.1), for tests and manual runs:
 * not the real service. Every answer is computed from the request and an in-memory state seeded
 * from data.json beside this class; replies marked (enc) are AES256Utils.encrypt(text), as the
 * app expects.
 */
package com.dradera.oa.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServers {
    public static final int PORTAL_PORT = 9092;
    public static final int PAGES_PORT = 4433;
    private static final String PORTAL_PATH = "portal/appmana/android_refurl_list";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static StubServers instance;

    /** The seed, read anew by each copy of this class (it never changes). */
    private final JSONObject seed;
    /**
     * The running servers' state, in JDK types only: "oa" (address), "codes" (user -> last SMS
     * code), "bindings" (user -> last BindPushService form), "signs" ("user sign_type" -> sign),
     * "flags" (user -> push flags, in saving order) and "requests".
     */
    private final Map<String, Object> state;

    /** Lets every copy of this class in the JVM find the one state; see start(). */
    public interface SharedStateMBean {
        Map<String, Object> getState();
    }

    private StubServers(JSONObject seed, Map<String, Object> state) {
        this.seed = seed;
        this.state = state;
    }

    /**
     * Starts both servers once per JVM and returns the running stand-in. The test JVM can load
     * this class more than once (a Robolectric sandbox per configuration, and the plain class
     * path) while port 9092 can be bound only once, so the first copy starts the servers and
     * registers their state as a JMX bean, which later copies pick up instead of starting again.
     */
    @SuppressWarnings("unchecked")
    public static synchronized StubServers start() {
        if (instance != null) {
            return instance;
        }
        try {
            JSONObject seed = JSON.parseObject(new String(resource("data.json"), UTF_8));
            MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.dradera.oa.stub:type=StubServers");
            synchronized (StandardMBean.class) { // one lock for every copy
                if (jmx.isRegistered(name)) {
                    instance = new StubServers(seed, (Map<String, Object>) jmx.getAttribute(name, "State"));
                } else {
                    Map<String, Object> state = new HashMap<>();
                    StubServers servers = new StubServers(seed, state);
                    servers.reset();
                    servers.listen();
                    jmx.registerMBean(new StandardMBean(() -> state, SharedStateMBean.class), name);
                    instance = servers;
                }
            }
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }

    private void listen() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "oa-stub");
            t.setDaemon(true);
            return t;
        });
        HttpServer oa = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oa.createContext("/", ex -> serve(ex, false));
        oa.setExecutor(pool);
        oa.start();
        state.put("oa", "http://127.0.0.1:" + oa.getAddress().getPort() + "/");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/tls/server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        // Conscrypt: the JDK's own TLS fails inside Robolectric (unhandled ECFieldF2m)
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer portal = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORTAL_PORT), 0);
        portal.setHttpsConfigurator(new HttpsConfigurator(tls));
        portal.createContext("/", ex -> serve(ex, true));
        portal.setExecutor(pool);
        portal.start();
        HttpsServer pages = HttpsServer.create(new InetSocketAddress("127.0.0.1", PAGES_PORT), 0);
        pages.setHttpsConfigurator(new HttpsConfigurator(tls));
        pages.createContext("/", ex -> {
            try (ex) {
                page(ex, ex.getRequestURI().getPath(), "", new HashMap<>());
            }
        });
        pages.setExecutor(pool);
        pages.start();
    }

    /** Restores the seed state: no SMS codes, push bindings, signs, saved flags or requests. */
    public void reset() {
        synchronized (state) {
            state.put("codes", new HashMap<String, String>());
            state.put("bindings", new HashMap<String, Map<String, String>>());
            state.put("signs", new HashMap<String, Map<String, String>>());
            state.put("flags", new LinkedHashMap<String, String>());
            state.put("requests", new ArrayList<String>());
        }
    }

    /** The OA server's address, "http://127.0.0.1:PORT/". */
    public String oaAddress() {
        return (String) state.get("oa");
    }

    /** The last SMS code sent to the user, or null. */
    public String smsCode(String userName) {
        synchronized (state) {
            return this.<Map<String, String>>get("codes").get(userName);
        }
    }

    /** The form of the user's last BindPushService request, or null. */
    public Map<String, String> pushBinding(String userName) {
        synchronized (state) {
            Map<String, String> form = this.<Map<String, Map<String, String>>>get("bindings").get(userName);
            return form == null ? null : new HashMap<>(form);
        }
    }

    /** The push flags the user saved last, e.g. "1,0,1", or null. */
    public String pushFlags(String userName) {
        synchronized (state) {
            return this.<Map<String, String>>get("flags").get(userName);
        }
    }

    /** Path and query of every request received since the last reset, in order. */
    public List<String> requests() {
        synchronized (state) {
            return new ArrayList<>(this.<List<String>>get("requests"));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key) {
        return (T) state.get(key);
    }

    public static void main(String[] args) {
        StubServers servers = start();
        System.out.println("portal:    https://127.0.0.1:" + PORTAL_PORT + "/" + PORTAL_PATH
                + " (as service.oahost.example, service.oa-vendor.example, service.oa-portal.example, update.example)");
        System.out.println("web pages: https://127.0.0.1:" + PAGES_PORT
                + "/ (as www.oahost.example, www.oa-vendor.example, www.oa-portal.example)");
        System.out.println("OA server: " + servers.oaAddress());
    }

    private void serve(HttpExchange ex, boolean portal) {
        try {
            // the request line as sent: getPath() would read "//SYSTEMFILES/..." as a host name
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String query = q < 0 ? "" : target.substring(q + 1);
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            synchronized (state) {
                this.<List<String>>get("requests").add(q < 0 ? path : path + "?" + query);
            }
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            Map<String, String> p = parse(query);
            p.putAll(form);
            String key = path.startsWith("/") ? path.substring(1) : path;
            if (portal) {
                if (key.equals(PORTAL_PATH)) {
                    encrypted(ex, baseInfo(p.getOrDefault("app_full_name_unit", "")));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
                }
            } else {
                oa(ex, key, query, p, form);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private String baseInfo(String company) {
        String oa = oaAddress();
        JSONArray sylist = new JSONArray();
        for (Object o : seed.getJSONArray("companies")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("app_full_name_unit").equals(company.trim())) {
                JSONObject info = new JSONObject(true);
                for (String f : new String[]{"app_homepage_name", "app_full_name_unit", "app_version",
                        "app_version_name", "app_smsverification", "mobileunm"}) {
                    info.put(f, c.getString(f));
                }
                info.put("app_user_acc_address", oa);
                info.put("app_user_int_address", c.getBooleanValue("intranet") ? oa.replace("127.0.0.1", "localhost") : "");
                for (String f : new String[]{"app_refresh_address", "app_loginpage_pic", "app_homepage_icon"}) {
                    info.put(f, oa + c.getString(f));
                }
                sylist.add(info);
            }
        }
        return json("sylist", sylist);
    }

    private void oa(HttpExchange ex, String path, String query, Map<String, String> p, Map<String, String> form)
            throws IOException {
        String userName = p.getOrDefault("username", "");
        JSONObject user = seed.getJSONObject("users").getJSONObject(userName);
        switch (path) {
            case "mobile/MobileLogin": {
                boolean ok = user != null && user.getString("password").equals(p.get("password"))
                        && user.getString("company").equals(p.getOrDefault("mobile_customer", "").trim());
                encrypted(ex, ok ? user.getString("state") : "error");
                break;
            }
            case "mobile/BindPushService":
                if (user != null) {
                    synchronized (state) {
                        this.<Map<String, Map<String, String>>>get("bindings").put(userName, form);
                    }
                }
                plain(ex, user != null ? "success" : "error");
                break;
            case "smsLoginVerify/getSMSVerifyCode": {
                String name = p.getOrDefault("userName", "");
                String phone = contact(seed.getJSONObject("users").getJSONObject(name)).getString("phone_number");
                if (phone.isEmpty() || !phone.equals(p.getOrDefault("mobileNum", "").trim())) {
                    plain(ex, "error");
                    break;
                }
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                synchronized (state) {
                    this.<Map<String, String>>get("codes").put(name, code);
                }
                System.out.println("SMS to " + phone + " for " + name + ": " + code);
                plain(ex, "success");
                break;
            }
            case "smsLoginVerify/verifyCode": {
                String code = smsCode(p.getOrDefault("userName", ""));
                plain(ex, code != null && code.equals(p.getOrDefault("verifyCode", "").trim()) ? "success" : "fail");
                break;
            }
            case "mobile/mobileToDoList": {
                JSONObject main = new JSONObject(true);
                main.put("doList", seed.getJSONArray("doList"));
                main.put("kjList", seed.getJSONArray("kjList"));
                encrypted(ex, json("mainList", List.of(main)));
                break;
            }
            case "mobile/android_dbsy_mount": {
                String type = p.getOrDefault("dbsy_type", "");
                int n = 0;
                for (Object o : user == null ? new JSONArray() : user.getJSONArray("todo")) {
                    JSONObject item = (JSONObject) o;
                    boolean open = !item.getBooleanValue("done");
                    if (open && (type.equals("news_total") ? !item.getBooleanValue("read") : type.equals(item.getString("type")))) {
                        n++;
                    }
                }
                encrypted(ex, String.valueOf(n));
                break;
            }
            case "mobile/android_quanx": {
                JSONArray groups = new JSONArray();
                List<Object> ids = user == null ? List.of() : user.getJSONArray("menus");
                for (Object o : seed.getJSONArray("menus")) {
                    if (ids.contains(((JSONObject) o).getString("menuid"))) {
                        groups.add(o);
                    }
                }
                encrypted(ex, json("menuList", groups.isEmpty() ? "no" : groups));
                break;
            }
            case "mobile/getUserIndex": {
                JSONArray list = new JSONArray();
                for (Object o : seed.getJSONArray("contacts")) {
                    JSONObject c = (JSONObject) o;
                    JSONObject row = new JSONObject(true);
                    for (String f : new String[]{"name", "department", "position", "tel_number", "phone_number", "fax",
                            "company_mail", "qq", "weixin", "email", "email_user", "email_pwd", "email_protocol",
                            "address", "remark"}) {
                        row.put(f, c.getString(f) == null ? "" : c.getString(f));
                    }
                    list.add(row);
                }
                encrypted(ex, json("userlist", list));
                break;
            }
            case "mobile/android_msg_get":
                plain(ex, flags(userName));
                break;
            case "mobilePushTask/pushTask": {
                String flags;
                synchronized (state) {
                    List<String> saved = new ArrayList<>(this.<Map<String, String>>get("flags").values());
                    flags = saved.isEmpty() ? flags(null) : saved.get(saved.size() - 1);
                }
                String[] f = flags.split(",");
                JSONArray list = new JSONArray();
                JSONArray tasks = seed.getJSONArray("pushTasks");
                for (int i = 0; i < tasks.size(); i++) {
                    JSONObject task = new JSONObject(true);
                    task.put("task_entryName", tasks.getJSONObject(i).getString("task_entryName"));
                    task.put("task_isPush", f[i]);
                    list.add(task);
                }
                encrypted(ex, json("list", list));
                break;
            }
            case "mobile/android_msg_send1": {
                String name = AES256Utils.decrypt(p.getOrDefault("username", ""));
                String flags = AES256Utils.decrypt(p.getOrDefault("msg_type", ""));
                int n = seed.getJSONArray("pushTasks").size();
                boolean ok = seed.getJSONObject("users").containsKey(name) && flags.matches("[01](,[01]){" + (n - 1) + "}");
                if (ok) {
                    synchronized (state) {
                        Map<String, String> saved = get("flags");
                        saved.remove(name);
                        saved.put(name, flags);
                    }
                }
                encrypted(ex, ok ? "success" : "error");
                break;
            }
            case "mobile/mobile/saveQianDao": {
                Map<String, String> sign;
                synchronized (state) {
                    sign = this.<Map<String, Map<String, String>>>get("signs").get(userName + " " + p.get("sign_type"));
                }
                JSONObject reply = new JSONObject(true);
                boolean today = sign != null && sign.get("sign_time").startsWith(LocalDate.now().toString());
                for (String f : new String[]{"sign_addr", "sign_time", "remarks"}) {
                    reply.put(f, today ? sign.get(f) : "");
                }
                encrypted(ex, reply.toJSONString());
                break;
            }
            case "SYSTEMFILES/mobile/saveQianDao.jsp": {
                String type = p.getOrDefault("sign_type", "");
                if (user == null || !(type.equals("sign_in") || type.equals("sign_out"))) {
                    plain(ex, "error");
                    break;
                }
                Map<String, String> sign = new HashMap<>();
                sign.put("sign_addr", p.getOrDefault("sign_add", ""));
                sign.put("sign_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                sign.put("remarks", p.getOrDefault("remarks", ""));
                sign.put("addr_x", p.getOrDefault("addr_x", ""));
                sign.put("addr_y", p.getOrDefault("addr_y", ""));
                synchronized (state) {
                    this.<Map<String, Map<String, String>>>get("signs").put(userName + " " + type, sign);
                }
                plain(ex, "success");
                break;
            }
            case "mobile/getUserInfo": {
                // the app puts the Base64 ciphertext in the query as it is: '+' stays '+'
                String name = AES256Utils.decrypt(rawParam(query, "username"));
                JSONObject u = seed.getJSONObject("users").getJSONObject(name);
                JSONArray list = new JSONArray();
                if (u != null) {
                    JSONObject c = contact(u);
                    JSONObject info = new JSONObject(true);
                    info.put("oa_system_name", company(u.getString("company")).getString("app_homepage_name"));
                    info.put("soft_developer", seed.getString("soft_developer"));
                    info.put("soft_provider", seed.getString("soft_provider"));
                    info.put("login_id", name);
                    info.put("user_name", u.getString("name"));
                    // a field the contact lacks is left out
                    for (String f : new String[]{"department", "phone_number", "email", "qq", "remark"}) {
                        if (c.getString(f) != null) {
                            info.put(f, c.getString(f));
                        }
                    }
                    list.add(info);
                }
                send(ex, 200, "application/json; charset=utf-8", json("userinfo", list).getBytes(UTF_8));
                break;
            }
            case "mobile/directLogin":
            case "mobile/my":
                // the user's own pages: the app sends the MD5 of the password
                if (user == null || !MD5Util.toMD5(user.getString("password")).equals(p.get(path.equals("mobile/my") ? "psw" : "password"))) {
                    send(ex, 403, "text/plain; charset=utf-8", "wrong user name or password".getBytes(UTF_8));
                } else {
                    page(ex, path, query, form);
                }
                break;
            default: {
                String file = seed.getJSONObject("files").getString(path);
                if (file != null) {
                    send(ex, 200, file.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive",
                            resource(file));
                } else if (path.startsWith("mobile/")) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
                } else {
                    page(ex, path, query, form);
                }
            }
        }
    }

    /** A plain page naming the path asked and what came with it. */
    private static void page(HttpExchange ex, String path, String query, Map<String, String> form) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(path)
                + "</title></head><body><h1>" + html(path) + "</h1><p>query: " + html(query)
                + "</p><p>form: " + html(form.toString()) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    /** The contact with the user's name, or an empty object. */
    private JSONObject contact(JSONObject user) {
        for (Object o : seed.getJSONArray("contacts")) {
            if (user != null && ((JSONObject) o).getString("name").equals(user.getString("name"))) {
                return (JSONObject) o;
            }
        }
        JSONObject none = new JSONObject();
        none.put("phone_number", "");
        return none;
    }

    private JSONObject company(String fullName) {
        for (Object o : seed.getJSONArray("companies")) {
            if (((JSONObject) o).getString("app_full_name_unit").equals(fullName)) {
                return (JSONObject) o;
            }
        }
        return new JSONObject();
    }

    /** The flags the user saved, else the data file's defaults. */
    private String flags(String userName) {
        String saved;
        synchronized (state) {
            saved = this.<Map<String, String>>get("flags").get(userName);
        }
        if (saved != null) {
            return saved;
        }
        List<String> defaults = new ArrayList<>();
        for (Object o : seed.getJSONArray("pushTasks")) {
            defaults.add(((JSONObject) o).getString("task_isPush"));
        }
        return String.join(",", defaults);
    }

    private static String json(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o.toJSONString();
    }

    /** Name-value pairs of a query or an x-www-form-urlencoded body, decoded as UTF-8. */
    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(name, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return map;
    }

    /** A query value with %XX decoded but '+' kept. */
    private static String rawParam(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1).replace("+", "%2B"), UTF_8);
            }
        }
        return "";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServers.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("not on the class path: com/dradera/oa/stub/" + name);
            }
            return in.readAllBytes();
        }
    }

    private static void plain(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", text.getBytes(UTF_8));
    }

    private static void encrypted(HttpExchange ex, String text) throws IOException {
        plain(ex, AES256Utils.encrypt(text));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
