/*
 * Drives one app launch inside Robolectric outside a normal test run. launch() finds the launcher
 * activity through the package manager, builds and sets it up one or more times while pumping the
 * main looper, then lays the decor view out at a fixed 480x800. It prints the visible view tree
 * through the recursive dump, reports the next activity the screen started and writes a PNG of the
 * drawing. main runs that single test through JUnitCore and turns its outcome into the process
 * exit code.
 */
package com.quadera.shangjia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app the way its host (Robolectric) would: resolves the MAIN/LAUNCHER activity from the
 * manifest, launches it, prints the view tree and the activity it leads to, and saves a PNG.
 * Run: mvn -q test-compile exec:exec@app (the stand-in server must be listening where
 * src/main/res/values/strings_net.xml points; see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun launch() {
        val ctx = InstrumentationRegistry.getInstrumentation().targetContext
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.packageName)
        // first() throws when the manifest declares no launcher activity for this package, so the
        // run stops here rather than later.
        val info = ctx.packageManager.queryIntentActivities(query, 0).first().activityInfo
        println("LAUNCHER activity: ${info.name}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<out Activity>
        // -Dapp.starts=N starts it N times in one process: what a start stores (such as the splash ad) shows on the next
        lateinit var activity: Activity
        // Integer.getInteger falls back to 1 when the property is unset or not a number. Only the
        // last start's activity is kept. With 0 the loop never runs, and reading the lateinit
        // activity then throws.
        repeat(Integer.getInteger("app.starts", 1)) {
            activity = Robolectric.buildActivity(cls, Intent(query).setClassName(ctx, info.name)).setup().get()
            // let the start-up work (timers, requests to the stand-in server) run for a while
            repeat(50) {
                // Each of the 50 rounds advances the main looper clock by 100 ms and sleeps 20 ms
                // of real time so background threads can post back. That is about 5 s of looper
                // time and 1 s of wall time per start.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                Thread.sleep(20)
            }
        }
        val root = activity.window.decorView
        // Fixing the size by hand makes the printed bounds and the bitmap below share the same
        // 480x800 frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        dump(root, 0)
        // nextStartedActivity consumes the recorded intent; nothing prints when the screen started
        // nothing.
        shadowOf(activity).nextStartedActivity?.let { println("leads to: ${it.component?.className}") }
        val bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // Without -Dapp.screenshot the file goes to target/app-screenshot.png, relative to the
        // working directory.
        val out = File(System.getProperty("app.screenshot", "target/app-screenshot.png"))
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} (${out.length()} bytes)")
    }

    private fun dump(v: View, depth: Int) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.visibility != View.VISIBLE) return
        // runCatching covers ids with no resource entry, which then print without a #name.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text +
            " [${v.left},${v.top} ${v.width}x${v.height}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The exit code is 0 only when every test passed; each failure's stack trace is
            // printed first.
            val r = JUnitCore.runClasses(AppHost::class.java)
            r.failures.forEach { println(it.trace) }
            System.exit(if (r.wasSuccessful()) 0 else 1)
        }
    }
}
