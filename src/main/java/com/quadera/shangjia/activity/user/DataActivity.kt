/*
 * Shows the merchant's data board: today's amount and count, this month's consumption, recharge
 * and refund totals, and completed and cancelled orders. loadData fetches the board and chooses
 * the content page or the empty page. onContentReady copies the fetched values into the text
 * views.
 */
package com.quadera.shangjia.activity.user

import android.widget.TextView

import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.DataBean

import app.net.request.ServerApi

import kotlinx.coroutines.launch

class DataActivity : DynamicActivity() {

    private lateinit var info: DataBean.Info

    override fun getMainLayoutRes(): Int = R.layout.activity_data

    override suspend fun loadData() {
        launch {
            with(ServerApi.getDataBoard(false)) {
                // info is assigned only on this success path, and onContentReady reads the
                // lateinit field, so it has to run after this assignment.
                if (isSuccess && data?.info != null) {
                    info = data?.info!!
                    showContentPage()
                } else {
                    showEmptyPage()
                }
            }
        }
    }

    override fun onContentReady() {
        findViewById<TextView>(R.id.UI_TodayConsumeMoney).text = info.today.amount
        findViewById<TextView>(R.id.UI_TodayComplateMoney).text = info.today.count
        findViewById<TextView>(R.id.UI_ConsumeMoney).text = info.monthWater.amount
        findViewById<TextView>(R.id.UI_TopUpMoney).text = info.monthWater.recharge
        findViewById<TextView>(R.id.UI_RefundMoney).text = info.monthWater.refund
        findViewById<TextView>(R.id.UI_MonthComplateNum).text = info.monthOrder.finish
        findViewById<TextView>(R.id.UI_MonthCancelNum).text = info.monthOrder.cancel
    }

    override suspend fun refreshData() {
        // Refreshing repeats the full load, including the choice between the content page and the
        // empty page.
        loadData()
    }

    override fun getActionBarTitle(): String {
        return "数据看板"
    }
}
