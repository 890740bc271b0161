/*
 * Performs an authenticated JSON POST and returns the reply as ApiResult<LoginBean>, parsing it
 * with an anonymous ResponseDeserializable written inline. invoke shows an optional loading dialog
 * and reads the stored token. On the IO dispatcher it merges APPID, TOKEN and the caller's params
 * into a JSON body, suspends on Fuel until the reply is parsed, and logs the headers, sent body
 * and reply. Back on the caller's context it closes the dialog and passes the triple to
 * ApiResponseHandler.unwrapResponse. Each invocation builds and sends a new request from the
 * constructor's fields.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.LoginBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Posts params as a JSON body alongside APPID and TOKEN, and parses the reply's code,
 * datas.status, datas.message and jwt_update into an ApiResult.
 */
class LoginPostCall(private val showLoading: Boolean, private val params: HashMap<String, Any>?, private val url: String) {
    /**
     * Declared as operator invoke, so an instance is run as call(). It suspends for the whole
     * round trip, including parsing and logging.
     */
    suspend operator fun invoke(): ApiResult<LoginBean> {

        // The dialog is shown only if an activity is current at this moment. With none, the call
        // goes ahead without a dialog.
        if (showLoading)
            currentActivity?.showLoadingDialog()

        // With no stored token, the TOKEN key is still sent, just with no value.
        val auth = UserRepository.instance.user.token ?: ""

        // Building the request, the network call, parsing and logging all run on the IO
        // dispatcher. The loading dialog is shown before this block and dismissed after it, on the
        // caller's context.
        val triple = withContext(Dispatchers.IO) {
            val requestData: HashMap<String, Any> = hashMapOf(
                "APPID" to "YOUR_APP_ID",
                "TOKEN" to auth
            )

            // Merged after the defaults, so a caller key named APPID or TOKEN replaces the default
            // value.
            params?.let { requestData.putAll(it) }

            // Fuel.post only builds the request; nothing is sent until awaitResponseResult below.
            val request = Fuel.post(url)
            // Gson writes the merged map as a flat JSON object, in HashMap order. For example,
            // params page=1 and no stored token give a body holding "TOKEN":"" and "page":1 next
            // to APPID.
            val requestJson: String = GsonProvider.gson.toJson(requestData)


            val response = request.jsonBody(requestJson)
                    .awaitResponseResult(
                            object : ResponseDeserializable<ApiResult<LoginBean>>{
                                // Runs once the body has arrived. Anything it throws, such as a
                                // JSONException, comes back as a failure inside the triple's
                                // result rather than being thrown from invoke.
                                override fun deserialize(response: Response): ApiResult<LoginBean> {
                                    val responseBodyString = String(response.data)
                                    val responseJson = JSONObject(responseBodyString)
                                    // A missing "datas" or "code" leaves the matching fields null.
                                    // A body that is not a JSON object makes JSONObject throw.
                                    val datas: JSONObject? = if (responseJson.has("datas"))
                                        responseJson.getJSONObject("datas")
                                    else null
                                    // errorCode starts as the envelope's top-level code and may be
                                    // rewritten below, so 300 becomes 200.
                                    var errorCode = if (responseJson.has("code")) responseJson.getInt("code") else null
                                    var newToken: String? = null
                                    var status: Int? = null
                                    var message: String? = null

                                    if (datas != null) {
                                        status = if (datas.has("status")) datas.getInt("status") else null
                                        message = if (datas.has("message")) datas.getString("message") else null
                                    }
                                    // Code 300 carries a refreshed token: store it and treat the call as successful
                                    if(errorCode == 300) {
                                        // The token is stored before the result is built, so later
                                        // calls send it. Rewriting the code to 200 lets the
                                        // payload be unwrapped below.
                                        newToken = if (responseJson.has("jwt_update")) responseJson.getString("jwt_update") else null
                                        newToken?.let { UserRepository.instance.updateToken(it) }
                                        errorCode = 200
                                    }else if(errorCode == 302){
                                        // This only schedules the login check on the main thread.
                                        // The result is still returned with code 302.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            // The activity is looked up only when the coroutine
                                            // runs on Main, which can be after this deserializer
                                            // has already returned.
                                            currentActivity?.let { it.ensureLoggedIn() }
                                        }
                                    }

                                    var newResult = ApiResult<LoginBean>()
                                    newResult.apply {
                                        this.code = errorCode
                                        // The top-level code goes to code, while datas.status goes
                                        // to errorCode.
                                        this.errorCode = status
                                        this.message = message
                                        // errorMessage holds the refreshed token only for 300
                                        // replies that carried jwt_update; otherwise it is null.
                                        this.errorMessage = newToken
                                    }
                                    // On success, unwrap datas into the typed payload
                                    if (errorCode == 200 && LoginBean::class.java != Any::class.java) {
                                        // If datas is null, its toString() is "null", which Gson
                                        // parses to a null payload.
                                        newResult.data = GsonProvider.gson.fromJson<LoginBean>(
                                                datas.toString(),
                                                LoginBean::class.java
                                        )
                                    }
                                    return newResult
                                }
                            }
                    )

            /* Log Section */
            response.first.headers.let { it.toString().printIfNotNull("${response.second.url}[Header]") }
            response.first.body.toByteArray().let { String(it).printIfNotNull("${response.second.url}[Request]") }
            response.second.data.let { String(it).printIfNotNull("${response.second.url}[Response]") }
            /* End Section */

            return@withContext response
        }

        // Dismissed on whichever activity is current now, which may not be the one that showed the
        // dialog if the user moved on during the request.
        if (showLoading)
            currentActivity?.dismissLoadingDialog()

        // Network errors and parse failures reach unwrapResponse inside the triple's result, and
        // that method decides how they reach the caller.
        return ApiResponseHandler.unwrapResponse(triple)
    }

}
