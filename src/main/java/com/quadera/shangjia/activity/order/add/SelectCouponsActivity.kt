package com.quadera.shangjia.activity.order.add

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.repo.CouponRepository
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.CouponBean
import java.text.NumberFormat

/**
 * 选择优惠券：列出收件人页给出的优惠券，点选后把 couponId 交回；"不使用优惠券" 交回 "0"。
 */
class SelectCouponsActivity : StaticActivity() {
    private val couponId by lazy { intent.getStringExtra("couponId") }
    private val couponList by lazy { intent.getParcelableArrayListExtra<CouponBean.Item>("couponList") ?: arrayListOf() }

    override fun getMainLayoutId(): Int = R.layout.activity_select_coupons

    override fun getTitleText(): String = "选择优惠券"

    override fun initViews() {
        findViewById<TextView>(R.id.UI_Coupons_Use).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.UI_Recycler).apply {
            layoutManager = LinearLayoutManager(this@SelectCouponsActivity)
            adapter = object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                    ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_coupon, parent, false))

                override fun getItemCount(): Int = couponList.size

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val item = couponList[position]
                    // A coupon that another receiver of this order holds can't be chosen here.
                    val choosable = item.isUsable && (item.id == couponId || !CouponRepository.hasCoupon(item.id))
                    val money = NumberFormat.getInstance().format(item.money)
                    holder.view.findViewById<TextView>(R.id.UI_Coupons_Name).text = item.title
                    holder.view.findViewById<TextView>(R.id.UI_Coupons_Amount).text = if (item.ruleType == 30) "${money}折" else "${money}元"
                    holder.view.findViewById<TextView>(R.id.UI_Coupons_AmountTips).text = item.couponInfo
                    holder.view.findViewById<TextView>(R.id.UI_Coupons_Period).text = "${item.startDate}至${item.endDate}"
                    holder.view.findViewById<RadioButton>(R.id.UI_Coupons_Radio).isChecked = item.id == couponId
                    holder.view.isEnabled = choosable
                    holder.view.alpha = if (choosable) 1f else 0.4f
                    holder.view.setOnClickListener { if (choosable) choose(item.id) }
                }
            }
        }
    }

    private fun choose(id: String) {
        setResult(RESULT_OK, intent.putExtra("couponId", id))
        finish()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.UI_Coupons_Use) choose("0")
    }
}
