/*
 * Hosts the home screen: a tabbed pager of order-list fragments, a top banner and popup for server
 * notices, an optional home ad, a version-update prompt and a socket connection. initViews wires
 * the clicks, builds the pager, binds the marquee to the lifecycle, checks notification
 * permissions and opens the socket, then checks the version. Each onStart launches refreshNotices,
 * which waits for the banner layout and shows the notice popup. It then either shows the banner,
 * or hides it and moves on to the ad and the create-order button state. The socket client is
 * shared state: cancel replaces it after a delay, onShow and onHide call reconnect on it, and
 * onDestroy cancels and clears it.
 */
package com.quadera.shangjia.activity.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.flyco.tablayout.SlidingTabLayout
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.message.MessageCenterActivity
import com.quadera.shangjia.activity.message.NoticeDetailActivity
import com.quadera.shangjia.activity.order.add.AddOrderActivity
import com.quadera.shangjia.activity.user.UserCenterActivity
import com.quadera.shangjia.bean.VersionBean
import cpf.marqueeview.MarqueeView
import app.util.PermissionChecks
import app.util.showUpdateDialog
import app.util.VisibilityListener
import app.util.toHtmlSpan
import app.lifecycle.PopupDialog
import app.data.repo.AdRepository
import app.data.repo.NoticeRepository
import app.data.repo.UserRepository
import app.auth.fetchVersionInfo
import app.net.request.ServerApi
import app.push.Cancellable
import app.core.biz.push.SocketClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.URI

/**
 * Implements Cancellable through cancel and VisibilityListener through onShow and onHide, and both
 * of these act on the socket client field.
 */
class MainActivity : StaticActivity(), Cancellable, VisibilityListener {

    /**
     * Holds the live socket connection: it is created in initCoreViews, swapped for a new instance
     * in cancel and set to null in onDestroy, which is why most readers use safe calls.
     */
    private var socketClient: SocketClient? = null
    /**
     * Tab titles: the array length, five, sets getCount, and index i is the title of pager
     * position i, whose fragment getItem chooses.
     */
    private val orderStatusNames = arrayOf("待接单", "已接单", "已就位", "配送中", "已取消")
    /**
     * Set on the first ad display so that showHomeAd opens at most one ad dialog per activity
     * instance, even though refreshNotices reruns on each onStart.
     */
    private var homeAdShown = false

    override fun getMainLayoutId(): Int = R.layout.activity_main
    override fun hasActionBar() = false

    override fun initViews() {
        // 执行核心初始化方法
        initCoreViews()

        // 检查版本
        checkVersion()
    }

    /**
     * 初始化核心功能视图
     */
    private fun initCoreViews() {
        // 设置基本视图的点击监听
        findViewById<ImageView>(R.id.UI_ToNews).setOnClickListener(this)
        findViewById<ImageView>(R.id.UI_ToUserCenter).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.UI_CreateOrder).setOnClickListener(this)
        
        // 设置订单列表分页视图适配器
        setupOrderPager()
        
        // 添加生命周期监听
        findViewById<MarqueeView>(R.id.UI_BannerTop).bindLifecycle(lifecycle)
        
        // 权限检查
        PermissionChecks.checkNotifyPermissions(this)
        
