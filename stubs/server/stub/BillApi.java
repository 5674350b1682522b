// Stand-in for the app server's bill part: bills kept in memory per logged-in phone and summed
// for real. A missing or unknown token answers 501 "请先登录".
package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Keeps each logged-in phone's bills in memory in one map locked as a whole; every route goes
 * through route, which turns the request's token into a phone with AppApi.phoneOf before the
 * handler sees that phone's list.
 */
public final class BillApi {
    /** One bill, as the app's BillEntry sends it. */
    static final class Bill {
        String billDate = "";
        Integer billType;
        String billName = "";
        String billTypeName = "";
        /**
         * Amounts stay BigDecimal so sums add exactly; only money rounds them.
         */
        BigDecimal billAmount = BigDecimal.ZERO;
        String remarks = "";
        int booksType = 1;
        long id;
        /**
         * dailyBillId and chooseMonth are overwritten by dated from billDate, whatever the client
         * sent.
         */
        long dailyBillId;
        String tagName = "";
        String chooseMonth = "";
    }

    static final class Upload {
        List<Bill> billList = new ArrayList<>();
    }

    /** A bill route, run with the phone the token belongs to. */
    private interface PhoneHandler {
        Object handle(StubServer.Request request, List<Bill> bills) throws Exception;
    }

    private final StubServer server;
    private final Map<String, List<Bill>> billsByPhone = new LinkedHashMap<>();
    /**
     * Shared by all phones, so ids are unique across the server and start at 1.
     */
    private final AtomicLong ids = new AtomicLong();

    private BillApi(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        BillApi api = new BillApi(server);
        api.route("/bill/create", (req, bills) -> {
            bills.add(api.stored(req.json(Bill.class)));
            return StubServer.result(200, "保存成功", null);
        });
        api.route("/bill/update", (req, bills) -> {
            Bill bill = req.json(Bill.class);
            for (int i = 0; i < bills.size(); i++) {
                // Looks only in the caller's own list, so another phone's bill id answers 404; the
                // sent object replaces the old one whole, keeping its id.
                if (bills.get(i).id == bill.id) {
                    bills.set(i, api.dated(bill));
                    return StubServer.result(200, "修改成功", null);
                }
            }
            return StubServer.result(404, "账单不存在", null);
        });
        api.route("/bill/delete", (req, bills) -> {
            long id = Long.parseLong(req.query.get("id"));
            // A missing id makes parseLong throw, which StubServer answers with 500.
            return bills.removeIf(b -> b.id == id) ? StubServer.result(200, "删除成功", null) : StubServer.result(404, "账单不存在", null);
        });
        api.route("/bill/deleteDay", (req, bills) -> {
            String date = req.query.get("date");
            // date comes as yyyyMMdd, so dashes are stripped from billDate before comparing;
            // deleting nothing still answers 200.
            bills.removeIf(b -> b.billDate.replace("-", "").equals(date));
            return StubServer.result(200, "删除成功", null);
        });
        api.route("/bill/upload", (req, bills) -> {
            for (Bill bill : req.json(Upload.class).billList) bills.add(api.stored(bill));
            return StubServer.result(200, "上传成功", null);
        });
        api.route("/bill/chart", (req, bills) -> {
            List<Bill> out = new ArrayList<>();
            Predicate<Bill> match = matcher(req.query);
            for (Bill bill : bills) if (match.test(bill)) out.add(bill);
            // Newest first: zero-padded yyyy-MM-dd text sorts in date order.
            out.sort((a, b) -> b.billDate.compareTo(a.billDate));
            return StubServer.result(200, "success", out);
        });
        api.route("/bill/statistics", (req, bills) -> StubServer.result(200, "success", statistics(req.query, bills)));
    }

    private void route(String path, PhoneHandler handler) {
        server.route(path, req -> {
            // A missing or unknown token answers 501 before any list is created.
            String phone = server.app.phoneOf(req.token);
            if (phone == null) return StubServer.result(501, "请先登录", null);
            // The lock spans the whole handler, so requests for all phones run one at a time;
            // computeIfAbsent gives a first-time phone an empty list.
            synchronized (billsByPhone) {
                return handler.handle(req, billsByPhone.computeIfAbsent(phone, p -> new ArrayList<>()));
            }
        });
    }

    /** A new bill gets its own id. */
    private Bill stored(Bill bill) {
        bill.id = ids.incrementAndGet();
        return dated(bill);
    }

