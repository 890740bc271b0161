// The stand-in for the app's backend server, written for this project's tests and tries (the real
// server cannot be had here). This file: addresses, text recognition, the tariff, coupons, orders
// from calc to finish (list, detail, progress, cancel, comment, after-sales, order again) and the
// rider steps that the rider app would make.
package stub.server;

import stub.server.StubServer.Fail;
import stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.StubServer.date;
import static stub.server.StubServer.money;
import static stub.server.StubServer.now;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.yuan;

final class Orders {
    static final class Address {
        int id, sellerId, type;
        String adcode, address, house, name, phone;
        double lat, lng;
        boolean isDefault;
        long createTime = now();
    }

    static final class Coupon {
        String id, title;
        int sellerId, rule;
        double money;
        long min, max, start, end;
        String usedBy;
    }

    /** A price worked out from the tariff: the parts in cents, the distance in metres. */
    static final class Quote {
        long start, distancePrice, weightPrice, vip, order, coupon, pay, metres;
        Coupon c;
    }

    static final class Order {
        int id, sellerId, status = 10, payStatus, distributeType, goodsType, weight, helper = -1, timeoutMin;
        String code, adcode, receiverAdcode, paySource = "", couponId = "0", goodsName, note;
        String sAddr, sNum, sPerson, sMobile, rAddr, rNum, rPerson, rMobile;
        double slat, slng, rlat, rlng;
        Quote q;
        long createTime = now(), payTime, receiveTime, arriveTime, pickupTime, finishTime, cancelTime;
        String cancelDesc;
        int dutyMoney, cancelSource;
        int commentId, helperScore, serviceScore;
        String comment;
        int afterId, afterType;
        String afterRemark;
        List<String> afterImages = new ArrayList<>();
        long afterTime;
    }

    private final StubServer s;
    private final Map<Integer, Address> addresses = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, Order> byCode = new LinkedHashMap<>();
    private int seq = 100;

    Orders(StubServer s) {
        this.s = s;
        s.route("/address/list", true, this::addressList);
        s.route("/address/get", true, this::defaultAddress);
        s.route("/address/setting", true, this::addressSetting);
        s.route("/address/delete", true, this::addressDelete);
        s.route("/order/identify", true, this::identify);
        s.route("/price/index", true, this::price);
        s.route("/order/coupon", true, this::orderCoupons);
        s.route("/coupon", true, this::couponList);
        s.route("/order/calc", true, this::calc);
        s.route("/order/add", true, this::add);
        s.route("/order/index", true, this::list);
        s.route("/order/detail", true, r -> obj("info", orderJson(own(r), true, r)));
        s.route("/order/progress", true, this::progress);
        s.route("/order/price/info", true, r -> obj("items", desc(own(r).q)));
        s.route("/order/cancel", true, this::cancel);
        s.route("/comment/add", true, this::commentAdd);
        s.route("/comment/detail", true, this::commentDetail);
        s.route("/order/service", true, this::afterSalesApply);
        s.route("/service/detail", true, this::afterSalesDetail);
        s.route("/order/again", true, this::again);
    }

    // ------------------------------------------------------------ addresses (type 1 store, 2 customer)

    List<Address> addresses(int sellerId, int type) {
        List<Address> out = new ArrayList<>();
        for (Address a : addresses.values()) if (a.sellerId == sellerId && a.type == type) out.add(a);
        out.sort(Comparator.comparing((Address a) -> !a.isDefault).thenComparing(a -> -a.id));
        return out;
    }

    Address addAddress(Accounts.Seller x, int type, String adcode, String address, String house, String name, String phone, double lat, double lng, boolean def) {
        Address a = new Address();
        a.id = ++seq;
        a.sellerId = x.id;
        a.type = type;
        addresses.put(a.id, a);
        fill(a, adcode, address, house, name, phone, lat, lng, def);
        return a;
    }

    private void fill(Address a, String adcode, String address, String house, String name, String phone, double lat, double lng, boolean def) {
        a.adcode = adcode; a.address = address; a.house = house; a.name = name; a.phone = phone; a.lat = lat; a.lng = lng;
        if (def || addresses(a.sellerId, a.type).size() == 1) for (Address o : addresses(a.sellerId, a.type)) o.isDefault = o == a;
    }

    private static Map<String, Object> addressJson(Address a) {
        String[] c = Accounts.city(a.adcode);
        return obj("id", String.valueOf(a.id), "adcode", a.adcode, "address", a.address, "default", a.isDefault, "house_number", a.house,
                "latitude", a.lat, "longitude", a.lng, "name", a.name, "phone", a.phone, "seller_id", a.sellerId, "type", a.type,
                "disabled", c == null || !c[3].equals("1"), "city_code", c == null ? "" : c[8], "create_time", a.createTime);
    }

