package androidx.sqlite.db.framework

import android.database.sqlite.SQLiteProgram

/**
 * Passes every bind and close straight to the wrapped SQLiteProgram. Parameter indices are
 * 1-based, as SQLiteProgram expects.
 */
open class h(val delegate: SQLiteProgram) :
    e0.d_2 {

    final override fun A(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    final override fun N(index: Int) {
        delegate.bindNull(index)
    }

    final override fun p(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    final override fun t(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    final override fun l(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    /**
     * Closing releases the wrapped program, which can't be bound again afterwards.
     */
    final override fun close() {
        delegate.close()
    }
}
