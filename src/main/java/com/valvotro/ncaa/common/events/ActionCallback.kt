/*
 * Receives Action events; a when over the sealed Action can cover both cases exhaustively.
 */
package com.valvotro.ncaa.common.events

interface ActionCallback {

    fun onActionEvent(event: Action)

}
