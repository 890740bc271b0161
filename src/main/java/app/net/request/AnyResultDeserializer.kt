/*
 * Reads the reply envelope into ApiResult<Any>: the top-level code, plus status and message from
 * the nested datas object. Code 302 posts a login check to the main thread, and code 300 saves the
 * jwt_update token and becomes 200. Every other code passes through unchanged. The when runs
 * before data is considered, so a promoted 300 is handled as 200 below.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class AnyResultDeserializer : ResponseDeserializable<ApiResult<Any>> {

    override fun deserialize(response: Response): ApiResult<Any> {
        val jsonString = response.data.toString(Charsets.UTF_8)

        // A body that is not a JSON object throws here, and the exception leaves deserialize.
        val outerObject = JSONObject(jsonString)
        // getJSONObject throws if datas holds something other than an object, such as a string or
        // an array.
        val innerObject = if (outerObject.has("datas")) outerObject.getJSONObject("datas") else null
        // 错误分类处理

        val data: ApiResult<Any> = ApiResult()
        // Example: {"code":"302"} gives code 302, because getInt converts numeric strings.
        data.code = if (outerObject.has("code")) outerObject.getInt("code") else null
        // errorCode and message stay null when datas is absent, even if the envelope has a status
        // or message at the top level.
        data.errorCode = if (innerObject != null && innerObject.has("status")) innerObject.getInt("status") else null
        data.message = if (innerObject != null && innerObject.has("message")) innerObject.getString("message") else null

        when (data.code) {
            302 -> {
                // The login check is launched on the main thread without waiting, so this call
                // still returns code 302.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let {

                        it.ensureLoggedIn()
                    }
                }
            }

            // Code 300 carries a refreshed token in jwt_update. It is stored and kept in
            // errorMessage, and the code becomes 200 so callers see success.
            300 -> {
                // 更新token
                data.errorMessage = if (outerObject.has("jwt_update")) outerObject.getString("jwt_update") else null
                data.errorMessage?.let { UserRepository.instance.updateToken(it) }
                data.code = 200
            }
        }
        if (data.code == 200) {
            if (Any::class.java != Any::class.java) {
                // 只有不是期望类型是Object时才解析data
                data.data = GsonProvider.gson.fromJson(innerObject.toString(), Any::class.java)
            }
        }

        return data
    }
}
