package com.blogspot.quademex.security

// Hides strings by XOR-ing every character with a fixed key
object Camouflage {
    private const val KEY = 0x50

    fun unhideString(str: CharArray): String {
        return buildString {
            for (char in str.indices) {
                append(str[char].code.xor(KEY).toChar())
            }
        }
    }

    /**
     * XOR with the same key undoes itself, so this reverses unhideString one character at a time.
     */
    fun hideChar(c: Int): Char {
        return c.xor(KEY).toChar()
    }
}
