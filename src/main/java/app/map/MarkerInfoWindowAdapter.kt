package app.map

import android.content.Context
import android.view.View
import android.widget.TextView
import app.util.toHtmlSpan
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.quadera.shangjia.R

/**
 * Supplies one custom view as the whole AMap info window, filled from the marker's title and
 * snippet.
 */
class MarkerInfoWindowAdapter(val context: Context) : AMap.InfoWindowAdapter {

    lateinit var infoWindowView: View

    override fun getInfoContents(marker: Marker?): View? = null

    override fun getInfoWindow(marker: Marker?): View {
        // The view is inflated once on first use and reused for every marker, so each call
        // overwrites the texts shown.
        if (!::infoWindowView.isInitialized) {
            // info window layout
            infoWindowView = View.inflate(context, R.layout.layout_marker_info_window, null)
        }
        // A null marker, title or snippet leaves the field with null text.
        infoWindowView.findViewById<TextView>(R.id.UI_Title).text = marker?.title?.toHtmlSpan()
        infoWindowView.findViewById<TextView>(R.id.UI_Content).text = marker?.snippet?.toHtmlSpan()
        return infoWindowView
    }
}
