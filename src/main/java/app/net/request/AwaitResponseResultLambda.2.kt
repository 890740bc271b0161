package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult

/**
 * Returns Fuel's (request, response, result) triple.
 */
suspend fun <T : Any> awaitResponseResultLambda(request: Request, deserializable: Deserializable<T>) = request.awaitResponseResult(deserializable)
