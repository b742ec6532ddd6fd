// Stand-in for the Jalvilix video backend (the api/ URLs of the SDK config: time, video, tve,
// event metadata, seckey), which can't be had here. It listens on 127.0.0.1 only and answers from
// the data it is given:
//   {"anvack": "...", "secret": "...", "videos": {"<id>": {reply}}, "events": {"<id>": {reply}},
//    "upids": {"<id>": {reply}}, "tve": {"<mvpd>": true}, "seckeys": {"<keyref>": "<key>"}}
// Like the real one it checks each POST's signature (api.anvstk = md5(anvack|anvrid|anvts|secret))
// unless a token (api.anvstk2) is sent, and answers unknown ids with an "exception" object.
package jalvilix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ApiServer {
    private final JSONObject data;
    private HttpServer server;
    /** Every request as "METHOD path?query", in order. */
    public final List<String> requests = new ArrayList<>();
    /** The body of every POST, in order. */
    public final List<String> bodies = new ArrayList<>();

    public ApiServer(JSONObject data) {
        this.data = data;
    }

    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The "api" block of the SDK config, every URL pointing here. */
    public JSONObject apiConfig() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        return new JSONObject()
                .put("time", base + "/time?anvack={{ANVACK}}")
                .put("video", base + "/video/{{VIDEO_ID}}?anvack={{ANVACK}}")
                .put("tve", base + "/tve?anvack={{ANVACK}}")
                .put("event_metadata_by_mcpeventid", base + "/event/{{MCP_EVENT_ID}}?anvack={{ANVACK}}")
                .put("event_metadata_by_upid", base + "/upid/{{UPID}}?anvack={{ANVACK}}")
                .put("seckey", base + "/seckey/{{KEYREF}}?anvack={{ANVACK}}");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        String reply;
        try {
            if (path.equals("/time")) {
                reply = new JSONObject().put("server_time", String.valueOf(System.currentTimeMillis() / 1000)).toString();
            } else {
                String text = readBody(exchange.getRequestBody());
                synchronized (requests) {
                    bodies.add(text);
                }
                JSONObject body = new JSONObject(text);
                String id = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
                if (!signed(body.optJSONObject("api")))
                    reply = exception(401, "Invalid request signature");
                else if (path.startsWith("/video/"))
                    reply = lookup("videos", id, "Video not found: " + id);
                else if (path.startsWith("/event/"))
                    reply = lookup("events", id, "Event not found: " + id);
                else if (path.startsWith("/upid/"))
                    reply = lookup("upids", id, "Event not found: " + id);
                else if (path.equals("/tve"))
                    reply = tve(body);
                else if (path.startsWith("/seckey/"))
                    reply = data.optJSONObject("seckeys") != null && data.getJSONObject("seckeys").has(id)
                            ? data.getJSONObject("seckeys").getString(id) : exception(404, "Unknown key: " + id);
                else
                    reply = null;
            }
        } catch (Exception e) {
            reply = exception(400, "Bad request: " + e.getMessage());
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean signed(JSONObject api) throws Exception {
        if (api == null)
            return false;
        if (api.has("anvstk2"))
            return true;
        String expected = md5(data.optString("anvack") + "|" + api.optString("anvrid") + "|"
                + api.optString("anvts") + "|" + data.optString("secret"));
        return expected.equals(api.optString("anvstk"));
    }

    private String lookup(String table, String id, String notFound) {
        JSONObject entries = data.optJSONObject(table);
        JSONObject reply = entries == null ? null : entries.optJSONObject(id);
        return reply != null ? reply.toString() : exception(404, notFound);
    }

    private String tve(JSONObject body) throws Exception {
        JSONObject user = body.optJSONObject("user");
        JSONObject rstv = user == null ? null : user.optJSONObject("rstv");
        String mvpd = rstv == null ? "" : rstv.optString("mvpd");
        JSONObject tve = data.optJSONObject("tve");
        boolean authorized = tve != null && tve.optBoolean(mvpd, false);
        return new JSONObject().put("user", new JSONObject().put("tve-authorized", authorized)).toString();
    }

    private static String exception(int code, String message) {
        try {
            return new JSONObject().put("exception", new JSONObject()
                    .put("code", code).put("desc", message).put("user_msg", message)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0)
            buf.write(chunk, 0, n);
        return buf.toString("UTF-8");
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