    private Map<String, Object> addressList(Req r) throws Fail {
        int type = r.integer("type", 0);
        if (type != 1 && type != 2) throw new Fail(10001, "参数错误 type");
        List<Object> items = new ArrayList<>();
        for (Address a : addresses(r.seller.id, type)) items.add(addressJson(a));
        return obj("items", items, "data", items);
    }

    private Map<String, Object> defaultAddress(Req r) {
        for (Address a : addresses(r.seller.id, 1)) if (a.isDefault) return obj("info", addressJson(a));
        return null;
    }

    private Map<String, Object> addressSetting(Req r) throws Fail {
        Req p = r.obj("param");
        int type = p.integer("type", 0);
        if (type != 1 && type != 2) throw new Fail(10001, "参数错误 type");
        String adcode = p.need("adcode"), address = p.need("address"), phone = p.need("phone").replace(" ", "");
        if (phone.length() < 7) throw new Fail(10003, "请填写正确的手机号");
        Accounts.enabledCity(adcode);
        String id = p.str("id", "");
        boolean def = p.integer("default", 0) == 1;
        if (id.isBlank()) {
            addAddress(r.seller, type, adcode, address, p.str("house_number", ""), p.str("name", ""), phone, p.dbl("latitude"), p.dbl("longitude"), def);
        } else {
            Address a = ownAddress(r, id);
            a.type = type;
            fill(a, adcode, address, p.str("house_number", ""), p.str("name", ""), phone, p.dbl("latitude"), p.dbl("longitude"), def);
        }
        return null;
    }

    private Address ownAddress(Req r, String id) throws Fail {
        Address a = null;
        try { a = addresses.get(Integer.parseInt(id.trim())); } catch (NumberFormatException ignored) { }
        if (a == null || a.sellerId != r.seller.id) throw new Fail(40002, "地址不存在");
        return a;
    }

    private Map<String, Object> addressDelete(Req r) throws Fail {
        Address a = ownAddress(r, r.need("id"));
        addresses.remove(a.id);
        List<Address> rest = addresses(a.sellerId, a.type);
        if (a.isDefault && !rest.isEmpty()) rest.get(0).isDefault = true;
        return null;
    }

    // ------------------------------------------------------------ recognition of pasted text

    private static final Pattern PHONE = Pattern.compile("(?<!\\d)(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})(?!\\d)");
    private static final Pattern LABEL = Pattern.compile("(收件人|收货人|联系人|姓名|电话|手机号?|联系电话|地址|详细地址|所在地区)\\s*[:：]?");
    private static final Pattern NUMBER = Pattern.compile("\\d+\\s*(号楼|栋|幢|单元|室|层|楼)");
    private static final Pattern PLACE = Pattern.compile("[省市区县镇乡村路街道巷弄号楼栋幢室]");

    private Map<String, Object> identify(Req r) throws Fail {
        String text = r.need("content");
        String mobile = null;
        Matcher m = PHONE.matcher(text.replaceAll("(?<=\\d)[ -](?=\\d)", ""));
        if (m.find()) mobile = m.group(1);
        String rest = text.replaceAll("(?<=\\d)[ -](?=\\d)", "");
        if (mobile != null) rest = rest.replace(mobile, " ");
        rest = LABEL.matcher(rest).replaceAll(" ");
        String person = null;
        StringBuilder address = new StringBuilder();
        for (String part : rest.split("[\\s,，;；、|/]+")) {
            if (part.isEmpty()) continue;
            boolean nameLike = part.length() >= 2 && part.length() <= 4 && part.matches("[\\p{IsHan}·]+") && !PLACE.matcher(part).find();
            if (person == null && nameLike) person = part;
            else address.append(part);
        }
        String addr = address.toString(), number = null;
        Matcher n = NUMBER.matcher(addr);
        if (n.find() && n.start() > 0) { number = addr.substring(n.start()); addr = addr.substring(0, n.start()); }
        return obj("info", obj("address", addr.isEmpty() ? null : addr, "mobile", mobile, "number", number, "person", person));
    }

    // ------------------------------------------------------------ tariff and coupons

    static long metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private static Quote quote(double slat, double slng, double rlat, double rlng, int weight, int distributeType) {
        Quote q = new Quote();
        q.metres = metres(slat, slng, rlat, rlng);
        long km = (q.metres + 999) / 1000;
        q.start = Seed.START_PRICE;
        q.distancePrice = Math.max(0, km - Seed.START_KM) * Seed.PER_KM;
        q.weightPrice = Math.max(0, weight - Seed.INIT_WEIGHT) * Seed.PER_KG;
        q.vip = distributeType == 2 ? Seed.VIP_PRICE : 0;
        q.order = q.start + q.distancePrice + q.weightPrice + q.vip;
        q.pay = q.order;
        return q;
    }

