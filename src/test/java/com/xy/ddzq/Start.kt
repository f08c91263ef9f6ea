/*
 * Launches MainActivity in Robolectric against the test server and waits until a user is stored.
 * It then prints every non-empty text that is shown and renders the window to target/main.png.
 * NATIVE graphics mode makes draw put real pixels into the bitmap.
 */
package com.xy.ddzq

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xy.ddzq.utils.SpUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The start: runs the app in Robolectric, its host, against the stand-in server, prints the texts
 * the main screen shows and saves it as target/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : ServerTest() {
    /**
     * Collects texts depth first, in child order. A view that isn't shown drops its whole subtree,
     * and leaves that aren't TextViews add nothing.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { SpUtil.get().user != null }
        val root = a.window.decorView
        println("Main screen: " + texts(root).filter { it.isNotEmpty() })
        // The bitmap takes the decor view's laid-out size, which setup() has already measured.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/main.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
