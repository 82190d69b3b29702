// Stand-in for the app's own server, used by the tests and the start command only (never by the app): start, routing and the test-side API.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A small working replacement of the app's server on 127.0.0.1: the /api/ endpoints (form POSTs
 * answering JSON), the gateway payment page, the result charts, the chat HTTP endpoints and the chat
 * WebSocket. url() becomes constant.project_root, socketUrl() the chat socket address.
 */
public final class Backend {
    final Store store = new Store();
    private final MockWebServer server = new MockWebServer();
    final Accounts accounts = new Accounts(this);
    final Betting betting = new Betting(this);
    final Money money = new Money(this);
    final Chat chat = new Chat(this);
    private final java.util.Set<String> broken = new java.util.HashSet<>();

    /** One request: path without query, form fields (urlencoded body, query or multipart text parts), files. */
    static final class Req {
        RecordedRequest raw;
        String method, path;
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>(), fileTypes = new HashMap<>();

        String p(String name) { return form.getOrDefault(name, ""); }
        String header(String name) { return raw.getHeader(name); }
    }

    public Backend() {
        try {
            InputStream in = Backend.class.getResourceAsStream("seed.json");
            byte[] seed = in.readAllBytes();
            store.seed(new JSONObject(new String(seed, StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) { return route(request); }
        });
    }

    // ---- start / stop -------------------------------------------------------------------

    public Backend start() { return start(0); }

    /** Starts on a given port (0 = any free one). */
    public Backend start(int port) {
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Base like http://127.0.0.1:PORT (no trailing slash): the app's project_root. */
    public String url() { return "http://127.0.0.1:" + server.getPort(); }

    /** The chat socket (ChatScreen's REVERB_URL). */
    public String socketUrl() { return "ws://127.0.0.1:" + server.getPort() + "/chat"; }

    public void shutdown() {
        try { server.shutdown(); } catch (IOException ignored) { }
    }

    // ---- test-side API (never called by the app) ---------------------------------------------

    /** The last OTP "sent" to this mobile (sendOTP, forgotOTP), or null. */
    public synchronized String lastOtp(String mobile) { return store.lastOtp.get(mobile); }

    /** Creates a user (wallet 0) and returns a signed-in session for it. */
    public synchronized String createUser(String mobile, String name, String password) {
        return store.newSession(store.addUser(mobile, name, password));
    }

    /** A valid session of this mobile (made if it has none), or null for an unknown mobile. */
    public synchronized String sessionOf(String mobile) { return store.sessionOf(mobile); }

    /** The wallet balance as the app sees it, e.g. "950"; null for an unknown mobile. */
    public synchronized String wallet(String mobile) {
        Store.User u = store.users.get(mobile);
        return u == null ? null : Store.fmt(u.wallet);
    }

    /** Adds (or with a negative amount takes) money, with a passbook row "Added by admin". */
    public synchronized void credit(String mobile, double amount) {
        store.book(store.users.get(mobile), amount, amount >= 0 ? "Added by admin" : "Deducted by admin", "admin", null);
    }

    /** Moves a market's open/close times relative to now (negative = already past); adds it if new. */
    public synchronized void setMarketTimes(String market, String type, int openInMinutes, int closeInMinutes) {
        store.setMarket(market, type, openInMinutes, closeInMinutes);
    }

    /** Declares today's open or close panna of a market and settles its bids; returns how many bids it settled. */
    public synchronized int declareResult(String market, String session, String panna) {
        return betting.declare(market, session, panna);
    }

    /** Marks paid: the direct-UPI payment with this hash, the gateway payment with this id, or else the newest unpaid one of this mobile. */
    public synchronized boolean markPaid(String mobileOrHash) { return money.markPaid(mobileOrHash); }

    /** Accepts (credits) or rejects a manual deposit request by its transaction id. */
    public synchronized boolean reviewDeposit(String transactionId, boolean accept) { return money.review(transactionId, accept); }

    /** All bids of a mobile, as the games endpoint answers them (plus session and won). */
    public synchronized JSONArray bids(String mobile) { return betting.bidsOf(mobile); }

    /** All passbook rows of a mobile, newest first, as the passbook endpoint answers them. */
    public synchronized JSONArray passbook(String mobile) { return money.passbookOf(store.users.get(mobile)); }

    /** The ideas submitted so far: [{mobile, idea, date}]. */
    public synchronized JSONArray ideas() { return new JSONArray(store.ideas); }

    /** The id of the conversation of a user (made if none). */
    public synchronized String conversationId(String mobile) { return String.valueOf(store.conversation(mobile).id); }

    /** The stored messages of a user's conversation, in history form. */
    public synchronized JSONArray chatMessages(String mobile) { return new JSONArray(store.conversation(mobile).messages); }

    /** Sends a message as the admin (or as the user) into a user's conversation: stored and relayed to its open sockets. */
    public synchronized void chatSay(String mobile, boolean fromAdmin, String content) {
        chat.post(store.conversation(mobile), fromAdmin, content, "", "", "", "", null);
    }

    /** Closes every open chat socket, as a server going away does. */
    public synchronized void dropChatSockets() { chat.dropAll(); }

    /** Answers the next request to this path (e.g. "/api/passbook") with an HTML error page and status 200, as a failing server's proxy might. */
    public synchronized void breakNext(String path) { broken.add(path); }

    // ---- routing -----------------------------------------------------------------------------

    private MockResponse route(RecordedRequest raw) {
        Req r = new Req();
        r.raw = raw;
        r.method = raw.getMethod();
        String target = raw.getPath() == null ? "/" : raw.getPath();
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) parseForm(target.substring(q + 1), r.form);
        byte[] body = raw.getBody().readByteArray();
        String type = raw.getHeader("Content-Type") == null ? "" : raw.getHeader("Content-Type");
        if (type.startsWith("multipart/form-data")) parseMultipart(body, type, r);
        else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        synchronized (this) {
            try {
                MockResponse res;
                if (broken.remove(r.path)) res = html(200, "<html><body>Internal error</body></html>");
                else if (r.path.equals("/chat")) res = chat.upgrade(r);
                else if (r.path.startsWith("/conversations")) res = chat.http(r);
                else if (r.path.startsWith("/results/")) res = betting.chart(r);
                else if (r.path.startsWith("/gateway/") || r.path.startsWith("/pay/") || r.path.startsWith("/api/uploads/")) res = money.page(r);
                else if (r.path.startsWith("/api/")) {
                    String name = r.path.substring(5);
                    res = accounts.handle(name, r);
                    if (res == null) res = betting.handle(name, r);
                    if (res == null) res = money.handle(name, r);
                } else res = null;
                return res != null ? res : json(404, Store.obj("success", false, "error", "Not found"));
            } catch (Exception e) {
                e.printStackTrace();
                return json(500, Store.obj("success", false, "error", "Server error: " + e));
            }
        }
    }

    /** The user of the request's session (form field "session", else header X-Session-Token), or null. */
    Store.User user(Req r) {
        String s = r.form.get("session");
        if (s == null || s.isEmpty()) s = r.header("X-Session-Token");
        return store.bySession(s);
    }

    static MockResponse json(Object body) { return json(200, body); }

    static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** An error as constant.showErrorDialog reads it. */
    static MockResponse error(String message) { return json(Store.obj("success", false, "error", message)); }

    static MockResponse expired() { return error("Session expired"); }

    static MockResponse html(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data: text parts go to form, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the delimiter
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(body, headEnd + 4, Math.max(0, end - headEnd - 4));
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
            if (n.find()) {
                String name = n.group(1);
                if (f.find()) {
                    r.files.put(name, part.toByteArray());
                    r.fileNames.put(name, f.group(1));
                    Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
                    r.fileTypes.put(name, t.find() ? t.group(1).trim() : "application/octet-stream");
                } else r.form.put(name, part.toString(StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
