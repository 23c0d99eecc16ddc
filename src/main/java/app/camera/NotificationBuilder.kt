/*
 * Holds four loosely typed fields whose roles depend on which constructor built the object: global
 * data with a listener, a closeable, a lifecycle wrapper with a registered permissions launcher,
 * or a channel with three handlers. showRationale reads the launcher, a permission request and a
 * view label from those fields to show an indefinite snackbar whose action launches the request.
 * markPermission reuses the same fields as two inline string slots and switches to a hash set from
 * the third distinct permission. Each method casts the fields to the types it expects, so callers
 * must have filled them accordingly.
 */
package app.camera

import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import app.listener.GlobalDataListener
import app.result.ActivityResultHandler
import com.valvotro.brilanex.BrilanexScannerActivity
import com.google.android.material.snackbar.Snackbar
import com.brilanex.app_sdk.R
import com.brilanex.app_sdk.data.GlobalData
import java.io.Closeable
import java.util.HashSet
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.channels.Channel
import me.vallator.permissions.LifecycleOwnerWrapper
import me.vallator.permissions.PermissionRequest
import me.vallator.permissions.PermissionsContract
import me.vallator.permissions.PermissionsRequest
import ui.SnackbarHolder
import ui.feedback.FragmentClickListener
import ui.feedback.SnackbarDismissCallback
import ui.feedback.ViewLabel

class NotificationBuilder
{
    // Set exactly once by whichever constructor runs.
    @JvmField
    val context: Any?
    @JvmField
    var firstPermission: Any? = null
    // Holds a listener, the PermissionRequest read by showRationale, the set built by
    // markPermission, or the third handler.
    @JvmField
    var permissions: Any? = null
    // Holds the ViewLabel read by showRationale, the second slot of markPermission, or the second
    // handler.
    @JvmField
    var secondPermission: Any? = null

    constructor() {
        context = GlobalData.getInstance()
        // Because this is a String, markPermission treats the class name as an already seen
        // permission.
        firstPermission = NotificationBuilder::class.java.name
        permissions = GlobalDataListener(this)
    }

    fun showRationale(request: PermissionsRequest) {

        Log.d("PermissionsHelper", "showRationale")

        val permissionRequest = permissions as PermissionRequest
        val label = secondPermission as ViewLabel

        // The action launches the request; swiping the snackbar away drops the request.
        val onAction = actions.Action {
            permissionRequest.snackbarHolder = null
            @Suppress("UNCHECKED_CAST")
            (firstPermission as ActivityResultLauncher<PermissionsRequest>).launch(request)
        }
        val onDismiss = actions.Action {
            permissionRequest.snackbarHolder = null
            // The identity check clears the field only if it still holds this request, so a
            // request stored later is kept.
            if (permissions === permissionRequest) permissions = null
        }

        val snackbar = Snackbar.make(label.view, R.string.permissions_rationale, Snackbar.LENGTH_INDEFINITE)

        snackbar.setAction(label.textId, FragmentClickListener(onAction, 0))
        snackbar.addCallback(SnackbarDismissCallback(onDismiss))

        // The holder is cleared again by either the action or the dismiss callback.
        permissionRequest.snackbarHolder = SnackbarHolder(snackbar, 1)
        snackbar.show()
    }

    // Returns true when the permission was already seen before
    fun markPermission(permission: String): Boolean{

        val first = firstPermission as String?
        if(first == null){
            firstPermission = permission
            return false
        }
        else
        if (permission == first) return true

        val second = secondPermission as String?
        if(second == null){
            secondPermission = permission
            return false
        }
        else
        if (permission == second) return true

        // Example: marking "a" and "b" fills both slots and returns false; "c" builds the set {a,
        // b} and returns false; "c" again returns true.
        if(permissions as HashSet<String>? == null){

            val set = HashSet<String>(16)
            permissions = set

            set.add(firstPermission as String)
            (permissions as HashSet<String>).add(secondPermission as String)
        }

        // HashSet.add returns false for an element already present, so the negation reports it as
        // seen.
        return !(permissions as HashSet<String>).add(element = permission)
    }

    constructor(closeable: Closeable?) {
        // Only context is set; the other fields stay null.
        context = closeable
    }

    constructor(activity: BrilanexScannerActivity) {
        val wrapper = LifecycleOwnerWrapper(activity)
        context = wrapper
        // Android requires registerForActivityResult before the activity starts; the launcher
        // later drives showRationale.
        firstPermission = activity.registerForActivityResult(PermissionsContract(), ActivityResultHandler(this, 17))
    }

    // The channel's own class is internal to the coroutines library; its public Channel type stands
    // for it here.
    constructor(
        channel: Channel<*>,
        firstHandler: Function3<*, *, *, *>,
        secondHandler: Function3<*, *, *, *>,
        thirdHandler: Function3<*, *, *, *>
    ) {
        this.context = channel
        // These casts require the first two handlers to be function references.
        firstPermission = firstHandler as FunctionReferenceImpl
        secondPermission = secondHandler as FunctionReferenceImpl
        this.permissions = thirdHandler
    }
}
