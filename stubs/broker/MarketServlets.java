// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Scrip master, PMEX contracts, feed subscriptions and polls, lower lock / upper cap, indices and top movers. */
final class MarketServlets {
    private MarketServlets() {}

    static void register(Map<String, Servlet> m) {
        m.put("ScripServlet", MarketServlets::scrips);
        m.put("PMEXContract", MarketServlets::contracts);
        m.put("feed", MarketServlets::feed);
        m.put("singlefeed", MarketServlets::singleFeed);
        m.put("ExStatsFeed", MarketServlets::indices);
        m.put("TopMoversServlet", MarketServlets::movers);
    }

    /** The whole scrip master as a JSON array (the app copies REG rows to ODL itself). */
    static String scrips(Broker b, Map<String, String> p) {
        List<String> rows = new ArrayList<>();
        for (Broker.Scrip s : b.scrips) rows.add(Broker.json("market", s.market, "symbol", s.symbol, "symbolName", s.name, "sectorName", s.sector));
        return "[" + String.join(",", rows) + "]";
    }

    /** contract;type;exchange;maturity month;maturity date;date records, each closed by '|'. */
    static String contracts(Broker b, Map<String, String> p) {
        StringBuilder r = new StringBuilder();
        for (String[] c : b.contracts) r.append(String.join(";", c)).append('|');
        return r.toString();
    }

    /**
     * Type=Subscribe stores the session's MKT list, MBO scrip or MBP scrip (Action "FEED|K:M;K:M;")
     * and answers the market status. Any other Type is a poll: the market moves one step and the
     * feed matching FromActivity (MboActivity, MbpActivity, else MKT) comes back, then '%' and the status.
     */
    static String feed(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        Broker.Session s = b.session(p.get("SESSION_ID"));
        if ("Subscribe".equals(p.get("Type"))) {
            String action = p.getOrDefault("Action", "");
            int bar = action.indexOf('|');
            List<String> keys = new ArrayList<>();
            for (String k : action.substring(bar + 1).split(";"))
                if (bar >= 0 && !k.trim().isEmpty() && keys.size() < 50) keys.add(k.trim());
            switch (bar < 0 ? action : action.substring(0, bar)) {
                case "MKT-FEED": s.mkt = keys; break;
                case "MBO-FEED": s.mbo = keys.isEmpty() ? null : keys.get(0); break;
                case "MBP-FEED": s.mbp = keys.isEmpty() ? null : keys.get(0); break;
                default: return "Error";
            }
            return b.marketStatus;
        }
        b.tick();
        String from = p.getOrDefault("FromActivity", "");
        String body = from.equals("MboActivity") ? depth(b, s.mbo, true) : from.equals("MbpActivity") ? depth(b, s.mbp, false) : market(b, s.mkt);
        return body + "%" + b.marketStatus;
    }

    /** MKT-FEED*record||record, or "" when no subscribed key is known. */
    static String market(Broker b, List<String> keys) {
        List<String> records = new ArrayList<>();
        for (String k : keys) if (b.quote(k) != null) records.add(b.quote(k).record());
        return records.isEmpty() ? "" : "MKT-FEED*" + String.join("||", records);
    }

    /** MBO-FEED*scrip;market;time;buy rows;sell rows (rows price,volume,flag,name) or MBP-FEED*... (levels count,volume,price). */
    static String depth(Broker b, String key, boolean mbo) {
        Broker.Quote q = key == null ? null : b.quote(key);
        if (q == null) return "";
        return (mbo ? "MBO-FEED*" : "MBP-FEED*") + q.scrip + ";" + q.market + ";" + Broker.now() + ";"
                + side(b.book(key, true), mbo) + ";" + side(b.book(key, false), mbo);
    }

    private static String side(List<String[]> rows, boolean mbo) {
        List<String> out = new ArrayList<>();
        if (mbo) {
            for (String[] r : rows) if (out.size() < Broker.get().depthRows) out.add(String.join(",", r));
            return String.join("$", out);
        }
        Map<String, long[]> levels = new LinkedHashMap<>();
        for (String[] r : rows) {
            long[] l = levels.computeIfAbsent(r[0], k -> new long[2]);
            l[0]++; l[1] += Long.parseLong(r[1]);
        }
        levels.forEach((price, l) -> { if (out.size() < Broker.get().depthRows) out.add(l[0] + "," + l[1] + "," + price); });
        return String.join("$", out);
    }

    /** {"feedString": MKT record, "capObject": "{lowerLocked, upperCapped}"} for the first key of symbollist ("K:M|"). */
    static String singleFeed(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        String key = p.getOrDefault("symbollist", "").split("\\|", -1)[0].trim();
        Broker.Quote q = b.quote(key);
        String cap = q == null ? "{}" : Broker.json("lowerLocked", Broker.f(q.lower), "upperCapped", Broker.f(q.upper));
        return Broker.json("feedString", q == null ? "" : q.record(), "capObject", cap);
    }

    /** IDX^name;value;change;high;high change;low;low change;0;0;0;volume;value for KSE100, KSE30, KMI30, ALLSHR, joined by '$'. */
    static String indices(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        b.tick();
        List<String> blocks = new ArrayList<>();
        for (Broker.Index x : b.indices) {
            double v = x.value(), value = 0;
            long volume = 0;
            for (Broker.Quote q : x.members) { volume += q.volume; value += q.turnover; }
            blocks.add("IDX^" + String.join(";", x.name, Broker.f(v), Broker.f(v - x.base), Broker.f(x.high), Broker.f(x.high - x.base),
                    Broker.f(x.low), Broker.f(x.low - x.base), "0", "0", "0", "" + volume, String.format(Locale.US, "%.0f", value)));
        }
        return String.join("$", blocks);
    }

    /** scrip;ltp;change;volume;last volume records joined by '|', at most 10 (see Broker.movers for the types). */
    static String movers(Broker b, Map<String, String> p) {
        String no = b.refusal(p.get("SESSION_ID"));
        if (no != null) return no;
        int count = 10;
        try { count = Integer.parseInt(p.getOrDefault("count", "10")); } catch (NumberFormatException e) { /* keep 10 */ }
        List<String> rows = new ArrayList<>();
        for (Broker.Quote q : b.movers(p.getOrDefault("type", ""), count))
            rows.add(String.join(";", q.scrip, Broker.f(q.ltp), Broker.f(q.change()), "" + q.volume, "" + q.lastVol));
        return String.join("|", rows);
    }
}
