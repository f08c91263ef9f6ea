package com.xy.wbbase.base

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Sets layoutId() as the content, then runs initView() and initData().
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initView()
        initData()
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    // Dark status bar text and icons when black is true.
    fun statusBarTextIsBlack(black: Boolean) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = black
    }

    // Gives view the status bar's height, so what follows it starts below the bar.
    fun setTopStatus(view: View) {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) {
            view.layoutParams.height = resources.getDimensionPixelSize(id)
        }
    }
}
