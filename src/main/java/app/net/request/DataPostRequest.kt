/*
 * Wraps one authenticated JSON POST whose reply DataResponseDeserializer parses into
 * ApiResult<DataBean>. The constructor fixes whether a loading dialog is shown, the extra
 * parameters and the URL. run reads the stored token, then on the IO dispatcher builds and sends
 * the body and logs the headers, body and reply. It then closes the dialog and hands the triple to
 * ApiResponseHandler.unwrapResponse. Every call to run rebuilds the body from the fields and sends
 * a new request.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.result.Result
import com.quadera.shangjia.bean.DataBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataPostRequest(private val showLoading: Boolean, private val extra: HashMap<String, Any>?, private val url: String) {
    suspend fun run(): ApiResult<DataBean> {
        if(showLoading) currentActivity?.showLoadingDialog()
        // A missing token is sent as an empty string, so TOKEN is always present in the body.
        val token = UserRepository.instance.getUser().token ?: ""
        val result: Triple<Request, Response, Result<ApiResult<DataBean>, FuelError>> = withContext(Dispatchers.IO){
            val map = HashMap<String, Any>()
            map["APPID"] = "YOUR_APP_ID"
            map["TOKEN"] = token
            // Entries from extra go in after APPID and TOKEN, so a caller key with either name
            // overrides them.
            if(extra != null) map.putAll(extra)
            // This inner withContext names the dispatcher already in effect, so it does not switch
            // threads. awaitResponseResult suspends here until the reply has been parsed.
            val (req, res, data) = withContext(Dispatchers.IO) {
                Fuel.post(url).jsonBody(GsonProvider.gson.toJson(map))
                    .awaitResponseResult(DataResponseDeserializer())
            }
            req.headers.toString().println("${res.url}[Header]")
            // Keep the session token out of the log
            val body = String(req.body.toByteArray())
            // Masking is skipped when there is no token, because replacing an empty string would
            // insert the mask around every character.
            (if (token.isEmpty()) body else body.replace(token, "***")).println("${res.url}[Request]")
            String(res.data).println("${res.url}[Response]")
            return@withContext Triple(req, res, data)
        }
        // The dialog is dismissed only after the request and all logging have finished.
        if(showLoading) currentActivity?.dismissLoadingDialog()
        // Whatever unwrapResponse returns or throws reaches the caller after the dialog has
        // already been closed.
        return ApiResponseHandler.unwrapResponse(result)
    }
}
