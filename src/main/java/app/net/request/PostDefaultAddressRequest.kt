/*
 * Builds one POST for the default address from a map of APPID, the stored token and caller params.
 * Gson turns the map into the JSON body, and Fuel sends it on Dispatchers.IO with
 * AddressResponseDeserializer. The token is read before the switch to IO, and the loading dialog
 * brackets the whole IO block.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.DefaultAddressBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends params plus APPID and TOKEN as a JSON body, parses the reply into
 * ApiResult<DefaultAddressBean> and logs headers, request and response.
 */
suspend fun postDefaultAddressRequest(
    loadDialog: Boolean, params: HashMap<String, Any>?,
    path: String
): ApiResult<DefaultAddressBean> {

    if (loadDialog) currentActivity?.showLoadingDialog()
    val token = UserRepository.user.token ?: ""
    val triple = withContext(Dispatchers.IO) {
        val request = Fuel.post(path)
        val map = HashMap<String, Any>()
        map["APPID"] = "YOUR_APP_ID"
        map["TOKEN"] = token
        // Caller params go in after APPID and TOKEN, so a caller key with either name replaces the
        // default value.
        if (params != null) {
            map.putAll(params)
        }
        // Kept as a local because it serializes both the sent body and the logged copy with TOKEN
        // filtered out. For example, a map of APPID, TOKEN and id logs as JSON holding only APPID
        // and id, whoever supplied the TOKEN value.
        val newGson = GsonProvider.gson
        val jsonObject = newGson.toJson(map)
        request.jsonBody(jsonObject)
        val deserializer = AddressResponseDeserializer()
        val result = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }
        // Logging happens on the IO context, only after the response has arrived.
        "${result.first.headers}".println("${result.second.url}[Header]")
        // The session token is left out of the logged request body
        newGson.toJson(map.filterKeys { it != "TOKEN" }).println("${result.second.url}[Request]")
        String(result.second.data).println("${result.second.url}[Response]")
        result
    }
    if (loadDialog) currentActivity?.dismissLoadingDialog()
    // unwrapResponse gets the full request, response and result triple built inside the IO block.
    return ApiResponseHandler.unwrapResponse(triple)
}
