/*
 * Parses a Fuel response body as JSON into an ApiResult holding an AdBean. The code comes from the
 * root, while status and message come from the nested "datas" object, and codes 300 and 302 are
 * handled before the payload is read.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.AdBean
import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class AdResponseDeserializer : ResponseDeserializable<ApiResult<AdBean>> {
    override fun deserialize(response: Response): ApiResult<AdBean> {
        val str = String(response.data)
        val root = JSONObject(str)
        val details = if (root.has("datas")) root.getJSONObject("datas") else null
        val data = ApiResult<AdBean>()
        data.setCode(if (root.has("code")) root.getInt("code") else null)
        data.setErrorCode(if (details != null && details.has("status")) details.getInt("status") else null)
        data.setMessage(if (details != null && details.has("message")) details.getString("message") else null)
        // A 300 carries a refreshed token in "jwt_update", which is saved through UserRepository;
        // the code is then rewritten to 200 so the payload below is still parsed.
        if (data.getCode() == 300) {
            data.setErrorMessage(if (root.has("jwt_update")) root.getString("jwt_update") else null)
            data.getErrorMessage()?.let { u ->
                UserRepository.updateToken(u)
            }
            data.setCode(200)
        } else if (data.getCode() == 302) {
            // This runs on the main dispatcher because the login check works on the current
            // activity; the code stays 302, so no data is set.
            GlobalScope.launch(Dispatchers.Main) { currentActivity?.ensureLoggedIn() }
        }
        if (data.getCode() == 200 && AdBean::class.java != Any::class.java) {
            data.setData(GsonProvider.gson.fromJson(details.toString(), AdBean::class.java))
        }
        return data
    }
}
