/*
 * Shows a message center with a two-tab strip whose selection swaps the fragment in a single
 * container. Position 0 shows notices and any other position shows personal messages. initViews
 * wires the tabs and then shows the first tab.
 */
package com.quadera.shangjia.activity.message

import android.graphics.Color
import android.view.View
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import kotlinx.android.synthetic.main.activity_msg_center.*

class MessageCenterActivity : StaticActivity() {
    // Order matters, because showFragment maps index 0 to NoticeFragment.
    private val tabTitles = arrayOf("公告", "我的消息")

    override fun getMainLayoutId(): Int = R.layout.activity_msg_center

    private fun showFragment(index: Int) {
        val fragment = if (index == 0) NoticeFragment() else MessageFragment()
        // Each switch builds a new fragment instance. commitAllowingStateLoss lets the commit
        // proceed even after the activity's state has been saved.
        supportFragmentManager.beginTransaction().replace(R.id.UI_Message_Container, fragment).commitAllowingStateLoss()
    }

    override fun inflateActionBar(): View = super.inflateActionBar().also { it.setBackgroundColor(Color.WHITE) }

    override fun getTitleText(): String {
        return "消息中心"
    }

    override fun initViews() {
        UI_Tab.setTabData(tabTitles.mapTo(ArrayList<CustomTabEntity>()) { TabEntity(it) })
        UI_Tab.setOnTabSelectListener(object : OnTabSelectListener {
            // Does nothing, so tapping the current tab keeps its fragment.
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                showFragment(position)
            }
        })
        // Shows the notices fragment directly when the screen opens.
        showFragment(0)
    }

}
