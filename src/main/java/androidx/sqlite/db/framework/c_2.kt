package androidx.sqlite.db.framework

/**
 * Holds the wrapper of the database last opened, so that it is made once per database.
 */
class c_2 {
    var a: b_2? = null
}
