package com.quadera.shangjia.activity.message

import app.net.request.ServerApi
import com.quadera.shangjia.adapter.MessageAdapter
import com.quadera.shangjia.bean.MessageBean

/**
 * 消息中心的我的消息页：本店收到的消息，分页
 */
class MessageFragment : MessagePageFragment<MessageBean.Item>() {

    override val emptyText = "暂无消息"

    override suspend fun fetch(page: Int, pageSize: Int) =
        ServerApi.getMessageList(page, pageSize, false).data?.let { it.items to it.total }

    override fun createAdapter(items: List<MessageBean.Item>) = MessageAdapter(items)
}
