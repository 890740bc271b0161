/*
 * Parses a raw HTTP body into an ApiResult holding an OrderBean, with the same code handling as
 * the untyped deserializer. Status and message are read from datas, a code 300 response stores
 * jwt_update and is rewritten to 200, and 302 starts a login check on the main thread.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.OrderBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class OrderResultDeserializer : ResponseDeserializable<ApiResult<OrderBean>> {
    override fun deserialize(response: Response): ApiResult<OrderBean> {
        val responseObj = JSONObject(String(response.data))

        val json = if (responseObj.has("datas")) {
            responseObj.getJSONObject("datas")
        } else {
            null
        }

        val result = ApiResult<OrderBean>()
        // getInt throws JSONException if code is present but not numeric.
        result.code = if (responseObj.has("code")) responseObj.getInt("code") else null
        result.errorCode = if (json != null && json.has("status")) json.getInt("status") else null
        result.message = if (json != null && json.has("message")) json.getString("message") else null
        if (result.code == 300) {
            result.errorMessage = if (responseObj.has("jwt_update")) responseObj.getString("jwt_update") else null
            if (result.errorMessage != null) {
                UserRepository.instance.updateToken(result.errorMessage!!)
            }
            // For example, {"code":300,"jwt_update":"abc","datas":{...}} stores abc and then falls
            // through to the 200 check below, so the order is still parsed.
            result.code = 200
        }
        //302是token失效
        else if (result.code == 302){
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.ensureLoggedIn()
            }
        }

        // Gson maps the whole datas object onto OrderBean; any other final code leaves data unset.
        if (result.code == 200 && OrderBean::class.java != Any::class.java) {
            result.data = GsonProvider.gson.fromJson(json.toString(), OrderBean::class.java)
        }

        return result
    }
}
