/*
 * Deduplicates reporters by name. removeDuplicate fills a fresh ArrayList through addToList, which
 * hands each reporter to addIfNoDuplicate. That adds a reporter only when hasDuplicate's linear
 * scan finds no stored reporter with an equal name. The scan makes the pass quadratic in the list
 * length, and the input list itself is never modified.
 */
package com.valvotro.ncaa.common.gno

import android.util.Log

private fun addIfNoDuplicate(container: ArrayList<Reporter>, reporter: Reporter): Boolean {
    var addThis = true
    if (hasDuplicate(container, reporter)) addThis = false
    if (addThis) container.add(reporter)
    return addThis
}
private fun addToList(container: ArrayList<Reporter>, reporters: List<Reporter>) {
    for (checkDuplicate in reporters) {
        if (!addIfNoDuplicate(container, checkDuplicate)) {
            // A rejected reporter is only logged, under the tag java.util.ArrayList, which is the
            // container's class.
            Log.d(container::class.java.name,
                "duplicate reporter found " + checkDuplicate.reporterName + ". can't add.")
        }
    }
}

private fun hasDuplicate(container: ArrayList<Reporter>, checkDuplicate: Reporter): Boolean {
    var duplicateFound = false
    for(existing in container) {
        // Two null names count as equal, so only the first nameless reporter survives.
        if(checkDuplicate.reporterName.equals(existing.reporterName)) {
            duplicateFound = true
            break
        }
    }
    return duplicateFound
}

/**
 * Keeps the first Reporter for each reporterName in the original order and drops later ones,
 * ignoring reporterStub. Empty input gives an empty list.
 */
fun List<Reporter>.removeDuplicate(): List<Reporter> {
    val check = ArrayList<Reporter>()
    addToList(check, this)
    return check
}
