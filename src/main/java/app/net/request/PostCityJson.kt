/*
 * Posts APPID, the stored token and the caller's params as JSON to url and decodes the reply with
 * an inline ResponseDeserializable that builds ApiResult<CityBean> from the JSON fields code,
 * datas.status, datas.message and jwt_update. The deserializer also acts on session codes: 300
 * stores the refreshed token and is turned into 200, and 302 starts a login check on the main
 * thread. After the headers, the masked request body and the raw response are logged under the
 * response URL, the triple goes to ApiResponseHandler.unwrapResponse.
 */
package app.net.request

import app.util.println
import app.auth.ensureLoggedIn
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.CityBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Sends the caller's params plus APPID and TOKEN as a JSON body and returns the response decoded
 * as ApiResult<CityBean>. When showLoading is set, the loading dialog wraps the request.
 */
suspend fun postCityJson(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<*> {
    if (showLoading) {
        app.util.currentActivity?.showLoadingDialog()
    }
    // A missing token is sent as an empty string, and the log masking below is then skipped.
    val userToken = app.data.repo.UserRepository.instance.getUser().token ?: ""
    val responseResultDeferred = withContext(Dispatchers.IO) {
        val postData = HashMap<String, String>()
        postData["APPID"] = "YOUR_APP_ID"
        postData["TOKEN"] = userToken
        // Caller params are added last, so a "TOKEN" or "APPID" key in params overrides the
        // default. For example, params {"TOKEN": "x"} sends "x".
        if (params !=null) {
            postData.putAll(params)
        }

        // The request is only built here; nothing is sent until awaitResponseResult runs.
        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(postData))
        val deserializer = object :
            ResponseDeserializable<ApiResult<CityBean>> {
            override fun deserialize(response: Response): ApiResult<CityBean> {
                // Throws JSONException when the body is not a JSON object.
                val responseJson = JSONObject(String(response.data))
                // datas is null when the key is missing, and every field read from it then stays
                // null.
                val datas = responseJson.takeIf { it.has("datas") }?.getJSONObject("datas")
                val resData = ApiResult<CityBean>().apply {
                    // A missing code leaves code null, so none of the 300, 302 or 200 branches
                    // runs and data stays null.
                    code = responseJson.takeIf { it.has("code") }?.getInt("code")
                    // errorCode and message are read from inside datas, not from the top level of
                    // the response.
                    errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
                    message = datas?.takeIf { it.has("message") }?.getString("message")

                    // 300 carries a refreshed token; store it and treat the response as successful
                    if (code == 300) {
                        // The refreshed token travels in errorMessage, taken from "jwt_update",
                        // and is saved before code is rewritten.
                        errorMessage =
                            responseJson.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                        errorMessage?.let{
                            app.data.repo.UserRepository.instance.updateToken(it)
                        }
                        // Example: {"code":300,"jwt_update":"t2","datas":{...}} saves t2 and sets
                        // code to 200, and the 200 branch below then parses datas into data.
                        code = 200
                    }

                    // 302: the user has to log in again
                    if (code == 302) {
                        // The login check runs on the main thread without being awaited. This
                        // result still returns with code 302.
                        GlobalScope.launch(Dispatchers.Main) {
                            // If no activity is current, the launched block does nothing.
                            app.util.currentActivity?.let { activity ->
                                activity.ensureLoggedIn()
                            }
                        }
                    }

                    // A code of 300 reaches this check as 200. When "datas" is absent,
                    // datas.toString() yields the text "null".
                    if (code == 200 && CityBean::class.java != Any::class.java)
                        // Gson turns the text "null" into a null CityBean, so a 200 response
                        // without datas yields data == null.
                        data = GsonProvider.gson.fromJson(datas.toString(), CityBean::class.java)
                }
                return resData
            }
        }
        // The inner withContext and the also block leave the triple itself as the value of the
        // outer block.
        withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }
            .also { responseResult ->
                responseResult.first.headers.toString().println("${responseResult.second.url}[Header]")
                // An empty token is not replaced, because replacing "" would insert "***" between
                // every character.
                val requestBody = String(responseResult.first.body.toByteArray())
                // Keep the user token out of the log
                (if (userToken.isEmpty()) requestBody else requestBody.replace(userToken, "***")).println("${responseResult.second.url}[Request]")
                String(responseResult.second.data).println("${responseResult.second.url}[Response]")

            }
    }

    if (showLoading) {
        app.util.currentActivity?.dismissLoadingDialog()
    }

    // Unwrap the response
    return app.net.request.ApiResponseHandler.unwrapResponse<CityBean>(responseResultDeferred)
}
