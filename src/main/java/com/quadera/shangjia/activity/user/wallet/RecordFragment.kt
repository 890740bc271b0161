/*
 * Lists one type of transaction record in pages, fetched through ServerApi and driven by
 * runAutoPager and the refresh layout's bindAutoPager. Each fetched page passes through
 * updateRecords, which stores it in transactionRecord and gives the adapter a month-grouped list.
 * Tapping a record opens RecordDetailActivity, and tapping anything else opens a month picker
 * whose choice filters the next load. refreshPage must create the adapter before any page arrives.
 */
package com.quadera.shangjia.activity.user.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.DatePickerHelper
import app.net.request.ServerApi
import app.util.DataSource
import app.util.bindAutoPager
import app.util.formatDate
import app.util.formatMillis
import app.util.print
import app.util.runAutoPager
import com.quadera.lib.activity.DynamicFragment
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.RecordAdapter
import com.quadera.shangjia.bean.TransactionRecordBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch
import java.sql.Date
import java.util.Calendar

class RecordFragment() : DynamicFragment(), DataSource {

    /** The type goes in the arguments, so a fragment the system recreates keeps it. */
    constructor(recordType: Int) : this() {
        arguments = Bundle().apply { putInt("recordType", recordType) }
    }

    private val recordType get() = arguments?.getInt("recordType", 1) ?: 1

    private val pageSize = 10

    /**
     * Maps 2, 1 and any other value to three labels, used in the empty-page text.
     */
    val typeName get() = when (recordType) {
        2 -> "充值"
        1 -> "消费"
        else -> "退款"
    }

    /**
     * The latest page shown; showDatePicker and loadPrevious dereference it with !!, so they need
     * a loaded page.
     */
    var transactionRecord: TransactionRecordBean? = null
    lateinit var adapter: RecordAdapter

    /**
     * Set in yyyy-MM form by the month picker and cleared by reloadData.
     */
    private var date: String? = null

    override fun createMainLayout() = R.layout.fragment_wallet_record

    override suspend fun loadData() = runAutoPager(this)

    override suspend fun loadNext(page: Int): Boolean {
        // Clearing the held page makes updateRecords compare against null, so the fetched page is
        // applied unless its hashCode is 0.
        transactionRecord = null
        val response = ServerApi.getTransactionRecordList(date, recordType, page, pageSize, false)
        val record = response.data
        // A missing body shows the error page and returns false.
        record ?: return showErrorPage().let { false }
        return if (record.items.isEmpty()) showEmptyPage().let { false } else {
            updateRecords(record)
            // True while fewer records are held than the server total, e.g. 10 of 25.
            record.items.size < record.total
        }
    }

    override suspend fun loadPrevious(page: Int): Boolean {
        val response = ServerApi.getTransactionRecordList(date, recordType, page, pageSize, false)
        val record = response.data
        record ?: return false
        return if (record.items.isEmpty()) false else {
            // 已加载的记录放在新数据前面
            record.items.addAll(0, transactionRecord!!.items)
            updateRecords(record)
            // Counts the merged list: with a total of 25, 10 held plus 10 fetched gives 20, true;
            // 5 more gives 25, false.
            record.items.size < record.total
        }
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).layoutManager =
            LinearLayoutManager(context)
        // Built from the raw held items, which may be null; updateRecords later swaps in the
        // grouped list.
        adapter = RecordAdapter(transactionRecord?.items, recordType)
        adapter.setOnItemClick { _, data ->
            when (data) {
                is TransactionRecordBean.Item -> startActivity(Intent(context, RecordDetailActivity::class.java).apply {
                    putExtra("recordId", data.recordId)
                    putExtra("recordType", recordType)
                })
                else -> showDatePicker()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter = adapter
    }

    private fun showDatePicker() {
        DatePickerHelper(
            context!!, DateRangeConfig(
                Calendar.getInstance().also { it.time = Date(transactionRecord!!.time * 1000L) },
                Calendar.getInstance()
            )
        ) { date, _ ->
            this.date = date.formatDate("yyyy-MM")
            launch { loadData() }
        }
    }

    override val refreshLayout get() = view?.findViewById<SmartRefreshLayout>(R.id.UI_Refresh)

    override fun refreshPage() {
        initRecyclerView()
        requireView().findViewById<SmartRefreshLayout>(R.id.UI_Refresh).bindAutoPager(this, this)
    }

    override suspend fun reloadData() {
        date = null
        runAutoPager(this)
    }

    override fun createEmptyView(): View {
        val view = super.createEmptyView()
        view.findViewById<ImageView>(R.id.UI_EmptyPage_Image).setImageResource(R.mipmap.wallet_empty)
        view.findViewById<TextView>(R.id.UI_EmptyPage_Text).text = "暂无${typeName}记录"
        view.findViewById<TextView>(R.id.UI_EmptyPage_Hint).text = "点击空白处可刷新页面"
        return view
    }

    /**
     * Puts a month label before each run of consecutive items from the same month: March, March,
     * February gives [March, item, item, February, item]. A month that recurs after another gets a
     * second label.
     */
    fun groupByMonth(list: List<TransactionRecordBean.Item>?): List<Any> {
        val result = mutableListOf<Any>()
        var lastDateLabel = ""
        list?.forEach {
            val date = it.createTime.formatMillis("yyyy年MM月")
            if (date != lastDateLabel) {
                result.add(date)
                lastDateLabel = date
            }
            result.add(it)
        }
        return result
    }

    /**
     * Equal hashCodes count as unchanged data, so only the content page is shown and the adapter
     * keeps its list.
     */
    suspend fun updateRecords(transactionRecord: TransactionRecordBean) {
        // 数据未变化时只切回内容页
        if (this.transactionRecord.hashCode() == transactionRecord.hashCode()) showContentPage()
        else {
            "订单列表已更新".print()
            this.transactionRecord = transactionRecord
            showContentPage()
            adapter.items = groupByMonth(transactionRecord.items)
            adapter.notifyDataSetChanged()
        }
    }
}
