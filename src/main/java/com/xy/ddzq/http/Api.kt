package com.xy.ddzq.http

/**
 * The backend's URLs, all on HOST.
 */
object Api {
    // This machine unless pointed elsewhere.
    var HOST = "http://127.0.0.1:8080"
    val USER_MES get() = "$HOST/user/mes"
    val UPLOAD_STEP_NUM get() = "$HOST/step/upload"
    val STEP_TZ_DETAIL get() = "$HOST/step/tz/detail"
    val STEP_TZ_BM get() = "$HOST/step/tz/bm"
    val CS_STEP_TZ_JL get() = "$HOST/step/tz/jl"
    val RULE get() = "$HOST/rule"
}
