package com.quadera.shangjia

import android.content.Context
import app.net.request.GsonProvider
import app.net.request.ServerApi
import app.pay.ScreenAdapter
import app.push.PushNotifier
import app.util.printError
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.ServiceSettings
import com.github.kittinunf.fuel.core.FuelManager
import com.quadera.lib.BaseApp
import com.quadera.shangjia.bean.SocketReceiveBean
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The app's Application: the start-up work that the parts wait for.
 */
class App : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        ScreenAdapter.init(this, 360f)
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        ServiceSettings.updatePrivacyShow(this, true, true)
        ServiceSettings.updatePrivacyAgree(this, true)
        FuelManager.instance.basePath = getString(R.string.api_base_url)
        PushNotifier.createNotificationChannel(this)
        // push: the device token reaches the server once a store is signed in (registerPushToken waits for it);
        // a pass-through message carries the same bean as the socket, under "extra"
        PushAgent.getInstance(this).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                GlobalScope.launch(Dispatchers.IO) { ServerApi.registerPushToken(deviceToken) }
            }

            override fun onFailure(errCode: String, errDesc: String) {
                "push register: $errCode $errDesc".printError()
            }
        })
        PushAgent.getInstance(this).setMessageHandler(object : UmengMessageHandler() {
            override fun dealWithCustomMessage(context: Context, msg: UMessage) {
                val extra = msg.raw.optJSONObject("extra") ?: return
                PushNotifier.dispatch(context, GsonProvider.gson.fromJson(extra.toString(), SocketReceiveBean::class.java))
            }
        })
    }
}
