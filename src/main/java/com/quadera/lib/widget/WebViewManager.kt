/*
 * Creates a WebView from the application context with JavaScript and DOM storage on and caching
 * off. bindToActivity forwards the activity's resume and pause to it, and on ON_DESTROY destroys
 * it and unregisters the observer held in the field. The caller gets the view back and is
 * responsible for adding it to a layout.
 */
package com.quadera.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class WebViewManager {
    private var observer: LifecycleEventObserver? = null

    fun bindToActivity(activity: AppCompatActivity): WebView {
        val webView = createWebView(activity)
        observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        webView.onResume()
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        webView.onPause()
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        // The view is destroyed before the observer is removed and the field is
                        // cleared.
                        webView.destroy()
                        observer?.let { activity.lifecycle.removeObserver(it) }
                        observer = null
                    }

                    else -> {}
                }
            }
        }
        activity.lifecycle.addObserver(observer!!)
        return webView
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(context: Context):WebView{
        return WebView(context.applicationContext).apply {
            settings.apply {
                setAppCacheEnabled(false)
                // With LOAD_NO_CACHE, every load goes to the network instead of reading the HTTP
                // cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true

                domStorageEnabled = true
            }
        }
    }
}
