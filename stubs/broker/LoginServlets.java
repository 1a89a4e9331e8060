// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Settings, sign-in, re-login, accounts, the one-time secondary password, pingPong messages and LogOut. */
final class LoginServlets {
    private LoginServlets() {}

    static void register(Map<String, Servlet> m) {
        m.put("CheckSettingsServlet", LoginServlets::settings);
        m.put("AndroidLoginServlet", (b, p) -> login(b, p, false));
        m.put("ReloginServlet", (b, p) -> login(b, p, true));
        m.put("GetAccount", LoginServlets::accounts);
        m.put("ValidateSecondaryPasswordOTServlet", LoginServlets::validateOt);
        m.put("SetNewSecondaryPasswordOTServlet", LoginServlets::newOt);
        m.put("pingPong", LoginServlets::pingPong);
        m.put("LogOut", LoginServlets::logOut);
    }

    /** status|serverURL (this server, as the request reached it)|update status|8 feature flags. */
    static String settings(Broker b, Map<String, String> p) {
        StringBuilder r = new StringBuilder("OK|http://" + BrokerServer.host() + "/pero/|" + b.updateStatus);
        b.features.forEach((name, on) -> r.append("|isAllow").append(name).append(on ? "Yes" : "No"));
        return r.toString();
    }

    /**
     * Login JSON. Wrong credentials give identifier 6 (and no user details), otherwise the user's status. Statuses that let
     * the user in (0) or send him to a change screen get a session; a new session replaces the old
     * one, so identifier 8 is never sent. A re-login carries the last session's subscriptions over.
     */
    static String login(Broker b, Map<String, String> p, boolean relogin) {
        Broker.User u = b.user(p.get("userid"));
        if (u != null && !u.password.equals(p.get("password"))) u = null;
        int id = u == null ? 6 : u.status;
        String session = "";
        if (id == 0 || id == 3 || id == 4 || id == 9 || id == 10 || id == 11 || id == 12) {
            session = b.openSession(u, relogin ? b.latestSession(u) : null).id;
            Broker.log((relogin ? "Re-login " : "Login ") + u.userID + " session " + session);
            if (id == 0 && !relogin) b.message(u.userID, "WELCOME", "Welcome " + u.name + ", you are connected");
        }
        return Broker.json("userID", u == null ? p.getOrDefault("userid", "").trim() : u.userID,
                "userCode", u == null ? "" : u.userCode, "identifier", "" + id, "maxOrder", u == null ? "0" : "" + u.maxOrder,
                "FeedSessionID", session, "checkPriceLimit", u == null ? "" : u.checkPriceLimit,
                "account", u == null ? "" : u.defaultAccount(), "versionDetails", "", "positionTitles", u == null ? "" : u.positionTitles,
                "customErrorMessage", "", "serverVersion", "1", "customMessage", u == null ? "" : u.customMessage);
    }

    /** The session user's accounts: [["no","name"],...] at login, [{"account":..,"name":..}] for SetPreferredAccount. */
    static String accounts(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        boolean objects = "SetPreferredAccount".equals(p.get("FromActivity"));
        List<String> rows = new ArrayList<>();
        for (String[] a : b.session(p.get("SESSION_ID")).user.accounts)
            rows.add(objects ? Broker.json("account", a[0], "name", a[1]) : "[" + Broker.q(a[0]) + "," + Broker.q(a[1]) + "]");
        return "[" + String.join(",", rows) + "]";
    }

    /** Valid when SecondaryPassword is the user's one-time secondary password, which is then used up. */
    static String validateOt(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.User u = b.session(p.get("SESSION_ID")).user;
        if (b.user(p.get("UserID")) != u) return "Error";
        if (u.otPassword == null || !u.otPassword.equals(p.get("SecondaryPassword"))) return "Invalid";
        u.otPassword = null;
        return "Valid";
    }

    /** Sends (prints) a new one-time secondary password: true, or false when the user has nowhere to receive it. */
    static String newOt(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.User u = b.session(p.get("SESSION_ID")).user;
        if (b.user(p.get("UserID")) != u) return "Error";
        if (u.demo || u.mobile.isEmpty()) return "false";
        b.newOtPassword(u);
        return "true";
    }

    /** Queued messages joined with '<>', OK when there are none. */
    static String pingPong(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.Session s = b.session(p.get("SESSION_ID"));
        String r = String.join("<>", s.messages);
        s.messages.clear();
        return r.isEmpty() ? "OK" : r;
    }

    /** Ends the session; later calls with it get ENDUP. */
    static String logOut(Broker b, Map<String, String> p) {
        Broker.Session s = b.session(p.get("SESSION_ID"));
        if (s == null || s.ended) return "ENDUP";
        s.ended = true;
        Broker.log("Logout " + s.user.userID + " session " + s.id);
        return "OK";
    }
}
