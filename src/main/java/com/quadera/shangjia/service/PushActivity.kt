/*
 * Handles Umeng notification clicks: it reads the JSON "body" extra, maps its "extra" object to a
 * SocketReceiveBean, starts whatever Intent PushNotifier builds for it, and then closes itself.
 */
package com.quadera.shangjia.service

import android.content.Intent
import app.net.request.GsonProvider
import app.push.PushNotifier
import app.util.printIfNotNull
import com.google.gson.JsonParser
import com.quadera.shangjia.bean.SocketReceiveBean
import com.umeng.message.UmengNotifyClickActivity

class PushActivity : UmengNotifyClickActivity() {
    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        val body = intent?.getStringExtra("body")
        if (body.isNullOrEmpty()) return
        body.printIfNotNull("PushActivity->Receive")

        try {
            // A body that is not JSON, or one with no "extra" object, throws here and is caught
            // below.
            val json = JsonParser.parseString(body).asJsonObject.getAsJsonObject("extra")
            val bean = GsonProvider.gson.fromJson(json.toString(), SocketReceiveBean::class.java)
            PushNotifier.buildIntent(this, bean)?.let {
                startActivity(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs even after a parse failure.
        finish()
    }
}
