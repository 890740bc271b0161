/*
 * Takes free text with address details, sends it to the server for recognition, opens the address
 * search screen with the recognized address, and returns the chosen address plus the recognized
 * info to the caller. initViews builds a ViewFilter over the content field; each watched view gets
 * a listener that rechecks its own slot in filter.results and then sets the commit button. Commit
 * runs searchAddress, which must store recognizedInfo before the search screen opens, because
 * onActivityResult puts that stored value into the result. Help opens a web page and clear empties
 * the field.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import app.data.repo.UserRepository
import app.net.request.ServerApi
import app.net.request.UrlProvider
import app.pay.ViewFilter
import app.util.resColor
import app.util.toast
import app.util.toColorSpan

import com.quadera.lib.activity.StaticActivity
import com.quadera.lib.activity.WebViewActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.register.AddressSearchActivity
import com.quadera.shangjia.bean.CharRecognition
import com.quadera.shangjia.entity.Address

import kotlinx.android.synthetic.main.action_char_recognition.*
import kotlinx.coroutines.launch

class CharRecognitionActivity : StaticActivity() {
    /**
     * Set only when recognition succeeds, just before the search screen is launched, and later
     * attached to this screen's result as "charRecognition".
     */
    private var recognizedInfo: CharRecognition.Info? = null
    override fun getMainLayoutId(): Int = R.layout.action_char_recognition

    override fun initViews() {
        val filter = ViewFilter<View>().apply {
            addView(UI_Content)
        }

        // The commit button is enabled only while every watched field passes its check
        val commit = UI_Commit?.apply {
            // Sets the starting state before any edit, so the button is enabled only if every slot
            // in results is already true.
            isEnabled = filter.results.all { it }
        }

        // The index ties each listener to one slot of filter.results, so views and results must
        // stay in the same order.
        filter.views.forEachIndexed { index, pair ->
            val view = pair.first
            if (view is TextView) {
                view.addTextChangedListener(FieldTextWatcher(index, pair, filter, commit))
            } else if (view is ProgressBar) {
                // Progress bars have no text events, so their check is rerun on touch instead.
                view.setOnTouchListener(FieldTouchListener(index, pair, filter, commit))
            }
        }

        UI_Help.setOnClickListener(this)
        UI_Commit.setOnClickListener(this)
        UI_Clear.setOnClickListener(this)

        // Separate from the filter watcher: it only shows the clear button while the field holds
        // non-blank text, and INVISIBLE keeps its layout space.
        UI_Content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrBlank()) {
                    UI_Clear.visibility = View.INVISIBLE
                } else {
                    UI_Clear.visibility = View.VISIBLE
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

        // The hint is char_tips with the gray color passed to toColorSpan for the range 0 to 18.
        UI_Content.hint = getString(R.string.char_tips).toColorSpan(resColor(R.color.common_text_gray), 0, 18)
    }

    private class FieldTextWatcher(
        private val index: Int,
        private val pair: Pair<View, (View) -> Boolean>,
        private val filter: ViewFilter<View>,
        private val commit: View?
    ) : TextWatcher {
        /**
         * Rechecks this field, then scans all slots; for example, results [true, false] keeps
         * commit disabled even after this field passes.
         */
        override fun afterTextChanged(s: Editable?) {
            filter.results[index] = pair.second(pair.first)
            filter.results.forEach {
                if (!it) {
                    commit?.isEnabled = false
                    return
                }
            }
            commit?.isEnabled = true
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

    }

    private class FieldTouchListener(
        private val index: Int,
        private val pair: Pair<View, (View) -> Boolean>,
        private val filter: ViewFilter<View>,
        private val commit: View?
    ) : View.OnTouchListener {
        /**
         * Same check as FieldTextWatcher; returning false leaves the touch unconsumed so the view
         * still handles it normally.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            filter.results[index] = pair.second(pair.first)
            filter.results.forEach {
                if (!it) {
                    commit?.isEnabled = false
                    return false
                }
            }
            commit?.isEnabled = true
            return false
        }

    }

    private fun openHelp() {
        startActivity(Intent(this, WebViewActivity::class.java).apply {
            putExtra("title", "智能识别")
            putExtra("url", UrlProvider.identificationHelpUrl)
        })
    }

    private fun searchAddress() {
        val content = UI_Content.text?.toString()
        if (content.isNullOrBlank()) {
            toast("请输入地址信息")
            return
        }
        // A failed response or null data ends the coroutine quietly, with no message and no
        // navigation.
        launch {
            val response = ServerApi.orderIdentify(content, true)
            val data: CharRecognition? = response.data
            if (response.isSuccess && data != null) {
                recognizedInfo = data.info
                // Request code 272 must match the branch in onActivityResult; the search is seeded
                // with the recognized address and limited to the user's city and district.
                startActivityForResult(
                    Intent(
                        this@CharRecognitionActivity,
                        AddressSearchActivity::class.java
                    )
                        .putExtra("cityCode", UserRepository.instance.getUser().cityCode)
                        .putExtra("searchText", recognizedInfo!!.address)
                        .putExtra("enableDistrictLimit", true),
                    272
                )
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            UI_Help -> openHelp()
            UI_Commit -> searchAddress()
            // Clearing the text fires both watchers, which hides the clear button and reruns the
            // field check.
            UI_Clear -> UI_Content.text?.clear()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries data and request code 272 closes this screen; any other
        // result leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                when (requestCode) {
                    272 -> {
                        // Reuses this activity's own starting intent and adds the picked Address
                        // and the stored recognizedInfo to it as the result.
                        setResult(
                            Activity.RESULT_OK,
                            intent.putExtra(
                                "addressInfo",
                                data.getParcelableExtra("addressInfo") as Address
                            )
                                .putExtra("charRecognition", recognizedInfo)
                        )
                        finish()
                    }
                }
            }
        }
    }

    override fun getTitleText(): String = "智能识别"
}
