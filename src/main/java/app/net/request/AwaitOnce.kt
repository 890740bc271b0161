/*
 * Performs a single suspending Fuel request and deserializes its body.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult

/**
 * Returns Fuel's request, response and result triple rather than throwing on failure.
 */
suspend fun <T : Any> awaitOnce(
    request: Request,
    deserializable: Deserializable<T>
) = request.awaitResponseResult(deserializable)
