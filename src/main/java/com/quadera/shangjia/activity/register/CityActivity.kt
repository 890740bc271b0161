/*
 * Loads the area list, keeps only the enabled cities sorted by letter, and builds both the list
 * and the letter index from that one list once the content page is up. Row clicks and the letter
 * index both look cities up by position in that sorted list, so they stay in step. A chosen city
 * either goes back to the caller as a result or opens registration, depending on one boolean
 * extra.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.lib.activity.DynamicActivity
import com.quadera.lib.widget.LetterSlideView
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.CityAdapter
import com.quadera.shangjia.adapter.DividerItemDecoration
import com.quadera.shangjia.bean.CityBean

/**
 * 选择城市: the server's cities that are open for service, in the order of their letters. Opened
 * from the login screen it goes on to RegisterActivity with the city's "adName" and "adCode"; opened
 * with "areaSwitch" it returns the city's "cityName" and "cityCode" to the screen that asked.
 */
class CityActivity : DynamicActivity() {

    /**
     * Read lazily from the launching Intent. When the extra is absent it is false, which sends
     * chooseCity down the registration path.
     */
    private val areaSwitch: Boolean by lazy { intent.getBooleanExtra("areaSwitch", false) }

    private var cities: List<CityBean.Item> = emptyList()

    override fun getMainLayoutRes(): Int? = R.layout.activity_city

    override fun getActionBarTitle(): String = "选择城市"

    override suspend fun loadData() {
        val response = ServerApi.getAreaList(false)
        val items = response.data?.items
        // A failed response or a missing item list both show the error page. An empty but present
        // list still shows the content page.
        if (response.isSuccess && items != null) {
            // Only enabled == 1 is kept. sortedBy is stable, so cities that share a letter keep
            // the server's order, and the letter index jumps to the first of them.
            cities = items.filter { it.enabled == 1 }.sortedBy { it.letter }
            showContentPage()
        } else {
            showErrorPage()
        }
    }

    /**
     * A refresh repeats the full load and replaces cities.
     */
    override suspend fun refreshData() {
        loadData()
    }

    override fun onContentReady() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            this.layoutManager = layoutManager
            addItemDecoration(DividerItemDecoration())
            adapter = CityAdapter(cities).apply { setOnItemClickListener { chooseCity(cities[it]) } }
        }
        // a letter on the index scrolls to the first city under it
        findViewById<LetterSlideView>(R.id.UI_Letter).setOnTouchingLetterChangedListener { letter ->
            val index = cities.indexOfFirst { it.letter == letter }
            // indexOfFirst gives -1 when no city has that letter, and then the list does not move.
            // Offset 0 puts the matching city at the top.
            if (index >= 0) layoutManager.scrollToPositionWithOffset(index, 0)
        }
    }

    private fun chooseCity(city: CityBean.Item) {
        if (areaSwitch) {
            // The result carries cityCode, while the registration path below sends code as adCode.
            setResult(Activity.RESULT_OK, Intent().putExtra("cityName", city.name).putExtra("cityCode", city.cityCode))
            finish()
        } else {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("adName", city.name)
            intent.putExtra("adCode", city.code)
            startActivity(intent)
        }
    }
}
