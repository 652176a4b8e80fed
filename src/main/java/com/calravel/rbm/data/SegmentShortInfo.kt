/*
 * Holds a segment's category labels as given, without trimming.
 */
package com.calravel.rbm.data

data class SegmentShortInfo(val categories: List<CharSequence>)
