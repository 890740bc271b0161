/*
 * Lets the user pick one of their saved addresses and returns it to the calling screen. Both the
 * first load and each refresh fetch the list from the server, show an error, empty or content
 * page, and preselect the address whose id came in as senderAddressId. The add button opens the
 * address editor, and a successful return from it loads the list again.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.net.request.ServerApi
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.user.address.AddAddressActivity
import com.quadera.shangjia.adapter.AddressAdapter
import com.quadera.shangjia.bean.AddressResultBean
import kotlinx.android.synthetic.main.ui_store_address_act.*
import kotlinx.coroutines.launch

class ChooseStoreAddressActivity : DynamicActivity() {
    /**
     * Falls back to an empty string when the caller passes no id; loadAddresses compares it with
     * each address id.
     */
    val senderAddressId by lazy { intent.getStringExtra("senderAddressId") ?: "" }
    /**
     * Only assigned after a successful, non-null response; the item click handler indexes into it,
     * matching the list handed to the adapter.
     */
    private lateinit var addressResult: AddressResultBean
    private lateinit var adapter: AddressAdapter
    override fun getMainLayoutRes() = R.layout.ui_store_address_act
    override fun getActionBarTitle() = "选择店铺地址"
    override suspend fun loadData() {
        loadAddresses()
    }

    override fun onContentReady() {
        UI_AddStore.setOnClickListener(this)
        setupRecyclerView()
    }

    fun setupRecyclerView() {
        UI_StoreAddressRv.layoutManager = LinearLayoutManager(this)
        adapter = AddressAdapter()
        UI_StoreAddressRv.adapter = adapter
        // Returns the tapped address to the caller
        adapter.setOnItemClickListener { index ->
            setResult(
                Activity.RESULT_OK,
                intent.putExtra("recipientAddress", addressResult.data[index])
            )
            finish()
        }
    }

    suspend fun loadAddresses() {
        ServerApi.getAddressList(1, false).run {
            // On failure the previous addressResult and adapter contents stay as they were.
            if (!isSuccess || data == null) {
                showErrorPage()
                return
            }
            addressResult = data!!
            // Returns before setData, so the adapter keeps any earlier list.
            if (addressResult.data.isEmpty()) {
                showEmptyPage()
                return
            }
            showContentPage()
            // Preselects the sender's address, -1 when none matches
            adapter.selectedIndex = addressResult.data.indexOfFirst { it.id == senderAddressId }
            adapter.setData(addressResult.data)
        }
    }

    override suspend fun refreshData() {
        loadAddresses()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the add-address launch in onClick; a cancelled add keeps the
        // current list.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1) {
            launch {
                loadAddresses()
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            UI_AddStore -> startActivityForResult(
                Intent(this, AddAddressActivity::class.java)
                    .apply { putExtra("enableSmartRecognizer", true) }, 1, null
            )
            else -> return
        }
    }
}
