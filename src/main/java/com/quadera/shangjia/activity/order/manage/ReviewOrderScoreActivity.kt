/*
 * Shows one order comment: the rider name comes from the launching intent, the comment is fetched
 * by id from the server, and its two scores and text fill the layout. data is assigned only on a
 * successful fetch, so it must be loaded before onContentReady reads it.
 */
package com.quadera.shangjia.activity.order.manage

import android.widget.RatingBar
import android.widget.TextView
import app.net.request.ServerApi
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.CommentDetailBean
import kotlinx.coroutines.launch

class ReviewOrderScoreActivity : DynamicActivity() {

    lateinit var data: CommentDetailBean

    /**
     * Falls back to 0 when the intent has no "comment_id", and that 0 is still sent to the server.
     */
    private val commentId: Int by lazy { intent.getIntExtra("comment_id", 0) }
    private val riderName: String by lazy { intent.getStringExtra("riderName") ?: "" }

    override fun getMainLayoutRes(): Int = R.layout.kjb_order_review_comment

    override suspend fun loadData() {
        launch {
            ServerApi.commentDetail(commentId, false).let {
                if(it.isSuccess){
                    // Throws if a successful response carries no data.
                    data = it.data!!
                    showContentPage()
                } else {
                    showErrorPage()
                }
            }
        }
    }

    override fun onContentReady(){
        findViewById<TextView>(R.id.UI_RiderName).text = riderName
        findViewById<RatingBar>(R.id.UI_HelperScore).apply {
            // Star count and max both equal the score, so every shown star is full: a score of 4
            // shows four filled stars.
            numStars = data.detail.helperScore
            max = data.detail.helperScore
            rating = data.detail.helperScore.toFloat()
        }
        findViewById<RatingBar>(R.id.UI_ServiceScore).apply {
            numStars = data.detail.serviceScore
            max = data.detail.serviceScore
            rating = data.detail.serviceScore.toFloat()
        }
        findViewById<TextView>(R.id.UI_Content).text = data.detail.content
    }

    override suspend fun refreshData() {
        loadData()
    }

    override fun getActionBarTitle(): String = "评价订单"
}
