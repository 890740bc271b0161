/*
 * Shows a web page and exposes a JavaScript object named "device" that the page can call to read
 * the order parameters as JSON and the user's token; both values are loaded lazily on first call
 * and default to empty strings.
 */
package com.quadera.shangjia.activity.order.add

import android.os.Parcelable
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import app.data.repo.UserRepository
import app.net.request.GsonProvider
import com.google.gson.annotations.SerializedName
import com.quadera.lib.activity.WebViewActivity
import kotlinx.android.parcel.Parcelize

/**
 * 价格说明界面，通过 JS 接口 "device" 向网页提供下单参数与登录令牌。
 */
class PriceExplainActivity : WebViewActivity()
{
    override fun onContentReady()
    {
        super.onContentReady()
        mWebView.apply {
            settings?.javaScriptCanOpenWindowsAutomatically = true
            addJavascriptInterface(JsBridge(), "device")
        }
    }

    override fun getActionBarTitle(): String = "价格说明"

    inner class JsBridge
    {
        @JavascriptInterface
        fun getParams(): String = params?.let { GsonProvider.gson.toJson(it) } ?: ""

        @JavascriptInterface
        fun getToken(): String = token
    }

    @Keep
    @Parcelize
    data class Params(@SerializedName("adcode") val adCode: String, val sender: LatLng?, val receiver: List<LatLng>) : Parcelable
    {
        @Keep
        @Parcelize
        data class LatLng(val lat: Double, val lng: Double) : Parcelable
    }

    /**
     * Read once, so a later change to the user's token is not seen by the page.
     */
    private val token by lazy { UserRepository.instance.getUser().token ?: "" }
    /**
     * The cast with as? gives null if the extra is missing or is another Parcelable type, and
     * getParams then returns an empty string.
     */
    private val params by lazy { intent.getParcelableExtra<Parcelable>("params") as? Params }
}
