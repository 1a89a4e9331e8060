// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Collateral log, capital-analytics link, and the pass-code flows for the secondary password and the PIN. */
final class AccountServlets {
    private AccountServlets() {}

    static void register(Map<String, Servlet> m) {
        m.put("LogsServletAndroid", AccountServlets::logs);
        m.put("CapitalAnalyticsServlet", AccountServlets::analytics);
        m.put("SecondaryPassword", AccountServlets::secondaryPassword);
        m.put("CreatePin", AccountServlets::createPin);
    }

    /** The rows of one log of an account, each row its ';'-joined fields. */
    interface LogRows { List<String> rows(Broker b, Broker.User u, String account); }

    /** LogsServletAndroid's lognames; other areas add theirs in their register(). */
    static final Map<String, LogRows> LOGNAMES = new java.util.HashMap<>();

    static {
        LOGNAMES.put("Collateral", AccountServlets::collateral);
    }

    /** ^total^ then one '|'-led row per record of the page, for the account's log named by logname. */
    static String logs(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        LogRows log = LOGNAMES.get(p.getOrDefault("logname", ""));
        if (log == null) return "Unknown log " + Broker.clean(p.getOrDefault("logname", ""));
        Broker.User u = b.session(p.get("SESSION_ID")).user;
        String acc = p.getOrDefault("acc", "");
        List<String> all = u.accounts.stream().anyMatch(a -> a[0].equals(acc)) ? log.rows(b, u, acc) : new ArrayList<>();
        int size = Math.max(1, number(p.get("recordSize"), 15)), page = Math.max(1, number(p.get("pageNo"), 1));
        StringBuilder r = new StringBuilder("^" + all.size() + "^");
        for (String row : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)))
            r.append('|').append(row);
        return r.append('|').toString();
    }

    /** One row per holding (12 fields). */
    static List<String> collateral(Broker b, Broker.User u, String acc) {
        List<String> rows = new ArrayList<>();
        for (Broker.Holding h : b.holdings.getOrDefault(acc, new ArrayList<>())) {
            Broker.Quote q = b.quote(h.scrip + ":REG");
            double ltp = q == null ? h.avgBuy : q.ltp, held = h.total - h.sold, mtm = held * ltp;
            rows.add(String.join(";", h.scrip, "" + h.pendingSell, "" + h.total, "" + h.sold, Broker.f(h.avgBuy), Broker.f(h.avgSell),
                    Broker.f(h.haircut), Broker.f(mtm * (1 - h.haircut / 100)), Broker.f(ltp), Broker.f(mtm), Broker.f(h.settledPL),
                    Broker.f((ltp - h.avgBuy) * held)));
        }
        return rows;
    }

    private static int number(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return fallback; }
    }

    /** success|url for a user with a report, error|message otherwise. */
    static String analytics(Broker b, Map<String, String> p) {
        Broker.User u = b.user(p.get("userID"));
        if (u == null) return "error|Unknown user";
        return u.analyticsUrl == null ? "error|Capital analytics is not available for this account" : "success|" + u.analyticsUrl;
    }

    /** type GenerateSecondaryPasscode / SecondaryMust, SetSecondaryPassword, SecondaryChangePassword, MatchSecondaryPassword. */
    static String secondaryPassword(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.User u = b.user(p.get("userID"));
        String type = p.getOrDefault("type", "");
        if (type.equals("SecondaryChangePassword")) {
            if (u == null || u != b.session(p.get("SESSION_ID")).user) return "User not exist";
            if (!u.secondaryPassword.equals(p.get("oldPassword"))) return "Invalid old password";
            if (!valid(p.get("newPassword"))) return "Error";
            u.secondaryPassword = p.get("newPassword");
            return "Password changed successfully";
        }
        if (u != b.session(p.get("SESSION_ID")).user) return "Error";
        switch (type) {
            case "GenerateSecondaryPasscode":
            case "SecondaryMust":
                return requestCode(b, u, p, p.get("mobileNo"), false, type.equals("SecondaryMust"));
            case "SetSecondaryPassword": {
                if (!valid(p.get("password"))) return "Error";
                String refused = useCode(u.secondaryCode, p.get("passcode"));
                if (refused != null) return refused;
                u.secondaryPassword = p.get("password");
                u.secondaryCode = null;
                return "Changed";
            }
            case "MatchSecondaryPassword":
                return "" + u.secondaryPassword.equals(p.get("password"));
            default:
                return "Error";
        }
    }

    /** Without newpin: request a PIN pass code (type "" or "must"); with newpin/confirmpin and passcode: set the PIN. */
    static String createPin(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.User u = b.user(p.get("userName"));
        if (u != b.session(p.get("SESSION_ID")).user) return "Error";
        if (!p.containsKey("newpin")) return requestCode(b, u, p, p.get("mobileno"), true, "must".equals(p.get("type")));
        String pin = p.get("newpin");
        if (pin == null || !pin.matches("\\d{4}") || !pin.equals(p.get("confirmpin"))) return "Error";
        String refused = useCode(u.pinCode, p.get("passcode"));
        if (refused != null) return refused;
        u.pin = pin;
        u.pinCode = null;
        return "Changed";
    }

    /** Checks the user's details and issues a pass code, unless one is still pending and the request is not a forced one. */
    private static String requestCode(Broker b, Broker.User u, Map<String, String> p, String mobile, boolean pin, boolean again) {
        if (!u.password.equals(p.get("password"))) return "Password is wrong";
        if (u.demo) return "Demo User";
        if (u.accounts.isEmpty()) return "Account Not Allocated";
        if (mobile == null || !digits(u.mobile).equals(digits(mobile))) return "Mobile is wrong";
        if (!u.email.equalsIgnoreCase(p.getOrDefault("email", "").trim())) return "Email is wrong";
        if (!again && Broker.pending(pin ? u.pinCode : u.secondaryCode)) return "Last Request Not Expire";
        b.issuePassCode(u, pin);
        return pin ? "ALL Correct Both" : "ALL Correct";
    }

    /** null when the code is pending and matches, else the reply word. */
    private static String useCode(Broker.PassCode c, String given) {
        if (!Broker.pending(c)) return "Expire";
        return c.code.equals(given == null ? "" : given.trim()) ? null : "Pass Code Not Matched";
    }

    private static String digits(String s) { return s.replaceAll("\\D", ""); }

    private static boolean valid(String password) { return password != null && password.matches("[A-Za-z0-9_]{8,12}"); }
}
