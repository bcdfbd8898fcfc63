// Stand-in for the fusion server: a small HTTP server on 127.0.0.1 for the tests and the example.
// It answers the fusion server protocol (form POST in, JSON out, "data" AES-encrypted with the
// MD5 of the AppKey) and nothing more.
package fusionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FusionServer
{
    private final String appKey;
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, List<Integer>> activations = new ConcurrentHashMap<String, List<Integer>>();
    // token -> accountId
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final AtomicInteger orderCounter = new AtomicInteger(0);
    private volatile String lastActiveCodeExtension;

    private HttpServer server;
    private ExecutorService executor;

    public FusionServer(String appKey)
    {
        this.appKey = appKey;
    }

    public void start() throws IOException
    {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.executor = Executors.newFixedThreadPool(4);
        this.server.setExecutor(this.executor);
        this.server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                FusionServer.this.serve(exchange);
            }
        });
        this.server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        if (this.server != null) {
            this.server.stop(0);
            this.executor.shutdownNow();
        }
    }

    /**
     * The mutable settings of a user (keyed by userId, e.g. "u_player1"); absent keys take the
     * protocol's defaults.
     */
    public Map<String, String> user(String userId)
    {
        return this.users.computeIfAbsent(userId, id -> new ConcurrentHashMap<String, String>());
    }

    public List<Integer> activations(String userId)
    {
        return this.activations.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<Integer>());
    }

    public String lastActiveCodeExtension()
    {
        return this.lastActiveCodeExtension;
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        int status = 200;
        String reply;
        try {
            Map<String, String> form = FusionServer.parseForm(FusionServer.readBody(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }

            if ("fusion/sdk/settings".equals(path)) {
                reply = this.settings();
            } else if ("fusion/sdk/user/login".equals(path)) {
                reply = this.login(form);
            } else if ("fusion/sdk/user/certification".equals(path)) {
                reply = this.certification(form);
            } else if ("fusion/sdk/user/activation".equals(path)) {
                reply = this.activation(form);
            } else if ("fusion/sdk/pay/order".equals(path)) {
                reply = this.order(form);
            } else if ("fusion/sdk/user/activeCode".equals(path)) {
                reply = this.activeCode(form);
            } else {
                status = 404;
                reply = FusionServer.refuse(404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "{\"code\":500,\"msg\":\"server error\"}";
        }

        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private String settings() throws Exception
    {
        JSONObject data = new JSONObject();
        data.put("time", FusionServer.now());
        data.put("enableLogging", 0);
        data.put("exitPersuade", 0);
        data.put("extension", new JSONObject().put("areaId", "1").toString());
        return this.ok(data, null);
    }

    private String login(Map<String, String> form) throws Exception
    {
        String sid = form.get("sid");
        if (sid == null || sid.isEmpty()) {
            return FusionServer.refuse(1, "missing sid");
        }
        int dot = sid.lastIndexOf('.');
        String accountId = dot >= 0 ? sid.substring(0, dot) : sid;
        String userId = "u_" + accountId;
        String token = UUID.randomUUID().toString();
        this.tokens.put(token, accountId);

        Map<String, String> settings = this.user(userId);

        JSONObject data = new JSONObject();
        data.put("ukey", userId);
        data.put("sdkUserId", accountId);
        data.put("sdkUserName", accountId);
        data.put("sdkNickName", accountId);
        data.put("token", token);
        data.put("time", FusionServer.now());
        data.put("extension", new JSONObject().put("accountId", accountId).toString());
        data.put("realNameBo", new JSONObject()
                .put("verify", Boolean.parseBoolean(FusionServer.setting(settings, "verify", "true")))
                .put("age", Integer.parseInt(FusionServer.setting(settings, "age", "18"))));
        data.put("antiAddictionConfigBo", new JSONObject()
                .put("realName", Integer.parseInt(FusionServer.setting(settings, "realName", "1")))
                .put("behavior", Integer.parseInt(FusionServer.setting(settings, "behavior", "1")))
                .put("heartbeat", Integer.parseInt(FusionServer.setting(settings, "heartbeat", "0")))
                .put("gap", Integer.parseInt(FusionServer.setting(settings, "gap", "30000"))));
        data.put("av", FusionServer.setting(settings, "av", ""));
        data.put("lv", FusionServer.setting(settings, "lv", ""));

        JSONObject extra = null;
        if ("1".equals(FusionServer.setting(settings, "popup", "0"))) {
            extra = new JSONObject().put("activeCodePopup", new JSONObject()
                    .put("popupTipsObjectName", "激活码")
                    .put("popupTitle", "输入激活码")
                    .put("popupMessage", "请输入激活码后继续游戏")
                    .put("popupCloseButtonText", "关闭"));
        }
        return this.ok(data, extra);
    }

    private String certification(Map<String, String> form) throws Exception
    {
        Map<String, String> settings = this.user(FusionServer.field(form, "userId"));

        JSONObject data = new JSONObject();
        data.put("status", Boolean.parseBoolean(FusionServer.setting(settings, "certify", "true")));
        data.put("age", Integer.parseInt(FusionServer.setting(settings, "age", "18")));
        data.put("av", FusionServer.setting(settings, "av", ""));
        data.put("lv", FusionServer.setting(settings, "lv", ""));
        return this.ok(data, null);
    }

    private String activation(Map<String, String> form) throws Exception
    {
        List<Integer> list = this.activations(FusionServer.field(form, "sdkUserId"));
        try {
            list.add(Integer.valueOf(FusionServer.field(form, "activationType").trim()));
        } catch (NumberFormatException e) {
            // not a number: nothing to record
        }
        return this.ok(new JSONObject(), null);
    }

    private String order(Map<String, String> form) throws Exception
    {
        String token = form.get("token");
        String accountId = token != null ? this.tokens.get(token) : null;
        if (accountId == null) {
            return FusionServer.refuse(1, "not logged in");
        }

        JSONObject data = new JSONObject();
        data.put("orderId", "F" + this.orderCounter.incrementAndGet());
        data.put("extension", new JSONObject().put("accountId", accountId).toString());
        return this.ok(data, null);
    }

    private String activeCode(Map<String, String> form) throws Exception
    {
        String plain;
        try {
            plain = this.decrypt(form.get("extension"));
        } catch (Exception e) {
            plain = null;
        }
        if (plain == null) {
            return FusionServer.refuse(2, "bad request");
        }
        this.lastActiveCodeExtension = plain;
        // Every request that decrypts is refused as an invalid code, so no code is ever accepted
        // here, unlike a real activation service, where a valid code succeeds.
        return FusionServer.refuse(1, "激活码无效");
    }

    private String ok(JSONObject data, JSONObject extra) throws Exception
    {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("msg", "ok");
        reply.put("data", this.encrypt(data.toString()));
        if (extra != null) {
            reply.put("extra", extra);
        }
        return reply.toString();
    }

    private static String refuse(int code, String msg) throws Exception
    {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply.toString();
    }

    private String encrypt(String plain) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, this.key());
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private String decrypt(String data) throws Exception
    {
        if (data == null || data.isEmpty()) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, this.key());
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private SecretKeySpec key() throws Exception
    {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(this.appKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(md5, "AES");
    }

    private static String now()
    {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    private static String field(Map<String, String> form, String name)
    {
        String value = form.get(name);
        return value != null ? value : "";
    }

    private static String setting(Map<String, String> settings, String name, String fallback)
    {
        String value = settings.get(name);
        return value != null ? value : fallback;
    }

    private static String readBody(InputStream in) throws IOException
    {
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException
    {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }
}
