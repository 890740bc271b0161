/*
 * Turns a reply body into ApiResult<Any> inside an apply block. code comes from the top level, and
 * errorCode and message from datas. A when on code then stores a refreshed token for 300 and posts
 * a login check for 302. The token update happens during parsing, so it takes effect before the
 * caller sees the result.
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

// 将响应解析为 ApiResult
class AnyJsonResponseDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        // Throws JSONException if the body is not a JSON object, or if "datas" exists but is not
        // an object.
        val jsonObject = JSONObject(response.data.toString(charset("UTF-8")))
        val dataHolder = if (jsonObject.has("datas")) jsonObject else null
        val subData = dataHolder?.getJSONObject("datas")
        return ApiResult<Any>().apply {
            // A missing "code" leaves code null, which matches no branch below.
            code = (if (jsonObject.has("code")) jsonObject else null)?.getInt("code")
            // errorCode and message are read from inside "datas" and stay null when it is absent.
            errorCode = if (subData != null && subData.has("status")) subData.getInt("status") else null
            message = if (subData != null && subData.has("message")) subData.getString("message") else null
            // code is checked after errorCode and message are set, so a 300 reply keeps the status
            // and message from datas alongside the new token.
            when(code) {
                300 -> {
                    // 300：服务端下发新的 jwt，更新后按成功处理
                    errorMessage = if (jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null
                    // The new token is stored here so later requests send it.
                    errorMessage?.let { UserRepository.instance.updateToken(it) }
                    // Example: code 300 with jwt_update "t" leaves errorMessage "t", stores t and
                    // returns code 200. Code 300 without jwt_update still returns 200, with
                    // errorMessage null.
                    code = 200
                }
                302-> {
                    // Parsing runs off the main thread, so the login check is posted to Main and
                    // the result returns without waiting for it.
                    GlobalScope.launch(Dispatchers.Main) {
                        // The activity is looked up when the Main coroutine runs, which may be
                        // after this result has already been returned.
                        currentActivity?.ensureLoggedIn()
                    }
                }
                else -> {}
            }
            if (code == 200 && Any::class.java != Any::class.java)
                data = GsonProvider.gson.fromJson(subData.toString(), Any::class.java)
        }
    }
}
