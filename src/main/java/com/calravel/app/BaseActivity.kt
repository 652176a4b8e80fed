/*
 * Locks each subclassing screen to portrait in onCreate unless it overrides isAllowedToRotate to
 * return true; otherwise the requested orientation is left untouched.
 */
package com.calravel.app

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle

open class BaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isAllowedToRotate()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Screens stay in portrait unless they allow rotation.
     */
    protected open fun isAllowedToRotate(): Boolean = false
}
