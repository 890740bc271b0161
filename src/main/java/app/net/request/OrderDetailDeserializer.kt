/*
 * Parses an order-detail response into an ApiResult, taking code from the top level and status and
 * message from the optional datas object. A 300 reply stores a refreshed token and then counts as
 * 200. A 302 reply schedules a login check. Only a 200 result gets datas mapped to
 * OrderDetailBean.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.OrderDetailBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class OrderDetailDeserializer : ResponseDeserializable<ApiResult<OrderDetailBean>> {

    override fun deserialize(response: Response): ApiResult<OrderDetailBean> {

        val body = String(response.data)

        val jsonObject = JSONObject(body)

        // getJSONObject throws a JSONException if datas is present but not an object.
        val jsonDatas: JSONObject? = if (jsonObject.has("datas")) jsonObject.getJSONObject("datas") else null

        val result = ApiResult<OrderDetailBean>()
        result.code = if (jsonObject.has("code")) jsonObject.getInt("code") else null
        result.errorCode = if (jsonDatas != null && jsonDatas.has("status")) jsonDatas.getInt("status") else null
        result.message = if (jsonDatas != null && jsonDatas.has("message")) jsonDatas.getString("message") else null

        //登录令牌下次登录
        if (result.code == 300) {
            // The token is kept in errorMessage, so callers can see it there; if jwt_update is
            // missing, the stored token is left as it was.
            result.errorMessage = if (jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null
            result.errorMessage?.let {
                UserRepository.instance.updateToken(it)
            }
            // Rewriting the code to 200 lets the data parse below run.
            result.code = 200
        } else if (result.code == 302) {
            // deserialize returns the 302 result at once, without data, and the login check runs
            // later on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.let { activity ->
                    activity.ensureLoggedIn()
                }
            }
        }

        if (result.code == 200 && OrderDetailBean::class.java != Any::class.java) {
            result.data = GsonProvider.gson.fromJson(jsonDatas.toString(), OrderDetailBean::class.java)
        }

        return result
    }

}