    private static void apply(Quote q, Coupon c) { q.c = c; q.coupon = c == null ? 0 : discount(c, q.order); q.pay = q.order - q.coupon; }

    static long discount(Coupon c, long price) {
        long d = c.rule == 30 ? Math.round(price * (10 - c.money) / 10) : Math.round(c.money * 100);
        if (c.max > 0) d = Math.min(d, c.max);
        return Math.max(0, Math.min(d, price));
    }

    private static boolean usable(Coupon c, long price) {
        long t = now();
        return c.usedBy == null && t >= c.start && t <= c.end && price >= c.min;
    }

    void giveCoupons(Accounts.Seller x) {
        for (Object[] t : Seed.COUPONS) {
            Coupon c = new Coupon();
            c.id = String.valueOf(++seq);
            c.sellerId = x.id;
            c.title = (String) t[0];
            c.rule = (Integer) t[1];
            c.money = (Double) t[2];
            c.min = (Integer) t[3] * 100L;
            c.max = (Integer) t[4] * 100L;
            c.start = now() - 86400;
            c.end = now() + (Integer) t[5] * 86400L;
            coupons.put(c.id, c);
        }
    }

    int unusedCoupons(int sellerId) {
        int n = 0;
        for (Coupon c : coupons.values()) if (c.sellerId == sellerId && usable(c, Long.MAX_VALUE)) n++;
        return n;
    }

    private Coupon ownCoupon(Req r, String id, long price) throws Fail {
        Coupon c = coupons.get(id);
        if (c == null || c.sellerId != r.seller.id || !usable(c, price)) throw new Fail(30001, "优惠券不可用");
        return c;
    }

    private static Map<String, Object> couponJson(Coupon c, long price) {
        String info = c.rule == 30 ? (c.money + "折" + (c.max > 0 ? "，最多减" + money(c.max) + "元" : ""))
                : c.min > 0 ? "满" + money(c.min) + "元可用" : "无门槛";
        return obj("agent_id", 1, "area_name", "全部区域", "coupon_info", info, "coupon_max_money", money(c.max), "coupon_min_amount", money(c.min),
                "distribute_id", Integer.parseInt(c.id), "end_date", date(c.end, "yyyy-MM-dd"), "end_time", (int) c.end, "id", c.id,
                "is_chosen", 0, "is_usable", usable(c, price), "money", c.money, "rule_type", c.rule, "start_date", date(c.start, "yyyy-MM-dd"),
                "start_time", (int) c.start, "title", c.title, "web_coupon_info", info);
    }

    private Map<String, Object> coupons(Req r, long price, boolean paged) {
        int sellerId = r.seller.id;
        List<Coupon> mine = new ArrayList<>();
        for (Coupon c : coupons.values()) if (c.sellerId == sellerId && usable(c, Long.MAX_VALUE)) mine.add(c);
        mine.sort(Comparator.comparing((Coupon c) -> !usable(c, price)).thenComparing(c -> -discount(c, Math.max(price, 1))));
        List<Object> items = new ArrayList<>();
        int usableCount = 0;
        for (Coupon c : mine) if (usable(c, price)) usableCount++;
        for (Coupon c : paged ? r.page(mine) : mine) items.add(couponJson(c, price));
        return obj("items", items, "usableCount", usableCount, "count", mine.size());
    }

    private Map<String, Object> orderCoupons(Req r) throws Fail {
        return coupons(r, Math.round(r.dbl("price") * 100), false);
    }

    private Map<String, Object> couponList(Req r) {
        return coupons(r, Long.MAX_VALUE, true);
    }

    private static Map<String, Object> part(String name, long cents) { return obj("name", name, "price", yuan(cents)); }

    private static List<Object> desc(Quote q) {
        List<Object> out = new ArrayList<>();
        out.add(part("起步价", q.start));
        if (q.distancePrice > 0) out.add(part("距离费", q.distancePrice));
        if (q.weightPrice > 0) out.add(part("重量费", q.weightPrice));
        if (q.vip > 0) out.add(part("专人专送", q.vip));
        if (q.coupon > 0) out.add(part("优惠券", -q.coupon));
        out.add(part("实付金额", q.pay));
        return out;
    }

