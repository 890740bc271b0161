/*
 * Converts a Fuel response body into an ApiResult holding a SellerType. The top-level "code" and
 * the "status" and "message" inside "datas" fill the result. A 300 code saves "jwt_update" through
 * UserRepository and becomes 200. A 302 code starts a login check on the main thread. Only a final
 * 200 gets "datas" parsed by Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.SellerType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class SellerResponseDeserializer : ResponseDeserializable<ApiResult<SellerType>> {
    override fun deserialize(response: Response): ApiResult<SellerType> {
        // A body that is not a JSON object makes JSONObject throw, and deserialize passes the
        // exception on.
        val jsonObject = JSONObject(String(response.data))
        val data = jsonObject.takeIf { it.has("datas") }?.getJSONObject("datas")

        return ApiResult<SellerType>().apply {
            code = jsonObject.takeIf { it.has("code") }?.getInt("code")
            errorCode = data?.takeIf { it.has("status") }?.getInt("status")
            message = data?.takeIf { it.has("message") }?.getString("message")
            when (code) {
                300 -> {
                    errorMessage = jsonObject.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                    errorMessage?.let {
                        UserRepository.instance.updateToken(it)
                    }
                    code = 200 // code 300 carries a refreshed token; report it as 200
                }
                // The check starts without being waited for, and code stays 302, so no data is
                // parsed.
                302 -> GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.apply {
                        this.ensureLoggedIn()
                    }
                }
            }
            // A 300 response with a token reaches here as 200, so its "datas" is still parsed.
            if (code == 200 && SellerType::class.java != Any::class.java) {
                this.data = GsonProvider.gson.fromJson<SellerType>(
                    data.toString(), SellerType::class.java)
            }
        }
    }
}
