/*
 * Reads a Fuel response body as JSON into an ApiResult of TransactionDetailBean, taking the code
 * from the root and status and message from "datas", each null when its key is absent. A 300
 * stores a new token and then counts as success, a 302 starts a login check, and only a final code
 * of 200 fills in the data.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.TransactionDetailBean
import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class TransactionDetailResponseDeserializer : ResponseDeserializable<ApiResult<TransactionDetailBean>> {
    override fun deserialize(response: Response): ApiResult<TransactionDetailBean> {
        val str = String(response.data)
        val root = JSONObject(str)
        val details = if (root.has("datas")) root.getJSONObject("datas") else null
        val data = ApiResult<TransactionDetailBean>()
        data.setCode(if (root.has("code")) root.getInt("code") else null)
        data.setErrorCode(if (details != null && details.has("status")) details.getInt("status") else null)
        data.setMessage(if (details != null && details.has("message")) details.getString("message") else null)
        if (data.getCode() == 300) {
            // The new token is kept in errorMessage, so after this branch that field holds the
            // token rather than error text.
            data.setErrorMessage(if (root.has("jwt_update")) root.getString("jwt_update") else null)
            data.getErrorMessage()?.let { u ->
                UserRepository.updateToken(u)
            }
            data.setCode(200)
        } else if (data.getCode() == 302) {
            GlobalScope.launch(Dispatchers.Main) { currentActivity?.ensureLoggedIn() }
        }
        // If "code" was absent, the code is null and this step is skipped, leaving the result
        // without data.
        if (data.getCode() == 200 && TransactionDetailBean::class.java != Any::class.java) {
            data.setData(GsonProvider.gson.fromJson(details.toString(), TransactionDetailBean::class.java))
        }
        return data
    }
}
