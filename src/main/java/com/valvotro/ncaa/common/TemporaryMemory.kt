package com.valvotro.ncaa.common

import java.util.HashMap

/**
* Used for storing objects during a process lifetime
*/
object TemporaryMemory {
    /**
     * Entries last only until the process ends; values need casting when read.
     */
    val ram = HashMap<String, Any>()
}
