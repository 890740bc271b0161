/*
 * Posts APPID, the stored token as TOKEN and caller params as one JSON body. It passes the request
 * to awaitResponseTriple with ObjectResponseDeserializer, logs the exchange and returns the
 * unwrapped ApiResult<Any>. Building, sending and logging all run inside the IO block. The token
 * read and the dialog calls stay on the caller's context.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.println
import app.util.currentActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Posts params as a JSON body on the IO dispatcher, showing a loading dialog around the call when
 * asked.
 */
suspend fun postObjectResponseJson(
    showLoadingDlg: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<Any> {
    if (showLoadingDlg) {
        currentActivity?.showLoadingDialog()
    }
    // A null token becomes an empty string, which is still sent as TOKEN.
    val jwt = UserRepository.getUser().token ?: ""
    val result = withContext(Dispatchers.IO) {
        val props = HashMap<String, String>()
        props["APPID"] = "100022"
        props["TOKEN"] = jwt
        if (params != null) {
            // Merged after the defaults, so caller keys named APPID or TOKEN replace them.
            props.putAll(params)
        }

        val request = Fuel
            .post(url)
            .jsonBody(GsonProvider.gson.toJson(props))

        val result = withContext(Dispatchers.IO) {
            awaitResponseTriple(request, ObjectResponseDeserializer())
        }

        // Logs headers, request body and response body, each tagged with the response URL.
        result.first.headers.toString().println("${result.second.url}[Header]")
        // Both bodies are decoded as UTF-8, with the charset looked up by name through
        // charset("UTF-8").
        String(result.first.body.toByteArray(), charset("UTF-8")).println("${result.second.url}[Request]")
        String(result.second.data, charset("UTF-8")).println("${result.second.url}[Response]")

        // The triple returned here becomes the outer result.
        result
    }

    // The result is unwrapped only after the dialog is closed.
    if (showLoadingDlg) {
        currentActivity?.dismissLoadingDialog()
    }

    return ApiResponseHandler.unwrapResponse(result)
}
