/*
 * Tests of applying for after-sales on a finished order: choose a type in a dialog, write a
 * remark, add a camera photo, commit, and see the result on the review screen. No camera runs. The
 * test writes an image into the activity's photoFile and sends the capture result back, so only
 * the activity's own handling of that file is exercised. Native graphics mode lets real JPEG bytes
 * decode. FileProvider's static root cache is cleared before each test because each test gets new
 * folders.
 */
package com.quadera.shangjia.activity.order.manage

import android.app.Activity
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Photos are decoded for real (the camera file is shown in the grid). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ApplyAfterSalesActivityTest : OrdersTest() {

    /** FileProvider keeps the folders of the first test that asks it for the whole JVM; each test has folders of its own. */
    @Before
    fun forgetFileRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    @Test
    fun applyWithAPhotoThenViewTheAfterSales() {
        val code = finishedOrder()
        val screen = open<ApplyAfterSalesActivity>("orderCode" to code).get()
        screen.findViewById<View>(R.id.UI_Type).performClick()
        // The type dialog is located by a view it contains; the freight option is the type that
        // the review screen later shows as 退运费.
        latestDialog(R.id.UI_ServiceFreight).findViewById<View>(R.id.UI_ServiceFreight).performClick()
        screen.findViewById<EditText>(R.id.UI_RemarkContent).setText("物品损坏")

        // the add cell opens the camera; the camera writes its photo where it was asked to
        val photos = screen.findViewById<RecyclerView>(R.id.UI_PhotoRv)
        // At first only the add cell is in the grid.
        waitUntil { photos.childCount == 1 }
        photos.getChildAt(0).performClick()
        // The capture intent is recorded, not run, and the photo file it points at is filled
        // below.
        val capture = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // A 40 by 30 JPEG is written where the capture was told to save, as a camera would.
        screen.photoFile!!.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // After the result there is one stored photo and two cells: the photo plus the add cell.
        waitUntil { screen.photoFiles.size == 1 && photos.adapter!!.itemCount == 2 }

        screen.findViewById<View>(R.id.UI_Commit).performClick()
        waitUntil { screen.isFinishing }
        // Committing finishes the screen and starts the next one with the same order code.
        assertEquals(code, shadowOf(screen).nextStartedActivity.getStringExtra("orderCode"))

        val review = open<ReviewAfterSalesActivity>("orderCode" to code).get()
        review.window.decorView.waitText(R.id.UI_ServiceType, "退运费")
        // The review screen loads the type and the one uploaded photo from the server.
        waitUntil { review.findViewById<RecyclerView>(R.id.UI_PhotoRv).adapter?.itemCount == 1 }
    }

    @Test
    fun aTypeIsNeededFirst() {
        val screen = open<ApplyAfterSalesActivity>("orderCode" to finishedOrder()).get()
        screen.findViewById<EditText>(R.id.UI_RemarkContent).setText("物品损坏")
        screen.findViewById<View>(R.id.UI_Commit).performClick()
        // A remark alone is not enough; commit stops at the "please choose an after-sales type"
        // toast.
        assertEquals("请选择售后类型", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLargeCameraFileThatIsNoImageIsKeptAsItIs() {
        val screen = open<ApplyAfterSalesActivity>("orderCode" to finishedOrder()).get()
        val photos = screen.findViewById<RecyclerView>(R.id.UI_PhotoRv)
        waitUntil { photos.childCount == 1 }
        photos.getChildAt(0).performClick()
        val capture = shadowOf(screen).nextStartedActivityForResult
        // 600,000 bytes of the value 1 cannot decode as an image.
        screen.photoFile!!.writeBytes(ByteArray(600_000) { 1 })
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null)
        waitUntil { screen.photoFiles.size == 1 }
        // The file is therefore stored at its exact length rather than recompressed.
        assertEquals(600_000L, screen.photoFiles[0].length())
    }
}
