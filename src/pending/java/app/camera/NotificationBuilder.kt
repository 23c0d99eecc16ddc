package app.camera

import android.app.Notification
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.core.graphics.drawable.IconCompat
import androidx.emoji2.text.flatbuffer.b_2
import androidx.emoji2.text.j_2
import androidx.emoji2.text.s_2
import androidx.emoji2.text.v_2
import androidx.fragment.app.a0_2
import app.collection.MergedCollection
import app.dispatch.TaskDispatcher
import app.handler.ChannelHandler
import app.holder.SnackbarHolder
import app.icon.IconConverter
import app.listener.GlobalDataListener
import app.notification.ActionApi
import app.notification.AuthenticationApi
import app.notification.ChannelApi
import app.notification.ContextualApi
import app.notification.IconApi
import app.notification.NotificationAction
import app.notification.NotificationData
import app.notification.PresentationApi
import app.notification.ReplyApi
import app.notification.SemanticActionApi
import app.result.ActivityResultHandler
import com.valvotro.brilanex.BrilanexScannerActivity
import com.google.android.material.snackbar.Snackbar
import com.brilanex.app_sdk.data.GlobalData
import java.io.Closeable
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashSet
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.channels.c_2
import me.vallator.permissions.LifecycleOwnerWrapper
import me.vallator.permissions.PermissionRequest
import me.vallator.permissions.PermissionsRequest
import ui.feedback.FragmentClickListener
import ui.feedback.SnackbarDismissCallback
import ui.feedback.ViewLabel

/**
 * The four fields hold different kinds of object depending on which constructor ran, so every cast
 * below assumes the matching constructor was used.
 */
class NotificationBuilder
{
    @JvmField
    val context: Any?
    @JvmField
    var firstPermission: Any? = null
    @JvmField
    var permissions: Any? = null
    @JvmField
    var secondPermission: Any? = null

    constructor() {
        context = GlobalData.getInstance()
        firstPermission = NotificationBuilder::class.java.name
        permissions = GlobalDataListener(this)
    }

    // Expects permissions to hold a PermissionRequest and secondPermission a ViewLabel, otherwise
    // the casts throw ClassCastException.
    fun showRationale(request: PermissionsRequest) {

        Log.d("PermissionsHelper", "showRationale")

        val permissionRequest = permissions as PermissionRequest
        val label = secondPermission as ViewLabel

        val onAction = j_2(this, 8, permissionRequest, request)
        val onDismiss = TaskDispatcher(10, this, permissionRequest)

        // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or it is dismissed.
        val snackbar = Snackbar.make(label.view, 2131886419, Snackbar.LENGTH_INDEFINITE)

        snackbar.setAction(label.actionText, FragmentClickListener(onAction, 0))
        snackbar.addCallback(SnackbarDismissCallback(onDismiss))

        permissionRequest.snackbarHolder = SnackbarHolder(snackbar, 1)
        snackbar.show()
    }

    // Returns true when the permission was already seen before
    fun markPermission(permission: String): Boolean{

        // The first two distinct permissions live in plain fields and the set is only built for a
        // third, so "a", "b", "a" returns false, false, true without allocating.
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

        // Reached only with two fields filled and a new name, so the set is seeded with both
        // before the lookup; "c" after "a", "b" gives {a, b, c} and false.
        if(permissions as HashSet<String>? == null){

            val set = HashSet<String>(16)
            permissions = set

            set.add(firstPermission as String)
            (permissions as HashSet<String>).add(secondPermission as String)
        }

        // HashSet.add returns false for a duplicate, so the negation reports "seen before".
        return !(permissions as HashSet<String>).add(element = permission)
    }

    constructor(closeable: Closeable?) {
        context = closeable
    }

    constructor(activity: BrilanexScannerActivity) {
        val wrapper = LifecycleOwnerWrapper(activity)
        context = wrapper
        // AndroidX requires result launchers to be registered before the activity reaches STARTED,
        // so this constructor must run during activity setup.
        firstPermission = activity.registerForActivityResult(a0_2(3), ActivityResultHandler(this, 17))
    }

