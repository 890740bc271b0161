package app.net.request

import app.auth.ensureLoggedIn
import app.util.UiUtils

/**
 * Yields null without any login attempt when no activity is current.
 */
suspend fun relogin() = UiUtils.getCurrentActivity()?.ensureLoggedIn()
