/*
 * Turns a raw HTTP body into an ApiResult holding an AfterSalesBean. It reads the top-level code
 * and the nested "datas" object's status and message, reacts to special codes, then parses "datas"
 * into the bean only on success.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.AfterSalesBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class AfterSalesResponseDeserializer : ResponseDeserializable<ApiResult<AfterSalesBean>> {
    override fun deserialize(response: Response): ApiResult<AfterSalesBean> {
        val json = String(response.data)
        // inner data
        val rootObj = JSONObject(json)
        // If "datas" is absent, dataObj is null, so errorCode and message stay null.
        val dataObj = rootObj.takeIf { it.has("datas") }?.getJSONObject("datas")

        val result = ApiResult<AfterSalesBean>()
        result.code = rootObj.takeIf { it.has("code") }?.getInt("code")
        result.errorCode = dataObj?.takeIf { it.has("status") }?.getInt("status")
        result.message = dataObj?.takeIf { it.has("message") }?.getString("message")



        when (result.code) {
            // Code 300 is treated as success once the token is refreshed, so the payload is still
            // parsed below.
            300 -> {
                // Storing the jwt_update token makes later requests send it.
                result.errorMessage = rootObj.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                result.errorMessage?.let {
                    UserRepository.instance.updateToken(it)
                }
                result.code = 200 //token超时，处理成功后，返回成功
            }
            302 ->{
                // Runs on the main dispatcher because it works with the current activity;
                // deserialize returns without waiting for it.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let {
                        it.ensureLoggedIn()
                    }
                }
            }
        }

        // Only code 200, including a converted 300, fills data.
        if (result.code == 200 && AfterSalesBean::class.java != Any::class.java) {
            result.data = GsonProvider.gson.fromJson(dataObj.toString(), AfterSalesBean::class.java)
        }
        return result
    }
}
