// The stand-in for the app's backend server, written for this project's tests and tries (the real
// server cannot be had here). This file: paying orders (balance, WeChat/Alipay prepay), the wallet
// (balance, top-up options, transaction records), the data board, notices, messages, upload info.
package stub.server;

import stub.server.StubServer.Fail;
import stub.server.StubServer.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.StubServer.GSON;
import static stub.server.StubServer.date;
import static stub.server.StubServer.hex;
import static stub.server.StubServer.money;
import static stub.server.StubServer.now;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.yuan;

final class Wallet {
    /** A transaction: type 1 consumption, 2 top-up, 3 refund; inout 1 income, 2 expense; pay source 21 balance, 3 WeChat, 12 Alipay, 0 platform. */
    static final class Record {
        int id, sellerId, type, inout, paySource, count;
        String title, remark, tradeCode, serviceCode;
        long cents, time = now();
    }

    static final class Notice { int id, showType; String title, content; long start; }

    static final class Message { int id, sellerId; String code, type, title, content; Map<String, Object> data; long time = now(); boolean read; }

    /** A third-party payment that was asked for; nothing ever confirms it. */
    static final class Pending { String payCode, source; int sellerId; long cents; }

    private final StubServer s;
    private final List<Record> records = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Set<String> uploadTokens = new HashSet<>();
    private int seq = 1;
    private KeyPair alipayKey;

    Wallet(StubServer s) {
        this.s = s;
        s.route("/pay/init", true, this::payInit);
        s.route("/order/pay/balance", true, this::payByBalance);
        s.route("/order/pay", true, this::payThirdParty);
        s.route("/balance", true, r -> obj("balance", money(r.seller.balance)));
        s.route("/recharge", true, this::rechargeOptions);
        s.route("/recharge/pay", true, this::recharge);
        s.route("/consume/record", true, this::recordList);
        s.route("/consume/detail", true, this::recordDetail);
        s.route("/databoard/index", true, this::dataBoard);
        s.route("/announcement", true, this::noticeList);
        s.route("/announcement/latest", true, this::latestNotices);
        s.route("/announcement/detail", true, this::noticeDetail);
        s.route("/message", true, this::messageList);
        s.route("/message/received", true, this::messageReceived);
        s.route("/upload/info", true, this::uploadInfo);
    }

    // ------------------------------------------------------------ paying orders

    private List<Orders.Order> unpaid(Req r) throws Fail {
        List<Orders.Order> os = new ArrayList<>();
        for (String code : new HashSet<>(r.strs("order_code"))) {
            Orders.Order o = s.orders.own(r, code);
            if (o.status != 10) throw new Fail(30010, "订单" + code + "状态已变更（" + Orders.statusName(o.status) + "），无法支付");
            os.add(o);
        }
        os.sort(Comparator.comparing(o -> o.code));
        return os;
    }

    private static long total(List<Orders.Order> os) { long t = 0; for (Orders.Order o : os) t += o.q.pay; return t; }

    private Map<String, Object> payInit(Req r) throws Fail {
        List<Orders.Order> os = unpaid(r);
        Orders.Order first = os.get(0);
        long countdown = Long.MAX_VALUE;
        for (Orders.Order o : os) countdown = Math.min(countdown, Math.max(0, o.createTime + Seed.PAY_TIMEOUT - now()));
        return obj("info", obj("is_set_paypassword", r.seller.payPwd != null, "is_secret_payment", r.seller.secretPay, "price", yuan(total(os)),
                "order", obj("cancel_time_setting", Seed.TIMEOUT_MINUTES[r.seller.timeoutIndex], "create_date", date(first.createTime),
                        "create_date_has_year", date(first.createTime, "yyyy-MM-dd HH:mm"), "create_time", (int) first.createTime,
                        "order_source", 11, "order_status", first.status, "order_status_name", Orders.statusName(first.status),
                        "pay_countdown", countdown, "pay_source", first.paySource, "price", yuan(first.q.pay))));
    }

    /** Password checked unless password-free payment is on; the balance drops and one consumption record is written. */
    private Map<String, Object> payByBalance(Req r) throws Fail {
        Accounts.Seller x = r.seller;
        List<Orders.Order> os = unpaid(r);
        if (!x.secretPay) Accounts.checkPayPassword(x, r.str("password"));
        long total = total(os);
        if (x.balance < total) throw new Fail(30011, "余额不足，请先充值");
        x.balance -= total;
        List<String> codes = new ArrayList<>();
        for (Orders.Order o : os) codes.add(o.code);
        Record rec = record(x, 1, 2, 21, "订单支付", "订单" + String.join("、", codes), total, os.size());
        String payCode = rec.tradeCode;
        rec.tradeCode = String.join(",", codes); // a payment's record carries the order code(s)
        s.orders.paid(x, os);
        return obj("info", obj("pay_code", payCode, "trade_type", "BALANCE"));
    }

