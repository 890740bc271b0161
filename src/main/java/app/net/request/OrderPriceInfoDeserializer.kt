/*
 * Builds ApiResult<OrderPriceInfoBean> from a JSON reply in one apply block: envelope fields
 * first, then the special codes, then the payload. Code 300 saves the refreshed token and is
 * reported as 200. Code 302 schedules a login check on the main thread. Any result that ends at
 * 200 gets datas parsed into an OrderPriceInfoBean by the shared Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.OrderPriceInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class OrderPriceInfoDeserializer : ResponseDeserializable<ApiResult<OrderPriceInfoBean>> {
    override fun deserialize(response: Response): ApiResult<OrderPriceInfoBean> {
        val content = String(response.data)
        // Throws JSONException when the body is not a JSON object, an empty body included.
        val rawResponse = JSONObject(content)
        val datasJson = if (rawResponse.has("datas")) rawResponse.getJSONObject("datas") else null

        val result = ApiResult<OrderPriceInfoBean>().apply {
            // A missing key leaves its field null; a null code matches no branch and skips
            // parsing.
            this.code = rawResponse.takeIf { it.has("code") }?.getInt("code")
            this.errorCode = datasJson?.takeIf { it.has("status") }?.getInt("status")
            this.message = datasJson?.takeIf { it.has("message") }?.getString("message")

            when (this.code) {
                // 300 carries an updated token and is then treated as success
                300 -> {
                    // A 300 reply without jwt_update still becomes 200. In that case errorMessage
                    // is null and the stored token is left untouched.
                    this.errorMessage = if (rawResponse.has("jwt_update")) rawResponse.getString("jwt_update") else null
                    this.errorMessage?.let { UserRepository.instance.updateToken(it) }
                    this.code = 200
                }
                // Only schedules the login prompt on the main thread; this result still returns
                // code 302 without data.
                302 -> GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.ensureLoggedIn()
                }
            }

            // Also reached by rewritten 300s.
            if (this.code == 200 && OrderPriceInfoBean::class.java != Any::class.java) {
                // When datas is missing, the text null is parsed and data stays null even though
                // code is 200, as with {"code":300,"jwt_update":"x"}.
                this.data = GsonProvider.gson.fromJson(datasJson.toString(), OrderPriceInfoBean::class.java)
            }
        }

        return result
    }
}
