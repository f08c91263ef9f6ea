package com.xy.wbbase

import android.app.Application

/**
 * Base of the apps' Application classes.
 */
open class BaseApp : Application()
