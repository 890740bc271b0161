/*
 * Builds an ApiResult<RechargeBean> from a Fuel response: the body is read as a JSON object, its
 * "code" and the "status" and "message" found in "datas" fill the result, and Gson turns "datas"
 * into a RechargeBean when the code ends up as 200. A 300 code is treated as 200 once its
 * "jwt_update" value has gone to UserRepository.updateToken, while a 302 code keeps its value and
 * asks the current activity, if any, to run ensureLoggedIn on the main thread.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.RechargeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class RechargeBeanDeserializer : ResponseDeserializable<ApiResult<RechargeBean>> {
    override fun deserialize(response: Response): ApiResult<RechargeBean> {
        val jsonFromResponse = JSONObject(String(response.data)) // 响应体Json
        val dataJson = if (jsonFromResponse.has("datas")) jsonFromResponse.getJSONObject("datas") else null

        val responseBean = ApiResult<RechargeBean>()

        responseBean.apply {
            this.code = jsonFromResponse.run {
                if (has("code")) getInt("code")
                else null
            }

            errorCode = dataJson?.run { if (has("status")) getInt("status") else null }

            message = dataJson?.run { if (has("message")) getString("message") else null }

            // For example, {"code":300,"jwt_update":"t","datas":{...}} yields code 200,
            // updateToken("t") and a parsed RechargeBean, while {"code":302} yields code 302 with
            // no data, errorCode or message.
            when (code) {
                300 -> {
                    code = 200
                    errorMessage = jsonFromResponse.run { if (has("jwt_update")) getString("jwt_update") else null }
                    errorMessage?.let { UserRepository.instance.updateToken(it) }
                }
                302 -> {
                    GlobalScope.launch(Dispatchers.Main) {
                        currentActivity?.let { activity -> activity.ensureLoggedIn() }
                    }
                }
            }

            if (code == 200 && RechargeBean::class.java != Any::class.java) {
                data = GsonProvider.gson.fromJson(dataJson.toString(), RechargeBean::class.java)
            }

        }
        return responseBean
    }
}
