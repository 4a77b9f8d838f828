// Backend stand-in for tests; start it on its own as the README says: java -cp <test classes>:<gson jar> backend.Backend PORT
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in for every host the app calls, served on one address: the main API under /api/v2/,
 * the OAuth token endpoint /connect/token, the insurance API under /api/, the smart-link API
 * /api/SmartLink, the home content document, and the images uploaded to it under /images/.
 * Routes match case-insensitively, with or without a trailing slash; literal segments win over ids.
 *
 * Tests start it in-process with {@code Backend.start(0)} and point the app at {@link #url()}.
 */
public final class Backend {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, String[] segments, int literals, boolean open, Handler handler) {
    }

    static final long DEFAULT_TOKEN_SECONDS = 3600;

    final Store store = new Store();
    final long tokenSeconds;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private boolean verbose;

    private Backend(int port, long tokenSeconds) throws IOException {
        this.tokenSeconds = tokenSeconds;
        Accounts accounts = new Accounts(this);
        Pets pets = new Pets(this);
        Places places = new Places(this);
        Appointments appointments = new Appointments(this, places);
        new Insurance(this);
        open("GET /images/{}", r -> image(r.param(0)));
        for (var e : store.seed.getAsJsonArray("users")) {
            JsonObject seedUser = e.getAsJsonObject();
            long userId = accounts.create(seedUser);
            for (var placeId : Store.array(seedUser, "places")) places.add(userId, placeId.getAsLong());
            for (var pet : Store.array(seedUser, "pets")) {
                long petId = pets.add(userId, pet.getAsJsonObject());
                for (var note : Store.array(pet.getAsJsonObject(), "_notes")) {
                    pets.addNote(userId, petId, note.getAsJsonObject());
                }
                for (var appointment : Store.array(pet.getAsJsonObject(), "_appointments")) {
                    appointments.seed(userId, petId, appointment.getAsJsonObject());
                }
            }
            for (var membership : Store.array(seedUser, "loyalty")) places.seedMembership(userId, membership.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a fresh stand-in with its seed data; port 0 takes any free port. */
    public static Backend start(int port) throws IOException {
        return new Backend(port, DEFAULT_TOKEN_SECONDS);
    }

    /** As {@link #start(int)}, with access tokens that expire after the given seconds. */
    public static Backend start(int port, long tokenSeconds) throws IOException {
        return new Backend(port, tokenSeconds);
    }

    /** The address to point the app at, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The security code "emailed" for a pending registration, or null when none is pending. */
    public String emailCode(String emailAddress) {
        synchronized (store) {
            JsonObject pending = emailAddress == null ? null : store.pending.get(emailAddress.trim().toLowerCase());
            return pending == null ? null : Store.str(pending, "_code");
        }
    }

    /** The account with this email address as the server holds it (a copy), or null when there is none. */
    public JsonObject user(String emailAddress) {
        synchronized (store) {
            JsonObject user = store.userByEmail(emailAddress);
            return user == null ? null : user.deepCopy();
        }
    }

    /** The pet with this id as the server holds it (a copy), or null when there is none. */
    public JsonObject pet(long animalId) {
        synchronized (store) {
            JsonObject pet = store.pets.get(animalId);
            return pet == null ? null : pet.deepCopy();
        }
    }

    /** The address each medical-records email went to, oldest first. */
    public List<String> recordsEmailedTo() {
        synchronized (store) {
            return store.sharedRecords.stream().map(o -> Store.str(o, "emailAddress")).toList();
        }
    }

    /** The appointments the server holds for the account with this email address (copies), oldest first. */
    public List<JsonObject> appointments(String emailAddress) {
        synchronized (store) {
            long userId = Store.num(store.userByEmail(emailAddress), "userId");
            return store.appointments.values().stream()
                    .filter(a -> Store.num(a, "_user") == userId).map(JsonObject::deepCopy).toList();
        }
    }

    /** The ids of the providers on the list of the account with this email address, as the server holds them. */
    public List<Long> places(String emailAddress) {
        synchronized (store) {
            return List.copyOf(store.placesOf(Store.num(store.userByEmail(emailAddress), "userId")));
        }
    }

    /** The coverage options the app reported as viewed (POST CoverageOptions/Viewed, copies), oldest first. */
    public List<JsonObject> viewedPlans() {
        synchronized (store) {
            return store.viewedOptions.stream().map(JsonObject::deepCopy).toList();
        }
    }

    /** The quotes the server gave (POST Quotes, copies, each with the request under "_request"), oldest first. */
    public List<JsonObject> quotes() {
        synchronized (store) {
            return store.quotes.values().stream().map(JsonObject::deepCopy).toList();
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend backend = start(port, args.length > 1 ? Long.parseLong(args[1]) : DEFAULT_TOKEN_SECONDS);
        backend.verbose = true;
        System.out.println("backend stand-in listening on " + backend.url());
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }

    /** A route that needs a valid bearer token; a path without a leading "/" is under /api/v2/. */
    void on(String spec, Handler handler) {
        add(spec, false, handler);
    }

    /** A route that ignores any Authorization header. */
    void open(String spec, Handler handler) {
        add(spec, true, handler);
    }

    private void add(String spec, boolean open, Handler handler) {
        String[] parts = spec.split(" ", 2);
        String path = parts[1].startsWith("/") ? parts[1].substring(1) : "api/v2/" + parts[1];
        String[] segments = path.split("/");
        int literals = 0;
        for (String s : segments) if (!s.equals("{}")) literals++;
        routes.add(new Route(parts[0], segments, literals, open, handler));
    }

    private void serve(HttpExchange x) throws IOException {
        int status = 200;
        byte[] body = new byte[0];
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(x, port());
            Route route = match(r);
            Object result;
            synchronized (store) {
                if (!route.open()) r.user = authenticate(x);
                result = route.handler().handle(r);
            }
            if (result instanceof Req.Raw raw) {
                type = raw.type();
                body = raw.bytes();
            } else if (result instanceof JsonElement json) {
                body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Req.Fail f) {
            status = f.status;
            body = gson.toJson(Store.obj("error", f.error, "error_description", f.getMessage(),
                    "errorMessage", f.getMessage(), "errorType", f.error, "message", f.getMessage()))
                    .getBytes(StandardCharsets.UTF_8);
            if (status == 401) x.getResponseHeaders().add("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = gson.toJson(Store.obj("error", "server_error", "error_description", String.valueOf(e),
                    "errorMessage", String.valueOf(e), "errorType", "server_error")).getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) log(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = x.getResponseBody()) {
                os.write(body);
            }
        }
        x.close();
    }

    private Route match(Req r) {
        List<String> segments = new ArrayList<>();
        for (String s : r.path.split("/")) {
            if (!s.isEmpty()) segments.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
        }
        Route best = null;
        for (Route route : routes) {
            if (!route.method().equals(r.method) || route.segments().length != segments.size()) continue;
            boolean ok = true;
            for (int i = 0; i < segments.size() && ok; i++) {
                String s = route.segments()[i];
                ok = s.equals("{}") || s.equalsIgnoreCase(segments.get(i));
            }
            if (ok && (best == null || route.literals() > best.literals())) best = route;
        }
        if (best == null) throw Req.fail(404, "No route for " + r.method + " " + r.path);
        for (int i = 0; i < segments.size(); i++) {
            if (best.segments()[i].equals("{}")) r.params.add(segments.get(i));
        }
        return best;
    }

    private long authenticate(HttpExchange x) {
        String header = x.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7) || header.substring(7).isBlank()) {
            throw Req.fail(401, "A bearer token is required");
        }
        String token = header.substring(7).trim();
        long[] entry = store.accessTokens.get(token);
        if (entry == null || !store.users.containsKey(entry[0])) throw Req.fail(401, "The access token is unknown");
        if (entry[1] <= System.currentTimeMillis()) {
            store.accessTokens.remove(token);
            throw Req.fail(401, "The access token has expired");
        }
        return entry[0];
    }

    private Req.Raw image(String name) {
        int dot = name.indexOf('.');
        Req.Raw raw = store.images.get((long) Store.number(dot < 0 ? name : name.substring(0, dot)));
        if (raw == null) throw Req.fail(404, "No image " + name);
        return raw;
    }
}
