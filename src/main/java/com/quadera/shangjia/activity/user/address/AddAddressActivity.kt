/*
 * Screen for adding or editing a store address (type 1) or customer address (type 2), configured
 * by intent extras that are read lazily on first use. The user picks a location in a picker or
 * recognition screen; onActivityResult stores it in address and fills the form. submitAddress
 * builds an AddressBean from that location, the form fields and defaultSelected, then sends it to
 * the server. In edit mode the fields are pre-filled from originAddress, and a delete action
 * appears in the action bar. Views are looked up through findCachedView, which keeps a
 * per-activity id-to-view map.
 */
package com.quadera.shangjia.activity.user.address

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.StaticActivity
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.add.CharRecognitionActivity
import com.quadera.shangjia.activity.register.AddressSearchActivity
import com.quadera.shangjia.activity.register.RecipientAddressMapActivity
import com.quadera.shangjia.bean.AddressBean
import com.quadera.shangjia.bean.AddressResultBean
import com.quadera.shangjia.bean.CharRecognition
import com.quadera.shangjia.entity.Address

import app.data.repo.UserRepository
import app.net.request.ServerApi
import app.pay.ViewFilter
import app.util.BooleanUtils
import app.util.resColor
import app.util.toast
import app.util.trimSpace

import kotlinx.coroutines.launch

class AddAddressActivity : StaticActivity() {

    /**
     * Location chosen for submission: set by a picker result or built from originAddress in
     * initViews. submitAddress refuses to send while it is null.
     */
    var address: Address? = null
    /**
     * Sent as the default flag; only the switch listener in initViews changes it, so it stays
     * false when the default setting is disabled.
     */
    var defaultSelected = false

    val defaultSettingEnabled by lazy {
        intent.getBooleanExtra("enableDefaultSetting", false)
    }
    val smartRecognizerEnabled by lazy {
        intent.getBooleanExtra("enableSmartRecognizer", false)
    }
    /**
     * Defaults to 1 when the extra is absent. Only 1 and 2 get their own picker, title and field
     * checks.
     */
    val addressType by lazy {
        intent.getIntExtra("type", 1)
    }
    val editable by lazy {
        intent.getBooleanExtra("editable", false)
    }
    /**
     * Non-null only when the caller passes an AddressResultBean.Data. Its id makes submitAddress
     * send an edit rather than a new address, and the delete action depends on it.
     */
    val originAddress by lazy {
        intent.getParcelableExtra<Parcelable>("originAddress") as? AddressResultBean.Data
    }

