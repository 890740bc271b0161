/*
 * Turns a JSON reply into an ApiResult<CityBean> by reading the envelope fields. Code 300 is a
 * token refresh: the new token is saved and the result is reported as 200. Code 302 schedules a
 * login prompt on the main thread. Only a result that ends at 200, either original or rewritten,
 * gets its datas object parsed into a CityBean by the shared Gson instance.
 */
package app.net.request

import app.auth.ensureLoggedIn
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.CityBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Reads "code" from the top level, and "status" and "message" from the nested "datas" object. Any
 * of them may be null when absent.
 */
class CityResultDeserializer : ResponseDeserializable<ApiResult<CityBean>> {
    override fun deserialize(response: Response): ApiResult<CityBean> {
        // String(ByteArray) decodes the body as UTF-8. A body that is not a JSON object throws
        // JSONException out of deserialize.
        val responseJson = JSONObject(String(response.data))
        val datas = responseJson.takeIf { it.has("datas") }?.getJSONObject("datas")
        val resData = ApiResult<CityBean>().apply {
            code = responseJson.takeIf { it.has("code") }?.getInt("code")
            errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
            message = datas?.takeIf { it.has("message") }?.getString("message")

            // 300 carries a refreshed token; store it and treat the response as successful
            if (code == 300) {
                // The new token from "jwt_update" is carried in errorMessage and saved when
                // present.
                errorMessage =
                    responseJson.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                errorMessage?.let{
                    app.data.repo.UserRepository.instance.updateToken(it)
                }
                // Rewritten to 200 so the data parse below also runs for 300.
                code = 200
            }

            // 302: the user has to log in again
            if (code == 302) {
                // Fire-and-forget login prompt; the returned code stays 302.
                GlobalScope.launch(Dispatchers.Main) {
                    app.util.currentActivity?.let { activity ->
                        activity.ensureLoggedIn()
                    }
                }
            }

            if (code == 200 && CityBean::class.java !=Any::class.java)
                // If datas was absent, datas.toString() on null yields the text null, which Gson
                // parses to a null bean, so data stays null.
                data = GsonProvider.gson.fromJson(datas.toString(), CityBean::class.java)

        }
        return resData
    }
}
