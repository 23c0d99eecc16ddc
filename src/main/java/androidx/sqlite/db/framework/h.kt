package androidx.sqlite.db.framework

import android.database.sqlite.SQLiteProgram
import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Passes every bind and close straight to the wrapped SQLiteProgram. Parameter indices are
 * 1-based, as SQLiteProgram expects.
 */
open class h(val delegate: SQLiteProgram) :
    SupportSQLiteProgram {

    final override fun bindBlob(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    final override fun bindNull(index: Int) {
        delegate.bindNull(index)
    }

    final override fun bindDouble(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    final override fun bindLong(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    final override fun bindString(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    final override fun clearBindings() {
        delegate.clearBindings()
    }

    /**
     * Closing releases the wrapped program, which can't be bound again afterwards.
     */
    final override fun close() {
        delegate.close()
    }
}
