/*
 * Posts a notice request. APPID, the stored token and caller params form a JSON body that is sent
 * on Dispatchers.IO and parsed by NoticeDeserializer. The triple is destructured outside the IO
 * block, so header, masked request and response logging run on the caller's context. The dialog is
 * then dismissed and a new Triple goes to unwrapResponse.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.NoticeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postNoticeRequest(
	showLoading: Boolean,
	params: HashMap<String, String>?,
	url: String,
): ApiResult<NoticeBean> {

	if (showLoading) currentActivity?.showLoadingDialog()

	// Logged out, an empty token is sent.
	val token = UserRepository.instance.user.token ?: ""

	val (request, response, ret) = withContext(Dispatchers.IO) {

		val hashMap = HashMap<String, String>()
		// The fixed keys go in first, so caller params with the same names replace them.
		hashMap["APPID"] = "YOUR_APP_ID"
		hashMap["TOKEN"] = token
		params?.also { hashMap.putAll(it) }

		Fuel.post(url)
			.jsonBody(GsonProvider.gson.toJson(hashMap))
			.let { withContext(Dispatchers.IO) { it.awaitResponseResult(NoticeDeserializer()) } }
	}

	request.headers.toString().println("${response.url}[Header]")
	// the request body carries the user token; mask it before logging
	val requestBody = String(request.body.toByteArray(), Charsets.UTF_8)
	// An empty token is not masked, because replacing "" would insert "***" between every
	// character.
	(if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println("${response.url}[Request]")
	String(response.data, Charsets.UTF_8).println("${response.url}[Response]")

	// The dialog is closed only once the response has been logged.
	if (showLoading) currentActivity?.dismissLoadingDialog()

	// The three parts are repacked into a Triple because the destructuring above kept no reference
	// to the original. The order request, response, result must match what unwrapResponse takes.
	return ApiResponseHandler.unwrapResponse(Triple(request, response, ret))
}
