/*
 * Triggers login again through the current activity.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.util.currentActivity

/**
 * Yields null without any login attempt when currentActivity is null.
 */
suspend fun relogin() = currentActivity?.ensureLoggedIn()