    /** The day's id (yyyyMMdd) and the month follow the bill's date. */
    private Bill dated(Bill bill) {
        // billDate must be yyyy-MM-dd: it becomes the number yyyyMMdd and the month yyyy-MM; an
        // empty or shorter billDate throws, and the request answers 500.
        bill.dailyBillId = Long.parseLong(bill.billDate.replace("-", ""));
        bill.chooseMonth = bill.billDate.substring(0, 7);
        return bill;
    }

    /** date (a day or a month prefix), year [+ month], or startTime..endTime; billType if given. */
    private static Predicate<Bill> matcher(Map<String, String> q) {
        Predicate<Bill> period;
        if (q.containsKey("date")) {
            // A prefix match: a full day matches that day, a yyyy-MM value the whole month.
            period = b -> b.billDate.startsWith(q.get("date"));
        } else if (q.containsKey("startTime")) {
            // String comparison on yyyy-MM-dd gives an inclusive range; endTime must come with
            // startTime.
            period = b -> b.billDate.compareTo(q.get("startTime")) >= 0 && b.billDate.compareTo(q.get("endTime")) <= 0;
        } else {
            // The month is zero-padded, so month 3 gives the prefix year-03; without a month the
            // year alone matches all its bills.
            String prefix = q.containsKey("month") ? String.format("%s-%02d", q.get("year"), Integer.parseInt(q.get("month"))) : q.get("year");
            period = b -> b.billDate.startsWith(prefix);
        }
        String type = q.get("billType");
        // billType is compared as text with the bill's Integer, so a bill without a type matches
        // only the value "null".
        return type == null ? period : period.and(b -> type.equals(String.valueOf(b.billType)));
    }

    private static Map<String, Object> statistics(Map<String, String> q, List<Bill> all) {
        List<Bill> bills = new ArrayList<>();
        Predicate<Bill> match = matcher(q);
        for (Bill bill : all) if (match.test(bill)) bills.add(bill);
        // The chart's points: each day of the month or range, or each month of the year.
        List<String> points = new ArrayList<>();
        if (q.containsKey("startTime")) {
            for (LocalDate d = LocalDate.parse(q.get("startTime")); !d.isAfter(LocalDate.parse(q.get("endTime"))); d = d.plusDays(1)) points.add(d.toString());
        } else if (q.containsKey("month")) {
            YearMonth month = YearMonth.of(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month")));
            for (int d = 1; d <= month.lengthOfMonth(); d++) points.add(month.atDay(d).toString());
        } else {
            for (int m = 1; m <= 12; m++) points.add(String.format("%s-%02d", q.get("year"), m));
        }
        // Matches the points choice: only without startTime and month are bills summed per yyyy-MM
        // instead of per day.
        boolean yearView = !q.containsKey("startTime") && !q.containsKey("month");
        Map<String, BigDecimal> byPoint = new LinkedHashMap<>(), byType = new LinkedHashMap<>(), byTag = new LinkedHashMap<>();
        for (String p : points) byPoint.put(p, BigDecimal.ZERO);
        BigDecimal total = BigDecimal.ZERO;
        for (Bill bill : bills) {
            total = total.add(bill.billAmount);
            // A key that is no point, as with a date query, is added after the points, since the
            // map keeps insertion order.
            byPoint.merge(yearView ? bill.billDate.substring(0, 7) : bill.billDate, bill.billAmount, BigDecimal::add);
            byType.merge(bill.billName, bill.billAmount, BigDecimal::add);
            // Untagged bills count toward the total and the type sums, which are keyed by
            // billName, but not toward the tag sums.
            if (bill.tagName != null && !bill.tagName.isEmpty()) byTag.merge(bill.tagName, bill.billAmount, BigDecimal::add);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("totalAmount", money(total));
        // Divides by the number of points, not of bills: 31 daily points and a total of 62.00 give
        // 2.00; an endTime before startTime leaves no points, so the division throws.
        out.put("averageAmount", money(total.divide(BigDecimal.valueOf(points.size()), 2, RoundingMode.HALF_UP)));
        out.put("typeStatisticsList", items(byType));
        out.put("tagStatisticsList", items(byTag));
        out.put("statisticsDataList", items(byPoint));
        return out;
    }

    private static List<Map<String, String>> items(Map<String, BigDecimal> sums) {
        List<Map<String, String>> list = new ArrayList<>();
        sums.forEach((name, sum) -> list.add(Map.of("name", name, "totalAmount", money(sum))));
        return list;
    }

    private static String money(BigDecimal amount) {
        // Sent as text with exactly two decimals: 3.456 gives "3.46", 5 gives "5.00".
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