    private static Map<String, Object> priceJson(Quote q) {
        return obj("coupon_price", part("优惠券", q.coupon), "customer_price", part("加价", 0), "desc", desc(q),
                "discount_price", part("折扣", 0), "distance", String.valueOf(q.metres), "distance_price", part("距离费", q.distancePrice),
                "goods_price", part("物品费", 0), "holiday_price", part("节假日费", 0), "insurance_price", part("保价费", 0),
                "order_price", part("订单金额", q.order), "pay_price", part("实付金额", q.pay), "period_price", part("时段费", 0),
                "platform_price", part("平台服务费", 0), "random_price", part("随机立减", 0), "start_price", part("起步价", q.start),
                "vip_price", part("专人专送", q.vip), "weather_price", part("天气费", 0), "weight_price", part("重量费", q.weightPrice));
    }

    private static int weight(Req r) throws Fail {
        int w = Math.max(Seed.INIT_WEIGHT, r.integer("weight", Seed.INIT_WEIGHT));
        if (w > Seed.MAX_WEIGHT) throw new Fail(30002, "物品重量不能超过" + Seed.MAX_WEIGHT + "公斤");
        return w;
    }

    private static String goodsName(String id) throws Fail {
        for (String[] g : Seed.GOODS_TYPES) if (g[0].equals(id)) return g[1];
        throw new Fail(30003, "请选择物品类型");
    }

    private Map<String, Object> price(Req r) throws Fail {
        Accounts.enabledCity(r.need("area_code"));
        goodsName(r.need("good_id"));
        Quote q = quote(r.dbl("ship_lat"), r.dbl("ship_lng"), r.dbl("receipt_lat"), r.dbl("receipt_lng"), weight(r), r.integer("vip", 1));
        String cid = r.str("coupon_id", "0");
        apply(q, cid.isBlank() || cid.equals("0") ? null : ownCoupon(r, cid, q.order));
        return obj("data", priceJson(q));
    }

    /** Prices every receiver; a receiver with coupon_id "0" gets the best coupon no earlier receiver took (null when none). */
    private Map<String, Object> calc(Req r) throws Fail {
        Accounts.enabledCity(r.need("adcode"));
        double slat = r.dbl("sender_lat"), slng = r.dbl("sender_lng");
        List<Req> receivers = r.objs("receiver");
        Set<String> taken = new HashSet<>();
        for (Req x : receivers) taken.add(x.str("coupon_id", "0"));
        List<Object> couponOut = new ArrayList<>(), priceOut = new ArrayList<>();
        long total = 0;
        for (Req x : receivers) {
            goodsName(x.need("goods_type"));
            Quote q = quote(slat, slng, x.dbl("latitude"), x.dbl("longitude"), weight(x), x.integer("distribute_type", 1));
            String cid = x.str("coupon_id", "0");
            Coupon c = null;
            if (!cid.isBlank() && !cid.equals("0")) c = ownCoupon(r, cid, q.order);
            else for (Coupon k : coupons.values())
                if (k.sellerId == r.seller.id && !taken.contains(k.id) && usable(k, q.order) && (c == null || discount(k, q.order) > discount(c, q.order))) c = k;
            if (c != null) taken.add(c.id);
            apply(q, c);
            couponOut.add(c == null ? null : couponJson(c, q.order));
            priceOut.add(priceJson(q));
            total += q.pay;
        }
        return obj("coupon", couponOut, "price", priceOut, "price_total", yuan(total));
    }

    private Map<String, Object> add(Req r) throws Fail {
        Accounts.Seller x = r.seller;
        String adcode = r.need("adcode");
        Accounts.enabledCity(adcode);
        double slat = r.dbl("sender_lat"), slng = r.dbl("sender_lng");
        List<Req> receivers = r.objs("receiver");
        if (receivers.size() > 10) throw new Fail(30004, "一次最多10个收件人");
        List<Order> made = new ArrayList<>();
        Set<String> used = new HashSet<>();
        for (Req p : receivers) {
            Order o = new Order();
            o.goodsName = goodsName(p.need("goods_type"));
            o.goodsType = Integer.parseInt(p.need("goods_type"));
            o.weight = weight(p);
            o.distributeType = p.integer("distribute_type", 1) == 2 ? 2 : 1;
            o.q = quote(slat, slng, p.dbl("latitude"), p.dbl("longitude"), o.weight, o.distributeType);
            String cid = p.str("coupon_id", "0");
            if (!cid.isBlank() && !cid.equals("0")) {
                if (!used.add(cid)) throw new Fail(30001, "优惠券不可用");
                apply(o.q, ownCoupon(r, cid, o.q.order));
                o.couponId = cid;
            }
            o.rAddr = p.need("address"); o.rNum = p.str("number", ""); o.rPerson = p.need("person"); o.rMobile = p.need("mobile").replace(" ", "");
            o.rlat = p.dbl("latitude"); o.rlng = p.dbl("longitude"); o.receiverAdcode = p.str("adcode", adcode); o.note = p.str("remark", "");
            made.add(o);
        }
        String day = date(now(), "yyyyMMdd");
        long total = 0;
        List<String> codes = new ArrayList<>();
        for (Order o : made) {
            o.id = ++seq;
            o.code = day + String.format("%08d", o.id);
            o.sellerId = x.id;
            o.adcode = adcode;
            o.slat = slat; o.slng = slng;
            o.sAddr = r.need("sender_address"); o.sNum = r.str("sender_number", ""); o.sPerson = r.str("sender_person", "");
            o.sMobile = r.need("sender_mobile").replace(" ", "");
            if (o.q.c != null) o.q.c.usedBy = o.code;
            byCode.put(o.code, o);
            codes.add(o.code);
            total += o.q.pay;
        }
        return obj("info", obj("order_code", codes, "price", yuan(total)));
    }

