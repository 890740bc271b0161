package com.quadera.shangjia

import app.pay.ScreenAdapter
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.ServiceSettings
import com.github.kittinunf.fuel.core.FuelManager
import com.quadera.lib.BaseApp
import io.realm.Realm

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
    }
}
