/*
 * Shows the saved addresses fetched from the server, returns the tapped one to the caller and
 * deletes one after a confirmed long press. The base activity's loadData and refreshData both go
 * through loadAddresses, which picks the empty or content page and hands the list to the adapter
 * built in setupRecyclerView. The adapter is lateinit, so setupRecyclerView must run before
 * loadAddresses gets a non-empty result, or the access throws.
 */
package com.quadera.shangjia.activity.order.add

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quadera.lib.activity.DynamicActivity
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.CommonlyAddressAdapter
import com.quadera.shangjia.bean.AddressResultBean

import app.net.request.ServerApi

import kotlinx.coroutines.launch

class CommonlyUsedAddressActivity : DynamicActivity() {
    private lateinit var adapter: CommonlyAddressAdapter
    /**
     * Stays null until a successful load, and each load replaces it with the server's list.
     */
    private var addressList: MutableList<AddressResultBean.Data>? = null

    override fun getMainLayoutRes(): Int = R.layout.activity_commonly_used_address
    override fun getActionBarTitle(): String = "选择常用地址"

    override suspend fun loadData() {
        loadAddresses()
    }

    override fun onContentReady() {
        setupRecyclerView()
    }

    override suspend fun refreshData() {
        loadAddresses()
    }

    override fun createEmptyView(): View {
        return super.createEmptyView().apply {
            findViewById<ImageView>(R.id.UI_EmptyPage_Image).setImageResource(R.drawable.occupation)
            findViewById<TextView>(R.id.UI_EmptyPage_Text).text = "暂无储存地址\n请前往个人中心-我的地址-客户地址进行添加\n"
        }
    }

    fun setupRecyclerView() {
        // addressList may still be null here; later loads pass their data in through
        // setAddressList.
        adapter = CommonlyAddressAdapter(addressList).apply {
            // The chosen address comes from addressList and is sent back with RESULT_OK on the
            // activity's own intent.
            setOnItemClickListener { position ->
                setResult(RESULT_OK, intent.putExtra("addressData", addressList!![position]))
                finish()
            }
            // Reads from the adapter's list; the null-safe calls skip the dialog when that list or
            // item is absent.
            setOnLongClickListener { position ->
                adapter.getAddressList()?.get(position)?.let { address ->
                    showDeleteDialog(position, address)
                }
            }
        }

        findViewById<RecyclerView>(R.id.UI_StoreAddressRv).apply {
            layoutManager = LinearLayoutManager(this@CommonlyUsedAddressActivity)
            adapter = this@CommonlyUsedAddressActivity.adapter
        }
    }

    suspend fun loadAddresses() {
        // The first load and every refresh both fetch the list from the server.
        ServerApi.getAddressList(
            type = 2,
            isLoading = false,
        ).let { result ->
            when (result.isSuccess) {
                true -> {
                   // A successful response with null inner data leaves addressList null, so it
                   // shows the same empty page as a failed request.
                   addressList = result.data?.data
                    if (addressList.isNullOrEmpty()) {
                        showEmptyPage()
                    } else {
                        showContentPage()
                        adapter.setAddressList(addressList)
                        adapter.notifyDataSetChanged()
                    }
                }

                false -> showEmptyPage()
            }
        }
    }  private fun showDeleteDialog(position: Int,address: AddressResultBean.Data) {
        ConfirmDialog(this).apply {
            setTitleText("删除提醒")
            setContent("确定删除此地址吗？")
            setLeftButton("取消") {
                dismiss()
            }
            setRightButton("确定") {
                dismiss()
                deleteAddress(position,address)
            }
        }.show()
    }
        /**
         * Runs in a new coroutine because the confirm button's callback is not a suspend context.
         */
        private fun deleteAddress(position:Int,address: AddressResultBean.Data) = launch {
            val result = ServerApi.deleteAddress(
                id = address.id,
                isLoading = true
            )

            when (result.isSuccess) {
                true -> {
                    // Removes the address by equality and then redraws the whole list; a failed
                    // request changes nothing.
                    addressList?.remove(address)
                    adapter.notifyDataSetChanged()
                }
                else -> return@launch
            }
        }
    }
