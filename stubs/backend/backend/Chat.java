// Stand-in for the app's own server, used by the tests and the start command only (never by the app): support chat over HTTP and the WebSocket.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * Chat: the session travels in the header X-Session-Token (HTTP and socket handshake), the socket
 * also names its conversation in X-Conversation-Id. A user sees only their own conversation, an
 * admin (is_admin 1) all of them.
 */
final class Chat {
    private final Backend b;
    private final Store s;
    private final Map<Integer, List<Peer>> peers = new HashMap<>(); // conversation id -> open sockets

    private static final class Peer { WebSocket ws; boolean admin; }

    Chat(Backend b) { this.b = b; this.s = b.store; }

    private static MockResponse fail(int code, String message) { return Backend.json(code, Store.obj("error", message)); }

    MockResponse http(Backend.Req r) throws JSONException {
        Store.User u = b.user(r);
        if (u == null) return fail(401, "Session expired");
        String[] parts = r.path.split("/"); // "", "conversations", ...
        if (parts.length == 2) {
            if (!u.admin) return Backend.json(full(s.conversation(u.mobile)));
            List<Store.Conversation> all = new ArrayList<>(s.conversations.values());
            all.sort(Comparator.comparing((Store.Conversation c) -> c.last).reversed());
            JSONArray list = new JSONArray();
            for (Store.Conversation c : all) {
                JSONObject last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
                boolean unseen = last != null && last.getInt("is_from_admin") == 0 && !last.optBoolean("seen");
                list.put(Store.obj("id", String.valueOf(c.id), "user", person(c.mobile),
                        "last_message", Store.obj("message", last == null ? "" : last.getString("content"), "is_seen", unseen ? 0 : 1)));
            }
            return Backend.json(list);
        }
        String what = parts[2];
        if (parts.length == 3 && what.equals("sendMessageToAll")) {
            if (!u.admin) return fail(403, "Not allowed");
            if (r.p("content").trim().isEmpty()) return fail(422, "Message is empty");
            for (Store.User other : s.users.values())
                if (!other.admin) post(s.conversation(other.mobile), true, r.p("content"), "", "", "", "", null);
            return Backend.json(new JSONArray().put(Store.obj("message", "Message sent to all users")));
        }
        if (parts.length == 3 && !what.equals("search")) {
            Store.Conversation c = s.conversations.get(Betting.parse(what));
            if (c == null) return fail(404, "Conversation not found");
            if (!u.admin && !c.mobile.equals(u.mobile)) return fail(403, "Not allowed");
            if (u.admin) for (JSONObject m : c.messages) m.put("seen", true);
            return Backend.json(full(c));
        }
        if (!u.admin) return fail(403, "Not allowed");
        String arg = parts.length > 3 ? URLDecoder.decode(parts[3], StandardCharsets.UTF_8) : "";
        if (what.equals("search")) {
            JSONArray list = new JSONArray();
            for (Store.User other : s.users.values())
                if (!other.admin && (other.mobile.contains(arg) || other.name.toLowerCase(Locale.ROOT).contains(arg.toLowerCase(Locale.ROOT))))
                    list.put(Store.obj("name", other.name, "mobile", other.mobile));
            return Backend.json(list);
        }
        if (what.equals("findChat")) {
            if (!s.users.containsKey(arg)) return fail(404, "User not found");
            return Backend.json(Store.obj("id", String.valueOf(s.conversation(arg).id)));
        }
        return null;
    }

    private JSONObject person(String mobile) {
        return Store.obj("mobile", mobile, "name", s.users.get(mobile).name);
    }

    private JSONObject full(Store.Conversation c) {
        return Store.obj("id", String.valueOf(c.id), "user", person(c.mobile), "messages", new JSONArray(c.messages));
    }

    /** Stores a message and relays it to every open socket of its conversation except the sender's. */
    void post(Store.Conversation c, boolean fromAdmin, String content, String url, String type, String thumb, String duration, WebSocket sender) {
        String time = LocalDateTime.now().format(Store.TIME);
        List<Peer> open = peers.getOrDefault(c.id, new ArrayList<>());
        boolean adminThere = false;
        for (Peer p : open) adminThere |= p.admin && p.ws != sender;
        c.messages.add(Store.obj("content", content, "is_from_admin", fromAdmin ? 1 : 0, "attachment_url", url,
                "attachment_type", type, "formatted_time", time, "thumbnail", thumb, "duration", duration, "seen", fromAdmin || adminThere));
        c.last = LocalDateTime.now();
        String frame = Store.obj("content", content, "is_admin", fromAdmin ? 1 : 0, "formatted_time", time, "attachment_type", type,
                "attachment_url", url, "thumbnail", thumb, "duration", duration, "conversation_id", String.valueOf(c.id)).toString();
        for (Peer p : open) if (p.ws != sender) p.ws.send(frame);
    }

    void dropAll() {
        for (List<Peer> open : peers.values()) for (Peer p : open) p.ws.close(1001, "Going away");
    }

    /** GET /chat with the upgrade headers: checks the session and the conversation, then opens the socket. */
    MockResponse upgrade(Backend.Req r) {
        Store.User u = b.user(r);
        if (u == null) return fail(401, "Session expired");
        Store.Conversation c = s.conversations.get(Betting.parse(r.header("X-Conversation-Id") == null ? "" : r.header("X-Conversation-Id")));
        if (c == null) return fail(404, "Conversation not found");
        if (!u.admin && !c.mobile.equals(u.mobile)) return fail(403, "Not allowed");
        Peer peer = new Peer();
        peer.admin = u.admin;
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                synchronized (b) {
                    peer.ws = ws;
                    peers.computeIfAbsent(c.id, k -> new ArrayList<>()).add(peer);
                }
            }

            /** Frame from ChatScreen: {"data":{session_token, conversation_id, content, attachment_url, attachment_type, thumbnail, duration}}. */
            @Override public void onMessage(WebSocket ws, String text) {
                synchronized (b) {
                    try {
                        JSONObject o = new JSONObject(text), d = o.optJSONObject("data") != null ? o.getJSONObject("data") : o;
                        if (d.optString("content").isEmpty() && d.optString("attachment_url").isEmpty()) return;
                        post(c, peer.admin, d.optString("content"), d.optString("attachment_url"), d.optString("attachment_type"),
                                d.optString("thumbnail"), d.optString("duration"), ws);
                    } catch (JSONException e) {
                        ws.send(Store.obj("error", "Bad message").toString());
                    }
                }
            }

            @Override public void onClosing(WebSocket ws, int code, String reason) { ws.close(1000, null); gone(); }
            @Override public void onClosed(WebSocket ws, int code, String reason) { gone(); }
            @Override public void onFailure(WebSocket ws, Throwable t, Response response) { gone(); }

            private void gone() {
                synchronized (b) {
                    List<Peer> list = peers.get(c.id);
                    if (list != null) list.remove(peer);
                }
            }
        });
    }
}
