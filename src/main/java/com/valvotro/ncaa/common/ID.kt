/*
 * Holds an identifier that is either a whole number or text.
 */
package com.valvotro.ncaa.common

import kotlinx.serialization.Serializable

@Serializable
sealed class ID: java.io.Serializable {
    class IntegerValue(val value: Long): ID()
    class StringValue(val value: String): ID()
}
