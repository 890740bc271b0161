package app.util

import l.a.a_2

/**
 * The rationale for the update's storage permissions: asks the system again.
 */
object PermissionRationale : (a_2) -> Unit {
    override fun invoke(request: a_2) = request.a()
}