    private Map<String, Object> payThirdParty(Req r) throws Fail {
        String source = r.need("pay_source");
        List<Orders.Order> os = unpaid(r);
        List<String> codes = new ArrayList<>();
        for (Orders.Order o : os) codes.add(o.code);
        return obj("info", prepay(r.seller, source, total(os), "订单支付 " + String.join(",", codes)));
    }

    /** WeChat (3): appid/partnerid/prepayid/package/noncestr/timestamp/sign; Alipay (12): pay_params, the signed orderString. */
    private Map<String, Object> prepay(Accounts.Seller x, String source, long cents, String what) throws Fail {
        if (!source.equals("3") && !source.equals("12")) throw new Fail(30012, "不支持的支付方式");
        Pending p = new Pending();
        p.payCode = "P" + date(now(), "yyyyMMddHHmmss") + hex(4);
        p.source = source;
        p.sellerId = x.id;
        p.cents = cents;
        pending.put(p.payCode, p);
        StubServer.log("prepay " + p.payCode + " (" + (source.equals("3") ? "WeChat" : "Alipay") + ", " + money(cents) + " yuan, " + what + "): never confirmed");
        if (source.equals("3")) {
            String prepayId = "wx" + date(now(), "yyyyMMddHHmmss") + hex(8), nonce = hex(16), ts = String.valueOf(now());
            // The sign follows WeChat Pay's APP rule (keys in ASCII order, then "&key=", MD5,
            // upper-cased), but the key here is built from the seller id and a fixed suffix,
            // whereas a real WeChat Pay sign uses the merchant's API key, so WeChat would not
            // accept this one.
            String sign = Accounts.md5("appid=" + Seed.WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + Seed.WX_MCH_ID
                    + "&prepayid=" + prepayId + "&timestamp=" + ts + "&key=" + x.id + "stubkey").toUpperCase();
            return obj("pay_code", p.payCode, "trade_type", "APP", "appid", Seed.WX_APPID, "partnerid", Seed.WX_MCH_ID, "noncestr", nonce,
                    "package", "Sign=WXPay", "sign", sign, "prepayid", prepayId, "signType", "MD5", "timestamp", ts, "pay_url", "", "pay_params", "");
        }
        String biz = GSON.toJson(obj("out_trade_no", p.payCode, "total_amount", money(cents), "subject", what, "product_code", "QUICK_MSECURITY_PAY"));
        String ts = date(now());
        String plain = "app_id=" + Seed.ALIPAY_APPID + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + ts + "&version=1.0";
        String params = "app_id=" + Seed.ALIPAY_APPID + "&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + enc(ts) + "&version=1.0&sign=" + enc(rsaSign(plain));
        return obj("pay_code", p.payCode, "trade_type", "APP", "appid", Seed.ALIPAY_APPID, "pay_url", "", "pay_params", params);
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private String rsaSign(String text) {
        try {
            // The RSA key pair is generated on first use and kept only in memory, so each run
            // signs with a new key; a real Alipay orderString is signed with the app's private
            // key, whose public key Alipay holds to check the sign.
            if (alipayKey == null) { KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); g.initialize(2048); alipayKey = g.generateKeyPair(); }
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(alipayKey.getPrivate());
            sig.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig.sign());
        } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }

    // ------------------------------------------------------------ balance, top-up, records

    Record record(Accounts.Seller x, int type, int inout, int paySource, String title, String remark, long cents, int count) {
        Record rec = new Record();
        rec.id = seq++;
        rec.sellerId = x.id;
        rec.type = type;
        rec.inout = inout;
        rec.paySource = paySource;
        rec.title = title;
        rec.remark = remark;
        rec.cents = cents;
        rec.count = count;
        rec.tradeCode = "T" + date(rec.time, "yyyyMMddHHmmss") + String.format("%06d", rec.id);
        records.add(rec);
        return rec;
    }

    /** A top-up from the platform (the seeded opening balance). */
    void credit(Accounts.Seller x, long cents, String remark) {
        x.balance += cents;
        record(x, 2, 1, 0, "余额充值", remark, cents, 1);
    }

    void refund(Accounts.Seller x, Orders.Order o, long cents) {
        x.balance += cents;
        record(x, 3, 1, 21, "订单退款", "订单" + o.code + "取消退款", cents, 1).tradeCode = o.code; // service_code only for an after-sales refund
    }

    private Map<String, Object> rechargeOptions(Req r) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < Seed.RECHARGE.length; i++) {
            long m = Seed.RECHARGE[i][0], give = Seed.RECHARGE[i][1];
            items.add(obj("create_time", date(r.seller.createTime), "disable", 0, "give", yuan(give), "givestr", give > 0 ? "赠送" + money(give) + "元" : "",
                    "id", String.valueOf(i + 1), "is_give", give > 0 ? 1 : 0, "money", String.valueOf(m / 100), "type", 1));
        }
        return obj("info", obj("balance", money(r.seller.balance), "rule", "充值金额仅限下单使用，不可提现；赠送金额随充值到账。", "items", items));
    }

    private Map<String, Object> recharge(Req r) throws Fail {
        int i = r.integer("recharge_id", 0);
        if (i < 1 || i > Seed.RECHARGE.length) throw new Fail(30013, "充值选项不存在");
        return obj("info", prepay(r.seller, r.need("pay_source"), Seed.RECHARGE[i - 1][0], "余额充值" + money(Seed.RECHARGE[i - 1][0]) + "元"));
    }

    private static String sourceName(int src) { return src == 21 ? "余额" : src == 3 ? "微信" : src == 12 ? "支付宝" : "平台"; }

    /** time "yyyy-MM" (optional), type 1/2/3, page, size; newest first. */
    private Map<String, Object> recordList(Req r) {
        String month = r.str("time", "");
        int type = r.integer("type", 1);
        List<Record> hits = new ArrayList<>();
        for (Record rec : records)
            if (rec.sellerId == r.seller.id && rec.type == type && (month.isBlank() || date(rec.time, "yyyy-MM").equals(month))) hits.add(rec);
        hits.sort(Comparator.comparing((Record x) -> -x.time).thenComparing(x -> -x.id));
        List<Object> items = new ArrayList<>();
        for (Record x : r.page(hits)) {
            items.add(obj("consume_type", x.type, "create_date", date(x.time), "create_time", x.time, "inout_type", x.inout,
                    "inout_type_str", x.inout == 1 ? "收入" : "支出", "pay_source", x.paySource, "pay_source_str", sourceName(x.paySource),
                    "record_id", x.id, "remark", x.remark, "title", x.title, "total", yuan(x.cents), "total_fee", yuan(x.cents)));
        }
        return obj("date", month.isBlank() ? date(now(), "yyyy-MM") : month, "time", r.seller.createTime, "total", hits.size(), "items", items);
    }

    /** info.total is the number of orders the record covers; total_fee the amount. */
    private Map<String, Object> recordDetail(Req r) throws Fail {
        int id = r.integer("record_id", 0);
        for (Record x : records) {
            if (x.id != id || x.sellerId != r.seller.id) continue;
            Map<String, Object> info = obj("consume_type", x.type, "create_date", date(x.time), "create_time", x.time, "id", x.id, "inout_type", x.inout,
                    "inout_type_str", x.inout == 1 ? "收入" : "支出", "pay_source", x.paySource, "pay_source_str", sourceName(x.paySource),
                    "remark", x.remark, "title", x.title, "total", x.count, "total_fee", money(x.cents), "trade_code", x.tradeCode, "service_code", x.serviceCode);
            return obj("type", x.type, "info", info);
        }
        throw new Fail(30014, "记录不存在");
    }

    /** today: consumption and finished orders; this month: consumption, top-ups, refunds, finished and cancelled orders. */
    private Map<String, Object> dataBoard(Req r) {
        long t = now();
        String today = date(t, "yyyy-MM-dd"), month = date(t, "yyyy-MM");
        long todayAmount = 0, monthAmount = 0, monthRecharge = 0, monthRefund = 0;
        for (Record x : records) {
            if (x.sellerId != r.seller.id) continue;
            if (x.type == 1 && date(x.time, "yyyy-MM-dd").equals(today)) todayAmount += x.cents;
            if (!date(x.time, "yyyy-MM").equals(month)) continue;
            if (x.type == 1) monthAmount += x.cents;
            if (x.type == 2) monthRecharge += x.cents;
            if (x.type == 3) monthRefund += x.cents;
        }
        int todayCount = 0, finish = 0, cancel = 0;
        for (Orders.Order o : s.orders.byCode.values()) {
            if (o.sellerId != r.seller.id) continue;
            if ((o.status == 5 || o.status == 6) && date(o.finishTime, "yyyy-MM-dd").equals(today)) todayCount++;
            if ((o.status == 5 || o.status == 6) && date(o.finishTime, "yyyy-MM").equals(month)) finish++;
            if ((o.status == 1 || o.status == 7 || o.status == 9) && date(o.cancelTime, "yyyy-MM").equals(month)) cancel++;
        }
        return obj("info", obj("today", obj("amount", money(todayAmount), "count", String.valueOf(todayCount)),
                "month_water", obj("amount", money(monthAmount), "recharge", money(monthRecharge), "refund", money(monthRefund)),
                "month_order", obj("finish", String.valueOf(finish), "cancel", String.valueOf(cancel))));
    }

    // ------------------------------------------------------------ notices and messages

    void addNotice(String title, String content, int showType) {
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.title = title;
        n.content = content;
        n.showType = showType;
        n.start = now() - 3600L * (10 - n.id);
        notices.add(n);
    }

    private static Map<String, Object> noticeJson(Notice n) {
        return obj("agent_id", 1, "content", n.content, "id", n.id, "show_type", n.showType, "show_type_value", n.showType == 1 ? "popup" : n.showType == 2 ? "roll" : "",
                "start_date", date(n.start, "yyyy-MM-dd HH:mm"), "start_time", n.start, "title", n.title);
    }

    private List<Notice> newestFirst() { List<Notice> out = new ArrayList<>(notices); out.sort(Comparator.comparing((Notice n) -> -n.start)); return out; }

    private Map<String, Object> noticeList(Req r) {
        List<Notice> all = newestFirst();
        List<Object> items = new ArrayList<>();
        for (Notice n : r.page(all)) items.add(noticeJson(n));
        return obj("items", items, "total", all.size());
    }

    /** popup: the newest notice with show_type 1; roll: the newest with show_type 2 (each left out when there is none). */
    private Map<String, Object> latestNotices(Req r) {
        Map<String, Object> out = obj();
        for (Notice n : newestFirst()) {
            if (n.showType == 1) out.putIfAbsent("popup", noticeJson(n));
            if (n.showType == 2) out.putIfAbsent("roll", noticeJson(n));
        }
        return out;
    }

    private Map<String, Object> noticeDetail(Req r) throws Fail {
        int id = r.integer("ann_id", 0);
        for (Notice n : notices) if (n.id == id) { Map<String, Object> info = noticeJson(n); info.put("source", "平台公告"); return obj("info", info); }
        throw new Fail(60001, "公告不存在");
    }

    void message(int sellerId, String type, String title, String content, Map<String, Object> data) {
        Message m = new Message();
        m.id = messages.size() + 1;
        m.code = "M" + hex(8);
        m.sellerId = sellerId;
        m.type = type;
        m.title = title;
        m.content = content;
        m.data = data;
        messages.add(m);
        s.live.push(sellerId, type, title, content, m.code, data);
    }

    /** Messages the server left for the store (order status changes, after-sales), newest first. */
    private Map<String, Object> messageList(Req r) {
        List<Message> mine = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) if (messages.get(i).sellerId == r.seller.id) mine.add(messages.get(i));
        List<Object> items = new ArrayList<>();
        for (Message m : r.page(mine)) {
            items.add(obj("id", m.id, "msg_id", m.code, "type", m.type, "title", m.title, "content", m.content, "data", m.data,
                    "create_time", m.time, "create_date", date(m.time), "is_read", m.read ? 1 : 0));
        }
        return obj("items", items, "total", mine.size());
    }

    /** The msg_id of the message written for this order reaching this status (what a push carries), or null. */
    String messageCode(String orderCode, int status) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<String, Object> d = messages.get(i).data;
            if (orderCode.equals(d.get("order_code")) && Integer.valueOf(status).equals(d.get("order_status"))) return messages.get(i).code;
        }
        return null;
    }

    private Map<String, Object> messageReceived(Req r) throws Fail {
        String code = r.need("msg_code");
        for (Message m : messages) if (m.code.equals(code) && m.sellerId == r.seller.id) { m.read = true; return null; }
        throw new Fail(60002, "消息不存在");
    }

    /**
     * token for PUT /files/&lt;prefix+name&gt;?token=… (see StubServer.files), shaped like an upload
     * token of the cloud store ("access key:sign:base64url(put policy)"); the policy's upHost tells
     * the upload stand-in (stubs/lib/com/qiniu) where this server takes the file.
     */
    private Map<String, Object> uploadInfo(Req r) {
        String policy = GSON.toJson(obj("scope", "after-sales", "deadline", now() + 3600, "upHost", r.baseUrl()));
        String token = "stub:" + hex(10) + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.add(token);
        return obj("prefix", "after_sales/" + r.seller.id + "/", "token", token);
    }
}
