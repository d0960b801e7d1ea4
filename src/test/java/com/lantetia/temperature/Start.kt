/*
 * Under Robolectric with native graphics, resolves the launcher activity from the package manager,
 * runs its setup and the main looper, and then walks every window root. The roots are sorted
 * largest first, so the first root sizes the bitmap and smaller windows, such as dialogs, are
 * drawn over it.
 */
package com.lantetia.temperature

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the launcher does (README: `mvn test -Dtest=Start`): the manifest's launcher
 * activity, then prints the texts on the screen and saves a PNG of the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // Runs the work that the activity posted during setup before the windows are read.
        shadowOf(Looper.getMainLooper()).idle()
        val global = WindowManagerGlobal.getInstance()
        val roots = global.viewRootNames.map { global.getRootView(it) }.sortedByDescending { it.width * it.height }
        val screen = Bitmap.createBitmap(roots[0].width, roots[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        roots.forEach { root ->
            printTexts(root)
            canvas.save()
            // Centres each root; an 800-wide dialog on a 1080-wide screen moves right by (1080 -
            // 800) / 2 = 140.
            canvas.translate((screen.width - root.width) / 2f, (screen.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        // Resolved against the working directory of the test run.
        val png = File("target/start.png").absoluteFile
        png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }

    private fun printTexts(view: View) {
        // A view that is not visible hides its children too, so its whole subtree is skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
