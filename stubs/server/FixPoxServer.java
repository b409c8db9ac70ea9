/*
 * FixPoxServer: a stand-in for the company server (fixpos.example / fixpos-svc.example, paths under
 * /ElmeLio/) and the RTC token server (proxy-pub.example / proxy-int.example), for runs and tests on
 * this machine. Not the real thing: it keeps its state in memory, seeded from a plain data file
 * (stubs/server/data.txt, whose first lines describe the format), and acts on what it is sent.
 *
 * Binds the loopback address only: HTTP on -Dfixpox.http.port (default 80), HTTPS on
 * -Dfixpox.https.port (default 443); HTTPS serves every route, the token one only there. Map the
 * host names to 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts and trust the HTTPS certificate with
 * -Djavax.net.ssl.trustStore=<workDir>/stub-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 *
 * Command line: java fixpox.stub.FixPoxServer [dataFile=stubs/server/data.txt] [workDir=target]
 * In process:   FixPoxServer s = FixPoxServer.start(dataFile, workDir); s.reset(); ... s.punches ...
 * Requests are logged to stdout unless -Dfixpox.stub.quiet=true.
 */
package fixpox.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class FixPoxServer {

    /** A check-in ("in") or check-out ("out") as sent to checkinnew.do / checkoutnew.do. */
    public static final class Punch {
        public final String userId, type, lon, lat;
        public final LocalDate date;
        Punch(String userId, String type, String lon, String lat, LocalDate date) {
            this.userId = userId; this.type = type; this.lon = lon; this.lat = lat; this.date = date;
        }
        @Override public String toString() { return "Punch[" + userId + " " + type + " " + lon + "," + lat + " " + date + "]"; }
    }

    /** A location report sent to report.do. */
    public static final class Report {
        public final String custUserId, lng, lat, src;
        Report(String custUserId, String lng, String lat, String src) {
            this.custUserId = custUserId; this.lng = lng; this.lat = lat; this.src = src;
        }
        @Override public String toString() { return "Report[" + custUserId + " " + lng + "," + lat + " " + src + "]"; }
    }

    /** One video-meeting invitation (one per recipient phone); answerStatus is null until answered. */
    public static final class Invite {
        public final String recordId, orgId, orgPhone, channelId, recId, recPhone;
        public volatile String answerStatus;
        Invite(String recordId, String orgId, String orgPhone, String channelId, String recId, String recPhone, String answerStatus) {
            this.recordId = recordId; this.orgId = orgId; this.orgPhone = orgPhone; this.channelId = channelId;
            this.recId = recId; this.recPhone = recPhone; this.answerStatus = answerStatus;
        }
        @Override public String toString() { return "Invite[" + recordId + " " + channelId + " -> " + recPhone + " " + answerStatus + "]"; }
    }

    /** A meeting check-in sent to insideCheckIn.do. */
    public static final class MeetingCheckIn {
        public final String meetingId, custUserId;
        MeetingCheckIn(String meetingId, String custUserId) { this.meetingId = meetingId; this.custUserId = custUserId; }
        @Override public String toString() { return "MeetingCheckIn[" + meetingId + " " + custUserId + "]"; }
    }

    /** One call to /tv/token/get: its headers (names case-insensitive, repeated values joined by ",") and raw body. */
    public static final class TokenRequest {
        public final Map<String, String> headers;
        public final String body;
        TokenRequest(Map<String, String> headers, String body) { this.headers = headers; this.body = body; }
        @Override public String toString() { return "TokenRequest[" + headers + " " + body + "]"; }
    }

    public final List<Punch> punches = new CopyOnWriteArrayList<>();
    public final List<Report> reports = new CopyOnWriteArrayList<>();
    public final List<Invite> invites = new CopyOnWriteArrayList<>();
    public final List<MeetingCheckIn> meetingCheckIns = new CopyOnWriteArrayList<>();
    public final List<TokenRequest> tokenRequests = new CopyOnWriteArrayList<>();
    /** Every request, as "http GET /path" or "https POST /path" (no query). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8",
            TEXT = "text/plain; charset=utf-8", APK = "application/vnd.android.package-archive";
    private static final char[] PASS = "changeit".toCharArray();
    private static final Set<String> KINDS = Set.of("user", "clockset", "wifi", "addr", "version", "meeting", "file", "app", "invite");
    private static final String[] AUTH = {"AppKey", "Nonce", "CurTime", "CheckSum", "YxVersion", "YxClientType"};
    private static final boolean QUIET = Boolean.getBoolean("fixpox.stub.quiet");
    private static FixPoxServer instance;

    private final Path workDir;
    private Path dataFile;
    private final SecureRandom random = new SecureRandom();
    private Map<String, List<Map<String, String>>> seed = Map.of();
    private int nextRecord, nextChannel;
    private HttpServer http;
    private HttpsServer https;

    private record Reply(int status, String type, byte[] body, String fileName) {
        Reply(int status, String type, byte[] body) { this(status, type, body, null); }
    }

    private FixPoxServer(Path dataFile, Path workDir) {
        this.dataFile = dataFile.toAbsolutePath();
        this.workDir = workDir.toAbsolutePath();
    }

    /** Starts the server once per JVM; later calls return the running instance (their arguments are ignored). */
    public static synchronized FixPoxServer start(Path dataFile, Path workDir) {
        if (instance != null) return instance;
        FixPoxServer s = new FixPoxServer(dataFile, workDir);
        s.reset();
        int httpPort = Integer.getInteger("fixpox.http.port", 80), httpsPort = Integer.getInteger("fixpox.https.port", 443);
        InetAddress lo = InetAddress.getLoopbackAddress();
        try {
            SSLContext ssl = s.sslContext();
            s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
            try {
                s.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
            } catch (IOException e) {
                s.http.stop(0);
                throw e;
            }
            s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.http.createContext("/", ex -> s.handle(ex, false));
            s.https.createContext("/", ex -> s.handle(ex, true));
            s.http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "fixpox-stub-http")));
            s.https.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "fixpox-stub-https")));
            // The JDK's dispatcher threads inherit daemon status from the thread that starts them:
            // starting from a daemon thread means the stub never keeps a test JVM alive on its own.
            Thread starter = daemon(() -> { s.http.start(); s.https.start(); }, "fixpox-stub-start");
            starter.start();
            starter.join();
        } catch (BindException e) {
            throw new IllegalStateException("FixPoxServer: cannot bind loopback port " + httpPort + " or " + httpsPort
                    + " (already in use: another FixPoxServer, maybe loaded by another class loader or process?)", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting FixPoxServer", e);
        }
        System.setProperty("fixpox.stub.started", "http=" + s.httpPort() + ",https=" + s.httpsPort());
        return instance = s;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data.txt");
        Path work = Paths.get(args.length > 1 ? args[1] : "target");
        FixPoxServer s = start(data, work);
        System.out.println("FixPox stub server on " + InetAddress.getLoopbackAddress().getHostAddress()
                + ": http port " + s.httpPort() + ", https port " + s.httpsPort() + ", truststore " + s.trustStore()
                + " (password changeit), data " + s.dataFile);
        Thread.currentThread().join();
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int httpsPort() { return https.getAddress().getPort(); }
    public Path trustStore() { return workDir.resolve("stub-trust.p12"); }

    /** Seeds from another data file from now on, then resets (tests use it for other published versions). */
    public synchronized void reset(Path dataFile) {
        this.dataFile = dataFile.toAbsolutePath();
        reset();
    }

    /** Reloads the seed data from the data file and clears every record (seeded invites come back unanswered). */
    public synchronized void reset() {
        try {
            seed = load(dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        punches.clear(); reports.clear(); invites.clear(); meetingCheckIns.clear(); tokenRequests.clear(); requests.clear();
        nextRecord = 0; nextChannel = 0;
        for (Map<String, String> r : rows("invite"))
            invites.add(new Invite(r.get("recordId"), r.get("orgId"), r.get("orgPhone"), r.get("channelId"),
                    r.getOrDefault("recId", ""), r.get("recPhone"), r.get("answerStatus")));
    }

    // ---- data file -------------------------------------------------------------------------------

    private static Map<String, List<Map<String, String>>> load(Path file) throws IOException {
        Map<String, List<Map<String, String>>> m = new HashMap<>();
        List<String> lines = Files.readAllLines(file, UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).replace("\uFEFF", "").strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            String kind = parts[0].strip();
            if (!KINDS.contains(kind)) throw new IllegalArgumentException(file + ":" + (i + 1) + ": unknown kind '" + kind + "'");
            Map<String, String> row = new LinkedHashMap<>();
            for (int j = 1; j < parts.length; j++) {
                int eq = parts[j].indexOf('=');
                if (eq < 0) throw new IllegalArgumentException(file + ":" + (i + 1) + ": field without '=': " + parts[j]);
                row.put(parts[j].substring(0, eq).strip(), parts[j].substring(eq + 1).strip().replace("\\n", "\n"));
            }
            m.computeIfAbsent(kind, k -> new ArrayList<>()).add(row);
        }
        return m;
    }

    private List<Map<String, String>> rows(String kind) { return seed.getOrDefault(kind, List.of()); }

    private List<Map<String, String>> where(String kind, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        if (value != null) for (Map<String, String> r : rows(kind)) if (value.equals(r.get(key))) out.add(r);
        return out;
    }

    private Map<String, String> row(String kind, String key, String value) {
        List<Map<String, String>> l = where(kind, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------------

    private void handle(HttpExchange ex, boolean secure) throws IOException {
        Reply r;
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        requests.add((secure ? "https " : "http ") + ex.getRequestMethod() + " " + path);
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded") && !path.equals("/tv/token/get"))
                parse(new String(body, UTF_8)).forEach(p::putIfAbsent);
            r = secure && path.equals("/tv/token/get") ? routeTls(ex, body) : route(ex, path, p);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, TEXT, ("500 " + e).getBytes(UTF_8));
        }
        if (!QUIET) System.out.println("[fixpox-stub] " + (secure ? "https " : "http ") + ex.getRequestMethod() + " "
                + ex.getRequestURI() + " -> " + r.status + (r.type.equals(JSON) ? " " + new String(r.body, UTF_8) : ""));
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.fileName != null)
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(r.fileName, UTF_8).replace("+", "%20"));
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private synchronized Reply routeTls(HttpExchange ex, byte[] body) {
        if (!ex.getRequestMethod().equals("POST")) return new Reply(405, TEXT, "405 POST only".getBytes(UTF_8));
        return token(ex.getRequestHeaders(), new String(body, UTF_8));
    }

    private synchronized Reply route(HttpExchange ex, String path, Map<String, String> p) {
        switch (path) {
            case "/ElmeLio/mapi/user/subm.do": return login(p.get("u"));
            case "/ElmeLio/wap/checkClientVersion.do": return checkVersion(p.get("clientVersion"));
            case "/ElmeLio/wapnew/Att/checkinnew.do": return punch(p, "in");
            case "/ElmeLio/wapnew/Att/checkoutnew.do": return punch(p, "out");
            case "/ElmeLio/mapi/user/report.do": return report(p);
            case "/ElmeLio/wapnew/videoConference/GetvideoMeetingInfo.do": return invite(p);
            case "/ElmeLio/wapnew/videoConference/GetvideoMeetingAnswer.do": return answer(p);
            case "/ElmeLio/wapnew/meeting/insideCheckIn.do": return meetingCheckIn(p);
            case "/ElmeLio/wapnew/meeting/downloadMeetingFile.do": return download(p.get("fileId"));
            case "/ElmeLio/mainHome.do": return page(path);
            case "/lbs/itv-pub-new.jsp":
            case "/lbs/itv-int-new.jsp":
                if (!ex.getRequestMethod().equals("POST")) return new Reply(405, TEXT, "405 POST only".getBytes(UTF_8));
                return serverList(ex.getRequestHeaders().getFirst("Host"));
            default:
                if (path.startsWith("/ElmeLio/apk/")) return apk(path.substring("/ElmeLio/apk/".length()));
                if (path.startsWith("/ElmeLio/wap/") && path.endsWith(".do")) return page(path);
                return notFound();
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            m.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return m;
    }

    private static Reply notFound() { return new Reply(404, TEXT, "404 Not Found".getBytes(UTF_8)); }

    private static Reply json(Object o) { return new Reply(200, JSON, toJson(o).getBytes(UTF_8)); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> result(boolean ok, String msg) { return obj("ok", ok, "msg", msg); }

    private static String toJson(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : m.entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey().toString())).append(':').append(toJson(e.getValue()));
            return sb.append('}').toString();
        }
        if (v instanceof Collection<?> c) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : c) sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
            return sb.append(']').toString();
        }
        return quote(v.toString());
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static int num(Map<String, String> r, String key) { return Integer.parseInt(r.getOrDefault(key, "0")); }

    private static double dbl(Map<String, String> r, String key) { return Double.parseDouble(r.getOrDefault(key, "0")); }

    // ---- company server --------------------------------------------------------------------------

    private boolean checkedInToday(String userId) {
        LocalDate today = LocalDate.now();
        for (Punch p : punches) if (p.userId.equals(userId) && p.type.equals("in") && p.date.equals(today)) return true;
        return false;
    }

    private Reply login(String userNo) {
        Map<String, String> u = row("user", "userNo", userNo);
        if (u == null) return json(obj("ok", false, "msg", "用户不存在", "data", obj()));
        int in = checkedInToday(u.get("id")) ? 1 : 0;
        Map<String, String> cs = row("clockset", "id", u.get("clockSetId"));
        Object clock = null;
        if (cs != null) {
            List<Object> wifi = new ArrayList<>(), addrs = new ArrayList<>();
            for (Map<String, String> w : where("wifi", "setId", cs.get("id")))
                wifi.add(obj("id", w.get("id"), "setId", w.get("setId"), "wifiName", w.get("wifiName"), "mac", w.get("mac")));
            for (Map<String, String> a : where("addr", "setId", cs.get("id")))
                addrs.add(obj("id", a.get("id"), "addrName", a.get("addrName"), "lat", dbl(a, "lat"), "lon", dbl(a, "lon"), "setId", a.get("setId")));
            clock = obj("id", cs.get("id"), "partId", cs.get("partId"), "isWifiCheck", num(cs, "isWifiCheck"),
                    "isQuickCheck", num(cs, "isQuickCheck"), "range", num(cs, "range"), "isNoRangeCheck", num(cs, "isNoRangeCheck"),
                    "wifiSetList", wifi, "checkAddrList", addrs);
        }
        Object user = obj("id", u.get("id"), "custId", u.get("custId"), "userNo", u.get("userNo"), "userName", u.get("userName"), "isCheckIn", in);
        return json(obj("ok", true, "msg", "", "data", obj("user", user, "clockset", clock,
                "intervalTime", u.get("intervalTime"), "isAutoGetPosition", u.get("isAutoGetPosition"), "isCheckIn", in)));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private Reply checkVersion(String client) {
        Map<String, String> best = null;
        for (Map<String, String> v : where("version", "client", client))
            if (!"0".equals(v.get("published")) && (best == null || compareVersions(v.get("versionNo"), best.get("versionNo")) > 0)) best = v;
        if (best == null) return json(obj("ok", true, "msg", "", "data", obj()));
        return json(obj("ok", true, "msg", "", "data", obj("versionNo", best.get("versionNo"), "versionContent", best.get("content"),
                "versionUrl", "http://fixpos.example/ElmeLio/apk/" + best.get("file"))));
    }

    private Reply apk(String name) {
        if (row("version", "file", name) == null) return notFound();
        // The body is only the bytes "PK" followed by the file name. It starts as a ZIP archive
        // does but is not one, so unlike a real APK download it cannot be unpacked or installed.
        // It only shows a client that the versionUrl from checkClientVersion.do resolves.
        return new Reply(200, APK, ("PK" + name).getBytes(UTF_8));
    }

    private Reply punch(Map<String, String> p, String type) {
        String userId = p.get("userId");
        if (row("user", "id", userId) == null) return json(result(false, "用户不存在"));
        boolean in = checkedInToday(userId);
        if (type.equals("in") && in) return json(result(false, "今天已签到"));
        if (type.equals("out") && !in) return json(result(false, "今天尚未签到"));
        punches.add(new Punch(userId, type, p.get("lon"), p.get("lat"), LocalDate.now()));
        return json(result(true, type.equals("in") ? "签到成功" : "签退成功"));
    }

    private Reply report(Map<String, String> p) {
        String id = p.get("custUserId");
        if (row("user", "id", id) == null) return json(result(false, "用户不存在"));
        reports.add(new Report(id, p.get("lng"), p.get("lat"), p.get("src")));
        return json(result(true, ""));
    }

    private Reply invite(Map<String, String> p) {
        if (blank(p.get("channelId"))) return json(result(false, "缺少channelId"));
        if (blank(p.get("recPhones"))) return json(result(false, "缺少recPhones"));
        String[] phones = p.get("recPhones").split(","), ids = p.getOrDefault("recIds", "").split(",");
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < phones.length; i++) {
            String phone = phones[i].strip();
            if (phone.isEmpty()) continue;
            String recordId;
            do recordId = String.valueOf(++nextRecord); while (findInvite(recordId) != null);
            invites.add(new Invite(recordId, p.get("orgId"), p.get("orgPhone"), p.get("channelId"),
                    i < ids.length ? ids[i].strip() : "", phone, null));
            out.add(obj("recordId", recordId, "recPhone", phone));
        }
        if (out.isEmpty()) return json(result(false, "缺少recPhones"));
        return json(obj("ok", true, "msg", "", "records", out));
    }

    private Invite findInvite(String recordId) {
        for (Invite i : invites) if (i.recordId.equals(recordId)) return i;
        return null;
    }

    private Reply answer(Map<String, String> p) {
        Invite inv = findInvite(p.get("recordId"));
        if (inv == null) return json(result(false, "记录不存在"));
        if (blank(p.get("answerStatus"))) return json(result(false, "缺少answerStatus"));
        inv.answerStatus = p.get("answerStatus");
        return json(result(true, ""));
    }

    private Reply meetingCheckIn(Map<String, String> p) {
        String meetingId = p.get("meetingId"), user = p.get("custUserId");
        if (row("meeting", "id", meetingId) == null) return json(obj("msg", "会议不存在"));
        if (blank(user)) return json(obj("msg", "缺少custUserId"));
        for (MeetingCheckIn c : meetingCheckIns)
            if (c.meetingId.equals(meetingId) && c.custUserId.equals(user)) return json(obj("msg", "已签到"));
        meetingCheckIns.add(new MeetingCheckIn(meetingId, user));
        return json(obj("msg", "签到成功"));
    }

    private Reply download(String fileId) {
        Map<String, String> f = row("file", "id", fileId);
        if (f == null) return notFound();
        String name = f.getOrDefault("name", fileId), type = URLConnection.guessContentTypeFromName(name);
        if (type == null) type = "application/octet-stream";
        else if (type.startsWith("text/")) type += "; charset=utf-8";
        return new Reply(200, type, f.getOrDefault("content", "").getBytes(UTF_8), name);
    }

    private static Reply page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.do$", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>FixPox " + name
                + "</title></head><body><h1>FixPox " + name + "</h1></body></html>";
        return new Reply(200, HTML, html.getBytes(UTF_8));
    }

    // ---- RTC servers -----------------------------------------------------------------------------

    private Reply token(Headers h, String body) {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        h.forEach((k, v) -> headers.put(k, String.join(",", v)));
        tokenRequests.add(new TokenRequest(Collections.unmodifiableMap(headers), body));
        for (String name : AUTH) if (blank(h.getFirst(name))) return json(obj("code", 401));
        Map<String, String> app = row("app", "key", h.getFirst("AppKey"));
        if (app == null || !sha1(app.get("secret") + h.getFirst("Nonce") + h.getFirst("CurTime")).equals(h.getFirst("CheckSum")))
            return json(obj("code", 401));
        Map<String, String> form = parse(body.strip());
        if (blank(form.get("userId"))) return json(obj("code", 414));
        String cn = blank(form.get("cn")) ? "ch" + (++nextChannel) : form.get("cn");
        byte[] t = new byte[16];
        random.nextBytes(t);
        // The token is 16 random bytes written as 32 hex digits. It is tied to no user, channel or
        // expiry, and nothing here ever checks it, whereas a token issued by an RTC service must
        // be accepted by that service when a client joins.
        return json(obj("code", 200, "token", hex(t), "cn", cn, "rtcKey", app.get("rtcKey")));
    }

    private static Reply serverList(String host) {
        String name = blank(host) ? InetAddress.getLoopbackAddress().getHostAddress() : host.strip();
        if (name.startsWith("[")) name = name.substring(0, name.indexOf(']') + 1);
        else if (name.indexOf(':') >= 0) name = name.substring(0, name.indexOf(':'));
        return json(obj("nrtc", List.of("http://" + name)));
    }

    private static String sha1(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- TLS -------------------------------------------------------------------------------------

    private SSLContext sslContext() throws IOException {
        Files.createDirectories(workDir);
        Path keyStore = workDir.resolve("stub-server.p12"), cert = workDir.resolve("stub-server.cer");
        if (!Files.exists(keyStore)) {
            Files.deleteIfExists(trustStore());
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12",
                    "-keystore", keyStore.toString(), "-storepass", "changeit", "-keypass", "changeit",
                    "-dname", "CN=proxy-pub.example", "-ext", "SAN=dns:proxy-pub.example,dns:proxy-int.example,dns:fixpos.example,dns:fixpos-svc.example",
                    "-validity", "3650");
        }
        if (!Files.exists(trustStore())) {
            keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.toString(), "-storetype", "PKCS12",
                    "-storepass", "changeit", "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(), "-keystore", trustStore().toString(),
                    "-storetype", "PKCS12", "-storepass", "changeit");
        }
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASS);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load " + keyStore + ": " + e, e);
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
    }
}
