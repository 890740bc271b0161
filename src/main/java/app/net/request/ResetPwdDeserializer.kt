/*
 * Turns a password-reset response body into an ApiResult<ResetPwdBean>. The outer code and the
 * status and message inside datas fill the result. Code 300 saves jwt_update as the new token and
 * becomes 200, and only a 200 result gets datas mapped to ResetPwdBean through Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.ResetPwdBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 修改密码响应反序列化器。
 *
 * 读取外层 code，以及 datas 中的 status 与 message。
 */
class ResetPwdDeserializer : ResponseDeserializable<ApiResult<ResetPwdBean>> {
    override fun deserialize(response: Response): ApiResult<ResetPwdBean> {
        val jsonStr = String(response.data, Charsets.UTF_8)
        val jsonObj = JSONObject(jsonStr)
        val jsonData = if (jsonObj.has("datas")) jsonObj.getJSONObject("datas") else null
        val result = ApiResult<ResetPwdBean>()

        // A missing key leaves its field null instead of throwing, so a body without code skips
        // both the 300/302 handling and the data mapping.
        result.code = if (jsonObj.has("code")) jsonObj.getInt("code") else null
        result.errorCode = if (jsonData != null && jsonData.has("status")) jsonData.getInt("status") else null
        result.message = if (jsonData != null && jsonData.has("message")) jsonData.getString("message") else null

        // 300：更新 token 并视为成功；302：在主线程重新登录
        if (result.code == 300) {
            result.errorMessage = if (jsonObj.has("jwt_update")) jsonObj.getString("jwt_update") else null
            result.errorMessage?.let { UserRepository.instance.updateToken(it) }
            // Rewriting 300 to 200 is what lets the data mapping below run for a token-refresh
            // reply.
            result.code = 200
        } else if (result.code == 302) {
            // This only queues the login check: deserialize returns at once, and because code
            // stays 302, no data is set.
            GlobalScope.launch(Dispatchers.Main) {
                val activity = currentActivity
                activity?.let { it.ensureLoggedIn() }
            }
        }

        // 只在业务成功时反序列化 data
        if (result.code == 200 && ResetPwdBean::class.java !== Any::class.java) {
            result.data = GsonProvider.gson.fromJson(jsonData.toString(), ResetPwdBean::class.java)
        }
        return result
    }
}
