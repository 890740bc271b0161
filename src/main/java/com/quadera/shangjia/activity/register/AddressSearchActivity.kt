/*
 * Lets the user search points of interest through the AMap PoiSearch service and returns the
 * chosen one as an Address result. loadData fills the shared addresses list from saved history
 * when history is on, sets up the search box and, when limited to a district, loads the service
 * areas from the server before enabling input. Edits start a debounced coroutine that calls
 * searchAddresses, which refills the same list in place so that the adapter built in
 * initRecyclerView only needs notifyDataSetChanged. Tapping a row saves it to history when enabled
 * and finishes with it under "addressInfo".
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.repo.AddressRepository
import app.net.request.ServerApi
import app.util.resColor
import app.util.addClearButton
import com.amap.api.services.poisearch.PoiSearch
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.quadera.lib.activity.DynamicActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.DividerItemDecoration
import com.quadera.shangjia.adapter.SearchAdapter
import com.quadera.shangjia.bean.CityBean
import com.quadera.shangjia.entity.Address
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.concurrent.CancellationException

class AddressSearchActivity : DynamicActivity() {

    /**
     * The one list handed to the adapter: it is cleared and refilled, never reassigned, so the
     * adapter always reads the current results.
     */
    private val addresses = mutableListOf<Address>()

    /**
     * POI 搜索类型
     */
    private val poiType: String by lazy {
        return@lazy getString(R.string.poi_search_type)
    }

    /**
     * 是否开启历史记录
     */
    private val historyEnabled: Boolean by lazy {
        intent.getBooleanExtra("enableHistory", false)
    }

    /**
     * 是否开启仅限区域内
     */
    private val districtLimitEnabled: Boolean by lazy {
        intent.getBooleanExtra("enableDistrictLimit", false)
    }

    /**
     * 是否开启区域选择
     */
    private val districtSelectEnabled: Boolean by lazy {
        intent.getBooleanExtra("enableDistrictSelect", false)
    }

    /**
     * 输入框默认值，选填项
     */
    private val initialSearchText: String? by lazy {
        intent.getStringExtra("searchText")
    }

    /**
     * 历史记录缓存
     */
    private var cachedAddresses: List<Address>? = null

    /**
     * 区域集合
     */
    private lateinit var areaItems: List<CityBean.Item>

    /**
     * 适配器
     */
    private lateinit var adapter: SearchAdapter

    /**
     * 区域编码
     */
    private var cityCode: String? = null

    override fun getMainLayoutRes(): Int? = R.layout.activity_address_search
    /**
     * Chooses the page to show: district-limited mode depends on the server areas, district-select
     * mode shows content at once, and otherwise a city code from the intent is required or the
     * error page is shown.
     */
    override suspend fun loadData() {
        //历史数据
        if (historyEnabled) {
            // Kept so that clearing the search box can bring the history back without reading it
            // again.
            cachedAddresses = AddressRepository.instance.getAddresses()
            // A reload replaces the list rather than adding the history again.
            addresses.clear()
            cachedAddresses?.let {
                addresses.addAll(it)
            }
        }
        UI_Search.addClearButton(getDrawable(R.drawable.icon_order_delete)!!)

        // The initial text is set before the watcher is attached, so setText does not start a
        // second, debounced search for the same text. Area-limited without a city code, it is
        // searched once the area below is known.
        if (!initialSearchText.isNullOrBlank()) {
            UI_Search.setText(initialSearchText)
            // Example: with the district limit on and no "cityCode" extra, the search is skipped
            // here and runs at the later call, once the first area supplies a city code.
            if (!districtLimitEnabled || intent.getStringExtra("cityCode") != null) searchAddresses(initialSearchText)
        }

        UI_Search.addTextChangedListener(SearchTextWatcher())

        if (districtLimitEnabled) {
            //仅限区域
            UI_Search.isEnabled = false
            UI_SearchDistrict.visibility = View.VISIBLE
            UI_SearchDistrict.setOnClickListener(this)
            val response = ServerApi.getServiceAddresses(false)
            if (response.isSuccess() && response.data != null) {
                val cityBean = response.data!!
                if (!cityBean.items.isNullOrEmpty()) {
                    areaItems = cityBean.items!!
                    // The first area is the default until the user picks another one in the
                    // picker.
                    cityCode = areaItems[0].cityCode
                    UI_SearchDistrict.text = areaItems[0].name
                    UI_Search.isEnabled = true
                    showContentPage()
                    if (!initialSearchText.isNullOrBlank() && intent.getStringExtra("cityCode") == null) searchAddresses(initialSearchText)
                } else {
                    showErrorPage()
                }
            } else {
                showErrorPage()
            }
        } else {
            if (districtSelectEnabled) {
                //选择区域
                showContentPage()
            } else {
                if (resolveCityCode() != null) {
                    showContentPage()
                } else {
                    showErrorPage()
                }
            }
        }
    }

    override fun onContentReady() {
        initRecyclerView()
    }

    /**
     * A refresh repeats the whole load, including the history read and the area request.
     */
    override suspend fun refreshData() {
        loadData()
    }

    /**
     * 获取区域编码，未设置时取自 intent
     */
    private fun resolveCityCode(): String? {
        // A city code already chosen from the areas wins; the intent extra is read only while none
        // is set.
        if (cityCode == null) {
            cityCode = intent.getStringExtra("cityCode")
        }
        return cityCode
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        UI_AddressRecycler.layoutManager = LinearLayoutManager(this)
        UI_AddressRecycler.addItemDecoration(DividerItemDecoration())
        adapter = SearchAdapter(addresses)
        UI_AddressRecycler.adapter = adapter
        // it is the row position, used to index the same list the adapter shows.
        adapter.setOnItemClick {
            val address = addresses[it]
            saveAddress(address)
            // The address is added to the launching intent's extras, and that intent is returned
            // as the result.
            setResult(Activity.RESULT_OK, intent.putExtra("addressInfo", address))
            finish()
        }
    }

    /**
     * 保存地址
     */
    private fun saveAddress(address: Address){
        if (historyEnabled) {
            AddressRepository.instance.saveAddress(address)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            UI_SearchDistrict -> {
                //选择区域
                if (!::areaItems.isInitialized) return
                val builder = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, view: View?) {
                        // Runs in a coroutine because searchAddresses suspends; the current text
                        // is searched again for the new city.
                        launch {
                            cityCode = areaItems[options1].cityCode
                            UI_SearchDistrict.text = areaItems[options1].name
                            searchAddresses(UI_Search.text?.toString())
                        }
                    }
                })
                builder.setTitleText("下单区域")
                builder.setTitleBgColor(Color.WHITE)
                builder.setCancelColor(this.resColor(R.color.text_normal))
                builder.setSubmitColor(this.resColor(R.color.text_highlight))
                builder.setSubCalSize(14)
                builder.setTitleSize(16)
                builder.setContentTextSize(16)
                builder.setLineSpacingMultiplier(3f)
                builder.setTitleColor(this.resColor(R.color.text_normal))
                val pvOptions: OptionsPickerView<String> = builder.build()
                // Names are listed in areaItems order, so options1 indexes areaItems directly.
                pvOptions.setPicker(areaItems.map { it.name })
                pvOptions.show()
            }
        }
    }

    /**
     * 搜索地址
     */
    inner class SearchTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Each edit cancels the pending search, so only text left unchanged for 300 ms is
            // searched; typing "abc" quickly gives one search, for "abc".
            searchJob?.cancel()
            searchJob = launch {
                kotlinx.coroutines.delay(300)//防抖
                showLoadingPage()
                searchAddresses(s?.toString())
            }
        }

    }

    /**
     * The pending debounced search, replaced on every edit.
     */
    private var searchJob: Job? = null

    /**
     * 搜索地址
     */
    private suspend fun searchAddresses(keyword: String?) {
        // A blank keyword shows the history, or an empty list when history is off, instead of
        // querying.
        if (keyword.isNullOrBlank()) {
            addresses.clear()
            if (historyEnabled) {
                cachedAddresses?.let {
                    addresses.addAll(it)
                }
            }
            showContentPage()
            UI_AddressRecycler?.adapter?.notifyDataSetChanged()
            return
        }

        try {
            val result = withContext(Dispatchers.IO) {
                // The query is bound to the resolved city code, and cityLimit keeps results inside
                // that city.
                val query = PoiSearch.Query(keyword, poiType, resolveCityCode())
                query.cityLimit=true
                val poiSearch = PoiSearch(this@AddressSearchActivity, query)
                val poiResult = poiSearch.searchPOI()
                poiResult.pois
                    .filter { if (districtLimitEnabled) resolveCityCode() == it.cityCode else true }
                    .map {
                    Address().apply {
                        name = it.title
                        address = it.snippet
                        // When adName equals cityName the expression gives "" and the district is
                        // just adName; otherwise it is cityName followed by adName, so city "X"
                        // and area "Y" give "XY".
                        district =
                            ((if (it.adName == it.cityName)"" else null) ?: it.cityName) + it.adName
                        adcode = it.adCode
                        latitude = it.latLonPoint.latitude
                        longitude = it.latLonPoint.longitude
                    }
                }
            }

            // With no results the previous list is left as it was, but the empty page covers it.
            if (result.isNullOrEmpty()) {
                showEmptyPage()
                return
            }
            addresses.clear()
            addresses.addAll(result)
            showContentPage()
            UI_AddressRecycler?.adapter?.notifyDataSetChanged()
        } catch (e: CancellationException) {
            //未做处理
        } catch (e: Exception) {
            // A cancellation from a newer edit is caught above without showing anything; any other
            // failure shows the error page.
            e.printStackTrace()
            showErrorPage()
        }
    }

    override fun inflateActionBar(): View {
        // Supplies the search action bar layout that holds the search box and district views.
        return View.inflate(this, R.layout.action_bar_search, null)
    }

    override fun createEmptyView(): View {
        return View.inflate(this, R.layout.page_empty_search, null)
    }

    private var viewCache: HashMap<Int, View?>? = null

    //缓存View
    private fun findViewCached(id: Int) : View?{
        // The map is created on first lookup.
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache?.get(id)
        // A missing view is stored as null, so a later lookup finds null and calls findViewById
        // again.
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    private val UI_Search : EditText
        get() = findViewCached(R.id.UI_Search) as EditText
    private val UI_SearchDistrict : TextView
        get() = findViewCached(R.id.UI_SearchDistrict) as TextView
    private val UI_AddressRecycler : RecyclerView
        get() = findViewCached(R.id.UI_AddressRecycler) as RecyclerView
}
