/*
 * Turns a Fuel response body into an ApiResult holding a ServicePhoneBean. It reads the top-level
 * code, plus status and message from the optional datas object. A code of 300 stores the
 * jwt_update token through UserRepository and counts as 200. A code of 302 launches a login check
 * on the main thread and returns without data. Any reply that ends with code 200 has datas parsed
 * into the bean by GsonProvider.gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.ServicePhoneBean
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ServicePhoneDeserializer : ResponseDeserializable<ApiResult<ServicePhoneBean>> {
    override fun deserialize(response: Response): ApiResult<ServicePhoneBean> {
        // The JSONObject constructor throws a JSONException on a body that is not a JSON object.
        val json = JSONObject(response.data.toString(Charsets.UTF_8))
        val datas = if(json.has("datas")) json.getJSONObject("datas") else null
        val errorResult = ApiResult<ServicePhoneBean>()
        errorResult.code = if(json.has("code")) json.getInt("code") else null
        // Status and message stay null unless datas exists and holds that key; a status that is
        // not numeric makes getInt throw.
        errorResult.errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
        errorResult.message = datas?.takeIf { it.has("message") }?.getString("message")

        when(errorResult.code){
            200 ->{}
            300 ->{
                // the reply carries a new jwt: store it and treat the reply as a success
                errorResult.errorMessage = if(json.has("jwt_update")) json.getString("jwt_update") else null
                errorResult.errorMessage?.let { UserRepository.instance.updateToken(it) }
                // Setting 200 here sends the reply into the parsing step below.
                errorResult.code = 200
            }
            302 ->{
                // run the login check on the main thread
                GlobalScope.launch(Main) {
                    currentActivity?.ensureLoggedIn()
                }
                return errorResult
            }
        }

        if(errorResult.code == 200 &&
            ServicePhoneBean::class.java != Any::class.java
        ){
            // When datas is absent, datas.toString() yields the text null, which Gson parses to a
            // null data field.
            errorResult.data = GsonProvider.gson.fromJson(datas.toString(), ServicePhoneBean::class.java)
        }

        return errorResult
    }
}
