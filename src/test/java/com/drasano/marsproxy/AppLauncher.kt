package com.drasano.marsproxy

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start command (outside the default test run; see README): starts the stand-in
 * backend, starts the app from its launcher activity as Android would, lets it run for a few
 * seconds, then prints the activity on screen with its visible texts and writes a PNG of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTest() {

    @Test
    fun start() {
        var top: Activity = launch()
        repeat(50) {
            idle()
            Thread.sleep(20)
            advance(100)
            val next = shadowOf(top).nextStartedActivity
            if (next != null) {
                val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                top = Robolectric.buildActivity(type, next).setup().get()
            }
        }
        val root = top.window.decorView
        println("On screen: ${top.javaClass.name}")
        visibleTexts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("launcher.png", "target/screen.png")).absoluteFile
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to $png")
    }

    private fun visibleTexts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        return emptyList()
    }
}
