/*
 * Builds namespaced intent action and extra names by appending "." and a given name to a fixed
 * prefix.
 */
package com.calravel.pma

object Keys {

    const val INTENT_ACTION: String = "com.publicmediaapps.wvia.intent.action"
    const val INTENT_EXTRA: String = "com.publicmediaapps.wvia.intent.extra"

    fun action(name: String): String {
        return "$INTENT_ACTION.$name"
    }

    fun extra(name: String): String {
        return "$INTENT_EXTRA.$name"
    }
}
