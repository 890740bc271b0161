/*
 * Starts an Alipay or WeChat payment described by a ThirdPayBean.ThirdPay and reports the outcome
 * through a RequestCallback. pay stores the bean, listener and type in fields that the payment
 * paths read later, so it must run first. Type "12" runs the Alipay SDK in a coroutine and maps
 * its status on the main thread. Type "3" hands the listener to WXPayEntryActivity, checks the
 * WeChat app and sends a PayReq.
 */
package app.pay

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.PayResult
import com.quadera.shangjia.bean.ThirdPayBean
import com.quadera.shangjia.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.util.print
import app.util.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 第三方支付小助手(支付宝、微信)
 */
class ThirdPayHelper {

    /**
     * These fields are set by pay and read later by payByAlipay and buildPayReq; each new pay call
     * replaces them.
     */
    private var thirdPay: ThirdPayBean.ThirdPay? = null
    private var listener: RequestCallback? = null
    private var payType: String? = null

    fun pay(
        context: Context, payType: String, bean: ThirdPayBean.ThirdPay,
        listener: RequestCallback
    ) {
        this.listener = listener
        this.thirdPay = bean
        this.payType = payType
        if (this.payType == null) {
            return
        }

        // Any other type code does nothing, and the listener is never called.
        when (this.payType) {
            "12" -> {
                //启动alipay支付sdk的调用
                payByAlipay(context)
            }
            "3" -> {
                //微信支付
                if (!this.thirdPay?.appid.isNullOrBlank()) {
                    // This is reached only when appid is not blank; a blank appid ends pay without
                    // a callback.
                    WXPayEntryActivity.setPayCallback(this.listener!!)
                    payByWeChat(context)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    fun payByAlipay(context: Context){
        // payV2 runs off the main thread here. The context must be an Activity for the cast to
        // succeed.
        GlobalScope.launch {
            val alipay = PayTask(context as Activity)
            val result = alipay.payV2(thirdPay?.payParams, true)
            withContext(Dispatchers.Main) {
                val payResult = PayResult(result)
                val resultInfo = payResult.result
                "AliPay resultInfo=$resultInfo".print()
                // Status routing: "9000" calls onSuccess("12"), "6001" calls onCancel, "8000" or
                // "6004" calls onStart, and any other value calls onFailure("12"). Without a
                // listener the result is only logged.
                if (listener != null) {
                    val resultStatus = payResult.resultStatus
                    "AliPay resultStatus=$resultStatus".print()
                    // 判断resultStatus 为9000则代表支付成功
                    when (resultStatus) {
                        "9000" -> {
                            listener!!.onSuccess("12")
                        }
                        "6001" -> {
                            listener!!.onCancel()
                        }
                        "8000", "6004" -> {
                            listener!!.onStart()
                        }
                        else -> {
                            listener!!.onFailure("12")
                        }
                    }
                }
            }
        }
    }

    private fun payByWeChat(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, thirdPay?.appid)
        if (api == null) {
            context.toast(context.getString(R.string.wx_init_error))
            return
        }
        if (!isWxAvailable(api, context)) {
            context.toast(context.getString(R.string.wx_nonsupport))
            return
        }
        api.registerApp(thirdPay?.appid)
        api.sendReq(buildPayReq())
    }

    /**
     * Copies the stored bean's fields into the request unchanged, with mchId as partnerId and
     * packageX as packageValue.
     */
    private fun buildPayReq(): PayReq {
        val req = PayReq()
        req.appId = thirdPay?.appid
        req.partnerId = thirdPay?.mchId
        req.prepayId = thirdPay?.prepayId
        req.packageValue = thirdPay?.packageX
        req.nonceStr = thirdPay?.nonceStr
        req.timeStamp = thirdPay?.timeStamp
        req.sign = thirdPay?.sign
        return req
    }

    private fun isWxAvailable(iwxapi: IWXAPI, context: Context): Boolean {
        if (!iwxapi.isWXAppInstalled) {
            context.toast(context.getString(R.string.wx_uninstalled))
            return false
        }
        // 支持支付所需的最低微信版本
        if (iwxapi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
            // An installed app whose supported API level is below PAY_SUPPORTED_SDK_INT is
            // reported as unsupported, and no request is sent.
            context.toast(context.getString(R.string.wx_nonsupport))
            return false
        }
        return true
    }
}
