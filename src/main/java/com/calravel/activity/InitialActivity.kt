package com.calravel.activity

import com.calravel.app.BaseActivity

/**
 * The launcher screen. A tapped notification opens it with the message's extras.
 */
class InitialActivity : BaseActivity()
