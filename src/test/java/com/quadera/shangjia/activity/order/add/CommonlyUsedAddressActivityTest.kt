/*
 * Robolectric tests of the saved-address picker. Before each test the store signs in through the
 * server API and the screen opens. The setup then waits until the content and the first row exist,
 * because both load asynchronously. A tap on that row must finish the screen with RESULT_OK and
 * the row's address under "addressData". A long press must open a confirm dialog whose right
 * button deletes the address on the server as well as from the list. A real held touch must raise
 * that dialog without picking the row.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.bean.AddressResultBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommonlyUsedAddressActivityTest : StandInServerTest() {
    private lateinit var screen: CommonlyUsedAddressActivity
    private lateinit var list: RecyclerView

    @Before
    fun open() {
        // The login is saved before the activity is built, so the screen's first load runs signed
        // in.
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        screen = Robolectric.buildActivity(CommonlyUsedAddressActivity::class.java).setup().get()
        // Content is shown only after the list request returns, so it is awaited rather than
        // assumed.
        waitUntil { screen.isContentShowing() }
        list = screen.findViewById(R.id.UI_StoreAddressRv)
        // Rows are laid out after the adapter fills, so the holder for position 0 is awaited;
        // every test starts from it.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
    }

    @Test
    fun tappedAddressGoesBackToTheReceiver() {
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("张三", shadowOf(screen).resultIntent.getParcelableExtra<AddressResultBean.Data>("addressData")!!.name)
    }

    @Test
    fun longPressDeletesTheAddressOnTheServer() {
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.UI_DialogRightBtn).performClick()
        // The adapter is awaited to empty first, then the server is asked directly, so the delete
        // is shown to be sent and not only removed locally.
        waitUntil { list.adapter!!.itemCount == 0 }
        assertEquals(0, call { ServerApi.getAddressList(2, false) }.data!!.data.size)
    }

    @Test
    fun holdingARowAsksToDeleteAndDoesNotPickIt() {
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // A real touch sequence is used instead of performLongClick, so the framework's own
        // long-press timing decides the outcome.
        val down = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Idling the main looper 500 ms past the long-press timeout lets the long-press callback
        // fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500L))
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        // The up event must not also count as a tap: the dialog is showing and the screen has not
        // finished with a result.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(screen.isFinishing)
    }
}
