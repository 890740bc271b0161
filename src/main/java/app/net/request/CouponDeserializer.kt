/*
 * Turns a JSON reply into an ApiResult of CouponBean, where the top-level code decides the outcome
 * and status and message come from the nested datas object. Code 300 is folded into 200, and only
 * a final 200 gets its datas mapped by Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.CouponBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class CouponDeserializer : ResponseDeserializable<ApiResult<CouponBean>> {
    override fun deserialize(response: Response): ApiResult<CouponBean> {
        // JSONObject throws JSONException if the body is not a JSON object, so that failure
        // propagates out of deserialize.
        val json = response.data.toString(Charsets.UTF_8)
        val obj = JSONObject(json)
        val hasDatas = obj.has("datas")
        val datas = if (hasDatas) obj.getJSONObject("datas") else null
        val result = ApiResult<CouponBean>()
        result.code = if (obj.has("code")) obj.getInt("code") else null
        result.errorCode = if (datas != null && datas.has("status")) datas.getInt("status") else null
        result.message = if (datas != null && datas.has("message")) datas.getString("message") else null
        when (result.code) {
            // 300 carries a refreshed token in "jwt_update"; store it and treat the reply as a success
            300 -> {
                // The token is carried in errorMessage, not message.
                result.errorMessage = if (obj.has("jwt_update")) obj.getString("jwt_update") else null
                result.errorMessage?.let {
                    UserRepository.instance.updateToken(it)
                }
                result.code = 200
            }
            302 -> {
                // The login check runs later on the main thread, so the result still returns with
                // code 302 and no data.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let { activity ->
                        activity.ensureLoggedIn()
                    }
                }
            }
        }
        if (result.code == 200) {
            // Reached both for a native 200 and for a 300 rewritten above.
            val jsonString = datas.toString()
            result.data = GsonProvider.gson.fromJson(jsonString, CouponBean::class.java)
        }
        return result
    }
}
