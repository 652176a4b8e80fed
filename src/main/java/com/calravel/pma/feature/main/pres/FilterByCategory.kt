/*
 * Keeps only segments whose trimmed categories include the trimmed constraint exactly; a null,
 * empty or blank constraint returns the list unchanged.
 */
package com.calravel.pma.feature.main.pres

import com.calravel.rbm.data.SegmentShortInfo

fun List<SegmentShortInfo>.filterByCategory(
    constraint: CharSequence?
): List<SegmentShortInfo> {
    if (constraint == null) return this
    val text = constraint.trim().takeIf { it.isNotBlank() }?.toString()
    if (text != null) {
        return this.filter {
            text in it.categories.map { cs -> cs.trim().toString() }
        }
    }
    return this
}
