// Stand-in for the game's own server, which is not rebuilt: a small HTTP server on this machine
// that serves the three paths the app calls and the apk of the newest version. It answers as
// {"code":200,"msg":...,"data":...} and keeps each request body it receives. An update is offered
// while the app's version code (the body's phead.cversion) is below the newest one; setFailing
// makes every call answer HTTP 500.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    public static final String ECPM = "/callshow-account/api/user/openScreenECPM";
    public static final String FEEDBACK = "/callshow-account/api/user/feedback";
    public static final String UPDATE = "/callshow-account/api/sys/app/update";
    private static final String APK = "/download/animal_elimination-";

    private final HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private volatile int newestVersionCode;
    private volatile boolean failing;

    /** Port 0 takes a free one. */
    public GameServer(int port, int newestVersionCode) throws IOException {
        this.newestVersionCode = newestVersionCode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public GameServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** "path body" of each request received, in order. */
    public List<String> getReceived() {
        return new ArrayList<>(received);
    }

    public void setNewestVersionCode(int versionCode) {
        newestVersionCode = versionCode;
    }

    public void setFailing(boolean fail) {
        failing = fail;
    }

    /** The apk of a version: 256 KiB that depend on the version code. */
    public static byte[] apk(int versionCode) {
        byte[] bytes = new byte[256 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + versionCode);
        }
        return bytes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        received.add(path + " " + body);
        try {
            if (failing) {
                send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(APK) && path.endsWith(".apk")) {
                int version = Integer.parseInt(path.substring(APK.length(), path.length() - 4));
                sendRange(exchange, apk(version));
            } else if (path.equals(ECPM)) {
                answer(exchange, 200, "ok", null);
            } else if (path.equals(FEEDBACK)) {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                boolean filled = request.has("content") && request.has("contact");
                answer(exchange, filled ? 200 : 400, filled ? "ok" : "content and contact are needed", null);
            } else if (path.equals(UPDATE)) {
                JsonObject phead = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("phead");
                int current = phead == null ? 0 : phead.get("cversion").getAsInt();
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("updateFlag", current < newestVersionCode);
                if (current < newestVersionCode) {
                    Map<String, Object> config = new LinkedHashMap<>();
                    config.put("versionName", "1.0." + newestVersionCode);
                    config.put("content", "新版本 1.0." + newestVersionCode);
                    config.put("downloadUrl", getUrl() + APK + newestVersionCode + ".apk");
                    data.put("config", config);
                }
                answer(exchange, 200, "ok", data);
            } else {
                send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "bad request: " + e.getMessage(), null);
        }
    }

    private static void answer(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    /** The whole file, or the part a "Range: bytes=FROM-[TO]" header asks for. */
    private static void sendRange(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, "application/vnd.android.package-archive", file);
            return;
        }
        String[] bounds = range.substring(6).split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(bounds[1]), file.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        send(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(file, from, to + 1));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            // The length of the body a GET would get, and no body.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
