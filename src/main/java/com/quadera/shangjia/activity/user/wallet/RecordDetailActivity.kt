/*
 * Shows the details of one wallet transaction whose id and type arrive as intent extras. loadData
 * fetches the record from the server, keeps it in detailBean and turns it into label/value pairs
 * chosen by the record type, then switches to the content page. A failed request or missing info
 * shows the empty page instead. onContentReady paints the signed total and binds the pairs to a
 * list, reading the lateinit detailBean that only a successful load sets.
 */
package com.quadera.shangjia.activity.user.wallet

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import app.util.resColor
import app.util.formatMillis
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.TransactionDetailBean

class RecordDetailActivity : DynamicActivity() {

    override fun getMainLayoutRes(): Int = R.layout.activity_record_detail

    override fun getActionBarTitle(): String = "${getTypeName()}详情"

    /**
     * Both extras default to 0 when absent.
     */
    private val recordId by lazy { intent.getIntExtra("recordId", 0) }
    private val recordType by lazy { intent.getIntExtra("recordType", 0) }

    private lateinit var detailBean: TransactionDetailBean.TransactionDetail
    private val detailRows = ArrayList<Pair<String, String>>()

    /**
     * 2 is recharge and 1 is consumption; every other value, including the default 0, is treated
     * as a refund, matching buildRows.
     */
    private fun getTypeName(): String {
        return when(recordType){
            2->"充值"
            1->"消费"
            else->"退款"
        }
    }

    override suspend fun loadData() {
        val result = ServerApi.getTransactionDetail(
            type = recordType,
            id = recordId,
            isLoading = false
        )

        // On either empty-page path detailBean is not assigned, so it keeps any earlier value or
        // stays uninitialised.
        if (result.isSuccess) {
            val bean = result.data
            val info = bean?.info
            if (info != null) {
                detailBean = info
                buildRows()
                showContentPage()
            } else {
                showEmptyPage()
            }
        } else {
            showEmptyPage()
        }
    }

    override fun onContentReady() {
        // 设置顶部金额
        val mark = if (detailBean.consumeType == 1) "-" else "+"
        findViewById<TextView>(R.id.UI_TotalMoney).apply {
            if (detailBean.consumeType == 1) {
                setTextColor(this@RecordDetailActivity.resColor(R.color.Theme))
            }else{
                setTextColor(this@RecordDetailActivity.resColor(R.color.BackPrimary))
            }
        }.text = "${mark}${detailBean.totalFee}"
        setupRecyclerView()
    }

    override suspend fun refreshData() {
        // Refresh repeats the whole load, which rebuilds the rows from the new response.
        loadData()
    }

    /**
     * 构建详情行数据
     */
    private fun buildRows() {
        // Cleared first so that a refresh replaces the rows rather than appending a second copy.
        detailRows.clear()

        when (recordType) {
            1 -> addConsumeRows()
            2 -> addRechargeRows()
            else -> addRefundRows()
        }
    }

    /**
     * 消费详情行
     */
    private fun addConsumeRows() {
        detailRows.add(Pair("类型", detailBean.title))
        detailRows.add(Pair("支付来源", detailBean.paySourceStr))
        detailRows.add(Pair("支付时间", detailBean.createTime.formatMillis("yyyy-MM-dd HH:mm:ss")))
        detailRows.add(Pair("订单编号", detailBean.tradeCode))
    }

    /**
     * 充值详情行
     */
    private fun addRechargeRows() {
        detailRows.add(Pair("充值来源", detailBean.title))
        detailRows.add(Pair("时间", detailBean.createTime.formatMillis("yyyy-MM-dd HH:mm:ss")))
        detailRows.add(Pair("编号",detailBean.tradeCode))
    }

    /**
     * 退款详情行
     */
    private fun addRefundRows() {
        detailRows.add(Pair("类型", detailBean.title))
        detailRows.add(Pair("退款途径", detailBean.paySourceStr))
        detailRows.add(Pair("退款时间", detailBean.createTime.formatMillis("yyyy-MM-dd HH:mm:ss")))
        detailRows.add(Pair("订单编号", detailBean.tradeCode))
        // The after-sales row is added only when serviceCode is non-null, so a refund shows four
        // or five rows.
        detailBean.serviceCode?.let {
            detailRows.add(Pair("售后编号", it))
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@RecordDetailActivity)
            // The adapter reads detailRows directly, and a new adapter is set each time this runs,
            // so rebuilt rows appear without any notify call.
            adapter = object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    return ViewHolder(layoutInflater.inflate(R.layout.item_record_detail, parent, false))
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val (name, value) = detailRows[position]
                    holder.containerView.findViewById<TextView>(R.id.UI_ItemName).text = name
                    holder.containerView.findViewById<TextView>(R.id.UI_ItemValue).text = value
                }

                override fun getItemCount(): Int = detailRows.size
            }
        }
    }
}
