/*
 * Loads and lists the addresses of one type, and opens AddAddressActivity to edit a tapped entry.
 * All four entry points go through loadAddresses: initial load, reload, a returned edit result and
 * a delivered bundle. It then shows the error, empty or content page. refreshPage creates the
 * adapter that loadAddresses fills, so that setup must come before a non-empty result arrives.
 */
package com.quadera.shangjia.activity.user.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.lib.activity.DynamicFragment
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.AddressManageAdapter
import com.quadera.shangjia.bean.AddressResultBean
import kotlinx.coroutines.launch

/**
 * Type selects which list the server returns, and title is only used in the empty-page text.
 */
class AddressManagerFragment(val type: Int, val title: String) : DynamicFragment() {

    /**
     * Kept after a load so an item click can look up the tapped address by its position.
     */
    private lateinit var addressResultBean: AddressResultBean
    lateinit var adapter: AddressManageAdapter

    /**
     * The no-argument form lets the system recreate the fragment, and it falls back to type 1 with
     * the store-address title.
     */
    constructor() : this(1, "店铺地址")

    override suspend fun loadData() {
        loadAddresses()
    }

    private suspend fun loadAddresses(){
        // A failed call or null data shows the error page and leaves the previous list untouched.
        with(ServerApi.getAddressList(type, false)){
            if (isSuccess && data != null){
                addressResultBean = data!!
            } else {
                showErrorPage()
                return
            }
        }
        // A successful but empty list shows the empty page, whose text names this tab's title.
        if (addressResultBean.data.isEmpty()){
            showEmptyPage()
            return
        }
        showContentPage()
        adapter.setAddressList(addressResultBean.data)
    }

    override fun refreshPage() {
        // A fresh adapter replaces any earlier one, and it starts empty until loadAddresses
        // supplies data.
        requireView().findViewById<RecyclerView>(R.id.UI_Recycler).layoutManager = LinearLayoutManager(context)
        adapter = AddressManageAdapter()
        requireView().findViewById<RecyclerView>(R.id.UI_Recycler).adapter = adapter
        adapter.setCheckable(false)
        adapter.setOnItemClickListener {
            val intent = Intent(this@AddressManagerFragment.context, AddAddressActivity::class.java)
            if (type == 1) {
                intent.putExtra("enableDefaultSetting",true)
            }
            intent.putExtra("type", type)
            intent.putExtra("editable", true)
            // The click index is used against the most recently loaded list.
            intent.putExtra("originAddress", addressResultBean.data[it])
            startActivityForResult(intent, 1, null)
        }
    }

    override fun createEmptyView(): View {
        return super.createEmptyView().also {
            it.findViewById<ImageView>(R.id.UI_EmptyPage_Image).setImageResource(R.drawable.occupation)
            it.findViewById<TextView>(R.id.UI_EmptyPage_Text).text = "您当前没有$title\n点击底部【添加地址】进行添加\n"
        }
    }

    override suspend fun reloadData() {
        loadAddresses()
    }

    override fun createMainLayout(): Int {
        return R.layout.fragment_address_manager
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null){
            when(requestCode){
                1->{
                    // loadAddresses suspends, so the reload runs in a coroutine after a successful
                    // edit with request code 1.
                    launch {
                        loadAddresses()
                    }
                }
            }
        }
    }

    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)
        loadAddresses()
    }
}
