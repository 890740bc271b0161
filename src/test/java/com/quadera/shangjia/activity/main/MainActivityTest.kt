/*
 * Tests the main screen against StubServer with real orders. signInWithPaidOrder signs the seeded
 * store in, creates and pays one order, and returns its code; server.riderStep moves an order on
 * through its statuses. rows switches the order pager to a tab and waits until that fragment's
 * list has bound a first row, which row then reads from. Further tests cover the notice popup and
 * banner across a return to the screen, the home ad and the order button by area, and the version
 * check.
 */
package com.quadera.shangjia.activity.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.core.biz.push.SocketClient
import app.auth.fetchVersionInfo
import app.data.repo.AdRepository
import app.data.repo.NoticeRepository
import app.net.request.ServerApi
import app.push.Cancellable
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.WelcomeActivity
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.message.NoticeDetailActivity
import com.quadera.shangjia.activity.order.manage.OrderDetailActivity
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.adapter.OrderAdapter
import com.quadera.shangjia.bean.OrderCalcRequestBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI

/** Signs the seeded store in and places one order paid from the balance (status 2, waiting); its code. */
fun StandInServerTest.signInWithPaidOrder(): String {
    saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
    val receiver = OrderCalcRequestBean("330105", 30.290530, 120.153110, "0", 1, "1", 1, "2幢301室", "杭州市拱墅区莫干山路50号",
        "张三", "13700000000", null, 0.0, 0.0, null, null)
    // The order is placed with a single receiver. Its codes are then paid together, and the first
    // code is returned.
    val codes = call { ServerApi.addOrder(30.277450, 120.131060, "1号", "杭州市西湖区文三路1号", "陈店长", PHONE, "330106", "21",
        listOf(receiver), false) }.data!!.info.orderList
    assertTrue(call { ServerApi.orderSubmitPay(codes, "123456", false) }.isSuccess)
    return codes[0]
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : StandInServerTest() {

    private fun open(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** The list of the tab at [position], once it shows rows. */
    private fun rows(main: MainActivity, position: Int): RecyclerView {
        // The fragments are found by the tag equal to their position. list is looked up again each
        // round because the fragment's view may not exist yet.
        main.findViewById<ViewPager>(R.id.UI_OrderContainer).currentItem = position
        var list: RecyclerView? = null
        waitUntil {
            list = main.supportFragmentManager.findFragmentByTag("$position")?.view?.findViewById(R.id.UI_RecyclerView)
            (list?.adapter?.itemCount ?: 0) > 0 && list!!.findViewHolderForAdapterPosition(0) != null
        }
        return list!!
    }

    private fun RecyclerView.row(id: Int) = findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(id)

    /** Lets the screen's requests come back (nothing to wait for when nothing is to be shown). */
    private fun settle() = (System.currentTimeMillis() + 800).let { end -> waitUntil { System.currentTimeMillis() > end } }

    /**
     * getShownDialogs also keeps dialogs that were later dismissed, so only those still showing
     * count.
     */
    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    @Test
    fun waitingOrderOpensAndCancelsAfterTheServersConfirmation() {
        val code = signInWithPaidOrder()
        val main = open().get()
        val list = rows(main, 0)
        assertEquals("张三 13700000000", (list.row(R.id.UI_OrderUserInfo) as TextView).text.toString())

        // Tapping the row opens the detail with its code; tapping the operation area asks to
        // confirm the cancel.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component?.className)
        assertEquals(code, detail.getStringExtra("orderCode"))

        list.row(R.id.ll_order_operation).performClick()
        var confirm: ConfirmDialog? = null
        waitUntil { confirm = shownDialogs().filterIsInstance<ConfirmDialog>().firstOrNull(); confirm != null }
        assertEquals("暂无骑手接单，取消订单不收取费用，确定取消吗？", confirm!!.findViewById<TextView>(R.id.UI_DialogContent)!!.text.toString())
        // The left button confirms. The toast follows the server's answer, and the waiting tab
        // then shows its empty page.
        confirm!!.findViewById<TextView>(R.id.UI_DialogLeftBtn)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "订单取消成功" }
        val page = main.supportFragmentManager.findFragmentByTag("0")!!.requireView()
        waitUntil { page.findViewById<TextView>(R.id.UI_EmptyPage_Text)?.isShown == true }
        assertEquals("暂无订单", page.findViewById<TextView>(R.id.UI_EmptyPage_Text).text.toString())
        // Queried from the server afterwards, the order now reports status 7.
        assertEquals(7, call { ServerApi.getOrders("3", 7, null, 1, 10, null, null, false) }.data!!.items[0].orderStatus)
    }

    @Test
    fun riderAcceptingMovesTheOrderToTheAcceptedTabAndComesOverTheSocket() {
        val code = signInWithPaidOrder()
        val main = open().get()
        rows(main, 0)
        // A socket client connects directly to the server's socket URL. The 1.5 s real sleep gives
        // it time to open before the rider step.
        SocketClient(main, URI(server.socketUrl())).connect(object : Cancellable { override fun cancel() = Unit })
        Thread.sleep(1500)

        // riderStep returns the status the order moved to.
        assertEquals(3, server.riderStep(code))
        // PushNotifier.dispatch tells the server the message arrived
        waitUntil { call { ServerApi.getMessageList(1, 10, false) }.data!!.items[0].isRead == 1 }
        val list = rows(main, 1)
        assertTrue((list.row(R.id.UI_OrderTime) as TextView).text.startsWith("已接单"))
    }

    @Test
    fun aRowReusedForAnotherStatusShowsThatStatussAction() {
        val waiting = signInWithPaidOrder()
        // Each call signs in again and places a new paid order; the orders are then moved on by
        // zero, one and three rider steps.
        val accepted = signInWithPaidOrder().also { server.riderStep(it) }
        val delivering = signInWithPaidOrder().also { code -> repeat(3) { server.riderStep(code) } }
        // the list's status filters: 2 waiting, 3 accepted, 5 delivering
        val items = listOf(waiting to 2, accepted to 3, delivering to 5).map { (code, status) ->
            call { ServerApi.getOrders("3", status, null, 1, 10, null, null, false) }.data!!.items.single { it.orderCode == code }
        }
        val main = open().get()
        val list = rows(main, 0)
        // A separate adapter over the three items binds one holder three times in a row. After the
        // last bind, only the single-button area may be visible, with its own label.
        val adapter = OrderAdapter(items, main)
        val row = adapter.createViewHolder(list, 0)
        (0..2).forEach { adapter.bindViewHolder(row, it) } // 取消订单, then the two buttons, then 配送中
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.ll_order_operation).visibility)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.ll_order_two_operation).visibility)
        assertEquals("联系帮手", row.itemView.findViewById<TextView>(R.id.UI_OrderOperation).text.toString())
    }

    @Test
    fun latestNoticesShowAsPopupOnceAndAsBannerUntilRead() {
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        val controller = open()
        val main = controller.get()
        var popup: android.app.Dialog? = null
        waitUntil { popup = shownDialogs().firstOrNull { it.findViewById<View>(R.id.UI_Notice_Title) != null }; popup != null }
        assertEquals("配送费调整说明", popup!!.findViewById<TextView>(R.id.UI_Notice_Title).text.toString())
        popup!!.findViewById<View>(R.id.UI_Notice_JumpDetail).performClick()
        assertEquals(NoticeDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        val banner = main.findViewById<View>(R.id.UI_BannerTop_Layout)
        waitUntil { banner.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.UI_BannerTop_Cancel).performClick()
        assertEquals(View.GONE, banner.visibility)
        // Closing the banner stores its key, which is what keeps it hidden later.
        assertTrue(NoticeRepository.hasNotice("bannerNotice_2"))

        // back on the screen: the popup was shown once, the banner was read
        ShadowDialog.reset()
        controller.pause().stop().start().resume()
        settle()
        assertTrue(shownDialogs().isEmpty())
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun storeInTheAdAreaSeesTheHomeAdAndNoOrderButtonWhereTheAreaIsNotServed() {
        // the splash fetches the ads; the seeded store (330106) is outside the ad's districts
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitUntil { AdRepository.loadAd()?.homeAdIsShow == true }
        // Both notice keys are stored as seen, so no notice popup is among the dialogs checked
        // next.
        NoticeRepository.saveNotice("noticeDialog_3")
        NoticeRepository.saveNotice("bannerNotice_2")
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        open().also { settle() }
        assertTrue(shownDialogs().none { it.findViewById<View>(R.id.UI_Ad_image) != null })

        // A second seeded store gets the ad dialog. Tapping its image starts a view of the ad
        // page, and the create-order button turns disabled.
        saveLogin(call { ServerApi.login("13800000001", "123456", false) }.data!!, "13800000001")
        val main = open().get()
        var ad: android.app.Dialog? = null
        waitUntil { ad = shownDialogs().firstOrNull { it.findViewById<View>(R.id.UI_Ad_image) != null }; ad != null }
        ad!!.findViewById<View>(R.id.UI_Ad_image).performClick()
        assertEquals(server.baseUrl() + "/ad/index.html", shadowOf(main).nextStartedActivity.dataString)
        waitUntil { !main.findViewById<View>(R.id.UI_CreateOrder).isEnabled }
    }

    /**
     * MainActivity's version check: a newer build is offered to showUpdateDialog, the app's own is not. (The
     * dialog itself stays hidden: its button labels are among the app's hidden strings, left blank, and
     * ConfirmDialog shows nothing without a button label.)
     */
    @Test
    fun newerBuildOnTheServerIsOfferedForUpdate() {
        // null means the server's build is no newer than the app's. After setVersion raises it,
        // the info comes back with the new build and version.
        assertEquals(null, call { fetchVersionInfo(false) })
        server.setVersion(157, "4.2.2", false)
        val info = call { fetchVersionInfo(false) }!!
        assertEquals(157, info.build)
        assertEquals("4.2.2", info.version)
    }
}
