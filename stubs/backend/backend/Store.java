// Stand-in for the app's own server, used by the tests and the start command only (never by the app): the state it keeps.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Everything the server remembers, in memory, plus the small helpers every area uses. */
final class Store {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        String mobile, name, password;
        boolean admin;
        double wallet;
        JSONObject bank;                                       // withdraw details, null until saved
        final List<Entry> passbook = new ArrayList<>();
        final List<JSONObject> bankHistory = new ArrayList<>(), withdrawals = new ArrayList<>(),
                deposits = new ArrayList<>(), depositRequests = new ArrayList<>();
    }

    static final class Bid {
        int id;
        String mobile, market, game, number, session;          // session: OPEN, CLOSE or "" (jodi)
        double amount, won;
        String status = "pending";                             // pending, win, loss
        LocalDateTime at;
    }

    /** One passbook row; a bet or win row points at its bid (the row's "exp"). */
    static final class Entry {
        double amount, before, after;
        String type, remark, kind;                             // type credit|debit; kind bet|win|deposit|withdraw|admin
        LocalDateTime at;
        Bid bid;
    }

    static final class Market {
        String name, type;                                     // type main|starline|jackpot
        LocalDateTime openAt, closeAt;
        final Map<LocalDate, String[]> results = new TreeMap<>(); // day -> {open panna, close panna}

        String[] today() { return results.computeIfAbsent(LocalDate.now(), d -> new String[2]); }
        boolean openNow() { return LocalDateTime.now().isBefore(openAt) && today()[0] == null; }
        boolean closeNow() { return LocalDateTime.now().isBefore(closeAt) && today()[1] == null; }
    }

    /** A direct-UPI hash or a gateway payment: unpaid until a test marks it paid. */
    static final class Payment {
        String id, hashKey, mobile, method;
        double amount;
        boolean paid, credited;
    }

    static final class Notice {
        int id;
        String mobile, title, text;                            // mobile null: for everyone
        LocalDateTime at;
    }

    static final class Conversation {
        int id;
        String mobile;
        final List<JSONObject> messages = new ArrayList<>();   // history form, plus "seen"
        LocalDateTime last = LocalDateTime.now();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();      // session -> mobile
    final Map<String, String> otps = new HashMap<>();          // mobile|type -> code
    final Map<String, String> verified = new HashMap<>();      // mobile|type -> verified code
    final Map<String, String> lastOtp = new HashMap<>();       // mobile -> last code sent
    final Map<String, Market> markets = new LinkedHashMap<>();
    final List<Bid> bids = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<JSONObject> ideas = new ArrayList<>();
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> uploadTypes = new HashMap<>();
    JSONObject settings, rates, content;
    JSONArray manualPayments;

    /** Loads seed.json: settings, rates, content pages, manual payment options, uploads, markets, users. */
    void seed(JSONObject seed) throws JSONException {
        settings = seed.getJSONObject("settings");
        rates = seed.getJSONObject("rates");
        content = seed.getJSONObject("content");
        manualPayments = seed.getJSONArray("manual_payments");
        JSONObject up = seed.getJSONObject("uploads");
        for (java.util.Iterator<String> it = up.keys(); it.hasNext(); ) {
            String name = it.next();
            uploads.put(name, java.util.Base64.getDecoder().decode(up.getString(name)));
            uploadTypes.put(name, "image/png");
        }
        JSONArray ms = seed.getJSONArray("markets");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i);
            setMarket(m.getString("name"), m.getString("type"), m.getInt("open_in_minutes"), m.getInt("close_in_minutes"));
        }
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            User user = addUser(u.getString("mobile"), u.getString("name"), u.getString("password"));
            user.admin = u.optInt("is_admin") == 1;
            if (u.optDouble("wallet", 0) > 0) book(user, u.getDouble("wallet"), "Opening balance", "admin", null);
        }
    }

    Market setMarket(String name, String type, int openInMinutes, int closeInMinutes) {
        Market m = market(name);
        if (m == null) { m = new Market(); m.name = name; m.type = type; markets.put(name, m); }
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        m.openAt = now.plusMinutes(openInMinutes);
        m.closeAt = now.plusMinutes(closeInMinutes);
        return m;
    }

    /** Markets match ignoring case, spaces and underscores (the app passes its market extra raw). */
    Market market(String name) {
        if (name == null) return null;
        for (Market m : markets.values()) if (key(m.name).equals(key(name))) return m;
        return null;
    }

    static String key(String s) { return s.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", ""); }

    User addUser(String mobile, String name, String password) {
        User u = new User();
        u.mobile = mobile; u.name = name; u.password = password;
        users.put(mobile, u);
        return u;
    }

    String newSession(User u) {
        String s = token(32);
        sessions.put(s, u.mobile);
        return s;
    }

    String sessionOf(String mobile) {
        for (Map.Entry<String, String> e : sessions.entrySet()) if (e.getValue().equals(mobile)) return e.getKey();
        User u = users.get(mobile);
        return u == null ? null : newSession(u);
    }

    User bySession(String session) {
        String mobile = session == null ? null : sessions.get(session);
        return mobile == null ? null : users.get(mobile);
    }

    /** Moves money in or out of a wallet and writes the passbook row. */
    Entry book(User u, double amount, String remark, String kind, Bid bid) {
        Entry e = new Entry();
        e.before = u.wallet;
        u.wallet += amount;
        e.after = u.wallet;
        e.amount = Math.abs(amount);
        e.type = amount >= 0 ? "credit" : "debit";
        e.remark = remark; e.kind = kind; e.bid = bid; e.at = LocalDateTime.now();
        u.passbook.add(e);
        return e;
    }

    void notify(String mobile, String title, String text) {
        Notice n = new Notice();
        n.id = notices.size() + 1; n.mobile = mobile; n.title = title; n.text = text; n.at = LocalDateTime.now();
        notices.add(n);
    }

    Conversation conversation(String mobile) {
        for (Conversation c : conversations.values()) if (c.mobile.equals(mobile)) return c;
        Conversation c = new Conversation();
        c.id = conversations.size() + 1; c.mobile = mobile;
        conversations.put(c.id, c);
        return c;
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }

    static String stamp(LocalDateTime t) { return t.format(DATE) + " " + t.format(TIME); }

    static String token(int n) {
        String abc = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }
}
