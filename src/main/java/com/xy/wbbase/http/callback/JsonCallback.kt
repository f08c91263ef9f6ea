package com.xy.wbbase.http.callback

import com.lzy.okgo.model.Response
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * An answer's callback; the body is parsed into T, which the subclass gives as its type argument.
 */
abstract class JsonCallback<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    open fun onStart() {}

    open fun onFinish() {}

    abstract fun onSuccess(response: Response<T>?)
}
