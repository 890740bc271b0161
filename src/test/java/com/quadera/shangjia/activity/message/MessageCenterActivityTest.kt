/*
 * Robolectric tests of the message center and notice detail screens, run against the stub server
 * that StandInServerTest provides. Each test signs in first, builds MessageCenterActivity and
 * waits on the list of the tab being shown, because pages fill in after asynchronous loads. The
 * helpers find views by id: page and firstRow look inside the message container, and selectTab
 * reaches into CommonTabLayout's tab strip. The tests then follow what the screen does next: it
 * starts NoticeDetailActivity with a notice id, rebuilds its list when the fragment is reattached,
 * shows the second tab's rows or its empty page, and shows an empty page for an unknown notice.
 */
package com.quadera.shangjia.activity.message

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.flyco.tablayout.CommonTabLayout
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.main.signInWithPaidOrder
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageCenterActivityTest : StandInServerTest() {

    /**
     * Lookups start at the container, so they find views of the fragment that is attached there at
     * that moment.
     */
    private fun page(center: MessageCenterActivity) = center.findViewById<View>(R.id.UI_Message_Container)

    /** The first row of the shown tab's list, once there is one. */
    private fun firstRow(center: MessageCenterActivity): View {
        // This is a var captured by the lambda, so the last item view that was found is still
        // available after the wait ends.
        var row: View? = null
        waitUntil {
            // The RecyclerView and the holder at position 0 can both be null until the page has
            // loaded, which is why each poll looks them up again with safe calls.
            row = page(center).findViewById<RecyclerView>(R.id.UI_RecyclerView)?.findViewHolderForAdapterPosition(0)?.itemView
            row?.isShown == true
        }
        // The !! holds whenever the last check passed, because isShown == true needs a non-null
        // row.
        return row!!
    }

    /**
     * The first child of CommonTabLayout is cast to the ViewGroup that holds one view per tab, and
     * the tab at position is clicked. For example, position 1 opens the second tab.
     */
    private fun selectTab(center: MessageCenterActivity, position: Int) =
        (center.findViewById<CommonTabLayout>(R.id.UI_Tab).getChildAt(0) as ViewGroup).getChildAt(position).performClick()

    @Test
    fun noticeListOpensTheNoticesDetail() {
        // The login result is stored with saveLogin, so the activity starts already signed in as
        // PHONE.
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        val center = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        val row = firstRow(center)
        assertEquals("配送费调整说明", row.findViewById<TextView>(R.id.UI_Title).text.toString())
        row.performClick()
        val open = shadowOf(center).nextStartedActivity
        // The default of 0 means a missing id extra fails here and does not match by chance.
        assertEquals(3, open.getIntExtra("id", 0))

        // The detail screen is built from the intent that the row click started, so it gets the
        // same id extra.
        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java, open).setup().get()
        // The name field taking its expected text marks the point where the detail has loaded.
        // Only after that are the title and content checked.
        waitUntil { detail.findViewById<TextView>(R.id.UI_Name)?.text?.toString() == "平台公告" }
        assertEquals("配送费调整说明", detail.findViewById<TextView>(R.id.UI_Title).text.toString())
        assertEquals("起步价8元（3公里、5公斤内），超出部分每公里2元、每公斤1元。",
            detail.findViewById<TextView>(R.id.UI_Content).text.toString().trim())
    }

    @Test
    fun noticesLoadAgainWhenTheirPageIsMadeAgain() {
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        val center = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        // This waits for the first load to finish, so the detach below does not race it.
        firstRow(center)
        val fragments = center.supportFragmentManager
        val notices = fragments.findFragmentById(R.id.UI_Message_Container)!!
        // Detaching destroys the fragment's view and attaching creates it again. commitNow applies
        // each step at once, so the next firstRow reads the rebuilt list.
        fragments.beginTransaction().detach(notices).commitNow()
        fragments.beginTransaction().attach(notices).commitNow()
        assertEquals("配送费调整说明", firstRow(center).findViewById<TextView>(R.id.UI_Title).text.toString())
    }

    @Test
    fun myMessagesListTheStoresMessagesUnreadMarked() {
        signInWithPaidOrder()
        val center = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        // The default tab has to be loaded before the tab switch.
        firstRow(center)
        selectTab(center, 1)
        // Waiting for the dot also proves that the second tab's page has replaced the first one in
        // the container.
        waitUntil { page(center).findViewById<View>(R.id.UI_Dot)?.isShown == true }
        val row = firstRow(center)
        // The expected title is fetched from getMessageList instead of being written into the
        // test.
        assertEquals(call { ServerApi.getMessageList(1, 10, false) }.data!!.items[0].title,
            row.findViewById<TextView>(R.id.UI_Title).text.toString())
    }

    @Test
    fun storeWithoutMessagesSeesTheEmptyPage() {
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        val center = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()
        firstRow(center)
        selectTab(center, 1)
        waitUntil { page(center).findViewById<TextView>(R.id.UI_EmptyPage_Text)?.text?.toString() == "暂无消息" }
    }

    @Test
    fun unknownNoticeShowsTheEmptyPage() {
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        // The activity is built straight from an intent with id 99 and no list click, which the
        // test name calls an unknown notice.
        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java,
            Intent().putExtra("id", 99)).setup().get()
        waitUntil { detail.findViewById<View>(R.id.UI_EmptyPage_Text)?.isShown == true }
    }
}
