// The stand-in for the app's backend server, written for this project's tests and tries (the real
// server cannot be had here). This file: accounts (SMS codes, image captcha, register, login,
// passwords, tokens), the store's own info, areas and the small settings endpoints.
package stub.server;

import stub.server.StubServer.Fail;
import stub.server.StubServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.RND;
import static stub.server.StubServer.digits;
import static stub.server.StubServer.hex;
import static stub.server.StubServer.log;
import static stub.server.StubServer.now;
import static stub.server.StubServer.obj;

final class Accounts {
    /** One store account. Passwords are kept as the lowercase MD5 hex the app sends. */
    static final class Seller {
        int id;
        String phone, pwd, payPwd, adcode;
        boolean secretPay, storeSet;
        String merchantName = "", sellerName = "", mobile = "", address = "", addressDetail = "";
        int merchantType;
        double lat, lng;
        long balance, createTime = now();
        int timeoutIndex = Seed.DEFAULT_TIMEOUT_INDEX;
    }

    private static final class Sms { String code; long sent; boolean used; }

    private final StubServer s;
    final Map<Integer, Seller> sellers = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    String lastCaptcha;
    private final Map<String, String[]> keys = new HashMap<>(); // key → {phone, sms_type}
    private int nextId = 1000;

    Accounts(StubServer s) {
        this.s = s;
        s.route("/register/img_captcha", false, this::imgCaptcha);
        s.route("/register/sms_captcha", false, this::sendSms);
        s.route("/register/app_submit", false, this::appSubmit);
        s.route("/register/set/password", false, this::setPassword);
        s.route("/register/reset/validate", false, this::resetValidate);
        s.route("/register/reset/password", false, this::resetPassword);
        s.route("/login", false, this::login);
        s.route("/send/login", false, this::smsLogin);
        s.route("/logout", true, this::logout);
        s.route("/password/set", true, this::payPasswordSet);
        s.route("/password/pay/setting", true, this::payPasswordReset);
        s.route("/payment/secret", true, this::secretPayment);
        s.route("/seller/isEnable", true, this::isEnable);
        s.route("/seller/info/set", true, this::isEnable);
        s.route("/seller/type", true, r -> obj("data", sellerTypes()));
        s.route("/seller/setting", true, this::storeSetting);
        s.route("/seller/info", true, this::storeInfo);
        s.route("/area", false, r -> obj("items", cityItems(false)));
        s.route("/area/search", false, r -> obj("items", cityItems(true)));
        s.route("/area/enabled", true, r -> obj("items", List.of(cityItem(enabledCity(r.need("adcode"))))));
        s.route("/init/weight", true, this::initWeight);
        s.route("/goods/type", true, r -> obj("items", goodsTypes()));
        s.route("/system/info", true, this::systemInfo);
        s.route("/cancel/timeout", true, r -> obj("info", timeoutOptions()));
        s.route("/cancel/timeout/set", true, this::timeoutSet);
        s.route("/service/info", true, this::servicePhone);
        s.route("/version", false, this::version);
        s.route("/resources/host", false, r -> obj("info", obj("host", r.baseUrl())));
        s.route("/ad/start", false, r -> obj("info", obj("image", r.baseUrl() + "/files/" + Seed.START_AD_IMAGE, "link", r.baseUrl() + Seed.AD_PAGE)));
        s.route("/ad/info", false, r -> obj("info", obj("image", r.baseUrl() + "/files/" + Seed.HOME_AD_IMAGE, "is_show", true,
                "link", r.baseUrl() + Seed.AD_PAGE, "status", 1, "title", Seed.AD_TITLE)));
    }

    Seller byToken(String token) { Integer id = token == null ? null : tokens.get(token); return id == null ? null : sellers.get(id); }
    Seller byPhone(String phone) { for (Seller x : sellers.values()) if (x.phone.equals(phone)) return x; return null; }
    String lastSms(String phone, String type) { Sms m = sms.get(phone + "|" + type); return m == null ? null : m.code; }

    Seller create(String phone, String pwdMd5, String adcode) {
        Seller x = new Seller();
        x.id = nextId++;
        x.phone = phone;
        x.mobile = phone;
        x.pwd = pwdMd5.toLowerCase();
        x.adcode = adcode;
        sellers.put(x.id, x);
        s.orders.giveCoupons(x);
        log("account " + phone + " created (id " + x.id + ")");
        return x;
    }

    static String md5(String text) { return md5(text.getBytes(StandardCharsets.UTF_8)); }
    static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    // ------------------------------------------------------------ SMS and image captcha

