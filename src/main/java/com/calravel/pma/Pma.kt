/*
 * Passes one Parcelable object of launch arguments to activities and fragments under the single
 * key BUNDLE_KEY_LAUNCH_ARGS, and builds explicit intents addressed to a fixed application
 * package. Everything that writes and reads these arguments relies on that one key. Reads go
 * through a version check that uses the typed getParcelable on API 33 and later and the deprecated
 * untyped getter below that.
 */
package com.calravel.pma

import android.app.Activity
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.calravel.commons.extension.android.os.toIntent
import kotlin.reflect.KClass

/**
 * Targets the component by package name and class name rather than by context. When launchArgs is
 * null, no extra is added.
 */
fun pmaIntent(
    componentClass: KClass<out Activity>,
    launchArgs: Parcelable? = null
): Intent =
    Intent().setClassName(
        "com.publicmediaapps.wvia",
        componentClass.java.name
    ).also { i ->
        if (launchArgs != null) {
            i.putExtra(BUNDLE_KEY_LAUNCH_ARGS, launchArgs)
        }
    }

fun Bundle.toPmaIntent(componentClass: KClass<out Activity>): Intent =
    toIntent(
        "com.publicmediaapps.wvia", componentClass.java.name
    )

const val BUNDLE_KEY_LAUNCH_ARGS = "com.publicmediaapps.wvia.LAUNCH_ARGS"

inline fun <reified T : Parcelable> Activity.getLaunchArgs(): T? =
    intent.extras?.getParcelableCompat(BUNDLE_KEY_LAUNCH_ARGS)

/**
 * Throws IllegalStateException when the activity was started without the launch-arguments extra.
 */
inline fun <reified T : Parcelable> Activity.requireLaunchArgs(): T =
    intent.extras?.getParcelableCompat(BUNDLE_KEY_LAUNCH_ARGS)
        ?: error("Activity doesn't have any launching arguments")

/**
 * reified is needed so that T::class.java can be passed to the typed API 33 getter. Below API 33
 * the value is cast to T without a type check.
 */
inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String): T? =
    if (SDK_INT >= TIRAMISU) getParcelable(key, T::class.java)
    else @Suppress("DEPRECATION") getParcelable(key)

fun bundleOfLaunchArgs(data: Parcelable?): Bundle =
    bundleOf(BUNDLE_KEY_LAUNCH_ARGS to data)

fun Fragment.getLaunchArgs(): Parcelable? =
    arguments?.run {
        if (SDK_INT >= TIRAMISU)
            getParcelable(BUNDLE_KEY_LAUNCH_ARGS, Parcelable::class.java)
        else @Suppress("DEPRECATION") getParcelable(BUNDLE_KEY_LAUNCH_ARGS)
    }

fun Fragment.setLaunchArgs(data: Parcelable?) {
    // Replaces the whole arguments bundle, so any other arguments set earlier are dropped.
    arguments = bundleOfLaunchArgs(data)
}
