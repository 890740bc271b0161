/*
 * Suspends until the Fuel request finishes, then returns its response together with the
 * deserialized result.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult

suspend fun <T : Any> awaitNoticeResponse(
    request: Request,
    deserializable: Deserializable<T>
) =
    request.awaitResponseResult(deserializable)
