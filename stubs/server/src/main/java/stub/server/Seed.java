// The stand-in for the app's backend server, written for this project's tests and tries (the real
// server cannot be had here). This file: everything the server starts with, in one place (the
// seeded store account, areas, tariff, goods and store types, coupons, top-up options, notices).
package stub.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Seed {
    /** The seeded store account: login by phone + password (the app sends MD5 hex of it). */
    static final String PHONE = "13800000000", PASSWORD = "123456", PAY_PASSWORD = "123456";
    static final String MERCHANT = "示例便利店";
    static final long OPENING_BALANCE = 50000; // cents: 500.00 yuan

    /** Cities: adcode, name, letter, enabled, latitude, longitude, province, customer service phone, citycode (the
     *  city's telephone code, as AMap's places and locations carry it; the app compares the two). */
    static final String[][] CITIES = {
        {"330100", "杭州市", "H", "1", "30.274084", "120.155070", "浙江省", "0571-00000000", "0571"},
        {"330200", "宁波市", "N", "1", "29.874556", "121.550357", "浙江省", "0574-00000000", "0574"},
        {"330300", "温州市", "W", "0", "27.994267", "120.699367", "浙江省", "0577-00000000", "0577"},
        {"441400", "惠州市", "H", "0", "23.111847", "114.416196", "广东省", "0752-00000000", "0752"}};
    static final String SERVICE_PHONE = "400-000-0000";

    static final String[][] SELLER_TYPES = {{"1", "餐饮美食"}, {"2", "生鲜果蔬"}, {"3", "鲜花蛋糕"}, {"4", "超市便利"}, {"5", "其他"}};
    static final String[][] GOODS_TYPES = {{"1", "餐饮"}, {"2", "生鲜"}, {"3", "鲜花"}, {"4", "文件"}, {"5", "日用品"}, {"6", "其他"}};

    /** The tariff: start price covers START_KM (straight-line haversine distance, whole km rounded up) and INIT_WEIGHT kg. */
    static final long START_PRICE = 800, PER_KM = 200, PER_KG = 100, VIP_PRICE = 500; // cents
    static final int START_KM = 3, INIT_WEIGHT = 5, MAX_WEIGHT = 50;
    static final long CANCEL_PENALTY = 200; // cents, once a rider has accepted
    static final int PAY_TIMEOUT = 15 * 60; // seconds an order may wait unpaid
    static final int[] TIMEOUT_MINUTES = {10, 20, 30, 60}; // how long a paid order waits for a rider
    static final int DEFAULT_TIMEOUT_INDEX = 2;

    /** Coupons every new store gets: title, rule type (10 full-reduction, 20 instant, 30 discount), money (yuan, or tenths for 30), minimum order (yuan), cap (yuan, 0 = none), days valid. */
    static final Object[][] COUPONS = {
        {"满15减3元", 10, 3.0, 15, 0, 30},
        {"立减2元", 20, 2.0, 0, 0, 30},
        {"8.5折券", 30, 8.5, 0, 5, 30},
        {"满100减20元", 10, 20.0, 100, 0, 30}};

    /** Top-up options: money, gift (cents). */
    static final long[][] RECHARGE = {{10000, 0}, {20000, 1000}, {50000, 3000}, {100000, 8000}};

    /** Riders that accept orders on /admin/rider_step: name, phone. */
    static final String[][] HELPERS = {{"王师傅", "13900000001"}, {"李师傅", "13900000002"}};

    /** Notices: title, content (HTML), show_type (1 popup on the home page, 2 rolling banner, 0 list only). */
    static final Object[][] NOTICES = {
        {"平台服务升级公告", "<p>为提升配送体验，平台将于本周末进行服务升级，期间下单不受影响。</p>", 0},
        {"新店开业优惠", "<p>新注册店铺赠送优惠券礼包，下单时自动选用。</p>", 2},
        {"配送费调整说明", "<p>起步价8元（3公里、5公斤内），超出部分每公里2元、每公斤1元。</p>", 1}};

    /** A second store, in 惠州市惠城区 (441402): one of the districts that the app shows the home ad in. */
    static final String AD_AREA_PHONE = "13800000001";

    /** The ads (/ad/start, /ad/info): images served under /files/, a link to the ad's page. */
    static final String START_AD_IMAGE = "ad/start.png", HOME_AD_IMAGE = "ad/home.png", AD_PAGE = "/ad/index.html", AD_TITLE = "新店开业优惠";

    /** Payment app ids the prepay answers carry (WeChat's matches the app's own WXAPI registration). */
    static final String WX_APPID = "WX_APP_ID_PLACEHOLDER", WX_MCH_ID = "1900000001", ALIPAY_APPID = "2021000000000001";

    /** The seeded store: complete store info, store and customer address, opening balance, coupons. */
    static void into(StubServer s) {
        Accounts.Seller x = s.accounts.create(PHONE, Accounts.md5(PASSWORD), "330106");
        x.payPwd = Accounts.md5(PAY_PASSWORD);
        x.merchantName = MERCHANT;
        x.merchantType = 4;
        x.sellerName = "陈店长";
        x.address = "杭州市西湖区文三路100号";
        x.addressDetail = "1楼";
        x.lat = 30.277450;
        x.lng = 120.131060;
        x.storeSet = true;
        s.orders.addAddress(x, 1, "330106", x.address, x.addressDetail, x.sellerName, PHONE, x.lat, x.lng, true);
        s.orders.addAddress(x, 2, "330105", "杭州市拱墅区莫干山路50号", "2幢301室", "张三", "13700000000", 30.290530, 120.153110, true);
        s.wallet.credit(x, OPENING_BALANCE, "开户余额");
        for (Object[] n : NOTICES) s.wallet.addNotice((String) n[0], (String) n[1], (Integer) n[2]);
        // a finished order from about four months ago: the list's older orders (search_time "2")
        Orders.Order old = new Orders.Order();
        old.id = 1;
        old.createTime = StubServer.now() - 120 * 86400L;
        old.code = StubServer.date(old.createTime, "yyyyMMdd") + "00000001";
        old.sellerId = x.id;
        old.adcode = "330106";
        old.receiverAdcode = "330105";
        old.status = 5;
        old.payStatus = 1;
        old.paySource = "21";
        old.goodsType = 1;
        old.goodsName = GOODS_TYPES[0][1];
        old.weight = INIT_WEIGHT;
        old.distributeType = 1;
        old.note = "";
        old.sAddr = x.address; old.sNum = x.addressDetail; old.sPerson = x.sellerName; old.sMobile = PHONE;
        old.slat = x.lat; old.slng = x.lng;
        old.rAddr = "杭州市拱墅区莫干山路50号"; old.rNum = "2幢301室"; old.rPerson = "张三"; old.rMobile = "13700000000";
        old.rlat = 30.290530; old.rlng = 120.153110;
        old.q = new Orders.Quote();
        old.q.start = old.q.order = old.q.pay = START_PRICE;
        old.q.metres = Orders.metres(old.slat, old.slng, old.rlat, old.rlng);
        old.payTime = old.receiveTime = old.arriveTime = old.pickupTime = old.finishTime = old.createTime + 600;
        s.orders.byCode.put(old.code, old);

        Accounts.Seller h = s.accounts.create(AD_AREA_PHONE, Accounts.md5(PASSWORD), "441402");
        h.payPwd = Accounts.md5(PAY_PASSWORD);
        h.merchantName = "惠城示例店";
        h.merchantType = 4;
        h.sellerName = "林店长";
        h.address = "惠州市惠城区江北文昌一路1号";
        h.lat = 23.111847;
        h.lng = 114.416196;
        h.storeSet = true;
        s.orders.addAddress(h, 1, "441402", h.address, "", h.sellerName, AD_AREA_PHONE, h.lat, h.lng, true);
        s.files.put(START_AD_IMAGE, png(360, 640, new Color(0xFF7A45)));
        s.files.put(HOME_AD_IMAGE, png(300, 400, new Color(0x2F80ED)));
    }

    /** A solid image, PNG-encoded. */
    private static byte[] png(int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    static List<Object> tariffNotes() {
        List<Object> out = new ArrayList<>();
        out.add("起步价" + StubServer.money(START_PRICE) + "元（" + START_KM + "公里、" + INIT_WEIGHT + "公斤内）");
        out.add("超出部分每公里" + StubServer.money(PER_KM) + "元，每公斤" + StubServer.money(PER_KG) + "元；专人专送加" + StubServer.money(VIP_PRICE) + "元");
        return out;
    }

    static String describe() {
        return "Seeded store account: phone " + PHONE + ", password " + PASSWORD + " (sent as MD5 hex " + Accounts.md5(PASSWORD)
                + "), payment password " + PAY_PASSWORD + ", balance " + StubServer.money(OPENING_BALANCE) + " yuan, store \"" + MERCHANT
                + "\" (adcode 330106); store \"惠城示例店\" (adcode 441402, where the home ad shows): phone " + AD_AREA_PHONE
                + ", the same passwords.\nService cities: 杭州市 330100, 宁波市 330200 (温州市 330300 and 惠州市 441400 listed, not open). Tariff: "
                + tariffNotes() + ". SMS and image-captcha codes are printed here as they are made.";
    }
}
