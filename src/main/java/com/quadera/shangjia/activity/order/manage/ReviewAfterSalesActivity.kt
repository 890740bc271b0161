/*
 * Shows one order's after-sales record. The order code from the launching intent goes to
 * ServerApi.getServiceDetail, and loadInfo stores the returned info before it calls
 * showContentPage. onContentReady then fills the views from info. It picks colours, labels and
 * which refund and redress blocks stay visible from statusType and serviceType, and it builds a
 * three-column photo grid when image URLs exist. loadData, refreshData and handleBundleSuspend all
 * reload through loadInfo, so every view binding and adapter call reads whichever info was stored
 * last.
 */
package com.quadera.shangjia.activity.order.manage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import app.util.ScaleUtils
import app.util.resColor
import app.util.formatMillis
import app.util.formatDecimal
import app.util.toSizeSpan
import com.bumptech.glide.Glide
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.AfterSalesBean

class ReviewAfterSalesActivity : DynamicActivity() {

    /**
     * A missing "orderCode" extra becomes an empty string instead of null. Because the value is
     * lazy, the intent is first read when loadInfo runs.
     */
    val orderCode: String by lazy {
        intent.getStringExtra("orderCode") ?: ""
    }

    override fun getMainLayoutRes(): Int {
        return R.layout.activity_review_after_sales
    }

    override suspend fun loadData() {
        loadInfo()
    }

    override fun onContentReady() {
        info.run {

            findViewById<TextView>(R.id.UI_ServiceApplyStatus).text = statusStr
            findViewById<TextView>(R.id.UI_ServiceFinishTime).text =
                finishTime.formatMillis("yyyy-MM-dd HH:mm")
            findViewById<TextView>(R.id.UI_RefundMoneyType).text = "退运费($refundTypeStr)"
            // The refund shown is freight plus platformPrice. toSizeSpan gets the index of the
            // decimal point in the formatted text; for "15.50" that index is 2, and with no point
            // it is -1.
            findViewById<TextView>(R.id.UI_RefundMoney).text = (freight + platformPrice).let {
                val result = it.formatDecimal()
                result.toSizeSpan(ScaleUtils.scaleInt(15), result.indexOf("."))
            }
            findViewById<TextView>(R.id.UI_RedressType).text = "赔偿($redressStr)"
            findViewById<TextView>(R.id.UI_RedressMoney).text = redress.let {
                val result = it.formatDecimal()
                result.toSizeSpan(ScaleUtils.scaleInt(15), result.indexOf("."))
            }
            // serviceType "1" hides the redress block whatever the status, and the status branches
            // below may hide it again.
            if (serviceType == "1") findViewById<FrameLayout>(R.id.UI_Redressll).visibility =
                View.GONE

            findViewById<TextView>(R.id.UI_Remark).text = remark

            // statusType values other than 1 to 4 get no colour or label changes and keep the
            // layout's defaults.
            when (statusType) {
                // Pending or in-progress states hide the finish time and both money blocks, so
                // only the status and service type show.
                1, 2 -> {
                    findViewById<LinearLayout>(R.id.UI_StatusTypeLl).setBackgroundColor(this@ReviewAfterSalesActivity.resColor(R.color.color_fc4662))
                    findViewById<TextView>(R.id.UI_ServiceApplyStatus).setTextColor(this@ReviewAfterSalesActivity.resColor(R.color.red))
                    (findViewById<TextView>(R.id.UI_ServiceFinishTime)).visibility = View.GONE
                    (findViewById<FrameLayout>(R.id.UI_Refundll)).visibility = View.GONE
                    (findViewById<FrameLayout>(R.id.UI_Redressll)).visibility = View.GONE
                    findViewById<TextView>(R.id.UI_ServiceType).text = serviceTypeStr
                }
                3 -> {
                    findViewById<LinearLayout>(R.id.UI_StatusTypeLl).setBackgroundColor(this@ReviewAfterSalesActivity.resColor(R.color.color_63bd18))
                    findViewById<TextView>(R.id.UI_ServiceType).text = serviceTypeStr
                }
                // A failed review reuses the service-status row: its label becomes the
                // failure-reason text and its value becomes handleRemark1 in place of
                // serviceTypeStr.
                4 -> {
                    findViewById<LinearLayout>(R.id.UI_StatusTypeLl).setBackgroundColor(this@ReviewAfterSalesActivity.resColor(R.color.color_fbb63c))
                    findViewById<TextView>(R.id.UI_ServiceStatus).text = "失败原因"
                    findViewById<TextView>(R.id.UI_ServiceType).text = handleRemark1
                    (findViewById<FrameLayout>(R.id.UI_Refundll)).visibility = View.GONE
                    (findViewById<FrameLayout>(R.id.UI_Redressll)).visibility = View.GONE
                }
            }
            // A null or empty list hides the whole photo section. initPhotoList dereferences
            // imageUrlList with !!, so it must only run past this check.
            if (imageUrlList.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.UI_ServicePhotoLl).visibility = View.GONE
            } else {
                initPhotoList()
            }
        }

    }

    override suspend fun refreshData() {
        loadInfo()
    }

    suspend fun loadInfo() {
        val result = ServerApi.getServiceDetail(orderCode, false)
        // If the request fails, or data or info is null, control falls through to showErrorPage.
        // The return inside let keeps both pages from being shown.
        if (result.isSuccess)
            result.data?.info?.let {
                info = it
                showContentPage()
                return
            }
        showErrorPage()
    }

    /**
     * Reading info before a successful loadInfo throws UninitializedPropertyAccessException.
     */
    private lateinit var info: AfterSalesBean.Info

    fun initPhotoList() {
        findViewById<RecyclerView>(R.id.UI_PhotoRv).apply {
            layoutManager = GridLayoutManager(this@ReviewAfterSalesActivity, 3)
            adapter = object : RecyclerView.Adapter<ViewHolder>() {

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    return ViewHolder(
                        layoutInflater.inflate(
                            R.layout.item_after_sales_photo,
                            parent,
                            false
                        )
                    )
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    holder.containerView.apply {
                        // The delete icon's listener is cleared, so tapping it does nothing on
                        // this screen.
                        Glide.with(context).load(info.imageUrlList!![position]).error(R.drawable.zhanweitu)
                            .into(findViewById(R.id.UI_Image) as ImageView)
                        (findViewById(R.id.UI_Del) as ImageView).setOnClickListener(null)
                    }
                }

                override fun getItemCount(): Int {
                    // The count reads info at call time, so after loadInfo replaces info a notify
                    // makes the adapter show the new list.
                    return info.imageUrlList!!.size
                }
            }
        }
    }

    override fun getActionBarTitle(): String {
        return "查看售后"
    }

    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)
        loadInfo()
        // The ?. chain skips the refresh when the grid has no adapter, which happens when
        // initPhotoList never ran because there were no photos.
        findViewById<RecyclerView>(R.id.UI_PhotoRv)?.adapter?.notifyDataSetChanged()
    }
}
