// Part of the stand-in backend server (see StubServer): the coin pages it serves (market data,
// daily history, technical indicators, statistics, chart) built from the catalogue's daily
// prices, and the history, indicator and statistics endpoints that parse those pages back.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Pages {

    /** The coin's latest market figures: {price, change_24h, market_cap, volume_24h, rank}. */
    static JSONObject market(JSONObject coin) throws Exception {
        JSONArray h = coin.getJSONArray("history");
        double last = h.getJSONArray(h.length() - 1).getDouble(1), before = h.getJSONArray(Math.max(0, h.length() - 2)).getDouble(1);
        double supply = coin.getDouble("supply");
        return new JSONObject().put("price", num(last)).put("change_24h", String.format(Locale.ROOT, "%.2f", (last - before) / before * 100))
                .put("market_cap", String.valueOf(Math.round(last * supply)))
                .put("volume_24h", String.valueOf(Math.round(last * supply * 0.03))).put("rank", coin.getString("id"));
    }

    static String history(JSONObject coin) throws Exception {
        List<String[]> rows = new ArrayList<>();
        JSONArray h = coin.getJSONArray("history");
        for (int i = h.length() - 1; i >= 0; i--) {
            JSONArray d = h.getJSONArray(i);
            rows.add(new String[]{d.getString(0), num(d.getDouble(1)), num(d.getDouble(2)), num(d.getDouble(3))});
        }
        return "<h3>" + coin.getString("name") + "</h3>" + table("history", rows);
    }

    /** Summary, pivot points, oscillators and moving averages from the closing prices. */
    static String indicators(JSONObject coin) throws Exception {
        JSONArray h = coin.getJSONArray("history");
        int n = h.length();
        double[] close = new double[n];
        for (int i = 0; i < n; i++) close[i] = h.getJSONArray(i).getDouble(1);
        double last = close[n - 1];
        List<String[]> averages = new ArrayList<>();
        int buys = 0, sells = 0;
        for (int period : new int[]{2, 5}) {
            if (period > n) continue;
            double sma = 0, ema = close[n - period], k = 2.0 / (period + 1);
            for (int i = n - period; i < n; i++) sma += close[i] / period;
            for (int i = n - period + 1; i < n; i++) ema = close[i] * k + ema * (1 - k);
            averages.add(new String[]{"MA" + period, num(sma) + " " + (last >= sma ? "Buy" : "Sell"), num(ema) + " " + (last >= ema ? "Buy" : "Sell")});
            if (last >= sma) buys++;
            else sells++;
        }
        double gain = 0, loss = 0;
        for (int i = 1; i < n; i++) {
            double d = close[i] - close[i - 1];
            if (d > 0) gain += d;
            else loss -= d;
        }
        double rsi = loss == 0 ? 100 : 100 - 100 / (1 + gain / loss);
        String rsiAction = rsi > 70 ? "Overbought" : rsi < 30 ? "Oversold" : "Neutral";
        List<String[]> oscillators = new ArrayList<>();
        oscillators.add(new String[]{"RSI(" + (n - 1) + ")", String.format(Locale.ROOT, "%.2f", rsi), rsiAction});
        JSONArray day = h.getJSONArray(n - 1);
        double high = day.getDouble(2), low = day.getDouble(3), pivot = (high + low + last) / 3;
        List<String[]> pivots = new ArrayList<>();
        pivots.add(new String[]{"Classic", num(low - 2 * (high - pivot)), num(pivot - (high - low)), num(2 * pivot - high), num(pivot),
                num(2 * pivot - low), num(pivot + (high - low)), num(high + 2 * (pivot - low))});
        List<String[]> summary = new ArrayList<>();
        summary.add(new String[]{"Summary", buys > sells ? "Buy" : sells > buys ? "Sell" : "Neutral"});
        summary.add(new String[]{"Moving Averages", "Buy (" + buys + ")", "Sell (" + sells + ")"});
        return table("tb1", summary) + table("tb2", pivots) + table("tb3", oscillators) + table("tb4", averages);
    }

    static String statistics(JSONObject coin) throws Exception {
        JSONArray h = coin.getJSONArray("history");
        double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY, sum = 0;
        for (int i = 0; i < h.length(); i++) {
            max = Math.max(max, h.getJSONArray(i).getDouble(2));
            min = Math.min(min, h.getJSONArray(i).getDouble(3));
            sum += h.getJSONArray(i).getDouble(1);
        }
        JSONObject market = market(coin);
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"بیشترین قیمت", num(max), h.length() + " روز"});
        rows.add(new String[]{"کمترین قیمت", num(min), h.length() + " روز"});
        rows.add(new String[]{"میانگین قیمت پایانی", num(sum / h.length()), h.length() + " روز"});
        rows.add(new String[]{"ارزش بازار", market.getString("market_cap"), "دلار"});
        rows.add(new String[]{"عرضه در گردش", coin.getString("supply"), coin.getString("symbol")});
        return table("amar", rows);
    }

    static String chart(JSONObject coin) throws Exception {
        if (coin == null) return "<p>ارز یافت نشد</p>";
        JSONArray h = coin.getJSONArray("history");
        double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < h.length(); i++) {
            max = Math.max(max, h.getJSONArray(i).getDouble(1));
            min = Math.min(min, h.getJSONArray(i).getDouble(1));
        }
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < h.length(); i++) {
            double y = max == min ? 50 : 90 - (h.getJSONArray(i).getDouble(1) - min) / (max - min) * 80;
            points.append(i * 300 / Math.max(1, h.length() - 1)).append(',').append(Math.round(y)).append(' ');
        }
        return "<h3>" + coin.getString("symbol") + "</h3><svg width=\"300\" height=\"100\"><polyline fill=\"none\" stroke=\"blue\" points=\""
                + points.toString().trim() + "\"/></svg>";
    }

    // ---- parsing the posted pages ------------------------------------------------------------

    /** Rows of the history table, newest first, with the Jalali date and the change from the day before. */
    static JSONArray parseHistory(String page) throws Exception {
        List<List<String>> rows = rows(page, "history");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            List<String> r = rows.get(i);
            double last = Double.parseDouble(r.get(1));
            String percent = "";
            if (i + 1 < rows.size()) {
                double before = Double.parseDouble(rows.get(i + 1).get(1));
                percent = String.format(Locale.ROOT, "%.2f%%", (last - before) / before * 100);
            }
            String[] ymd = r.get(0).split("-");
            out.put(new JSONObject().put("date", r.get(0))
                    .put("date_jalali", jalali(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])))
                    .put("last", r.get(1)).put("last_percent", percent).put("high", r.get(2)).put("low", r.get(3)));
        }
        return out;
    }

    static JSONObject parseIndicators(String page) throws Exception {
        JSONObject out = new JSONObject();
        for (String id : new String[]{"tb1", "tb2", "tb3", "tb4"}) out.put(id, new JSONArray(rows(page, id)).toString());
        return out;
    }

    static JSONArray parseTable(String page, String id, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (List<String> r : rows(page, id)) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < keys.length; i++) row.put(keys[i], i < r.size() ? r.get(i) : "");
            out.put(row);
        }
        return out;
    }

    static String table(String id, List<String[]> rows) {
        StringBuilder html = new StringBuilder("<table id=\"" + id + "\">");
        for (String[] row : rows) {
            html.append("<tr>");
            for (String cell : row) html.append("<td>").append(cell).append("</td>");
            html.append("</tr>");
        }
        return html.append("</table>").toString();
    }

    static List<List<String>> rows(String page, String id) {
        List<List<String>> rows = new ArrayList<>();
        Matcher table = Pattern.compile("<table id=\"" + id + "\">(.*?)</table>", Pattern.DOTALL).matcher(page);
        if (!table.find()) return rows;
        Matcher tr = Pattern.compile("<tr>(.*?)</tr>", Pattern.DOTALL).matcher(table.group(1));
        while (tr.find()) {
            List<String> cells = new ArrayList<>();
            Matcher td = Pattern.compile("<td>(.*?)</td>", Pattern.DOTALL).matcher(tr.group(1));
            while (td.find()) cells.add(td.group(1).trim());
            rows.add(cells);
        }
        return rows;
    }

    static String num(double value) {
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value)
                : String.format(Locale.ROOT, "%.4f", value).replaceAll("0+$", "");
    }

    /** Gregorian date to the Iranian (Jalali) calendar, as yyyy/mm/dd. */
    static String jalali(int gy, int gm, int gd) {
        int[] monthStart = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthStart[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format(Locale.ROOT, "%d/%02d/%02d", jy, jm, jd);
    }
}
