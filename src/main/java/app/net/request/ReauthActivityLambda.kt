package app.net.request

import app.auth.ensureLoggedIn
import app.util.UiUtils

/**
 * Does nothing when no activity is current.
 */
internal suspend fun reauthActivity() {
    UiUtils.currentActivity()?.let {
        ensureLoggedIn(it)
    }
}
