/*
 * Offers two suspending wrappers over Fuel's awaitResponseResult. One awaits on the caller's
 * dispatcher, and the other moves the wait to IO. Both return the request, the response and the
 * parsed or failed Result together, leaving error handling to the caller.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 挂起等待 Fuel 请求的响应结果。
 */
suspend fun <T : Any> awaitFuelResponse(
    request: Request,
    deserializable: Deserializable<T>
) = request.awaitResponseResult(deserializable)

suspend fun <T : Any> awaitResponseOnIo(
    request: Request,
    deserializable: Deserializable<T>
): Triple<Request, Response, Result<T, FuelError>> {
    // Runs on IO so callers can invoke it from Main. The Triple keeps the request and raw response
    // for logging beside the parsed result.
    return withContext(Dispatchers.IO) {
        request.awaitResponseResult(deserializable)
    }
}