    // ------------------------------------------------------------ state changes

    static String statusName(int st) {
        return st == 10 ? "待支付" : st == 2 ? "待接单" : st == 3 ? "已接单" : st == 11 ? "已就位" : st == 4 ? "配送中" : finished(st) ? "已完成" : "已取消";
    }

    private static boolean cancelled(int st) { return st == 1 || st == 7 || st == 9; }
    private static boolean finished(int st) { return st == 5 || st == 6; }

    /** Sets the status, tells the listeners and leaves a message for the store. */
    void setStatus(Order o, int status) {
        o.status = status;
        s.orderChanged(o.code, status);
        String what = status == 2 ? "已支付，等待骑手接单" : status == 3 ? "骑手已接单" : status == 11 ? "骑手已到店" : status == 4 ? "骑手已取货，正在配送"
                : finished(status) ? "已送达" : "已取消";
        s.wallet.message(o.sellerId, "order_status_modify", "订单" + statusName(status), "订单" + o.code + what, obj("order_code", o.code, "order_status", status));
    }

    /** Marks balance-paid orders paid (called by the wallet). */
    void paid(Accounts.Seller x, List<Order> os) {
        for (Order o : os) {
            o.payStatus = 1;
            o.paySource = "21";
            o.payTime = now();
            o.timeoutMin = Seed.TIMEOUT_MINUTES[x.timeoutIndex];
            setStatus(o, 2);
        }
    }

    private void cancelNow(Order o, int status, String desc, long penalty) {
        Accounts.Seller x = s.accounts.sellers.get(o.sellerId);
        o.cancelTime = now();
        o.cancelDesc = desc;
        o.dutyMoney = (int) (penalty / 100);
        o.cancelSource = status == 7 ? 1 : 2;
        if (o.q.c != null && o.code.equals(o.q.c.usedBy)) o.q.c.usedBy = null;
        if (o.payStatus == 1 && o.q.pay - penalty > 0) s.wallet.refund(x, o, o.q.pay - penalty);
        o.helper = -1;
        setStatus(o, status);
    }

    /** Time-driven changes, run before each call of the store: unpaid orders time out, paid ones wait for a rider only so long. */
    void tick(int sellerId) {
        long t = now();
        for (Order o : byCode.values()) {
            if (o.sellerId != sellerId) continue;
            if (o.status == 10 && t >= o.createTime + Seed.PAY_TIMEOUT) cancelNow(o, 1, "订单支付超时，已自动取消", 0);
            else if (o.status == 2 && t >= o.payTime + o.timeoutMin * 60L) cancelNow(o, 9, "超时无骑手接单，订单已自动取消，费用已退回余额", 0);
        }
    }

    int riderStep(String code) throws Fail {
        Order o = byCode.get(code);
        if (o == null) throw new Fail(50000, "订单不存在");
        switch (o.status) {
            case 2: o.helper = o.id % Seed.HELPERS.length; o.receiveTime = now(); setStatus(o, 3); break;
            case 3: o.arriveTime = now(); setStatus(o, 11); break;
            case 11: o.pickupTime = now(); setStatus(o, 4); break;
            case 4: o.finishTime = now(); setStatus(o, 5); break;
            default: throw new Fail(50002, "订单状态" + o.status + "（" + statusName(o.status) + "）没有下一步");
        }
        StubServer.log("rider step: order " + code + " → " + o.status);
        return o.status;
    }

    Order own(Req r) throws Fail { return own(r, r.need("order_code")); }
    Order own(Req r, String code) throws Fail {
        Order o = byCode.get(code);
        if (o == null || o.sellerId != r.seller.id) throw new Fail(50000, "订单不存在");
        return o;
    }

