/*
 * A mutable holder for one database wrapper, which is null until something stores one.
 */
package androidx.sqlite.db.framework

/**
 * Holds the wrapper of the database last opened, so that it is made once per database.
 */
class DBRefHolder {
    var db: FrameworkDatabaseWrapper? = null
}