    constructor(data: NotificationData) {

        // permissions starts as an empty Bundle that gets a copy of the extras and the car
        // extension copy.
        ArrayList<Any>()
        permissions = Bundle()
        secondPermission = data
        context = data.context

        // From API 26 the builder is tied to data.channelId.
        if (Build.VERSION.SDK_INT >= 26) {
            firstPermission = ChannelApi.createBuilder(context as Context, data.channelId)
        } else {
            firstPermission = Notification.Builder(data.context)
        }
        val notification = data.notification
        val builder = firstPermission as Notification.Builder

        builder.setWhen(notification.`when`)
            .setSmallIcon(notification.icon, notification.iconLevel)
            .setContent(notification.contentView)
            .setTicker(notification.tickerText, null)
            .setVibrate(notification.vibrate)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing(notification.flags and Notification.FLAG_ONGOING_EVENT !=0)
            .setOnlyAlertOnce(notification.flags and Notification.FLAG_ONLY_ALERT_ONCE !=0)
            .setAutoCancel(
                notification.flags and Notification.FLAG_AUTO_CANCEL !=0
            )
            .setDefaults(notification.defaults)
            .setContentTitle(data.contentTitle)
            .setContentText(data.contentText)
            .setContentInfo(null)
            .setContentIntent(data.contentIntent)
            .setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(null,notification.flags and Notification.FLAG_HIGH_PRIORITY !=0)
            .setNumber(data.number)
            .setProgress(0, 0, false)

        val largeIcon = data.largeIcon
        IconApi.setLargeIcon(builder, if (largeIcon == null) null else
            IconConverter.toIcon(largeIcon, context as Context))

        builder.setSubText(null)
            .setUsesChronometer(false)
            .setPriority(data.priority)

        // A missing icon is built from iconResId and written back onto the action, so later passes
        // reuse it; id 0 leaves it null.
        for (action in data.actions as ArrayList<NotificationAction>) {

            if (action.icon == null) {
                val iconResId = action.iconResId
                if (iconResId != 0) {action.icon = IconCompat.b(iconResId)}
            }

            val icon = action.icon
            val actionBuilder = IconApi.createActionBuilder(
                if (icon != null) IconConverter.toIcon(icon, null) else null, action.title, action.actionIntent)

            val extras = action.extras
            val bundle = if (extras != null) Bundle(extras) else Bundle()
            val allowGeneratedReplies = action.allowGeneratedReplies
                bundle.putBoolean(
                "android.support.allowGeneratedReplies", allowGeneratedReplies)
            ReplyApi.setAllowGeneratedReplies(actionBuilder, allowGeneratedReplies)
            // The semantic action is always 0, both in the extras and, from API 28, on the
            // builder.
            bundle.putInt("android.support.action.semanticAction", 0)
            if (Build.VERSION.SDK_INT >= 28) {SemanticActionApi.setSemanticAction(actionBuilder, 0)
            }
            if (Build.VERSION.SDK_INT >= 29) {
                ContextualApi.setContextual(actionBuilder, false)
            }
            if (Build.VERSION.SDK_INT >= 31) {
                AuthenticationApi.setAuthenticationRequired(actionBuilder, false)
            }
            bundle.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface)
            ActionApi.addExtras(actionBuilder, bundle)
            ActionApi.addAction(builder, ActionApi.build(actionBuilder))
        }

        // Copied before the car extensions below are added to data.extras.
        data.extras?.let {(permissions as Bundle).putAll(it)}

        builder.setShowWhen(data.showWhen)
        ActionApi.setLocalOnly(builder, data.localOnly)
        ActionApi.setGroup(builder, null)
        ActionApi.setSortKey(builder, null)
        ActionApi.setGroupSummary(builder, false)
        PresentationApi.setCategory(builder, null)
        PresentationApi.setColor(builder, data.color)
        PresentationApi.setVisibility(builder, data.visibility)
        PresentationApi.setPublicVersion(builder, null)
        PresentationApi.setSound(builder, notification.sound, notification.audioAttributes)

        var people = data.people
        val persons = data.persons

        // Below API 28 persons are merged into people as strings, persons first; only a null or
        // empty persons list gets past the conversion.
        if (Build.VERSION.SDK_INT < 28) {
            val list: ArrayList<String>?
            if (persons == null) {
                list = null
            } else {
                list = ArrayList<String>(persons.size)
                val iterator = persons.iterator()
                // Any entry in the list fails the conversion
                if (iterator.hasNext()) {
                    iterator.next()!!
                    throw ClassCastException()
                }
            }
            if (list != null) {
                if (people == null) {
                    people = list
                } else {
                    val merged = MergedCollection<String>(people.size + list.size)
                    merged.addAll(list)
                    merged.addAll(people)
                    people = ArrayList(merged)
                }
            }
        }

        if (people != null && !people.isEmpty()) {
            for (person in people) {
                PresentationApi.addPerson(builder, person)
            }
        }

