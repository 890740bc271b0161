/*
 * Loads one notice by the id passed in the intent and shows its title, start time, HTML content
 * and source. A response without detail switches to the empty page instead. refreshData reruns the
 * same load.
 */
package com.quadera.shangjia.activity.message

import android.view.View
import app.net.request.ServerApi
import app.util.ScaleUtils
import app.util.formatMillis
import app.util.toHtmlSpan
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.NoticeDetailBean
import kotlinx.android.synthetic.main.activity_notice_detail.*

class NoticeDetailActivity : DynamicActivity() {

    // Assigned only in loadData, just before showContentPage. onContentReady reads it, so reading
    // it before a successful load throws UninitializedPropertyAccessException.
    private lateinit var info: NoticeDetailBean.Info
    // Becomes 0 when the intent carries no "id" extra.
    private val noticeId by lazy { intent.getIntExtra("id", 0) }

    override fun getMainLayoutRes(): Int {
        return R.layout.activity_notice_detail
    }

    override suspend fun loadData() {
        val resp = ServerApi.getNoticeDetail(noticeId, false)
        val detail = resp.data?.info
        if (detail != null) {
            info = detail
            showContentPage()
        } else {
            showEmptyPage()
        }
    }

    override fun onContentReady() {
        UI_Title.text = info.title
        UI_Time.text = info.startTime.formatMillis("yyyy-MM-dd HH:mm")
        UI_Content.text = info.content.toHtmlSpan()
        UI_Name.text = info.source
    }

    override suspend fun refreshData() = loadData()


    override fun inflateActionBar(): View = super.inflateActionBar().also { it.elevation = ScaleUtils.scaleFloat(0.7f) }

    override fun getActionBarTitle() = "公告详情"
}
