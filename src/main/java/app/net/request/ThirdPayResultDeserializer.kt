/*
 * Parses the JSON envelope of a reply into an ApiResult of ThirdPayBean, with code at the top
 * level and status and message inside datas. Two passes over the code follow. The first stores a
 * refreshed token on 300 and rewrites it to 200, or starts a login check on 302. The second parses
 * datas into the bean only when the code is now 200. The token lives in UserRepository, so a 300
 * reply changes what later requests send.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.ThirdPayBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ThirdPayResultDeserializer : ResponseDeserializable<ApiResult<ThirdPayBean>> {
    override fun deserialize(response: Response): ApiResult<ThirdPayBean> {

        // Decoded with the platform default charset.
        val string = String(response.data)

        // A body that is not a JSON object throws here.
        val jsonObject = JSONObject(string)
        val datas = if(jsonObject.has("datas")) {
            jsonObject.getJSONObject("datas")
        } else {
            null
        }

        val serverResult: ApiResult<ThirdPayBean> = ApiResult()

        // Example: a body without code leaves code null, so neither when matches and data stays
        // null.
        serverResult.code = if(jsonObject.has("code")) jsonObject.getInt("code") else null

        // errorCode and message are read from inside datas, so both stay null when datas is
        // absent.
        serverResult.errorCode = datas?.let {
            if (it.has("status")) it.getInt("status") else null
        }
        serverResult.message = datas?.let {
            if (it.has("message")) it.getString("message") else null
        }

        when (serverResult.code) {
            // The token is stored and code is set to 200 before the next when, so datas is still
            // parsed as a success.
            300 -> {
                // 服务端下发了新的token
                serverResult.errorMessage = if(jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null

                // Without jwt_update the stored token is kept, though code still becomes 200.
                serverResult.errorMessage?.let { UserRepository.instance.updateToken(it) }
                serverResult.code = 200    //成功回调
            }
            302 -> {
                // Not awaited: deserialize returns the 302 result while the login runs on the main
                // thread.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.ensureLoggedIn()
                }
            }
        }

        when (serverResult.code) {
            200 -> {
                if (ThirdPayBean::class.java != Any::class.java) {
                    // A missing datas reaches fromJson as the text "null".
                    serverResult.data = GsonProvider.gson.fromJson(datas.toString(), ThirdPayBean::class.java)
                }
            }
        }

        return serverResult
    }
}
