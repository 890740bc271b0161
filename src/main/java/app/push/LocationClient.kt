/*
 * Wraps an AMap location client set up for a single fix that includes the address, tracking
 * progress in state and passing each result to callbacks the caller supplies. Callers register
 * callbacks with setCallbacks and then call start. The listener built in init sets state to
 * Success or Failure, invokes the matching callback, and then invokes onFinally. release stops the
 * client and drops it along with all callbacks, after which start no longer requests a location.
 */
package app.push

import android.content.Context
import app.util.LogLevel
import app.util.println
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class LocationClient(context: Context, mode: AMapLocationClientOption.AMapLocationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
    private var mClient: AMapLocationClient? = null
    private var onStart: (() -> Unit)? = null
    private var onSuccess: ((location: AMapLocation) -> Unit)? = null
    private var onFailure: ((location: AMapLocation) -> Unit)? = null
    private var onFinally: ((location: AMapLocation) -> Unit)? = null
    /**
     * Moves from Empty to Ongoing on start, then to Success or Failure when the listener fires;
     * stop and release leave it unchanged.
     */
    var state: LocationState = LocationState.Empty

    enum class LocationState {
        Empty,
        Ongoing,
        Success,
        Failure
    }

    init {
        val listener = AMapLocationListener {
            // An errorCode of 0 counts as success; any other code marks Failure and is logged with
            // its errInfo.
            if (it.errorCode == 0) {
                state = LocationState.Success
                onSuccess?.invoke(it)
            } else {
                /**
                 * 定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                 */
                state = LocationState.Failure
                onFailure?.invoke(it)
                "location Error, errCode: ${it.errorCode}, errInfo: ${it.errorInfo}".println("AMapError", LogLevel.ERROR)
            }

            // Runs after either branch, so it receives every result, successful or not.
            onFinally?.invoke(it)
        }

        val mLocationOption = AMapLocationClientOption().apply {
            locationMode = mode

            isNeedAddress = true

            //获取一次定位结果
            isOnceLocation = true
        }

        //给定位客户端对象设置定位参数
        mClient = AMapLocationClient(context).apply {
            //设置定位监听
            setLocationListener(listener)

            //设置定位参数
            setLocationOption(mLocationOption)
        }
    }

    /**
     * Replaces all four callbacks at once, and any optional one not passed is reset to null, so a
     * second call without onFailure drops the earlier one.
     */
    fun setCallbacks(success: (location: AMapLocation) -> Unit, onFailure: ((location: AMapLocation) -> Unit)? = null, onStart: (() -> Unit)? = null, finally: ((location: AMapLocation) -> Unit)? = null) {
        this.onSuccess = success
        this.onFailure = onFailure
        this.onStart = onStart
        this.onFinally = finally
    }

    fun start() {
        // State is set before onStart runs, so that callback already sees Ongoing.
        state = LocationState.Ongoing
        onStart?.invoke()
        mClient?.startLocation()
    }

    fun stop() {
        mClient?.stopLocation()
    }

    fun release() {
        stop()
        onSuccess = null
        onFailure = null
        onStart = null
        onFinally = null
        // With mClient null, later start and stop calls skip the client entirely.
        mClient = null
    }
}
