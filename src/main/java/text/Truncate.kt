package text

/**
 * The text cut to at most length characters, as card titles show it.
 */
fun String.truncate(length: Int): CharSequence = take(length)
