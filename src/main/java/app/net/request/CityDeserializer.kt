/*
 * Turns a Fuel response body into an ApiResult holding a CityBean. The top-level code, and the
 * status and message inside the datas object, are copied first. Then the code picks a side effect:
 * 300 stores the jwt_update token through UserRepository and is rewritten to 200, while 302 starts
 * a login check on the main thread. Gson parses datas into the bean only when the final code is
 * 200.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.CityBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class CityDeserializer : ResponseDeserializable<ApiResult<CityBean>> {
    override fun deserialize(response: Response): ApiResult<CityBean> {
        val str = String(response.data)
        val jsonObject = JSONObject(str)
        val dataObject = if (jsonObject.has("datas")) jsonObject.getJSONObject("datas") else null
        val result = ApiResult<CityBean>()
        result.code = if (jsonObject.has("code")) jsonObject.getInt("code") else null
        // A missing datas object or a missing key leaves these fields null instead of throwing.
        result.errorCode = if (dataObject != null && dataObject.has("status")) dataObject.getInt("status") else null
        result.message = if (dataObject != null && dataObject.has("message")) dataObject.getString("message") else null

        when (result.code) {
            // 300: the server sent a refreshed token; store it and treat the response as a success
            300 -> {
                result.errorMessage = if (jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null
                result.errorMessage?.let {
                    UserRepository.instance.updateToken(it)
                }
                result.code = 200
            }
            302 -> {
                // Runs on the main dispatcher so ensureLoggedIn is called on the UI thread;
                // deserialize does not wait for it and returns at once with code 302 and no data.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let {
                        it.ensureLoggedIn()
                    }
                }
            }
        }

        if (result.code == 200 && CityBean::class.java != Any::class.java) {
            with(dataObject.toString()) {
                result.data = GsonProvider.gson.fromJson(this, CityBean::class.java)
            }
        }
        return result
    }
}
