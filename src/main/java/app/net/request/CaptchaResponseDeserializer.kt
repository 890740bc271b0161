/*
 * Turns a raw HTTP reply into an ApiResult holding an ImgCaptchaBean. The top-level JSON gives the
 * code, and its "datas" object gives the status, the message and the bean. A 300 reply stores the
 * token from "jwt_update" and then continues as a 200. A 302 reply triggers a login prompt and
 * leaves data unset.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.ImgCaptchaBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class CaptchaResponseDeserializer : ResponseDeserializable<ApiResult<ImgCaptchaBean>> {
    override fun deserialize(response: Response): ApiResult<ImgCaptchaBean> {
        // The body is read as UTF-8 and must be a JSON object, or JSONObject throws.
        val json = JSONObject(response.data.toString(Charsets.UTF_8))
        val datas = if (json.has("datas")) json.getJSONObject("datas") else null
        return ApiResult<ImgCaptchaBean>().apply {
            code = if (json.has("code")) json.getInt("code") else null
            errorCode = if (datas != null && datas.has("status")) datas.getInt("status") else null
            message =
                if (datas != null && datas.has("message")) datas.getString("message") else null
            when (code) {
                // 300: the server sent a refreshed token; store it and treat the reply as success
                300 -> {
                    errorMessage = if (json.has("jwt_update")) json.getString("jwt_update") else null
                    errorMessage?.let {
                        UserRepository.instance.updateToken(it)
                    }
                    // Rewriting the code here is what lets the bean parsing below run for a 300
                    // reply.
                    code = 200
                }

                302 -> {
                    // The login check is posted to the main thread and not awaited, so the result
                    // returns at once with code 302.
                    GlobalScope.launch(Dispatchers.Main) {
                        currentActivity?.ensureLoggedIn()
                    }
                }
            }
            if (code == 200 && !(ImgCaptchaBean::class.java == Any::class.java)) {
                data = GsonProvider.gson.fromJson(datas.toString(), ImgCaptchaBean::class.java)
            }
        }
    }
}
