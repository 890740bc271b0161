/*
 * Collects a store owner's name, phone, store name, seller type and address, submits them to the
 * server, and opens the main screen on success. Seller type and address are not typed in: tapping
 * those fields opens a server-fed picker or an address search screen (request code 11), and the
 * results land in sellerTypeId and address, which submitStoreInfo later reads. initViews registers
 * a ViewFilter whose per-field results enable the commit button as the user types. submitStoreInfo
 * still repeats its own checks before building a StoreInfoBean. The action bar shows an exit
 * button wired to ensureLoggedIn instead of a back arrow.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.util.resColor
import app.util.addPhoneTextWatcher
import app.util.setTextWithEllipsize
import app.util.toast
import app.util.trimSpace
import app.pay.ViewFilter
import app.net.request.ServerApi
import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.main.MainActivity
import com.quadera.shangjia.bean.StoreInfoBean
import com.quadera.shangjia.entity.Address
import kotlinx.coroutines.launch

class CompleteStoreInfoActivity : StaticActivity() {

    /**
     * Set only by the seller type picker callback, and null until a type is chosen, which blocks
     * submission.
     */
    private var sellerTypeId: Int? = null
    /**
     * Set only from the address search result in onActivityResult, and null until then.
     */
    private var address: Address? = null

    private fun submitStoreInfo() {
        val name =
            findViewById<AppCompatEditText>(R.id.UI_StoreMaster).text?.toString()
        val storeName =
            findViewById<AppCompatEditText>(R.id.UI_StoreName).text?.toString()
        val tel = findViewById<TextInputEditText>(R.id.UI_StoreMasterPhone).trimSpace()
        val detail =
            findViewById<AppCompatEditText>(R.id.UI_AddressDetail).text?.toString()
        // Checks run in this order, and the first one that fails toasts and returns, so one tap
        // shows at most one message; detail is never checked and may be null or blank.
        when {
            name.isNullOrBlank() -> {
                toast("请输入姓名")
                return
            }
            // Requires exactly 11 characters after trimSpace, the same rule PhoneNumberValidator
            // applies when enabling the commit button.
            tel.length != 11 -> {
                toast("请输入正确的手机号码")
                return
            }
            storeName.isNullOrBlank() -> {
                toast("请输入商户名称")
                return
            }
            sellerTypeId == null -> {
                toast("请选择商户类别")
                return
            }
            address == null -> {
                toast("请选择门店地址")
                return
            }
            else -> {
                // Reached only after every check above passed, so address and sellerTypeId are
                // non-null here.
                val addressName = address!!.name
                val cityCode = address!!.adcode
                val lat = address!!.latitude
                val lng = address!!.longitude
                val storeInfo = StoreInfoBean(
                    cityCode,
                    addressName,
                    detail,
                    lat!!,
                    lng!!,
                    storeName,
                    sellerTypeId,
                    tel,
                    name
                )
                // Only a successful response navigates; otherwise the user stays on this screen
                // with the form intact.
                launch {
                    val response = ServerApi.setStoreInfo(storeInfo, false)
                    if (response.isSuccess) {
                        val intent = Intent(this@CompleteStoreInfoActivity, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK clears the existing task, so Back from
                        // MainActivity cannot return to this form.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun showSellerTypePicker() {
        // The type list is fetched again on every tap; the picker appears only when the request
        // succeeds and returns at least one type, otherwise the tap does nothing visible.
        launch {
            val response =
                ServerApi.sellerTypeGet(false)
            val types = response.data
            if (response.isSuccess && types != null && types.data.isNotEmpty()) {
                // 商户分类选择器
                val pvOptions = OptionsPickerBuilder(this@CompleteStoreInfoActivity) { options1, _, _, _ ->
                    sellerTypeId = types.data[options1].type_id
                    findViewById<EditText>(R.id.UI_StoreType).setText(types.data[options1].type_name)
                }.apply {
                    setTitleText("商户类别")
                    setTitleBgColor(Color.WHITE)
                    setCancelColor(this@CompleteStoreInfoActivity.resColor(R.color.text_normal))
                    setSubmitColor(this@CompleteStoreInfoActivity.resColor(R.color.text_highlight))
                    setSubCalSize(14)
                    setTitleSize(16)
                    setContentTextSize(16)
                    setLineSpacingMultiplier(3.0f)
                    setTitleColor(this@CompleteStoreInfoActivity.resColor(R.color.text_normal))
                }.build<String>()

                // The picker rows are mapped from the same types.data list, so options1 indexes it
                // directly: choosing the second row stores types.data[1].type_id and shows its
                // type_name.
                pvOptions.setPicker(types.data.map { it.type_name })
                pvOptions.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11 matches the request code used when onClick launches AddressSearchActivity; other
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 11 && data != null) {
            // Replaces any earlier choice, so the latest search result is what submitStoreInfo
            // sends.
            address = data.getParcelableExtra<Parcelable>("addressInfo") as Address
            findViewById<EditText>(R.id.UI_StoreArea).setTextWithEllipsize(address!!.name)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Matches the clicked view against each looked-up widget, so each branch fires only for
        // the exact view registered in initViews or inflateActionBar.
        when (v) {
            findViewById<EditText>(R.id.UI_StoreType) -> showSellerTypePicker()
            findViewById<EditText>(R.id.UI_StoreArea) -> {
                // The logged-in user's city code is passed to the search screen together with
                // enableDistrictSelect.
                val cityCode =
                    UserRepository.instance.user.cityCode
                val intent = Intent(this, AddressSearchActivity::class.java)
                intent.putExtra("cityCode", cityCode)
                intent.putExtra("enableDistrictSelect", true)
                startActivityForResult(intent, 11)
            }
            findViewById<Button>(R.id.UI_CommitStoreInfo) -> submitStoreInfo()
            findViewById<TextView>(R.id.UI_ActionBar_End) -> launch { ensureLoggedIn() }
        }
    }

    override fun inflateActionBar(): View {
        val actionBar = View.inflate(this, R.layout.action_bar_extend, null)
        // INVISIBLE hides the back arrow but keeps its space in the bar layout.
        actionBar.findViewById<ImageView>(R.id.UI_ActionBar_Back).visibility = View.INVISIBLE
        val exitButton = actionBar.findViewById<TextView>(R.id.UI_ActionBar_End)
        exitButton.text = "退出"
        exitButton.textSize = 16f
        exitButton.setTextColor(Color.parseColor("#ffff5f5f"))
        // Routes the exit tap to onClick, which handles it by launching ensureLoggedIn.
        exitButton.setOnClickListener(this)
        return actionBar
    }

    override fun getMainLayoutId(): Int {
        return R.layout.activity_complete_store_info
    }

    override fun getTitleText(): String {
        return "完善信息"
    }

    override fun initViews() {
        findViewById<EditText>(R.id.UI_StoreType).setOnClickListener(this)
        findViewById<EditText>(R.id.UI_StoreArea).setOnClickListener(this)
        findViewById<Button>(R.id.UI_CommitStoreInfo).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.UI_StoreMasterPhone).addPhoneTextWatcher()

        // Each addView appends a view with its condition; results holds one Boolean per view at
        // the same index, and the listeners below overwrite those slots.
        val viewFilter = ViewFilter<TextView>().apply {
            addView(findViewById<TextInputEditText>(R.id.UI_StoreMaster))
            addView(
                findViewById<TextInputEditText>(R.id.UI_StoreMasterPhone),
                condition = PhoneNumberValidator
            )
            addView(findViewById<TextInputEditText>(R.id.UI_StoreName))
            addView(findViewById<EditText>(R.id.UI_StoreType))
            addView(findViewById<EditText>(R.id.UI_StoreArea))
        }
        findViewById<Button>(R.id.UI_CommitStoreInfo).apply {
            // The initial state reflects all conditions at once, and the button is enabled only
            // when every field passes.
            isEnabled = viewFilter.results.all { it }
            // Each field gets a listener that carries its index, so a change recomputes only that
            // slot and then re-evaluates the button.
            viewFilter.views.forEachIndexed { i, pair ->
                when (val field: View = pair.first) {
                    is TextView -> field.addTextChangedListener(
                        FormFieldWatcher(i, pair, viewFilter, this)
                    )
                    is ProgressBar -> field.setOnTouchListener(
                        FormFieldTouchListener(i, pair, viewFilter, this)
                    )
                }
            }
        }
    }
}
