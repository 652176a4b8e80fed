/*
 * Copies a bundle's extras into an explicit intent for the named component.
 */
package com.calravel.commons.extension.android.os

import android.content.Intent
import android.os.Bundle

fun Bundle.toIntent(packageName: String, className: String): Intent =
    Intent().setClassName(packageName, className).putExtras(this)
