/*
 * Parses an order-code response body into an ApiResult. The code comes from the top level of the
 * JSON, and the status and message come from the nested datas object. Code 300 stores the
 * refreshed token and is treated as success. Code 302 schedules a login prompt on the main thread.
 * Only a final code of 200 deserializes datas into the bean through the shared Gson instance.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.GenerateOrderCodeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class GenerateOrderCodeDeserializer : ResponseDeserializable<ApiResult<GenerateOrderCodeBean>> {
    override fun deserialize(response: Response): ApiResult<GenerateOrderCodeBean> {
        val json = String(response.data)
        val j = JSONObject(json)
        var datas: JSONObject? = null
        if (j.has("datas")) datas = j.getJSONObject("datas")
        val result = ApiResult<GenerateOrderCodeBean>()
        result.code = if (j.has("code")) j.getInt("code") else null
        result.errorCode = if (datas != null && datas.has("status")) datas.getInt("status") else null
        result.message =
            if (datas != null && datas.has("message")) datas.getString("message") else null
        // 特殊处理 Token 过期
        if (result.code == 300) {
            // The new token is read from the top-level jwt_update field and kept in errorMessage.
            // It is passed to the repository only when present.
            result.errorMessage = if (j.has("jwt_update")) j.getString("jwt_update") else null
            result.errorMessage?.let { UserRepository.updateToken(it) }
            // The code is rewritten to 200 so the branch below still parses datas for this
            // response.
            result.code = 200
        } else if (result.code == 302) {
            // 特殊处理需要登录
            GlobalScope.launch(Dispatchers.Main) {
                // Nothing happens if no activity is current when the coroutine runs.
                currentActivity?.let { activity ->
                    activity.ensureLoggedIn()
                }
            }
        }
        if (result.code == 200) {
            if (GenerateOrderCodeBean::class.java != Any::class.java) {
                result.data =
                    GsonProvider.gson.fromJson(datas.toString(), GenerateOrderCodeBean::class.java)
            }
        }
        return result
    }
}
