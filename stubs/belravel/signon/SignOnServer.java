// Stand-in for the app's sign-on server (the /sso calls of the account, push and loyalty code:
// configuration, sign-in, registration, linked accounts, sign-out, profile, device store, loyalty
// actions), which can't be had here. It listens on 127.0.0.1 only, answers from the data it is
// given and keeps what it is sent:
//   {"config": {sign-on configuration},
//    "users": {"<email>": {"password": "...", "yinz_id": "...", "accepted_tncs": ["LOYALTY"],
//                          "profile": {"<segment>": {"<key>": "<value>"}}}},
//    "tokens": {"<account type>": {"<token>": "<email>"}},
//    "lists": {"countries.json": {country list}, "states/<country id>.json": {state list}}}
// A profile photo posted as {"image": Base64} is kept and served back at the URL the answer gives.
// A sign-in with a token signs in the user the token belongs to (a ticket it issued counts as a
// BELRAVEL token); linking keeps the token under the user. Errors are {"errorTitle", "errorMessage"}.
package belravel.signon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SignOnServer {
    private final JSONObject data;
    private HttpServer server;
    /** Every request as "METHOD path", in order. */
    public final List<String> requests = new ArrayList<>();
    /** The device store: each device's last record by its device_id. */
    public final JSONObject devices = new JSONObject();
    /** The loyalty actions reported, each with the reporting user's yinz_id. */
    public final List<JSONObject> actions = new ArrayList<>();
    private final Map<String, String> tickets = new HashMap<>();
    /** The profile photos uploaded, by their file name. */
    public final Map<String, byte[]> images = new HashMap<>();

    public SignOnServer(JSONObject data) {
        this.data = data;
    }

    public SignOnServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/sso/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A user's record, with the profile and linked accounts as they are now. */
    public synchronized JSONObject user(String email) {
        return data.optJSONObject("users").optJSONObject(email);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/sso/".length()).split("/");
        requests.add(method + " " + exchange.getRequestURI().getPath());
        int code = 200;
        String reply;
        byte[] image = null;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String email = tickets.get(exchange.getRequestHeaders().getFirst("X-BelraVel-Ticket"));
            String type = path.length > 1 ? path[1] : "";
            switch (path[0]) {
                case "config":
                    reply = data.has("config") ? data.getJSONObject("config").toString() : "{}";
                    break;
                case "auth":
                    email = signIn(type, request);
                    reply = email != null ? account(email, type) : null;
                    if (reply == null) {
                        code = 401;
                        reply = error("Sign-in failed", "The email or password is incorrect.");
                    }
                    break;
                case "register":
                    if (request.optString("email").isEmpty() || data.getJSONObject("users").has(request.optString("email"))) {
                        code = 409;
                        reply = error("Registration failed", "An account with this email already exists.");
                    } else {
                        email = request.getString("email");
                        data.getJSONObject("users").put(email, new JSONObject().put("password", request.optString("password"))
                                .put("yinz_id", "yinz-" + UUID.randomUUID()));
                        if (request.has("link_type"))
                            link(email, request.getString("link_type"), request.optString("link_token"));
                        reply = account(email, "BELRAVEL");
                    }
                    break;
                case "link":
                case "unlink":
                    if (email == null) {
                        code = 401;
                        reply = error("Signed out", "Please sign in first.");
                    } else {
                        if (path[0].equals("link"))
                            link(email, type, request.optString("token"));
                        else
                            linked(email).remove(indexOf(linked(email), type));
                        reply = account(email, null);
                    }
                    break;
                case "logout":
                    tickets.remove(request.optString("ticket"));
                    reply = "{}";
                    break;
                case "profile":
                    if (email == null) {
                        code = 401;
                        reply = error("Signed out", "Please sign in first.");
                    } else if (method.equals("POST")) {
                        JSONObject profile = user(email).optJSONObject("profile");
                        if (profile == null)
                            user(email).put("profile", profile = new JSONObject());
                        JSONObject segment = profile.optJSONObject(type);
                        if (segment == null)
                            profile.put(type, segment = new JSONObject());
                        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            segment.put(key, request.get(key));
                        }
                        reply = profile(email, type);
                    } else {
                        reply = profile(email, type);
                    }
                    break;
                case "lists":
                    String list = exchange.getRequestURI().getPath().substring("/sso/lists/".length());
                    JSONObject lists = data.optJSONObject("lists");
                    reply = lists != null && lists.has(list) ? lists.get(list).toString() : null;
                    if (reply == null) {
                        code = 404;
                        reply = error("Not found", "No such list.");
                    }
                    break;
                case "image":
                    if (method.equals("GET")) {
                        image = images.get(type);
                        reply = image == null ? error("Not found", "No such image.") : "";
                        code = image == null ? 404 : 200;
                    } else if (email == null) {
                        code = 401;
                        reply = error("Signed out", "Please sign in first.");
                    } else {
                        String name = UUID.randomUUID() + ".jpg";
                        images.put(name, java.util.Base64.getDecoder().decode(request.getString("image")));
                        reply = new JSONObject().put("image_url", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/sso/image/" + name).toString();
                    }
                    break;
                case "device":
                    devices.put(request.getString("device_id"), request);
                    reply = "{}";
                    break;
                case "loyalty":
                    if (email == null) {
                        code = 401;
                        reply = error("Signed out", "Please sign in first.");
                    } else {
                        actions.add(request.put("yinz_id", user(email).optString("yinz_id")));
                        reply = "{}";
                    }
                    break;
                default:
                    code = 404;
                    reply = error("Not found", "Unknown call.");
            }
        } catch (Exception e) {
            code = 400;
            reply = error("Bad request", String.valueOf(e.getMessage()));
        }
        byte[] bytes = image != null ? image : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", image != null ? "image/jpeg" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The email of the user the credentials sign in, or null. */
    private String signIn(String type, JSONObject request) throws Exception {
        String token = request.optString("token");
        if (!token.isEmpty()) {
            if (type.equals("BELRAVEL") && tickets.containsKey(token))
                return tickets.get(token);
            JSONObject tokens = data.optJSONObject("tokens");
            JSONObject ofType = tokens != null ? tokens.optJSONObject(type) : null;
            return ofType != null && ofType.has(token) ? ofType.optString(token) : null;
        }
        JSONObject user = data.getJSONObject("users").optJSONObject(request.optString("email"));
        return user != null && user.optString("password").equals(request.optString("password")) ? request.optString("email") : null;
    }

    private void link(String email, String type, String token) throws Exception {
        JSONObject tokens = data.optJSONObject("tokens");
        if (tokens == null)
            data.put("tokens", tokens = new JSONObject());
        if (!tokens.has(type))
            tokens.put(type, new JSONObject());
        tokens.getJSONObject(type).put(token, email);
        if (indexOf(linked(email), type) < 0)
            linked(email).put(type);
    }

    private JSONArray linked(String email) throws Exception {
        JSONObject user = user(email);
        if (!user.has("linked"))
            user.put("linked", new JSONArray());
        return user.getJSONArray("linked");
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++)
            if (value.equals(array.optString(i)))
                return i;
        return -1;
    }

    /** A new ticket for the user signed in with the given account type (linked unless it is BELRAVEL); null type keeps the ticket. */
    private String account(String email, String type) throws Exception {
        if (type != null && !type.equals("BELRAVEL") && indexOf(linked(email), type) < 0)
            linked(email).put(type);
        String ticket = null;
        for (Map.Entry<String, String> entry : tickets.entrySet())
            if (type == null && entry.getValue().equals(email))
                ticket = entry.getKey();
        if (ticket == null) {
            ticket = UUID.randomUUID().toString();
            tickets.put(ticket, email);
        }
        JSONObject user = user(email);
        long now = System.currentTimeMillis();
        return new JSONObject().put("ticket", ticket).put("expiration_abs_millis", now + 86400000L)
                .put("yinz_id", user.optString("yinz_id")).put("linked", linked(email))
                .put("accepted_tncs", user.optJSONArray("accepted_tncs") != null ? user.getJSONArray("accepted_tncs") : new JSONArray())
                .put("segmentation", new JSONObject().put("token", "seg-" + user.optString("yinz_id"))
                        .put("issueTime", now).put("refreshInterval", 3600000L)).toString();
    }

    /** The values of the given comma-separated segments (all when none) as {"key": {"value": "..."}}. */
    private String profile(String email, String segments) throws Exception {
        JSONObject profile = user(email).optJSONObject("profile");
        JSONObject values = new JSONObject();
        if (profile == null)
            return values.toString();
        List<String> wanted = new ArrayList<>();
        for (String segment : segments.split(","))
            if (!segment.isEmpty())
                wanted.add(segment);
        for (Iterator<String> names = profile.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!wanted.isEmpty() && !wanted.contains(name))
                continue;
            JSONObject segment = profile.getJSONObject(name);
            for (Iterator<String> keys = segment.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, new JSONObject().put("value", segment.get(key)));
            }
        }
        return values.toString();
    }

    private static String error(String title, String message) {
        try {
            return new JSONObject().put("errorTitle", title).put("errorMessage", message).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
