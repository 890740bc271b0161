/*
 * Shows a merchant's account summary and links to the related screens. User data is loaded from
 * ServerApi.getUserInfo in three places: handleBundleSuspend, initViews and pull-to-refresh.
 * requestUserCenterData keeps the result in userInfoBean and then calls updateViews to copy it
 * into the text views. Clicks from the cards, the layouts and the action bar button all go to
 * onClick, which opens the matching activity. The third-party entry first checks the store with
 * the server.
 */
package com.quadera.shangjia.activity.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import app.net.request.ServerApi
import app.net.request.UrlProvider
import app.util.formatDecimal
import com.bumptech.glide.Glide
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.manage.OrderManagerActivity
import com.quadera.shangjia.activity.user.address.AddressManagerActivity
import com.quadera.shangjia.activity.user.setting.SettingActivity
import com.quadera.shangjia.activity.user.thirdorder.ThirdOrderActivity
import com.quadera.shangjia.activity.user.wallet.CouponsActivity
import com.quadera.shangjia.activity.user.wallet.WalletActivity
import com.quadera.shangjia.bean.UserCenterBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.coroutines.launch

class UserCenterActivity : StaticActivity() {

    /**
     * Assigned only inside requestUserCenterData after a successful response, and read only by
     * updateViews, which runs right after that assignment.
     */
    lateinit var userInfoBean: UserCenterBean.UserInfo

    /**
     * Starts a data load once the bundle has been handled by the superclass.
     */
    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)
        requestUserCenterData()
    }

    /**
     * If the response fails or has null data, nothing is assigned or redrawn, so the views keep
     * whatever they showed before.
     */
    suspend fun requestUserCenterData() {
        val data = ServerApi.getUserInfo(false)
        if (data.isSuccess && data.data != null) {
            val user = data.data!!
            userInfoBean = user.userInfo
            updateViews()
        }
    }

    fun updateViews() {
        findViewById<TextView>(R.id.UI_User_StoreName).text = userInfoBean.merchantName
        findViewById<TextView>(R.id.UI_User_StoreType).text = userInfoBean.sellerTypeName
        findViewById<TextView>(R.id.UI_User_CouponCount).text = userInfoBean.couponCount
        // Balance goes through formatDecimal before display, while couponCount is assigned as text
        // directly.
        findViewById<TextView>(R.id.UI_User_Balance).text = userInfoBean.balance.formatDecimal()
    }

    /**
     * Each branch calls findViewById again and compares the result to the clicked view by
     * equality. The first match wins, and a null or unmatched view does nothing.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<ImageView>(R.id.UI_ActionBar_Back) -> onBackPressed()

            // The settings button's listener is registered in inflateActionBar, not in initViews.
            findViewById<TextView>(R.id.UI_ActionBar_End) -> startActivity(
                Intent(
                    this,
                    SettingActivity::class.java
                )
            )

            findViewById<CardView>(R.id.UI_User_Transaction) -> startActivity(
                Intent(
                    this,
                    TransactionListActivity::class.java
                )
            )

            // Both the wallet card and the balance row open the same wallet screen.
            findViewById<CardView>(R.id.UI_User_Wallet), findViewById<RelativeLayout>(R.id.UI_User_BalanceLayout) -> startActivity(
                Intent(
                    this,
                    WalletActivity::class.java
                )
            )

            findViewById<RelativeLayout>(R.id.UI_User_CouponLayout) -> startActivity(
                Intent(
                    this,
                    CouponsActivity::class.java
                )
            )

            findViewById<CardView>(R.id.UI_User_Order) -> startActivity(
                Intent(
                    this,
                    OrderManagerActivity::class.java
                )
            )

            findViewById<CardView>(R.id.UI_User_Address) -> startActivity(
                Intent(
                    this,
                    AddressManagerActivity::class.java
                )
            )

            // Opens the third-party screen only after isStoreEnable(true) succeeds in a coroutine.
            // On failure nothing opens here.
            findViewById<CardView>(R.id.UI_User_ThirdParty) ->
                launch {
                    val data = ServerApi.isStoreEnable(true)
                    if (data.isSuccess) {
                        val intent = Intent(this@UserCenterActivity, ThirdOrderActivity::class.java)
                        // The target page is passed as the "url" extra, taken from
                        // UrlProvider.thirdPartyUrl.
                        intent.putExtra("url", UrlProvider.thirdPartyUrl)
                        startActivity(intent)
                    }
                }
            findViewById<CardView>(R.id.UI_User_DataTable) -> startActivity(
                Intent(this, DataActivity::class.java)
            )

        }
    }

    /**
     * Inflates the extended action bar, gives its end button the settings icon, and routes its
     * clicks to onClick.
     */
    override fun inflateActionBar(): View {
        val view = View.inflate(this, R.layout.action_bar_extend, null)
        view.findViewById<TextView>(R.id.UI_ActionBar_End)
            .setBackgroundResource(R.drawable.ic_user_setting)
        view.findViewById<TextView>(R.id.UI_ActionBar_End).setOnClickListener(this)
        return view
    }

    override fun getMainLayoutId(): Int {
        return R.layout.activity_user_center
    }

    /**
     * Sets up the refresh header and listener, the click listeners, the avatar and an initial data
     * load.
     */
    override fun initViews() {
        findViewById<SmartRefreshLayout>(R.id.UI_Refresh).setRefreshHeader(ClassicsHeader(this))
        // A pull-to-refresh reloads the user data, then calls finishRefresh() on the same layout after the
        // request returns, whether or not it succeeded.
        findViewById<SmartRefreshLayout>(R.id.UI_Refresh).setOnRefreshListener { refreshLayout ->
            launch {
                requestUserCenterData()
                // The safe call skips finishRefresh() if findViewById returns null by the time the request
                // returns.
                findViewById<SmartRefreshLayout>(R.id.UI_Refresh)?.finishRefresh()
            }
        }

        // Each view registered below is dispatched by onClick. The back icon is not registered
        // here.
        findViewById<RelativeLayout>(R.id.UI_User_BalanceLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.UI_User_CouponLayout).setOnClickListener(this)
        findViewById<CardView>(R.id.UI_User_Order).setOnClickListener(this)
        findViewById<CardView>(R.id.UI_User_Wallet).setOnClickListener(this)
        findViewById<CardView>(R.id.UI_User_Transaction).setOnClickListener(this)
        findViewById<CardView>(R.id.UI_User_Address).setOnClickListener(this)
        findViewById<CardView>(R.id.UI_User_ThirdParty).setOnClickListener(this)
        findViewById<CardView>(R.id.UI_User_DataTable).setOnClickListener(this)
        // default user icon drawn as a circle
        Glide.with(this).load(R.drawable.ic_user_avatar).circleCrop()
            .into(findViewById<AppCompatImageView>(R.id.UI_UserIcon))

        // Loads the data once at setup, in addition to the load started from handleBundleSuspend.
        launch {
            requestUserCenterData()
        }
    }

}