    /** Up to one SMS per phone and type every 10 minutes without an image captcha; after that 20001. */
    private Map<String, Object> sendSms(Req r) throws Fail {
        String phone = r.need("mobile"), type = r.need("sms_type");
        if (!phone.matches("1\\d{10}")) throw new Fail(10003, "手机号格式不正确");
        if (!List.of("205", "206", "207", "210").contains(type)) throw new Fail(10001, "短信类型错误");
        Seller who = byPhone(phone);
        if (type.equals("205") && who != null) throw new Fail(20003, "该手机号已注册，请直接登录");
        if (!type.equals("205") && who == null) throw new Fail(20004, "该手机号未注册");
        String img = r.str("img_captcha");
        Sms last = sms.get(phone + "|" + type);
        if (img != null && !img.isBlank()) {
            String token = r.str("token");
            String want = token == null ? null : captchas.remove(token);
            if (want == null || !want.equalsIgnoreCase(img.trim())) throw new Fail(20015, "图形验证码错误");
        } else if (last != null && now() - last.sent < 600) {
            throw new Fail(20001, "请输入图形验证码");
        }
        Sms m = new Sms();
        m.code = digits(6);
        m.sent = now();
        sms.put(phone + "|" + type, m);
        // The code only goes to this log and to lastSms, so no text message reaches the phone,
        // unlike a real SMS service.
        log("SMS to " + phone + " (sms_type " + type + "): code " + m.code);
        return null;
    }

    private void checkSms(String phone, String type, String code) throws Fail {
        Sms m = sms.get(phone + "|" + type);
        if (m == null || m.used || now() - m.sent > 600 || !m.code.equals(code))
            throw new Fail(20002, "短信验证码错误或已过期");
        m.used = true;
    }

