package com.quadera.shangjia.activity.message

import android.content.Intent
import app.net.request.ServerApi
import com.quadera.shangjia.adapter.NoticeAdapter
import com.quadera.shangjia.bean.NoticeBean

/**
 * 消息中心的公告页：分页的公告列表，点击打开公告详情
 */
class NoticeFragment : MessagePageFragment<NoticeBean.Item>() {

    override val emptyText = "暂无公告"

    override suspend fun fetch(page: Int, pageSize: Int) =
        ServerApi.getNotices(page, pageSize, false).data?.let { it.items to it.total }

    override fun createAdapter(items: List<NoticeBean.Item>) = NoticeAdapter(items).apply {
        setItemClickListener { id ->
            startActivity(Intent(context, NoticeDetailActivity::class.java).putExtra("id", id))
        }
    }
}
