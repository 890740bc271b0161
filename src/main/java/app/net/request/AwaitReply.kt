/*
 * Awaits a Fuel request on the caller's own dispatcher, with no switch to IO, and hands back
 * Fuel's triple of request, response and result.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.result.Result

/**
 * Suspends until the reply arrives and returns request, response and result without inspecting
 * them.
 */
suspend fun <T : Any> awaitReply(
        request: Request,
        deserializable: Deserializable<T>,
): Triple<Request, Response, Result<T, FuelError>> {
    // A failed request comes back as a failure Result inside the triple rather than as a thrown
    // exception.
    return request.awaitResponseResult(deserializable)
}
