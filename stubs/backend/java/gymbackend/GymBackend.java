/*
 * Stand-in for the gym's REST backend server (which cannot be had here): an in-memory server for
 * tests and local runs, speaking the API the app's Retrofit interfaces call (see shared/BACKEND.md).
 * State is seeded fresh by every start(); every answer is computed from that state.
 * Only the JDK's com.sun.net.httpserver and Gson are used.
 */
package gymbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GymBackend {

    static {
        // The seeded pictures are drawn with java.awt; never open a display for that.
        System.setProperty("java.awt.headless", "true");
    }

    /** Password of every seeded user. */
    public static final String PASSWORD = "secret";
    /** Male member, complete profile, has a contract, has results, has an avatar. */
    public static final String MEMBER_EMAIL = "member@gym.test";
    /** Coach: role_name "coach", user_roles ["coach"]. */
    public static final String COACH_EMAIL = "coach@gym.test";
    /** Member whose profile was never completed: gender, date_of_birth, cellphone and avatar are null. */
    public static final String NEW_EMAIL = "new@gym.test";
    /** Member already at the weekly booking limit in every week of the schedule: booking gives 412. */
    public static final String LIMIT_EMAIL = "limit@gym.test";
    /** Female member without a contract: check-in gives 412 {message, fee}. */
    public static final String NOCONTRACT_EMAIL = "nocontract@gym.test";
    /** Female member with results. */
    public static final String JANE_EMAIL = "jane@gym.test";
    /** Female member with results (one of them pending). */
    public static final String KATE_EMAIL = "kate@gym.test";
    /** Male member with results. */
    public static final String TOM_EMAIL = "tom@gym.test";

    /** Seeded user ids, in the order above. */
    public static final String MEMBER_ID = "1", COACH_ID = "2", NEW_ID = "3", LIMIT_ID = "4",
            NOCONTRACT_ID = "5", JANE_ID = "6", KATE_ID = "7", TOM_ID = "8";
    /** The one gym. */
    public static final String GYM_ID = "1";
    public static final String COLOR_PRIMARY = "#1E3A5F";
    public static final String COLOR_SECONDARY = "#F28C28";
    /** Weekly booking limit of ordinary members, and of the LIMIT_EMAIL member. */
    public static final int WEEKLY_LIMIT = 5, LIMIT_USER_WEEKLY_LIMIT = 2;
    /** Fee asked (412) for checking in a member who may not check in free. */
    public static final double DROP_IN_FEE = 150.0;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private GymBackend(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.store = new Store();
        defineRoutes();
    }

    /** Binds 127.0.0.1:port (0 = any free port), seeds fresh state, starts serving. */
    public static GymBackend start(int port) {
        final AtomicInteger n = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "gym-backend-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            executor.shutdownNow();
            throw new IllegalStateException("Cannot bind 127.0.0.1:" + port + ": " + e.getMessage(), e);
        }
        GymBackend backend = new GymBackend(server, executor);
        server.createContext("/", backend::handle);
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) {
        int port = 8000;
        if (args.length > 0) {
            port = Integer.parseInt(args[0].trim());
        } else if (System.getProperty("gym.port") != null) {
            port = Integer.parseInt(System.getProperty("gym.port").trim());
        }
        GymBackend backend = start(port);
        System.out.println("Gym backend stand-in on " + backend.baseUrl());
        // The HTTP server's dispatcher thread keeps the JVM alive.
    }

    // ------------------------------------------------------------------ routing

    private interface Action {
        Object run(Req req, Matcher m, Store.User caller);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean needsAuth;
        final Action action;

        Route(String method, String regex, boolean needsAuth, Action action) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.needsAuth = needsAuth;
            this.action = action;
        }
    }

    private void get(String regex, Action a) {
        routes.add(new Route("GET", regex, true, a));
    }

    private void post(String regex, Action a) {
        routes.add(new Route("POST", regex, true, a));
    }

    private void defineRoutes() {
        routes.add(new Route("GET", "/", false, (r, m, u) -> store.status(r.base())));
        routes.add(new Route("POST", "/api/login", false, (r, m, u) -> store.login(r.field("email"), r.field("password"), r.base())));
        routes.add(new Route("POST", "/api/password/forgot", false, (r, m, u) -> store.forgotPassword(r.field("email"))));

        get("/api/users", (r, m, u) -> store.users(r.queryAll("roles[]", "roles"), r.base()));
        post("/api/users/update", (r, m, u) -> store.updateUser(u, r.form, r.base()));
        post("/api/users/avatar", (r, m, u) -> store.uploadAvatar(u, r.multipart(), r.base()));
        get("/api/users/(\\d+)", (r, m, u) -> store.user(m.group(1), r.base()));

        get("/api/gyms/(\\d+)", (r, m, u) -> store.gym(m.group(1), r.base()));

        get("/api/schedule-items", (r, m, u) -> store.scheduleItems(u, r.base()));
        get("/api/schedule-items/(\\d+)", (r, m, u) -> store.scheduleItem(u, m.group(1), r.base()));
        post("/api/schedule-items/book/(\\d+)", (r, m, u) ->
                store.book(u, m.group(1), "true".equalsIgnoreCase(r.query("cancel")) || "1".equals(r.query("cancel")), r.base()));
        post("/api/schedule-items/check-in/(\\d+)", (r, m, u) -> {
            if (r.form.containsKey("name") || r.form.containsKey("email")) {
                return store.dropIn(u, m.group(1), r.form);
            }
            if (r.form.containsKey("user_id") || r.form.containsKey("accept_drop_in") || r.form.containsKey("fee")) {
                return store.invoice(u, m.group(1), r.form);
            }
            return store.checkIn(u, m.group(1), r.query("user_id"));
        });
        post("/api/schedule-items/check-in-cancel/(\\d+)", (r, m, u) -> store.cancelCheckIn(u, m.group(1)));

        get("/api/posts", (r, m, u) -> store.posts(r.query("start"), r.query("length"), r.query("draw"),
                r.query("post_category_id"), r.base()));
        get("/api/posts/(\\d+)", (r, m, u) -> store.post(m.group(1), r.base()));
        get("/api/post-categories", (r, m, u) -> store.categories());
        get("/api/post-categories/(\\d+)", (r, m, u) -> store.category(m.group(1), r.base()));

        get("/api/leaderboard-items", (r, m, u) -> store.leaderboardItems());
        get("/api/leaderboard-item-results", (r, m, u) -> store.leaderboardResults());
        post("/api/leaderboard-item-results", (r, m, u) -> store.savePersonalBest(u, r.form));
        post("/api/leaderboard-item-results/(\\d+)/approve", (r, m, u) -> store.approveResult(u, m.group(1)));
        get("/api/personal-bests/(\\d+)", (r, m, u) -> store.personalBests(m.group(1)));
        get("/api/leaderboards", (r, m, u) -> store.leaderboard(r.query("gender"), r.query("leaderboard_item_id"), r.base()));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            String path = req.path;
            if (path.startsWith("/media/")) {
                Store.Media media;
                byte[] bytes = null;
                synchronized (store) {
                    media = store.media(path);
                    if (media != null) {
                        bytes = media.bytes();
                    }
                }
                if (media == null) {
                    sendJson(ex, 404, message("No such file: " + path));
                } else if (!"GET".equals(req.method) && !"HEAD".equals(req.method)) {
                    sendJson(ex, 405, message("Method " + req.method + " not allowed on " + path));
                } else {
                    ex.getResponseHeaders().set("Content-Type", media.contentType);
                    if ("HEAD".equals(req.method)) {
                        ex.sendResponseHeaders(200, -1);
                    } else {
                        ex.sendResponseHeaders(200, bytes.length);
                        try (OutputStream os = ex.getResponseBody()) {
                            os.write(bytes);
                        }
                    }
                }
                return;
            }
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (!route.method.equals(req.method)) {
                    continue;
                }
                Object body;
                synchronized (store) {
                    Store.User caller = null;
                    if (route.needsAuth) {
                        caller = store.userByToken(req.header("Authorization"));
                        if (caller == null) {
                            throw new ApiError(401, "Unauthenticated.");
                        }
                    }
                    body = route.action.run(req, m, caller);
                }
                sendJson(ex, 200, body);
                return;
            }
            if (pathKnown) {
                sendJson(ex, 405, message("Method " + req.method + " not allowed on " + path));
            } else {
                sendJson(ex, 404, message("No route for " + req.method + " " + path));
            }
        } catch (ApiError e) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("message", e.getMessage());
            body.putAll(e.extra);
            sendJson(ex, e.status, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, message("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> message(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", text);
        return m;
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A non-200 answer: the status, a message, and any further keys of the JSON object. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Map<String, Object> extra = new LinkedHashMap<>();

        ApiError(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }

        ApiError with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }
}
