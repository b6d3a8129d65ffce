/*
 * Stand-in for the tournament service and its sign-in, which cannot be had here (see the class
 * comment below).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the tournament service and its sign-in service, serving only the calls the app
 * makes (webservices.Operation, LoginManager's oauth calls, AddPostConnection, UploadPhotoTask,
 * UploadVideoTask, ServerUtilities' push calls), over HTTPS on localhost. Its answers are shaped as
 * the app's gson models read them.
 * <p/>
 * Every instance starts from stubs/backend/data.json (system property backend.data) and keeps what
 * the app sends: announcements, quick scores, posts, uploaded photos and videos, content reports,
 * push registrations and subscriptions, sign-in sessions. Writes need a valid Bearer token;
 * posts, uploads and content reports may also come from a signed-out user, who sends the app's
 * client signature headers instead. A path with a double slash is taken as one. Its own small
 * HTTP/1.1 loop is used because the JDK's HttpServer refuses request targets starting with "//".
 * <p/>
 * Start: java -cp gson.jar:classes -Dbackend.keystore=... backend.BackendServer [port]
 */
public class BackendServer {

    private static final int DEFAULT_PORT = 18443;
    private static final String DATA_BASE_URL = "https://localhost:18443/";
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final ServerSocket mServerSocket;
    private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> mSockets = ConcurrentHashMap.newKeySet();
    private final String mBaseUrl;
    private final JsonObject mData;
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
    private int mNextId = 9000;
    private volatile boolean mStopped;

    /** A signed-in user's tokens. */
    private static final class Session {
        String accessToken;
        String refreshToken;
        JsonObject user;
        long expiresAt;
    }

    /** One request as read from the socket. */
    private static final class Call {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        byte[] body = new byte[0];
        /** The Bearer token's user; null when none was sent or it is not valid. */
        JsonObject user;
        boolean badToken;
    }

    /** One answer. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private BackendServer(int port, SSLContext ssl) throws IOException {
        mBaseUrl = "https://localhost:" + port + "/";
        String path = System.getProperty("backend.data", "stubs/backend/data.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        mData = JsonParser.parseString(text.replace(DATA_BASE_URL, mBaseUrl)).getAsJsonObject();
        mData.add("content_reports", new JsonArray());
        mData.add("push_registrations", new JsonObject());
        mServerSocket = ssl.getServerSocketFactory().createServerSocket();
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(InetAddress.getByName("localhost"), port));
        Thread acceptor = new Thread(this::acceptLoop, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts serving https on localhost:port with the given TLS context; each instance loads the
     * data file afresh.
     */
    public static BackendServer start(int port, SSLContext ssl) {
        try {
            return new BackendServer(port, ssl);
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in could not start on port " + port, e);
        }
    }

    public void stop() {
        mStopped = true;
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : mSockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        mPool.shutdownNow();
    }

    /**
     * A TLS context holding the key from the PKCS12 keystore named by the system properties
     * backend.keystore (default target/backend-keystore.p12) and backend.keystore.password
     * (default "changeit"); a null provider takes the JDK's default.
     */
    public static SSLContext sslContext(String provider) {
        try {
            char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend-keystore.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = provider == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", provider);
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("Backend keystore could not be loaded", e);
        }
    }

