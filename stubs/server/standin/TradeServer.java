// Stand-in for the broker's trade server, which the app reaches through cache.TradeRequest (setting
// trade_server). TCP on 127.0.0.1:17101; each message either way is a 4-byte big-endian length and
// the TradeResult bytes; one message and its reply per connection. The state is seeded from
// stubs/data/trade (accounts, cash, holdings, pledges, orders, permissions, agreements, commitments, banks,
// margin figures, fixed query tables, suitability risk levels) and stubs/data/instruments.csv, and kept in memory: orders
// change cash, holdings and the order list; permissions, signatures and applications are kept.
package standin;

import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.SuitabilityManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TradeServer {
    public static final int PORT = 17101;
    /** Business codes (1026) that sell or take from holdings: 12124's sell sides, 12526's sell orders. */
    private static final List<String> SELLS = Arrays.asList("45", "47", "79", "82", "84", "90");
    private static final List<String> BUYS = Arrays.asList("81", "83", "89");

    private static ServerSocket server;
    private static List<Map<String, String>> accounts, cash, holdings, pledges, orders, permissions, agreements,
            commitments, banks, margin, appointments, applications, tables, suitability;
    private static int lastContract = 1000;

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        accounts = read("accounts");
        cash = read("cash");
        holdings = read("holdings");
        pledges = read("pledges");
        orders = read("orders");
        permissions = read("permissions");
        agreements = read("agreements");
        commitments = read("commitments");
        banks = read("banks");
        margin = read("margin");
        appointments = new ArrayList<>();
        applications = new ArrayList<>();
        tables = read("tables");
        suitability = read("suitability");
        for (Map<String, String> order : orders) {
            addStock(order).put("1039", today());
        }
        pledges.forEach(TradeServer::addStock);
        try {
            server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("trade server port " + PORT, e);
        }
        Thread accepter = new Thread(TradeServer::serve, "trade-server");
        accepter.setDaemon(true);
        accepter.start();
    }

    private static List<Map<String, String>> read(String name) {
        return Instruments.read("trade/" + name + ".csv");
    }

    private static void serve() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> handle(socket), "trade-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void handle(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] message = new byte[in.readInt()];
            in.readFully(message);
            byte[] reply = answer(TradeResult.parse(message)).build();
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(reply.length);
            out.write(reply);
            out.flush();
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    /** The reply to one request, from the current state. */
    static synchronized TradeResult answer(TradeResult q) {
        String func = field(q, "func");
        switch (func) {
            case AccountManager.LOGIN:
                return reply(func, accounts);
            case "11102":
                return lookup(func, q.getString("1036"));
            case "12124":
                return reply(func, one("1462", String.valueOf(maxQuantity(q))));
            case "11116":
            case "12462":
            case "12526":
                return order(func, q);
            case "11104":
                return reply(func, capital());
            case "22032":
                return page(func, q, holdingRows(q.getString("1019"), q.getString("1036")));
            case "12458":
                return page(func, q, pledges);
            case "12092":
            case "11130":
            case "12318":
            case "12300":
                return reply(func, banks);
            case "12312":
                return appoint(func, q);
            case "12314":
                return page(func, q, appointments);
            case "12376":
                return cdrAccounts(func, q.getString("1026"));
            case "12378":
            case "12384":
                return text(func, q.getString(func.equals("12378") ? "1864" : "1090"), q.getString("1868"));
            case "12380":
                return openPermission(func, q);
            case "12382":
                return commitmentList(func, q);
            case "12386":
                return sign(func, q);
            case "12326":
            case "12352":
                return reply(func, margin);
            case "12420":
                return apply(func, q);
            case "12422":
                return page(func, q, applications);
            case "12912":
            case "12914":
                return page(func, q, orders);
            case SuitabilityManager.CHECK:
                return suitability(func, q);
            default:
                List<Map<String, String>> table = fixedTable(func);
                return table.isEmpty() ? fail(func, "不支持的功能号：" + func) : page(func, q, table);
        }
    }

    private static TradeResult reply(String func, List<Map<String, String>> rows) {
        TradeResult reply = new TradeResult(func).put("ok", "1");
        reply.rows = new Hashtable[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            reply.rows[i] = new Hashtable<>(rows.get(i));
        }
        return reply;
    }

    private static TradeResult fail(String func, String text) {
        return new TradeResult(func).put("ok", "0").put("21009", text);
    }

    private static List<Map<String, String>> one(String... fieldsAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return new ArrayList<>(List.of(row));
    }

    /** Rows 1206 (start) on, at most 1277 of them (all when empty), with the total in header 1289. */
    private static TradeResult page(String func, TradeResult q, List<Map<String, String>> rows) {
        int start = Math.min(number(q.getString("1206")).intValue(), rows.size());
        int count = number(q.getString("1277")).intValue();
        int end = count <= 0 ? rows.size() : Math.min(rows.size(), start + count);
        return reply(func, rows.subList(start, end)).put("1289", String.valueOf(rows.size()));
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String... fieldsAndValues) {
        for (Map<String, String> row : rows) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= String.valueOf(row.get(fieldsAndValues[i])).equals(fieldsAndValues[i + 1]);
            }
            if (match) {
                return row;
            }
        }
        return null;
    }

    /** Adds the stock's name (1037) and market (1021) to a row that has its code (1036). */
    private static Map<String, String> addStock(Map<String, String> row) {
        Map<String, String> stock = Instruments.find(row.get("1036"));
        row.put("1037", stock == null ? "" : stock.get("name"));
        row.put("1021", stock == null ? "" : stock.get("exchange"));
        return row;
    }

    private static TradeResult lookup(String func, String code) {
        Map<String, String> stock = Instruments.find(String.valueOf(code));
        if (stock == null) {
            return fail(func, "证券代码不存在：" + code);
        }
        int decimals = Integer.parseInt(stock.get("decimals"));
        BigDecimal last = new BigDecimal(stock.get("last"));
        BigDecimal tick = BigDecimal.ONE.movePointLeft(decimals);
        return reply(func, one("1036", code, "1037", stock.get("name"), "1021", stock.get("exchange"),
                "1181", stock.get("last"), "1178", stock.get("prevClose"), "1156", last.subtract(tick).toPlainString(),
                "1167", last.add(tick).toPlainString(), "1172", stock.get("limitUp"), "1173", stock.get("limitDown")))
                .put("3801", String.valueOf(decimals));
    }

    private static BigDecimal held(List<Map<String, String>> rows, String account, String code) {
        Map<String, String> row = find(rows, "1019", account, "1036", code);
        return row == null ? BigDecimal.ZERO : number(row.get("1060"));
    }

    /** 12124: what the account may sell (from holdings), take out of pledge (39), or buy with its cash at the price. */
    private static long maxQuantity(TradeResult q) {
        String biz = q.getString("1026");
        String account = q.getString("1019");
        String code = q.getString("1036");
        if (SELLS.contains(biz) || "38".equals(biz)) {
            return held(holdings, account, code).longValue();
        }
        if ("39".equals(biz)) {
            return held(pledges, account, code).longValue();
        }
        BigDecimal price = number(q.getString("1041"));
        if (price.signum() <= 0) {
            return 0;
        }
        return number(find(cash, "1028", "0").get("1078")).divide(price, 0, RoundingMode.DOWN).longValue() / 100 * 100;
    }

    /** Moves qty of a stock into (qty > 0) or out of (qty < 0) one of the lists of positions. */
    private static void move(List<Map<String, String>> rows, String account, String code, BigDecimal qty, BigDecimal price) {
        Map<String, String> row = find(rows, "1019", account, "1036", code);
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("1019", account);
            row.put("1036", code);
            row.put("1060", "0");
            row.put("1062", price.toPlainString());
            rows.add(addStock(row));
        }
        BigDecimal before = number(row.get("1060"));
        BigDecimal after = before.add(qty);
        if (qty.signum() > 0 && after.signum() > 0) {
            row.put("1062", number(row.get("1062")).multiply(before).add(price.multiply(qty))
                    .divide(after, 3, RoundingMode.HALF_UP).toPlainString());
        }
        row.put("1060", after.toPlainString());
        if (after.signum() == 0) {
            rows.remove(row);
        }
    }

    /** 11116 bond repo, 12462 pledge in (1026 0) / out (1), 12526 NEEQ buy or sell: checked, booked, filled at once;
     * an agreed order keeps its seat (1059), agreement no. (1347), counterparty (2324) and suitability record (6225). */
    private static TradeResult order(String func, TradeResult q) {
        String account = field(q, "1019");
        String code = field(q, "1036");
        String biz = field(q, "1026");
        BigDecimal price = number(q.getString("1041"));
        BigDecimal qty = number(q.getString("1040"));
        if (Instruments.find(code) == null) {
            return fail(func, "证券代码不存在：" + code);
        }
        if (find(accounts, "1019", account) == null) {
            return fail(func, "股东账号不存在：" + account);
        }
        if (qty.signum() <= 0) {
            return fail(func, "委托数量错误");
        }
        Map<String, String> rmb = find(cash, "1028", "0");
        BigDecimal amount = price.multiply(qty);
        if (func.equals("12526")) {
            if (price.signum() <= 0 || !(BUYS.contains(biz) || SELLS.contains(biz))) {
                return fail(func, price.signum() <= 0 ? "委托价格错误" : "委托类别错误：" + biz);
            }
            boolean buy = BUYS.contains(biz);
            if (buy && number(rmb.get("1078")).compareTo(amount) < 0) {
                return fail(func, "可用资金不足");
            }
            if (!buy && held(holdings, account, code).compareTo(qty) < 0) {
                return fail(func, "可用数量不足");
            }
            move(holdings, account, code, buy ? qty : qty.negate(), price);
            rmb.put("1078", money(number(rmb.get("1078")).add(buy ? amount.negate() : amount)));
        } else if (func.equals("12462")) {
            boolean in = biz.equals("0");
            if (held(in ? holdings : pledges, account, code).compareTo(qty) < 0) {
                return fail(func, in ? "可入库数量不足" : "可出库数量不足");
            }
            move(in ? holdings : pledges, account, code, qty.negate(), price);
            move(in ? pledges : holdings, account, code, qty, price);
        }
        Map<String, String> order = new LinkedHashMap<>();
        order.put("1042", String.valueOf(++lastContract));
        order.put("1039", today());
        order.put("1019", account);
        order.put("1036", code);
        order.put("1026", biz);
        order.put("1041", price.toPlainString());
        order.put("1040", qty.toPlainString());
        order.put("1046", "已成");
        for (String agreed : List.of("1059", "1347", "2324", "6225")) {
            if (!field(q, agreed).isEmpty()) {
                order.put(agreed, field(q, agreed));
            }
        }
        orders.add(addStock(order));
        return reply(func, one("1042", order.get("1042")));
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** 22032: holdings with name, market, available (1061), latest price (1181), value (1065) and profit (1064). */
    private static List<Map<String, String>> holdingRows(String account, String code) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> holding : holdings) {
            if (!(empty(account) || account.equals(holding.get("1019"))) || !(empty(code) || code.equals(holding.get("1036")))) {
                continue;
            }
            Map<String, String> row = addStock(new LinkedHashMap<>(holding));
            BigDecimal qty = number(row.get("1060"));
            BigDecimal last = number(Instruments.find(row.get("1036")).get("last"));
            row.put("1061", row.get("1060"));
            row.put("1181", last.toPlainString());
            row.put("1065", money(last.multiply(qty)));
            row.put("1064", money(last.subtract(number(row.get("1062"))).multiply(qty)));
            rows.add(row);
        }
        return rows;
    }

    /** A request field, "" when absent. */
    private static String field(TradeResult q, String name) {
        String value = q.getString(name);
        return value == null ? "" : value;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /** 11104: one row per currency; holdings in markets other than Hong Kong ("0", HKD) count in RMB. */
    private static List<Map<String, String>> capital() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> money : cash) {
            String currency = money.get("1028");
            BigDecimal value = BigDecimal.ZERO;
            BigDecimal profit = BigDecimal.ZERO;
            for (Map<String, String> row : holdingRows(null, null)) {
                if (currency.equals(row.get("1021").equals("0") ? "2" : "0")) {
                    value = value.add(number(row.get("1065")));
                    profit = profit.add(number(row.get("1064")));
                }
            }
            BigDecimal available = number(money.get("1078"));
            rows.add(one("1028", currency, "1087", money(available.add(value)), "1065", money(value),
                    "1064", money(profit), "1078", money(available), "1079", money(available), "1415", "1").get(0));
        }
        return rows;
    }

    /** 12312: a scheduled withdrawal, kept for 12314. */
    private static TradeResult appoint(String func, TradeResult q) {
        BigDecimal amount = number(q.getString("1192"));
        Map<String, String> bank = find(banks, "1186", field(q, "1186"));
        if (bank == null || amount.signum() <= 0) {
            return fail(func, bank == null ? "银行不存在" : "转账金额错误");
        }
        if (amount.compareTo(number(find(cash, "1028", bank.get("1028")).get("1078"))) > 0) {
            return fail(func, "可取资金不足");
        }
        appointments.addAll(one("1187", bank.get("1187"), "1186", bank.get("1186"), "1192", money(amount),
                "1287", field(q, "1287"), "1046", "已预约"));
        return reply(func, one("1208", "预约取款已受理，转出日期" + q.getString("1287")));
    }

    /** The 1867 form of a product's documents: name, code, kind, url, each record of 4 fields split by \u0002. */
    private static String documents(String owner) {
        StringBuilder text = new StringBuilder();
        for (Map<String, String> doc : agreements) {
            if (doc.get("owner").equals(owner)) {
                text.append(text.length() == 0 ? "" : "\u0002").append(doc.get("name")).append('\u0002')
                        .append(doc.get("1868")).append('\u0002').append(doc.get("kind")).append('\u0002').append(doc.get("url"));
            }
        }
        return text.toString();
    }

    /** 12376: the accounts of one permission kind (1026 "13" CDR, "14" innovative stock) with their open flags. */
    private static TradeResult cdrAccounts(String func, String kind) {
        StringBuilder list = new StringBuilder();
        Map<String, String> first = null;
        for (Map<String, String> row : permissions) {
            if (row.get("1026").equals(kind)) {
                first = first == null ? row : first;
                list.append(list.length() == 0 ? "" : "|").append(row.get("1021")).append(',').append(row.get("1019"))
                        .append(',').append(row.get("flag"));
            }
        }
        if (first == null) {
            return fail(func, "无可开通的权限");
        }
        return reply(func, one("1326", list.toString(), "1864", first.get("1864"), "1867", documents(first.get("1864")),
                "1800", first.get("1800")));
    }

    /** 12378 / 12384: the text of one agreement or document. */
    private static TradeResult text(String func, String owner, String code) {
        Map<String, String> doc = find(agreements, "owner", String.valueOf(owner), "1868", String.valueOf(code));
        return doc == null ? fail(func, "协议不存在") : reply(func, one("1208", doc.get("text")));
    }

    /** 12380: opens the permission for each market/account pair of 1021 / 1019 (comma lists). */
    private static TradeResult openPermission(String func, TradeResult q) {
        String[] markets = field(q, "1021").split(",");
        String[] ids = field(q, "1019").split(",");
        int opened = 0;
        for (int i = 0; i < Math.min(markets.length, ids.length); i++) {
            Map<String, String> row = find(permissions, "1864", field(q, "1864"), "1021", markets[i], "1019", ids[i]);
            if (row != null) {
                row.put("flag", "1");
                opened++;
            }
        }
        return opened == 0 ? fail(func, "账号不存在") : reply(func, one("1208", "权限开通成功"));
    }

    /** 12382: commitments of tab 1863 (1 unsigned, 2 signed; both without it), filtered by code 6002 and product 1026, paged. */
    private static TradeResult commitmentList(String func, TradeResult q) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : commitments) {
            if ((empty(q.getString("1863")) || c.get("1863").equals(q.getString("1863"))) && c.get("1090").startsWith(field(q, "6002"))
                    && (empty(q.getString("1026")) || c.get("1090").equals(q.getString("1026")))) {
                Map<String, String> row = new LinkedHashMap<>(c);
                row.put("1867", documents(c.get("1090")));
                row.put("1866", String.valueOf(agreements.stream().filter(d -> d.get("owner").equals(c.get("1090"))).count()));
                rows.add(row);
            }
        }
        TradeResult reply = page(func, q, rows);
        for (Hashtable row : reply.rows) {
            row.put("1972", String.valueOf(number(q.getString("1206")).intValue() + reply.rows.length));
        }
        return reply;
    }

    /** 12386: step 1 of a commitment with a confirm text (1947) asks again; otherwise it is signed. */
    private static TradeResult sign(String func, TradeResult q) {
        Map<String, String> c = find(commitments, "1090", field(q, "1090"), "1115", field(q, "1115"));
        if (c == null) {
            return fail(func, "产品不存在");
        }
        if (!c.get("1947").isEmpty() && number(q.getString("1396")).intValue() <= 1) {
            return reply(func, one("1947", c.get("1947")));
        }
        c.put("1863", "2");
        return reply(func, one("1208", "电子协议签署成功"));
    }

    /** The suitability check: the product's risk level against the investor's (suitability.csv). */
    private static TradeResult suitability(String func, TradeResult q) {
        Map<String, String> investor = find(suitability, "kind", "1019", "id", field(q, "1019"));
        if (investor == null) {
            return fail(func, "未查询到投资者风险等级，请先完成风险测评");
        }
        Map<String, String> product = find(suitability, "kind", "1036", "id", field(q, "1036"));
        int has = Integer.parseInt(investor.get("level"));
        int needs = product == null ? 1 : Integer.parseInt(product.get("level"));
        String record = String.join(",", field(q, "1019"), field(q, "1036"), "C" + has, "R" + needs);
        return reply(func, one("6225", record, "1208", has >= needs ? ""
                : "该产品风险等级（R" + needs + "）高于您的风险承受能力（C" + has + "），确认继续委托吗？"));
    }

    /**
     * 12420: a credit-line change application (1026 2 one quota, 3 the total), kept for 12422. A
     * one-quota change names its quota by the current (1705) and the used amount (1875): financing,
     * securities or the total; it takes the new amount (1236) at once, and the total follows a changed part.
     */
    private static TradeResult apply(String func, TradeResult q) {
        String type = field(q, "1026");
        BigDecimal amount = number(type.equals("3") ? q.getString("1876") : q.getString("1236"));
        if (amount.signum() <= 0) {
            return fail(func, "申请额度错误");
        }
        Map<String, String> figures = margin.get(0);
        BigDecimal used = number(q.getString("1875"));
        // Each quota's used figures (12326's, 12352's); the total has none (the app sends "", 0).
        Map<String, List<String>> usedFigures = Map.of("1475", List.of("1542", "1836"), "1485", List.of("1543", "1835"), "1705", List.of(""));
        for (String quota : type.equals("2") ? List.of("1475", "1485", "1705") : List.<String>of()) {
            if (number(figures.get(quota)).compareTo(number(q.getString("1705"))) == 0
                    && usedFigures.get(quota).stream().anyMatch(u -> number(figures.get(u)).compareTo(used) == 0)) {
                figures.put(quota, amount.toPlainString());
                if (!quota.equals("1705")) {
                    figures.put("1705", number(figures.get("1475")).add(number(figures.get("1485"))).toPlainString());
                }
                break;
            }
        }
        String contract = String.valueOf(++lastContract);
        applications.addAll(one("1042", contract, "1039", today(), "1026", type, "1236", money(amount), "1046", "已申请"));
        return reply(func, one("1042", contract));
    }

    /** The rows of tables.csv whose func column is this function id, without their empty cells. */
    private static List<Map<String, String>> fixedTable(String func) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> line : tables) {
            if (line.get("func").equals(func)) {
                Map<String, String> row = new LinkedHashMap<>(line);
                row.remove("func");
                row.values().removeIf(String::isEmpty);
                rows.add(row);
            }
        }
        return rows;
    }
}
