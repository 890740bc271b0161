/*
 * Shows an order page in a WebView and exposes a bridge named "device" through which the page's
 * JavaScript reads the user's token, closes the screen, shows toasts and starts payment.
 * initWebView must run first: it stores the token and enables JavaScript and DOM storage before
 * adding the bridge. When a later bundle arrives for a loaded page, the page's refreshList
 * function is called.
 */
package com.quadera.shangjia.activity.user.thirdorder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import app.data.repo.UserRepository
import app.util.toast
import com.quadera.lib.activity.WebViewActivity
import com.quadera.shangjia.activity.order.add.OrderPayActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ThirdOrderActivity : WebViewActivity() {
    override fun useDefaultHandling(): Boolean {
        return false
    }

    private lateinit var token: String

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initWebView() {
        super.initWebView()

        // An absent token becomes an empty string, so getToken always returns a String.
        token = UserRepository.user.token ?: ""

        getWebView().settings?.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            // LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        getWebView().addJavascriptInterface(JsBridge(), "device")
    }

    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)

        // Before the first load finishes there is no page to refresh, so the call is skipped.
        if (!isLoaded()) {
            return
        }

        getWebView().evaluateJavascript("javascript:refreshList()", null)
    }

    @Suppress("UNUSED")
    inner class JsBridge {

        @JavascriptInterface
        fun getToken(): String {
            return token
        }

        @JavascriptInterface
        fun goBack() {
            // Bridge methods run on a WebView background thread, so UI work such as finish is
            // posted to the main dispatcher.
            launch(Dispatchers.Main) {
                finish()
            }
        }

        @JavascriptInterface
        fun toast(message: String) {
            launch(Dispatchers.Main) {
                this@ThirdOrderActivity.toast(message)
            }
        }

        @JavascriptInterface
        fun goPay(orderCode: String) {
            launch(Dispatchers.Main) {
                Intent(this@ThirdOrderActivity, OrderPayActivity::class.java).apply {
                    // OrderPayActivity receives the single code wrapped in a one-element array.
                    putExtra("orderCode", arrayOf(orderCode))
                    startActivity(this)
                }
            }
        }
    }
}