        // Socket连接
        socketClient = SocketClient(this, URI.create(getString(R.string.socket_url)))
        // The activity passes itself to connect, and the same call is repeated in cancel when the
        // client is rebuilt.
        socketClient!!.connect(this)
    }

    override fun onStart() {
        // Runs on every start, so notices are fetched again each time the screen returns, and the
        // read tracking in NoticeRepository decides what is shown again.
        super.onStart()
        refreshNotices()
    }

    /**
     * 刷新当前页的订单列表
     */
    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)
        val mainPager = findViewById<ViewPager>(R.id.UI_OrderContainer)
        // Pages are added with their position as the tag in instantiateItem, so the current item
        // number finds the visible fragment. If the pager is missing, the tag becomes the string
        // "null" and nothing is reloaded.
        val fragment = supportFragmentManager
            .findFragmentByTag(mainPager?.currentItem.toString())
        if (fragment is MainFragment) {
            fragment.reloadWhenAdded()
        }
    }

    /**
     * 展示主界面广告
     */
    private fun showHomeAd() {
        // Only users whose adCode is listed in adCodes see the ad, and everyone else returns here
        // before any ad is loaded.
        if (adCodes.contains(UserRepository.instance.user.adCode).not())
            return
        val ad = AdRepository.loadAd()
        // Shows only when an ad was loaded, it is flagged for the home screen and this activity
        // has not shown one yet.
        if (ad != null && ad.homeAdIsShow && !homeAdShown) {
            homeAdShown = true
            val dialog = PopupDialog(this)
            dialog.setContentView(R.layout.layout_ad)
            dialog.findViewById<ImageView>(R.id.UI_Close).setOnClickListener { dialog.dismiss() }
            // The image bypasses Glide's memory cache and is cached on disk only as the decoded
            // resource.
            Glide.with(dialog.findViewById<ImageView>(R.id.UI_Ad_image).context)
                .load(ad.homeAdImage)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(dialog.findViewById<ImageView>(R.id.UI_Ad_image))
            dialog.findViewById<ImageView>(R.id.UI_Ad_image).setOnClickListener {
                val link = ad.homeAdLink
                // A tap with a null or empty link just closes the dialog, and otherwise the link
                // opens through an ACTION_VIEW intent before dismissing.
                if (link.isNullOrEmpty().not()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(ad.homeAdLink)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    dialog.context.startActivity(intent)
                }
                dialog.dismiss()
            }
            dialog.show()

        }
    }

    /**
     * 刷新通知
     */
    private fun refreshNotices() {
        launch {
            // 等待Ui初始化完毕
            while (findViewById<LinearLayout>(R.id.UI_BannerTop_Layout) == null) {
                // Polls every 100 ms until the banner layout can be found, since everything below
                // reaches views through findViewById.
                delay(100)
            }

            // 获取通知信息
            val mainNotice = ServerApi.getLatestNotice(false).data
            val popup = mainNotice?.popup
            if (popup != null) {
                // Read tracking is keyed by kind and id, so popup id 12 becomes noticeDialog_12,
                // separate from the banner key bannerNotice_12.
                val noticeId = "noticeDialog_${popup.id}"
                if (!NoticeRepository.instance.hasNotice(noticeId)) {
                    val dialog = PopupDialog(this@MainActivity)
                    dialog.setContentView(R.layout.layout_dialog_notice)
                    dialog.setCanceledOnTouchOutside(false)
                    // Neither back press nor outside taps close this dialog, so only its two
                    // buttons dismiss it.
                    dialog.setCancelable(false)
                    dialog.findViewById<TextView>(R.id.UI_Notice_Title).text = popup.title
                    dialog.findViewById<TextView>(R.id.UI_Notice_Content).run {
                        text = popup.content.toHtmlSpan()
                        // Lets long notice content scroll inside the text view.
                        movementMethod = ScrollingMovementMethod()
                    }
                    dialog.findViewById<Button>(R.id.UI_Notice_JumpDetail).setOnClickListener {
                        val intent = Intent(this@MainActivity, NoticeDetailActivity::class.java)
                        intent.putExtra("id", popup.id)
                        startActivity(intent)
                        dialog.dismiss()
                    }
                    dialog.findViewById<Button>(R.id.UI_Notice_Cancel).setOnClickListener {
                        dialog.dismiss()
                    }
                    // The popup is recorded as read as soon as it is shown, whichever button is
                    // used later, so later starts skip the same id.
                    dialog.show()
                    // 保存通知
                    NoticeRepository.instance.saveNotice(noticeId)
                }
            }

            // 首页顶部广播
            val bannerTop = mainNotice?.roll
            val noticeId = if (bannerTop==null) null else "bannerNotice_${bannerTop.id}"
            // A missing roll notice, or one already read, hides the banner and then runs the ad
            // and create-order checks. When a new banner is shown instead, neither the ad nor the
            // button update runs on this pass.
            if (bannerTop==null || noticeId==null || NoticeRepository.instance.hasNotice(noticeId)) {
                // 如果当前通知为已读或为空,那么隐藏BannerTop
                findViewById<LinearLayout>(R.id.UI_BannerTop_Layout).visibility = View.GONE
                // 展示广告
                showHomeAd()
                // 设置下单按钮是否可用
                updateCreateOrderEnabled()
                return@launch
            }

            // 显示顶部广播
            findViewById<LinearLayout>(R.id.UI_BannerTop_Layout).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    // Opening the detail page records the banner as read, so the next start hides
                    // it, but it stays visible until then.
                    NoticeRepository.instance.saveNotice(noticeId)
                    val intent = Intent(this@MainActivity, NoticeDetailActivity::class.java)
                    intent.putExtra("id", bannerTop.id)
                    startActivity(intent)
                }
            }
            findViewById<ImageView>(R.id.UI_BannerTop_Cancel).setOnClickListener {
                // Closing records it as read and hides the banner at once.
                NoticeRepository.instance.saveNotice(noticeId)
                findViewById<LinearLayout>(R.id.UI_BannerTop_Layout).visibility = View.GONE
            }
            // Both bannerTop and noticeId are non-null here because the early return covered both
            // null cases.
            findViewById<MarqueeView>(R.id.UI_BannerTop).setText(bannerTop.title)
        }
    }

    /**
     * 检查版本信息，并在需要时提示更新
     * @see getVersionInfo
     */
    private fun checkVersion() {
        val info = getVersionInfo()
        if (info != null) {
            // An Info carried in the intent is compared with the fixed build number 156, and only
            // a higher build opens the dialog.
            if (info.build > 156) {
                showUpdateDialog(info)
            }
        } else {

            // Without an Info, the version is fetched in a coroutine and any non-null result is
            // shown directly.
            launch {
                val newVersion = fetchVersionInfo(false)
                newVersion?.let {
                    showUpdateDialog(it)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Matches by view identity against fresh lookups of the three views registered in
        // initCoreViews, and other views get only the super handling.
        when (v) {
            findViewById<ImageView>(R.id.UI_ToNews) -> {
                startActivity(Intent(this, MessageCenterActivity::class.java))
            }
            findViewById<FrameLayout>(R.id.UI_CreateOrder) -> {
                startActivity(Intent(this, AddOrderActivity::class.java))
            }
            findViewById<ImageView>(R.id.UI_ToUserCenter) -> {
                startActivity(Intent(this, UserCenterActivity::class.java))
            }
        }
    }

    override fun onDestroy() {
        // Cancels the client and clears the field before the superclass teardown.
        if (socketClient != null) {
            socketClient?.cancel()
            socketClient = null
        }
        super.onDestroy()
    }

    override fun onShow() {
        // Both visibility callbacks call reconnect on the current client, and nothing happens when
        // there is none.
        socketClient?.reconnect()
    }

    override fun onHide() {
        socketClient?.reconnect()
    }

    /**
     * Socket断开后重新连接
     */
    override fun cancel() {
        // Cancels the current client, waits 5000 ms, then stores a new client for the same
        // socket_url and connects it. The wait suspends only this coroutine.
        launch {
            // 首先取消老的
            socketClient?.cancel()
            // 停顿5秒
            delay(5000L)
            // 连接新的
            socketClient = SocketClient(this@MainActivity, URI.create(getString(R.string.socket_url)))
            socketClient!!.connect(this@MainActivity)
        }
    }

    private val versionInfoLazy: VersionBean.Info? by lazy {
        // Read once on first access. A missing extra, or one of another type, yields null through
        // the safe cast, which sends checkVersion down its fetch path.
        intent.getParcelableExtra<Parcelable>(KEY_VERSION_BEAN) as? VersionBean.Info
    }
    private fun getVersionInfo() = versionInfoLazy

    private fun setupOrderPager() {
        findViewById<ViewPager>(R.id.UI_OrderContainer).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    return orderStatusNames.size
                }

                override fun getItem(position: Int): Fragment {
                    // Maps positions to MainFragment arguments: 0 to 2, 1 to 3, 2 to 4, 3 to 5 and
                    // 4 to 7, and any other position also falls to 2.
                    return when (position) {
                        1 -> {
                            MainFragment(3)
                        }
                        2 -> {
                            MainFragment(4)
                        }
                        3 -> {
                            MainFragment(5)
                        }
                        4 -> {
                            MainFragment(7)
                        }
                        else -> {
                            MainFragment(2)
                        }
                    }
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return orderStatusNames[position]
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // Every instantiation builds a new fragment through getItem instead of reusing
                    // one by tag, and commitAllowingStateLoss lets the add proceed even after
                    // state is saved. The position tag is what handleBundleSuspend looks up.
                    val fragment = getItem(position)
                    supportFragmentManager.beginTransaction()
                        .add(container.id, fragment, position.toString())
                        .commitAllowingStateLoss()
                    return fragment
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    // Removes the page's fragment outright, so a page that comes back into range
                    // gets a new instance from instantiateItem.
                    supportFragmentManager.beginTransaction().remove(`object` as Fragment)
                        .commitAllowingStateLoss()
                }

                // container.tag holds the last primary position, so reloadWhenAdded runs once per
                // page switch rather than on every setPrimaryItem call. The cast holds because
                // getItem only returns MainFragment.
                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                    val fragment = `object` as MainFragment
                    if (container.tag != position) {
                        fragment.reloadWhenAdded()
                        container.tag = position
                    }
                }
            }

        // Binding the tab layout after the adapter is set lets it read the page count and titles,
        // and tab 0 is then selected.
        findViewById<SlidingTabLayout>(R.id.UI_OrderTab).setViewPager(findViewById<ViewPager>(R.id.UI_OrderContainer))
        val orderTab = findViewById<SlidingTabLayout>(R.id.UI_OrderTab)
        orderTab.currentTab = 0
    }

    /**
     * 更新下单按钮是否可用
     */
    private suspend fun updateCreateOrderEnabled() {
        val result = ServerApi.getAreaEnable(
            UserRepository.instance.user.adCode.toString(),
            isShowLoading = false
        )
        // The button is enabled only when the area check for the user's adCode succeeds, and a
        // failed result disables it.
        findViewById<FrameLayout>(R.id.UI_CreateOrder).isEnabled = result.isSuccess
    }

    companion object {
        /**
         * Public list of adCode strings that gates showHomeAd.
         */
        val adCodes = arrayOf("441402", "441403")

        /**
         * Intent extra key for the VersionBean.Info read by versionInfoLazy.
         */
        private const val KEY_VERSION_BEAN = "versionBean"
    }
}
