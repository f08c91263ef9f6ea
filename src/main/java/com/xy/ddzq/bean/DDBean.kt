package com.xy.ddzq.bean

/**
 * The backend's answer: code 200 for success, else msg tells why.
 */
class DDBean<T>(val code: Int = 0, val msg: String? = null, val result: T? = null, val imageUrl: String? = null)
