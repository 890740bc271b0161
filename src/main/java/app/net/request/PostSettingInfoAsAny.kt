/*
 * Posts APPID, TOKEN and extra as JSON and decodes the reply with JsonResponseDeserializer
 * targeting Any, returning an untyped ApiResult. The exchange runs on the IO dispatcher and is
 * logged with the token masked in the request body. The Fuel triple is then unwrapped by
 * ApiResponseHandler.unwrapResponse. The optional loading dialog is opened first and closed last.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same request as postSettingInfoRequest, but the reply goes through JsonResponseDeserializer with Any, so
 * the result type is left open.
 */
suspend fun postSettingInfoAsAny(
  showLoading: Boolean, extra: HashMap<String, String>?, url: String
) : ApiResult<*> {
  if (showLoading) currentActivity?.showLoadingDialog()
  // A missing token is sent as an empty TOKEN value, and the request body is then logged unmasked.
  val token = UserRepository.instance.getUser().token ?: ""
  // triple is the Fuel result of request, response and decoded value, built and logged entirely on
  // IO.
  val triple = withContext(Dispatchers.IO) {
    val param = hashMapOf<String, String>()
    param["APPID"] = "100022"
    param["TOKEN"] = token
    // Keys in extra override APPID and TOKEN.
    if (extra != null) param.putAll(extra)
    val request = Fuel.post(url).jsonBody(
      GsonProvider.gson.toJson(param)
    )
    // Any::class.java is passed as the target type, so no specific bean class is requested from
    // the deserializer.
    val deserializer = JsonResponseDeserializer(Any::class.java)
    val responseTriple = withContext(Dispatchers.IO) { request.awaitResponseResult(deserializer) }
    // The decoded result is not needed for logging and is dropped in the destructuring, but it
    // stays in responseTriple.
    val (sent, response, _) = responseTriple
    sent.headers.toString().printIfNotNull("${response.url}[Header]")
    // the token is masked before the request body is logged
    val body = sent.body.toByteArray().toString(Charsets.UTF_8)
    (if (token.isEmpty()) body else body.replace(token, "***")).printIfNotNull("${response.url}[Request]")
    // The raw response bytes are logged as received.
    response.data.toString(Charsets.UTF_8).printIfNotNull("${response.url}[Response]")
    responseTriple
  }
  if (showLoading) currentActivity?.dismissLoadingDialog()
  // The result type stays open, matching the ApiResult<*> signature.
  return ApiResponseHandler.unwrapResponse(triple)
}
