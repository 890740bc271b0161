/*
 * Turns a UTF-8 JSON response body into an ApiResult carrying a ResourcesConfigBean. The top-level
 * code, plus the status and message inside datas, fill the result. Code 300 refreshes the stored
 * token and counts as success, while 302 triggers a login check. Only a success result maps datas
 * through Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.ResourcesConfigBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * 自定义请求协议的转换
 */

class ResourcesConfigDeserializer : ResponseDeserializable<ApiResult<ResourcesConfigBean>> {
    override fun deserialize(response: Response): ApiResult<ResourcesConfigBean> {
        //反序列化从网络请求解析后的String
        var json = String(response.data, Charsets.UTF_8)

        var jsonObject = JSONObject(json)

        // A missing datas object leaves this null, so errorCode and message stay null.
        var serverObject = if (jsonObject.has("datas")) jsonObject.getJSONObject("datas") else null

        //统一处理数据结构不符合的问题(对于code,errorMessage,message，http协议的状态码和服务器不一样)
        var apiResult = ApiResult<ResourcesConfigBean>()

        apiResult.code = if (jsonObject.has("code")) jsonObject.getInt("code") else null
        apiResult.errorCode = if (serverObject != null && serverObject.has("status")) serverObject.getInt("status") else null
        apiResult.message = if (serverObject != null && serverObject.has("message")) serverObject.getString("message") else null

        if (apiResult.code == 300) { //登录token过期,用返回的jwt_update更新token
            apiResult.errorMessage = if (jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null
            apiResult.errorMessage?.let { UserRepository.updateToken(it) }
            // The code is rewritten to 200 so that the success branch below still parses datas
            // after the token refresh.
            apiResult.code = 200
        } else if (apiResult.code == 302) {
            // Runs on the main thread without blocking deserialization, and does nothing if no
            // activity is current.
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.let {
                    it.ensureLoggedIn()
                }
            }
        }

        // Any other code, including 302, returns with data left unset.
        if (apiResult.code == 200) {
            if (ResourcesConfigBean::class.java != Any::class.java) {
                apiResult.data = GsonProvider.gson.fromJson(serverObject.toString(), ResourcesConfigBean::class.java)
            }
        }
        return apiResult
    }
}
