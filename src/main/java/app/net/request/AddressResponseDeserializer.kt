/*
 * Builds an ApiResult from a raw JSON body: the code, nested status and message are read, codes
 * 300 and 302 get special handling, and datas is parsed into DefaultAddressBean by the shared Gson
 * only when the final code is 200.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.DefaultAddressBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class AddressResponseDeserializer : ResponseDeserializable<ApiResult<DefaultAddressBean>> {
    override fun deserialize(response: Response): ApiResult<DefaultAddressBean> {

        val data = String(response.data)
        val root = JSONObject(data)
        // A missing datas object leaves errorCode and message null as well.
        val datas = if (root.has("datas")) root.getJSONObject("datas") else null
        val apiResult = ApiResult<DefaultAddressBean>()
        apiResult.code = if (root.has("code")) root.getInt("code") else null
        apiResult.errorCode = datas?.let { if (it.has("status")) it.getInt("status") else null }
        apiResult.message = datas?.let { if (it.has("message")) it.getString("message") else null }
        when (apiResult.code) {
            // 300: store the refreshed token and treat the response as a success
            300 -> {
                // The refreshed token is carried in errorMessage, so that field is set even though
                // the result reports success.
                apiResult.errorMessage = if (root.has("jwt_update")) root.getString("jwt_update") else null
                apiResult.errorMessage?.let {
                    UserRepository.updateToken(it)
                }
                // Rewriting to 200 lets the check below parse the payload, as it would for a plain
                // 200.
                apiResult.code = 200
            }
            // 302: ask for a new login on the main thread
            302 -> {
                // The launch is not awaited, so the result returns with code 302 and no data
                // before the login check runs.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.apply {
                        this.ensureLoggedIn()
                    }
                }
            }
        }
        if (apiResult.code == 200 && DefaultAddressBean::class.java != Any::class.java) {
            apiResult.data =
                GsonProvider.gson.fromJson("$datas", DefaultAddressBean::class.java)
        }
        return apiResult
    }
}