    private Map<String, Object> cancel(Req r) throws Fail {
        Order o = own(r);
        if (cancelled(o.status) || finished(o.status)) throw new Fail(50004, "订单已结束，无法取消");
        if (o.status == 4) throw new Fail(50005, "骑手已取货配送中，无法取消");
        long penalty = o.status == 3 || o.status == 11 ? Math.min(Seed.CANCEL_PENALTY, o.q.pay) : 0;
        if (!"1".equals(r.str("is_confirm"))) {
            throw new Fail(20011, penalty > 0 ? "骑手已接单，取消订单将扣除违约金" + money(penalty) + "元，确定取消吗？"
                    : o.status == 10 ? "订单尚未支付，确定取消吗？" : "暂无骑手接单，取消订单不收取费用，确定取消吗？");
        }
        cancelNow(o, 7, penalty > 0 ? "商户取消订单，扣除违约金" + money(penalty) + "元" : "商户取消订单", penalty);
        return null;
    }

    // ------------------------------------------------------------ reading orders

    private boolean canService(Order o) { return finished(o.status) && o.afterId == 0 && now() - o.finishTime < 7 * 86400; }

    private static String hm(long sec) { return date(sec, "HH:mm"); }
    private static long since(long from, long to) { return from <= 0 ? 0 : Math.max(0, (to > 0 ? to : now()) - from); }
    private long deliverySeconds(Order o) { return 20 * 60 + o.q.metres * 180 / 1000; }

    Map<String, Object> orderJson(Order o, boolean detail, Req r) {
        long t = now();
        long expectPickup = o.receiveTime > 0 ? o.receiveTime + 15 * 60 : 0;
        long expectDelivery = o.pickupTime > 0 ? o.pickupTime + deliverySeconds(o) : expectPickup > 0 ? expectPickup + deliverySeconds(o) : 0;
        String[] h = o.helper >= 0 ? Seed.HELPERS[o.helper] : null;
        int helperId = o.helper >= 0 ? 9000 + o.helper : 0;
        Map<String, Object> m = obj("order_code", o.code, "order_note", o.note, "order_status", o.status, "order_status_name", statusName(o.status),
                "order_type", 1, "order_type_name", "帮我送", "pay_status", o.payStatus, "pay_source", "21".equals(o.paySource) ? "钱包支付" : o.paySource, "order_source", 11,
                "adcode", o.adcode, "after_id", o.afterId, "cancel_time_setting", o.timeoutMin, "distribute_type", o.distributeType,
                "goods_type", o.goodsType, "helper_id", helperId, "init_weight", Seed.INIT_WEIGHT, "order_name", o.goodsName,
                "receiver_address", o.rAddr, "receiver_mobile", o.rMobile, "receiver_number", o.rNum, "receiver_person", o.rPerson,
                "sender_address", o.sAddr, "sender_mobile", o.sMobile, "sender_number", o.sNum, "sender_person", o.sPerson,
                "create_date", date(o.createTime), "create_time", o.createTime,
                "receive_duration", o.status == 2 || o.receiveTime > 0 ? since(o.payTime, o.receiveTime) : 0,
                "wait_duration", since(o.arriveTime, o.pickupTime), "delivery_duration", since(o.pickupTime, o.finishTime));
        if (h != null) m.put("helper", detail ? obj("name", h[0], "phone", h[1]) : obj("id", helperId, "name", h[0], "phone", h[1]));
        if (cancelled(o.status)) m.put("cancel", obj("descript", o.cancelDesc, "duty_money", o.dutyMoney, "source", o.cancelSource));
        // a list row always carries cancel (the app's list bean holds it as non-null): empty while not cancelled
        else if (!detail) m.put("cancel", obj("descript", "", "duty_money", 0, "source", 0));
        if (!detail) {
            m.putAll(obj("is_can_service", canService(o) ? "1" : "0", "weight", o.weight, "receiver_lat", String.valueOf(o.rlat),
                    "receiver_lng", String.valueOf(o.rlng), "sender_lat", String.valueOf(o.slat), "sender_lng", String.valueOf(o.slng),
                    "create_date_has_year", date(o.createTime, "yyyy-MM-dd HH:mm"), "distance", (double) o.q.metres, "price", yuan(o.q.pay),
                    "expect_pickup_time", hm(expectPickup), "expect_delivery_time", hm(expectDelivery),
                    "pay_date", date(o.payTime), "arrive_date", date(o.arriveTime), "delivery_date", date(o.pickupTime), "finsh_date", date(o.finishTime),
                    "pickup_date", date(o.pickupTime), "receive_date", date(o.receiveTime), "cancel_date", date(o.cancelTime),
                    "delivery_time", o.pickupTime, "finsh_time", o.finishTime, "pickup_time", o.pickupTime, "pay_time", o.payTime,
                    "receive_time", o.receiveTime, "arrive_time", o.arriveTime, "cancel_time", o.cancelTime,
                    "already_receive_duration", since(o.receiveTime, o.finishTime > 0 ? o.finishTime : o.cancelTime)));
            return m;
        }
        double[] loc = o.status == 3 ? new double[]{o.slat + 0.009, o.slng} : o.status == 11 ? new double[]{o.slat, o.slng}
                : o.status == 4 ? new double[]{(o.slat + o.rlat) / 2, (o.slng + o.rlng) / 2} : null;
        if (loc != null) m.put("helper_location", obj("latitude", Math.round(loc[0] * 1e6) / 1e6, "longitude", Math.round(loc[1] * 1e6) / 1e6));
        m.putAll(obj("id", o.id, "cancel_time", o.cancelTime > 0 ? date(o.cancelTime) : null, "coupon_id", Integer.parseInt(o.couponId),
                "distance", (double) o.q.metres, "goods_budget", 0, "pay_id", o.payStatus == 1 ? o.id : 0, "pay_time", (int) o.payTime,
                "price", money(o.q.pay), "weight", String.valueOf(o.weight), "receiver_lat", o.rlat, "receiver_lng", o.rlng,
                "sender_lat", o.slat, "sender_lng", o.slng, "refund_id", 0, "seller_id", o.sellerId, "service_id", o.afterId, "user_id", o.sellerId,
                "pickup_countdown", o.status == 3 ? Math.max(0, expectPickup - t) : 0,
                "delivery_countdown", o.status == 4 ? Math.max(0, expectDelivery - t) : 0,
                "pay_countdown", o.status == 10 ? Math.max(0, o.createTime + Seed.PAY_TIMEOUT - t) : 0,
                "finish_descript", finished(o.status) ? "订单已于" + date(o.finishTime, "MM-dd HH:mm") + "送达" : null,
                "is_can_service", canService(o), "is_can_comment", finished(o.status) && o.commentId == 0, "comment_id", o.commentId,
                "premium_id", 0));
        return m;
    }

