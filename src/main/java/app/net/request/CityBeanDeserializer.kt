/*
 * Turns a Fuel HTTP response body into an ApiResult holding a CityBean. The top-level code and the
 * nested "datas" status and message fill the result. Code 300 stores a refreshed token and becomes
 * 200, code 302 starts a login check on the main thread, and only a final 200 parses "datas" with
 * Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.CityBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class CityBeanDeserializer : ResponseDeserializable<ApiResult<CityBean>> {
    override fun deserialize(response: Response): ApiResult<CityBean> {
        // JSONObject throws on a body that is not a JSON object, and the exception leaves
        // deserialize.
        val json = JSONObject(String(response.data, Charsets.UTF_8))
        // datas is null when the key is absent, so errorCode and message then stay null.
        val datas = json.takeIf { it.has("datas") }?.getJSONObject("datas")
        return ApiResult<CityBean>().apply {
            code = json.takeIf { it.has("code") }?.getInt("code")
            errorCode =
                datas.takeIf { it?.has("status") == true }?.getInt("status")
            message = datas.takeIf { it?.has("message") == true }
                ?.getString("message")
            when (code) {
                // 300 carries a refreshed token and is then treated as success
                300 -> {
                    // Here errorMessage carries the new token, not an error text.
                    errorMessage = if (json.has("jwt_update")) json.getString("jwt_update") else null
                    if (errorMessage != null) {
                        UserRepository.instance.updateToken(errorMessage!!)
                    }
                    code = 200
                }
                // Code stays 302, so no data is parsed for this response.
                302 -> GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.ensureLoggedIn()
                }
            }
            if (code == 200 && CityBean::class.java != Any::class.java) {
                data = GsonProvider.gson.fromJson(datas.toString(), CityBean::class.java)
            }
        }
    }
}
