/*
 * Shows one delivery order on an AMap view. The map carries sender, receiver and helper markers,
 * plus a status-dependent info window on the helper marker, and an OrderDetailFragment panel sits
 * beside it. initView reads the "order" argument, binds the map, then calls showOrderDetail and
 * loadOrderPoints; handleBundleSuspend repeats those two calls when a new order arrives.
 * loadOrderPoints creates the markers, frames them with fitCameraBounds and calls
 * updateLocationMarker, which also runs after every finished camera move. The order object and
 * marker fields are shared state, and each ticker Job is kept on locationMarker's object so the
 * next call can cancel it.
 */
package com.quadera.shangjia.activity.order.manage

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import app.map.MarkerInfoWindowAdapter
import app.pay.RippleCircles
import app.util.DurationUnit
import app.util.ScaleUtils
import app.util.formatDuration
import app.util.callbacks
import app.util.isEmpty
import app.util.toLatLng
import app.util.toMinutes
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.quadera.lib.activity.StaticFragment
import com.quadera.lib.widget.MapManager
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.OrderDetailBean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.roundToLong

class OrderMapFragment : StaticFragment() {

    private val mapManager = MapManager()
    lateinit var aMap: AMap
    private var ripple = RippleCircles()

    /**
     * locationMarker is the helper position marker; it alone gets an info window and a ticker Job,
     * while senderMarker and receiverMarker are plain pins created once per view.
     */
    private var locationMarker: Marker? = null
    private var senderMarker: Marker? = null
    private var receiverMarker: Marker? = null

    /**
     * Set only from an "order" Parcelable; being lateinit, any method that reads it before then
     * throws.
     */
    private lateinit var order: OrderDetailBean.OrderDetail

    /**
     * Non-null once the child panel has been added; later orders are then pushed to it through
     * callbacks instead of adding another fragment.
     */
    private var detailFragment: OrderDetailFragment? = null

    override fun getLayoutId(): Int = R.layout.fragment_order_map

    override fun initView() {
        // Without an "order" argument the whole block is skipped: the map is not bound and neither
        // listener is set.
        arguments?.getParcelable<OrderDetailBean.OrderDetail>("order")?.let { order ->
            this.order = order

            aMap = mapManager.bindToFragment(this, requireView().findViewById<FrameLayout>(R.id.UI_Map))
            aMap.setInfoWindowAdapter(MarkerInfoWindowAdapter(context!!))

            // Each finished camera move re-runs updateLocationMarker, which cancels and restarts
            // the ticker, so the info window is rebuilt after every pan or zoom, including the one
            // started by fitCameraBounds.
            aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChangeFinish(position: CameraPosition?) {
                    updateLocationMarker()
                }

                override fun onCameraChange(position: CameraPosition?) {
                }
            })

            requireView().findViewById<ImageButton>(R.id.UI_Location).setOnClickListener(this)

