// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Logs tab's lognames for LogsServletAndroid, computed from the user's orders in one account. */
final class LogServlets {
    private LogServlets() {}

    /** The trade log is the day's orders with their state (filled, open or cancelled in its fill and remaining columns). */
    static void register(Map<String, Servlet> m) {
        AccountServlets.LOGNAMES.put("TradeLog", (b, u, acc) -> orders(b, u, acc, null));
        AccountServlets.LOGNAMES.put("OutstandingLog", (b, u, acc) -> orders(b, u, acc, "OPEN"));
        AccountServlets.LOGNAMES.put("ConsolidatedTradeLog", (b, u, acc) -> consolidated(b, u, acc, "FILLED"));
        AccountServlets.LOGNAMES.put("ConsolidatedOutstandingLog", (b, u, acc) -> consolidated(b, u, acc, "OPEN"));
    }

    /** scrip;market;orderNo;time;side;price;value;filled;volume;remaining per order (of that status, or all), newest first. */
    static List<String> orders(Broker b, Broker.User u, String acc, String status) {
        List<String> rows = new ArrayList<>();
        synchronized (b) {
            for (Broker.Order o : b.orders.values()) {
                if (!o.userID.equals(u.userID) || !o.account.equals(acc) || (status != null && !o.status.equals(status))) continue;
                long filled = o.status.equals("FILLED") ? o.volume : 0, remaining = o.status.equals("OPEN") ? o.volume : 0;
                rows.add(0, String.join(";", o.scrip, o.market, "" + o.no, new SimpleDateFormat("HH:mm:ss").format(new Date(o.time)),
                        o.side, Broker.f(o.price), Broker.f(o.price * o.volume), "" + filled, "" + o.volume, "" + remaining));
            }
        }
        return rows;
    }

    /** market;scrip;average;volume;value;side per scrip and side of the orders of that status. */
    static List<String> consolidated(Broker b, Broker.User u, String acc, String status) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        synchronized (b) {
            for (Broker.Order o : b.orders.values()) {
                if (!o.userID.equals(u.userID) || !o.account.equals(acc) || !o.status.equals(status)) continue;
                double[] s = sums.computeIfAbsent(String.join(";", o.market, o.scrip, o.side), k -> new double[2]);
                s[0] += o.volume;
                s[1] += o.price * o.volume;
            }
        }
        List<String> rows = new ArrayList<>();
        sums.forEach((key, s) -> {
            String[] k = key.split(";");
            rows.add(String.join(";", k[0], k[1], Broker.f(s[1] / s[0]), "" + (long) s[0], Broker.f(s[1]), k[2]));
        });
        return rows;
    }
}
