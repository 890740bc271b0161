/*
 * Turns a Fuel HTTP response body into an ApiResult<GoodsType> from the top-level JSON code and
 * the nested "datas" object's status and message. A 300 code stores the jwt_update token and
 * becomes 200, while a 302 starts a login check on the main thread. Only a 200 result gets its
 * data parsed with Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.GoodsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class GoodsTypeDeserializer : ResponseDeserializable<ApiResult<GoodsType>> {
    override fun deserialize(response: Response): ApiResult<GoodsType> {
        val content = String(response.data, Charsets.UTF_8)
        val jo = JSONObject(content)
        // datasJo stays null when "datas" is absent, so status and message read as null instead of
        // throwing.
        var datasJo: JSONObject? = if (jo.has("datas")) jo else null
        if (datasJo != null) {
            datasJo = datasJo.getJSONObject("datas")
        }

        val apiRelObj = ApiResult<GoodsType>()
        // code
        apiRelObj.code = (if (jo.has("code")) jo else null)?.let {
            it.getInt("code")
        }

        // error code
        apiRelObj.errorCode = if (datasJo != null) (if (datasJo.has("status")) datasJo else null)?.getInt("status") else null
        // error message
        apiRelObj.message = if (datasJo != null) (if (datasJo.has("message")) datasJo else null)?.getString("message") else null

        if (apiRelObj.code == 300) {
            // 300 carries a refreshed token; store it and treat the response as a success
            apiRelObj.errorMessage = (if (jo.has("jwt_update")) jo else null)?.getString("jwt_update")
            // The token is stored only when jwt_update is present, but the code becomes 200 either
            // way.
            apiRelObj.errorMessage?.let { UserRepository.updateToken(it) }
            apiRelObj.code = 200
        } else if (apiRelObj.code == 302) {
            // The login check runs later on the main dispatcher, and this method returns the 302
            // result without waiting for it.
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.ensureLoggedIn()
            }
        }

        // For GoodsType the class comparison is always true, so this reduces to code == 200.
        if (apiRelObj.code == 200 && GoodsType::class.java != Any::class.java) {
            apiRelObj.data = GsonProvider.gson.fromJson(datasJo.toString(), GoodsType::class.java)
        }

        return apiRelObj
    }
}
