/*
 * Starts whatever activity the manifest names as launcher and optionally logs in. It then prints
 * the screen's texts and renders the screen's decor view into a PNG file.
 */
package com.zenbevex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (not a test; the README's start command runs it): the stand-in backend up, the
 * manifest's launcher activity started under Robolectric as the host, the texts its screen shows
 * printed and the screen saved as target/start-screen.png. With -Dusername= and -Dpassword= it
 * logs in on that screen first and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        // The intent is null when the manifest names no launcher activity, so a missing one fails
        // the run here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var screen: Activity = start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        val username = System.getProperty("username")
        if (username != null) {
            screen = logIn(username, System.getProperty("password", ""), screen)
        }
        settle(2000)
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // Native graphics mode makes draw() paint real pixels. The bitmap takes the decor view's
        // laid-out size, and createBitmap rejects a zero width or height.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // PNG is lossless, so the quality argument of 100 has no effect.
        File("target/start-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start-screen.png")
    }
}
