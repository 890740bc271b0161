/*
 * Parses a Fuel response into ApiResult<AddressResultBean>. code comes from the top-level object,
 * while status and message come from the nested datas object. A 300 reply saves the refreshed
 * token and is then treated as 200. A 302 reply schedules a login check on the main thread and
 * returns without data. Only a final code of 200 fills data, by handing the datas object to Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.AddressResultBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class AddressResultDeserializer : ResponseDeserializable<ApiResult<AddressResultBean>> {
    override fun deserialize(response: Response): ApiResult<AddressResultBean> {
        //解析ApiResult最外层的结构
        val json = JSONObject(String(response.data, Charsets.UTF_8))
        // With no "datas" object, errorCode, message and data all stay null.
        val jsonObj = if (json.has("datas")) json.getJSONObject("datas") else null
        // If datas is present but is not an object, getJSONObject above has already thrown.
        val quickResponse = ApiResult<AddressResultBean>()
        // getInt accepts a numeric string such as "300" as well as a number.
        quickResponse.code = if (json.has("code")) json.getInt("code") else null
        quickResponse.errorCode =
            if (jsonObj != null && jsonObj.has("status")) jsonObj.getInt("status") else null
        quickResponse.message =
            if (jsonObj != null && jsonObj.has("message")) jsonObj.getString("message") else null
        when (quickResponse.code) {
            //更新token
            300 -> {
                // On 300 the new token from "jwt_update" is kept in errorMessage and saved. Code
                // is then rewritten to 200, so data is still parsed.
                quickResponse.errorMessage =
                    if (json.has("jwt_update")) json.getString("jwt_update") else null
                quickResponse.errorMessage?.let {
                    UserRepository.instance.updateToken(it)
                }
                quickResponse.code = 200
            }
            //重新登录
            302 -> {
                // Deserializing runs off the main thread, so the login screen is started on Main.
                // Code stays 302, so data is left null.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.apply {
                        this.ensureLoggedIn()
                    }
                }
            }
        }
        //解析ApiResult中data属性的json
        if (quickResponse.code == 200) {
            val dataType = AddressResultBean::class.java
            if (dataType != Any::class.java) {
                // With jsonObj null this parses "null", which Gson returns as null.
                quickResponse.data = GsonProvider.gson.fromJson("$jsonObj", dataType)
            }
        }
        return quickResponse
    }
}
