package com.calravel.pra.common

import com.calravel.App
import com.calravel.R

object AppStrings {
    const val APP_NAME_PLACEHOLDER = "{app_name}"

    /**
     * Puts the app's name in place of its placeholder.
     */
    fun format(text: String): String =
        text.replace(APP_NAME_PLACEHOLDER, App.ctx()!!.getString(R.string.app_name))
}
