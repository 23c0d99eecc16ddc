package androidx.sqlite.db.framework

import android.content.Context

import androidx.room.v_2

/**
 * Opens the database lazily; the underlying helper is built on the first call to c().
 */
class FrameworkSQLiteOpenHelper(
    val context: Context,
    val d: String?,
    val callback: v_2,
    val f: Boolean
) : e0.c_2 {

    var i: Boolean = false

    // The underlying helper is only created on first use
    val lazyDelegate: Lazy<f_2> = lazy { f_2(context, d, callback, f) }

    fun c(): e0.a_2 {
        return lazyDelegate.value.c(true)
    }

    /**
     * Closes only a helper that already exists, so closing never creates one.
     */
    override fun close() {
        if (lazyDelegate.isInitialized()) {
            lazyDelegate.value.close()
        }
    }
}
