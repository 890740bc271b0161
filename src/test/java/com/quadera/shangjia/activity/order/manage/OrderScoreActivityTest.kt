/*
 * Drives the order scoring screen end to end. A finished order is scored through its two rating
 * bars and a remark, and the screen then finishes into the result screen. The saved comment is
 * read back through the review screen, using the comment id that the order detail carries after
 * scoring. The sure button stays disabled until both bars hold a rating.
 */
package com.quadera.shangjia.activity.order.manage

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderScoreActivityTest : OrdersTest() {

    /** Sets the stars as a tap does: the bar's touch listener checks the rating it holds. */
    private fun RatingBar.rate(stars: Float) {
        rating = stars
        // A cancel event at 0,0 gives the bar's touch listener a touch without dragging the
        // rating, so the listener reads the stars set on the line above.
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
    }

    @Test
    fun scoreTheRiderAndServiceThenViewTheScore() {
        // A paid order that has gone through all four rider steps, so the screen scores a
        // delivered order.
        val code = finishedOrder()
        val screen = open<OrderScoreActivity>("orderCode" to code, "riderName" to "王师傅").get()
        val sure = screen.findViewById<View>(R.id.UI_Sure)
        assertFalse(sure.isEnabled)
        screen.findViewById<RatingBar>(R.id.UI_HelperScore).rate(5f)
        assertFalse(sure.isEnabled) // both ratings are needed
        screen.findViewById<RatingBar>(R.id.UI_ServiceScore).rate(4f)
        screen.findViewById<EditText>(R.id.UI_RemarkContent).setText("送得很快")
        assertTrue(sure.isEnabled)
        sure.performClick()
        // The submit is asynchronous; the started activity is checked only once the screen is
        // finishing.
        waitUntil { screen.isFinishing }
        assertEquals(OrderScoreReultActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // The comment id is read from the order detail after the submit, so it belongs to the
        // score sent above.
        val commentId = call { ServerApi.getOrderDetail(code, false) }.data!!.info.commentId
        val review = open<ReviewOrderScoreActivity>("comment_id" to commentId, "riderName" to "王师傅").get()
        review.window.decorView.waitText(R.id.UI_Content, "送得很快")
        assertEquals(5f, review.findViewById<RatingBar>(R.id.UI_HelperScore).rating)
        assertEquals(4f, review.findViewById<RatingBar>(R.id.UI_ServiceScore).rating)
    }
}
