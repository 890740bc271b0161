/*
 * Turns a raw order-timeout response body into an ApiResult by reading the top-level code and the
 * status and message inside datas, then reacting to special codes before parsing. Code 300 stores
 * the jwt_update token through UserRepository and is rewritten to 200, so its datas are parsed
 * like a success. Code 302 schedules a login prompt and leaves the code unchanged.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.OrderTimeoutBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class OrderTimeoutDeserializer: ResponseDeserializable<ApiResult<OrderTimeoutBean>> {
    /**
     * Deserialize a response into an [ApiResult] of [OrderTimeoutBean]
     *
     * @param response [Response]
     * @return the parsed result
     */
    override fun deserialize(response: Response): ApiResult<OrderTimeoutBean> {
        // Invalid JSON makes this constructor throw, and nothing here catches it.
        val jsonObject = response.data.toString(Charsets.UTF_8).let {
                JSONObject(it)
            }

        val datasJsonObject = jsonObject.run { if (has("datas")) getJSONObject("datas") else null }

        val apiResult = ApiResult<OrderTimeoutBean>().apply {
            code = jsonObject.run { if (has("code")) getInt("code") else null }
            errorCode = datasJsonObject?.run { if (has("status")) getInt("status") else null }
            message = datasJsonObject?.run { if (has("message")) getString("message") else null }
        }

        when(apiResult.code) {
            300 -> {
                // The server sent a refreshed token; store it and treat the call as successful
                apiResult.errorMessage = jsonObject.run { if (has("jwt_update")) getString("jwt_update") else null }
                apiResult.errorMessage?.let { UserRepository.updateToken(it) }
                apiResult.code = 200
            }
            302 -> {
                // launch returns at once, so the result goes back with code 302 and no data while
                // the prompt runs on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    // Show login prompt
                    currentActivity?.ensureLoggedIn()
                }
            }
        }

        apiResult.run {
            // Only code 200 reaches this parse, including a 300 rewritten above.
            if (code == 200 && OrderTimeoutBean::class.java != Any::class.java) this.data = GsonProvider.gson.fromJson(datasJsonObject.toString(), OrderTimeoutBean::class.java)
        }

        return apiResult
    }
}
