/*
 * Posts APPID, TOKEN and extra as JSON and returns the reply, parsed by
 * SettingResponseDeserializer, as ApiResult<SettingInfoBean>. On the IO dispatcher it serializes
 * the map, awaits the response, and logs headers, the token-masked request body and the response.
 * The triple is then given to ApiResponseHandler.unwrapResponse. The loading dialog is shown
 * before and closed after the exchange when requested.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.SettingInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Posts APPID, TOKEN and extra as JSON and parses the reply with SettingResponseDeserializer.
 */
suspend fun postSettingInfoRequest(
  showLoading: Boolean, extra: HashMap<String, String>?, url: String
): ApiResult<SettingInfoBean> {
  if (showLoading) currentActivity?.showLoadingDialog()
  // The token is captured once, so the value sent and the value masked in the log are always the
  // same string.
  val token = UserRepository.instance.getUser().token ?: ""
  val triple = withContext(Dispatchers.IO) {
    // A new map is made per call; extra is only read.
    val param = hashMapOf<String, String>()
    param["APPID"] = "100022"
    param["TOKEN"] = token
    // Extra entries go in last, so an extra APPID or TOKEN key overrides the defaults.
    if (extra != null) param.putAll(extra)
    val request = Fuel.post(url).jsonBody(
      GsonProvider.gson.toJson(param)
    )
    // The deserializer fixes the result type, which is what lets this function declare
    // ApiResult<SettingInfoBean>.
    val deserializer = SettingResponseDeserializer()
    val responseTriple = withContext(Dispatchers.IO) { request.awaitResponseResult(deserializer) }
    // Only request and response are named; the parsed result goes on inside responseTriple.
    val (sent, response, _) = responseTriple
    // Masking is skipped for an empty token, since replacing an empty string would put *** between
    // every character.
    sent.headers.toString().printIfNotNull("${response.url}[Header]")
    // the token is masked before the request body is logged
    val body = sent.body.toByteArray().toString(Charsets.UTF_8)
    (if (token.isEmpty()) body else body.replace(token, "***")).printIfNotNull("${response.url}[Request]")
    // Response bytes are decoded as UTF-8 purely for the log.
    response.data.toString(Charsets.UTF_8).printIfNotNull("${response.url}[Response]")
    responseTriple
  }
  if (showLoading) currentActivity?.dismissLoadingDialog()
  // The caller receives what unwrapResponse derives from the triple.
  return ApiResponseHandler.unwrapResponse(triple)
}
