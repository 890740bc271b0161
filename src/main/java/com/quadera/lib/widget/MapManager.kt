/*
 * Builds an AMap MapView from the application context. The view uses night or normal map type to
 * match dark mode, has traffic and all on-screen controls and gestures turned off, and is already
 * created. The bind methods tie that view to an activity's or fragment's lifecycle through the
 * single observer field. The observer adds the view to the container on ON_CREATE, forwards resume
 * and pause, and on ON_DESTROY removes itself, clears the field and destroys the view. The
 * returned AMap is how callers drive the map. onFragmentDestroy lets a caller run that destroy
 * path by hand.
 */
package com.quadera.lib.widget

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.util.isDarkMode
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView

class MapManager {
    private var observer : LifecycleEventObserver? = null

    fun bindToActivity(activity: AppCompatActivity, container: ViewGroup): AMap {
        val mapView = createMapView(activity)
        observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        container.addView(mapView)
                    }

                    Lifecycle.Event.ON_RESUME -> {
                        mapView.onResume()
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        mapView.onPause()
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        // The observer is removed and cleared before the view is destroyed. Once
                        // the field is null, a later onFragmentDestroy does nothing.
                        observer?.let { activity.lifecycle.removeObserver(it) }
                        observer = null
                        mapView.onDestroy()
                    }

                    else -> {}
                }
            }
        }
        // A newly added lifecycle observer is replayed the events up to the owner's current state.
        // So binding after creation still delivers ON_CREATE and adds the view.
        activity.lifecycle.addObserver(observer!!)
        return mapView.map
    }

    fun bindToFragment(fragment: Fragment, container: ViewGroup): AMap {
        // This throws if the fragment is not attached to a context.
        val mapView = createMapView(fragment.context!!)
        observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        container.addView(mapView)
                    }

                    Lifecycle.Event.ON_RESUME -> {
                        mapView.onResume()
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        mapView.onPause()
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        observer?.let { fragment.lifecycle.removeObserver(it) }
                        observer = null
                        mapView.onDestroy()
                    }

                    else -> {}
                }
            }
        }
        fragment.lifecycle.addObserver(observer!!)
        return mapView.map
    }

    private fun createMapView(context: Context): MapView {
        val mapView = MapView(context.applicationContext)
        mapView.map.apply {
            isTrafficEnabled = false
            // The map type is chosen once, when the view is built. A later theme change does not
            // update it.
            mapType = if (context.isDarkMode()) {
                AMap.MAP_TYPE_NIGHT
            } else {
                AMap.MAP_TYPE_NORMAL
            }
            uiSettings.apply {
                isZoomControlsEnabled = false
                isCompassEnabled = false
                isMyLocationButtonEnabled = false
                isRotateGesturesEnabled = false
                isScaleControlsEnabled = false
                isTiltGesturesEnabled = false
                isIndoorSwitchEnabled = false
                setLogoBottomMargin(-100)
            }
        }
        // The MapView is created here with no saved state, so map is usable as soon as a bind
        // method returns.
        mapView.onCreate(null)
        return mapView
    }

    fun onFragmentDestroy(fragment: Fragment) {
        // This sends a synthetic ON_DESTROY to the stored observer. It is the same branch a real
        // destroy runs, so the view is removed from lifecycle tracking and destroyed.
        observer?.onStateChanged(fragment.viewLifecycleOwner,Lifecycle.Event.ON_DESTROY)
    }
}
