// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.util.Map;

/** Change password, change PIN (session users), and the login screen's forgot password and register requests (no session). */
final class SettingsServlets {
    private SettingsServlets() {}

    static void register(Map<String, Servlet> m) {
        m.put("ChangePassword", SettingsServlets::changePassword);
        m.put("ChangePin", SettingsServlets::changePin);
        m.put("ForgotPassword", SettingsServlets::forgotPassword);
        m.put("Register", SettingsServlets::register);
    }

    /** userID, oldPassword, newPassword (8-12 letters and digits). A forced change (3, 4, 11) is done; 10 and 12 still need the PIN (9). */
    static String changePassword(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.User u = b.user(p.get("userID"));
        if (u == null || u != b.session(p.get("SESSION_ID")).user) return "User not exist";
        if (!u.password.equals(p.get("oldPassword"))) return "Invalid old password";
        String password = p.getOrDefault("newPassword", "");
        if (!password.matches("[A-Za-z0-9_]{8,12}")) return "Error";
        u.password = password;
        if (u.status == 3 || u.status == 4 || u.status == 11) u.status = 0;
        if (u.status == 10 || u.status == 12) u.status = 9;
        Broker.log("Password changed for " + u.userID);
        return "Password changed successfully";
    }

    /** userName, oldpin, newpin and confirmpin (4 digits, equal). A forced PIN change (9) is done. */
    static String changePin(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.User u = b.user(p.get("userName"));
        if (u == null || u != b.session(p.get("SESSION_ID")).user) return "User not exist";
        if (!u.pin.equals(p.get("oldpin"))) return "Invalid old PIN";
        String pin = p.getOrDefault("newpin", "");
        if (!pin.matches("\\d{4}") || !pin.equals(p.get("confirmpin"))) return "Error";
        u.pin = pin;
        if (u.status == 9) u.status = 0;
        Broker.log("PIN changed for " + u.userID);
        return "PIN changed successfully";
    }

    /**
     * userID and the e-mail and/or mobile number on file (each one given must match). Issues a new password and prints it,
     * as the e-mail or SMS would carry it.
     */
    static String forgotPassword(Broker b, Map<String, String> p) {
        Broker.User u = b.user(p.get("userID"));
        if (u == null) return "User not exist";
        String email = p.getOrDefault("email", "").trim(), mobile = p.getOrDefault("mobileNo", "").replaceAll("\\D", "");
        if (email.isEmpty() && mobile.isEmpty()) return "Error";
        if (!email.isEmpty() && !u.email.equalsIgnoreCase(email)) return "Email is wrong";
        if (!mobile.isEmpty() && !u.mobile.replaceAll("\\D", "").equals(mobile)) return "Mobile is wrong";
        u.password = "Pw" + (100000 + java.util.concurrent.ThreadLocalRandom.current().nextInt(900000)); // letters then digits, as the app wants
        Broker.log("New password for " + u.userID + ": " + u.password);
        return email.isEmpty() ? "ALL Correct SMS" : mobile.isEmpty() ? "ALL Correct Email" : "ALL Correct Both";
    }

    /** name, email, mobileNo: recorded in Broker.registrations unless the e-mail is a user's or already registered. */
    static String register(Broker b, Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim(), email = p.getOrDefault("email", "").trim(), mobile = p.getOrDefault("mobileNo", "").trim();
        if (name.isEmpty() || !email.matches("[\\w.-]+@([\\w-]+\\.)+[A-Za-z]{2,4}") || mobile.replaceAll("\\D", "").length() < 8) return "Error";
        for (Broker.User u : b.users.values()) if (u.email.equalsIgnoreCase(email)) return "Already Registered";
        for (String[] r : b.registrations) if (r[1].equalsIgnoreCase(email)) return "Already Registered";
        b.registrations.add(new String[] {name, email, mobile});
        Broker.log("Registration request from " + name + " <" + email + "> " + mobile);
        return "Request Received";
    }
}
