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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {

    private static final Gson GSON = new Gson();
    private static final Locale TR = new Locale("tr", "TR");
    private static boolean started;
    /** The loopback address the hosts file points the code's hosts at (-Dstandin.address; 127.0.0.1 by default). */
    private static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");
    /** collection name -> records; keys starting with "_" are the server's own and never sent */
    private static final Map<String, List<JsonObject>> DB = new LinkedHashMap<>();
    private static JsonObject routes;
    private static final AtomicLong IDS = new AtomicLong(9000);
    /** The self-service and CRM records dated around one day (stubs/data/selfservice.json, crm.json), and that day. */
    private static final List<String> DATED = java.util.Arrays.asList("meetings", "tasks", "inOutLogs", "vehicleTracks", "activities", "opportunities", "offers", "orders");
    private static final java.time.LocalDate WRITTEN = java.time.LocalDate.parse("2026-12-15");

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            Path dir = stubsDir();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(dir.resolve("server/server.p12").toFile())) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = null;
            for (int tries = 1; s == null; tries++) {
                try {
                    s = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
                } catch (BindException busy) { // another JVM's stand-in (tests run side by side) holds the port
                    if (tries % 10 == 0 && answers(ks)) {
                        System.err.println("stand-in: port 443 is held by another stand-in; this JVM uses it");
                        started = true;
                        return;
                    }
                    if (tries > 60) {
                        throw busy;
                    }
                    Thread.sleep(500);
                }
            }
            load(dir.resolve("data"));
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInServer::handle);
            // one request at a time, in the order they come: the records in memory change one answer at a time
            s.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(s::start); // its dispatcher thread is a daemon like its parent, so tests' JVMs can end
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start (port 443 taken?): " + e, e);
        }
    }

    /** Whether what holds port 443 is a stand-in: it answers a login without keys with the envelope. */
    private static boolean answers(KeyStore ks) {
        try {
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("server", ks.getCertificate("server"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + ADDRESS + "/workflow/eprofil/login").openConnection();
            c.setSSLSocketFactory(client.getSocketFactory());
            c.setHostnameVerifier((host, session) -> true);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.setDoOutput(true);
            c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
            return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8).contains("\"hasError\":true");
        } catch (Exception e) {
            return false;
        }
    }

    /** A test's own change of a stored setting: the field takes the value on every record of the collection. */
    public static void set(String collection, String field, String value) {
        start();
        synchronized (DB) {
            for (JsonObject o : DB.getOrDefault(collection, new ArrayList<>())) {
                o.addProperty(field, value);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server on https://127.0.0.1:443" + (routes == null ? " (another one already serves)" : " (" + routes.size() + " paths)"));
        Thread.currentThread().join(); // the server's threads are daemons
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
                        if (DATED.contains(e.getKey())) { // these records follow today: the day they were written for becomes today
                            for (JsonObject a : list) {
                                shift(a, java.time.temporal.ChronoUnit.DAYS.between(WRITTEN, java.time.LocalDate.now()));
                            }
                        }
                        if (e.getKey().equals("users")) { // birthdays follow today: the year's last one falls on today, the others move with it
                            JsonObject last = null;
                            for (JsonObject u : list) {
                                last = u.has("birthDate") && (last == null || str(u, "birthDate").substring(5, 10).compareTo(str(last, "birthDate").substring(5, 10)) > 0) ? u : last;
                            }
                            java.time.LocalDate b = java.time.LocalDate.parse(str(last, "birthDate").substring(0, 10));
                            long days = java.time.temporal.ChronoUnit.DAYS.between(b, java.time.LocalDate.now(java.time.ZoneOffset.UTC).withYear(b.getYear()));
                            for (JsonObject u : list) {
                                if (u.has("birthDate")) {
                                    u.addProperty("birthDate", java.time.LocalDate.parse(str(u, "birthDate").substring(0, 10)).plusDays(days) + str(u, "birthDate").substring(10));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Moves every date of the record, its lists' and objects' too, by days. */
    private static void shift(JsonObject o, long days) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            for (JsonElement x : v.isJsonArray() ? v.getAsJsonArray() : new JsonArray()) {
                if (x.isJsonObject()) {
                    shift(x.getAsJsonObject(), days);
                }
            }
            if (v.isJsonObject()) {
                shift(v.getAsJsonObject(), days);
            } else if (v.isJsonPrimitive() && v.getAsString().matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                e.setValue(new JsonPrimitive(java.time.LocalDate.parse(v.getAsString().substring(0, 10)).plusDays(days) + v.getAsString().substring(10)));
            }
        }
    }

    // ---------------------------------------------------------------- request handling

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // a test may ask for a network's delay (ms) so that a screen draws before it is answered
            long latency = Long.getLong("standin.latencyMs", 0);
            if (latency > 0) {
                Thread.sleep(latency);
            }
            String path = ex.getRequestURI().getPath().replaceFirst("^/workflow/(eprofil/)?", "");
            byte[] raw = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = new JsonObject();
            List<JsonObject> files = new ArrayList<>();
            if (ctype != null && ctype.startsWith("multipart/")) {
                multipart(raw, ctype, body, files);
            } else if (raw.length > 0) {
                String text = new String(raw, StandardCharsets.UTF_8);
                if (text.trim().startsWith("{")) { // the app's JSON, whatever its content type says
                    body = JsonParser.parseString(text).getAsJsonObject();
                } else { // a web page's form
                    for (String kv : text.split("&")) {
                        String[] p = kv.split("=", 2);
                        body.addProperty(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                    }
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
            e.printStackTrace();
            send(ex, 500, envelope(true, "Sunucu hatası: " + e, null, null));
        } finally {
            ex.close();
        }
    }

    private static void answer(HttpExchange ex, JsonObject r, JsonObject body, List<JsonObject> files) throws IOException {
        String family = r.get("f").getAsString();
        if (r.has("check") && val("@" + r.get("check").getAsString() + "#count", body, null).getAsInt() == 0) {
            send(ex, 200, envelope(true, r.get("msg").getAsString(), null, null));
            return;
        }
        List<JsonObject> coll = r.has("c") ? DB.computeIfAbsent(r.get("c").getAsString(), k -> new ArrayList<>()) : null;
        switch (family) {
            case "switch": { // the body's value of "key" picks the route
                JsonObject cases = r.getAsJsonObject("cases");
                String v = str(body, r.get("key").getAsString());
                JsonObject sub = cases.has(v) ? cases.getAsJsonObject(v) : cases.getAsJsonObject("*");
                answer(ex, sub, body, files);
                return;
            }
            case "login": {
                for (JsonObject u : DB.get("users")) {
                    if (str(u, "_userName").equalsIgnoreCase(str(body, "userName").trim())
                            && str(u, "_password").equals(str(body, "password"))) {
                        u.addProperty("_notifyId", str(body, "notifyId"));
                        ok(ex, GSON.toJson(out(u, body, null)), null);
                        return;
                    }
                }
                send(ex, 200, envelope(true, "Kullanıcı adı veya şifre hatalı.", null, null));
                return;
            }
            case "ok": // the "check" above did the work
                ok(ex, "1", null);
                return;
            case "list": {
                List<JsonObject> rows = select(coll, r, body);
                int total = rows.size();
                if (r.has("one")) {
                    if (r.has("found")) { // the message the app reads as "found"; none found is an error
                        send(ex, 200, envelope(rows.isEmpty(), rows.isEmpty() ? "Kayıt bulunamadı." : r.get("found").getAsString(),
                                rows.isEmpty() ? null : GSON.toJson(out(rows.get(0), body, r)), null));
                        return;
                    }
                    ok(ex, rows.isEmpty() ? (r.has("empty") ? GSON.toJson(r.get("empty")) : null) : GSON.toJson(out(rows.get(0), body, r)), null);
                    return;
                }
                if (body.has("first") && body.has("last")) {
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
                JsonObject o = byId(coll, r, body);
                if (o == null && (!r.has("blank") || r.get("blank").getAsString().equals("new") // "new": a blank only for an id the app marks as not yet stored
                        && !isNew(val(r.get("id").getAsString().split(":")[0], body, null).getAsString()))) {
                    send(ex, 200, envelope(true, "Kayıt bulunamadı.", null, null));
                    return;
                }
                if (r.has("pick")) {
                    ok(ex, GSON.toJson(get(o, r.get("pick").getAsString())), null);
                    return;
                }
                JsonObject rec = o == null ? null : out(o, body, r);
                if (r.has("as")) { // a holder: the record under one key and lookup lists beside it
                    JsonObject h = new JsonObject();
                    h.add(r.get("as").getAsString(), rec);
                    for (JsonElement f : arr(r, "lift")) {
                        if (rec != null && rec.has(f.getAsString())) {
                            h.add(f.getAsString(), rec.remove(f.getAsString()));
                        }
                    }
                    fill(h, r.getAsJsonObject("holder"), body, o);
                    rec = h;
                }
                ok(ex, GSON.toJson(rec), null);
                return;
            }
            case "union": { // records of several collections, each mapped to the answer's fields and kept by the route's filters
                JsonArray a = new JsonArray();
                for (JsonElement p : arr(r, "parts")) {
                    for (JsonObject o : DB.getOrDefault(p.getAsJsonObject().get("c").getAsString(), new ArrayList<>())) {
                        JsonObject m = new JsonObject();
                        fill(m, p.getAsJsonObject().getAsJsonObject("map"), body, o);
                        m.addProperty("whichArea", p.getAsJsonObject().get("area").getAsString());
                        m.addProperty("whichAreaType", p.getAsJsonObject().get("area").getAsString());
                        if (accept(m, r, body)) {
                            a.add(out(m, body, null));
                        }
                    }
                }
                ok(ex, GSON.toJson(a), a.size());
                return;
            }
            case "compose": { // an object built from several collections (dropdown lists, boxes)
                JsonObject h = new JsonObject();
                fill(h, r.getAsJsonObject("holder"), body, null);
                ok(ex, GSON.toJson(h), null);
                return;
            }
            case "count": { // parts joined: each part counts the route's selection meeting its conditions
                List<String> parts = new ArrayList<>();
                for (JsonElement p : arr(r, "parts")) {
                    String[] cp = p.getAsString().split("\\|", 2);
                    int n = 0;
                    for (JsonObject o : select(DB.getOrDefault(cp[0], new ArrayList<>()), r, body)) {
                        if (cp.length < 2 || cond(o, cp[1], body, null)) {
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
                        if (match(o, "_approver", str(body, "userId"))) {
                            if (str(o, "_state").equals(str(t, "_open"))) {
                                open++;
                            } else {
                                done++;
                            }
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
            case "agg": { // figures summed and counted over the route's selection
                List<JsonObject> rows = select(coll, r, body);
                JsonObject res = new JsonObject();
                for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("agg").entrySet()) {
                    String[] fc = e.getValue().getAsString().split("\\|", 2);
                    double sum = 0;
                    for (JsonObject o : rows) {
                        if (fc.length < 2 || cond(o, fc[1], body, null)) {
                            sum += fc[0].equals("count") ? 1 : num(o, fc[0].substring(4));
                        }
                    }
                    res.addProperty(e.getKey(), fc[0].equals("count") ? (Number) (int) sum : (Number) sum);
                }
                if (r.has("top")) { // the five largest rows, each mapped to the answer's fields
                    JsonObject t = r.getAsJsonObject("top");
                    List<JsonObject> sorted = new ArrayList<>(rows);
                    sorted.sort((x, y) -> Double.compare(num(y, t.get("by").getAsString()), num(x, t.get("by").getAsString())));
                    JsonArray a = new JsonArray();
                    for (JsonObject o : sorted.subList(0, Math.min(5, sorted.size()))) {
                        JsonObject m = new JsonObject();
                        for (Map.Entry<String, JsonElement> f : t.getAsJsonObject("map").entrySet()) {
                            m.add(f.getKey(), get(o, f.getValue().getAsString()));
                        }
                        a.add(m);
                    }
                    res.add(t.get("key").getAsString(), a);
                }
                if (r.has("days")) { // rows counted per day
                    Map<String, Integer> perDay = new java.util.TreeMap<>();
                    for (JsonObject o : rows) {
                        perDay.merge(day(str(o, r.get("days").getAsString())), 1, Integer::sum);
                    }
                    JsonArray a = new JsonArray();
                    perDay.forEach((d, n) -> {
                        JsonObject i = new JsonObject();
                        i.addProperty("analyzeDate", d + "T00:00:00.000Z");
                        i.addProperty("count", n);
                        a.add(i);
                    });
                    res.add(r.get("daysKey").getAsString(), a);
                }
                if (r.has("groups")) { // rows counted per type of a lookup list: {id, name, code and value = count}
                    JsonObject g = r.getAsJsonObject("groups");
                    JsonArray a = new JsonArray();
                    for (JsonObject t : DB.getOrDefault(g.get("names").getAsString(), new ArrayList<>())) {
                        if (str(t, "code").isEmpty()) { // a list's "-Seçiniz-" row is no type
                            continue;
                        }
                        int n = 0;
                        for (JsonObject o : rows) {
                            n += match(o, g.get("field").getAsString(), str(t, "code")) || match(o, g.get("field").getAsString(), str(t, "name")) ? 1 : 0;
                        }
                        JsonObject i = new JsonObject();
                        i.addProperty("id", str(t, "code"));
                        i.addProperty("name", str(t, "name"));
                        i.addProperty("code", String.valueOf(n));
                        i.addProperty("value", String.valueOf(n));
                        a.add(i);
                    }
                    res.add(g.get("key").getAsString(), a);
                }
                ok(ex, GSON.toJson(res), null);
                return;
            }
            case "save": {
                String[] res = null;
                if (r.has("perFile")) { // one record for each attached file
                    for (JsonObject f : files) {
                        res = save(coll, r, body, new ArrayList<>(java.util.Collections.singletonList(f)));
                        body.remove("fileName");
                    }
                }
                res = res != null ? res : save(coll, r, body, files);
                also(r, body, find(coll, r.has("idf") ? r.get("idf").getAsString() : "id", res[1] == null ? "" : res[1]));
                if (res[0] != null) {
                    send(ex, 200, envelope(true, res[0], null, null));
                } else if (r.has("say")) { // the answer is also the message the app shows
                    send(ex, 200, envelope(false, res[1], res[1], null));
                } else {
                    ok(ex, res[1], null);
                }
                return;
            }
            case "delete": {
                JsonObject o = byId(coll, r, body);
                if (o == null) {
                    send(ex, 200, envelope(true, "Kayıt bulunamadı.", null, null));
                    return;
                }
                coll.remove(o);
                also(r, body, o);
                ok(ex, r.has("after") ? val(r.get("after").getAsString(), body, null).getAsString() : "1", null);
                return;
            }
            case "pull": { // an element leaves a record's list
                String[] id = r.get("id").getAsString().split(":");
                String want = val(id[0], body, null).getAsString(), list = r.get("list").getAsString();
                for (JsonObject o : coll) {
                    JsonArray a = arr(o, list);
                    for (int i = 0; i < a.size(); i++) {
                        if (a.get(i).isJsonObject() && str(a.get(i).getAsJsonObject(), id[1]).equals(want)) {
                            a.remove(i);
                            ok(ex, "1", null);
                            return;
                        }
                    }
                }
                send(ex, 200, envelope(true, "Kayıt bulunamadı.", null, null));
                return;
            }
            case "set": { // approve/reject and other changes of a stored record
                JsonObject o = byId(coll, r, body);
                if (o == null) {
                    send(ex, 200, envelope(true, "Kayıt bulunamadı.", null, null));
                    return;
                }
                keep(files, body, null);
                String field = r.has("all") ? r.get("all").getAsString() : r.get("id").getAsString().split(":")[1], id = str(o, field);
                for (JsonObject each : r.has("all") ? new ArrayList<>(coll) : java.util.Collections.singletonList(o)) {
                    if (str(each, field).equals(id)) { // "all": every record sharing the found one's value of that field (e.g. all offers for one item)
                        apply(each, r.getAsJsonObject("set"), body, id);
                    }
                }
                ok(ex, "1", null);
                return;
            }
            case "payment": {
                String card = str(body, "cardnumber").replaceAll("\\D", "");
                if (!luhn(card) || !str(body, "cvv").matches("\\d{3,4}") || !str(body, "valid").matches("\\d{2}/\\d{2,4}")) {
                    ok(ex, GSON.toJson(paymentResult(body, card, false, "Kart bilgileri geçersiz.")), null);
                    return;
                }
                JsonObject log = new JsonObject();
                String id = String.valueOf(IDS.incrementAndGet());
                if (str(body, "docId").isEmpty()) { // a collection without an order: the POS's own order id keys it and its receipt
                    body.addProperty("docId", "TH" + id);
                }
                apply(log, r.getAsJsonObject("set"), body, id);
                log.addProperty("cardNumber", card.substring(0, 6) + "******" + card.substring(card.length() - 4));
                coll.add(0, log);
                JsonObject res = paymentResult(body, card, true, "Approved");
                log.add("response", res.get("payResponse")); // what the result page shows
                JsonObject bin = find(DB.get("cardBins"), "_bin", card.substring(0, 6));
                if (bin != null && !str(bin, "_3d").isEmpty()) { // the bank's 3-D Secure page, which posts to the result page
                    res.addProperty("messageResult", "FORWARD_3D_SECURITY");
                    res.addProperty("forwardWebDocument", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>3-D Secure</title></head><body>"
                            + "<form method=\"post\" action=\"https://extranet.company.example/workflow/result?orderid=" + str(body, "docId") + "\">"
                            + "<p>Kart: " + str(res.getAsJsonObject("payResponse"), "cardMaskedNumber") + "</p><input name=\"code\" placeholder=\"SMS kodu\"><button type=\"submit\">Onayla</button></form></body></html>");
                }
                ok(ex, GSON.toJson(res), null);
                return;
            }
            case "file": { // stored bytes: the first body key of "by" that the body holds picks the record
                for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("by").entrySet()) {
                    if (!str(body, e.getKey()).isEmpty()) {
                        JsonObject f = find(coll, e.getValue().getAsString(), str(body, e.getKey()));
                        if (f == null && r.has("fallback") && !str(body, r.get("fallback").getAsString()).isEmpty()) { // a print template
                            f = find(coll, "template", str(body, r.get("fallback").getAsString()));
                            f = f != null ? f : find(coll, "template", "*");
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
            case "page": { // a web page the app opens in a WebView; "{data}" takes the expression's JSON, "{key}" each of "values"
                String html = r.get("html").getAsString();
                for (Map.Entry<String, JsonElement> e : r.has("values") ? r.getAsJsonObject("values").entrySet() : new JsonObject().entrySet()) {
                    JsonElement v = val(e.getValue().getAsString(), body, null);
                    html = html.replace("{" + e.getKey() + "}", (v.isJsonPrimitive() ? v.getAsString() : "").replace("&", "&amp;").replace("<", "&lt;"));
                }
                if (r.has("data")) {
                    html = html.replace("{data}", GSON.toJson(val(r.get("data").getAsString(), body, null))
                            .replace("&", "&amp;").replace("<", "&lt;"));
                }
                byte[] b = html.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b);
                }
                return;
            }
            default:
                send(ex, 500, envelope(true, "Bilinmeyen aile: " + family, null, null));
        }
    }

    /**
     * Stores the body's model (or a record built from "set") under its id or a new one and answers
     * the id (or, with "answer", the record; with "after", that expression's value). A stored record keeps its "_" fields, and its "keep" fields that the sent model lacks. "items" stores a holder's lists in their own
     * collections, linked to the record (a "fresh" list only for a new record; a list's "set" reads each sent item); "idMap" then answers the new ids.
     */
    private static String[] save(List<JsonObject> coll, JsonObject r, JsonObject body, List<JsonObject> files) {
        String idField = r.has("idf") ? r.get("idf").getAsString() : "id";
        JsonObject rec = new JsonObject();
        JsonObject holder = null;
        if (r.has("model")) {
            JsonElement m = val("$" + r.get("model").getAsString(), body, null);
            if (!m.isJsonObject()) {
                return new String[]{"Eksik parametre: " + r.get("model").getAsString(), null};
            }
            holder = m.getAsJsonObject();
            JsonElement main = r.has("main") ? holder.get(r.get("main").getAsString()) : holder;
            rec = main != null && main.isJsonObject() ? main.getAsJsonObject().deepCopy() : new JsonObject();
        } else if (r.has("upload")) {
            if (files.isEmpty()) {
                return new String[]{"Dosya gönderilmedi.", null};
            }
            rec = files.get(0);
        }
        String id = str(rec, idField);
        if (r.has("id")) { // the body names the record to update
            String given = val(r.get("id").getAsString().split(":")[0], body, null).getAsString();
            if (!given.isEmpty()) {
                id = given;
            }
        }
        boolean fresh = isNew(id);
        JsonObject old = fresh ? null : find(coll, idField, id);
        if (old == null && r.has("mustExist")) {
            return new String[]{"Kayıt bulunamadı.", null};
        }
        if (fresh) {
            id = String.valueOf(IDS.incrementAndGet());
        }
        if (!r.has("upload")) {
            keep(files, body, id);
        }
        if (old != null && !r.has("model")) {
            rec = old;
        } else if (old != null) { // the server's own keys of the stored record stay, and those "keep" names that the sent model lacks
            for (Map.Entry<String, JsonElement> e : old.entrySet()) {
                if ((e.getKey().startsWith("_") || r.has("keep") && r.getAsJsonArray("keep").contains(new JsonPrimitive(e.getKey()))) && !rec.has(e.getKey())) {
                    rec.add(e.getKey(), e.getValue());
                }
            }
            coll.set(coll.indexOf(old), rec);
        } else {
            rec.addProperty("_user", str(body, "userId"));
            rec.addProperty("_company", str(body, "companyCode"));
            coll.add(0, rec);
        }
        put(rec, idField, new JsonPrimitive(id));
        apply(rec, r.getAsJsonObject("set"), body, id);
        if (r.has("drop")) { // others with the same value of this field are replaced
            String f = r.get("drop").getAsString();
            final JsonObject kept = rec;
            coll.removeIf(o -> o != kept && str(o, f).equals(str(kept, f)));
        }
        JsonObject idMap = new JsonObject();
        if (r.has("items") && holder != null) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("items").entrySet()) {
                JsonObject spec = e.getValue().getAsJsonObject();
                if (spec.has("fresh") && old != null) { // a stored record's items of this list change through their own route
                    continue;
                }
                String link = spec.get("link").getAsString(), iid = spec.get("idf").getAsString();
                List<JsonObject> ic = DB.computeIfAbsent(spec.get("c").getAsString(), k -> new ArrayList<>());
                final String parent = id;
                ic.removeIf(o -> str(o, link).equals(parent));
                JsonElement list = holder.get(e.getKey());
                for (JsonElement it : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                    JsonObject item = it.getAsJsonObject().deepCopy();
                    String oldId = str(item, iid);
                    String newId = isNew(oldId) ? String.valueOf(IDS.incrementAndGet()) : oldId;
                    item.addProperty(iid, newId);
                    item.addProperty(link, id);
                    apply(item, spec.getAsJsonObject("set"), it.getAsJsonObject(), newId); // "set": the item's fields from the sent item's keys
                    ic.add(item);
                    idMap.addProperty(String.valueOf(idMap.size()), newId); // by the item's place in the sent list, as the app reads it
                }
            }
        }
        if (r.has("idMap")) {
            JsonObject ids = new JsonObject();
            ids.addProperty(r.get("idMap").getAsString(), id);
            ids.add("itemIdMap", idMap);
            return new String[]{null, GSON.toJson(ids)};
        }
        if (r.has("answer") && r.get("answer").isJsonPrimitive() && r.get("answer").getAsJsonPrimitive().isString()) {
            String text = r.get("answer").getAsString(); // "#id-#code": the record's fields in one string
            for (String k : rec.keySet()) {
                text = text.replace("#" + k, str(rec, k));
            }
            return new String[]{null, text};
        }
        if (r.has("after")) { // an expression's value after the change (e.g. a post's like count)
            return new String[]{null, val(r.get("after").getAsString(), body, rec).getAsString()};
        }
        return new String[]{null, r.has("answer") ? GSON.toJson(out(rec, body, r)) : id};
    }

    /** "also" {c, id "expr:field", set}: a change to a related record (a header's totals), the expressions read beside the body the changed record's fields. */
    private static void also(JsonObject r, JsonObject body, JsonObject rec) {
        if (r.has("also") && rec != null) {
            JsonObject a = r.getAsJsonObject("also");
            String[] id = a.get("id").getAsString().split(":");
            JsonObject o = find(DB.get(a.get("c").getAsString()), id[1], val(id[0], body, rec).getAsString());
            if (o != null) {
                apply(o, a.getAsJsonObject("set"), body, str(o, id[1]));
            }
        }
    }

    /** Attached files are kept as stored documents; the first one under the given id (its record's). */
    private static void keep(List<JsonObject> files, JsonObject body, String firstId) {
        List<JsonObject> stored = DB.computeIfAbsent("files", k -> new ArrayList<>());
        for (JsonObject f : files) {
            String fid = f == files.get(0) && firstId != null ? firstId : String.valueOf(IDS.incrementAndGet());
            stored.removeIf(o -> str(o, "id").equals(fid));
            f.addProperty("id", fid);
            stored.add(f);
            if (f == files.get(0)) {
                body.addProperty("fileId", fid);
                body.addProperty("fileMime", str(f, "mimeType"));
                if (!body.has("fileName")) {
                    body.addProperty("fileName", str(f, "fileName"));
                }
            }
        }
    }

    /** The app marks a record not yet stored by a blank, zero or negative id. */
    private static boolean isNew(String id) {
        return id.isEmpty() || id.matches("-?\\d+(\\.0)?") && Double.parseDouble(id) <= 0;
    }

    private static JsonObject paymentResult(JsonObject body, String card, boolean approved, String msg) {
        JsonObject p = new JsonObject();
        p.addProperty("customerId", str(body, "companyid"));
        p.addProperty("orderid", str(body, "docId"));
        p.addProperty("amount", str(body, "amount"));
        p.addProperty("paymentStatus", approved ? "ODEME_BASARILI" : "ODEME_BASARISIZ");
        p.addProperty("responseCode", approved ? "00" : "05");
        p.addProperty("responseMsg", msg);
        p.addProperty("transId", approved ? "TRX" + IDS.get() : "");
        p.addProperty("date", now());
        p.addProperty("errorMsg", approved ? "" : msg);
        p.addProperty("cardMaskedNumber", card.length() < 10 ? card : card.substring(0, 6) + "******" + card.substring(card.length() - 4));
        p.addProperty("cardOrganization", str(body, "cardOrganization"));
        p.addProperty("installment", str(body, "installment"));
        p.addProperty("cardName", str(body, "namesurname"));
        p.addProperty("hasError", !approved);
        JsonObject res = new JsonObject();
        res.addProperty("hasError", !approved);
        res.addProperty("messageResult", approved ? "SUCCESS" : "ERROR");
        res.add("payResponse", p);
        return res;
    }

    private static boolean luhn(String n) {
        if (n.length() < 12 || n.length() > 19) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    // ---------------------------------------------------------------- selection

    /** The record named by "id": "bodyKey:field" (the left side may be an expression, see val). */
    private static JsonObject byId(List<JsonObject> coll, JsonObject r, JsonObject body) {
        String[] id = r.get("id").getAsString().split(":");
        JsonElement v = val(id[0], body, null);
        String want = v.isJsonPrimitive() ? v.getAsString() : "";
        for (JsonObject o : want.isEmpty() ? new ArrayList<JsonObject>() : coll) {
            if (str(o, id[1]).equals(want) && (!r.has("where") || cond(o, r.get("where").getAsString(), body, null))) {
                return o;
            }
        }
        return null;
    }

    /**
     * Records matching the route's filters: "by" {bodyKey: field} equality (a blank body value or
     * one listed in "any" matches all; "map" turns the app's codes into stored ones; a server key
     * "_x" the record lacks matches too; a field ending in "^" is a prefix of the body's value; "@coll?cond#any"
     * holds for the record, its fields read as "#field"),
     * "own" (the body key whose value OWN keeps the caller's records), "q" {bodyKey: [fields]} text
     * search, "from"/"to" {bodyKey: dateField} day ranges, "months" {bodyKey: dateField} the last n
     * months, "period" dateField the month or week that datecnt and interval name, "near" distance
     * in metres, "where" fixed conditions.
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
        if (r.has("where") && !cond(o, r.get("where").getAsString(), body, null)) {
            return false;
        }
        if (r.has("own") && str(body, r.get("own").getAsString()).equals("OWN") && !match(o, "_user", str(body, "userId"))) {
            return false;
        }
        if (r.has("by")) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("by").entrySet()) {
                String v = str(body, e.getKey());
                if (v.isEmpty() || isAny(r, v)) {
                    continue;
                }
                if (r.has("map") && r.getAsJsonObject("map").has(v)) {
                    v = r.getAsJsonObject("map").get(v).getAsString();
                }
                String f = e.getValue().getAsString();
                if (f.startsWith("@") ? !val(f, body, o).getAsBoolean() : f.endsWith("^") ? str(o, f.substring(0, f.length() - 1)).isEmpty() || !v.startsWith(str(o, f.substring(0, f.length() - 1))) : !match(o, f, v)) {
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
        for (String side : new String[]{"from", "to", "months"}) {
            if (!r.has(side)) {
                continue;
            }
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject(side).entrySet()) {
                String d = side.equals("months") ? monthsAgo(str(body, e.getKey())) : day(str(body, e.getKey()));
                String have = day(str(o, e.getValue().getAsString()));
                if (d.isEmpty() || have.isEmpty()) {
                    continue;
                }
                if (side.equals("to") ? have.compareTo(d) > 0 : have.compareTo(d) < 0) {
                    return false;
                }
            }
        }
        if (r.has("period") && num(body, "datecnt") > 0 && !day(str(o, r.get("period").getAsString())).isEmpty()) {
            // datecnt: a month of this year (interval "M") or a week of this month (interval "W": days 1-7, 8-14, ...)
            java.time.LocalDate d = java.time.LocalDate.parse(day(str(o, r.get("period").getAsString()))), now = java.time.LocalDate.now();
            boolean week = str(body, "interval").equals("W");
            int n = (int) num(body, "datecnt");
            if (d.getYear() != now.getYear() || d.getMonthValue() != (week ? now.getMonthValue() : n) || week && (d.getDayOfMonth() - 1) / 7 + 1 != n) {
                return false;
            }
        }
        if (r.has("near") && !str(body, "radius").isEmpty()) {
            JsonObject n = r.getAsJsonObject("near");
            double la1 = Math.toRadians(num(body, "latitude")), lo1 = Math.toRadians(num(body, "longitude"));
            double la2 = Math.toRadians(num(o, n.get("lat").getAsString())), lo2 = Math.toRadians(num(o, n.get("lng").getAsString()));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= num(body, "radius");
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
            return false;
        }
        if (x.isJsonArray()) {
            for (JsonElement e : x.getAsJsonArray()) {
                if (e.isJsonPrimitive() && e.getAsString().equals(v)) {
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

    /**
     * "a=1,b=$key,c!=#field,d@day=today,e@md=today": every condition holds; "@day" compares the
     * date's day, "@md" its month and day (birthdays).
     */
    private static boolean cond(JsonObject o, String spec, JsonObject body, JsonObject rec) {
        for (String c : spec.split(",")) {
            boolean not = c.contains("!=");
            String[] kv = c.split("!?=", 2);
            JsonElement ve = kv[1].equals("today") ? new JsonPrimitive(now()) : val(kv[1], body, rec);
            String v = ve.isJsonPrimitive() ? ve.getAsString() : "";
            String f = kv[0];
            boolean hit;
            if (f.endsWith("@day") || f.endsWith("@md") || f.endsWith("@before")) {
                int cut = f.endsWith("@md") ? 5 : 0;
                String have = day(str(o, f.substring(0, f.lastIndexOf('@'))));
                hit = !have.isEmpty() && (f.endsWith("@before") ? have.compareTo(day(v)) < 0 : have.substring(cut).equals(day(v).isEmpty() ? "" : day(v).substring(cut)));
            } else { // a field the record lacks counts as blank here; "a|b" is either field
                hit = false;
                for (String alt : f.split("\\|")) {
                    hit |= get(o, alt) == null || get(o, alt).isJsonNull() ? v.isEmpty() : match(o, alt, v);
                }
            }
            if (hit == not) {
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

    /** A copy without the server's own keys, with the route's "embed" values filled in. */
    private static JsonObject out(JsonObject o, JsonObject body, JsonObject r) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().isJsonObject() ? out(e.getValue().getAsJsonObject(), body, null) : e.getValue().deepCopy());
            }
        }
        if (r != null && r.has("embed")) {
            fill(c, r.getAsJsonObject("embed"), body, o);
        }
        for (JsonElement f : r == null ? new JsonArray() : arr(r, "upper")) { // upper-cased as the app compares them
            c.addProperty(f.getAsString(), str(c, f.getAsString()).toUpperCase(TR));
        }
        return c;
    }

    /** Sets each key of h to its expression's value (see val; a bare "coll?cond" is a query). */
    private static void fill(JsonObject h, JsonObject spec, JsonObject body, JsonObject rec) {
        if (spec == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : spec.entrySet()) {
            if (e.getValue().isJsonObject()) { // an object built of its own expressions
                JsonObject sub = new JsonObject();
                fill(sub, e.getValue().getAsJsonObject(), body, rec);
                h.add(e.getKey(), sub);
                continue;
            }
            if (e.getValue().isJsonArray()) { // a list of the rows given (a "-Seçiniz-" row) and the queries' matches, in that order
                JsonArray joined = new JsonArray();
                for (JsonElement part : e.getValue().getAsJsonArray()) {
                    if (part.isJsonObject()) {
                        joined.add(part.deepCopy());
                    } else {
                        joined.addAll(val("@" + part.getAsString(), body, rec).getAsJsonArray());
                    }
                }
                h.add(e.getKey(), joined);
                continue;
            }
            String s = e.getValue().getAsString();
            h.add(e.getKey(), val(s.matches("^[$#@].*") ? s : "@" + s, body, rec));
        }
    }

    /**
     * An expression's value: "$now"; "$date:key" the body's date as the models read it ("$datetime:key" with its time); "$user" / "$user.field" (the caller, by the body's userId);
     * "$key" the body's value (a model sent as a JSON string is parsed); "$key[n]" the n-th of its
     * comma-separated parts ("$key[n-]" of its "-"-separated ones); "#field" the record's field; "@coll?cond" the matching records ("@#field?cond":
     * of the collection the record's field names), with "#first", "#first.field", "#first.a,b" (fields joined
     * by commas), "#count", "#any", "#sum.field" or "#pct:cond" after it; anything else itself.
     */
    private static JsonElement val(String s, JsonObject body, JsonObject rec) {
        if (s.equals("$now")) {
            return new JsonPrimitive(now());
        }
        if (s.startsWith("$date(") || s.startsWith("$datediff:")) { // "$date(pattern):a[0] b[1]": the date and time typed in the body's values, in that form; "$datediff:a b": days from one date to the other
            boolean diff = s.startsWith("$datediff:");
            List<String> typed = new ArrayList<>();
            for (String k : s.substring(diff ? 10 : s.lastIndexOf("):") + 2).split(" ")) {
                typed.add(val("$" + k, body, rec).getAsString());
            }
            String d = day(typed.get(0)), last = day(typed.get(typed.size() - 1));
            Matcher t = Pattern.compile("\\d{2}:\\d{2}").matcher(String.join(" ", typed));
            if (d.isEmpty() || diff && last.isEmpty()) {
                return JsonNull.INSTANCE;
            }
            return diff ? new JsonPrimitive(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(d), java.time.LocalDate.parse(last)))
                    : new JsonPrimitive(java.time.LocalDateTime.parse(d + "T" + (t.find() ? t.group() : "00:00")).format(java.time.format.DateTimeFormatter.ofPattern(s.substring(6, s.lastIndexOf("):")))));
        }
        if (s.matches("^\\$date(time|stamp|iso)?:.*")) { // a date the app typed (a day and a time: "key+key"), in the form its models read: $datetime the server's "yyyy-MM-dd HH:mm", $datestamp "yyyy-MM-dd HH:mm:ss.SSS", $dateiso and $date (midnight) JSON's
            String typed = "";
            for (String k : s.substring(s.indexOf(':') + 1).split("\\+")) {
                typed += str(body, k) + " ";
            }
            String d = day(typed);
            Matcher t = Pattern.compile("\\d{2}:\\d{2}").matcher(typed);
            String hm = t.find() ? t.group() : "00:00";
            return d.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(s.startsWith("$date:") ? d + "T00:00:00.000Z" : s.startsWith("$datetime:") ? d + " " + hm
                    : s.startsWith("$datestamp:") ? d + " " + hm + ":00.000" : d + "T" + hm + ":00.000Z");
        }
        if (s.equals("$user") || s.startsWith("$user.")) {
            JsonObject u = find(DB.get("users"), "userId", str(body, "userId"));
            JsonElement v = u == null ? JsonNull.INSTANCE : s.length() > 5 ? get(u, s.substring(6)) : out(u, body, null);
            return v == null ? JsonNull.INSTANCE : v;
        }
        if (s.startsWith("$")) {
            Matcher m = Pattern.compile("^\\$([\\w.]+)(?:\\[(\\d)(-?)])?$").matcher(s);
            if (!m.find()) {
                return new JsonPrimitive(s);
            }
            JsonElement v = get(body, m.group(1));
            if (v == null || v.isJsonNull()) {
                return new JsonPrimitive("");
            }
            if (m.group(2) != null) {
                String[] parts = v.getAsString().split(m.group(3).isEmpty() ? "," : "-");
                int i = Integer.parseInt(m.group(2));
                return new JsonPrimitive(i < parts.length ? parts[i].trim() : "");
            }
            if (v.isJsonPrimitive() && (v.getAsString().startsWith("{") || v.getAsString().startsWith("["))) {
                return JsonParser.parseString(v.getAsString());
            }
            return v;
        }
        if (s.startsWith("#")) {
            JsonElement v = rec == null ? null : get(rec, s.substring(1));
            return v == null ? new JsonPrimitive("") : v;
        }
        if (s.startsWith("@")) {
            Matcher qm = Pattern.compile("^(.*?)(?:#(first(?:\\.[\\w.,]+)?|count|any|sum\\.[\\w.]+|pct:.+))?$").matcher(s.substring(1));
            qm.find();
            String[] qs = {qm.group(1), qm.group(2) == null ? "" : qm.group(2)};
            String[] cq = qs[0].split("\\?", 2);
            JsonArray a = new JsonArray();
            for (JsonObject o : DB.getOrDefault(cq[0].startsWith("#") ? str(rec, cq[0].substring(1)) : cq[0], new ArrayList<>())) {
                if (cq.length == 1 || cond(o, cq[1], body, rec)) {
                    a.add(out(o, body, null));
                }
            }
            String how = qs[1];
            if (how.equals("count")) {
                return new JsonPrimitive(a.size());
            }
            if (how.startsWith("pct:")) { // the share (%) of the matches meeting a further condition
                int n = 0;
                for (JsonElement e : a) {
                    n += cond(e.getAsJsonObject(), how.substring(4), body, rec) ? 1 : 0;
                }
                return new JsonPrimitive(a.size() == 0 ? 0 : Math.round(100.0 * n / a.size()));
            }
            if (how.equals("any")) {
                return new JsonPrimitive(a.size() > 0);
            }
            if (how.startsWith("first") && how.contains(",") && a.size() > 0) { // "#first.a,b": the fields joined by commas
                List<String> parts = new ArrayList<>();
                for (String f : how.substring(6).split(",")) {
                    parts.add(str(a.get(0).getAsJsonObject(), f));
                }
                return new JsonPrimitive(String.join(",", parts));
            }
            if (how.startsWith("sum.")) {
                double sum = 0;
                for (JsonElement o : a) {
                    sum += num(o.getAsJsonObject(), how.substring(4));
                }
                return new JsonPrimitive(sum);
            }
            if (how.startsWith("first")) {
                JsonElement v = a.size() == 0 ? null : how.length() > 5 ? get(a.get(0).getAsJsonObject(), how.substring(6)) : a.get(0);
                return v == null ? JsonNull.INSTANCE : v;
            }
            return a;
        }
        return new JsonPrimitive(s);
    }

    /**
     * Sets fields from expressions (val), "$id" being the record's id and "$file" the attached
     * file's id; a value {"key": k, "1": a, "*": b} maps the body's value of k (null: no value; a, b may be expressions). A field name may
     * hold "$key" (the body's value) and "list[id=$key].field" (an element of a stored list).
     */
    private static void apply(JsonObject rec, JsonObject set, JsonObject body, String id) {
        if (set == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : set.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                String k = str(body, v.getAsJsonObject().get("key").getAsString());
                v = v.getAsJsonObject().has(k) ? v.getAsJsonObject().get(k) : v.getAsJsonObject().get("*");
                v = v.isJsonPrimitive() && v.getAsString().matches("^[$#@].*") ? val(v.getAsString(), body, rec) : v; // "*": "$key" keeps the body's value
            } else if (v.isJsonPrimitive() && v.getAsString().startsWith("$default:")) {
                if (rec.has(e.getKey()) && !rec.get(e.getKey()).isJsonNull()) {
                    continue; // "$default:x" fills a field the record lacks, as the server's columns do
                }
                String given = v.getAsString().substring("$default:".length());
                v = given.matches("^[$#@].*") ? val(given, body, rec) : new JsonPrimitive(given);
            } else if (v.isJsonPrimitive() && v.getAsString().equals("$id")) {
                v = new JsonPrimitive(id);
            } else if (v.isJsonPrimitive() && v.getAsString().equals("$file")) {
                v = new JsonPrimitive(str(body, "fileId"));
            } else if (v.isJsonPrimitive() && v.getAsString().startsWith("$") && !v.getAsString().equals("$user")
                    && !v.getAsString().startsWith("$user.") && !v.getAsString().equals("$now") && !v.getAsString().startsWith("$date") && get(body, v.getAsString().substring(1).replaceAll("\\[\\d-?]$", "")) == null) {
                continue; // a key the body lacks leaves the field as it is
            } else if (v.isJsonPrimitive() && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                v = val(v.getAsString(), body, rec);
            }
            Matcher m = Pattern.compile("\\$(\\w+)").matcher(e.getKey());
            StringBuffer key = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(key, Matcher.quoteReplacement(str(body, m.group(1))));
            }
            m.appendTail(key);
            put(rec, key.toString(), v.deepCopy());
        }
    }

    private static String monthsAgo(String n) {
        try {
            return day(java.time.LocalDate.now().minusMonths(Math.abs(Integer.parseInt(n.trim()))).toString());
        } catch (NumberFormatException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonElement get(JsonObject o, String path) {
        JsonElement cur = o;
        for (String p : path.split("\\.")) {
            if (cur != null && cur.isJsonPrimitive() && cur.getAsString().startsWith("{")) {
                cur = JsonParser.parseString(cur.getAsString()); // a model sent as a JSON string
            }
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
            Matcher m = Pattern.compile("^(\\w+)\\[(\\w+)=(.*)]$").matcher(p[i]);
            if (m.find()) { // an element of a stored list, by one of its fields
                JsonObject hit = null;
                for (JsonElement e : arr(cur, m.group(1))) {
                    if (e.isJsonObject() && str(e.getAsJsonObject(), m.group(2)).equals(m.group(3))) {
                        hit = e.getAsJsonObject();
                    }
                }
                if (hit == null) {
                    return;
                }
                cur = hit;
                continue;
            }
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
