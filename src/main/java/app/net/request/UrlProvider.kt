/*
 * Builds web page URLs by appending fixed paths to baseUrl.
 */
package app.net.request

object UrlProvider {

    /**
     * Empty until set; each getter reads it on every access, so later changes apply to all URLs. A
     * baseUrl ending in "/" gives a double slash.
     */
    var baseUrl: String = ""

    val thirdPartyUrl: String
        get() = "$baseUrl/thirdParty/index.html"

    //服务协议
    val agreementUrl: String
        get() = "$baseUrl/seller/agreement.html"

    //隐私协议
    val privacyAgreementUrl: String
        get() = "$baseUrl/seller/privacy_agreement.html"

    //充值规则
    val rechargeRuleUrl: String
        get() = "$baseUrl/seller/recharge_rule.html"

    //优惠券规则
    val couponRuleUrl: String
        get() = "$baseUrl/coupon/rule.html"

    //价格公示网页
    val priceNoticeUrl: String
        get() = "$baseUrl/seller/price_notice/index.html"

    //认证帮助页面
    val identificationHelpUrl: String
        get() = "$baseUrl/identification/help.html"

}
