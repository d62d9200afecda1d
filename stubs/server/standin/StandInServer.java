/*
 * Stand-in for the company's REST workflow server (the hosts under /workflow/ and /workflow/eprofil/),
 * which can't be had here. An HTTPS server on 127.0.0.1:443 that keeps its records in memory,
 * seeded from stubs/data/*.json, and answers each path through the route table in
 * stubs/data/routes.json: path -> family (handler) + collection + body keys. Answers are the
 * server's GeneralResponse envelope {hasError, message, data, rowCount}, data being a string holding
 * the JSON the app parses a second time; /workflow/docs, /workflow/productimage and
 * /workflow/hubmedia answer the stored bytes.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final Gson GSON = new Gson();
    private static final Locale TR = new Locale("tr", "TR");
    private static HttpsServer server;
    /** collection name -> records; keys starting with "_" are the server's own and never sent */
    private static final Map<String, List<JsonObject>> DB = new LinkedHashMap<>();
    private static JsonObject routes;
    private static final AtomicLong IDS = new AtomicLong(9000);

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Path dir = stubsDir();
            load(dir.resolve("data"));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(dir.resolve("server/server.p12").toFile())) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server on https://127.0.0.1:443 (" + routes.size() + " paths)");
        Thread.currentThread().join(); // its threads are daemons, so that tests' JVMs can end
    }

    /** stubs/ folder: -Dstandin.dir, else ./stubs from the working directory or above. */
    private static Path stubsDir() {
        String p = System.getProperty("standin.dir");
        if (p != null) {
            return Paths.get(p);
        }
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.isDirectory(d.resolve("stubs/data"))) {
                return d.resolve("stubs");
            }
        }
        throw new IllegalStateException("stubs/data not found");
    }

    private static void load(Path data) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(data, "*.json")) {
            for (Path f : files) {
                try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject(); // lenient: "//" comments allowed
                    if (f.getFileName().toString().equals("routes.json")) {
                        routes = o;
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                        List<JsonObject> list = DB.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
                        for (JsonElement rec : e.getValue().getAsJsonArray()) {
                            list.add(rec.getAsJsonObject());
                        }
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- request handling

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/workflow/(eprofil/)?", "");
            byte[] raw = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = new JsonObject();
            List<JsonObject> files = new ArrayList<>();
            if (ctype != null && ctype.startsWith("multipart/")) {
                multipart(raw, ctype, body, files);
            } else if (raw.length > 0) {
                JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    body = e.getAsJsonObject();
                }
            }
            if (ex.getRequestURI().getQuery() != null) {
                for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] p = kv.split("=", 2);
                    body.addProperty(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            }
            JsonObject route = routes.has(path) ? routes.getAsJsonObject(path) : null;
            if (route == null) {
                send(ex, 404, envelope(true, "Bilinmeyen servis: " + path, null, null));
                return;
            }
            for (JsonElement k : arr(route, "req")) {
                if (str(body, k.getAsString()).isEmpty()) {
                    send(ex, 200, envelope(true, "Eksik parametre: " + k.getAsString(), null, null));
                    return;
                }
            }
            synchronized (DB) {
                answer(ex, route, body, files);
            }
        } catch (Exception e) {
            send(ex, 500, envelope(true, "Sunucu hatası: " + e, null, null));
        } finally {
            ex.close();
        }
    }

    private static void answer(HttpExchange ex, JsonObject r, JsonObject body, List<JsonObject> files) throws IOException {
        String family = r.get("f").getAsString();
        List<JsonObject> coll = r.has("c") ? DB.computeIfAbsent(r.get("c").getAsString(), k -> new ArrayList<>()) : null;
        switch (family) {
            case "login": {
                for (JsonObject u : DB.get("users")) {
                    if (str(u, "_userName").equalsIgnoreCase(str(body, "userName").trim())
                            && str(u, "_password").equals(str(body, "password"))) {
                        u.addProperty("_notifyId", str(body, "notifyId"));
                        ok(ex, GSON.toJson(out(u, body)), null);
                        return;
                    }
                }
                send(ex, 200, envelope(true, "Kullanıcı adı veya şifre hatalı.", null, null));
                return;
            }
            case "user": { // a path that names a user: it must exist
                JsonObject u = find(DB.get("users"), r.get("by").getAsString(), str(body, r.get("key").getAsString()));
                if (u == null || (r.has("errIf") && cond(u, r.get("errIf").getAsString(), body))) {
                    send(ex, 200, envelope(true, r.get("msg").getAsString(), null, null));
                } else {
                    ok(ex, r.has("value") ? r.get("value").getAsString() : "1", null);
                }
                return;
            }
            case "list": {
                List<JsonObject> rows = select(coll, r, body);
                int total = rows.size();
                if (r.has("one")) {
                    ok(ex, rows.isEmpty() ? "" : GSON.toJson(out(rows.get(0), body, r)), null);
                    return;
                }
                if (body.has("first") && body.has("last") && !r.has("nopage")) {
                    int first = Math.max(0, Math.min(total, (int) num(body, "first")));
                    int last = Math.max(first, Math.min(total, (int) num(body, "last")));
                    rows = rows.subList(first, last);
                }
                JsonArray a = new JsonArray();
                for (JsonObject o : rows) {
                    a.add(out(o, body, r));
                }
                ok(ex, GSON.toJson(a), total);
                return;
            }
            case "detail": {
                String[] id = r.get("id").getAsString().split(":");
                JsonObject o = find(coll, id[1], str(body, id[0]));
                if (o == null) {
                    send(ex, 200, envelope(true, "Kayıt bulunamadı.", null, null));
                    return;
                }
                JsonObject rec = out(o, body, r);
                if (r.has("as")) { // a holder: the record under one key and lookup lists beside it
                    JsonObject h = new JsonObject();
                    h.add(r.get("as").getAsString(), rec);
                    embed(h, r.getAsJsonObject("holder"), body, o);
                    rec = h;
                }
                ok(ex, GSON.toJson(rec), null);
                return;
            }
            case "compose": { // an object built from several collections (dropdown lists, boxes)
                JsonObject h = new JsonObject();
                embed(h, r.getAsJsonObject("holder"), body, null);
                ok(ex, GSON.toJson(h), null);
                return;
            }
            case "count": { // parts joined: each part counts the records matching its conditions
                List<String> parts = new ArrayList<>();
                for (JsonElement p : arr(r, "parts")) {
                    String[] cp = p.getAsString().split("\\|", 2);
                    List<JsonObject> rows = select(DB.getOrDefault(cp[0], new ArrayList<>()), r, body);
                    int n = 0;
                    for (JsonObject o : rows) {
                        if (cp.length < 2 || cond(o, cp[1], body)) {
                            n++;
                        }
                    }
                    parts.add(String.valueOf(n));
                }
                ok(ex, String.join(r.has("sep") ? r.get("sep").getAsString() : "-", parts), null);
                return;
            }
            case "approvalcounts":
            case "detailcounts": {
                JsonArray a = new JsonArray();
                for (JsonObject t : DB.get("approvalTypes")) {
                    if (family.equals("detailcounts") && !str(t, "code").equals(str(body, "type"))) {
                        continue;
                    }
                    int open = 0, done = 0;
                    for (JsonObject o : DB.getOrDefault(str(t, "_c"), new ArrayList<>())) {
                        if (!match(o, "_user", str(body, "userId"))) {
                            continue;
                        }
                        if (str(o, "_state").equals(str(t, "_open"))) {
                            open++;
                        } else {
                            done++;
                        }
                    }
                    if (family.equals("detailcounts")) {
                        JsonObject d = new JsonObject();
                        d.addProperty("total", String.valueOf(open + done));
                        d.addProperty("accepted", String.valueOf(done));
                        d.addProperty("opened", String.valueOf(open));
                        ok(ex, GSON.toJson(d), null);
                        return;
                    }
                    JsonObject g = new JsonObject();
                    g.addProperty("code", str(t, "code"));
                    g.addProperty("name", str(t, "name"));
                    g.addProperty("id", String.valueOf(open));
                    g.addProperty("count", String.valueOf(open));
                    a.add(g);
                }
                if (family.equals("detailcounts")) {
                    send(ex, 200, envelope(true, "Bilinmeyen onay tipi: " + str(body, "type"), null, null));
                    return;
                }
                ok(ex, GSON.toJson(a), a.size());
                return;
            }
            case "op": { // one path saving or deleting by an operation code
                String op = str(body, r.get("op").getAsString());
                for (JsonElement d : arr(r, "del")) {
                    if (d.getAsString().equals(op)) {
                        delete(ex, coll, r, body);
                        return;
                    }
                }
                save(ex, coll, r, body, files);
                return;
            }
            case "save":
                save(ex, coll, r, body, files);
                return;
            case "delete":
                delete(ex, coll, r, body);
                return;
            case "approve": {
                String[] id = r.get("id").getAsString().split(":");
                JsonObject o = find(coll, id[1], str(body, id[0]));
                if (o == null) {
                    send(ex, 200, envelope(true, "Onay kaydı bulunamadı.", null, null));
                    return;
                }
                apply(o, r.getAsJsonObject("set"), body, str(o, id[1]));
                ok(ex, "1", null);
                return;
            }
            case "file": { // stored bytes: the first body key of "by" that the body holds picks the record
                for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("by").entrySet()) {
                    if (!str(body, e.getKey()).isEmpty()) {
                        JsonObject f = find(coll, e.getValue().getAsString(), str(body, e.getKey()));
                        if (f == null && r.has("fallback") && str(body, r.get("fallback").getAsString()).length() > 0) {
                            f = find(coll, "template", str(body, r.get("fallback").getAsString()));
                        }
                        if (f != null) {
                            byte[] bytes = Base64.getDecoder().decode(str(f, "b64"));
                            ex.getResponseHeaders().set("Content-Type", str(f, "mimeType"));
                            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + str(f, "fileName") + "\"");
                            ex.sendResponseHeaders(200, bytes.length);
                            try (OutputStream os = ex.getResponseBody()) {
                                os.write(bytes);
                            }
                            return;
                        }
                        break;
                    }
                }
                send(ex, 404, envelope(true, "Belge bulunamadı.", null, null));
                return;
            }
            default:
                send(ex, 500, envelope(true, "Bilinmeyen aile: " + family, null, null));
        }
    }

    /** Stores the body's model (or a record built from "set") under a new or its given id; answers the id. */
    private static void save(HttpExchange ex, List<JsonObject> coll, JsonObject r, JsonObject body, List<JsonObject> files) throws IOException {
        String idField = r.has("idf") ? r.get("idf").getAsString() : "id";
        JsonObject rec = new JsonObject();
        if (r.has("model")) {
            JsonElement m = body.get(r.get("model").getAsString());
            if (m == null || m.isJsonNull()) {
                send(ex, 200, envelope(true, "Eksik parametre: " + r.get("model").getAsString(), null, null));
                return;
            }
            rec = (m.isJsonPrimitive() ? JsonParser.parseString(m.getAsString()) : m).getAsJsonObject();
        }
        String id = get(rec, idField) == null ? "" : str(rec, idField);
        if (r.has("id")) { // the body names the record to update
            String[] k = r.get("id").getAsString().split(":");
            if (!str(body, k[0]).isEmpty() && !str(body, k[0]).equals("0")) {
                id = str(body, k[0]);
            }
        }
        JsonObject old = id.isEmpty() || id.equals("0") || id.equals("-1") ? null : find(coll, idField, id);
        if (old == null && r.has("mustExist")) {
            send(ex, 200, envelope(true, "Kayıt bulunamadı.", null, null));
            return;
        }
        if (old == null && (id.isEmpty() || id.equals("0") || id.equals("-1"))) {
            id = String.valueOf(IDS.incrementAndGet());
        }
        for (JsonObject f : files) { // uploaded files are kept as stored documents
            String fid = String.valueOf(IDS.incrementAndGet());
            f.addProperty("id", fid);
            f.addProperty("_ref", id);
            DB.computeIfAbsent("files", k -> new ArrayList<>()).add(f);
            body.addProperty("fileId", fid);
            if (!body.has("fileName")) {
                body.addProperty("fileName", str(f, "fileName"));
            }
        }
        if (old != null && !r.has("model")) {
            rec = old;
        } else if (old != null) { // keep the server's own keys of the stored record
            for (Map.Entry<String, JsonElement> e : old.entrySet()) {
                if (e.getKey().startsWith("_") && !rec.has(e.getKey())) {
                    rec.add(e.getKey(), e.getValue());
                }
            }
            coll.set(coll.indexOf(old), rec);
        } else {
            rec.addProperty("_user", str(body, "userId"));
            coll.add(0, rec);
        }
        put(rec, idField, new JsonPrimitive(id));
        apply(rec, r.getAsJsonObject("set"), body, id);
        ok(ex, r.has("answer") ? GSON.toJson(out(rec, body, r)) : id, null);
    }

    private static void delete(HttpExchange ex, List<JsonObject> coll, JsonObject r, JsonObject body) throws IOException {
        String[] id = r.get("id").getAsString().split(":");
        JsonObject o = find(coll, id[1], str(body, id[0]));
        if (o == null) {
            send(ex, 200, envelope(true, "Kayıt bulunamadı.", null, null));
            return;
        }
        coll.remove(o);
        ok(ex, "1", null);
    }

    // ---------------------------------------------------------------- selection

    /**
     * Records matching the route's filters: "by" {bodyKey: field} equality (a blank body value or
     * one listed in "any" matches all; a server key "_x" the record lacks matches too), "q"
     * {bodyKey: [fields]} text search, "from"/"to" {bodyKey: dateField} day ranges, "where" fixed
     * conditions.
     */
    private static List<JsonObject> select(List<JsonObject> coll, JsonObject r, JsonObject body) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : coll) {
            if (accept(o, r, body)) {
                rows.add(o);
            }
        }
        return rows;
    }

    private static boolean accept(JsonObject o, JsonObject r, JsonObject body) {
        if (r.has("where") && !cond(o, r.get("where").getAsString(), body)) {
            return false;
        }
        if (r.has("by")) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("by").entrySet()) {
                String v = str(body, e.getKey());
                if (v.isEmpty() || isAny(r, v)) {
                    continue;
                }
                if (!match(o, e.getValue().getAsString(), v)) {
                    return false;
                }
            }
        }
        if (r.has("q")) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("q").entrySet()) {
                String v = str(body, e.getKey()).trim().toLowerCase(TR);
                if (v.isEmpty()) {
                    continue;
                }
                boolean hit = false;
                for (JsonElement f : e.getValue().getAsJsonArray()) {
                    JsonElement x = get(o, f.getAsString());
                    hit |= x != null && x.toString().toLowerCase(TR).contains(v);
                }
                if (!hit) {
                    return false;
                }
            }
        }
        for (String side : new String[]{"from", "to"}) {
            if (!r.has(side)) {
                continue;
            }
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject(side).entrySet()) {
                String d = day(str(body, e.getKey()));
                String have = day(str(o, e.getValue().getAsString()));
                if (d.isEmpty() || have.isEmpty()) {
                    continue;
                }
                if (side.equals("from") ? have.compareTo(d) < 0 : have.compareTo(d) > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isAny(JsonObject r, String v) {
        for (JsonElement a : arr(r, "any")) {
            if (a.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    /** A field equals a value; a record's server key "_x" may hold a list (any member matches). */
    private static boolean match(JsonObject o, String field, String v) {
        JsonElement x = get(o, field);
        if (x == null || x.isJsonNull()) {
            return field.startsWith("_");
        }
        if (x.isJsonArray()) {
            for (JsonElement e : x.getAsJsonArray()) {
                if (e.getAsString().equals(v)) {
                    return true;
                }
            }
            return false;
        }
        if (x.isJsonObject()) {
            return str(x.getAsJsonObject(), "id").equals(v) || str(x.getAsJsonObject(), "code").equals(v);
        }
        return x.getAsString().equalsIgnoreCase(v);
    }

    /** "a=1,b=$key,c!=2" : every condition holds ($key takes the body's value). */
    private static boolean cond(JsonObject o, String spec, JsonObject body) {
        for (String c : spec.split(",")) {
            boolean not = c.contains("!=");
            String[] kv = c.split("!?=", 2);
            String v = kv[1].startsWith("$") ? str(body, kv[1].substring(1)) : kv[1];
            if (v.equals("today")) {
                v = day(now());
            }
            String have = kv[0].endsWith("@day") ? day(str(o, kv[0].substring(0, kv[0].length() - 4))) : str(o, kv[0]);
            if (have.equals(v) == not) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject find(List<JsonObject> coll, String field, String v) {
        if (coll == null || v.isEmpty()) {
            return null;
        }
        for (JsonObject o : coll) {
            JsonElement x = get(o, field);
            if (x != null && x.isJsonPrimitive() && x.getAsString().equals(v)) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- building answers

    /** A copy without the server's own keys, with the route's "embed" lists filled in. */
    private static JsonObject out(JsonObject o, JsonObject body, JsonObject... r) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().isJsonObject() ? out(e.getValue().getAsJsonObject(), body) : e.getValue().deepCopy());
            }
        }
        if (r.length > 0 && r[0].has("embed")) {
            embed(c, r[0].getAsJsonObject("embed"), body, o);
        }
        return c;
    }

    /**
     * Fills keys of h from collections: "coll" (all), "coll?field=$key" (body value),
     * "coll?field=#field" (the record's own value), "coll#first" (one object, not a list).
     */
    private static void embed(JsonObject h, JsonObject spec, JsonObject body, JsonObject rec) {
        if (spec == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : spec.entrySet()) {
            String s = e.getValue().getAsString();
            boolean one = s.endsWith("#first");
            s = one ? s.substring(0, s.length() - 6) : s;
            String[] cq = s.split("\\?", 2);
            JsonArray a = new JsonArray();
            for (JsonObject o : DB.getOrDefault(cq[0], new ArrayList<>())) {
                if (cq.length == 1 || cond(o, resolve(cq[1], rec), body)) {
                    a.add(out(o, body));
                }
            }
            if (one) {
                h.add(e.getKey(), a.size() == 0 ? JsonNull.INSTANCE : a.get(0));
            } else {
                h.add(e.getKey(), a);
            }
        }
    }

    /** Puts the parent record's values in place of its "#field" names. */
    private static String resolve(String spec, JsonObject rec) {
        Matcher m = Pattern.compile("#([\\w.]+)").matcher(spec);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(rec == null ? "" : str(rec, m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Sets fields: "$key" takes the body's value, "$id" the record's id, "$now" the time, "$file" the uploaded file's id. */
    private static void apply(JsonObject rec, JsonObject set, JsonObject body, String id) {
        if (set == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : set.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("$")) {
                String k = v.getAsString().substring(1);
                if (k.equals("id")) {
                    v = new JsonPrimitive(id);
                } else if (k.equals("now")) {
                    v = new JsonPrimitive(now());
                } else if (k.equals("file")) {
                    v = new JsonPrimitive(str(body, "fileId"));
                } else if (!body.has(k)) {
                    continue;
                } else {
                    v = body.get(k);
                    if (v.isJsonPrimitive() && (v.getAsString().startsWith("{") || v.getAsString().startsWith("["))) {
                        v = JsonParser.parseString(v.getAsString()); // a model sent as a JSON string
                    }
                }
            }
            put(rec, e.getKey(), v.deepCopy());
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonElement get(JsonObject o, String path) {
        JsonElement cur = o;
        for (String p : path.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) {
                return null;
            }
            cur = cur.getAsJsonObject().get(p);
        }
        return cur;
    }

    private static void put(JsonObject o, String path, JsonElement v) {
        String[] p = path.split("\\.");
        JsonObject cur = o;
        for (int i = 0; i < p.length - 1; i++) {
            if (!cur.has(p[i]) || !cur.get(p[i]).isJsonObject()) {
                cur.add(p[i], new JsonObject());
            }
            cur = cur.getAsJsonObject(p[i]);
        }
        cur.add(p[p.length - 1], v);
    }

    private static String str(JsonObject o, String path) {
        JsonElement e = get(o, path);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A date in the app's or the data's forms as yyyy-MM-dd ("" when none). */
    private static String day(String s) {
        s = s.trim();
        Matcher m = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})").matcher(s);
        if (m.find()) {
            return m.group(1) + "-" + m.group(2) + "-" + m.group(3);
        }
        m = Pattern.compile("^(\\d{1,2})[./-](\\d{1,2})[./-](\\d{4})").matcher(s);
        if (m.find()) {
            return String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        }
        return "";
    }

    private static String envelope(boolean error, String message, String data, Integer rowCount) {
        JsonObject o = new JsonObject();
        o.addProperty("hasError", error);
        o.addProperty("message", message);
        o.addProperty("data", data);
        o.addProperty("rowCount", rowCount);
        return GSON.toJson(o);
    }

    private static void ok(HttpExchange ex, String data, Integer rowCount) throws IOException {
        send(ex, 200, envelope(false, "İşlem başarılı.", data, rowCount));
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** multipart/form-data: text parts become body keys, file parts stored files. */
    private static void multipart(byte[] raw, String ctype, JsonObject body, List<JsonObject> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!bm.find()) {
            return;
        }
        String all = new String(raw, StandardCharsets.ISO_8859_1); // byte-preserving
        Iterator<String> parts = java.util.Arrays.asList(all.split("--" + Pattern.quote(bm.group(1)))).iterator();
        while (parts.hasNext()) {
            String p = parts.next();
            int sep = p.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = p.substring(0, sep);
            String content = p.substring(sep + 4, p.endsWith("\r\n") ? p.length() - 2 : p.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                JsonObject f = new JsonObject();
                f.addProperty("fileName", file.group(1));
                f.addProperty("mimeType", type.find() ? type.group(1) : "application/octet-stream");
                f.addProperty("b64", Base64.getEncoder().encodeToString(bytes));
                files.add(f);
            } else {
                body.addProperty(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