    private static boolean statusMatch(int filter, int st) {
        switch (filter) {
            case 0: return true;
            case 4: return st == 11;
            case 5: return st == 4;
            case 6: return finished(st);
            case 7: return cancelled(st);
            case 8: return st == 10 || st == 2 || st == 3 || st == 11 || st == 4;
            default: return st == filter;
        }
    }

    /** search_time "3" today's orders plus all still running, "1" the last 90 days, "2" 90 days to one year back; start_time/end_time yyyy-MM-dd; keywords. */
    private Map<String, Object> list(Req r) {
        String searchTime = r.str("search_time", ""), kw = r.str("keywords", "").trim();
        int filter = r.integer("order_status", 0);
        String from = r.str("start_time", "").replace('.', '-'), to = r.str("end_time", "").replace('.', '-');
        long t = now();
        String today = date(t, "yyyy-MM-dd");
        List<Order> hits = new ArrayList<>();
        for (Order o : byCode.values()) {
            if (o.sellerId != r.seller.id || !statusMatch(filter, o.status)) continue;
            long age = t - o.createTime;
            String day = date(o.createTime, "yyyy-MM-dd");
            if (searchTime.equals("3") && !day.equals(today) && !statusMatch(8, o.status)) continue;
            if (searchTime.equals("1") && age > 90 * 86400L) continue;
            if (searchTime.equals("2") && (age <= 90 * 86400L || age > 365 * 86400L)) continue;
            if (!from.isBlank() && day.compareTo(from) < 0) continue;
            if (!to.isBlank() && day.compareTo(to) > 0) continue;
            if (!kw.isEmpty() && !(o.code + o.rPerson + o.rMobile + o.rAddr + o.rNum + o.sAddr + o.note).contains(kw)) continue;
            hits.add(o);
        }
        hits.sort(Comparator.comparing((Order o) -> -o.createTime).thenComparing(o -> -o.id));
        List<Object> items = new ArrayList<>();
        for (Order o : r.page(hits)) items.add(orderJson(o, false, r));
        return obj("items", items, "total", hits.size());
    }

