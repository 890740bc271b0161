/*
 * Runs Fuel's awaitResponseResult on the IO dispatcher and returns the request, response and typed
 * result as one triple.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T : Any> Request.awaitNoticeResponse(deserializable: Deserializable<T>): Triple<Request, Response, Result<T, FuelError>> {
    // withContext suspends the caller until the IO work ends, so the main thread is not blocked.
    return withContext(Dispatchers.IO) {
        awaitResponseResult(deserializable)
    }
}
