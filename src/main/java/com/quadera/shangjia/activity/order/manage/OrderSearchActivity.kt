/*
 * Order search screen that collects a keyword and a date range, then shows matches in an embedded
 * fragment. Clicks arrive in onClick. The date fields are filled from a picker. submitSearch reads
 * the three inputs into the shared fields, checks them, and calls showSearchFragment. That method
 * creates the fragment on the first search and refreshes the same instance on later ones.
 */
package com.quadera.shangjia.activity.order.manage

import android.os.Bundle
import android.view.View
import android.widget.TextView

import app.lifecycle.DatePickerHelper
import app.util.formatDate
import app.util.toast
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import kotlinx.android.synthetic.main.action_bar_order_search.*
import kotlinx.android.synthetic.main.activity_order_search.*

import java.util.Calendar
import java.util.Date

/**
 * 订单搜索页面
 */
class OrderSearchActivity : StaticActivity() {

    /**
     * These three values are written only by submitSearch and are handed to the fragment, either
     * as arguments or through refreshSearch.
     */
    var startTime: String? = null
    var endTime: String? = null
    var searchKey: String? = null

    /**
     * Stays null until the first accepted search, then keeps the same fragment so later searches
     * refresh it.
     */
    var searchFragment: OrderSearchFragment? = null

    override fun getMainLayoutId(): Int = R.layout.activity_order_search

    override fun inflateActionBar(): View {
        return View.inflate(this, R.layout.action_bar_order_search, null)
    }

    override fun initViews() {
        UI_ActionBar_Back.setOnClickListener(this)
        UI_OrderSearch.setOnClickListener(this)
        UI_StartTime.setOnClickListener(this)
        UI_EndTime.setOnClickListener(this)
    }

    /** 显示搜索结果 */
    fun showSearchFragment() {
        val fm = supportFragmentManager
        searchFragment.let { fragment ->
            if (fragment == null) {
                OrderSearchFragment().apply {
                    arguments = Bundle().apply {
                        putString("searchKey", searchKey)
                        putString("startTime", startTime)
                        putString("endTime", endTime)
                    }
                    // commitAllowingStateLoss does not throw if the activity state is already
                    // saved, but the transaction can be lost on restore.
                    fm.beginTransaction()
                        .replace(R.id.UI_Search_Container, this)
                        .commitAllowingStateLoss()
                    searchFragment = this
                }
            } else {
                fragment.refreshSearch(searchKey, startTime, endTime)
            }
        }
    }

    fun submitSearch() {
        searchKey = UI_SearchEt.text.toString()
        // The picker writes "yyyy.MM.dd", so this turns the text into "yyyy-MM-dd".
        startTime = UI_StartTime.text.toString().replace(".", "-")
        endTime = UI_EndTime.text.toString().replace(".", "-")
        // A keyword alone is enough, and so are both dates without a keyword; a blank keyword with
        // only the start date picked shows the toast.
        if ((searchKey.isNullOrBlank()) && ((startTime.isNullOrBlank()) || endTime.isNullOrBlank())) {
            toast("请输入搜索关键字或选择搜索日期")
        } else showSearchFragment()
    }

    fun showDatePicker(textView: TextView, calendar: Calendar) {
        val endDate = Calendar.getInstance()
        // Only dates from one year ago up to now can be picked.
        val startDate = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }
        DatePickerHelper(
            this,
            {
                setRangDate(startDate, endDate)
                setDate(calendar)
            },
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    textView.text = date.formatDate("yyyy.MM.dd")
                }
            })
    }

    override fun onClick(v: View?) {
        when (v) {
            UI_ActionBar_Back -> onBackPressed()
            UI_OrderSearch -> submitSearch()
            UI_StartTime -> {
                // The start picker opens on the first day of the current month, and the end picker
                // opens on the current day.
                val calendar = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
                showDatePicker(UI_StartTime, calendar)
            }
            UI_EndTime -> {
                showDatePicker(UI_EndTime, Calendar.getInstance())
            }
        }
    }

}