    /** The steps newest first (as the app draws them); only the newest reached one is "on", steps not reached have no time. */
    private Map<String, Object> progress(Req r) throws Fail {
        Order o = own(r);
        Object[][] steps = {{"订单已提交", o.createTime}, {"订单已支付", o.payTime}, {"骑手已接单", o.receiveTime},
                {"骑手已到店", o.arriveTime}, {"骑手已取货，配送中", o.pickupTime}, {"订单已送达", o.finishTime}};
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object[] st : steps) {
            long when = (Long) st[1];
            if (cancelled(o.status) && when == 0) continue;
            items.add(obj("on", false, "str", st[0], "time", when > 0 ? date(when, "yyyy-MM-dd HH:mm") : null));
        }
        if (cancelled(o.status)) items.add(obj("on", false, "str", "订单已取消", "time", date(o.cancelTime, "yyyy-MM-dd HH:mm")));
        for (int i = items.size() - 1; i >= 0; i--) if (items.get(i).get("time") != null) { items.get(i).put("on", true); break; }
        Collections.reverse(items);
        return obj("items", items);
    }

    // ------------------------------------------------------------ comment, after-sales, order again

    private Map<String, Object> commentAdd(Req r) throws Fail {
        Order o = own(r);
        if (!finished(o.status)) throw new Fail(50006, "订单完成后才能评价");
        if (o.commentId != 0) throw new Fail(50007, "该订单已评价");
        int hs = r.integer("helper_score", 0), ss = r.integer("service_score", 0);
        if (hs < 1 || hs > 5 || ss < 1 || ss > 5) throw new Fail(10001, "请选择评分");
        o.commentId = ++seq;
        o.helperScore = hs;
        o.serviceScore = ss;
        o.comment = r.str("content", "");
        return null;
    }

    private Map<String, Object> commentDetail(Req r) throws Fail {
        int id = r.integer("comment_id", 0);
        for (Order o : byCode.values())
            if (o.sellerId == r.seller.id && id != 0 && o.commentId == id)
                return obj("detail", obj("content", o.comment, "helper_score", o.helperScore, "id", id, "service_score", o.serviceScore));
        throw new Fail(50008, "评价不存在");
    }

    private Map<String, Object> afterSalesApply(Req r) throws Fail {
        Order o = own(r);
        if (!canService(o)) throw new Fail(50009, o.afterId != 0 ? "该订单已申请售后" : "该订单不能申请售后");
        int type = r.integer("service_type", 0);
        if (type != 1 && type != 2) throw new Fail(10001, "请选择售后类型");
        String remark = r.need("remark");
        List<String> images = new ArrayList<>();
        if (r.b.has("image")) for (String key : r.strs("image")) {
            if (!s.files.containsKey(key)) throw new Fail(50010, "图片未上传: " + key);
            images.add(key);
        }
        o.afterId = ++seq;
        o.afterType = type;
        o.afterRemark = remark;
        o.afterImages = images;
        o.afterTime = now();
        s.wallet.message(o.sellerId, "order_service", "售后申请已提交", "订单" + o.code + "的售后申请已提交，等待处理", obj("order_code", o.code, "order_status", o.status));
        return null;
    }

    private Map<String, Object> afterSalesDetail(Req r) throws Fail {
        Order o = own(r);
        if (o.afterId == 0) throw new Fail(50011, "该订单没有售后记录");
        List<String> urls = new ArrayList<>();
        for (String key : o.afterImages) urls.add(r.baseUrl() + "/files/" + key);
        return obj("info", obj("adcode", Integer.parseInt(o.adcode), "agent_id", 1, "create_date", date(o.afterTime), "create_time", o.afterTime,
                "finish_date", "", "finish_time", 0, "forfeit", "0.00", "handle_remark", "", "handle_remark1", "", "helper_id", o.helper >= 0 ? 9000 + o.helper : 0,
                "id", o.afterId, "image", urls, "order_code", o.code, "receiver_address", o.rAddr + o.rNum, "redress", 0.0, "redress_str", "待定",
                "refund_type", 0, "refund_type_str", "待定", "platform_price", 0.0, "freight", 0.0, "remark", o.afterRemark, "seller_id", o.sellerId,
                "sender_address", o.sAddr + o.sNum, "server_id", 0, "server_type", 1, "service_type", String.valueOf(o.afterType),
                "service_type_str", o.afterType == 1 ? "退运费" : "赔偿", "source", 1, "status", 1, "status_str", "处理中", "total", 0.0,
                "user_id", o.sellerId, "user_type", 2));
    }

    private Map<String, Object> again(Req r) throws Fail {
        Order o = own(r);
        return obj("info", obj("adcode", o.adcode, "distribute_type", o.distributeType, "goods_type", o.goodsType, "order_name", o.goodsName,
                "order_note", o.note, "order_type", 1, "receiver_address", o.rAddr, "receiver_lat", o.rlat, "receiver_lng", o.rlng,
                "receiver_mobile", o.rMobile, "receiver_number", o.rNum, "receiver_person", o.rPerson, "receiver_adcode", o.receiverAdcode,
                "sender_address", o.sAddr, "sender_lat", o.slat, "sender_lng", o.slng, "sender_mobile", o.sMobile,
                "sender_number", o.sNum, "sender_person", o.sPerson, "weight", o.weight));
    }
}
