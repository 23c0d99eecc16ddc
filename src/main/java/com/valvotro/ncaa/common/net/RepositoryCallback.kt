/*
 * Single-method listener whose onDataReady takes no arguments and returns nothing.
 */
package com.valvotro.ncaa.common.net

interface RepositoryCallback {
    fun onDataReady()
}
