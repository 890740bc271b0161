/*
 * Shows a per-order price breakdown for several receivers, built only from extras in the launching
 * Intent. loadData parses the price description JSON into priceList and picks the empty, error or
 * content page. onContentReady then builds the list, reading priceList, which is set before
 * showContentPage. Each row pairs receiverList and priceList.descList by the same position. The
 * action bar's end button opens PriceExplainActivity with the sender's and each receiver's
 * coordinates.
 */
package com.quadera.shangjia.activity.order.add

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.request.GsonProvider
import app.net.request.UrlProvider
import app.util.formatDecimal
import app.util.print
import app.util.resColor
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.AddressResultBean
import com.quadera.shangjia.bean.OrderCalcRequestBean
import com.quadera.shangjia.bean.PriceListDescBean

/**
 * 预价明细Activity
 */
class MultiPriceDetailActivity : DynamicActivity() {

    /**
     * Only read in onClick, so a missing or wrong "sender" extra fails only when the price
     * explanation button is tapped, at the cast to the non-null type.
     */
    private val sender: AddressResultBean.Data by lazy {
        intent.getParcelableExtra<AddressResultBean.Data>(
            "sender"
        ) as AddressResultBean.Data
    }
    /**
     * Its order must match priceList.descList, since rows index both lists with the same position.
     */
    private val receiverList: MutableList<OrderCalcRequestBean> by lazy {
        intent.getParcelableArrayListExtra<OrderCalcRequestBean>("receiver")
    }
    /**
     * Null or blank sends loadData to the empty page.
     */
    private val priceDescJson: String? by lazy {
        intent.getStringExtra("priceDesc")
    }

    private val adCodeExtra: String?  by lazy {
        intent.getStringExtra("adCode")
    }

    /**
     * Shown as received with a 元 suffix, without the formatDecimal step applied to the per-item
     * prices.
     */
    private val totalPrice: String? by lazy {
        intent.getStringExtra("totalPrice")
    }

    override fun getMainLayoutRes(): Int = R.layout.activity_price_detail

    override suspend fun loadData() {
        "priceList--MultiPriceDetailActivity---${priceDescJson}".print()
        if (priceDescJson.isNullOrBlank()) {
            showEmptyPage()
        } else {
            try {
                // A parse failure of any kind lands in the catch below and shows the error page
                // instead of content.
                val data = GsonProvider.gson.fromJson(priceDescJson, PriceListDescBean::class.java)
                // Assigned before showContentPage so that onContentReady and the adapter find the
                // lateinit field initialised.
                this.priceList = data
                showContentPage()
            } catch (e: Exception) {
                showErrorPage()
            }
        }
    }

    /**
     * Only written in loadData after a successful parse; reading it earlier throws.
     */
    private lateinit var priceList: PriceListDescBean

    override fun onContentReady() {
        findViewById<TextView>(R.id.UI_Order_TotalPrice).text = "${totalPrice}元"
        findViewById<RecyclerView>(R.id.UI_Recycler).run {
            layoutManager = LinearLayoutManager(this@MultiPriceDetailActivity)
            adapter = object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    return ViewHolder(
                        layoutInflater.inflate(
                            R.layout.item_prices_list, parent, false
                        )
                    )
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    // The item count comes from receiverList, so descList needs at least as many
                    // entries as there are receivers.
                    val data = receiverList[position]
                    val descData = priceList.descList[position]
                    holder.view.run {
                        // Titles are 1-based: position 0 shows 第1单.
                        findViewById<TextView>(R.id.UI_Item_Title).text = "第${position + 1}单"
                        findViewById<TextView>(R.id.UI_Item_Address).text =
                            data.address + data.number
                        // The tag remembers the priceDescList last rendered into this recycled
                        // row. If an equal list is bound again, the inflated lines are kept rather
                        // than rebuilt.
                        if (findViewById<LinearLayout>(R.id.UI_Item_Content).tag != descData.priceDescList) {
                            findViewById<LinearLayout>(R.id.UI_Item_Content).tag =
                                descData.priceDescList
                            // Clears price lines left from a previous binding of this recycled
                            // row.
                            findViewById<LinearLayout>(R.id.UI_Item_Content).removeAllViews()
                            descData.priceDescList.forEach {
                                findViewById<LinearLayout>(R.id.UI_Item_Content).addView(
                                    layoutInflater.inflate(
                                        R.layout.item_order_price,
                                        findViewById<LinearLayout>(R.id.UI_Item_Content),
                                        false
                                    ).apply {
                                        findViewById<TextView>(R.id.UI_OrderPriceName).text =
                                            it.name
                                        findViewById<TextView>(R.id.UI_OrderPrice).text =
                                            "${it.price.formatDecimal()}元"
                                    }
                                )
                            }
                            // Colors the last line's price red; for example, with three price
                            // lines only the third is highlighted.
                            findViewById<LinearLayout>(R.id.UI_Item_Content).run {
                                getChildAt(descData.priceDescList.size - 1).findViewById<TextView>(
                                    R.id.UI_OrderPrice
                                )
                                    .setTextColor(holder.view.resColor(R.color.colorRed))
                            }
                        }
                    }
                }

                override fun getItemCount(): Int = receiverList.size
            }
        }
    }

    /**
     * Refreshing reparses the same Intent JSON, so the result cannot change between loads.
     */
    override suspend fun refreshData() {
        loadData()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Matches the end button from inflateActionBar, which registers this activity as its click
        // listener.
        if (v == findViewById<TextView>(R.id.UI_ActionBar_End)) {
            startActivity(Intent(this, PriceExplainActivity::class.java).apply {
                putExtra(
                    "params", PriceExplainActivity.Params(
                        sender.adCode, sender = PriceExplainActivity.Params.LatLng(
                            sender.latitude,
                            sender.longitude
                        ), receiver = this@MultiPriceDetailActivity.receiverList.run {
                            // Presized to the receiver count, and fills the list with one LatLng
                            // per receiver in the same order.
                            ArrayList<PriceExplainActivity.Params.LatLng>(count()).also { list ->
                                forEach {
                                    list.add(
                                        PriceExplainActivity.Params.LatLng(
                                            it.latitude,
                                            it.longitude
                                        )
                                    )
                                }
                            }
                        }
                    )
                )
                // The explanation page gets the page URL together with the coordinate params.
                putExtra("url", UrlProvider.priceNoticeUrl)
            })
        }
    }

    /**
     * The end button is labelled and colored here, and its clicks go to onClick above.
     */
    override fun inflateActionBar(): View {
        return View.inflate(this, R.layout.action_bar_white, null).apply {
            findViewById<TextView>(R.id.UI_ActionBar_End).text = "价格说明"
            findViewById<TextView>(R.id.UI_ActionBar_End).setTextColor(
                this@MultiPriceDetailActivity.resColor(R.color.colorRed)
            )
            findViewById<TextView>(R.id.UI_ActionBar_End).setOnClickListener(this@MultiPriceDetailActivity)
        }
    }

    override fun getActionBarTitle(): String = "价格明细"
}