    /** Serves on the port given as the first argument (default 18443) until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, sslContext(null));
        System.out.println("Backend stand-in serving https://localhost:" + port + "/");
        new CountDownLatch(1).await();
    }

    /** The current data and everything kept so far, as a copy (for tests). */
    public synchronized JsonObject data() {
        return mData.deepCopy();
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop() {
        while (!mStopped) {
            try {
                final Socket socket = mServerSocket.accept();
                mSockets.add(socket);
                if (mStopped) {
                    // stop() may have closed the open sockets before this one was added
                    socket.close();
                    return;
                }
                mPool.execute(() -> serveConnection(socket));
            } catch (IOException e) {
                if (!mStopped) {
                    e.printStackTrace();
                }
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void serveConnection(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (!mStopped) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] requestLine = line.split(" ");
                Call call = new Call();
                call.method = requestLine[0];
                String target = requestLine.length > 1 ? requestLine[1] : "/";
                for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                    int colon = header.indexOf(':');
                    if (colon > 0) {
                        call.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(call.headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                call.body = readBody(in, call.headers);
                int q = target.indexOf('?');
                call.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
                if (q >= 0) {
                    parseForm(target.substring(q + 1), call.query);
                }
                Reply reply;
                try {
                    reply = handle(call);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = json(500, error("server_error"));
                }
                boolean close = "close".equalsIgnoreCase(call.headers.get("connection")) || line.endsWith("HTTP/1.0");
                String head = "HTTP/1.1 " + reply.status + (reply.status < 300 ? " OK" : " Error") + "\r\n"
                        + "Content-Type: " + reply.type + "\r\n"
                        + "Content-Length: " + reply.body.length + "\r\n"
                        + (close ? "Connection: close\r\n" : "")
                        + "\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(reply.body);
                out.flush();
                if (close) {
                    return;
                }
            }
        } catch (IOException ignored) {
            // the client went away or the handshake failed
        } finally {
            mSockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The body as Content-Length gives it; the app's clients always send one. */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        return headers.containsKey("content-length") ? readFully(in, Integer.parseInt(headers.get("content-length"))) : new byte[0];
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        int done = 0;
        while (done < size) {
            int n = in.read(bytes, done, size - done);
            if (n < 0) {
                throw new IOException("Body ended early");
            }
            done += n;
        }
        return bytes;
    }

    /** Decodes a query string or form body into the map; a repeated name keeps its last value. */
    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(name, value);
            }
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement body) {
        return json(200, body);
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    private static Reply notFound() {
        return json(404, error("not_found"));
    }

    private static Reply unauthorized() {
        return json(401, error("unauthorized"));
    }

    // ---------------------------------------------------------------- routing

    private synchronized Reply handle(Call call) {
        String auth = call.headers.get("authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            Session session = mSessions.get(auth.substring(7).trim());
            if (session != null && session.expiresAt > now() / 1000) {
                call.user = session.user;
            } else {
                call.badToken = true;
            }
        }
        String[] p = call.path.substring(1).split("/");
        String m = call.method;
        String first = p[0];
        boolean get = "GET".equals(m);

        if (get && "cms".equals(first)) {
            return cmsPage();
        }
        if (get && p.length == 2 && "images".equals(first)) {
            return new Reply(200, "image/png", placeholderPng(p[1]));
        }
        if (get && p.length == 2 && "uploads".equals(first)) {
            byte[] bytes = mUploads.get(p[1]);
            return bytes == null ? notFound() : new Reply(200, p[1].endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
        }
        if ("oauth".equals(first) && p.length == 2) {
            if ("POST".equals(m) && "token".equals(p[1])) {
                return oauthToken(call);
            }
            if (get && "me".equals(p[1])) {
                return oauthMe(call);
            }
            if (get && "sign_out".equals(p[1])) {
                return oauthSignOut(call);
            }
        }
        if (get && p.length == 2 && "mobile_products".equals(first)) {
            return mobileProducts(p[1], call.query.get("product_key"));
        }
        if ("stat_ngin".equals(first)) {
            if (get && p.length == 2 && "tournaments".equals(p[1])) {
                return tournaments(call.query);
            }
            if (get && p.length == 4 && "sports".equals(p[1]) && "standings_modules".equals(p[3])) {
                return standingsModule(p[2]);
            }
            if (get && p.length == 2 && "game_defaults".equals(p[1])) {
                JsonObject flight = find("flights", call.query.get("flight_id"));
                return flight == null ? notFound() : ok(result(flight.get("game_defaults")));
            }
            if ("PUT".equals(m) && p.length == 3 && "tournament_schedules".equals(p[1])) {
                return quickScore(call, p[2]);
            }
        }
        if (get && p.length >= 3 && "t".equals(first)) {
            return tournamentCall(call, p);
        }
        if (get && p.length == 3 && "flights".equals(first) && "standings_preferences".equals(p[2])) {
            JsonObject flight = find("flights", p[1]);
            return flight == null ? notFound() : ok(result(flight.get("standings_preferences")));
        }
        if (get && p.length == 1 && "events".equals(first)) {
            return events(call.query);
        }
        if (get && p.length == 1 && "news_articles".equals(first)) {
            return news(call.query.get("connections[page][]"));
        }
        if ("mobile_announcements".equals(first)) {
            if (get && p.length == 1) {
                return announcements(call);
            }
            if ("POST".equals(m) && p.length == 1) {
                return saveAnnouncement(call, null);
            }
            if ("PUT".equals(m) && p.length == 2) {
                return saveAnnouncement(call, p[1]);
            }
        }
        if ("posts".equals(first) && p.length == 1) {
            if (get) {
                return posts(call);
            }
            if ("POST".equals(m)) {
                return addPost(call);
            }
        }
        if ("tournaments".equals(first) && p.length == 2) {
            if (get && "stream".equals(p[1])) {
                return ok(stream(call.query.get("tournament_id"), call.query.get("event_page_node_ids"), call.query.get("end_time")));
            }
            if (get && "can_write".equals(p[1])) {
                return canWrite(call);
            }
        }
        if (get && ("photo_galleries".equals(first) || "video_galleries".equals(first))) {
            return galleries(first, p, call.query.get("object_id"));
        }
        if (get && p.length == 1 && "subvenues".equals(first)) {
            return ok(result(array(filter("subvenues", "tournament_id", call.query.get("tournament_id")))));
        }
        if ("POST".equals(m) && p.length == 1 && "content_reports".equals(first)) {
            return contentReport(call);
        }
        if ("POST".equals(m) && p.length == 1 && ("gallery_photos".equals(first) || "uploaded_videos".equals(first))) {
            return upload(call, "gallery_photos".equals(first));
        }
        if ("POST".equals(m) && p.length == 2 && "push".equals(first)) {
            if ("register".equals(p[1])) {
                return pushRegister(call.query);
            }
            if ("subscribe".equals(p[1])) {
                return pushSubscribe(call);
            }
        }
        return notFound();
    }

    private Reply tournamentCall(Call call, String[] p) {
        String tournamentId = p[1];
        if (find("tournaments", tournamentId) == null) {
            return notFound();
        }
        if (p.length == 3 && "schedule".equals(p[2])) {
            return ok(result(schedule(tournamentId, call.query.get("date"))));
        }
        if (p.length == 3 && "flights".equals(p[2])) {
            JsonArray flights = new JsonArray();
            for (JsonObject flight : filter("flights", "tournament_id", tournamentId)) {
                flights.add(flightJson(flight));
            }
            return ok(result(flights));
        }
        if (p.length == 3 && "teams".equals(p[2])) {
            JsonArray teams = new JsonArray();
            for (JsonObject flight : filter("flights", "tournament_id", tournamentId)) {
                for (JsonElement team : flight.getAsJsonArray("teams")) {
                    teams.add(teamJson(team.getAsJsonObject(), flight));
                }
            }
            return ok(result(teams));
        }
        if (p.length == 4 && ("flight_stages".equals(p[2]) || "standings".equals(p[2]))) {
            JsonObject flight = find("flights", p[3]);
            if (flight == null || !tournamentId.equals(str(flight, "tournament_id"))) {
                return notFound();
            }
            return "flight_stages".equals(p[2]) ? ok(result(flightStages(flight))) : ok(result(flightStandings(flight)));
        }
        return notFound();
    }

    // ---------------------------------------------------------------- sign-in

    private Reply oauthToken(Call call) {
        JsonObject body = bodyJson(call);
        String grant = str(body, "grant_type");
        JsonObject user = null;
        if ("password".equals(grant)) {
            for (JsonObject candidate : list("users")) {
                if (str(candidate, "user_name").equals(str(body, "username"))
                        && str(candidate, "password").equals(str(body, "password"))) {
                    user = candidate;
                }
            }
        } else if ("refresh_token".equals(grant)) {
            for (Session session : new ArrayList<Session>(mSessions.values())) {
                if (session.refreshToken.equals(str(body, "refresh_token"))) {
                    user = session.user;
                    mSessions.remove(session.accessToken);
                }
            }
        }
        if (user == null) {
            return json(401, error("invalid_grant"));
        }
        Session session = new Session();
        session.accessToken = UUID.randomUUID().toString().replace("-", "");
        session.refreshToken = UUID.randomUUID().toString().replace("-", "");
        session.user = user;
        session.expiresAt = now() / 1000 + Long.getLong("backend.token.seconds", 7200L);
        mSessions.put(session.accessToken, session);
        JsonObject login = new JsonObject();
        login.addProperty("access_token", session.accessToken);
        login.addProperty("token_type", "bearer");
        login.addProperty("expires_at", session.expiresAt);
        login.addProperty("refresh_token", session.refreshToken);
        return ok(login);
    }

    private Reply oauthMe(Call call) {
        if (call.user == null) {
            return unauthorized();
        }
        JsonObject user = new JsonObject();
        for (String key : new String[] {"id", "first_name", "last_name", "user_name"}) {
            user.add(key, call.user.get(key));
        }
        user.addProperty("type", "User");
        user.add("email_addresses", JsonParser.parseString("[{\"address\": \"" + str(call.user, "user_name")
                + "@example.com\", \"is_primary\": true, \"validated\": true}]"));
        user.add("profile_images", new JsonArray());
        JsonObject result = new JsonObject();
        result.add("user", user);
        return ok(result(result));
    }

    private Reply oauthSignOut(Call call) {
        if (call.user == null) {
            return unauthorized();
        }
        mSessions.remove(call.headers.get("authorization").substring(7).trim());
        JsonObject done = new JsonObject();
        done.addProperty("success", true);
        return ok(done);
    }

    private Reply canWrite(Call call) {
        if (call.user == null) {
            return unauthorized();
        }
        JsonObject result = new JsonObject();
        String tournamentId = call.query.get("tournament_id");
        for (JsonObject tournament : list("tournaments")) {
            String id = str(tournament, "id");
            if (tournamentId == null || tournamentId.equals(id)) {
                result.addProperty(id, mayWrite(call.user, id));
            }
        }
        return ok(result(result));
    }

    private static boolean mayWrite(JsonObject user, String tournamentId) {
        if (user != null) {
            for (JsonElement id : user.getAsJsonArray("can_write")) {
                if (id.getAsString().equals(tournamentId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Who sends a post, upload or report: the Bearer token's user, or a signed-out user who sends
     * the app's client signature headers; null when neither (or a bad token) came.
     */
    private static String author(Call call, String alias) {
        if (call.badToken) {
            return null;
        }
        if (call.user != null) {
            return str(call.user, "first_name") + " " + str(call.user, "last_name");
        }
        if (call.headers.containsKey("auth-client-id")) {
            return alias == null || alias.isEmpty() ? "Guest" : alias;
        }
        return null;
    }

    // ---------------------------------------------------------------- product and tournaments

    private Reply mobileProducts(String orgId, String productKey) {
        JsonObject org = mData.getAsJsonObject("org");
        JsonObject answer = new JsonObject();
        boolean known = str(org, "org_id").equals(orgId) && str(org, "product_key").equals(productKey);
        answer.addProperty("success", known);
        if (!known) {
            return json(404, answer);
        }
        JsonObject payload = org.deepCopy();
        payload.remove("product_key");
        answer.add("payload", payload);
        return ok(answer);
    }

    private Reply tournaments(Map<String, String> query) {
        String after = query.get("start_after");
        String before = query.get("start_before");
        JsonArray result = new JsonArray();
        for (JsonObject tournament : list("tournaments")) {
            String start = str(tournament, "start_date");
            if (str(tournament, "org_id").equals(query.get("org_id"))
                    && (after == null || start.compareTo(after) >= 0)
                    && (before == null || start.compareTo(before) <= 0)) {
                result.add(tournament);
            }
        }
        return ok(result(result));
    }

    private Reply standingsModule(String sportId) {
        JsonElement module = mData.getAsJsonObject("standings_modules").get(sportId);
        return module == null ? notFound() : ok(result(module));
    }

    // ---------------------------------------------------------------- schedule, teams, standings

    /**
     * The tournament's games, or with a date ("yyyy-MM-dd'T'HH:mm:ssZ") those of that calendar day
     * from that time of day on, both read as the tournament's local wall clock.
     */
    private JsonArray schedule(String tournamentId, String date) {
        List<JsonObject> games = new ArrayList<JsonObject>();
        for (JsonObject game : list("games")) {
            JsonObject flight = find("flights", str(game, "flight_id"));
            String startsAt = str(game, "starts_at");
            if (tournamentId.equals(str(flight, "tournament_id"))
                    && (date == null || date.length() < 19 || (startsAt.substring(0, 10).equals(date.substring(0, 10))
                    && startsAt.substring(11, 19).compareTo(date.substring(11, 19)) >= 0))) {
                games.add(game);
            }
        }
        Collections.sort(games, Comparator.comparing((JsonObject g) -> str(g, "starts_at")).thenComparing(g -> g.get("game_number").getAsInt()));
        JsonArray result = new JsonArray();
        for (JsonObject game : games) {
            result.add(gameJson(game));
        }
        return result;
    }

    /** A game as the app's Game reads it, its teams and field joined in. */
    private JsonObject gameJson(JsonObject game) {
        JsonObject flight = find("flights", str(game, "flight_id"));
        JsonObject field = find("subvenues", str(game, "subvenue_id"));
        JsonObject out = new JsonObject();
        out.add("id", game.get("id"));
        out.add("game_id", game.get("id"));
        out.add("game_number", game.get("game_number"));
        JsonArray teamIds = game.getAsJsonArray("teams");
        out.add("home_team_id", teamIds.size() > 0 ? teamIds.get(0) : JsonNull.INSTANCE);
        out.add("starts_at", game.get("starts_at"));
        out.addProperty("ends_at", endsAt(game));
        out.add("status", game.get("status"));
        out.add("subvenue_id", game.get("subvenue_id"));
        out.addProperty("subvenue_name", field == null ? null : str(field, "name"));
        out.add("scores", game.has("scores") ? game.get("scores") : new JsonObject());
        out.addProperty("bye", teamIds.size() < 2);
        out.addProperty("tbd_time", false);
        out.add("flight_id", flight.get("id"));
        out.add("flight_name", flight.get("name"));
        JsonArray teams = new JsonArray();
        for (JsonElement teamId : teamIds) {
            teams.add(teamJson(team(flight, teamId.getAsString()), flight));
        }
        out.add("teams", teams);
        out.addProperty("overtime", game.has("overtime") && game.get("overtime").getAsBoolean());
        out.addProperty("shootout", game.has("shootout") && game.get("shootout").getAsBoolean());
        out.add("updated_at", game.has("updated_at") ? game.get("updated_at") : game.get("starts_at"));
        return out;
    }

    private static String endsAt(JsonObject game) {
        try {
            String startsAt = str(game, "starts_at");
            SimpleDateFormat format = timeFormat(startsAt.substring(19));
            return format.format(new Date(format.parse(startsAt).getTime() + 3600000L));
        } catch (ParseException e) {
            return str(game, "starts_at");
        }
    }

    private static JsonObject team(JsonObject flight, String teamId) {
        for (JsonElement team : flight.getAsJsonArray("teams")) {
            if (str(team.getAsJsonObject(), "id").equals(teamId)) {
                return team.getAsJsonObject();
            }
        }
        throw new IllegalStateException("No team " + teamId + " in flight " + str(flight, "id"));
    }

    /** A team as Team reads it: id and team_id both hold the team's id. */
    private static JsonObject teamJson(JsonObject team, JsonObject flight) {
        JsonObject out = team.deepCopy();
        out.add("team_id", team.get("id"));
        out.add("subseason_id", flight.get("id"));
        return out;
    }

    private JsonObject flightJson(JsonObject flight) {
        JsonObject out = new JsonObject();
        out.add("id", flight.get("id"));
        out.add("name", flight.get("name"));
        out.add("microsite_settings", flight.get("microsite_settings"));
        JsonArray teams = new JsonArray();
        for (JsonElement team : flight.getAsJsonArray("teams")) {
            teams.add(teamJson(team.getAsJsonObject(), flight));
        }
        out.add("teams", teams);
        return out;
    }

    /** The flight's stages in order: pools with standings worked out from their games, brackets. */
    private JsonArray flightStages(JsonObject flight) {
        JsonArray stages = new JsonArray();
        for (JsonObject stage : filter("flight_stages", "flight_id", str(flight, "id"))) {
            JsonObject out = new JsonObject();
            out.add("id", stage.get("id"));
            out.add("name", stage.get("name"));
            out.add("type", stage.get("type"));
            JsonArray seeds = new JsonArray();
            if (stage.has("seeds")) {
                for (Map.Entry<String, JsonElement> seed : stage.getAsJsonObject("seeds").entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("team_id", seed.getKey());
                    entry.add("seed", seed.getValue());
                    seeds.add(entry);
                }
            }
            out.add("teams", seeds);
            if (stage.has("pools")) {
                JsonObject standings = new JsonObject();
                standings.add("standings_node_id", stage.get("id"));
                standings.add("standings_node_name", stage.get("name"));
                standings.addProperty("standings_node_type", "flight_stage");
                standings.add("flight_stage_id", stage.get("id"));
                JsonArray pools = new JsonArray();
                for (JsonElement pool : stage.getAsJsonArray("pools")) {
                    pools.add(poolStandings(flight, stage, pool.getAsJsonObject()));
                }
                standings.add("childNodes", pools);
                standings.add("teamRecords", new JsonArray());
                out.add("standings", standings);
            }
            if (stage.has("brackets")) {
                JsonArray brackets = new JsonArray();
                for (JsonElement bracket : stage.getAsJsonArray("brackets")) {
                    brackets.add(bracketJson(flight, stage, bracket.getAsJsonObject()));
                }
                out.add("brackets", brackets);
            }
            stages.add(out);
        }
        return stages;
    }

    /** A pool's table: games played, wins, losses, ties, points and goals of its completed games. */
    private JsonObject poolStandings(JsonObject flight, JsonObject stage, JsonObject pool) {
        JsonObject tournament = find("tournaments", str(flight, "tournament_id"));
        int winPoints = tournament.get("sport_id").getAsInt() == 1 ? 2 : 3;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement teamId : pool.getAsJsonArray("teams")) {
            String id = teamId.getAsString();
            int[] r = new int[6]; // games, w, l, t, pf, pa
            for (JsonObject game : filter("games", "pool_id", str(pool, "id"))) {
                JsonObject scores = game.getAsJsonObject("scores");
                if (!"completed".equals(str(game, "status")) || scores == null || !scores.has(id)) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> other : scores.entrySet()) {
                    if (!other.getKey().equals(id)) {
                        int pf = scores.get(id).getAsInt();
                        int pa = other.getValue().getAsInt();
                        r[0]++;
                        r[pf > pa ? 1 : pf < pa ? 2 : 3]++;
                        r[4] += pf;
                        r[5] += pa;
                    }
                }
            }
            JsonObject values = new JsonObject();
            values.addProperty("games", "" + r[0]);
            values.addProperty("w", "" + r[1]);
            values.addProperty("l", "" + r[2]);
            values.addProperty("t", "" + r[3]);
            values.addProperty("st_pts", "" + (winPoints * r[1] + r[3]));
            values.addProperty("pf", "" + r[4]);
            values.addProperty("pa", "" + r[5]);
            values.addProperty("pd", "" + (r[4] - r[5]));
            JsonObject row = new JsonObject();
            row.addProperty("team_id", id);
            row.add("team_name", team(flight, id).get("name"));
            row.add("values", values);
            rows.add(row);
        }
        Collections.sort(rows, Comparator.comparing((JsonObject row) -> -intValue(row, "st_pts"))
                .thenComparing(row -> -intValue(row, "pd")).thenComparing(row -> -intValue(row, "pf")));
        JsonObject node = new JsonObject();
        node.add("standings_node_id", pool.get("id"));
        node.add("standings_node_name", pool.get("name"));
        node.addProperty("standings_node_type", "pool");
        node.add("flight_stage_id", stage.get("id"));
        node.add("childNodes", new JsonArray());
        node.add("teamRecords", array(rows));
        return node;
    }

    private static int intValue(JsonObject row, String key) {
        return Integer.parseInt(row.getAsJsonObject("values").get(key).getAsString());
    }

    private JsonObject bracketJson(JsonObject flight, JsonObject stage, JsonObject bracket) {
        JsonObject out = new JsonObject();
        out.add("id", bracket.get("id"));
        out.add("label", bracket.get("label"));
        out.add("label_display", bracket.has("label_display") ? bracket.get("label_display") : JsonNull.INSTANCE);
        out.add("bracket_type", stage.get("type"));
        out.add("flight_name", flight.get("name"));
        out.add("flight_stage_name", stage.get("name"));
        JsonArray rounds = new JsonArray();
        for (JsonElement roundElement : bracket.getAsJsonArray("rounds")) {
            JsonObject round = roundElement.getAsJsonObject();
            JsonArray nodes = new JsonArray();
            int position = 1;
            for (JsonElement nodeElement : round.getAsJsonArray("nodes")) {
                JsonObject node = nodeElement.getAsJsonObject();
                JsonObject game = find("games", str(node, "game"));
                JsonObject outNode = new JsonObject();
                outNode.addProperty("position", position++);
                outNode.addProperty("bye", game.getAsJsonArray("teams").size() < 2);
                outNode.add("game", gameJson(game));
                outNode.add("winner_node_id", node.has("winner") ? node.get("winner") : JsonNull.INSTANCE);
                outNode.add("looser_node_id", node.has("loser") ? node.get("loser") : JsonNull.INSTANCE);
                nodes.add(outNode);
            }
            JsonObject outRound = new JsonObject();
            outRound.add("round", round.get("round"));
            outRound.add("title", round.get("title"));
            outRound.add("bracket_nodes", nodes);
            rounds.add(outRound);
        }
        out.add("bracket_rounds", rounds);
        return out;
    }

    /** Standings of the flight's first pool stage, all pools in one table. */
    private JsonObject flightStandings(JsonObject flight) {
        JsonObject standing = new JsonObject();
        standing.add("subseason_id", flight.get("id"));
        JsonArray records = new JsonArray();
        for (JsonElement stage : flightStages(flight)) {
            JsonObject standings = stage.getAsJsonObject().getAsJsonObject("standings");
            if (standings != null && records.size() == 0) {
                standing.add("standings_node_id", standings.get("standings_node_id"));
                standing.add("standings_node_name", standings.get("standings_node_name"));
                standing.add("standings_node_type", standings.get("standings_node_type"));
                for (JsonElement pool : standings.getAsJsonArray("childNodes")) {
                    records.addAll(pool.getAsJsonObject().getAsJsonArray("teamRecords"));
                }
            }
        }
        standing.add("teamRecords", records);
        return standing;
    }

    /** A quick-score update: status, scores by team id, overtime and shoot-out. */
    private Reply quickScore(Call call, String gameId) {
        JsonObject game = find("games", gameId);
        if (game == null) {
            return notFound();
        }
        if (call.user == null) {
            return unauthorized();
        }
        String tournamentId = str(find("flights", str(game, "flight_id")), "tournament_id");
        if (!mayWrite(call.user, tournamentId)) {
            return json(403, error("forbidden"));
        }
        JsonObject body = bodyJson(call);
        if (body.has("status")) {
            game.add("status", body.get("status"));
        }
        if (body.has("scores") && body.get("scores").isJsonObject() && body.getAsJsonObject("scores").size() > 0) {
            game.add("scores", body.get("scores"));
        }
        game.addProperty("overtime", body.has("overtime") && body.get("overtime").getAsBoolean());
        game.addProperty("shootout", body.has("shootout") && body.get("shootout").getAsBoolean());
        game.addProperty("updated_at", nowText());
        JsonObject answer = new JsonObject();
        answer.add("id", game.get("id"));
        answer.add("game_id", game.get("id"));
        return ok(answer);
    }

    // ---------------------------------------------------------------- events, news, announcements

    private Reply events(Map<String, String> query) {
        List<JsonObject> events = new ArrayList<JsonObject>();
        List<String> nodes = java.util.Arrays.asList(String.valueOf(query.get("page_node_ids")).split(","));
        for (JsonObject event : list("events")) {
            if (nodes.contains(str(event, "page_node_id"))) {
                events.add(event);
            }
        }
        Comparator<JsonObject> byStart = Comparator.comparing(e -> time(str(e, "start_date_time")));
        Collections.sort(events, "DESC".equalsIgnoreCase(query.get("sort")) ? byStart.reversed() : byStart);
        int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : events.size();
        JsonArray page = new JsonArray();
        for (int i = skip; i < events.size() && i < skip + count; i++) {
            page.add(events.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("events", page);
        return ok(answer);
    }

    private Reply news(String pageNodeId) {
        List<JsonObject> articles = filter("news", "page_node_id", pageNodeId);
        Collections.sort(articles, Comparator.comparing((JsonObject a) -> time(str(a, "news_date"))).reversed());
        return ok(array(articles));
    }

    /** The tournament's announcements; drafts only for a user who may write to it. */
    private Reply announcements(Call call) {
        String tournamentId = call.query.get("tournament_id");
        boolean writer = mayWrite(call.user, tournamentId);
        JsonArray answer = new JsonArray();
        for (JsonObject announcement : filter("announcements", "tournament_id", tournamentId)) {
            if (writer || !announcement.get("published_at").isJsonNull()) {
                answer.add(announcement);
            }
        }
        return ok(answer);
    }

    /**
     * Creates (id null) or edits an announcement from {"mobile_announcement": {...},
     * "publish_after_save": 1}; without publish_after_save it is kept as a draft.
     */
    private Reply saveAnnouncement(Call call, String id) {
        if (call.user == null) {
            return unauthorized();
        }
        JsonObject body = bodyJson(call);
        JsonObject fields = body.has("mobile_announcement") ? body.getAsJsonObject("mobile_announcement") : new JsonObject();
        JsonObject announcement;
        if (id == null) {
            String tournamentId = call.query.containsKey("tournament_id") ? call.query.get("tournament_id") : str(fields, "tournament_id");
            announcement = new JsonObject();
            announcement.addProperty("id", "" + nextId());
            announcement.addProperty("tournament_id", tournamentId);
            announcement.addProperty("site_id", call.query.containsKey("site_id") ? call.query.get("site_id") : str(fields, "site_id"));
            announcement.addProperty("created_at", nowText());
            announcement.add("published_at", JsonNull.INSTANCE);
        } else {
            announcement = find("announcements", id);
            if (announcement == null) {
                return notFound();
            }
        }
        if (!mayWrite(call.user, str(announcement, "tournament_id"))) {
            return json(403, error("forbidden"));
        }
        if (fields.has("title")) {
            announcement.add("title", fields.get("title"));
        }
        if (fields.has("content")) {
            announcement.add("content", fields.get("content"));
        }
        announcement.addProperty("updated_at", nowText());
        boolean publish = body.has("publish_after_save") && body.get("publish_after_save").getAsInt() == 1;
        if (!publish) {
            announcement.add("published_at", JsonNull.INSTANCE);
        } else if (announcement.get("published_at").isJsonNull()) {
            announcement.addProperty("published_at", nowText());
        }
        if (id == null) {
            mData.getAsJsonArray("announcements").add(announcement);
        }
        return json(id == null ? 201 : 200, announcement);
    }

    // ---------------------------------------------------------------- posts, galleries, stream

    private Reply posts(Call call) {
        List<JsonObject> posts = filter("posts", "tournament_id", call.query.get("object_id"));
        Collections.sort(posts, Comparator.comparing((JsonObject post) -> time(str(post, "timestamp"))).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject post : posts) {
            list.add(streamItem(post, "Post"));
        }
        JsonObject answer = new JsonObject();
        answer.add("posts", list);
        answer.addProperty("user_can_post", true);
        return ok(answer);
    }

    /** A text post, from the query (post[...]) or a form body with the same names. */
    private Reply addPost(Call call) {
        Map<String, String> form = new HashMap<String, String>(call.query);
        parseForm(new String(call.body, StandardCharsets.UTF_8), form);
        String author = author(call, form.get("post[user_alias]"));
        if (author == null) {
            return unauthorized();
        }
        String tournamentId = form.get("post[object_id]");
        if (find("tournaments", tournamentId) == null || form.get("post[content]") == null) {
            return json(400, error("invalid_post"));
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", nextId());
        post.addProperty("tournament_id", tournamentId);
        post.addProperty("user_name", author);
        post.addProperty("content", form.get("post[content]"));
        post.addProperty("timestamp", nowText());
        mData.getAsJsonArray("posts").add(post);
        return ok(streamItem(post, "Post"));
    }

    private Reply galleries(String kind, String[] p, String tournamentId) {
        boolean photos = "photo_galleries".equals(kind);
        if (p.length == 1) {
            return ok(array(filter(kind, "tournament_id", tournamentId)));
        }
        if (p.length == 2 && find(kind, p[1]) != null) {
            List<JsonObject> items = filter(photos ? "photos" : "videos", "gallery_id", p[1]);
            Collections.sort(items, Comparator.comparing((JsonObject item) -> time(str(item, "timestamp"))).reversed());
            JsonArray answer = new JsonArray();
            for (JsonObject item : items) {
                answer.add(photos ? photoJson(item) : videoJson(item));
            }
            return ok(answer);
        }
        return notFound();
    }

    private JsonObject photoJson(JsonObject photo) {
        JsonObject out = streamItem(photo, "GalleryPhoto");
        out.add("description", photo.get("description"));
        out.add("photo_gallery_id", photo.get("gallery_id"));
        JsonObject thumbnails = new JsonObject();
        for (String size : new String[] {"large", "medium", "small", "thumb"}) {
            thumbnails.addProperty(size, photo.has("file") ? mBaseUrl + "uploads/" + str(photo, "file")
                    : mBaseUrl + "images/photo_" + str(photo, "id") + "_" + size + ".png");
        }
        out.add("thumbnails", thumbnails);
        out.addProperty("is_approved", true);
        return out;
    }

    /** A video: its thumbnail (".png") and its encodings, the last one ("_720") played. */
    private JsonObject videoJson(JsonObject video) {
        JsonObject out = streamItem(video, "UploadedVideo");
        out.add("description", video.get("description"));
        String id = str(video, "id");
        String media = video.has("file") ? mBaseUrl + "uploads/" + str(video, "file") : mBaseUrl + "videos/video_" + id;
        JsonArray links = new JsonArray();
        links.add(mBaseUrl + "images/video_" + id + "_thumb.png");
        for (String encoding : new String[] {"_360", "_480", "_720"}) {
            links.add(media + (video.has("file") ? "?encoding=" + encoding : encoding + ".mp4"));
        }
        out.add("links", links);
        return out;
    }

    private static JsonObject streamItem(JsonObject item, String className) {
        JsonObject out = new JsonObject();
        out.add("id", item.get("id"));
        out.addProperty("class_name", className);
        out.add("user_name", item.has("user_name") ? item.get("user_name") : JsonNull.INSTANCE);
        out.add("timestamp", item.get("timestamp"));
        if (item.has("content")) {
            out.add("content", item.get("content"));
        }
        return out;
    }

    /**
     * The tournament's activity up to endTime, newest first: posts, photos, videos, games that
     * have been scored or changed, and the events of the given event page nodes (those of another
     * tournament left out).
     */
    private JsonArray stream(String tournamentId, String eventPageNodes, String endTime) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject post : filter("posts", "tournament_id", tournamentId)) {
            items.add(streamItem(post, "Post"));
        }
        for (JsonObject gallery : filter("photo_galleries", "tournament_id", tournamentId)) {
            for (JsonObject photo : filter("photos", "gallery_id", str(gallery, "id"))) {
                items.add(photoJson(photo));
            }
        }
        for (JsonObject gallery : filter("video_galleries", "tournament_id", tournamentId)) {
            for (JsonObject video : filter("videos", "gallery_id", str(gallery, "id"))) {
                items.add(videoJson(video));
            }
        }
        for (JsonElement game : schedule(tournamentId, null)) {
            JsonObject g = game.getAsJsonObject();
            if (!"scheduled".equals(str(g, "status"))) {
                JsonObject out = new JsonObject();
                out.add("id", g.get("id"));
                out.addProperty("class_name", "Game");
                out.addProperty("user_name", "");
                out.add("timestamp", g.get("updated_at"));
                for (String key : new String[] {"flight_name", "starts_at", "updated_at", "subvenue_name", "status", "teams", "scores"}) {
                    out.add(key, g.get(key));
                }
                items.add(out);
            }
        }
        List<String> nodes = java.util.Arrays.asList(String.valueOf(eventPageNodes).split(","));
        for (JsonObject event : list("events")) {
            if (nodes.contains(str(event, "page_node_id")) && (!event.has("tournament_id") || str(event, "tournament_id").equals(tournamentId))) {
                JsonObject out = new JsonObject();
                out.add("id", event.get("id"));
                out.addProperty("class_name", "Event");
                out.addProperty("user_name", "");
                out.add("timestamp", event.get("start_date_time"));
                out.add("title", event.get("title"));
                out.add("description", event.get("description"));
                out.add("location", event.get("location"));
                items.add(out);
            }
        }
        long end = endTime == null ? Long.MAX_VALUE : time(endTime);
        items.removeIf(item -> time(str(item, "timestamp")) > end);
        Collections.sort(items, Comparator.comparing((JsonObject item) -> time(str(item, "timestamp"))).reversed());
        return array(items);
    }

    /**
     * A photo (gallery_photo[...]) or video (uploaded_video[...]) upload, multipart; it goes into
     * the tournament's first gallery of that kind.
     */
    private Reply upload(Call call, boolean photo) {
        String prefix = photo ? "gallery_photo" : "uploaded_video";
        Map<String, String> fields = new HashMap<String, String>();
        byte[] file = multipart(call, prefix + "[filedata]", fields);
        String author = author(call, fields.get(prefix + "[user_alias]"));
        if (author == null) {
            return unauthorized();
        }
        String galleries = photo ? "photo_galleries" : "video_galleries";
        List<JsonObject> candidates = filter(galleries, "tournament_id", fields.get(prefix + "[object_id]"));
        if (file == null || candidates.isEmpty()) {
            return json(400, error("invalid_upload"));
        }
        int id = nextId();
        String name = (photo ? "photo_" : "video_") + id + (photo ? ".png" : ".mp4");
        mUploads.put(name, file);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.add("gallery_id", candidates.get(0).get("id"));
        item.addProperty("user_name", author);
        item.addProperty("description", fields.get(prefix + "[description]"));
        item.addProperty("timestamp", nowText());
        item.addProperty("file", name);
        mData.getAsJsonArray(photo ? "photos" : "videos").add(item);
        return ok(photo ? photoJson(item) : videoJson(item));
    }

    /** Reads a multipart/form-data body: text parts into fields, the named file part returned. */
    private static byte[] multipart(Call call, String fileName, Map<String, String> fields) {
        String type = String.valueOf(call.headers.get("content-type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        byte[] file = null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                if (name.equals(fileName)) {
                    file = content;
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- reports and push

    /** A content report {"flag_reason", "content_id", "content_type"}, kept in content_reports. */
    private Reply contentReport(Call call) {
        if (author(call, null) == null) {
            return unauthorized();
        }
        JsonObject report = bodyJson(call);
        report.addProperty("id", nextId());
        report.add("user_id", call.user == null ? JsonNull.INSTANCE : call.user.get("id"));
        report.addProperty("created_at", nowText());
        mData.getAsJsonArray("content_reports").add(report);
        return ok(report);
    }

    /**
     * Registers a device token (new_token), replacing old_token when given, with the product and
     * the signed-in user (user_id); old_token alone detaches the user from that device.
     */
    private Reply pushRegister(Map<String, String> query) {
        JsonObject registrations = mData.getAsJsonObject("push_registrations");
        String newToken = query.get("new_token");
        String oldToken = query.get("old_token");
        JsonObject registration = null;
        if (oldToken != null && registrations.has(oldToken)) {
            registration = newToken == null ? registrations.getAsJsonObject(oldToken) : registrations.remove(oldToken).getAsJsonObject();
        }
        if (newToken != null) {
            if (registration == null) {
                registration = registrations.has(newToken) ? registrations.getAsJsonObject(newToken) : new JsonObject();
            }
            if (!registration.has("tournaments")) {
                registration.add("tournaments", new JsonArray());
            }
            registrations.add(newToken, registration);
        }
        if (registration != null) {
            registration.addProperty("product_id", query.get("product_id"));
            registration.addProperty("user_id", newToken == null ? null : query.get("user_id"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return ok(answer);
    }

    /**
     * Sets the TOURNAMENT_ANNOUNCEMENT subscriptions of a token from the form body product_id,
     * user_id, subscriptions[id][][type|subscribed_object_id|on], token: the app sends its whole
     * set on each change, so the ids with on=1 replace the token's set (on=0 leaves it empty).
     */
    private Reply pushSubscribe(Call call) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        parseForm(new String(call.body, StandardCharsets.UTF_8), form);
        String token = form.get("token");
        JsonObject registrations = mData.getAsJsonObject("push_registrations");
        if (token == null) {
            return json(400, error("no_token"));
        }
        if (!registrations.has(token)) {
            JsonObject registration = new JsonObject();
            registration.addProperty("product_id", form.get("product_id"));
            registration.addProperty("user_id", form.get("user_id"));
            registration.add("tournaments", new JsonArray());
            registrations.add(token, registration);
        }
        JsonArray tournaments = new JsonArray();
        registrations.getAsJsonObject(token).add("tournaments", tournaments);
        for (Map.Entry<String, String> entry : form.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("subscriptions[") && key.endsWith("][][on]")) {
                com.google.gson.JsonPrimitive id = new com.google.gson.JsonPrimitive(key.substring(14, key.indexOf(']')));
                if ("1".equals(entry.getValue())) {
                    tournaments.add(id);
                }
            }
        }
        return new Reply(200, "application/json; charset=utf-8", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- cms page and images

    private Reply cmsPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Tournament information</title></head><body><h1>Tournament information</h1>");
        for (JsonObject tournament : list("tournaments")) {
            html.append("<h2>").append(str(tournament, "name")).append("</h2><p>")
                    .append(str(tournament, "start_date")).append(" &ndash; ").append(str(tournament, "end_date"))
                    .append("</p>");
        }
        html.append("<p>Check in at the tournament desk one hour before your first game.</p></body></html>");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A 160x120 checkered PNG whose colour comes from the name; stored without compression so it is
     * never under the 512 bytes the app's image loader takes as no image.
     */
    static byte[] placeholderPng(String name) {
        int width = 160;
        int height = 120;
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int c = ((x / 20 + y / 20) % 2 == 0) ? rgb : (rgb >> 1) & 0x7F7F7F;
                raw.write(c >> 16);
                raw.write((c >> 8) & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater deflater = new Deflater(Deflater.NO_COMPRESSION);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
        pngChunk(png, "IHDR", header);
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // ---------------------------------------------------------------- data helpers

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement item : mData.getAsJsonArray(name)) {
            items.add(item.getAsJsonObject());
        }
        return items;
    }

    private List<JsonObject> filter(String name, String key, String value) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject item : list(name)) {
            if (str(item, key).equals(value)) {
                items.add(item);
            }
        }
        return items;
    }

    private JsonObject find(String name, String id) {
        List<JsonObject> found = filter(name, "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A member as text ("" when absent or null), numbers without a fraction. */
    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static JsonObject result(JsonElement value) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("result", value == null ? JsonNull.INSTANCE : value);
        return wrapper;
    }

    private static JsonObject bodyJson(Call call) {
        try {
            JsonElement body = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8));
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private int nextId() {
        return ++mNextId;
    }

    /**
     * The real time, read through java.time: Robolectric rewrites System.currentTimeMillis() calls
     * in classes it loads to its own clock, while the app checks token expiry with Calendar.
     */
    private static long now() {
        return java.time.Instant.now().toEpochMilli();
    }

    private static SimpleDateFormat timeFormat(String offset) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(offset.isEmpty() ? "UTC" : "GMT" + offset));
        return format;
    }

    /** Now as "yyyy-MM-dd'T'HH:mm:ss+0000". */
    private static String nowText() {
        return timeFormat("").format(new Date(now()));
    }

    /** A "yyyy-MM-dd'T'HH:mm:ssZ" time in milliseconds; 0 when it does not parse. */
    private static long time(String text) {
        try {
            return timeFormat("").parse(text.replace(' ', '+')).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
