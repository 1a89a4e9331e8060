// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The open positions log of LogsServletAndroid (logname OpenPosition), computed from the account's order book. */
final class ExposureServlets {
    private ExposureServlets() {}

    static void register(Map<String, Servlet> m) {
        AccountServlets.LOGNAMES.put("OpenPosition", ExposureServlets::openPositions);
    }

    /**
     * One row per scrip and market with filled or open orders of the account (13 fields): scrip, net qty, buy total, buy avg,
     * buy pending, sell total, sell avg, sell pending, transaction amount, MTM price, MTM amount, settled P/L, unsettled P/L.
     * Filled orders are the trades; open orders are the pending quantities.
     */
    static List<String> openPositions(Broker b, Broker.User u, String acc) {
        Map<String, double[]> byKey = new LinkedHashMap<>(); // bought, buy amount, buy pending, sold, sell amount, sell pending
        Map<String, Broker.Order> first = new LinkedHashMap<>();
        for (Broker.Order o : b.orders.values()) {
            if (!o.account.equals(acc) || o.status.equals("CANCELLED")) continue;
            double[] p = byKey.computeIfAbsent(o.key(), k -> new double[6]);
            first.putIfAbsent(o.key(), o);
            int at = o.side.equals("BUY") ? 0 : 3;
            if (o.status.equals("FILLED")) { p[at] += o.volume; p[at + 1] += o.volume * o.price; }
            else p[at + 2] += o.volume;
        }
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, double[]> e : byKey.entrySet()) {
            double[] p = e.getValue();
            Broker.Order o = first.get(e.getKey());
            Broker.Quote q = b.quote(e.getKey());
            double buyAvg = p[0] == 0 ? 0 : p[1] / p[0], sellAvg = p[3] == 0 ? 0 : p[4] / p[3], net = p[0] - p[3];
            double ltp = q == null ? o.price : q.ltp;
            rows.add(String.join(";", o.scrip, "" + (long) net, "" + (long) p[0], Broker.f(buyAvg), "" + (long) p[2], "" + (long) p[3],
                    Broker.f(sellAvg), "" + (long) p[5], Broker.f(p[1] + p[4]), Broker.f(ltp), Broker.f(net * ltp),
                    Broker.f(Math.min(p[0], p[3]) * (sellAvg - buyAvg)), Broker.f(net * (ltp - (net > 0 ? buyAvg : sellAvg)))));
        }
        return rows;
    }
}
