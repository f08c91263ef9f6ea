// Stand-in for OkGo's Response, which no registry here serves: only the members the app calls.
package com.lzy.okgo.model

class Response<T>(private val body: T?) {
    fun body(): T? = body
}
