// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.util.Map;

/** Order entry: places an order in Broker.orders; it fills at once when it is a market order or its price crosses the quote. */
final class OrderEntryServlets {
    private OrderEntryServlets() {}

    static void register(Map<String, Servlet> m) {
        m.put("placeOrder", OrderEntryServlets::place);
    }

    /**
     * side (BUY, SELL, SHORT SELL, LB BUY, LB SELL), ordertype (LIMIT, MARKET, FOK, MIT), scrip, market, volume, price,
     * account, orderno (client order number), pin. The reply is one line the order screen shows; NOR and, on a fill,
     * FIL and BOUGHTOE/SOLDOE follow on pingPong. A FOK order that cannot fill at once is cancelled (CXL).
     */
    static String place(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.User u = b.session(p.get("SESSION_ID")).user;
        if (!u.pin.equals(p.getOrDefault("pin", "").trim())) return "Invalid PIN";
        String account = p.getOrDefault("account", "");
        if (u.accounts.stream().noneMatch(a -> a[0].equals(account))) return "Invalid account " + Broker.clean(account);
        String scrip = p.getOrDefault("scrip", "").trim(), market = p.getOrDefault("market", "").trim();
        Broker.Quote q = b.quote(scrip + ":" + market);
        if (q == null) return "Unknown scrip " + Broker.clean(scrip + ":" + market);
        String type = p.getOrDefault("ordertype", "LIMIT").trim().toUpperCase();
        boolean buy = p.getOrDefault("side", "").toUpperCase().contains("BUY"), marketOrder = type.equals("MARKET");
        long volume;
        double price;
        try {
            volume = Long.parseLong(p.getOrDefault("volume", "").trim());
            price = marketOrder ? 0 : Double.parseDouble(p.getOrDefault("price", "").trim());
        } catch (NumberFormatException e) {
            return "Invalid volume or price";
        }
        if (volume <= 0) return "Invalid volume";
        if (!marketOrder && (price < q.lower || price > q.upper))
            return "Price must be between " + Broker.f(q.lower) + " and " + Broker.f(q.upper);
        long orderNo;
        try { orderNo = Long.parseLong(p.getOrDefault("orderno", "").trim()); } catch (NumberFormatException e) { orderNo = 0; }
        if (b.orders.containsKey(orderNo)) orderNo = 0;

        double best = buy ? q.ask : q.bid;
        boolean fills = marketOrder || (!type.equals("MIT") && (buy ? price >= best : price <= best));
        String side = buy ? "BUY" : "SELL";
        Broker.Order o = b.addOrder(u.userID, orderNo, side, market, type, scrip, volume, fills ? best : price, account);
        String what = side + " " + volume + " " + scrip + " " + type;
        b.message(u.userID, "NOR", "Order " + o.no + " " + what + (marketOrder ? "" : " @ " + Broker.f(price)) + " accepted");
        if (fills) {
            o.status = "FILLED";
            b.message(u.userID, "FIL", "Order " + o.no + " " + what + " filled @ " + Broker.f(best));
            b.message(u.userID, buy ? "BOUGHTOE" : "SOLDOE", (buy ? "Bought " : "Sold ") + volume + " " + scrip + " @ " + Broker.f(best) + " for " + account);
            return "Order " + o.no + " filled: " + (buy ? "bought " : "sold ") + volume + " " + scrip + " at " + Broker.f(best);
        }
        if (type.equals("FOK")) {
            o.status = "CANCELLED";
            b.message(u.userID, "CXL", "Order " + o.no + " " + what + " cancelled, not filled at once");
            return "Order " + o.no + " cancelled: it could not fill at once";
        }
        b.message(u.userID, buy ? "BUYP" : "SELL", "Order " + o.no + " " + what + " @ " + Broker.f(price) + " open");
        return "Order " + o.no + " placed: " + what + " @ " + Broker.f(price);
    }
}
