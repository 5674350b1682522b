/*
 * Wraps a one-shot permission request in a cold Observable: each subscription registers a fresh
 * launcher and launches it. On the result it emits one Permission per requested name, then
 * completes.
 */
package app.permission.request

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for permissions through the activity's permission request; on subscribe, emits each
 * permission with whether it was granted, then completes.
 */
class PermissionRequester(private val activity: FragmentActivity) {
    class Permission(val name: String, val granted: Boolean)

    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        /**
         * Registering on the registry directly, with a counter key unique to each request, works
         * after onCreate; unregistering on the result keeps entries from piling up.
         */
        launcher = activity.activityResultRegistry.register(
            "permission_request_" + nextKey.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            for (permission in permissions) {
                // A name missing from the result map counts as denied.
                emitter.onNext(Permission(permission, result[permission] == true))
            }
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val nextKey = AtomicInteger()
    }
}