    /**
     * Picks the wording from addressType and editable; any type other than 1 or 2 gets an empty
     * title.
     */
    override fun getTitleText(): String {
        when (addressType) {
            1 -> return if (editable) "修改店铺地址" else "添加店铺地址"
            2 -> return if (editable) "修改客户地址" else "添加客户地址"
        }
        return ""
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v) {
            // Type 1 opens the search screen limited to the user's city with request code 1; every
            // other type opens the map picker with history under code 17. onActivityResult handles
            // both codes the same way.
            findCachedView(R.id.UI_ChooseStoreAddress) -> {

                if (addressType == 1) {
                    startActivityForResult(
                        Intent(this, AddressSearchActivity::class.java).also {
                            it.putExtra("cityCode", UserRepository.user.cityCode)
                            it.putExtra("enableDistrictLimit", true)
                        }, 1, null
                    )
                } else {
                    startActivityForResult(
                        Intent(this, RecipientAddressMapActivity::class.java).also {
                            it.putExtra("enableHistory", true)
                        }, 17, null
                    )
                }
            }
            findCachedView(R.id.UI_IntelligentIdentification) -> {
                startActivityForResult(Intent(this, CharRecognitionActivity::class.java), 2, null)
            }

            // This end button exists only when editable, because inflateActionBar registers this
            // activity as its listener only in that case.
            findCachedView(R.id.UI_ActionBar_End) -> {
                showDeleteConfirm()
            }

            findCachedView(R.id.UI_AddAddress) -> {
                submitAddress()
            }
        }
    }

    /**
     * Reads the form, checks it, then posts it; the screen closes only after the server reports
     * success.
     */
    fun submitAddress() {
        val remark = (findCachedView(R.id.UI_AddressRemark) as TextInputEditText?)?.text.toString()
        val addContactName = (findCachedView(R.id.UI_AddressName) as TextInputEditText?)?.text.toString()
        // Passes the length check only with at least 7 characters, so a 6-character value such as
        // 123456 is rejected with a toast.
        val addTel = (findCachedView(R.id.UI_AddressPhone) as TextInputEditText).trimSpace()
        val address = address
        if (address == null) {
            toast("请选择店铺地址")
            return
        }
        if (addTel.length < 7) {
            toast("请填写正确的联系人的手机号")
            return
        }
        // The id is null when adding and the original id when editing. The latitude, longitude and
        // user id are asserted non-null, so each must already be set.
        val body = AddressBean(
            originAddress?.id,
            address.adcode,
            address.name,
            BooleanUtils.booleanToInt(defaultSelected),
            remark,
            address.latitude!!,
            address.longitude!!,
            addContactName,
            addTel,
            UserRepository.user.userId!!,
            addressType
        )

        // Runs on the activity's coroutine scope. On failure the screen stays open with the input
        // intact.
        launch {
            val result = ServerApi.addAddress(body, true)
            if (result.isSuccess) {
                // Returns the launching intent as the result, so the caller only learns that
                // something changed.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * The left button only dismisses. The right button dismisses, then deletes the record by
     * originAddress's id, and closes with RESULT_OK only if the server reports success.
     */
    fun showDeleteConfirm() {
        with(ConfirmDialog(this)) {
            setTitleText("删除提醒")
            setContent("确定删除此地址吗？")
            setLeftButton {
                dismiss()
            }
            setRightButton {
                dismiss()
                this@AddAddressActivity.launch {
                    if (ServerApi.deleteAddress(originAddress!!.id, true).isSuccess) {
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
            show()
        }
    }

    /**
     * Cancelled or empty results are ignored, so the previously chosen address is kept.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null) {
            return
        }
        when (requestCode) {
            17, 1 -> {
                val address = data.getParcelableExtra<Parcelable>("addressInfo") as Address
                this.address = address
                val chooseStoreAddress = findCachedView(R.id.UI_ChooseStoreAddress) as EditText
                chooseStoreAddress.setText(address.name)
            }
            // Request 2 comes from the recognition screen, which returns a location plus parsed
            // number, person and mobile values that overwrite the remark, name and phone fields.
            2 -> {
                val address = data.getParcelableExtra<Parcelable>("addressInfo") as Address
                this.address = address
                val charRecognition = data.getParcelableExtra<Parcelable>("charRecognition") as CharRecognition.Info
                (findCachedView(R.id.UI_ChooseStoreAddress) as EditText).setText(address.name)
                (findCachedView(R.id.UI_AddressRemark) as TextInputEditText).setText(charRecognition.number)
                (findCachedView(R.id.UI_AddressName) as TextInputEditText).setText(charRecognition.person)
                (findCachedView(R.id.UI_AddressPhone) as TextInputEditText).setText(charRecognition.mobile)
            }
        }
    }

    /**
     * In edit mode a multilevel action bar is inflated, and its end view is relabelled as a red
     * delete action routed to onClick.
     */
    override fun inflateActionBar(): View {
        return if (editable) {
            View.inflate(this, R.layout.using_multilevel_page_action_bar, null).apply {
                findViewById<TextView>(R.id.UI_ActionBar_End).apply {
                    text = "删除"
                    textSize = 16f
                }
                findViewById<TextView>(R.id.UI_ActionBar_End).setTextColor(resColor(R.color.red))
                findViewById<TextView>(R.id.UI_ActionBar_End).setOnClickListener(this@AddAddressActivity)
            }
        } else {
            super.inflateActionBar()
        }
    }


    override fun getMainLayoutId(): Int {
        return R.layout.activity_add_address
    }

    override fun initViews() {

        (findCachedView(R.id.UI_ChooseStoreAddress) as EditText).setOnClickListener(this)

        (findCachedView(R.id.UI_AddAddress) as Button).setOnClickListener(this)


        // The add button is enabled only while every watched field passes its check
        when (addressType) {
            // For store addresses only the phone (must be non-blank) and the chosen address field
            // gate the add button.
            1 -> {
                val viewFilter = ViewFilter<TextView>().apply {
                    addView(findCachedView(R.id.UI_AddressPhone) as TextInputEditText) { it.text.isNotBlank() }
                    addView(findCachedView(R.id.UI_ChooseStoreAddress) as EditText)
                }
                // The button state is computed once up front from the initial results, before any
                // text change fires a watcher.
                val addButton = findCachedView(R.id.UI_AddAddress) as Button?
                addButton?.isEnabled = viewFilter.results.all { it }

                // Each watcher captures its index, so it updates only its own slot in results,
                // then re-evaluates the whole button state.
                viewFilter.views.forEachIndexed { index, pair ->
                    (pair.first as View).let { view ->
                        when (view) {
                            is TextView -> view.addTextChangedListener(object : TextWatcher {
                                // Runs after every edit, including programmatic setText calls such
                                // as the pre-fill at the end of initViews.
                                override fun afterTextChanged(editable: Editable?) {
                                    viewFilter.results[index] = pair.second.invoke(pair.first)
                                    addButton?.isEnabled = viewFilter.results.all { it }
                                }

                                override fun beforeTextChanged(
                                    charSequence: CharSequence?,
                                    i: Int,
                                    i1: Int,
                                    i2: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    charSequence: CharSequence?,
                                    i: Int,
                                    i1: Int,
                                    i2: Int
                                ) {
                                }
                            })
                            is ProgressBar -> view.setOnTouchListener { v, event ->
                                viewFilter.results[index] = pair.second.invoke(pair.first)
                                // Returning false leaves the touch unconsumed, so the progress bar
                                // still handles it normally.
                                addButton?.isEnabled = viewFilter.results.all { it }
                                false
                            }
                            else -> Unit
                        }
                    }
                }
            }
            // Customer addresses also require the contact name field, whose hint is changed for
            // this type.
            2 -> {
                (findCachedView(R.id.UI_AddressName) as TextInputEditText).apply {
                    hint = "联系人姓名"
                }

                val viewFilter = ViewFilter<TextView>().apply {
                    addView(findCachedView(R.id.UI_AddressPhone) as TextInputEditText) { it.text.isNotBlank() }
                    addView(findCachedView(R.id.UI_ChooseStoreAddress) as EditText)
                    addView(findCachedView(R.id.UI_AddressName) as TextInputEditText)
                }
                val addButton = findCachedView(R.id.UI_AddAddress) as Button?
                addButton?.isEnabled = viewFilter.results.all { it }

                viewFilter.views.forEachIndexed { index, pair ->
                    (pair.first as View).let { view ->
                        when (view) {
                            is TextView -> view.addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(editable: Editable?) {
                                    viewFilter.results[index] = pair.second.invoke(pair.first)
                                    // Same per-index update as the store branch; with three
                                    // watched fields, all three results must be true for the
                                    // button to enable.
                                    addButton?.isEnabled = viewFilter.results.all { it }
                                }

                                override fun beforeTextChanged(
                                    charSequence: CharSequence?,
                                    i: Int,
                                    i1: Int,
                                    i2: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    charSequence: CharSequence?,
                                    i: Int,
                                    i1: Int,
                                    i2: Int
                                ) {
                                }
                            })
                            is ProgressBar -> view.setOnTouchListener { v, event ->
                                viewFilter.results[index] = pair.second.invoke(pair.first)
                                addButton?.isEnabled = viewFilter.results.all { it }
                                // Returns false so the touch event still reaches the view.
                                false
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }

        // The layout is revealed and the switch wired only when the caller enables the default
        // setting; otherwise defaultSelected stays false.
        if (defaultSettingEnabled) {
            (findCachedView(R.id.UI_DefaultSet_Layout) as FrameLayout).apply {
                visibility = View.VISIBLE
            }
            (findCachedView(R.id.UI_DefaultSetSwitch) as Switch).setOnCheckedChangeListener { buttonView, isChecked ->
                defaultSelected = isChecked
            }
        }

        // The recognition card is shown and clickable only when enabled, which is the only path to
        // request code 2.
        if (smartRecognizerEnabled) {
            (findCachedView(R.id.UI_IntelligentIdentification) as CardView).apply {
                visibility = View.VISIBLE
            }
            (findCachedView(R.id.UI_IntelligentIdentification) as CardView).setOnClickListener(this)
        }

        // Pre-fill must follow the watcher setup above. The setText calls fire those watchers, so
        // the add button reflects the restored values, and building address here lets an edit be
        // submitted without picking a location again.
        originAddress?.let {
            address = Address().apply {
                adcode = it.adCode
                name = it.address
                latitude = it.latitude
                longitude = it.longitude
            }
            (findCachedView(R.id.UI_ChooseStoreAddress) as EditText).setText(it.address)
            (findCachedView(R.id.UI_AddressRemark) as TextInputEditText).setText(it.detail)
            (findCachedView(R.id.UI_AddressName) as TextInputEditText).setText(it.name)
            (findCachedView(R.id.UI_AddressPhone) as EditText).setText(it.phone)
            (findCachedView(R.id.UI_DefaultSetSwitch) as Switch).apply {
                // Changing isChecked notifies the switch's listener when one was attached above,
                // keeping defaultSelected in step with the restored value.
                isChecked = it.default
            }
        }
    }

    /**
     * Created on the first lookup. It maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view if one is stored. A null entry is looked up again, so an id that
     * found nothing earlier is retried on each call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view

    }
}