        (data.invisibleActions.let {
            if (it.size > 0) {
                if (data.extras == null) {
                    data.extras = Bundle()
                }
                var carExtensions = data.extras!!.getBundle("android.car.EXTENSIONS")
                if (carExtensions == null) {
                    carExtensions = Bundle()
                }

                // Copied before invisible_actions is added so the copy keeps the other keys the
                // original had at that point.
                val carExtensionsCopy =
                    Bundle(carExtensions)
                val actionsBundle = Bundle()

                for (i in 0 until it.size) {
                    val key = Integer.toString(i)
                    val action = it[i] as NotificationAction
                    val actionBundle = Bundle()
                    if (action.icon == null) {
                        val iconResId = action.iconResId
                        if (iconResId != 0) {
                            action.icon = IconCompat.b(iconResId)
                        }
                    }
                    val icon = action.icon
                    actionBundle.putInt("icon", if (icon != null) icon.c() else 0)
                    actionBundle.putCharSequence("title", action.title)
                    actionBundle.putParcelable("actionIntent", action.actionIntent)
                    val extras = action.extras
                    val actionExtras =
                        if (extras != null) Bundle(extras) else Bundle()
                    actionExtras.putBoolean(
                        "android.support.allowGeneratedReplies",
                        action.allowGeneratedReplies
                    )
                    actionBundle.putBundle("extras", actionExtras)
                    actionBundle.putParcelableArray("remoteInputs", null)
                    actionBundle.putBoolean("showsUserInterface", action.showsUserInterface)
                    actionBundle.putInt("semanticAction", 0)
                    actionsBundle.putBundle(key, actionBundle)
                }
                carExtensions.putBundle("invisible_actions", actionsBundle)
                carExtensionsCopy.putBundle("invisible_actions", actionsBundle)
                if (data.extras == null) {
                    data.extras = Bundle()
                }
                data.extras!!.putBundle("android.car.EXTENSIONS", carExtensions)
                (permissions as Bundle).putBundle("android.car.EXTENSIONS", carExtensionsCopy)
            }
        })
        // Must follow the car extension step, or those entries are missing from the built
        // notification.
        builder.setExtras(data.extras)
        ReplyApi.setRemoteInputHistory(builder, null)
        if (Build.VERSION.SDK_INT >= 26) {
            ChannelApi.setBadgeIconType(builder, 0)
            ChannelApi.setSettingsText(builder, null)
            ChannelApi.setShortcutId(builder, null)
            ChannelApi.setTimeoutAfter(builder, 0L)
            ChannelApi.setGroupAlertBehavior(builder, 0)
            // With a channel, sound, lights, vibration and defaults come from the channel, so the
            // per-notification values are cleared.
            if (!TextUtils.isEmpty(data.channelId)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
            }
        }
        // On API 28 and above persons must be non-null and empty, otherwise construction throws.
        if (Build.VERSION.SDK_INT >= 28) {
            val iterator = persons!!.iterator()
            if (iterator.hasNext()) {
                iterator.next()!!
                throw ClassCastException()
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            ContextualApi.setAllowSystemGeneratedContextualActions(builder, data.allowSystemGeneratedContextualActions)
            ContextualApi.setBubbleMetadata(builder, null)
        }
    }

    constructor(
        typeface: Typeface,
        metadataList: b_2
    )
    {
        this.permissions = typeface
        this.context = metadataList
        // A zero offset from a(6) means the field is absent, giving an empty metadata vector.
        this.secondPermission = s_2(1024)

        // Length of the metadata vector
        val vectorOffset = metadataList.a(6)
        val size: Int
        if (vectorOffset != 0) {
            val position = vectorOffset + metadataList.c
            // The stored int is relative to position; the vector's first int is its element count.
            val vectorStart = (metadataList.f as ByteBuffer).getInt(position) + position
            size = (metadataList.f as ByteBuffer).getInt(vectorStart)
        }
        else {
            size = 0
        }
        // Each code point can need a surrogate pair, so entry i is written at 2 * i; 3 entries
        // give 6 chars.
        firstPermission = CharArray(size * 2)

        val limit: Int
        val offset = metadataList.a(6)
        if (offset != 0) {
            val position = offset + metadataList.c
            val vectorStart = (metadataList.f as ByteBuffer).getInt(position) + position
            limit = (metadataList.f as ByteBuffer).getInt(vectorStart)
        } else
            limit = 0

        for (index in 0 until limit) {
            val rasterizer = v_2(this, index)
            val item = rasterizer.c()

            val fieldOffset = item.a(4)
            // A missing field 4 yields code point 0.
            val codePoint = if (fieldOffset != 0) {
                (item.f as ByteBuffer).getInt(fieldOffset + item.c)
            }
            else
                0

            Character.toChars(codePoint, firstPermission as CharArray, index * 2)

            // Each entry must have a length of at least 1; it is stored in secondPermission over 0
            // to length - 1.
            android.support.v4.media.session.a_2.d(rasterizer.b() > 0, "invalid metadata codepoint length")

            val end = rasterizer.b() - 1
            (secondPermission as s_2).a(
                rasterizer, 0, end)
        }
    }

    constructor(
        channel: c_2,
        firstHandler: ChannelHandler,
        secondHandler: ChannelHandler,
        thirdHandler: ChannelHandler
    ) {
        this.context = channel
        // The first two handlers must be FunctionReferenceImpl instances or the cast throws; the
        // third is stored as is.
        firstPermission = firstHandler as FunctionReferenceImpl
        secondPermission = secondHandler as FunctionReferenceImpl
        this.permissions = thirdHandler
    }
}
