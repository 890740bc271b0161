/*
 * Shows the store's coupons in a pull-to-refresh list whose loading runAutoPager and bindAutoPager
 * drive through this class's DataSource methods. loadNext replaces the list with one page and
 * chooses the error, empty or content page. loadPrevious appends a page to the coupons already
 * loaded. Both refresh the adapter, which reads the shared coupons list directly, and both return
 * whether the server's total count is still ahead of what is held.
 */
package com.quadera.shangjia.activity.user.wallet

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import app.refresh.api.RefreshLayout
import app.util.DataSource
import app.util.bindAutoPager
import app.util.runAutoPager
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.CouponBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 我的优惠券: the store's coupons from the server, a page at a time (pull to refresh, scroll for the
 * next page). Opened from the wallet, the user centre and a "coupon" push; a bundle reloads it.
 */
class CouponsActivity : DynamicActivity(), DataSource {

    /**
     * Sent as the page size of every getCoupon request.
     */
    private val pageSize = 10

    /** The coupons of the pages loaded so far. */
    private val coupons = arrayListOf<CouponBean.Item>()

    override fun getMainLayoutRes(): Int? = R.layout.activity_coupons

    override fun getActionBarTitle(): String = "我的优惠券"

    /**
     * Looked up each time it is read rather than stored.
     */
    override val refreshLayout: RefreshLayout?
        get() = findViewById<SmartRefreshLayout>(R.id.UI_Refresh)

    /**
     * The first load, a refresh and an incoming bundle all hand this same DataSource to
     * runAutoPager.
     */
    override suspend fun loadData() = runAutoPager(this)

    override suspend fun refreshData() = runAutoPager(this)

    override suspend fun handleBundleSuspend(bundle: Bundle) = runAutoPager(this)

    override fun onContentReady() {
        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@CouponsActivity)
            // The adapter keeps no copy. It reads coupons on every count and bind, so the list
            // must be changed before notifyDataSetChanged, as both loaders do.
            adapter = object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                    ViewHolder(layoutInflater.inflate(R.layout.item_coupon, parent, false))

                override fun getItemCount(): Int = coupons.size

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val item = coupons[position]
                    holder.view.findViewById<TextView>(R.id.UI_Coupons_Name).text = item.title
                    holder.view.findViewById<TextView>(R.id.UI_Coupons_AmountTips).text = item.couponInfo
                    // The period is the start and end dates joined by 至, with no spaces.
                    holder.view.findViewById<TextView>(R.id.UI_Coupons_Period).text = "${item.startDate}至${item.endDate}"
                    holder.view.findViewById<TextView>(R.id.UI_Coupons_Area).text = item.areaName
                }
            }
        }
        findViewById<SmartRefreshLayout>(R.id.UI_Refresh).bindAutoPager(this, this)
    }

    override suspend fun loadNext(page: Int): Boolean {
        val next = ServerApi.getCoupon(page, pageSize, false).data
        // Missing data shows the error page, and an empty page shows the empty page. Both cases
        // return false.
        if (next == null) {
            showErrorPage()
            return false
        } else if (next.items.isEmpty()) {
            showEmptyPage()
            return false
        }
        // Clearing first makes this call a reload, so afterwards the list holds only this page.
        coupons.clear()
        coupons.addAll(next.items)
        showContentPage()
        findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter?.notifyDataSetChanged()
        // Returns true while more coupons remain. For example, 10 loaded of a count of 25 gives
        // true, and 25 of 25 gives false.
        return coupons.size < next.count
    }

    override suspend fun loadPrevious(page: Int): Boolean {
        val next = ServerApi.getCoupon(page, pageSize, false).data
        // A failed or empty further page only returns false and leaves the shown list as it is.
        if (next == null || next.items.isEmpty()) {
            return false
        }
        // 已加载的优惠券放在新数据前面
        coupons.addAll(next.items)
        findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter?.notifyDataSetChanged()
        return coupons.size < next.count
    }
}
