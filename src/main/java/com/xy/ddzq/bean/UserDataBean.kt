/*
 * Today's step count of the user, which SpUtil keeps as JSON.
 */
package com.xy.ddzq.bean

class UserDataBean {
    class Result(var userTodaySteps: Int = 0)
}
