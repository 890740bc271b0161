/*
 * Lets the user find an address by keyword within one city, using AMap POI search, and returns the
 * chosen Address to the caller. Each text change goes through launchSearch, which waits before
 * calling searchAddresses. Search results, or the saved history when that is enabled and the
 * keyword is blank, are written into addressList, which the adapter shows directly. The city
 * starts from the launching intent and can be changed through CityActivity, which reruns the
 * search. Picking a row returns RESULT_FIRST_USER with the address, while the cancel button
 * returns RESULT_OK with only the city.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.services.poisearch.PoiSearch
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.DividerItemDecoration
import com.quadera.shangjia.adapter.SearchAdapter
import com.quadera.shangjia.entity.Address

import app.data.repo.AddressRepository
import app.util.addClearButton

import java.util.concurrent.CancellationException

import kotlinx.android.synthetic.main.activity_address_search.*
import kotlinx.android.synthetic.main.actionbar_search.*
import kotlinx.android.synthetic.main.actionbar_search.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecipientAddressSearchActivity : DynamicActivity() {

    /**
     * Comes from the "enableHistory" extra and defaults to false. When false, history is neither
     * loaded, shown nor saved.
     */
    private val isHistoryEnabled by lazy { intent.getBooleanExtra("enableHistory", false) }
    /**
     * The search-hint string is passed as the POI type argument of each query.
     */
    private val poiType by lazy { getString(R.string.search_hint) }
    private var searchKeyword: String? = null
    private var searchJob: Job? = null
    /**
     * Holds the history read by loadData, so a blank keyword can restore it without reading the
     * repository again.
     */
    private var historyAddresses: List<Address>? = null
    private lateinit var adapter: SearchAdapter
    private var cityCode: String? = null
    private var cityName: String? = null
    private val areaRequestCode = 17


    override fun getMainLayoutRes() = R.layout.activity_address_search

    /**
     * This one list is handed to the adapter, so it must only be changed in place with clear and
     * addAll. Assigning a new list would leave the adapter showing the old one.
     */
    private val addressList: MutableList<Address> = arrayListOf()


    override suspend fun loadData() {
        if (isHistoryEnabled) {
            historyAddresses = AddressRepository.instance.getAddresses()
            // A reload replaces the list rather than adding the history again.
            addressList.clear()
            historyAddresses?.let { addressList.addAll(it) }
        }
        showContentPage()
    }

    override fun onContentReady() {
        initRecycler()
    }

    override suspend fun refreshData() {
        loadData()
    }


    private fun initRecycler() {
        UI_AddressRecycler.setLayoutManager(LinearLayoutManager(this))
        UI_AddressRecycler.addItemDecoration(DividerItemDecoration())
        adapter = SearchAdapter(addressList)
        UI_AddressRecycler.setAdapter(adapter)
        // The position indexes the shared list, so a click picks whatever the latest search or
        // history put there.
        adapter.setOnItemClick { position ->
            val address = addressList[position]
            saveAddress(address)
            // The result is RESULT_FIRST_USER, not RESULT_OK, so the caller can tell a chosen
            // address from the cancel path.
            setResult(Activity.RESULT_FIRST_USER, intent.putExtra("addressInfo",address))
            finish()
        }
    }

    private fun launchSearch() {
        // Each call cancels the pending job, so only the last change within 300 ms searches. For
        // example, three keystrokes 100 ms apart give one search, 300 ms after the third.
        searchJob?.cancel()
        searchJob = launch {
            // debounce typing before searching
            delay(300)
            showLoadingPage()
            searchAddresses(searchKeyword)
        }

    }

    private fun saveAddress(address: Address) {
        if (isHistoryEnabled)
            AddressRepository.instance.saveAddress(address)
    }

    suspend fun searchAddresses(keyword: String?) {
        // A blank keyword clears the results and shows the history, or an empty list, without a
        // network call.
        if (keyword.isNullOrBlank()) {
            addressList.clear()
            if (isHistoryEnabled) historyAddresses?.let { addressList.addAll(it) }
            showContentPage()
            UI_AddressRecycler?.adapter?.notifyDataSetChanged()
            return
        }

        try {
            // searchPOI is a blocking call, so it runs on the IO dispatcher.
            val results = withContext(Dispatchers.IO) {
                val query = PoiSearch.Query(keyword, poiType, cityCode).apply {
                    // Keeps results inside the city given by cityCode.
                    cityLimit = true
                }

                val poiSearch = PoiSearch(this@RecipientAddressSearchActivity, query)
                poiSearch.searchPOI().pois.map { item ->
                    Address().apply {
                        name = item.title
                        address = item.snippet
                        // The city name is prefixed only when it differs from the area name. For
                        // example, city "A" with area "B" gives "AB", while area "A" in city "A"
                        // gives "A".
                        district = (if (item.adName == item.cityName) "" else item.cityName) + item.adName
                        adcode = item.adCode
                        latitude = item.latLonPoint.latitude
                        longitude = item.latLonPoint.longitude
                    }
                }
            }

            // On no results, the empty page is shown but addressList keeps its previous rows.
            if (results.isNullOrEmpty()) {
                showEmptyPage()
                return
            }

            addressList.clear()
            addressList.addAll(results)
            showContentPage()
            UI_AddressRecycler?.adapter?.notifyDataSetChanged()

        } catch(e: CancellationException) {
            // a cancelled search is dropped silently
        }catch (e: Exception) {
            // Any other failure from the query shows the error page, and the list keeps its
            // previous rows.
            e.printStackTrace()
            showErrorPage()

        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to a confirmed pick from the city screen started with areaRequestCode.
        if (resultCode == Activity.RESULT_OK && requestCode == areaRequestCode) {
            cityName = data?.getStringExtra("cityName")
            cityCode = data?.getStringExtra("cityCode")
            UI_AreaSwitch.text = cityName
            // Reruns the current keyword in the newly chosen city.
            launchSearch()
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        super.onBackPressed()
        // Removes the exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        cityCode = intent.getStringExtra("cityCode")
        cityName = intent.getStringExtra("cityName")
        super.onCreate(savedInstanceState)
    }

    override fun inflateActionBar(): View {
        val view = View.inflate(this, R.layout.actionbar_search, null).apply {
            // Inside apply, these synthetic view references resolve on the inflated action bar.
            UI_AreaSwitch.text = cityName
            UI_SearchCancel.visibility = View.VISIBLE
            UI_ActionBar_Back.setOnClickListener(this@RecipientAddressSearchActivity)
            UI_AreaSwitch.setOnClickListener(this@RecipientAddressSearchActivity)
            UI_SearchCancel.setOnClickListener(this@RecipientAddressSearchActivity)
            UI_Search.addClearButton(getDrawable(R.drawable.icon_order_delete)!!)
            UI_Search.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    // Fires on every edit, including clearing the field, and a blank result brings
                    // back the history.
                    searchKeyword = editable.toString()
                    launchSearch()
                }
            })
        }
        return view
    }

    override fun createEmptyView(): View {
        return View.inflate(this, R.layout.page_empty_search, null)
    }

    override fun getActionBarTitle(): String {
        return "确认收货地址"
    }


    override fun onClick(view: View?) {
        super.onClick(view)
        when (view) {
            UI_AreaSwitch -> {
                startActivityForResult(Intent(this, CityActivity::class.java).putExtra("areaSwitch", true), areaRequestCode, null)
            }

            UI_SearchCancel -> {
                // Hands back the current city, which may have been switched here, and no address.
                setResult(Activity.RESULT_OK, intent.putExtra("cityCode",cityCode).putExtra("cityName",cityName))
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }
}
