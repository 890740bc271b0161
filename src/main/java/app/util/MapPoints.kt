/*
 * Converts between the two map point types, checks whether a point is empty, and tests whether two
 * points are close enough to count as the same.
 */
package app.util

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import kotlin.math.abs

/** 是否为空点 */
fun LatLng.isEmpty() = latitude == 0.0 || longitude == 0.0

fun LatLonPoint.isEmpty() = latitude == 0.0 || longitude == 0.0

/** 判断两个坐标是否相似 */
fun LatLng.similar(other: LatLng?): Boolean {
    if (other == null) return false
    // Each axis is compared separately, and both must differ by no more than 1e-6.
    return abs(latitude - other.latitude) <= 1e-6 && abs(longitude - other.longitude) <= 1e-6
}

/** 转换成坐标点 */
fun LatLonPoint.toLatLng() = LatLng(latitude, longitude)

/** 转换成经纬度坐标点 */
fun LatLng.toLatLonPoint() = LatLonPoint(latitude, longitude)
