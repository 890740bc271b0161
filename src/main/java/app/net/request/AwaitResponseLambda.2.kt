package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult

/**
 * Suspends until Fuel finishes and returns its request, response and result triple.
 */
suspend fun <T : Any> awaitResponseLambda(
    request: Request,
    deserializable: Deserializable<T>
) = request.awaitResponseResult(deserializable)
