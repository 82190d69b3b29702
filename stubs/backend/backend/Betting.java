// Stand-in for the app's own server, used by the tests and the start command only (never by the app): markets, bets, rates, results and their settling.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class Betting {
    private static final int PAGE = 10;
    private final Backend b;
    private final Store s;

    Betting(Backend b) { this.b = b; this.s = b.store; }

    MockResponse handle(String name, Backend.Req r) throws JSONException {
        switch (name) {
            case "bet": return bet(r);
            case "games": return games(r);
            case "rate": {
                if (b.user(r) == null) return Backend.expired();
                JSONObject o = new JSONObject(s.rates.toString());
                o.put("success", true);
                return Backend.json(o);
            }
            case "results": {
                if (b.user(r) == null) return Backend.expired();
                JSONArray data = new JSONArray();
                for (Store.Market m : s.markets.values()) {
                    if (!m.type.equals(r.p("type"))) continue;
                    String[] t = m.today();
                    data.put(Store.obj("name", m.name,
                            "open_result", t[0] == null ? "***-*" : t[0] + "-" + ank(t[0]),
                            "close_result", t[1] == null ? "*-***" : ank(t[1]) + "-" + t[1],
                            "open_time", m.openAt.format(Store.TIME), "close_time", m.closeAt.format(Store.TIME)));
                }
                return Backend.json(Store.obj("success", true, "data", data));
            }
            default: return null;
        }
    }

    /** "123-6*-***" style: open panna, jodi, close panna, with stars for what is not declared yet. */
    static String result(Store.Market m) {
        String[] t = m.today();
        return (t[0] == null ? "***" : t[0]) + "-" + jodi(t) + "-" + (t[1] == null ? "***" : t[1]);
    }

    /** The jodi of a day's {open, close} pannas, "*" for a side not declared yet. */
    static String jodi(String[] t) {
        return (t[0] == null ? "*" : ank(t[0])) + (t[1] == null ? "*" : ank(t[1]));
    }

    static String ank(String panna) {
        int sum = 0;
        for (char c : panna.toCharArray()) sum += c - '0';
        return String.valueOf(sum % 10);
    }

    /** The rate key of a game name as the screens send it (single, jodi, singlepatti, single_panna, ...). */
    static String game(String g) {
        g = g.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        if (g.contains("jodi")) return "jodi";
        if (g.contains("triple") || g.contains("tripe")) return "triplepatti";
        if (g.contains("double")) return "doublepatti";
        if (g.contains("patti") || g.contains("panna") || g.contains("pana")) return "singlepatti";
        if (g.contains("single") || g.contains("digit") || g.contains("ank")) return "single";
        return g;
    }

    /** The rate of a game in a market: main markets use the top-level rates, starline "star", jackpot "delhi". */
    private String rate(Store.Market m, String game) {
        JSONObject table = m.type.equals("starline") ? s.rates.optJSONObject("star")
                : m.type.equals("jackpot") ? s.rates.optJSONObject("delhi") : s.rates;
        return table == null ? null : table.optString(game, null);
    }

    private MockResponse bet(Backend.Req r) {
        Store.User u = b.user(r);
        if (u == null) return Backend.expired();
        Store.Market m = s.market(r.p("market"));
        if (m == null) return Backend.error("Market not found");
        String game = game(r.p("game"));
        if (rate(m, game) == null) return Backend.error("This game is not played in " + m.name);
        String[] numbers = r.p("number").split(","), amounts = r.p("amount").split(",");
        String[] types = Arrays.copyOf(r.p("types").split(",", -1), numbers.length);
        if (r.p("number").isEmpty() || numbers.length != amounts.length) return Backend.error("Invalid bet");
        int min = Integer.parseInt(s.settings.optString("min_bet", "10")), max = Integer.parseInt(s.settings.optString("max_bet", "10000"));
        double total = 0;
        for (int i = 0; i < numbers.length; i++) {
            int amount;
            try { amount = Integer.parseInt(amounts[i].trim()); } catch (NumberFormatException e) { return Backend.error("Invalid bet"); }
            if (amount < min || amount > max) return Backend.error("Bet amount must be between " + min + " and " + max);
            types[i] = types[i] == null ? "" : types[i].trim().toUpperCase(Locale.ROOT);
            // A jodi and any bid without a session is played before the open result.
            boolean open = types[i].equals("CLOSE") ? m.closeNow() : m.openNow();
            if (!open) return Backend.error("Market closed");
            total += amount;
        }
        if (total > u.wallet) return Backend.error("Insufficient balance");
        for (int i = 0; i < numbers.length; i++) {
            Store.Bid bid = new Store.Bid();
            bid.id = s.bids.size() + 1; bid.mobile = u.mobile; bid.market = m.name; bid.game = game;
            bid.number = numbers[i].trim(); bid.amount = Integer.parseInt(amounts[i].trim());
            bid.session = types[i];
            if (bid.session.isEmpty() && !game.equals("jodi")) bid.session = "OPEN";
            bid.at = LocalDateTime.now();
            s.bids.add(bid);
            s.book(u, -bid.amount, "Bid placed: " + m.name + " " + game + " " + bid.number, "bet", bid);
        }
        return Backend.json(Store.obj("success", true, "message", "Bid placed", "wallet", Store.fmt(u.wallet)));
    }

    /** Bid history: type, open/close, win/loss/pending and market filters, pages of 10 from page "0" (= 1). */
    private MockResponse games(Backend.Req r) {
        Store.User u = b.user(r);
        if (u == null) return Backend.expired();
        String type = r.p("type");
        boolean open = r.p("open").equals("1"), close = r.p("close").equals("1");
        List<String> statuses = new ArrayList<>();
        for (String st : new String[]{"win", "loss", "pending"}) if (r.p(st).equals("1")) statuses.add(st);
        List<String> picked = new ArrayList<>();
        for (String g : r.p("selected_games").split(",")) if (!g.trim().isEmpty()) picked.add(Store.key(g));
        List<Store.Bid> found = new ArrayList<>();
        for (int i = s.bids.size() - 1; i >= 0; i--) {
            Store.Bid bid = s.bids.get(i);
            Store.Market m = s.market(bid.market);
            if (!bid.mobile.equals(u.mobile) || (!type.isEmpty() && !m.type.equals(type))) continue;
            if (open != close && !bid.session.equals(open ? "OPEN" : "CLOSE")) continue;
            if (!statuses.isEmpty() && !statuses.contains(bid.status)) continue;
            if (!picked.isEmpty() && !picked.contains(Store.key(bid.market))) continue;
            found.add(bid);
        }
        int pages = Math.max(1, (found.size() + PAGE - 1) / PAGE), page = Math.min(pages, Math.max(1, parse(r.p("page"))));
        JSONArray list = new JSONArray();
        for (Store.Bid bid : found.subList((page - 1) * PAGE, Math.min(found.size(), page * PAGE))) list.put(bidJson(bid));
        JSONObject o = Store.obj("success", true, "bids", list, "total_pages", pages, "current_page", page);
        if (r.p("FRESH_DATA").equals("1")) {
            JSONArray names = new JSONArray();
            for (Store.Market m : s.markets.values()) if (type.isEmpty() || m.type.equals(type)) names.put(m.name);
            try { o.put("markets", names); } catch (JSONException e) { throw new IllegalStateException(e); }
        }
        return Backend.json(o);
    }

    static int parse(String n) {
        try { return Integer.parseInt(n.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static JSONObject bidJson(Store.Bid bid) {
        return Store.obj("bid_id", String.valueOf(bid.id), "date", bid.at.format(Store.DATE), "time", bid.at.format(Store.TIME),
                "market", bid.market, "game", bid.game, "number", bid.number, "amount", Store.fmt(bid.amount),
                "session", bid.session, "bid_status", bid.status, "won", Store.fmt(bid.won));
    }

    JSONArray bidsOf(String mobile) {
        JSONArray a = new JSONArray();
        for (Store.Bid bid : s.bids) if (bid.mobile.equals(mobile)) a.put(bidJson(bid));
        return a;
    }

    /** The passbook "exp" of a bet or win row. */
    JSONObject exp(Store.Bid bid) {
        return Store.obj("type", bid.session.isEmpty() ? "JODI" : bid.session, "game", bid.game, "market", bid.market,
                "played_for", bid.at.format(Store.DATE), "win_ratio", rate(s.market(bid.market), bid.game),
                "bid_amount", Store.fmt(bid.amount), "status", bid.status, "number", bid.number);
    }

    int declare(String market, String session, String panna) {
        Store.Market m = s.market(market);
        if (m == null || !panna.matches("\\d{3}") || !(session.equals("open") || session.equals("close")))
            throw new IllegalArgumentException("declareResult(" + market + ", " + session + ", " + panna + ")");
        String[] t = m.today();
        t[session.equals("open") ? 0 : 1] = panna;
        int settled = 0;
        for (Store.Bid bid : s.bids) {
            if (!bid.status.equals("pending") || !Store.key(bid.market).equals(Store.key(m.name))) continue;
            String winning;
            if (bid.game.equals("jodi")) {
                if (t[0] == null || t[1] == null) continue;
                winning = ank(t[0]) + ank(t[1]);
            } else {
                if (!bid.session.equals(session.toUpperCase(Locale.ROOT))) continue;
                winning = bid.game.equals("single") ? ank(panna) : panna;
            }
            settled++;
            if (!bid.number.equals(winning)) { bid.status = "loss"; continue; }
            bid.status = "win";
            bid.won = bid.amount * Double.parseDouble(rate(m, bid.game));
            Store.User u = s.users.get(bid.mobile);
            s.book(u, bid.won, "Win: " + m.name + " " + bid.game + " " + bid.number, "win", bid);
            s.notify(u.mobile, "You won ₹" + Store.fmt(bid.won), m.name + " " + bid.game + " " + bid.number);
        }
        s.notify(null, m.name + " result", m.name + " " + (session.equals("open") ? "Open" : "Close") + ": " + result(m));
        return settled;
    }

    /** GET /results/jodi/{market} and /results/panel/{market}: HTML tables of the declared results. */
    MockResponse chart(Backend.Req r) {
        String[] parts = r.path.split("/");
        if (parts.length < 4) return null;
        Store.Market m = s.market(URLDecoder.decode(parts[3], StandardCharsets.UTF_8));
        if (m == null) return Backend.html(404, "<html><body><p>No such market</p></body></html>");
        boolean jodi = parts[2].equals("jodi");
        StringBuilder h = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>")
                .append(m.name).append(jodi ? " Jodi Chart" : " Panel Chart").append("</h3><table border=\"1\"><tr><th>Date</th>")
                .append(jodi ? "<th>Jodi</th>" : "<th>Open</th><th>Jodi</th><th>Close</th>").append("</tr>");
        for (Map.Entry<LocalDate, String[]> e : m.results.entrySet()) {
            String[] t = e.getValue();
            if (t[0] == null && t[1] == null) continue;
            String j = jodi(t);
            h.append("<tr><td>").append(e.getKey().format(Store.DATE)).append("</td>");
            if (jodi) h.append("<td>").append(j).append("</td>");
            else h.append("<td>").append(t[0] == null ? "***" : t[0]).append("</td><td>").append(j)
                    .append("</td><td>").append(t[1] == null ? "***" : t[1]).append("</td>");
            h.append("</tr>");
        }
        return Backend.html(200, h.append("</table></body></html>").toString());
    }
}
