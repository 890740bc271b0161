/*
 * Parses a payment-init response into an ApiResult, using the same token-refresh and login-check
 * rules as the order-detail parser. The code comes from the top level, and status and message come
 * from the optional datas object. Only a final code of 200 maps datas to PayInitBean with Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.PayInitBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class PayInitDeserializer : ResponseDeserializable<ApiResult<PayInitBean>> {

    override fun deserialize(response: Response): ApiResult<PayInitBean> {

        val body = String(response.data)

        val jsonObject = JSONObject(body)

        val jsonDatas: JSONObject? = if (jsonObject.has("datas")) jsonObject.getJSONObject("datas") else null

        val result = ApiResult<PayInitBean>()
        // A missing code leaves the result null, so neither special branch nor the data parse
        // runs.
        result.code = if (jsonObject.has("code")) jsonObject.getInt("code") else null
        result.errorCode = if (jsonDatas != null && jsonDatas.has("status")) jsonDatas.getInt("status") else null
        result.message = if (jsonDatas != null && jsonDatas.has("message")) jsonDatas.getString("message") else null

        //登录令牌下次登录
        if (result.code == 300) {
            result.errorMessage = if (jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null
            result.errorMessage?.let {
                UserRepository.instance.updateToken(it)
            }
            // For example, a 300 reply with jwt_update saves the token, becomes 200, and then has
            // its datas parsed.
            result.code = 200
        } else if (result.code == 302) {
            GlobalScope.launch(Dispatchers.Main) {
                // If no activity is current, the 302 is only passed back in the result.
                currentActivity?.let { activity ->
                    activity.ensureLoggedIn()
                }
            }
        }

        if (result.code == 200 && PayInitBean::class.java != Any::class.java) {
            // If datas is absent, jsonDatas.toString() is the text null.
            result.data = GsonProvider.gson.fromJson(jsonDatas.toString(), PayInitBean::class.java)
        }

        return result
    }

}
