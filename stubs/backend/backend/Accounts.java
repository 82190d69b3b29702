// Stand-in for the app's own server, used by the tests and the start command only (never by the app): accounts, OTPs, home, content, notifications, ideas.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;

final class Accounts {
    private final Backend b;
    private final Store s;

    Accounts(Backend b) { this.b = b; this.s = b.store; }

    MockResponse handle(String name, Backend.Req r) throws JSONException {
        switch (name) {
            case "login": {
                Store.User u = s.users.get(r.p("mobile"));
                if (u == null || !u.password.equals(r.p("password"))) return Backend.error("Invalid mobile or password");
                return signedIn(u);
            }
            case "register": {
                String mobile = r.p("mobile");
                if (s.users.containsKey(mobile)) return Backend.error("Mobile number already registered");
                if (r.p("name").isEmpty() || r.p("password").isEmpty()) return Backend.error("Enter name and password");
                String ok = s.verified.get(mobile + "|signup");
                if (ok == null || !ok.equals(r.p("otp"))) return Backend.error("Verify your mobile number first");
                s.verified.remove(mobile + "|signup");
                return signedIn(s.addUser(mobile, r.p("name"), r.p("password")));
            }
            case "sendOTP": {
                String mobile = r.p("mobile"), type = r.p("type");
                if (!mobile.matches("\\d{10}")) return Backend.error("Enter a valid mobile number");
                if (type.equals("signup") && s.users.containsKey(mobile)) return Backend.error("Mobile number already registered");
                if (!type.equals("signup") && !s.users.containsKey(mobile)) return Backend.error("Mobile number not registered");
                return Backend.json(Store.obj("success", true, "message", "OTP sent to " + send(mobile, type)));
            }
            case "verifyOTP": {
                String k = r.p("mobile") + "|" + r.p("type"), code = s.otps.get(k);
                if (code == null || !code.equals(r.p("otp"))) return Backend.error("Invalid OTP");
                s.otps.remove(k);
                s.verified.put(k, code);
                return Backend.json(Store.obj("success", true, "message", "OTP verified"));
            }
            case "forgotOTP": {
                String mobile = r.p("mobile");
                if (!s.users.containsKey(mobile)) return Backend.error("Mobile number not registered");
                return Backend.json(Store.obj("success", true, "message", "OTP sent to " + send(mobile, "forgot")));
            }
            case "updatePassword": {
                String k = r.p("mobile") + "|forgot", code = s.otps.get(k);
                if (code == null || !code.equals(r.p("otp"))) return Backend.error("Invalid OTP");
                if (r.p("password").length() < 4) return Backend.error("Password must have at least 4 characters");
                s.otps.remove(k);
                s.users.get(r.p("mobile")).password = r.p("password");
                return Backend.json(Store.obj("success", true, "message", "Password updated"));
            }
            case "withdraw-details-get": {
                if (r.p("onlyContent").isEmpty()) return null; // the bank details: Money
                String html = s.content.optString(r.p("onlyContent"), null);
                if (html == null) return Backend.error("No such page");
                return Backend.json(Store.obj("success", true, "content", html));
            }
            case "home": return home(r);
            case "bell-notifications": {
                Store.User u = b.user(r);
                if (u == null) return Backend.expired();
                JSONArray data = new JSONArray();
                int last = 0;
                for (int i = s.notices.size() - 1; i >= 0; i--) {
                    Store.Notice n = s.notices.get(i);
                    if (n.mobile != null && !n.mobile.equals(u.mobile)) continue;
                    last = Math.max(last, n.id);
                    data.put(Store.obj("date", Store.stamp(n.at), "title", n.title, "notification", n.text));
                }
                return Backend.json(Store.obj("success", true, "lastNotificationId", String.valueOf(last), "data", data));
            }
            case "submit-idea": {
                Store.User u = b.user(r);
                if (u == null) return Backend.expired();
                if (r.p("idea").trim().isEmpty()) return Backend.error("Write your idea first");
                s.ideas.add(Store.obj("mobile", u.mobile, "idea", r.p("idea"), "date", Store.stamp(LocalDateTime.now())));
                return Backend.json(Store.obj("success", true, "message", "Idea received by our team"));
            }
            default: return null;
        }
    }

    private MockResponse signedIn(Store.User u) {
        return Backend.json(Store.obj("success", true, "session", s.newSession(u), "name", u.name,
                "mobile", u.mobile, "is_admin", u.admin ? 1 : 0));
    }

    /** "Sends" a 4-digit code: keeps it for verifyOTP and for the tests' lastOtp. */
    private String send(String mobile, String type) {
        String code = String.format(Locale.ROOT, "%04d", Store.RANDOM.nextInt(10000));
        s.otps.put(mobile + "|" + type, code);
        s.lastOtp.put(mobile, code);
        return mobile;
    }

    private MockResponse home(Backend.Req r) throws JSONException {
        Store.User u = b.user(r);
        if (u == null) return Backend.expired();
        JSONObject o = Store.obj("success", true, "name", u.name, "mobile", u.mobile, "wallet", Store.fmt(u.wallet));
        for (Iterator<String> it = s.settings.keys(); it.hasNext(); ) {
            String k = it.next();
            o.put(k, s.settings.getString(k));
        }
        JSONArray markets = new JSONArray();
        for (Store.Market m : s.markets.values())
            markets.put(Store.obj("name", m.name, "type", m.type, "open_time", m.openAt.format(Store.TIME),
                    "close_time", m.closeAt.format(Store.TIME), "result", Betting.result(m),
                    "is_open", m.openNow() ? "1" : "0", "is_close", m.closeNow() ? "1" : "0"));
        o.put("markets", markets);
        return Backend.json(o);
    }
}
