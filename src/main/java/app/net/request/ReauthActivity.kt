/*
 * Asks the current activity to ensure a logged-in user and returns once ensureLoggedIn does.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.util.currentActivity

/**
 * Does nothing when no activity is current.
 */
internal suspend fun reauthActivity() {
    currentActivity?.let {
        it.ensureLoggedIn()
    }
}
