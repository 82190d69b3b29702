// Stand-in for the app's own server, used by the tests and the start command only (never by the app): wallet, passbook, withdrawals, deposits, payments, uploads.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class Money {
    private static final int PAGE = 10;
    private static final String[] BANK = {"acno", "name", "ifsc", "bank", "branch", "gpay", "phonepe", "paytm", "upi"};
    private final Backend b;
    private final Store s;

    Money(Backend b) { this.b = b; this.s = b.store; }

    MockResponse handle(String name, Backend.Req r) throws JSONException {
        // These two identify the user by the stored mobile, as the app sends them.
        if (name.equals("transaction_history.php") || name.equals("bank_history.php")) {
            Store.User u = s.users.get(r.p("mobile"));
            if (u == null) return Backend.error("Session expired");
            JSONArray data = new JSONArray();
            if (name.equals("bank_history.php")) for (int i = u.bankHistory.size() - 1; i >= 0; i--) data.put(u.bankHistory.get(i));
            else for (int i = u.passbook.size() - 1; i >= 0; i--) {
                Store.Entry e = u.passbook.get(i);
                data.put(Store.obj("amount", (e.type.equals("credit") ? "+" : "-") + Store.fmt(e.amount), "remark", e.remark, "date", Store.stamp(e.at)));
            }
            return Backend.json(Store.obj("success", true, "data", data));
        }
        if (!name.matches("passbook|ledger|withdraw-details-get|withdraw-details-update|withdraw|withdraw-requests|deposit-history"
                + "|start_direct_upi|verify_direct_upi|manual-payment|manual-deposit|deposit-requests|upload|img_download.php")) return null;
        if (name.equals("img_download.php")) return download(r.p("base64"));
        Store.User u = b.user(r);
        if (u == null) return Backend.expired();
        switch (name) {
            case "passbook": {
                JSONArray all = passbookOf(u);
                int pages = Math.max(1, (all.length() + PAGE - 1) / PAGE), page = Math.min(pages, Math.max(1, Betting.parse(r.p("current_page"))));
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * PAGE; i < Math.min(all.length(), page * PAGE); i++) data.put(all.get(i));
                return Backend.json(Store.obj("success", true, "data", data, "total_pages", pages, "current_page", page));
            }
            case "ledger": {
                JSONArray data = new JSONArray();
                for (int i = u.passbook.size() - 1; i >= 0; i--) {
                    Store.Entry e = u.passbook.get(i);
                    if (e.kind.equals("win")) data.put(Store.obj("remark", e.remark, "amount", Store.fmt(e.amount), "date", Store.stamp(e.at)));
                }
                return Backend.json(Store.obj("success", true, "data", data));
            }
            case "withdraw-details-get":
                return Backend.json(u.bank == null ? Store.obj("success", true) : Store.obj("success", true, "data", u.bank));
            case "withdraw-details-update": {
                JSONObject bank = new JSONObject();
                for (String k : BANK) bank.put(k, r.p(k).trim());
                if (bank.getString("name").isEmpty() || (bank.getString("acno").isEmpty() && bank.getString("upi").isEmpty()
                        && bank.getString("paytm").isEmpty() && bank.getString("gpay").isEmpty() && bank.getString("phonepe").isEmpty()))
                    return Backend.json(Store.obj("success", false, "msg", "Enter the holder name and an account or UPI", "error", "Enter the holder name and an account or UPI"));
                u.bank = bank;
                JSONObject h = new JSONObject(bank.toString());
                h.put("date", Store.stamp(LocalDateTime.now()));
                h.put("status", "1");
                u.bankHistory.add(h);
                return Backend.json(Store.obj("success", true, "message", "Details updated"));
            }
            case "withdraw": {
                int amount = Betting.parse(r.p("amount"));
                if (amount <= 0) return Backend.error("Enter a valid amount");
                if (u.bank == null) return Backend.error("Add bank details first");
                if (amount > u.wallet) return Backend.error("Insufficient balance");
                s.book(u, -amount, "Withdraw request", "withdraw", null);
                String ac = u.bank.getString("acno").isEmpty() ? u.bank.getString("upi") : u.bank.getString("acno");
                u.withdrawals.add(Store.obj("amount", String.valueOf(amount), "ac", ac, "date", Store.stamp(LocalDateTime.now()),
                        "status", "Pending", "bank", u.bank.getString("bank"), "holder", u.bank.getString("name"), "ifsc", u.bank.getString("ifsc")));
                return Backend.json(Store.obj("success", true, "message", "Withdraw request submitted", "wallet", Store.fmt(u.wallet)));
            }
            case "withdraw-requests": return Backend.json(Store.obj("success", true, "data", newestFirst(u.withdrawals)));
            case "deposit-history": return Backend.json(Store.obj("success", true, "data", newestFirst(u.deposits)));
            case "deposit-requests": return Backend.json(Store.obj("success", true, "data", newestFirst(u.depositRequests)));
            case "manual-payment": {
                JSONArray data = new JSONArray();
                for (int i = 0; i < s.manualPayments.length(); i++) {
                    JSONObject o = new JSONObject(s.manualPayments.getJSONObject(i).toString());
                    String qr = o.getString("qrcode");
                    if (qr.startsWith("uploads/")) o.put("qrcode", b.url() + "/api/" + qr);
                    data.put(o);
                }
                return Backend.json(Store.obj("success", true, "data", data));
            }
            case "manual-deposit": {
                int amount = Betting.parse(r.p("amount"));
                if (amount < minDeposit()) return Backend.error("Minimum deposit is " + minDeposit());
                String txn = r.p("transaction_id").trim();
                if (txn.isEmpty()) return Backend.error("Enter the transaction id");
                for (Store.User other : s.users.values())
                    for (JSONObject d : other.depositRequests)
                        if (d.getString("transaction_id").equals(txn)) return Backend.error("Transaction id already used");
                u.depositRequests.add(Store.obj("amount", String.valueOf(amount), "transaction_id", txn, "note", "",
                        "date", Store.stamp(LocalDateTime.now()), "status", "Pending", "screenshot", r.p("screenshot")));
                return Backend.json(Store.obj("success", true, "message", "Deposit request submitted"));
            }
            case "upload": {
                byte[] data = r.files.get("file");
                if (data == null) return Backend.error("No file");
                String original = r.fileNames.get("file"), mime = r.fileTypes.get("file");
                String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
                String stored = Store.token(16) + ext;
                if (mime.equals("application/octet-stream")) mime = guess(ext);
                s.uploads.put(stored, data);
                s.uploadTypes.put(stored, mime);
                String type = mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video" : mime.startsWith("audio/") ? "audio" : "file";
                return Backend.json(Store.obj("success", true, "path", "uploads/" + stored, "url", b.url() + "/api/uploads/" + stored,
                        "type", type, "file_type", type, "name", stored));
            }
            case "start_direct_upi": {
                int amount = Betting.parse(r.p("amount"));
                String app = r.p("type");
                if (!s.settings.optString("direct_upi").equals("1") || !s.settings.optString("direct_" + app).equals("1"))
                    return Backend.json(Store.obj("success", false, "msg", "This payment method is off"));
                if (amount < minDeposit()) return Backend.json(Store.obj("success", false, "msg", "Minimum deposit is " + minDeposit()));
                Store.Payment p = payment(u, amount, app);
                p.hashKey = r.p("hash_key");
                return Backend.json(Store.obj("success", true, "hash", p.id));
            }
            case "verify_direct_upi": {
                Store.Payment p = find(r.p("hash"));
                if (p == null || !p.mobile.equals(u.mobile) || !p.hashKey.equals(r.p("hash_key")))
                    return Backend.json(Store.obj("success", false, "title", "Payment failed", "msg", "No such payment"));
                if (!p.paid) return Backend.json(Store.obj("success", false, "title", "Payment pending", "msg", "The payment has not been received"));
                if (p.credited) return Backend.json(Store.obj("success", false, "title", "Already added", "msg", "This payment was already added"));
                credit(p);
                return Backend.json(Store.obj("success", true, "message", "Coins added to wallet", "wallet", Store.fmt(u.wallet)));
            }
            default: return null;
        }
    }

    /** POST /gateway/{upigateway|imbgateway|payfromupigateway}, GET /pay/{id} (the payment page), GET /api/uploads/{name}. */
    MockResponse page(Backend.Req r) {
        String[] parts = r.path.split("/");
        if (parts.length < 3) return null;
        String id = parts[parts.length - 1];
        if (r.path.startsWith("/api/uploads/")) {
            byte[] data = s.uploads.get(id);
            if (data == null) return Backend.html(404, "<p>Not found</p>");
            return new MockResponse().setHeader("Content-Type", s.uploadTypes.get(id)).setBody(new Buffer().write(data));
        }
        if (r.path.startsWith("/pay/")) {
            Store.Payment p = find(id);
            if (p == null) return Backend.html(404, "<p>No such payment</p>");
            if (p.paid) return new MockResponse().setResponseCode(302).setHeader("Location", "https://success.com/");
            return Backend.html(200, "<html><head><meta http-equiv=\"refresh\" content=\"3\"></head><body><h3>Pay ₹" + Store.fmt(p.amount)
                    + "</h3><p>Waiting for the payment…</p><p><a href=\"https://failed.com/\">Cancel payment</a></p></body></html>");
        }
        Store.User u = b.user(r);
        if (u == null) return Backend.expired();
        String switchKey = id.equals("upigateway") ? "upi_gateway" : id.equals("imbgateway") ? "imb_gateway" : id.equals("payfromupigateway") ? "pay_from_upi" : null;
        if (switchKey == null) return null;
        if (!s.settings.optString(switchKey).equals("1")) return Backend.error("This payment method is off");
        int amount = Betting.parse(r.p("amount"));
        if (amount < minDeposit()) return Backend.error("Minimum deposit is " + minDeposit());
        Store.Payment p = payment(u, amount, id);
        return Backend.json(Store.obj("success", true, "payment_url", b.url() + "/pay/" + p.id));
    }

    private Store.Payment payment(Store.User u, int amount, String method) {
        Store.Payment p = new Store.Payment();
        p.id = Store.token(20); p.mobile = u.mobile; p.amount = amount; p.method = method; p.hashKey = "";
        s.payments.add(p);
        return p;
    }

    private Store.Payment find(String id) {
        for (Store.Payment p : s.payments) if (p.id.equals(id)) return p;
        return null;
    }

    private void credit(Store.Payment p) {
        Store.User u = s.users.get(p.mobile);
        p.credited = true;
        deposit(u, p.amount, "Deposit via " + p.method);
    }

    /** Credits a deposit to the wallet and lists it in the deposit history. */
    private void deposit(Store.User u, double amount, String remark) {
        s.book(u, amount, remark, "deposit", null);
        u.deposits.add(Store.obj("date", Store.stamp(LocalDateTime.now()), "amount", Store.fmt(amount), "remark", remark, "type", "credit"));
    }

    /** A gateway payment is credited as soon as it is paid (the gateway's callback); a direct-UPI one on verify_direct_upi. */
    boolean markPaid(String mobileOrHash) {
        Store.Payment p = find(mobileOrHash);
        for (int i = s.payments.size() - 1; p == null && i >= 0; i--) {
            Store.Payment q = s.payments.get(i);
            if (q.mobile.equals(mobileOrHash) && !q.paid) p = q;
        }
        if (p == null || p.paid) return false;
        p.paid = true;
        if (p.method.endsWith("gateway")) credit(p);
        return true;
    }

    boolean review(String transactionId, boolean accept) {
        for (Store.User u : s.users.values())
            for (JSONObject d : u.depositRequests) {
                if (!d.optString("transaction_id").equals(transactionId) || !d.optString("status").equals("Pending")) continue;
                try {
                    d.put("status", accept ? "Completed" : "Rejected");
                    d.put("note", accept ? "Added to wallet" : "Payment not found");
                    if (accept) deposit(u, d.getDouble("amount"), "Manual deposit " + transactionId);
                } catch (JSONException e) { throw new IllegalStateException(e); }
                return true;
            }
        return false;
    }

    /** Passbook rows newest first; bet and win rows carry "exp". */
    JSONArray passbookOf(Store.User u) {
        JSONArray a = new JSONArray();
        for (int i = u.passbook.size() - 1; i >= 0; i--) {
            Store.Entry e = u.passbook.get(i);
            a.put(Store.obj("date", Store.stamp(e.at), "amount", Store.fmt(e.amount), "type", e.type, "remark", e.remark,
                    "before_wallet", Store.fmt(e.before), "after_wallet", Store.fmt(e.after), "exp", e.bid == null ? null : b.betting.exp(e.bid)));
        }
        return a;
    }

    private int minDeposit() { return Betting.parse(s.settings.optString("min_deposit", "0")); }

    private static JSONArray newestFirst(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) a.put(list.get(i));
        return a;
    }

    private static String guess(String ext) {
        switch (ext) {
            case ".jpg": case ".jpeg": return "image/jpeg";
            case ".png": return "image/png";
            case ".mp4": return "video/mp4";
            case ".3gp": return "audio/3gpp";
            case ".mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }

    /** img_download.php?base64=HEX: HEX is the UTF-8 of a data: URL; answers its bytes as a download. */
    private static MockResponse download(String hex) {
        try {
            byte[] raw = new byte[hex.length() / 2];
            for (int i = 0; i < raw.length; i++) raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            String url = new String(raw, StandardCharsets.UTF_8);
            int comma = url.indexOf(',');
            String meta = url.substring(5, comma), mime = meta.split(";")[0];
            byte[] data = meta.endsWith(";base64") ? Base64.getDecoder().decode(url.substring(comma + 1))
                    : java.net.URLDecoder.decode(url.substring(comma + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
            return new MockResponse().setHeader("Content-Type", mime.isEmpty() ? "application/octet-stream" : mime)
                    .setHeader("Content-Disposition", "attachment; filename=\"download\"").setBody(new Buffer().write(data));
        } catch (RuntimeException e) {
            return Backend.error("Bad file");
        }
    }
}
