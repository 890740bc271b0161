package app.util

import l.a.a_2

/**
 * The rationale for the location permissions: asks the system again.
 */
object LocationRationale : (a_2) -> Unit {
    override fun invoke(request: a_2) = request.a()
}
