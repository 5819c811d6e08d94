/*
 * Replacement for the cluster portal's back end, which can't be had here: a small HTTP server on a
 * loopback port that answers the calls the app makes (webservice/Webservice.java), each in the JSON
 * shape the app's own parsers read, computed from an in-memory state that every instance loads
 * fresh from the seed data on the class path (/portal/seed.json, files under /portal/files/).
 *
 * Built on the JDK's com.sun.net.httpserver and org.json only; it does not use the app's classes.
 *
 * Layout: this file holds the core (start/stop, routing, request and response types, sessions,
 * state and shared helpers). Each area of endpoints lives in its own class in package portal with
 * a static register(PortalServer) that adds its routes; AREAS below lists them.
 *
 * Run: java -cp <classes>:<folder holding portal/seed.json>:<org.json jar> portal.PortalServer PORT
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PortalServer {

    /**
     * The endpoint areas; each adds its routes in register(PortalServer). Add new areas here.
     * Areas that serve a path under Files' (session-only CVs, uploaded pictures) stay before Files.
     */
    static final List<Area> AREAS = List.of(Accounts::register, Home::register, Surveys::register,
            Messages::register, Publications::register, Curriculums::register, Catalog::register,
            Profile::register, Contacts::register, Registration::register, Files::register);

    /** Where the seed data and served files are on the class path. */
    static final String SEED = "/portal/seed.json";
    static final String FILES = "/portal/files/";

    // ------------------------------------------------------------------ state
    // All handlers run one at a time (synchronized on the server), so areas can read and change
    // the state below without locks of their own. Code outside a handler (a test) that reads it
    // while the server runs should synchronize on the server too.

    /** The seed as loaded at start, this instance's own copy: areas may change it. */
    final JSONObject data;
    /** The day the server started; seed dates are computed from it. */
    final LocalDate today = LocalDate.now();
    /** Live sessions by session id. */
    final Map<String, Session> sessions = new HashMap<>();
    /** The cookie name of this server's sessions (like a site's session name). */
    final String sessionName = "SESS" + randomHex(16);
    private final Map<String, List<JSONObject>> tables = new HashMap<>();

    // ------------------------------------------------------------------ server
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    /** Prints one line per request to stderr when set (main sets it). */
    volatile boolean log = Boolean.getBoolean("portal.log");
    /** Sends bodies chunked, without Content-Length, when set (as servers may). */
    public volatile boolean chunked;

    /** An area's static register(PortalServer) method. */
    @FunctionalInterface
    interface Area {
        void register(PortalServer server) throws Exception;
    }

    private PortalServer() {
        try {
            data = new JSONObject(readText(SEED));
            for (Area area : AREAS) {
                area.register(this);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the portal's seed data", e);
        }
    }

    /** Starts a fresh server on 127.0.0.1:port (0 picks a free port), its state loaded from the seed. */
    public static PortalServer start(int port) throws IOException {
        PortalServer server = new PortalServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-http");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** For example "http://127.0.0.1:8080", without a trailing slash: the value for portal.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Starts a server on the port given as first argument (default 8080) and prints its URL. */
    public static void main(String[] args) throws IOException {
        PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.log = true;
        System.out.println(server.getUrl());
    }

    // ------------------------------------------------------------------ routing

    /** Answers one request; may throw HttpError to refuse it. */
    @FunctionalInterface
    interface Handler {
        Response handle(Request request) throws Exception;
    }

    private record Route(String method, Pattern path, Handler handler) { }

    /**
     * Adds a route: the method ("GET", "POST", ...) and a regex that must match the whole decoded
     * path; its groups are in Request.group(n). Routes are tried in the order they were added.
     * <pre>
     *   server.route("GET", "/api-v1/app_company/(\\d+)", req -> {
     *       JSONObject company = server.find("companies", "nid", req.group(1));
     *       if (company == null) throw new HttpError(404, "No such company");
     *       return Response.json(200, company);
     *   });
     * </pre>
     */
    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            Request request = new Request(this, exchange);
            response = dispatch(request);
        } catch (HttpError e) {
            response = Response.json(e.status, new JSONArray().put(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.json(500, new JSONArray().put(String.valueOf(e)));
        }
        if (log) {
            System.err.println(method + " " + exchange.getRequestURI() + " -> " + response.status);
        }
        try {
            exchange.getResponseHeaders().putAll(response.headers);
            byte[] body = "HEAD".equals(method) ? new byte[0] : response.body;
            exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : chunked ? 0 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Response dispatch(Request request) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(request.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            String method = "HEAD".equals(request.method) ? "GET" : request.method;
            if (route.method.equals(method)) {
                request.match = m;
                synchronized (this) {
                    return route.handler.handle(request);
                }
            }
        }
        throw pathKnown ? new HttpError(405, "Method not allowed: " + request.method)
                : new HttpError(404, "Could not find the resource: " + request.path);
    }

    // ------------------------------------------------------------------ request, response, errors

    /** Thrown by handlers and helpers to answer with a status and a ["message"] body. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, decoded path, query, headers, body, and the live session if it carries one. */
    static final class Request {
        final String method;
        final String path;
        /** Query parameters by decoded name, each with all its values in order (names may repeat). */
        final Map<String, List<String>> query;
        final com.sun.net.httpserver.Headers headers;
        final String body;
        /** The live session this request carries (cookie and X-CSRF-Token both right), else null. */
        final Session session;
        /** The session's user, else null. */
        final JSONObject user;
        private final PortalServer server;
        private final String host;
        private Matcher match;
        private JSONObject json;

        Request(PortalServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            host = headers.getFirst("Host");
            Session s = server.sessionFromCookie(header("Cookie"));
            session = s != null && s.token.equals(header("X-CSRF-Token")) ? s : null;
            user = session == null ? null : session.user;
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** Group n of the route's path regex. */
        String group(int n) {
            return match.group(n);
        }

        /** The first value of a query parameter, or null. */
        String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The first value of a query parameter, or def when it is missing or empty. */
        String param(String name, String def) {
            String value = param(name);
            return value == null || value.isEmpty() ? def : value;
        }

        /** All values of a query parameter (empty if none). */
        List<String> params(String name) {
            return query.getOrDefault(name, List.of());
        }

        /** A query parameter as an int, or def when it is missing or not a number. */
        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The body as a JSON object ({} when empty); 400 when it is not one. */
        JSONObject json() {
            if (json == null) {
                try {
                    json = body.isBlank() ? new JSONObject() : new JSONObject(body);
                } catch (JSONException e) {
                    throw new HttpError(400, "Body is not a JSON object");
                }
            }
            return json;
        }

        /**
         * The live session, or refusal: 401 when the request carries no live session cookie, 403
         * when the cookie is live but X-CSRF-Token is missing or wrong.
         */
        Session requireSession() {
            if (session != null) {
                return session;
            }
            if (server.sessionFromCookie(header("Cookie")) == null) {
                throw new HttpError(401, "Access denied: no live session");
            }
            throw new HttpError(403, "CSRF validation failed");
        }

        /** The server's own base URL as this client reached it, e.g. "http://127.0.0.1:8080". */
        String baseUrl() {
            return host == null || host.isEmpty() ? server.getUrl() : "http://" + host;
        }
    }

    /** Parses a raw query tolerantly: URL-decodes names and values, skips empty pairs ("?&a=1"). */
    static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!name.isEmpty()) {
                result.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray "%": keep the text as sent
        }
    }

    /** An answer: status, headers and body bytes. */
    static final class Response {
        final int status;
        final byte[] body;
        final Map<String, List<String>> headers = new HashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            if (contentType != null) {
                headers.put("Content-Type", List.of(contentType));
            }
        }

        /** A JSON answer; body may be a JSONObject, JSONArray, List, Map, String, number or boolean. */
        static Response json(int status, Object body) {
            Object wrapped = JSONObject.wrap(body);
            String text = wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A file from the class path (e.g. "/portal/files/news/a.png") with its Content-Type; 404 if missing. */
        static Response file(String classpathName) {
            if (classpathName.contains("..")) {
                throw new HttpError(404, "Not found");
            }
            try (InputStream in = PortalServer.class.getResourceAsStream(classpathName)) {
                if (in == null) {
                    throw new HttpError(404, "Not found");
                }
                return new Response(200, contentType(classpathName), in.readAllBytes());
            } catch (IOException e) {
                throw new HttpError(500, "Cannot read " + classpathName);
            }
        }
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "pdf": return "application/pdf";
            case "doc": return "application/msword";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "txt": return "text/plain; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ------------------------------------------------------------------ sessions

    /** A live session: cookie name=id, CSRF token, and its user (a row of the "users" table). */
    static final class Session {
        final String name;
        final String id;
        final String token;
        final JSONObject user;

        Session(String name, String id, String token, JSONObject user) {
            this.name = name;
            this.id = id;
            this.token = token;
            this.user = user;
        }
    }

    /** Opens a new live session for the user. */
    Session openSession(JSONObject user) {
        Session s = new Session(sessionName, randomHex(21), randomHex(21), user);
        sessions.put(s.id, s);
        return s;
    }

    void closeSession(Session s) {
        sessions.remove(s.id);
    }

    /** The live session named in a Cookie header ("a=b; SESSx=id"), or null. */
    Session sessionFromCookie(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String pair : cookieHeader.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(sessionName)) {
                Session s = sessions.get(pair.substring(eq + 1).trim());
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ data helpers

    /**
     * The rows of a top-level array of the seed (e.g. "users", "agenda"), as a live list: changes
     * to it and to its rows are this server's state. Unknown names give a new empty table.
     */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray array = data.optJSONArray(n);
            for (int i = 0; array != null && i < array.length(); i++) {
                rows.add(array.optJSONObject(i));
            }
            return rows;
        });
    }

    /**
     * Adds the top-level arrays of another seed file under /portal/ (an area's own data, e.g.
     * "catalog.json") to this server's state. Call it from the area's register.
     */
    void seed(String file) throws JSONException {
        JSONObject more = new JSONObject(readText("/portal/" + file));
        for (java.util.Iterator<String> keys = more.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, more.get(key));
        }
    }

    /** One more than the largest numeric id of a table's field, as text. */
    static String nextId(List<JSONObject> rows, String field) {
        long max = 0;
        for (JSONObject row : rows) {
            try {
                max = Math.max(max, Long.parseLong(row.optString(field, "0")));
            } catch (NumberFormatException e) {
                // not a numeric id
            }
        }
        return String.valueOf(max + 1);
    }

    /** The first row of a table whose field equals value (compared as text), or null. */
    public JSONObject find(String table, String field, String value) {
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.optString(field, null))) {
                return row;
            }
        }
        return null;
    }

    /** The user whose "mail" is this e-mail (case and surrounding blanks ignored), or null. */
    JSONObject userByMail(String mail) {
        if (mail == null) {
            return null;
        }
        for (JSONObject user : table("users")) {
            if (user.optString("mail").equalsIgnoreCase(mail.trim())) {
                return user;
            }
        }
        return null;
    }

    /** A copy of a user row without its password, as answers show it. */
    static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    /** The slice [offset, offset + limit) of a list; a negative limit means no limit. */
    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = limit < 0 ? all.size() : (int) Math.min((long) from + limit, all.size());
        return all.subList(from, to);
    }

    /** A date sent as MM/dd/yyyy (as the app sends it) or yyyy-MM-dd; 400 otherwise. */
    static LocalDate parseDate(String text) {
        for (String pattern : new String[] {"MM/dd/yyyy", "yyyy-MM-dd"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeParseException e) {
                // try the next pattern
            }
        }
        throw new HttpError(400, "Invalid date: " + text);
    }

    /** The text of a class path resource (UTF-8). */
    static String readText(String classpathName) {
        try (InputStream in = PortalServer.class.getResourceAsStream(classpathName)) {
            if (in == null) {
                throw new IllegalStateException("Missing class path resource " + classpathName);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + classpathName, e);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
