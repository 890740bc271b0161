/*
 * Lets the user choose a delivery address on a map, with a pin held at the screen centre and the
 * places near it listed below. initViews sets up location, the map and the list. A location fix
 * moves the camera there. Each camera stop runs a debounced place search on the IO dispatcher,
 * then fills the shared addresses list and the pin title on the main thread. Choosing a row, or an
 * address returned by RecipientAddressSearchActivity, ends the screen with RESULT_OK and an
 * addressInfo extra. CityActivity can also change the current city.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.map.MarkerInfoWindowAdapter
import app.push.LocationClient
import app.push.LocationClient.LocationState
import app.util.LocationFailureFallback
import app.util.LocationFailureHandler
import app.util.LocationRationale
import app.util.PermissionChecks
import app.util.addClearButton
import app.util.similar
import app.util.toLatLonPoint

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.quadera.lib.activity.StaticActivity
import com.quadera.lib.widget.MapManager
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.DividerItemDecoration
import com.quadera.shangjia.adapter.SearchMapAdapter
import com.quadera.shangjia.entity.Address

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.util.PermissionHelper

class RecipientAddressMapActivity : StaticActivity() {

    private lateinit var aMap: AMap
    /**
     * This is the same list object handed to SearchMapAdapter, so searchPoi edits it in place and
     * then calls notifyDataSetChanged.
     */
    private val addresses = arrayListOf<Address>()
    /**
     * The centre pin is created once, in updateCenterMarker, after the map loads, and is destroyed
     * in onDestroy.
     */
    private var marker: Marker? = null
    private lateinit var adapter: SearchMapAdapter

    private val mapManager by lazy { MapManager() }
    private val locationHelper by lazy { LocationClient(this) }
    private val searchType by lazy { getString(R.string.register_stepAddress) }
    /**
     * Set by a location fix or by the city picker. Until it is known, updateCenterMarker does not
     * start a search.
     */
    private var cityCode: String? = null
    /**
     * Replaced by the city of the first place found, or by the city picker, and shown on
     * UI_AreaSwitch.
     */
    private var cityName: String? = null
    private val isHistoryEnabled: Boolean by lazy { intent.getBooleanExtra("enableHistory", false) }

    private val areaSwitchRequestCode = 17
    private val searchRequestCode = 18
    /**
     * Holds the pending debounced search so that a newer camera stop can cancel it.
     */
    private var searchJob: Job? = null

    override fun getTitleText(): String = "确认收货地址"

    override fun getMainLayoutId(): Int = R.layout.activity_recipient_address_map

    override fun inflateActionBar(): View =
        View.inflate(this, R.layout.layout_actionbar_register_address_search, null)
            .apply {
                // The search field cannot take focus, so a tap opens the search screen through
                // onClick instead of showing a keyboard.
                findViewById<EditText>(R.id.UI_Search).setFocusable(false)
                findViewById<EditText>(R.id.UI_Search).addClearButton(
                    getDrawable(R.drawable.icon_order_delete)!!
                )

                // 动作
                findViewById<EditText>(R.id.UI_Search).setOnClickListener(this@RecipientAddressMapActivity)
            }

    override fun initViews() {
        initLocation()
        initMap()
        initRecyclerView()

        // 动作
        findViewById<TextView>(R.id.UI_AreaSwitch).setOnClickListener(this@RecipientAddressMapActivity)
        findViewById<FrameLayout>(R.id.UI_Location).setOnClickListener(this@RecipientAddressMapActivity)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            findViewById<TextView>(R.id.UI_AreaSwitch) -> {
                startActivityForResult(
                    Intent(this, CityActivity::class.java).apply {
                        putExtra("areaSwitch", true)
                    },
                    areaSwitchRequestCode
                )
            }
            findViewById<FrameLayout>(R.id.UI_Location) -> {
                // A tap while a fix is still in progress is ignored, so the location request is
                // not started twice.
                if (locationHelper.state == LocationState.Ongoing) return

                // The tag marks a fix started from this button. The success callback clears it.
                findViewById<FrameLayout>(R.id.UI_Location).tag = 0

                requestLocationPermission()
            }
            findViewById<EditText>(R.id.UI_Search) -> {
                startActivityForResult(
                    Intent(this, RecipientAddressSearchActivity::class.java).apply {
                        putExtra("cityCode", cityCode)
                        putExtra("cityName", cityName)
                        putExtra("enableHistory", isHistoryEnabled)
                    },
                    searchRequestCode
                )

                // Removes the transition animation between this screen and the search screen.
                overridePendingTransition(0, 0)
            }
            else -> Unit
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is checked but requestCode is not. Any RESULT_OK updates the city, and
        // RESULT_FIRST_USER carries a chosen address that is passed straight back to this screen's
        // caller.
        if (resultCode == Activity.RESULT_OK) {
            cityName = data?.getStringExtra("cityName")
            cityCode = data?.getStringExtra("cityCode")
            findViewById<TextView>(R.id.UI_AreaSwitch).text = cityName
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            val addressInfo: Address? = data?.getParcelableExtra<Address>("addressInfo")

            setResult(Activity.RESULT_OK, intent.putExtra("addressInfo", addressInfo))
            finish()
        }
    }

    override fun onDestroy() {
        marker?.destroy()
        marker = null

        // The pin and the location client are released before super.onDestroy.
        locationHelper.release()

        super.onDestroy()
    }

    private fun initLocation() {
        // Only success sets cityCode, and it moves the camera to the fix. Failure and start both
        // refresh the pin title in failed mode. Failure also runs the location-enable check.
        locationHelper.setCallbacks(
            success = {
                cityCode = it.cityCode
                dismissLoadingDialog()
                findViewById<TextView>(R.id.UI_AreaSwitch).apply {
                    text = it.city
                }

                // 动画前往定位地点
                val target = LatLng(it.latitude, it.longitude)

                if (findViewById<FrameLayout>(R.id.UI_Location).tag != null) {
                    findViewById<FrameLayout>(R.id.UI_Location).tag = null
                    animateToLocation(target)
                } else {
                    animateToLocation(target)
                }

            },
            onFailure = {
                dismissLoadingDialog()
                updateMarkerInfo(locationFailed = true)
                PermissionChecks.checkLocationEnablePermissions(this)
            },
            onStart = {
                showLoadingDialog()
                updateMarkerInfo(locationFailed = true)
            }
        )

        // Asks for location as the screen opens, so the first fix arrives without a tap.
        requestLocationPermission()
    }

    private fun initMap() {
        aMap = mapManager.bindToActivity(this, findViewById(R.id.UI_Map)).apply {
            setInfoWindowAdapter(MarkerInfoWindowAdapter(this@RecipientAddressMapActivity))

            // 地图点击
            setOnMarkerClickListener { true }
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition) {
                    // While the map moves, the pin icon is reset and the info layout is hidden.
                    // onCameraChangeFinish shows the layout again through searchNearby.
                    marker?.let {
                        it.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.service_marker))
                        findViewById<LinearLayout>(R.id.UI_InfoWindow)?.visibility = View.GONE
                    }
                }

                override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                    searchNearby(cameraPosition.target)
                }
            })
            setOnMapLoadedListener {
                // The pin can only be placed by screen pixels once the map has loaded.
                updateCenterMarker()
            }
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.UI_MapAddressRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.UI_MapAddressRecyclerView).addItemDecoration(DividerItemDecoration())

        adapter = SearchMapAdapter(addresses)
        findViewById<RecyclerView>(R.id.UI_MapAddressRecyclerView).adapter = adapter

        adapter.run {
            setClickListener {
                // it is the tapped row position in addresses. That address goes back to the
                // caller.
                val address = addresses[it]

                setResult(Activity.RESULT_OK, intent.putExtra("addressInfo", address))
                finish()
            }
        }
    }

    private fun searchNearby(target: LatLng) {
        // Debounce. If the camera stops at 0 ms and again at 200 ms, the first job is cancelled
        // during its 300 ms delay, and only the second searches, at 500 ms.
        searchJob?.cancel()
        searchJob = launch {
            delay(300)
            searchPoi(target)
        }

        findViewById<LinearLayout>(R.id.UI_InfoWindow)?.visibility = View.VISIBLE
    }

    /**
     * Any exception from the search is swallowed by runCatching. In that case the list, the city
     * and the pin keep their previous values.
     */
    private suspend fun searchPoi(target: LatLng) {
        withContext(Dispatchers.IO) {
            kotlin.runCatching {
                // Limits the search to a circle of radius 200 around target. searchType, the
                // category, comes from a string resource.
                val bound = PoiSearch.SearchBound(target.toLatLonPoint(), 200)
                val query = PoiSearch.Query("", searchType)

                val search = PoiSearch(this@RecipientAddressMapActivity, query).apply {
                    this.bound = bound
                }

                // searchPOI blocks, which is why it runs on Dispatchers.IO.
                val poiItems: List<PoiItem> = search.searchPOI().pois

                // A spot with no places keeps the city it had.
                poiItems.firstOrNull()?.let { cityName = it.cityName }

                val result = poiItems.map { poiItem ->
                    Address().apply {
                        name = poiItem.title
                        address = poiItem.snippet
                        // The district drops the city when it equals the area name. City A with
                        // area B gives AB, while city A with area A gives A.
                        district = "${if (poiItem.adName == poiItem.cityName) "" else poiItem.cityName}${poiItem.adName}"
                        adcode = poiItem.adCode
                        latitude = poiItem.latLonPoint.latitude
                        longitude = poiItem.latLonPoint.longitude
                    }
                }

                withContext(Dispatchers.Main) {
                    // The adapter's list changes on the main thread, where the list reads it.
                    addresses.clear()
                    // An empty result leaves the list empty, so the pin title becomes empty and
                    // its info window is hidden.
                    if (result.isNotEmpty()) addresses.addAll(result)
                    findViewById<TextView>(R.id.UI_AreaSwitch).text = cityName
                    findViewById<RecyclerView>(R.id.UI_MapAddressRecyclerView)?.adapter?.notifyDataSetChanged()

                    updateMarkerInfo()
                }
            }
        }
    }

    /**
     * The block that starts locationHelper runs only when the permissions are granted. Failure and
     * denial both run the location-settings check and refresh the pin in failed mode.
     */
    private fun requestLocationPermission() {
        PermissionHelper.requestPermissions(
            this,
            *arrayOf("", ""),
            onRationale = LocationRationale,
            onFailure = LocationFailureHandler(this) {
                PermissionChecks.checkLocationSettingPermissions(this)
                updateMarkerInfo(locationFailed = true)
            },
            onDenied = LocationFailureFallback(this) {
                PermissionChecks.checkLocationSettingPermissions(this)
                updateMarkerInfo(locationFailed = true)
            }
        ) {
            locationHelper.start()
        }
    }

    /**
     * Does nothing until the pin exists. With no failure, the title is the name of the first
     * listed address. Only a non-empty title shows the info window.
     */
    private fun updateMarkerInfo(locationFailed: Boolean = false) {
        marker?.let {
            val snippet = if (locationFailed) {
                when (locationHelper.state) {
                    LocationState.Failure -> ""
                    LocationState.Ongoing -> ""
                    else -> ""
                }
            } else addresses.firstOrNull()?.name.orEmpty()
            it.title = snippet

            if (it.title.isNotEmpty()) it.showInfoWindow()
            else it.hideInfoWindow()
        }
    }

    /**
     * 动画前往对应定位点
     *
     * @param target: 定位点
     */
    private fun animateToLocation(target: LatLng) {
        aMap.let {
            // If the camera already sits at a spot similar to the fix, the search runs directly
            // instead of waiting for a camera stop.
            if (it.cameraPosition.target.similar(target)) {
                searchNearby(target)
            } else {
                // Zoom 16. After the animation, onCameraChangeFinish starts the nearby search.
                it.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 16.0f))
                updateMarkerInfo()
            }
        }
    }

    private fun updateCenterMarker() {
        // The map-loaded callback could otherwise run before aMap has been assigned.
        if (!::aMap.isInitialized) return

        aMap.run {
            marker ?: kotlin.run {
                marker = addMarker(MarkerOptions().apply {
                    // Anchoring at the bottom centre puts the tip of the pin on the camera target.
                    anchor(.5f, 1f)
                    zIndex(1f)
                }).apply {
                    isClickable = false
                    setToTop()

                    setIcon(BitmapDescriptorFactory.fromResource(R.drawable.service_marker))
                }
            }

            marker?.let {
                val screenPoint = projection.toScreenLocation(cameraPosition.target)

                // Fixing the pin to the screen pixel of the camera target keeps it at the centre
                // while the map pans under it.
                it.setPositionByPixels(screenPoint.x, screenPoint.y)

                it.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.service_marker))

                // 城市编码已知时，搜索地图中心附近的地点
                if (cityCode.isNullOrEmpty()) return@run

                findViewById<LinearLayout>(R.id.UI_InfoWindow)?.visibility = View.GONE
                searchNearby(cameraPosition.target)
            }
        }
    }
}
