/*
 * Draws a looping ripple of translucent circles around a point on an AMap map. drawRipple turns a
 * pixel range into meters and creates evenly spaced circles the first time it runs. It then
 * restarts a repeating ValueAnimator. Each update pushes every ring outward. A new centre circle
 * is added when each cycle restarts, and the outermost circle fades and is then removed.
 * stopAnimation halts the loop, and clear also removes every circle from the map.
 */
package app.pay

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.util.ScaleUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import kotlin.math.roundToInt

class RippleCircles {
    private val fillColor = 0x3CFF363D
    private var circles = ArrayList<Circle>()
    private val duration: Long = 1800

    //view的半径
    private var radiusMeters = 0f

    //起始半径
    private var startRadius = 0f

    //半径间隔
    private var ringSpacing = 0f

    //不透明度
    private var alpha = 60
    private var ringCount = 3 //从最中心计算，似内到外波纹的个数
    private var animator: ValueAnimator? = null
    fun drawRipple(
        latlng: LatLng, aMap: AMap, rangePixel: Int =
            ScaleUtils.scaleInt(100)
    ) {
        //m = mapScale * pixel
        radiusMeters = aMap.scalePerPixel * rangePixel
        // For example, with ringCount 3 and a 300 m radius, rings sit 100 m apart.
        ringSpacing = radiusMeters / ringCount
        // Circles are created only while the list is empty, so later calls keep the existing
        // circles and only rescale the spacing and restart the animation.
        if (circles.isEmpty()) { // 绘制圆
            // The range is inclusive, giving four circles at 0, 1, 2 and 3 spacings; inserting at
            // the front leaves the largest last.
            for (i in 0..ringCount) {
                circles.add(0, createCircle(latlng, (ringSpacing * i).toDouble(), aMap))
            }
        }
        // The running animator is cancelled first, so only one listener changes the circles.
        stopAnimation()
        animateRings(latlng, aMap)
    }

    private fun createCircle(latlng: LatLng, circleRadius: Double, aMap: AMap): Circle {
        return aMap.addCircle(
            CircleOptions().apply {
                fillColor(fillColor)
                center(latlng)
                radius(circleRadius)
                strokeWidth(0F)
            }
        )
    }

    private fun animateRings(latlng: LatLng, aMap: AMap) {
        var lastValue = 0f
        animator = startAnimator(ValueAnimator.AnimatorUpdateListener {
            val value = it.animatedValue as Float
            // The value drops only when the cycle restarts, so one zero-radius circle is added at
            // the front per cycle.
            if (lastValue > value) {
                circles.add(0, createCircle(latlng, 0.0, aMap))
            }
            val outCircle = circles.last()
            // The circle is removed once it passes the full radius. Otherwise its alpha scales
            // with the distance left: 50 m short with 100 m spacing gives 30.
            if (outCircle.radius > radiusMeters) {
                outCircle.remove()
                circles.remove(outCircle)
            } else {
                val percent = ((radiusMeters - outCircle.radius) / ringSpacing * alpha).roundToInt()
                outCircle.fillColor = colorForAlpha(percent)
            }
            for ((index, circle) in circles.withIndex()) {
                // The front circle, and any circle smaller than the current value, takes the
                // animated radius; every other circle sits one spacing outside its predecessor.
                if (circle.radius < value || index == 0) {
                    circle.radius = value.toDouble()
                } else {
                    circle.radius = circles[index - 1].radius + ringSpacing
                }
            }
            lastValue = value
        })
    }

    private fun startAnimator(listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {
        // Each cycle runs from zero to one spacing, so rings advance exactly one gap per cycle.
        return ValueAnimator.ofFloat(startRadius, ringSpacing).apply {
            duration = this@RippleCircles.duration
            interpolator = LinearInterpolator()
            addUpdateListener(listener)
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
    }

    //透明度
    private fun colorForAlpha(alpha: Int): Int {
        // Replaces the top byte of fillColor with the given alpha and keeps its RGB.
        return alpha shl 24 or (fillColor and 0x00FFFFFF)
    }

    fun clear() {
        stopAnimation()
        for (circle in circles) {
            circle.remove()
        }
        circles.clear()
    }
}
