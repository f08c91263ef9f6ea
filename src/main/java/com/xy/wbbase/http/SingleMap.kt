package com.xy.wbbase.http

/**
 * A request's parameters, one value per name; get() gives a new map for each request.
 */
object SingleMap {
    fun get() = HashMap<String, String>()
}
