package com.xy.ddzq.bean

class StepTzBean {
    // One step match; signUp is 1 once this user has signed up.
    class Result(
        val id: String = "",
        val matchTitle: String = "",
        val matchStartTime: String = "",
        val matchNumber: String = "",
        val matchJackpotGold: Int = 0,
        val matchSignNumber: Int = 0,
        val matchSteps: Int = 0,
        val matchMinBonus: Int = 0,
        val matchSignGold: Int = 0,
        private val signUp: Int = 0
    ) {
        fun isSignUp() = signUp
    }
}
