/*
 * Builds an ApiResult<InitWeightBean> from a Fuel response whose JSON wraps its payload in a datas
 * object. Fields are read in a fixed order: code, then status and message from datas, then a
 * branch on code. A 300 saves the jwt_update value as the user's token and becomes 200, and a 302
 * schedules a login check on the main thread without blocking. The bean is filled through
 * GsonProvider only when the code ends as 200.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.InitWeightBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class InitWeightDeserializer : ResponseDeserializable<ApiResult<InitWeightBean>> {
    override fun deserialize(response: Response): ApiResult<InitWeightBean> {
        val str = String(response.data)
        val jsonObject = JSONObject(str)
        val dataObject = if (jsonObject.has("datas")) jsonObject.getJSONObject("datas") else null
        val result = ApiResult<InitWeightBean>()
        result.code = if (jsonObject.has("code")) jsonObject.getInt("code") else null
        result.errorCode = if (dataObject != null && dataObject.has("status")) dataObject.getInt("status") else null
        result.message = if (dataObject != null && dataObject.has("message")) dataObject.getString("message") else null

        when (result.code) {
            // 300: the server sent a refreshed token; store it and treat the response as a success
            300 -> {
                // The token is kept in errorMessage as well as passed to updateToken; with no
                // jwt_update key, no token is stored but the code still becomes 200.
                result.errorMessage = if (jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null
                result.errorMessage?.let {
                    UserRepository.instance.updateToken(it)
                }
                result.code = 200
            }
            302 -> {
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let {
                        it.ensureLoggedIn()
                    }
                }
            }
        }

        if (result.code == 200 && InitWeightBean::class.java != Any::class.java) {
            with(dataObject.toString()) {
                result.data = GsonProvider.gson.fromJson(this, InitWeightBean::class.java)
            }
        }
        return result
    }
}
