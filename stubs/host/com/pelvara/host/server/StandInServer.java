package com.pelvara.host.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend on 127.0.0.1: it keeps what the app sends per path and serves it
 * back in the app's envelope ({"status":"0","message":"","data":...}; lists as {"total","items"}).
 *
 * <p>Rules (the same for every path; no path has an answer of its own):
 * <ul>
 * <li>A path holds nothing, a collection of records (each with an "id") or a single resource.</li>
 * <li>POST stores the JSON body (or the form fields) as a new record of the path's collection, with
 * a new id unless the body has one, and answers the record. POST to a single resource merges the
 * body into it.</li>
 * <li>GET answers the collection ({"total","items"}, or a plain array when the path was seeded with
 * one; "offset" and "limit" query parameters page it), the record {@code path/ID}, or the single
 * resource. A path that holds nothing is an empty collection; a missing record of a collection is
 * "not found".</li>
 * <li>PUT {@code path/ID} merges the body into that record (or creates it); PUT to any other path
 * sets that path's resource.</li>
 * <li>DELETE {@code path/ID} removes the record (a body with an "id" names the record too); DELETE
 * of a path removes what it holds.</li>
 * <li>An action segment acts on the collection before it, unless the path itself holds something:
 * {@code C/create} (add, insert) adds the fields to C as a POST to C does; {@code C/update} (edit,
 * modify) merges them into a record of C, {@code C/delete} (remove, del) removes it; {@code C/list}
 * (query) answers C; {@code C/get} (detail) a record of C, or what C holds. The record is the one
 * the path names ({@code C/ID/update}, {@code C/update/ID}), else the fields' id named after C
 * ("taskId" for ".../tasks"), else their "id". The fields are the body, or the query without one; for
 * an update, the object that the body holds under the record's name ("task" for ".../tasks").</li>
 * <li>Seeded "match" records answer requests instead: a request to such a path is answered by the
 * first record that holds every field of the body (for GET, of the query), less those fields;
 * when none does, the answer is an error and nothing is stored. This is how an account logs in.
 * A record {"request": {...}, "data": ...} (or "status" and "message" instead of "data") answers
 * a request that holds every field of its "request" (other fields of the request do not matter)
 * with its data, or with its status and message.</li>
 * <li>A path the seed lists under "answerId" answers a POST with the new record's id alone (the
 * record is kept as for any POST), as the app's create calls of those paths read it.</li>
 * <li>A path below a single resource that is an object names its field of that name, when it has
 * one: GET answers the field, PUT and POST merge the body into it.</li>
 * <li>The seed's "aliases" ({from: to}) send a request whose path is "from" or below it to "to"
 * (the rest of the path kept), unless "from" holds something or the path has match records; its "newFields" ({collection: {field:
 * value}}) give a new record of the collection the fields it lacks ("$(id)": its id, "$(now)": the time in
 * milliseconds); its "children" ({collection: field}) give a record read from the collection, unless it has them, the records of the
 * collection whose field names it (as the id, or an object with that "id") as "children"; its "nested"
 * ({C/S: field}) make a new record of C/S posted as {"id": ID, field: {...}} the field's object, with ID
 * as the field named after C ("projectId"; field "": the body itself, its "id" being ID), and GET C/ID/S
 * (when it holds nothing) list the records of C/S it names. A "*" segment of an alias's "from" stands
 * for any one segment, put in place of the "*" of its "to".</li>
 * <li>The seed's "lists" ({path: {field: "COLLECTION?FIELD=VALUE"}}) give a record read from the path,
 * or the path itself when it holds nothing, each field it lacks as the records of COLLECTION whose
 * FIELD is VALUE ("$(id)": the record's id; nothing: a field missing or empty); a record removed takes
 * the records of its "$(id)" lists with it. Its "moves" ({collection: {"set", "before" or "after",
 * "order"}}) make {@code C/move} place a record: see {@link #moveLocked}.</li>
 * <li>The match records of a seed file come after those added later (a test's answers).</li>
 * </ul>
 * Seed file: {"paths": {path: value}, "match": {path: [records]}, "answerId": [paths], "aliases": {from: to},
 * "newFields": {collection: {field: value}}, "children": {collection: field}, "nested": {C/S: field},
 * "lists": {path: {field: source}}, "moves": {collection: {...}}}. Strings may name
 * {@code {{http}}} (this server's base URL, "http://127.0.0.1:PORT/"), {@code {{origin}}} (the
 * same without the trailing slash) and {@code {{mqtt}}} (the broker's URI) or other variables set
 * with {@link #setVariable}. Every request is kept for inspection.
 */
public class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int KEPT_REQUESTS_PER_PATH = 200;

    /** A request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String contentType;
        /** The body as JSON text (form fields become an object); null when there was none. */
        public final String body;

        Request(String method, String path, Map<String, String> query, String contentType, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (body == null ? "" : " " + body);
        }
    }

    private final Object lock = new Object();
    private final Map<String, JsonElement> resources = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, Boolean> plainArrays = new LinkedHashMap<>();
    /** Fields a collection's answer carries beside "total" and "items" (seeded with it). */
    private final Map<String, JsonObject> listFields = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> matches = new LinkedHashMap<>();
    private final java.util.Set<String> idAnswers = new java.util.HashSet<>();
    private final Map<String, String> aliases = new LinkedHashMap<>();
    private final Map<String, JsonObject> newFields = new LinkedHashMap<>();
    private final Map<String, String> children = new LinkedHashMap<>();
    private final Map<String, String> nested = new LinkedHashMap<>();
    private final Map<String, JsonObject> lists = new LinkedHashMap<>();
    private final Map<String, JsonObject> moves = new LinkedHashMap<>();
    /** The match records of seed files: they come after those added later. */
    private final java.util.Set<JsonObject> defaults = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final Map<String, List<Request>> received = new LinkedHashMap<>();
    private final List<Request> log = new ArrayList<>();
    private final Map<String, String> variables = new LinkedHashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private long nextId = 1000;

    private final int requestedPort;
    private HttpServer http;
    private ExecutorService executor;

    public StandInServer(int port) {
        this.requestedPort = port;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        setVariable("http", url());
        setVariable("origin", "http://127.0.0.1:" + port());
        setVariable("upload", url() + STORAGE);
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app is given, with a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Requests being answered right now. */
    public int inFlight() {
        return inFlight.get();
    }

    public void setVariable(String name, String value) {
        synchronized (lock) {
            variables.put(name, value);
        }
    }

    // ------------------------------------------------------------------ seeding

    /** Adds a seed file; its match records come after those added later. */
    public void seedFile(File file) throws IOException {
        seed(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), true);
    }

    /** Adds a seed: {"paths": {path: value}, "match": {path: [records]}, "answerId": [paths] ...}. */
    public void seed(String json) {
        seed(json, false);
    }

    private void seed(String json, boolean file) {
        JsonObject seed = parse(substitute(json)).getAsJsonObject();
        synchronized (lock) {
            JsonObject paths = seed.has("paths") ? seed.getAsJsonObject("paths") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : paths.entrySet()) {
                setLocked(normalize(e.getKey()), e.getValue());
            }
            if (seed.has("answerId")) {
                for (JsonElement path : seed.getAsJsonArray("answerId")) {
                    idAnswers.add(normalize(path.getAsString()));
                }
            }
            for (String setting : new String[]{"aliases", "newFields", "children", "nested", "lists", "moves"}) {
                JsonObject given = seed.has(setting) ? seed.getAsJsonObject(setting) : new JsonObject();
                Map<String, JsonObject> objects = "newFields".equals(setting) ? newFields
                        : "lists".equals(setting) ? lists : "moves".equals(setting) ? moves : null;
                for (Map.Entry<String, JsonElement> e : given.entrySet()) {
                    if (objects != null) {
                        objects.put(normalize(e.getKey()), e.getValue().getAsJsonObject());
                    } else if ("nested".equals(setting)) {
                        nested.put(normalize(e.getKey()), e.getValue().getAsString());
                    } else {
                        ("aliases".equals(setting) ? aliases : children).put(normalize(e.getKey()),
                                "aliases".equals(setting) ? normalize(e.getValue().getAsString()) : e.getValue().getAsString());
                    }
                }
            }
            JsonObject match = seed.has("match") ? seed.getAsJsonObject("match") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : match.entrySet()) {
                JsonElement value = e.getValue();
                for (JsonElement record : value.isJsonArray() ? value.getAsJsonArray() : Collections.singletonList(value)) {
                    addMatchLocked(normalize(e.getKey()), record.getAsJsonObject(), file);
                }
            }
        }
    }

    /** Adds a match record to a path: a seed file's after the others, the others before the seed files'. */
    private void addMatchLocked(String path, JsonObject record, boolean file) {
        List<JsonObject> records = matches.computeIfAbsent(path, k -> new ArrayList<>());
        int at = records.size();
        while (!file && at > 0 && defaults.contains(records.get(at - 1))) {
            at--;
        }
        records.add(at, record);
        if (file) {
            defaults.add(record);
        }
    }

    /**
     * Sets what a path holds: an array is a collection served as an array, an object with "items"
     * a collection served as {"total","items"} and the object's other fields, anything else a
     * single resource.
     */
    public void set(String path, String json) {
        synchronized (lock) {
            setLocked(normalize(path), parse(substitute(json)));
        }
    }

    /** Adds a record to a path's collection and returns its id. */
    public String add(String path, String json) {
        synchronized (lock) {
            return idOf(addLocked(normalize(path), parse(substitute(json)).getAsJsonObject()));
        }
    }

    /**
     * Adds a match record to a path: a request whose fields (the body; for GET the query) hold
     * every field of request (a JSON object; "{}" for any request) is answered with answer (JSON)
     * as its data. The path then answers only through its match records, the first that fits.
     */
    public void answer(String path, String request, String answer) {
        JsonObject record = new JsonObject();
        record.add("request", parse(substitute(request)));
        record.add("data", parse(substitute(answer)));
        synchronized (lock) {
            addMatchLocked(normalize(path), record, false);
        }
    }

    /**
     * Adds a match record that refuses: a request to the path whose fields hold every field of
     * request is answered with status "1" and the message (the server's error, as the app shows it).
     */
    public void refuse(String path, String request, String message) {
        JsonObject record = new JsonObject();
        record.add("request", parse(substitute(request)));
        record.addProperty("status", "1");
        record.addProperty("message", message);
        synchronized (lock) {
            addMatchLocked(normalize(path), record, false);
        }
    }

    /** Forgets everything stored and received (variables stay). */
    public void clear() {
        synchronized (lock) {
            resources.clear();
            collections.clear();
            plainArrays.clear();
            listFields.clear();
            matches.clear();
            idAnswers.clear();
            aliases.clear();
            newFields.clear();
            children.clear();
            nested.clear();
            lists.clear();
            moves.clear();
            defaults.clear();
            received.clear();
            log.clear();
        }
    }

    // ------------------------------------------------------------------ inspection

    /** What a GET of the path would answer as data (JSON text). */
    public String get(String path) {
        synchronized (lock) {
            String p = normalize(path);
            Action action = holdsLocked(p) ? null : Action.of(p);
            Map<String, String> none = Collections.emptyMap();
            Answer answer = action != null && (action.verb == Verb.LIST || action.verb == Verb.READ)
                    ? actLocked(action, "GET", none, null) : getLocked(p, none);
            return answer.data == null ? null : GSON.toJson(answer.data);
        }
    }

    /** The requests received for a path, oldest first. */
    public List<Request> received(String path) {
        synchronized (lock) {
            List<Request> list = received.get(normalize(path));
            return list == null ? new ArrayList<Request>() : new ArrayList<>(list);
        }
    }

    /** The body of the last request with a body received for a path, or null. */
    public String lastBody(String path) {
        List<Request> list = received(path);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).body != null) {
                return list.get(i).body;
            }
        }
        return null;
    }

    /** Every request received, oldest first. */
    public List<Request> requests() {
        synchronized (lock) {
            return new ArrayList<>(log);
        }
    }

    /** The paths that hold something, in the order they were first written. */
    public List<String> paths() {
        synchronized (lock) {
            List<String> paths = new ArrayList<>(collections.keySet());
            for (String p : resources.keySet()) {
                if (!paths.contains(p)) {
                    paths.add(p);
                }
            }
            return paths;
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static class Answer {
        final int httpCode;
        final String status;
        final String message;
        final JsonElement data;
        /** True when the data is the whole answer, without the envelope (another service's answer). */
        boolean plain;

        Answer(int httpCode, String status, String message, JsonElement data) {
            this.httpCode = httpCode;
            this.status = status;
            this.message = message;
            this.data = data;
        }

        static Answer plain(int httpCode, JsonElement body) {
            Answer answer = new Answer(httpCode, httpCode == 200 ? "0" : "1", "", body);
            answer.plain = true;
            return answer;
        }

        static Answer ok(JsonElement data) {
            return new Answer(200, "0", "", data);
        }

        static Answer error(int httpCode, String message) {
            return new Answer(httpCode, "1", message, null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = normalize(exchange.getRequestURI().getRawPath());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = readAll(exchange.getRequestBody());
            Answer answer;
            JsonElement body;
            try {
                body = parseBody(contentType, raw);
            } catch (JsonParseException e) {
                body = null;
            }
            synchronized (lock) {
                Request request = new Request(method, path, query, contentType, body == null ? null : GSON.toJson(body));
                List<Request> list = received.computeIfAbsent(path, k -> new ArrayList<>());
                list.add(request);
                if (list.size() > KEPT_REQUESTS_PER_PATH) {
                    list.remove(0);
                }
                log.add(request);
                if (log.size() > KEPT_REQUESTS_PER_PATH * 10) {
                    log.remove(0);
                }
                answer = answerLocked(method, path, query, body);
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("status", answer.status);
            envelope.addProperty("message", answer.message);
            if (answer.data != null) {
                envelope.add("data", answer.data);
            }
            byte[] out = GSON.toJson(answer.plain ? answer.data : envelope).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.httpCode, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            exchange.close();
            inFlight.decrementAndGet();
        }
    }

    private Answer answerLocked(String method, String path, Map<String, String> query, JsonElement body) {
        if (STORAGE.equals(path) && "POST".equals(method) && body != null && body.isJsonObject()
                && body.getAsJsonObject().has("token")) {
            return uploadLocked(body.getAsJsonObject());
        }
        if (path.startsWith(PLACES + "/")) {
            return placeSearchLocked(lastSegment(path), query, body);
        }
        for (Map.Entry<String, String> alias : aliases.entrySet()) {
            // a "*" segment of FROM stands for any one segment, which takes the place of TO's "*"
            String[] have = path.split("/");
            String[] from = alias.getKey().split("/");
            String to = alias.getValue();
            boolean fits = have.length >= from.length;
            for (int i = 0; fits && i < from.length; i++) {
                fits = from[i].equals(have[i]) || "*".equals(from[i]);
                to = "*".equals(from[i]) ? to.replaceFirst("\\*", java.util.regex.Matcher.quoteReplacement(have[i])) : to;
            }
            String named = fits ? String.join("/", java.util.Arrays.copyOf(have, from.length)) : null;
            if (fits && !holdsLocked(named) && !matches.containsKey(path)) {
                path = to + path.substring(named.length());
                break;
            }
        }
        List<JsonObject> records = matches.get(path);
        if (records != null) {
            JsonElement asked = "GET".equals(method) || "DELETE".equals(method) && body == null
                    ? toObject(query) : body;
            return matchLocked(records, asked);
        }
        JsonElement resource = parentOf(path) == null ? null : resources.get(parentOf(path));
        if (!holdsLocked(path) && resource != null && resource.isJsonObject() && resource.getAsJsonObject().has(lastSegment(path))) {
            // a field of a single resource: GET answers it, other methods merge the body into it
            JsonElement field = resource.getAsJsonObject().get(lastSegment(path));
            if (!"GET".equals(method) && field.isJsonObject() && body != null && body.isJsonObject()) {
                merge(field.getAsJsonObject(), body.getAsJsonObject());
            }
            return Answer.ok(field);
        }
        if ("GET".equals(method) && lists.containsKey(path) && !holdsLocked(path)) {
            return Answer.ok(withListsLocked(path, null));
        }
        String[] owned = "GET".equals(method) && !holdsLocked(path) ? ownedListOf(path) : null;
        if (owned != null) {
            return Answer.ok(listLocked(owned[0], query, ownerField(parentOf(owned[0])), owned[1]));
        }
        Action action = holdsLocked(path) ? null : Action.of(path);
        if (action != null && (action.verb != Verb.MOVE || moves.containsKey(action.collection))) {
            return actLocked(action, method, query, body);
        }
        switch (method) {
            case "GET":
                return getLocked(path, query);
            case "POST":
                return postLocked(path, body);
            case "PUT":
            case "PATCH":
                return putLocked(path, body);
            case "DELETE":
                return deleteLocked(path, body);
            default:
                return Answer.error(405, "method not allowed: " + method);
        }
    }

    private Answer matchLocked(List<JsonObject> records, JsonElement asked) {
        JsonObject fields = asked != null && asked.isJsonObject() ? asked.getAsJsonObject() : new JsonObject();
        for (JsonObject record : records) {
            if (record.has("request") && record.get("request").isJsonObject()) {
                // {"request": fields the request holds, "data": the answer, or "status" and "message"}
                if (holdsAll(fields, record.getAsJsonObject("request"))) {
                    return new Answer(200, record.has("status") ? asString(record.get("status")) : "0",
                            record.has("message") ? asString(record.get("message")) : "",
                            record.has("data") ? record.get("data").deepCopy() : null);
                }
                continue;
            }
            boolean holds = true;
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                if (!record.has(e.getKey()) || !sameValue(record.get(e.getKey()), e.getValue())) {
                    holds = false;
                    break;
                }
            }
            if (holds) {
                JsonObject answer = record.deepCopy();
                for (String key : fields.keySet()) {
                    answer.remove(key);
                }
                return Answer.ok(answer);
            }
        }
        return Answer.error(200, "没有匹配的记录");
    }

    /** True when the fields hold each of the wanted fields with the same value. */
    private static boolean holdsAll(JsonObject fields, JsonObject wanted) {
        for (Map.Entry<String, JsonElement> e : wanted.entrySet()) {
            if (!fields.has(e.getKey()) || !sameValue(fields.get(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    private Answer getLocked(String path, Map<String, String> query) {
        if (collections.containsKey(path)) {
            return Answer.ok(listLocked(path, query));
        }
        if (resources.containsKey(path)) {
            return Answer.ok(resources.get(path));
        }
        String parent = parentOf(path);
        if (parent != null && collections.containsKey(parent)) {
            return recordLocked(parent, lastSegment(path));
        }
        return Answer.ok(listLocked(path, query));
    }

    /** The record of a collection, or "not found". */
    private Answer recordLocked(String collection, String id) {
        Map<String, JsonObject> records = collections.get(collection);
        JsonObject record = records == null ? null : records.get(id);
        if (record != null && children.containsKey(collection) && !record.has("children")) {
            // the records of the collection whose field names this one
            record = record.deepCopy();
            JsonArray kids = new JsonArray();
            for (JsonObject other : records.values()) {
                JsonElement named = other.get(children.get(collection));
                if (named != null && named.isJsonObject()) {
                    named = named.getAsJsonObject().get("id");
                }
                if (named != null && !named.isJsonNull() && id.equals(asString(named))) {
                    kids.add(other);
                }
            }
            record.add("children", kids);
        }
        return record != null ? Answer.ok(withListsLocked(collection, record)) : Answer.error(404, "记录不存在: " + collection + "/" + id);
    }

    private JsonElement listLocked(String path, Map<String, String> query) {
        return listLocked(path, query, null, null);
    }

    /** The collection's page; with a field, of the records whose field is the value alone. */
    private JsonElement listLocked(String path, Map<String, String> query, String field, String value) {
        Map<String, JsonObject> records = collections.get(path);
        List<JsonObject> all = records == null ? new ArrayList<JsonObject>() : new ArrayList<>(records.values());
        all.removeIf(record -> field != null && !value.equals(asString(record.get(field))));
        int offset = Math.max(0, toInt(query.get("offset"), 0));
        int limit = toInt(query.get("limit"), -1);
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && (limit < 0 || i < offset + limit); i++) {
            items.add(withListsLocked(path, all.get(i)));
        }
        if (Boolean.TRUE.equals(plainArrays.get(path))) {
            return items;
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.add("items", items);
        if (listFields.containsKey(path)) {
            for (Map.Entry<String, JsonElement> e : listFields.get(path).entrySet()) {
                page.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return page;
    }

    private Answer postLocked(String path, JsonElement body) {
        if (body == null || !body.isJsonObject()) {
            // Nothing to keep as a record: the request itself stays inspectable.
            return Answer.ok(body == null ? new JsonObject() : body);
        }
        if (resources.containsKey(path) && resources.get(path).isJsonObject()) {
            JsonObject resource = resources.get(path).getAsJsonObject();
            merge(resource, body.getAsJsonObject());
            return Answer.ok(resource);
        }
        JsonObject fields = body.getAsJsonObject().deepCopy();
        String into = nested.get(path);
        JsonElement wrapped = into == null ? null : into.isEmpty() ? fields : fields.get(into);
        if (wrapped != null && wrapped.isJsonObject()) {
            // {"id": OWNER, FIELD: {...}} (FIELD "": {"id": OWNER, ...}): the record is FIELD's, owned by
            // the record OWNER of the collection before
            JsonObject owned = wrapped.getAsJsonObject().deepCopy();
            if (into.isEmpty()) {
                owned.remove("id");
            }
            if (fields.has("id")) {
                owned.add(ownerField(parentOf(path)), fields.get("id"));
            }
            fields = owned;
        }
        JsonObject record = addLocked(path, fields);
        for (Map.Entry<String, JsonElement> e : newFields.getOrDefault(path, new JsonObject()).entrySet()) {
            if (!record.has(e.getKey())) {
                record.add(e.getKey(), "$(id)".equals(asString(e.getValue())) ? record.get("id")
                        : "$(now)".equals(asString(e.getValue())) ? new JsonPrimitive(System.currentTimeMillis()) : e.getValue().deepCopy());
            }
        }
        return Answer.ok(idAnswers.contains(path) ? new com.google.gson.JsonPrimitive(asString(record.get("id"))) : record);
    }

    private Answer putLocked(String path, JsonElement body) {
        String parent = parentOf(path);
        if (parent != null && collections.containsKey(parent) && body != null && body.isJsonObject()) {
            return putRecordLocked(parent, lastSegment(path), body.getAsJsonObject());
        }
        JsonElement value = body == null ? new JsonObject() : body.deepCopy();
        collections.remove(path);
        plainArrays.remove(path);
        listFields.remove(path);
        resources.put(path, value);
        return Answer.ok(value);
    }

    /** Merges fields into a record of a collection; a missing record is added with that id. */
    private Answer putRecordLocked(String collection, String id, JsonObject fields) {
        Map<String, JsonObject> records = collections.get(collection);
        if (records == null) {
            records = new LinkedHashMap<>();
            collections.put(collection, records);
        }
        JsonObject record = records.get(id);
        if (record == null) {
            record = new JsonObject();
            records.put(id, record);
        }
        merge(record, fields);
        record.add("id", idValue(id));
        return Answer.ok(record);
    }

    private Answer deleteLocked(String path, JsonElement body) {
        if (collections.containsKey(path) && body != null && body.isJsonObject() && body.getAsJsonObject().has("id")) {
            JsonObject removed = collections.get(path).remove(asString(body.getAsJsonObject().get("id")));
            return removed != null ? Answer.ok(removed) : Answer.error(404, "记录不存在: " + path);
        }
        String parent = parentOf(path);
        if (!collections.containsKey(path) && !resources.containsKey(path)
                && parent != null && collections.containsKey(parent)) {
            JsonObject removed = collections.get(parent).remove(lastSegment(path));
            return removed != null ? Answer.ok(removed) : Answer.error(404, "记录不存在: " + path);
        }
        collections.remove(path);
        plainArrays.remove(path);
        listFields.remove(path);
        resources.remove(path);
        return Answer.ok(new JsonObject());
    }

    // ------------------------------------------------------------------ the storage service

    /**
     * The path of the file storage service (the account's upMaster and upBackup name it, as
     * {@code {{upload}}}); it speaks that service's form upload instead of the app's envelope.
     */
    public static final String STORAGE = "upload";

    /**
     * A form upload (multipart: token, key, file): the file is kept as the record "upload/KEY" (key,
     * fname, fsize, mimeType, hash; without a key the hash is the key) and the answer is the service's own, without the envelope: the
     * token's returnBody with its variables filled in ($(key), $(fname), $(fsize), $(mimeType),
     * $(hash), $(etag), $(bucket), $(x:NAME), and the server's {{variables}}), or {"hash","key"}
     * without one. A token that cannot be read is refused (HTTP 401).
     */
    private Answer uploadLocked(JsonObject form) {
        JsonObject policy;
        try {
            String[] parts = asString(form.get("token")).split(":");
            policy = parse(new String(java.util.Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "bad token");
            return Answer.plain(401, error);
        }
        JsonObject file = form.has("file") && form.get("file").isJsonObject() ? form.getAsJsonObject("file") : new JsonObject();
        String hash = file.has("etag") ? asString(file.get("etag")) : "";
        JsonObject record = new JsonObject();
        record.addProperty("key", form.has("key") ? asString(form.get("key")) : hash);
        record.addProperty("fname", file.has("filename") ? asString(file.get("filename")) : "");
        record.addProperty("fsize", file.has("size") ? file.get("size").getAsLong() : 0);
        record.addProperty("mimeType", file.has("contentType") ? asString(file.get("contentType")) : "application/octet-stream");
        record.addProperty("hash", hash);
        record.addProperty("id", asString(record.get("key")));
        addLocked(STORAGE, record);
        if (!policy.has("returnBody")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("hash", hash);
            answer.addProperty("key", asString(record.get("key")));
            return Answer.plain(200, answer);
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\((x:)?([A-Za-z_][A-Za-z0-9_]*)\\)")
                .matcher(substitute(asString(policy.get("returnBody"))));
        StringBuffer body = new StringBuffer();
        while (m.find()) {
            String name = m.group(2);
            String value;
            if (m.group(1) != null) {
                value = form.has("x:" + name) ? asString(form.get("x:" + name)) : "";
            } else if ("etag".equals(name)) {
                value = hash;
            } else if ("bucket".equals(name)) {
                value = policy.has("scope") ? asString(policy.get("scope")).split(":")[0] : "";
            } else {
                value = record.has(name) ? asString(record.get(name)) : "";
            }
            m.appendReplacement(body, java.util.regex.Matcher.quoteReplacement(value.replace("\\", "\\\\").replace("\"", "\\\"")));
        }
        m.appendTail(body);
        try {
            return Answer.plain(200, parse(body.toString()));
        } catch (JsonParseException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "returnBody is no JSON: " + body);
            return Answer.plain(400, error);
        }
    }

    // ------------------------------------------------------------------ the map's place service

    /**
     * The places of the map's place service (the AMap web service the search library asks, reached
     * through LocalNetwork): records in the service's own form ("id", "name", "type" as
     * "大类;中类;小类", "typecode", "address", "location" as "lng,lat", "pname", "cityname",
     * "adname", "citycode"), seeded as any collection.
     */
    public static final String PLACES = "v3/place";

    /**
     * The service's searches of the seeded places, answered in its own form ({"status":"1",
     * "count", "pois"}): {@code around} keeps those within "radius" metres (3000 unless given) of
     * "location", nearest first, with their "distance"; {@code text} those of "city" when
     * "citylimit" is true. Both keep the places whose name or address holds one of the
     * "|"-separated "keywords" and whose type holds one of the "types" (or whose typecode starts
     * with it), and page them by "offset" (page size, 20 unless given) and "page" (from 1).
     */
    private Answer placeSearchLocked(String search, Map<String, String> query, JsonElement body) {
        JsonObject fields = toObject(query);
        if (body != null && body.isJsonObject()) {
            merge(fields, body.getAsJsonObject());
        }
        String keywords = fields.has("keywords") ? asString(fields.get("keywords")) : "";
        String types = fields.has("types") ? asString(fields.get("types")) : "";
        double[] center = "around".equals(search) && fields.has("location")
                ? lngLat(asString(fields.get("location"))) : null;
        double radius = fields.has("radius") ? toInt(asString(fields.get("radius")), 3000) : 3000;
        String city = "text".equals(search) && fields.has("citylimit") && "true".equals(asString(fields.get("citylimit")))
                && fields.has("city") ? asString(fields.get("city")) : "";
        List<JsonObject> found = new ArrayList<>();
        Map<String, JsonObject> places = collections.get(PLACES);
        for (JsonObject place : places == null ? Collections.<JsonObject>emptyList() : places.values()) {
            String text = field(place, "name") + " " + field(place, "address");
            if (!anyOf(keywords, word -> text.contains(word))
                    || !anyOf(types, type -> field(place, "typecode").startsWith(type)
                    || java.util.Arrays.asList(field(place, "type").split(";")).contains(type))
                    || !city.isEmpty() && !city.equals(field(place, "citycode")) && !city.equals(field(place, "cityname"))
                    && !city.equals(field(place, "adcode"))) {
                continue;
            }
            JsonObject hit = place.deepCopy();
            if (center != null) {
                double[] at = lngLat(field(place, "location"));
                double metres = at == null ? Double.MAX_VALUE : metres(center, at);
                if (metres > radius) {
                    continue;
                }
                hit.addProperty("distance", String.valueOf(Math.round(metres)));
            }
            found.add(hit);
        }
        if (center != null) {
            found.sort((a, b) -> Long.compare(Long.parseLong(field(a, "distance")), Long.parseLong(field(b, "distance"))));
        }
        int size = Math.max(1, fields.has("offset") ? toInt(asString(fields.get("offset")), 20) : 20);
        int page = Math.max(1, fields.has("page") ? toInt(asString(fields.get("page")), 1) : 1);
        JsonArray pois = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            pois.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("info", "OK");
        answer.addProperty("infocode", "10000");
        answer.addProperty("count", String.valueOf(found.size()));
        answer.add("suggestion", parse("{\"keywords\":[],\"cities\":[]}"));
        answer.add("pois", pois);
        return Answer.plain(200, answer);
    }

    private static String field(JsonObject record, String name) {
        return record.has(name) ? asString(record.get(name)) : "";
    }

    /** True when the "|"-separated list is empty or one of its words fits. */
    private static boolean anyOf(String list, java.util.function.Predicate<String> fits) {
        boolean empty = true;
        for (String word : list.split("\\|")) {
            if (!word.trim().isEmpty()) {
                empty = false;
                if (fits.test(word.trim())) {
                    return true;
                }
            }
        }
        return empty;
    }

    /** "lng,lat" as {lng, lat}, or null. */
    private static double[] lngLat(String location) {
        String[] parts = location.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The great-circle distance of two {lng, lat} points in metres. */
    private static double metres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ------------------------------------------------------------------ action segments

    /** What an action segment does to the collection before it. */
    private enum Verb {
        ADD, MERGE, REMOVE, LIST, READ, MOVE;

        static Verb of(String segment) {
            switch (segment.toLowerCase()) {
                case "create":
                case "add":
                case "insert":
                    return ADD;
                case "update":
                case "edit":
                case "modify":
                    return MERGE;
                case "delete":
                case "remove":
                case "del":
                    return REMOVE;
                case "list":
                case "query":
                    return LIST;
                case "get":
                case "detail":
                    return READ;
                case "move":
                    return MOVE;
                default:
                    return null;
            }
        }

        /** Verbs that may name their record after them: {@code C/delete/ID}. */
        boolean takesRecord() {
            return this == MERGE || this == REMOVE || this == READ;
        }
    }

    /**
     * A path whose last segment is an action (C/create, C/update, C/ID/delete, C/list ...) or whose
     * segment before the last is an action on a record (C/delete/ID, C/get/ID): the action, the
     * collection C it acts on, and the record's id when the path names one.
     */
    private static final class Action {
        final Verb verb;
        final String collection;
        final String id;

        private Action(Verb verb, String collection, String id) {
            this.verb = verb;
            this.collection = collection;
            this.id = id;
        }

        static Action of(String path) {
            List<String> segments = new ArrayList<>(java.util.Arrays.asList(path.split("/")));
            if (segments.size() < 2) {
                return null;
            }
            Verb verb = Verb.of(segments.get(segments.size() - 1));
            String id = null;
            if (verb != null) {
                segments.remove(segments.size() - 1);
            } else if (segments.size() >= 3 && Verb.of(segments.get(segments.size() - 2)) != null
                    && Verb.of(segments.get(segments.size() - 2)).takesRecord()) {
                verb = Verb.of(segments.get(segments.size() - 2));
                id = segments.remove(segments.size() - 1);
                segments.remove(segments.size() - 1);
            } else {
                return null;
            }
            while (segments.size() > 1 && Verb.of(segments.get(segments.size() - 1)) != null) {
                segments.remove(segments.size() - 1);
            }
            return new Action(verb, String.join("/", segments), id);
        }
    }

    private boolean holdsLocked(String path) {
        return collections.containsKey(path) || resources.containsKey(path);
    }

    /**
     * Answers a path with an action segment: ADD (create, add, insert) adds the fields to the
     * collection as a POST to it does; MERGE (update, edit, modify) merges them into the record
     * (added when missing); REMOVE (delete, remove, del) removes the record; LIST (list, query)
     * answers the collection; READ (get, detail) the record, or what the path holds when no record
     * is named. The fields are the body, or the query when there is no body.
     */
    private Answer actLocked(Action action, String method, Map<String, String> query, JsonElement body) {
        JsonElement fields = body != null ? body : query.isEmpty() ? null : toObject(query);
        String collection = action.collection;
        String id = action.id;
        if (id == null && action.verb != Verb.ADD && action.verb != Verb.LIST) {
            // C/ID/update: the segment before the action is a record of the collection before it
            String parent = parentOf(collection);
            String last = lastSegment(collection);
            if (parent != null && (collections.containsKey(parent) && collections.get(parent).containsKey(last)
                    || last.matches("\\d+") && !holdsLocked(collection))) {
                collection = parent;
                id = last;
            }
        }
        if (id == null && action.verb != Verb.ADD && action.verb != Verb.LIST) {
            id = recordId(collection, fields);
        }
        switch (action.verb) {
            case ADD:
                return postLocked(collection, fields);
            case LIST:
                return getLocked(collection, pagingOf(query, fields));
            case READ:
                return id == null ? getLocked(collection, query) : recordLocked(collection, id);
            case MOVE:
                return moveLocked(collection, id, fields);
            case MERGE:
                JsonElement own = fields != null && fields.isJsonObject()
                        ? fields.getAsJsonObject().get(ownerField(collection).replaceFirst("Id$", "")) : null;
                if (id != null && own != null && own.isJsonObject()) {
                    // {"taskId": ID, "task": {...}} for ".../tasks": the record takes the named object's fields
                    fields = own;
                }
                if (id != null && fields != null && fields.isJsonObject() && !resources.containsKey(collection)) {
                    return putRecordLocked(collection, id, fields.getAsJsonObject());
                }
                if (resources.containsKey(collection) && resources.get(collection).isJsonObject()
                        && fields != null && fields.isJsonObject()) {
                    merge(resources.get(collection).getAsJsonObject(), fields.getAsJsonObject());
                    return Answer.ok(resources.get(collection));
                }
                return Answer.ok(fields == null ? new JsonObject() : fields);
            case REMOVE:
            default:
                JsonObject removed = id == null || !collections.containsKey(collection) ? null
                        : collections.get(collection).remove(id);
                if (removed != null && lists.containsKey(collection)) {
                    // the records that its "$(id)" lists hold go with it (a column's tasks)
                    String named = idOf(removed);
                    for (Map.Entry<String, JsonElement> e : lists.get(collection).entrySet()) {
                        String[] parts = e.getValue().getAsString().split("[?=]", 3);
                        if (parts.length == 3 && parts[2].contains("$(id)") && collections.containsKey(parts[0])) {
                            collections.get(parts[0]).values().removeIf(r -> parts[2].replace("$(id)", named).equals(asString(r.get(parts[1]))));
                        }
                    }
                }
                return Answer.ok(removed == null ? new JsonObject() : removed);
        }
    }

    /**
     * C/move, as the seed's "moves" names for C: the record that the fields name takes the fields' values
     * that "set" names ({record field: fields' field}) and its place before the record that the fields'
     * "before" names, or after the one that their "after" names (last or first when none is, as -1),
     * among those of its owner (a nested C's); with "order", C is ordered by that field, a record is
     * named by it, and it is numbered 1, 2, ... in the new order. A missing record is answered with
     * the fields.
     */
    private Answer moveLocked(String collection, String id, JsonElement fields) {
        Map<String, JsonObject> records = collections.get(collection);
        JsonObject record = records == null || id == null ? null : records.get(id);
        if (record == null || !fields.isJsonObject()) {
            // nothing to place, as a removal of a missing record
            return Answer.ok(fields == null ? new JsonObject() : fields);
        }
        JsonObject how = moves.get(collection);
        JsonObject body = fields.getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : (how.has("set") ? how.getAsJsonObject("set") : new JsonObject()).entrySet()) {
            if (body.has(e.getValue().getAsString())) {
                record.add(e.getKey(), body.get(e.getValue().getAsString()).deepCopy());
            }
        }
        String order = how.has("order") ? how.get("order").getAsString() : null;
        String owner = nested.containsKey(collection) ? ownerField(parentOf(collection)) : null;
        boolean after = how.has("after");
        String named = asString(body.get(how.get(after ? "after" : "before").getAsString()));
        List<String> keys = new ArrayList<>(records.keySet());
        if (order != null) {
            keys.sort(java.util.Comparator.comparingInt(k -> toInt(asString(records.get(k).get(order)), 0)));
        }
        keys.remove(id);
        int at = after ? 0 : keys.size();
        for (int i = 0; i < keys.size(); i++) {
            JsonObject other = records.get(keys.get(i));
            if ((owner == null || asString(other.get(owner)).equals(asString(record.get(owner))))
                    && named.equals(asString(order != null ? other.get(order) : other.get("id")))) {
                at = after ? i + 1 : i;
            }
        }
        keys.add(at, id);
        Map<String, JsonObject> was = new LinkedHashMap<>(records);
        records.clear();
        for (int i = 0; i < keys.size(); i++) {
            records.put(keys.get(i), was.get(keys.get(i)));
            if (order != null) {
                was.get(keys.get(i)).addProperty(order, i + 1);
            }
        }
        return Answer.ok(record);
    }

    /**
     * A record of a path (null: the path itself) with, as the seed's "lists" name for the path
     * ({field: "COLLECTION?FIELD=VALUE"}), each field it lacks: the records of COLLECTION whose FIELD
     * is VALUE ("$(id)": the record's id; nothing: a field missing or empty), or all of them.
     */
    private JsonObject withListsLocked(String path, JsonObject record) {
        if (!lists.containsKey(path)) {
            return record;
        }
        JsonObject copy = record == null ? new JsonObject() : record.deepCopy();
        for (Map.Entry<String, JsonElement> e : lists.get(path).entrySet()) {
            String[] parts = e.getValue().getAsString().split("[?=]", 3);
            JsonArray listed = new JsonArray();
            for (JsonObject other : collections.getOrDefault(parts[0], Collections.emptyMap()).values()) {
                if (parts.length < 3 || parts[2].replace("$(id)", record == null ? "" : idOf(record)).equals(asString(other.get(parts[1])))) {
                    listed.add(withListsLocked(parts[0], other));
                }
            }
            if (!copy.has(e.getKey())) {
                copy.add(e.getKey(), listed);
            }
        }
        return copy;
    }

    /** The query, with the offset and limit a body carries (a list asked for by POST). */
    private static Map<String, String> pagingOf(Map<String, String> query, JsonElement fields) {
        Map<String, String> paging = new LinkedHashMap<>(query);
        if (fields != null && fields.isJsonObject()) {
            for (String key : new String[]{"offset", "limit"}) {
                JsonElement value = fields.getAsJsonObject().get(key);
                if (value != null && value.isJsonPrimitive()) {
                    paging.put(key, asString(value));
                }
            }
        }
        return paging;
    }

    /**
     * The id of the record that fields name in a collection: the field named after the collection
     * ("taskId" for ".../tasks", "projectId" for ".../projects"), else "id"; null when neither.
     */
    private static String recordId(String collection, JsonElement fields) {
        if (fields == null || !fields.isJsonObject()) {
            return null;
        }
        JsonObject object = fields.getAsJsonObject();
        for (String key : new String[]{ownerField(collection), "id"}) {
            if (object.has(key) && object.get(key).isJsonPrimitive() && !asString(object.get(key)).isEmpty()) {
                return asString(object.get(key));
            }
        }
        return null;
    }

    /** The field that names a record of a collection: "taskId" for ".../tasks", "projectId" for ".../projects". */
    private static String ownerField(String collection) {
        String name = lastSegment(collection);
        if (name.endsWith("ies")) {
            name = name.substring(0, name.length() - 3) + "y";
        } else if (name.endsWith("s") && name.length() > 1) {
            name = name.substring(0, name.length() - 1);
        }
        return name + "Id";
    }

    /** For C/ID/S where the seed names C/S "nested": {C/S, ID}; else null. */
    private String[] ownedListOf(String path) {
        String parent = parentOf(path);
        String owner = parent == null ? null : parentOf(parent);
        String collection = owner + "/" + lastSegment(path);
        return owner != null && nested.containsKey(collection) ? new String[]{collection, lastSegment(parent)} : null;
    }

    private void setLocked(String path, JsonElement value) {
        collections.remove(path);
        plainArrays.remove(path);
        listFields.remove(path);
        resources.remove(path);
        if (value.isJsonArray()) {
            plainArrays.put(path, true);
            collections.put(path, new LinkedHashMap<String, JsonObject>());
            for (JsonElement record : value.getAsJsonArray()) {
                addLocked(path, record.getAsJsonObject());
            }
        } else if (value.isJsonObject() && value.getAsJsonObject().has("items")
                && value.getAsJsonObject().get("items").isJsonArray()) {
            collections.put(path, new LinkedHashMap<String, JsonObject>());
            for (JsonElement record : value.getAsJsonObject().getAsJsonArray("items")) {
                addLocked(path, record.getAsJsonObject());
            }
            JsonObject fields = value.getAsJsonObject().deepCopy();
            fields.remove("items");
            fields.remove("total");
            if (fields.size() > 0) {
                listFields.put(path, fields);
            }
        } else {
            resources.put(path, value);
        }
    }

    private JsonObject addLocked(String path, JsonObject record) {
        Map<String, JsonObject> records = collections.computeIfAbsent(path, k -> new LinkedHashMap<>());
        resources.remove(path);
        String id = record.has("id") && !record.get("id").isJsonNull() ? asString(record.get("id")) : "";
        if (id.isEmpty()) {
            long next;
            do {
                next = nextId++;
            } while (records.containsKey(String.valueOf(next)));
            id = String.valueOf(next);
            record.addProperty("id", next);
        }
        records.put(id, record);
        return record;
    }

    // ------------------------------------------------------------------ helpers

    private String substitute(String text) {
        synchronized (lock) {
            for (Map.Entry<String, String> v : variables.entrySet()) {
                text = text.replace("{{" + v.getKey() + "}}", v.getValue());
            }
        }
        return text;
    }

    static String normalize(String path) {
        if (path == null) {
            return "";
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        try {
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            // kept as it came
        }
        path = path.replaceAll("/+", "/");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : null;
    }

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String idOf(JsonObject record) {
        return asString(record.get("id"));
    }

    private static JsonElement idValue(String id) {
        return id.matches("-?\\d{1,18}") ? new JsonPrimitive(Long.parseLong(id)) : new JsonPrimitive(id);
    }

    private static String asString(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                    return String.valueOf((long) d);
                }
            }
            return p.getAsString();
        }
        return e.toString();
    }

    private static boolean sameValue(JsonElement a, JsonElement b) {
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            return asString(a).equals(asString(b));
        }
        return a.equals(b);
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }

    private static JsonObject toObject(Map<String, String> fields) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(decode(key), decode(value));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** JSON as it is; form fields as an object of strings; multipart fields too, files as their name and size. */
    private static JsonElement parseBody(String contentType, byte[] raw) {
        if (raw.length == 0) {
            return null;
        }
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return toObject(parseQuery(new String(raw, StandardCharsets.UTF_8)));
        }
        if (type.startsWith("multipart/")) {
            return parseMultipart(contentType, raw);
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return parse(text);
        } catch (JsonParseException e) {
            return new JsonPrimitive(text);
        }
    }

    private static JsonElement parseMultipart(String contentType, byte[] raw) {
        JsonObject fields = new JsonObject();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParam(headers, "name");
            if (name == null) {
                continue;
            }
            String filename = headerParam(headers, "filename");
            if (filename != null) {
                JsonObject file = new JsonObject();
                // the header's bytes are the client's UTF-8, as the fields' are
                file.addProperty("filename", new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                file.addProperty("size", content.length());
                java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)")
                        .matcher(headers);
                if (type.find()) {
                    file.addProperty("contentType", type.group(1).trim());
                }
                file.addProperty("etag", etag(content.getBytes(StandardCharsets.ISO_8859_1)));
                fields.add(name, file);
            } else {
                fields.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The storage service's hash of a small file: 0x16 and the SHA-1 of the content, URL-safe Base64. */
    private static String etag(byte[] content) {
        try {
            byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(content);
            byte[] tagged = new byte[sha1.length + 1];
            tagged[0] = 0x16;
            System.arraycopy(sha1, 0, tagged, 1, sha1.length);
            return java.util.Base64.getUrlEncoder().encodeToString(tagged);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
