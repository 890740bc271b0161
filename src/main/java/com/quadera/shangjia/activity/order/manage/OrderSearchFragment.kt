package com.quadera.shangjia.activity.order.manage

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.net.request.ServerApi
import com.quadera.lib.activity.DynamicFragment
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.OrderManagerAdapter
import com.quadera.shangjia.bean.OrderBean
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.fragment_order.*
import kotlinx.coroutines.launch

/**
 * 订单搜索结果: the orders matching the keyword and/or the date range (yyyy-MM-dd) that
 * OrderSearchActivity passes as the arguments "searchKey", "startTime" and "endTime".
 */
class OrderSearchFragment : DynamicFragment() {
    private var searchKey: String? = null
    private var startTime: String? = null
    private var endTime: String? = null

    /**
     * 当前页码
     */
    private var pageNumber = 1
    private val pageSize = 10
    private var orderBean: OrderBean? = null
    private lateinit var adapter: OrderManagerAdapter

    override fun createMainLayout(): Int = R.layout.fragment_order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchKey = arguments?.getString("searchKey")
        startTime = arguments?.getString("startTime")
        endTime = arguments?.getString("endTime")
    }

    override suspend fun loadData() {
        search()
    }

    override suspend fun reloadData() {
        search()
    }

    override fun refreshPage() {
        UI_Refresh.setRefreshHeader(ClassicsHeader(context))
        UI_Refresh.setRefreshFooter(ClassicsFooter(context))
        UI_Refresh.setOnRefreshListener {
            launch {
                search()
                UI_Refresh?.finishRefresh()
            }
        }
        UI_Refresh.setOnLoadMoreListener {
            launch {
                if (fetchNextPage()) {
                    UI_Refresh?.finishLoadMore()
                } else {
                    UI_Refresh?.finishLoadMoreWithNoMoreData()
                }
            }
        }
        // The results have no "older orders" footer.
        adapter = OrderManagerAdapter(orderBean?.items, activity!!, false)
        adapter.setOnItemClick {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("orderCode", orderBean!!.items[it].orderCode)
            startActivity(intent)
        }
        UI_OrderRecyclerView.layoutManager = LinearLayoutManager(context)
        UI_OrderRecyclerView.adapter = adapter
    }

    /**
     * 以新的关键字和日期重新搜索
     */
    fun refreshSearch(key: String?, start: String?, end: String?) {
        searchKey = key
        startTime = start
        endTime = end
        launch {
            showLoadingPage()
            search()
        }
    }

    /**
     * 搜索第一页
     */
    private suspend fun search() {
        pageNumber = 1
        val response = ServerApi.getOrders(null, null, searchKey, pageNumber, pageSize, startTime, endTime, false)
        val data = response.data
        if (response.isSuccess && data != null) {
            if (data.items.isNullOrEmpty()) {
                showEmptyPage()
            } else {
                orderBean = data
                showContentPage()
                adapter.items = data.items
            }
        } else {
            showErrorPage()
        }
    }

    /**
     * 加载下一页, false when everything is loaded
     */
    private suspend fun fetchNextPage(): Boolean {
        val old = orderBean ?: return false
        if (old.items.size >= old.total) {
            return false
        }
        pageNumber++
        val response = ServerApi.getOrders(null, null, searchKey, pageNumber, pageSize, startTime, endTime, false)
        val data = response.data
        if (response.isSuccess && data != null && data.items.isNotEmpty()) {
            data.items.addAll(0, old.items)
            orderBean = data
            adapter.items = data.items
            return true
        }
        return false
    }
}
