/*
 * Two thin wrappers that suspend on a Fuel request and return its request, response and result
 * triple. One is an extension on Request, and the other takes the request as an argument.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.ResponseResultOf
import com.github.kittinunf.fuel.core.awaitResponseResult

/**
 * Delegates to Fuel's awaitResponseResult. Failures come back inside the Result rather than being
 * thrown.
 */
suspend inline fun <T : Any> Request.awaitResponse(
        deserializable: Deserializable<T>
): ResponseResultOf<T> {
    return awaitResponseResult(deserializable)
}

/**
 * Suspends until Fuel finishes and returns its request, response and result triple.
 */
suspend fun <T : Any> awaitTriple(
    request: Request,
    deserializable: Deserializable<T>
) = request.awaitResponseResult(deserializable)
