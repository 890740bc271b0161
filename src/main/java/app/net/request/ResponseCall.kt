/*
 * Suspends until the request completes, then returns the request, the raw response and either the
 * deserialized value or a FuelError.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.result.Result

suspend fun <T : Any> responseCall(request: Request, deserializable: Deserializable<T>): Triple<Request, Response, Result<T, FuelError>> = request.awaitResponseResult(deserializable)
