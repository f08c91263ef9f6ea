package com.xy.ddzq.bean

class StepTzJlBean {
    // A user's record in one match.
    class Result(
        val matchTitle: String = "",
        val totalBonus: Int = 0,
        val matchNums: Int = 0,
        val higthBonus: Int = 0,
        val higthSteps: Int = 0
    )
}
