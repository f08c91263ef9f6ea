package com.xy.wbbase.util

import androidx.lifecycle.MutableLiveData

/**
 * One MutableLiveData per key, shared by whoever sets and observes that key.
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, MutableLiveData<Any>>()

    companion object {
        private val instance = LiveDataBus()
        fun get() = instance
    }

    fun with(key: String): MutableLiveData<Any> = bus.getOrPut(key) { MutableLiveData() }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> = with(key) as MutableLiveData<T>
}
