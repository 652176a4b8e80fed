package com.calravel.rbm.impl

object TimeUtils {
    /**
     * n seconds in milliseconds.
     */
    fun seconds(n: Int): Long = n * 1000L
}
