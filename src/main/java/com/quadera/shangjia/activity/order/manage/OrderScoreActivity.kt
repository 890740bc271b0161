/*
 * Lets the user rate the rider and the service on two rating bars, add a remark, and submit the
 * scores to the server. On success it signals the order detail page with an empty bundle, opens
 * the result page and finishes. A ViewFilter keeps a pass/fail result per watched view. The submit
 * button is enabled only while all those results pass.
 */
package com.quadera.shangjia.activity.order.manage

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.net.request.ServerApi
import app.pay.ViewFilter
import app.util.bundles
import app.util.callbacks
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OrderScoreActivity : StaticActivity() {

	/**
	 * Falls back to an empty code when the extra is missing.
	 */
	private val orderCode by lazy { intent.getStringExtra("orderCode") ?: "" }

	val riderName by lazy { intent.getStringExtra("riderName") ?: "" }

	override fun getTitleText(): String = "评价订单"

	override fun getMainLayoutId(): Int {
		return R.layout.activity_score
	}

	override fun onClick(v: View?) {
		super.onClick(v)
		when(v) {
			findViewById<Button>(R.id.UI_Sure) -> submitScore()
		}
	}

	private fun submitScore() {
		// Ratings are truncated, so 3.5 stars is sent as 3.
		val helperScore = findViewById<RatingBar>(R.id.UI_HelperScore).rating.toInt()
		val serviceScore = findViewById<RatingBar>(R.id.UI_ServiceScore).rating.toInt()
		val evaluate = findViewById<AppCompatEditText>(R.id.UI_RemarkContent).text.toString()
		// If the call fails, nothing happens: the page stays open with its input.
		launch {
			val result = ServerApi.addComment(orderCode, helperScore, serviceScore, evaluate, true)
			if (result.isSuccess) {
				val clazz = OrderDetailActivity::class.java
				// Hand a bundle to the order detail page's callback, or keep it while that page is registered without one
				GlobalScope.launch {
					// The bundle is empty, so the receiver gets only a signal and no data.
					val bundle = Bundle()
					val name = clazz.name
					val callback = callbacks[name]
					if (callback != null) {
						callback.onBundle(bundle)
					} else if (bundle != bundles[name] && callbacks.containsKey(name)) {
						bundles[name] = bundle
					}
				}
				// This page is finished after the result page opens, so going back from the result
				// page skips the score form.
				startActivity(Intent(this@OrderScoreActivity, OrderScoreReultActivity::class.java))
				finish()
			}
		}
	}

	override fun initViews() {
		findViewById<TextView>(R.id.UI_RiderName).text = riderName
		findViewById<Button>(R.id.UI_Sure).setOnClickListener(this)
		val viewFilter = ViewFilter<View>()
		viewFilter.addView(findViewById<RatingBar>(R.id.UI_HelperScore))
		viewFilter.addView(findViewById<RatingBar>(R.id.UI_ServiceScore))

		// The submit button is enabled only while every watched view passes its check
		val sureButton = findViewById<Button>(R.id.UI_Sure)
		// The initial state comes from whatever results the filter holds before any listener has
		// run.
		sureButton.isEnabled = !viewFilter.results.any {
			!it
		}
		viewFilter.views.forEachIndexed { index, v ->
			when(val first = v.first) {
				is ProgressBar -> {
					// This runs before the bar handles the touch, so the check sees the rating
					// from before that event. Returning false lets the bar still process the
					// touch.
					first.setOnTouchListener { _, _ ->
						viewFilter.results[index] = v.second(v.first)
						sureButton.isEnabled = !viewFilter.results.any {
							!it
						}
						false
					}
				}
				is TextView -> {
					first.addTextChangedListener(object : TextWatcher {
						override fun afterTextChanged(s: Editable?) {
							viewFilter.results[index] = v.second(v.first)
							sureButton.isEnabled = !viewFilter.results.any {
								!it
							}
						}

						override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
						}

						override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
						}
					})
				}
			}
		}
		val remarkContent = findViewById<AppCompatEditText>(R.id.UI_RemarkContent)
		remarkContent.addTextChangedListener(object : TextWatcher{
			override fun afterTextChanged(s: Editable?) {
				// The counter updates only for non-blank text, so "ab" shows "2/100".
				if (s != null && !s.isBlank()) {
					findViewById<TextView>(R.id.UI_Length).text = "${s.length}/100"
				}
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

			}
		})
	}
}
