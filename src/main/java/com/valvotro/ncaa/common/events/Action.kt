/*
 * Sealed click and scan events, each carrying its sender and optional Bundle arguments.
 */
package com.valvotro.ncaa.common.events

import android.os.Bundle

sealed class Action {

    class Click(val source: Any, val args: Bundle? = null) : Action()

    class Scan(val source: Any, val args: Bundle? = null) : Action()

}