    /** 5x7 dot glyphs of the digits, drawn without any font so it works on a bare headless JVM. */
    private static final String[] GLYPHS = {
        "01110100011001110101110011000101110", "00100011000010000100001000010001110",
        "01110100010000100010001000100011111", "11111000100010000010000011000101110",
        "00010001100101010010111110001000010", "11111100001111000001000011000101110",
        "00110010001000011110100011000101110", "11111000010001000100010000100001000",
        "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    private Map<String, Object> imgCaptcha(Req r) {
        String code = digits(4), token = hex(16);
        captchas.put(token, code);
        lastCaptcha = code;
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(240, 242, 245));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(200), RND.nextInt(200), RND.nextInt(200)));
            g.drawLine(RND.nextInt(120), RND.nextInt(44), RND.nextInt(120), RND.nextInt(44));
        }
        for (int c = 0; c < 4; c++) {
            String glyph = GLYPHS[code.charAt(c) - '0'];
            int x0 = 10 + c * 27 + RND.nextInt(4), y0 = 6 + RND.nextInt(6);
            g.setColor(new Color(RND.nextInt(120), RND.nextInt(120), RND.nextInt(160)));
            for (int i = 0; i < 35; i++) if (glyph.charAt(i) == '1') g.fillRect(x0 + (i % 5) * 4, y0 + (i / 5) * 4, 4, 4);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", png); } catch (IOException e) { throw new IllegalStateException(e); }
        String b64 = Base64.getEncoder().encodeToString(png.toByteArray());
        log("image captcha " + token + ": code " + code);
        return obj("base64", b64, "captcha", "data:image/png;base64," + b64, "header", "data:image/png;base64,", "token", token);
    }

    // ------------------------------------------------------------ register, login, passwords

    private Map<String, Object> appSubmit(Req r) throws Fail {
        String phone = r.need("mobile");
        if (byPhone(phone) != null) throw new Fail(20003, "该手机号已注册，请直接登录");
        checkSms(phone, r.str("sms_type", "205"), r.need("sms_captcha"));
        enabledCity(r.need("adcode"));
        return obj("key", newKey(phone, "205"));
    }

    private String newKey(String phone, String type) { String key = hex(16); keys.put(key, new String[]{phone, type}); return key; }

    private void useKey(String key, String phone, String type) throws Fail {
        String[] k = keys.get(key);
        if (k == null || !k[0].equals(phone) || !k[1].equals(type)) throw new Fail(20006, "验证已失效，请重新获取验证码");
        keys.remove(key);
    }

    private Map<String, Object> setPassword(Req r) throws Fail {
        String phone = r.need("mobile"), pwd = r.need("password"), adcode = r.need("adcode");
        if (byPhone(phone) != null) throw new Fail(20003, "该手机号已注册，请直接登录");
        enabledCity(adcode);
        useKey(r.need("key"), phone, "205");
        return loginBean(create(phone, pwd, adcode));
    }

    private Map<String, Object> resetValidate(Req r) throws Fail {
        String phone = r.need("mobile"), type = r.need("sms_type");
        if (byPhone(phone) == null) throw new Fail(20004, "该手机号未注册");
        checkSms(phone, type, r.need("sms_captcha"));
        return obj("key", newKey(phone, type));
    }

    private Map<String, Object> resetPassword(Req r) throws Fail {
        String phone = r.need("mobile"), pwd = r.need("password");
        Seller x = byPhone(phone);
        if (x == null) throw new Fail(20004, "该手机号未注册");
        if (!pwd.equalsIgnoreCase(r.need("confirm_password"))) throw new Fail(20005, "两次输入的密码不一致");
        useKey(r.need("key"), phone, r.str("sms_type", "206"));
        x.pwd = pwd.toLowerCase();
        return loginBean(x);
    }

    private Map<String, Object> login(Req r) throws Fail {
        Seller x = byPhone(r.need("username"));
        if (x == null || !x.pwd.equalsIgnoreCase(r.need("password"))) throw new Fail(10002, "账号或密码错误");
        return loginBean(x);
    }

    private Map<String, Object> smsLogin(Req r) throws Fail {
        String phone = r.need("mobile");
        Seller x = byPhone(phone);
        if (x == null) throw new Fail(20004, "该手机号未注册");
        checkSms(phone, "207", r.need("sms_captcha"));
        return loginBean(x);
    }

    Map<String, Object> loginBean(Seller x) {
        String token = hex(16);
        tokens.put(token, x.id);
        String[] c = city(x.adcode);
        Map<String, Object> area = c == null ? obj() : obj("agent_id", "1", "center", c[5] + "," + c[4], "city_name", c[1],
                "citycode", c[8], "code", c[0], "full_name", c[6] + c[1], "id", Integer.parseInt(c[0]), "latitude", c[4],
                "longitude", c[5], "name", c[1]);
        return obj("token", token, "userinfo", obj("adcode", x.adcode, "area", area, "id", x.id, "merchant_name", x.merchantName,
                "seller_type_name", typeName(x.merchantType), "state_str", x.storeSet ? "正常" : "待完善资料"));
    }

    private Map<String, Object> logout(Req r) { tokens.remove(r.str("TOKEN")); return null; }

    private Map<String, Object> payPasswordSet(Req r) throws Fail {
        if (r.seller.payPwd != null) throw new Fail(20007, "支付密码已设置");
        r.seller.payPwd = r.need("password").toLowerCase();
        return null;
    }

    private Map<String, Object> payPasswordReset(Req r) throws Fail {
        String phone = r.need("mobile");
        if (!phone.equals(r.seller.phone)) throw new Fail(20008, "手机号与当前账号不符");
        useKey(r.need("key"), phone, r.str("sms_type", "210"));
        r.seller.payPwd = r.need("password").toLowerCase();
        return null;
    }

    private Map<String, Object> secretPayment(Req r) throws Fail {
        if (r.integer("status", 0) == 1) {
            checkPayPassword(r.seller, r.str("password"));
            r.seller.secretPay = true;
        } else {
            r.seller.secretPay = false;
        }
        return null;
    }

    static void checkPayPassword(Seller x, String md5) throws Fail {
        if (x.payPwd == null) throw new Fail(20020, "请先设置支付密码");
        if (md5 == null || !x.payPwd.equalsIgnoreCase(md5)) throw new Fail(20021, "支付密码错误");
    }

    // ------------------------------------------------------------ the store

    private Map<String, Object> isEnable(Req r) throws Fail {
        if (!r.seller.storeSet) throw new Fail(1, "请先完善店铺信息");
        return null;
    }

    private Map<String, Object> storeSetting(Req r) throws Fail {
        Req p = r.obj("param");
        String name = p.need("merchant_name"), address = p.need("address"), adcode = p.need("adcode");
        int type = p.integer("merchant_type", 0);
        if (typeName(type).isEmpty()) throw new Fail(10001, "请选择商户类别");
        enabledCity(adcode);
        Seller x = r.seller;
        x.merchantName = name;
        x.merchantType = type;
        x.address = address;
        x.addressDetail = p.str("address_detail", "");
        x.adcode = adcode;
        x.lat = p.dbl("latitude");
        x.lng = p.dbl("longitude");
        x.mobile = p.str("mobile", x.phone);
        x.sellerName = p.str("seller_name", "");
        x.storeSet = true;
        if (s.orders.addresses(x.id, 1).isEmpty())
            s.orders.addAddress(x, 1, adcode, address, x.addressDetail, x.sellerName, x.mobile, x.lat, x.lng, true);
        return null;
    }

    private Map<String, Object> storeInfo(Req r) {
        Seller x = r.seller;
        String[] c = city(x.adcode);
        Map<String, Object> area = c == null ? obj() : obj("city_name", c[1], "code", Integer.parseInt(c[0]), "full_name", c[6] + c[1], "name", c[1]);
        return obj("info", obj("adcode", Integer.parseInt(x.adcode), "address", x.address + x.addressDetail, "area", area,
                "balance", StubServer.yuan(x.balance), "id", x.id, "latitude", String.valueOf(x.lat), "longitude", String.valueOf(x.lng),
                "merchant_name", x.merchantName, "merchant_type", x.merchantType, "seller_phone", Long.parseLong(x.phone),
                "sellerType", obj("type_id", x.merchantType, "type_name", typeName(x.merchantType)),
                "seller_type_name", typeName(x.merchantType), "coupon_count", String.valueOf(s.orders.unusedCoupons(x.id))));
    }

    private static List<Object> sellerTypes() {
        List<Object> out = new ArrayList<>();
        for (String[] t : Seed.SELLER_TYPES) out.add(obj("type_id", Integer.parseInt(t[0]), "type_name", t[1]));
        return out;
    }

    static String typeName(int type) {
        for (String[] t : Seed.SELLER_TYPES) if (t[0].equals(String.valueOf(type))) return t[1];
        return "";
    }

    // ------------------------------------------------------------ areas and settings

    /** The seeded city row for any adcode inside it (district adcodes share the first four digits). */
    static String[] city(String adcode) {
        if (adcode == null || adcode.length() < 4) return null;
        String code = adcode.substring(0, 4) + "00";
        for (String[] c : Seed.CITIES) if (c[0].equals(code)) return c;
        return null;
    }

    static String[] enabledCity(String adcode) throws Fail {
        String[] c = city(adcode);
        if (c == null || !c[3].equals("1")) throw new Fail(40001, "该区域暂未开通服务");
        return c;
    }

    private static Map<String, Object> cityItem(String[] c) {
        return obj("center", c[5] + "," + c[4], "city_name", c[1], "citycode", c[8], "code", c[0], "enabled", Integer.parseInt(c[3]),
                "full_name", c[6] + c[1], "id", c[0], "letter", c[2], "name", c[1]);
    }

    private static List<Object> cityItems(boolean enabledOnly) {
        List<Object> out = new ArrayList<>();
        for (String[] c : Seed.CITIES) if (!enabledOnly || c[3].equals("1")) out.add(cityItem(c));
        return out;
    }

    private Map<String, Object> initWeight(Req r) throws Fail {
        enabledCity(r.need("adcode"));
        return obj("notice", Seed.tariffNotes(), "weight", Seed.INIT_WEIGHT, "business", obj("disabled", false, "tip", ""));
    }

    static List<Object> goodsTypes() {
        List<Object> out = new ArrayList<>();
        for (String[] t : Seed.GOODS_TYPES) out.add(obj("id", t[0], "name", t[1]));
        return out;
    }

    private Map<String, Object> systemInfo(Req r) {
        Seller x = r.seller;
        int m = Seed.TIMEOUT_MINUTES[x.timeoutIndex];
        return obj("info", obj("secret_payment", x.secretPay ? 1 : 0, "set_pay_password", x.payPwd == null ? 0 : 1,
                "order_receive_timeout", obj("index", x.timeoutIndex, "label", m + "分钟", "minute", m)));
    }

    private static List<Object> timeoutOptions() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < Seed.TIMEOUT_MINUTES.length; i++) {
            int m = Seed.TIMEOUT_MINUTES[i];
            out.add(obj("default", i == Seed.DEFAULT_TIMEOUT_INDEX ? "1" : "0", "index", i, "minute", String.valueOf(m), "label", m + "分钟"));
        }
        return out;
    }

    private Map<String, Object> timeoutSet(Req r) throws Fail {
        int i = r.integer("index", -1);
        if (i < 0 || i >= Seed.TIMEOUT_MINUTES.length) throw new Fail(10001, "参数错误 index");
        r.seller.timeoutIndex = i;
        return null;
    }

    private Map<String, Object> servicePhone(Req r) {
        String[] c = city(r.str("adcode", r.seller.adcode));
        return obj("info", obj("customer_phone", c == null ? Seed.SERVICE_PHONE : c[7]));
    }

    private Map<String, Object> version(Req r) {
        return obj("info", obj("version", s.versionName, "build", s.versionBuild,
                "content", s.versionBuild > r.integer("build", 0) ? "新版本 " + s.versionName + " (" + s.versionBuild + ")" : "已是最新版本",
                "link", r.baseUrl() + "/files/app-" + s.versionBuild + ".apk", "is_forced", s.versionForced));
    }
}
