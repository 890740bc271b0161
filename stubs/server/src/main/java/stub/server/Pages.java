// The stand-in for the app's backend server, written for this project's tests and tries (the real
// server cannot be had here). This file: the plain web pages that the app's UrlProvider names
// (GET, relative to the server's base URL, which /resources/host answers as info.host).
package stub.server;

import static stub.server.StubServer.money;

final class Pages {
    private Pages() { }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** The page for a GET path, or null. */
    static String page(String path) {
        switch (path) {
            case "/thirdParty/index.html":
                return html("第三方订单", "<p id=\"state\">暂无已接入的第三方平台订单。</p><button onclick=\"window.device&&device.goBack()\">返回</button>"
                        + "<script>var t=window.device&&device.getToken?device.getToken():'';document.getElementById('state').setAttribute('data-token',t);"
                        + "function refreshList(){document.getElementById('state').textContent='暂无已接入的第三方平台订单。';}</script>");
            case "/seller/agreement.html":
                return html("服务协议", "<p>本页是测试用的服务协议。商户通过本平台发布配送订单，平台按公示价格收取配送费。</p>");
            case "/seller/privacy_agreement.html":
                return html("隐私协议", "<p>本页是测试用的隐私协议。平台仅为完成配送收集必要的地址与联系方式。</p>");
            case "/seller/recharge_rule.html": {
                StringBuilder b = new StringBuilder("<table><tr><th>充值</th><th>赠送</th></tr>");
                for (long[] r : Seed.RECHARGE) b.append("<tr><td>").append(money(r[0])).append("元</td><td>").append(money(r[1])).append("元</td></tr>");
                return html("充值规则", b + "</table><p>充值金额仅限下单使用，不可提现。</p>");
            }
            case "/coupon/rule.html": {
                StringBuilder b = new StringBuilder("<ul>");
                for (Object[] c : Seed.COUPONS) b.append("<li>").append(c[0]).append("：满").append(c[3]).append("元可用，有效期").append(c[5]).append("天</li>");
                return html("优惠券规则", b + "</ul><p>每个收件人订单限用一张优惠券；订单取消后优惠券退回。</p>");
            }
            case "/seller/price_notice/index.html": {
                StringBuilder b = new StringBuilder("<ul>");
                for (Object n : Seed.tariffNotes()) b.append("<li>").append(n).append("</li>");
                b.append("<li>距离按发件与收件地址的直线距离计算，不足1公里按1公里计。</li></ul><pre id=\"params\"></pre>")
                        .append("<script>if(window.device&&device.getParams){document.getElementById('params').textContent=device.getParams();}</script>");
                return html("价格公示", b.toString());
            }
            case "/ad/index.html":
                return html(Seed.AD_TITLE, "<p>新注册店铺赠送优惠券礼包，下单时自动选用。</p>");
            case "/identification/help.html":
                return html("智能识别", "<p>粘贴包含姓名、手机号和地址的文字，例如：</p><pre>张三 13700000000 杭州市西湖区文三路100号3幢2单元501室</pre>"
                        + "<p>系统会分别识别出收件人、手机号、地址和门牌号。</p>");
            default:
                return null;
        }
    }
}
