package app.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import l.a.a_2
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runtime permissions. granted runs at once when every permission is held. Otherwise the system is
 * asked, after the rationale when the platform says one should be shown (the rationale gets the
 * pending request and goes on with a()). The answer runs granted when all were given, blocked when
 * a refused one may no longer be asked for ("don't ask again"), otherwise denied.
 */
object PermissionHelper {
    private val requests = AtomicInteger()

    fun request(
        activity: FragmentActivity,
        permissions: Array<out String>,
        rationale: (a_2) -> Unit,
        denied: () -> Unit,
        blocked: () -> Unit,
        granted: () -> Unit
    ) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            granted()
            return
        }
        val request = object : a_2 {
            override fun a() = ask(activity, permissions, denied, blocked, granted)
        }
        if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            rationale(request)
        } else {
            request.a()
        }
    }

    /** The same as request: onFailure runs when refused, onDenied when refused for good. */
    fun requestPermissions(
        activity: FragmentActivity,
        vararg permissions: String,
        onRationale: (a_2) -> Unit,
        onFailure: () -> Unit,
        onDenied: () -> Unit,
        granted: () -> Unit
    ) = request(activity, permissions, onRationale, onFailure, onDenied, granted)

    private fun ask(
        activity: FragmentActivity,
        permissions: Array<out String>,
        denied: () -> Unit,
        blocked: () -> Unit,
        granted: () -> Unit
    ) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "app.util.PermissionHelper#${requests.incrementAndGet()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher?.unregister()
            when {
                permissions.all { results[it] == true } -> granted()
                permissions.any { results[it] != true && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> blocked()
                else -> denied()
            }
        }
        ActivityCompat.setPermissionCompatDelegate(PlatformRequest)
        try {
            launcher.launch(arrayOf(*permissions))
        } finally {
            ActivityCompat.setPermissionCompatDelegate(null)
        }
    }

    /**
     * ActivityCompat refuses empty permission names, which the blanked names in this tree are; the
     * platform call takes them. Its answer comes back through ComponentActivity.onRequestPermissionsResult
     * to the activity's result registry.
     */
    private object PlatformRequest : ActivityCompat.PermissionCompatDelegate {
        override fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
            activity.requestPermissions(permissions, requestCode)
            return true
        }

        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) = false
    }
}

/** PermissionHelper.request for this activity. */
fun FragmentActivity.checkPermission(
    vararg permissions: String,
    rationale: (a_2) -> Unit,
    denied: () -> Unit,
    blocked: () -> Unit,
    granted: () -> Unit
) = PermissionHelper.request(this, permissions, rationale, denied, blocked, granted)
