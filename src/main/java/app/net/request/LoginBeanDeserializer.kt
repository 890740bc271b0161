/*
 * Turns a Fuel response body into an ApiResult<LoginBean> by parsing it as JSON, copying the
 * top-level "code" and the "status" and "message" of the "datas" object onto the result, and
 * mapping "datas" to a LoginBean with Gson only when the final code is 200. Code 300 becomes 200
 * after its "jwt_update" string is passed to UserRepository, while code 302 leaves the result as
 * is and posts ensureLoggedIn for the current activity to the main thread.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.LoginBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class LoginBeanDeserializer : ResponseDeserializable<ApiResult<LoginBean>> {
    override fun deserialize(response: Response): ApiResult<LoginBean> {
        // A body that is not a JSON object makes this constructor throw JSONException, so no
        // result is returned.
        val jsonFromResponse = JSONObject(String(response.data)) // 响应体Json
        val dataJson = if (jsonFromResponse.has("datas")) jsonFromResponse.getJSONObject("datas") else null

        val responseBean = ApiResult<LoginBean>()

        responseBean.apply {
            this.code = jsonFromResponse.run {
                if (has("code")) getInt("code")
                else null
            }

            errorCode = dataJson?.run { if (has("status")) getInt("status") else null }

            message = dataJson?.run { if (has("message")) getString("message") else null }

            when (code) {
                300 -> {
                    code = 200
                    errorMessage = jsonFromResponse.run { if (has("jwt_update")) getString("jwt_update") else null }
                    errorMessage?.let { UserRepository.instance.updateToken(it) }
                }
                302 -> {
                    // The login check is launched rather than called, so it runs on the main
                    // thread while deserialize returns at once.
                    GlobalScope.launch(Dispatchers.Main) {
                        currentActivity?.let { activity -> activity.ensureLoggedIn() }
                    }
                }
            }

            if (code == 200 && LoginBean::class.java != Any::class.java) {
                data = GsonProvider.gson.fromJson(dataJson.toString(), LoginBean::class.java)
            }

        }
        return responseBean
    }
}