            showOrderDetail()
            loadOrderPoints()
        }
    }

    /**
     * Only a bundle carrying "order" changes anything here; it replaces the order, refreshes the
     * panel and re-runs marker placement, camera fit and info window.
     */
    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)
        bundle.getParcelable<OrderDetailBean.OrderDetail>("order")?.let { order ->
            this.order = order
            showOrderDetail()
            loadOrderPoints()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // when compares v against the button found by id, so only that button's click is
            // handled.
            view?.findViewById<ImageButton>(R.id.UI_Location) -> {
                fitCameraBounds()

                // Sends an empty Bundle to whatever callback is registered under
                // OrderDetailActivity's class name; with none registered the safe call does
                // nothing.
                GlobalScope.launch {
                    OrderDetailActivity::class.java.name.let { key ->
                        callbacks[key]?.onBundle(Bundle())
                    }
                }
            }
        }
    }

    /**
     * The ripple is cleared and the panel and marker references dropped before the map is
     * released. A recreated view therefore adds a fresh OrderDetailFragment and new markers rather
     * than signalling the old ones.
     */
    override fun onDestroyView() {
        ripple.clear()
        detailFragment = null
        locationMarker = null
        senderMarker = null
        receiverMarker = null
        mapManager.onFragmentDestroy(this)
        super.onDestroyView()
    }

    /**
     * Which points are framed depends on orderStatus. The helper point comes from
     * order.helperLocation, not the marker, and sender or receiver count only if their markers
     * exist. Status 10 uses sender and receiver, 3 and 11 helper and sender, 4 helper and
     * receiver, and 2 or any other status all three. Padding is 80 scaled units on left, right and
     * top and 380 at the bottom.
     */
    private fun fitCameraBounds() {
        val builder = LatLngBounds.builder()

        when (order.orderStatus) {
            // 待接单
            2 -> {
                order.helperLocation?.let {
                    builder.include(LatLng(it.latitude, it.longitude))
                }
                senderMarker?.position?.let {
                    builder.include(it)
                }
                receiverMarker?.position?.let {
                    builder.include(it)
                }

            }
            3 -> {
                order.helperLocation?.let {
                    builder.include(LatLng(it.latitude, it.longitude))
                }
                senderMarker?.position?.let {
                    builder.include(it)
                }

            }
            // 配送中
            4 -> {
                order.helperLocation?.let {
                    builder.include(LatLng(it.latitude, it.longitude))
                }
                receiverMarker?.position?.let {
                    builder.include(it)
                }

                // Status 4 animates here and returns, with the same padding as the shared call
                // below.
                aMap.animateCamera(
                        CameraUpdateFactory.newLatLngBoundsRect(
                                builder.build(),
                                ScaleUtils.scaleInt(80),
                                ScaleUtils.scaleInt(80),
                                ScaleUtils.scaleInt(80),
                                ScaleUtils.scaleInt(380)
                        )
                )
                return
            }
            10 -> {
                senderMarker?.position?.let {
                    builder.include(it)
                }
                receiverMarker?.position?.let {
                    builder.include(it)
                }
            }
            11 -> {
                order.helperLocation?.let {
                    builder.include(LatLng(it.latitude, it.longitude))
                }
                senderMarker?.position?.let {
                    builder.include(it)
                }

            }
            else -> {
                order.helperLocation?.let {
                    builder.include(LatLng(it.latitude, it.longitude))
                }
                senderMarker?.position?.let {
                    builder.include(it)
                }
                receiverMarker?.position?.let {
                    builder.include(it)
                }
            }
        }

        aMap.animateCamera(
                CameraUpdateFactory.newLatLngBoundsRect(
                        builder.build(),
                        ScaleUtils.scaleInt(80),
                        ScaleUtils.scaleInt(80),
                        ScaleUtils.scaleInt(80),
                        ScaleUtils.scaleInt(380)
                )
        )
    }

    /**
     * Only the helper marker is touched; when it does not exist yet, the ripple clearing is all
     * that happens. Its info window is re-enabled, any previous Job is cancelled, then content is
     * chosen by orderStatus.
     */
    private fun updateLocationMarker() {
        // Status 2 keeps the ripple and redraws it around the marker below; any other status
        // removes it.
        if (order.orderStatus != 2) {
            ripple.clear()
        }
        locationMarker?.let { marker ->
            marker.isInfoWindowEnable = true

            (marker.`object` as? Job)?.let { job ->
                job.cancel()
            }

            when (order.orderStatus) {
                // 待接单
                2 -> {

                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position))

                    ripple.run {
                        drawRipple(marker.position, aMap)
                    }

                    // The zeroed snippet is shown until the first tick of the Job below replaces
                    // it.
                    marker.title = "等待接单"
                    marker.snippet = "00:00:00"
                    marker.showInfoWindow()

                    // Example: receiveDuration 5 gives result 5000. remaining is then
                    // Long.MAX_VALUE minus 5000, and with the wrapping arithmetic on endTime it
                    // stays near that size, so in practice the loop only ends when the Job is
                    // cancelled. The first branch is taken for any result below Long.MAX_VALUE:
                    // the snippet starts at 5 seconds and counts up, 6, 7 and so on.
                    val result = order.receiveDuration * 1000L
                    marker.`object` = launch {
                        var remaining = (result - Long.MAX_VALUE).absoluteValue
                        if (remaining != 0L) {
                            val startTime = System.currentTimeMillis()
                            val endTime = startTime + remaining
                            do {
                                val millis = System.currentTimeMillis() - startTime
                                when {
                                    result < Long.MAX_VALUE -> {
                                        val time = ((result + millis) / 1000F).roundToLong()
                                        marker.snippet = time.formatDuration("", ":", ":", unit = DurationUnit.Second)
                                        marker.showInfoWindow()
                                    }
                                    result > Long.MAX_VALUE -> {
                                        val time = ((result - millis) / 1000F).roundToLong()
                                        marker.snippet = time.formatDuration("", ":", ":", unit = DurationUnit.Second)
                                        marker.showInfoWindow()
                                    }
                                }

                                // Measuring against endTime aligns ticks to whole seconds counted
                                // from the start: with 4300 ms left, the next delay is 300 ms.
                                remaining = endTime - System.currentTimeMillis()
                                // wait until the next full interval, or a full interval if exactly on one
                                var interval = remaining % 1000
                                if (interval == 0L) interval = 1000
                                delay(interval)
                            } while (remaining > 0)
                        }
                    }
                }
                3 -> {
                    // pickupCountdown is treated as seconds and converted to milliseconds for
                    // toMinutes. The title shows at least 1 minute and is set once, changing only
                    // on the next camera finish or new order.
                    val minutes = (order.pickupCountdown * 1000L).toMinutes()

                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_3))
                    marker.title =
                            "约<font color=\"#FF3839\">${max(minutes, 1)}分钟</font>后取件"
                    marker.snippet = ""
                    marker.showInfoWindow()
                }
                // 配送中
                4 -> {
                    // Ticks for the absolute value of the countdown. A positive deliveryCountdown
                    // of 300 runs 300 seconds with time falling 300, 299 and so on. A negative one
                    // runs the same length with time rising toward zero. Either way the minute
                    // text is clamped to at least 1.
                    val result = order.deliveryCountdown * 1000L
                    marker.`object` = launch {
                        var remaining = result.absoluteValue
                        if (remaining != 0L) {
                            val startTime = System.currentTimeMillis()
                            val endTime = startTime + remaining
                            do {
                                val millis = System.currentTimeMillis() - startTime
                                when {
                                    result < 0 -> {
                                        val time = ((result + millis) / 1000F).roundToLong()
                                        val minutes = time.toMinutes(DurationUnit.Second)

                                        marker.setIcon(
                                                BitmapDescriptorFactory.fromResource(R.drawable.ic_position_3)
                                        )
                                        marker.title =
                                                "约<font color=\"#FF3839\">${max(minutes, 1)}分钟</font>后送达"
                                        marker.snippet = ""
                                        marker.showInfoWindow()
                                    }
                                    result > 0 -> {
                                        val time = ((result - millis) / 1000F).roundToLong()
                                        val minutes = time.toMinutes(DurationUnit.Second)

                                        marker.setIcon(
                                                BitmapDescriptorFactory.fromResource(R.drawable.ic_position_3)
                                        )
                                        marker.title =
                                                "约<font color=\"#FF3839\">${max(minutes, 1)}分钟</font>后送达"
                                        marker.snippet = ""
                                        marker.showInfoWindow()
                                    }
                                }

                                remaining = endTime - System.currentTimeMillis()
                                var interval = remaining % 1000
                                if (interval == 0L) interval = 1000
                                delay(interval)
                            } while (remaining > 0)
                        }

                        // Reached once remaining drops to zero or below, or at once when
                        // deliveryCountdown is 0, leaving the 1-minute title in place.
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_3))
                        marker.title = "约<font color=\"#FF3839\">1分钟</font>后送达"
                        marker.snippet = ""
                        marker.showInfoWindow()
                    }
                }
                11 -> {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_3))
                    marker.title = "等待中"
                    marker.snippet = "00:00:00"
                    marker.showInfoWindow()

                    // Same count-up ticker as status 2, driven by waitDuration, with the
                    // ic_position_3 icon and no ripple.
                    val result = order.waitDuration * 1000L
                    marker.`object` = launch {
                        var remaining = (result - Long.MAX_VALUE).absoluteValue
                        if (remaining != 0L) {
                            val startTime = System.currentTimeMillis()
                            val endTime = startTime + remaining
                            do {
                                val millis = System.currentTimeMillis() - startTime
                                when {
                                    result < Long.MAX_VALUE -> {
                                        val time = ((result + millis) / 1000F).roundToLong()
                                        marker.snippet = time.formatDuration("", ":", ":", unit = DurationUnit.Second)
                                        marker.showInfoWindow()
                                    }
                                    result > Long.MAX_VALUE -> {
                                        val time = ((result - millis) / 1000F).roundToLong()
                                        marker.snippet = time.formatDuration("", ":", ":", unit = DurationUnit.Second)
                                        marker.showInfoWindow()
                                    }
                                }

                                remaining = endTime - System.currentTimeMillis()
                                var interval = remaining % 1000
                                if (interval == 0L) interval = 1000
                                delay(interval)
                            } while (remaining > 0)
                        }
                    }
                }
                else -> {
                    // Statuses without a case show no info window on the helper marker.
                    marker.isInfoWindowEnable = false
                }
            }
        }
    }

    /**
     * Creates the helper marker on first use and only moves it afterwards; its icon is left to
     * updateLocationMarker. Null or empty positions are ignored, and at status 10 it is never
     * placed or moved.
     */
    private fun updateHelperMarker(position: LatLng?) {
        position ?: return
        if (position.isEmpty()) return
        if (order.orderStatus == 10) return

        locationMarker?.let { marker ->
            marker.position = position
        } ?: run {
            // zIndex 3 keeps it above the sender (2) and receiver (1) pins.
            locationMarker = aMap.addMarker(MarkerOptions().apply {
                position(position)
                anchor(0.5F, 1.0F)
                zIndex(3.0F)
            })?.apply {
                isClickable = false
            }
        }
    }

    private fun addReceiverMarker(point: LatLonPoint) {
        // A point the isEmpty check rejects adds no marker and leaves receiverMarker null, so
        // loadOrderPoints may try again on a later order.
        if (point.isEmpty()) return

        val marker = aMap.addMarker(MarkerOptions().apply {
            position(point.toLatLng())
            anchor(0.5F, 1.0F)
            zIndex(1.0F)
            icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_customer_location))
            infoWindowEnable(false)
        })

        // The field stays null when addMarker returned null.
        receiverMarker = marker?.apply {
            isClickable = false
        }
    }

    private fun addSenderMarker(point: LatLonPoint) {
        // A rejected point leaves senderMarker null, just as for the receiver.
        if (point.isEmpty()) return

        val marker = aMap.addMarker(MarkerOptions().apply {
            position(point.toLatLng())
            anchor(0.5F, 1.0F)
            zIndex(2.0F)
            icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position))
            infoWindowEnable(false)
        })

        senderMarker = marker?.apply {
            isClickable = false
        }
    }

    /* 显示订单数据 */
    private fun showOrderDetail() {
        // The first call adds the panel with the order as its argument; commitAllowingStateLoss
        // lets the transaction go through even after state has been saved.
        if (detailFragment == null) {
            val fragment = OrderDetailFragment()

            val bundle = Bundle()
            bundle.putParcelable("order", order)
            fragment.arguments = bundle

            childFragmentManager.beginTransaction()
                    .replace(R.id.UI_Detail, fragment)
                    .commitAllowingStateLoss()

            detailFragment = fragment
        } else {
            // Later calls hand the new order to the callback registered under
            // OrderDetailFragment's class name, launched on GlobalScope rather than tied to this
            // fragment.
            GlobalScope.launch {
                val bundle = Bundle()
                bundle.putParcelable("order", order)

                OrderDetailFragment::class.java.name.let { key ->
                    callbacks[key]?.onBundle(bundle)
                }
            }
        }
    }

    private fun loadOrderPoints() {
        val senderPoint = LatLonPoint(order.senderLat, order.senderLng)
        val receiverPoint = LatLonPoint(order.receiverLat, order.receiverLng)

        // Pins are created only while neither exists, so a later order with different coordinates
        // does not move them. The receiver is added first, then the sender.
        if (senderMarker == null && receiverMarker == null) {
            addReceiverMarker(receiverPoint)
            addSenderMarker(senderPoint)
        }

        // At status 2 with no helper location, the helper is placed on the sender coordinates,
        // which puts the location marker and its ripple at the pickup point. This writes into the
        // shared order object.
        if (order.orderStatus == 2 && order.helperLocation == null) {
            order.helperLocation = OrderDetailBean.OrderDetail.HelperLocation(
                    order.senderLat, order.senderLng
            )
        }

        order.helperLocation?.let {
            updateHelperMarker(LatLng(it.latitude, it.longitude))
        }

        // The camera fit comes before updateLocationMarker, and the animation's finish triggers
        // updateLocationMarker again through the camera listener.
        fitCameraBounds()
        updateLocationMarker()
    }
}
