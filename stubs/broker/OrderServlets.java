// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.util.Map;

/** Order details and cancellation against the open orders kept in Broker.orders. */
final class OrderServlets {
    private OrderServlets() {}

    static void register(Map<String, Servlet> m) {
        m.put("cancelorderinfo", OrderServlets::info);
        m.put("cancelOrder", OrderServlets::cancel);
    }

    /** side|market|type|scrip|volume|price|account|orderNo of one of the session user's orders. */
    static String info(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.Order o = order(b, p, "orderNo");
        if (o == null) return "Order " + Broker.clean(p.getOrDefault("orderNo", "")) + " not found";
        return String.join("|", o.side, o.market, o.type, o.scrip, "" + o.volume, Broker.f(o.price), o.account, "" + o.no);
    }

    /** Cancels an open order (origorderno) under the new client order number (orderno); the reply is shown as is, and a CXL message follows on pingPong. */
    static String cancel(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.Order o = order(b, p, "origorderno");
        if (o == null) return "Order " + Broker.clean(p.getOrDefault("origorderno", "")) + " not found";
        if (!o.status.equals("OPEN")) return "Order " + o.no + " is already " + o.status.toLowerCase();
        Broker.User u = b.session(p.get("SESSION_ID")).user;
        try { b.useOrderNo(u, Long.parseLong(p.getOrDefault("orderno", "").trim())); } catch (NumberFormatException e) { /* no new number */ }
        o.status = "CANCELLED";
        b.message(u.userID, "CXL", "Order " + o.no + " " + o.side + " " + o.volume + " " + o.scrip + " cancelled");
        return "Cancel request for order " + o.no + " accepted";
    }

    private static Broker.Order order(Broker b, Map<String, String> p, String param) {
        try {
            return b.order(b.session(p.get("SESSION_ID")).user.userID, Long.parseLong(p.getOrDefault(param, "").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
