/*
 * Shows one order's details, found by the orderCode extra, and picks the fragment that renders it.
 * The first load and every refresh go through fetchOrderDetail, which stores the latest order,
 * switches between the error and content pages, and uses OrderFinishFragment for finished or
 * cancelled statuses and OrderMapFragment otherwise. When a later fetch finds a changed status, it
 * sends empty bundles to the order list and main screens through the shared callbacks map. The
 * action bar end button shows only once an order has loaded, and opens a dial prompt for the
 * service phone looked up by the order's adcode.
 */
package com.quadera.shangjia.activity.order.manage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.util.bundles
import app.util.callbacks
import app.status.StatusCodes
import app.net.request.ServerApi
import com.quadera.lib.activity.DynamicActivity
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.main.MainActivity
import com.quadera.shangjia.bean.OrderDetailBean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 订单详情页
 */
class OrderDetailActivity : DynamicActivity() {
    /**
     * intent 传进来的唯一参数
     */
    private val orderCode by lazy { intent.getStringExtra("orderCode") ?: "" }

    /**
     * 每次请求更新的订单详情
     */
    private lateinit var order: OrderDetailBean.OrderDetail

    override fun getMainLayoutRes() = R.layout.activity_order_detail

    override fun onContentReady() {
    }

    override fun getActionBarTitle() = "订单详情"

    override suspend fun loadData() {
        fetchOrderDetail()
    }

    /**
     * A refresh sends the same request as the first load, so the status-change check applies to
     * both.
     */
    override suspend fun refreshData() {
        fetchOrderDetail()
    }

    /**
     * 弹出电话对话框
     */
    private fun showCallDialog(customerPhone: String) {
        val dialog = ConfirmDialog(this)
        dialog.setTitleText("联系客服")
        // The phone number is placed inside a coloured font tag in the content string.
        dialog.setContent("确定要拨打客服电话<font color=\"#FF3839\">$customerPhone</font>吗？")
        dialog.setLeftButton("取消") {
            dismiss()
        }
        dialog.setRightButton("呼叫") {
            dismiss()
            //打开拨号界面
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            intent.data = Uri.parse("tel:" + customerPhone)
            startActivity(intent)
        }
        dialog.show()
    }

    /**
     * 联系客服
     */
    private fun callCustomerService() {
        launch {
            val result = ServerApi.servicePhone(order.adcode, false)
            // If the lookup fails, nothing is shown.
            if (result.isSuccess) {
                showCallDialog(result.data!!.info.servicePhone)
            }
        }
    }

    /**
     * 每次请求都是由该方法生成UI
     */
    private suspend fun fetchOrderDetail() {
        val result = ServerApi.getOrderDetail(orderCode, false)
        val data = result.data
        if (data == null) {
            //订单详情请求失败，显示错误页
            showErrorPage()
        } else {
            // The first successful load only assigns the order. Later loads compare statuses, and
            // only a change notifies other screens. An unchanged status just replaces the data.
            if (::order.isInitialized) {
                //只处理订单状态变更的订单
                if (order.orderStatus != data.info.orderStatus) {
                    //更新最新订单数据
                    order = data.info

                    //刷新订单列表
                    GlobalScope.launch {
                        val bundle = Bundle()
                        val name = OrderManagerFragment::class.java.name
                        val callback = callbacks[name]
                        if (callback != null) {
                            callback.onBundle(bundle)
                        } else if (bundle != bundles[name] && callbacks.containsKey(name)) {
                            bundles[name] = bundle
                        }
                    }

                    //刷新主页数据
                    GlobalScope.launch {
                        val bundle = Bundle()
                        val name = MainActivity::class.java.name
                        val callback = callbacks[name]
                        if (callback != null) {
                            callback.onBundle(bundle)
                        } else if (bundle != bundles[name] && callbacks.containsKey(name)) {
                            bundles[name] = bundle
                        }
                    }
                } else {
                    order = data.info
                }
            } else {
                order = data.info
            }
            // Runs on every successful fetch, so the fragment is rebuilt or updated even when the
            // status is unchanged.
            showContentPage()
            showOrderFragment()
        }
        //还没有请求订单，就没有数据，就不显示联系客服按钮
        findViewById<TextView>(R.id.UI_ActionBar_End).visibility =
                if (::order.isInitialized) View.VISIBLE else View.GONE
    }

    //拿到订单并显示到视情况而改变Fragment
    private fun showOrderFragment() {
        //通过订单状态，设定生成哪种Fragment
        val targetClass = when (order.orderStatus) {
            in StatusCodes.finishedCodes,
            in StatusCodes.cancelledCodes -> {
                // Example: a status in finishedCodes or cancelledCodes picks this fragment. Any
                // other status, including one in neither list, picks the map fragment.
                OrderFinishFragment::class.java
            }
            else -> {
                OrderMapFragment::class.java
            }
        }
        // The tag is the simple class name, the same tag used by replace below, so a fragment
        // added earlier is found here.
        if (supportFragmentManager.findFragmentByTag(targetClass.simpleName) != null) {
            //已存在则通知该Fragment更新订单，避免多次新建
            GlobalScope.launch {
                val bundle = Bundle()
                bundle.putString("type", "update")
                bundle.putParcelable("order", order)
                // The existing fragment gets type "update" and the order through the callback
                // under its full class name. If none is registered, the update is dropped.
                callbacks[targetClass.name]?.onBundle(bundle)
            }
        } else {
            //生成Fragment
            val fragment = targetClass.newInstance()
            val bundle = Bundle()
            bundle.putParcelable("order", order)
            fragment.arguments = bundle
            //拿到Fragment容器
            supportFragmentManager.beginTransaction()
                .replace(R.id.FL_Content, fragment, targetClass.simpleName)
                .commitAllowingStateLoss()
        }
    }

    override fun inflateActionBar(): View {
        //顶部
        val actionBar = View.inflate(this, R.layout.layout_action_bar_end, null)
        //顶部结束按钮
        actionBar.findViewById<TextView>(R.id.UI_ActionBar_End).setBackgroundResource(R.drawable.ic_order_customer_service)
        // The activity itself is the listener, and onClick routes the tap.
        actionBar.findViewById<TextView>(R.id.UI_ActionBar_End).setOnClickListener(this)
        return actionBar
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            findViewById<TextView>(R.id.UI_ActionBar_End) -> {
                callCustomerService()
            }
        }
    }

    /**
     * Any delivered bundle, whatever it holds, causes a full refetch after the base handling.
     */
    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)
        //收到新的Bundle后重新获取订单详情
        fetchOrderDetail()
    }
}
