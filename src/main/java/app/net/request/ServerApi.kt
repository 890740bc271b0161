/*
 * Wraps each server endpoint in a suspend function that builds a string-keyed parameter map and
 * passes it to the shared post helpers at the bottom, along with the endpoint path and a loading
 * flag. Calls with parameters go through the block-based post, which fills a fresh HashMap; calls
 * without parameters reach the map-based post with a null map. Either way the caller suspends on
 * the main dispatcher and gets back an ApiResult typed by the reified bean. Optional arguments are
 * added only when non-null, and password fields go through Md5Helper.hash before entering the map.
 * registerPushToken reads UserRepository and loadResourcesHost writes UrlProvider.baseUrl; these
 * are the only calls here that touch shared state.
 */
package app.net.request

import android.os.Build
import com.google.gson.JsonObject
import com.quadera.shangjia.bean.AdBean
import com.quadera.shangjia.bean.AdHomePageBean
import com.quadera.shangjia.bean.AddressBean
import com.quadera.shangjia.bean.AddressResultBean
import com.quadera.shangjia.bean.AfterSalesBean
import com.quadera.shangjia.bean.CalculateResultBean
import com.quadera.shangjia.bean.CharRecognition
import com.quadera.shangjia.bean.CityBean
import com.quadera.shangjia.bean.CommentDetailBean
import com.quadera.shangjia.bean.CouponBean
import com.quadera.shangjia.bean.DataBean
import com.quadera.shangjia.bean.DefaultAddressBean
import com.quadera.shangjia.bean.GenerateOrderCodeBean
import com.quadera.shangjia.bean.GoodsType
import com.quadera.shangjia.bean.ImgCaptchaBean
import com.quadera.shangjia.bean.InitWeightBean
import com.quadera.shangjia.bean.LoginBean
import com.quadera.shangjia.bean.MainNoticeBean
import com.quadera.shangjia.bean.MessageBean
import com.quadera.shangjia.bean.NoticeBean
import com.quadera.shangjia.bean.NoticeDetailBean
import com.quadera.shangjia.bean.OrderAgainBean
import com.quadera.shangjia.bean.OrderBean
import com.quadera.shangjia.bean.OrderCalcRequestBean
import com.quadera.shangjia.bean.OrderDetailBean
import com.quadera.shangjia.bean.OrderPriceBean
import com.quadera.shangjia.bean.OrderPriceInfoBean
import com.quadera.shangjia.bean.OrderProgressBean
import com.quadera.shangjia.bean.OrderTimeoutBean
import com.quadera.shangjia.bean.PayInitBean
import com.quadera.shangjia.bean.QiNiuBean
import com.quadera.shangjia.bean.RechargeBean
import com.quadera.shangjia.bean.ResetPwdBean
import com.quadera.shangjia.bean.ResourcesConfigBean
import com.quadera.shangjia.bean.SellerType
import com.quadera.shangjia.bean.ServicePhoneBean
import com.quadera.shangjia.bean.SettingInfoBean
import com.quadera.shangjia.bean.StoreInfoBean
import com.quadera.shangjia.bean.ThirdPayBean
import com.quadera.shangjia.bean.TransactionDetailBean
import com.quadera.shangjia.bean.TransactionRecordBean
import com.quadera.shangjia.bean.UserCenterBean
import com.quadera.shangjia.bean.VersionBean
import app.data.repo.UserRepository
import app.pay.Md5Helper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object ServerApi {

    /**
     * The whole AddressBean goes in as one value under "param", so how its fields reach the server
     * depends on how the request layer serialises the map.
     */
    suspend fun addAddress(params: AddressBean, isLoading: Boolean) = post<Any>("/address/setting", isLoading) {
        put("param", params)
    }

    suspend fun orderIdentify(param: String, isLoading: Boolean) = post<CharRecognition>("/order/identify", isLoading) {
        put("content", param)
    }

    /**
     * Both scores are sent as plain Ints, and nothing here checks their range.
     */
    suspend fun addComment(orderCode: String, helperScore: Int, serviceScore: Int, content: String, isLoading: Boolean) = post<Any>("/comment/add", isLoading) {
        put("order_code", orderCode)
        put("helper_score", helperScore)
        put("service_score", serviceScore)
        put("content", content)
    }

    /**
     * Has no parameter block, so post receives a null map and only the path and loading flag are
     * sent.
     */
    suspend fun cancelProcess(isShowLoading: Boolean) = post<OrderTimeoutBean>("/cancel/timeout", isShowLoading)

    /**
     * The value given as time is sent under the key "index".
     */
    suspend fun cancelProcessSet(time: Int, isShowLoading: Boolean) = post<Any>("/cancel/timeout/set", isShowLoading) {
        put("index", time)
    }

    /**
     * order_type is fixed at "1" here, as it is in addOrder and orderCalculate.
     */
    suspend fun getInitWeight(areaCode: String, isLoading: Boolean) = post<InitWeightBean>("/init/weight", isLoading) {
        put("order_type", "1")
        put("adcode", areaCode)
    }

    suspend fun deleteAddress(id: String, isLoading: Boolean) = post<Any>("/address/delete", isLoading) {
        put("id", id)
    }

    /**
     * The receiver list, sender coordinates and adcode match the arguments of orderCalculate; this
     * call adds the sender's contact fields and the pay channel. Its result is a
     * GenerateOrderCodeBean.
     */
    suspend fun addOrder(senderLat: Double, senderLng: Double, senderNumber: String, senderAddress: String, senderPeople: String, senderPhone: String, areaCode: String, payChannel: String, receiverList: List<OrderCalcRequestBean>, isLoading: Boolean) = post<GenerateOrderCodeBean>("/order/add", isLoading) {
        put("order_type", "1")
        // source is the literal "11" for every order created through this call.
        put("source", "11")
        put("sender_lat", senderLat)
        put("sender_lng", senderLng)
        put("sender_number", senderNumber)
        put("sender_address", senderAddress)
        put("sender_person", senderPeople)
        put("sender_mobile", senderPhone)
        put("adcode", areaCode)
        put("pay_source", payChannel)
        put("receiver", receiverList)
    }

    /**
     * smsType and smsCaptcha are passed through unchanged, so they must match what was used with
     * sendCaptcha for the same mobile.
     */
    suspend fun registerAppSubmit(mobile: String, smsCaptcha: String, adcode: String, smsType: String, isLoading: Boolean) =
        post<ResetPwdBean>("/register/app_submit", isLoading) {
            put("mobile", mobile)
            put("sms_captcha", smsCaptcha)
            put("adcode", adcode)
            put("sms_type", smsType)
        }

    /**
     * The map holds the output of Md5Helper.hash(userPwd), not the raw password string.
     */
    suspend fun login(userPhone: String, userPwd: String, isLoading: Boolean) = post<LoginBean>("/login", isLoading) {
        put("username", userPhone)
        put("password", Md5Helper.hash(userPwd))
        // Builds the device string from Build.PRODUCT and the SDK level. For example, API level 34
        // gives "Android:<product>,OS:34". sendLogin sends the same format.
        put("equipment", "Android:${Build.PRODUCT},OS:${Build.VERSION.SDK_INT}")
    }

    /**
     * The response is left as a raw JsonObject, so callers read its fields by key.
     */
    suspend fun getVip(isLoading: Boolean) = post<JsonObject>("/balance", isLoading)

    suspend fun setPassword(password: String, isLoading: Boolean) = post<Any>("/password/set", isLoading) {
        put("password", Md5Helper.hash(password))
    }

    /**
     * key is forwarded as given, next to the hashed password and the sms_type.
     */
    suspend fun setPayPassword(mobile: String, password: String, key: String, smsType: String, isLoading: Boolean) = post<Any>("/password/pay/setting", isLoading) {
        put("mobile", mobile)
        put("password", Md5Helper.hash(password))
        put("key", key)
        put("sms_type", smsType)
    }

    /**
     * status always carries isTip. A password is hashed and added only when one is given, so a
     * null password leaves the key out entirely.
     */
    suspend fun navigationSet(isTip: Int, password: String?, isLoading: Boolean) =
        post<Any>("/payment/secret", isLoading) {
            put("status", isTip)
            password?.let { put("password", Md5Helper.hash(it)) }
        }

    /**
     * The version string and build number are literals, so nothing here reads them from the
     * installed package.
     */
    suspend fun version(isLoading: Boolean) = post<VersionBean>("/version", isLoading) {
        put("version", "4.2.1")
        put("build", 156)
    }

    suspend fun logout(isLoading: Boolean) = post<Any>("/logout", isLoading)

    /**
     * The explicit return type ApiResult<MessageBean> is what lets post infer its reified T
     * without a type argument.
     */
    suspend fun getMessageList(page: Int, pageSize: Int, isShowLoading: Boolean): ApiResult<MessageBean> = post("/message", isShowLoading) {
        put("page", page)
        put("size", pageSize)
    }

    /**
     * The id argument is sent under "msg_code".
     */
    suspend fun messageReceived(id: String, isShowLoading: Boolean) = post<Any>("/message/received", isShowLoading) {
        put("msg_code", id)
    }

    suspend fun commentDetail(commentId: Int, isLoading: Boolean) = post<CommentDetailBean>("/comment/detail", isLoading) {
        put("comment_id", commentId)
    }

    suspend fun charge(payType: String, rechargeId: String, isLoading: Boolean) = post<ThirdPayBean>("/recharge/pay", isLoading) {
        put("pay_source", payType)
        put("recharge_id", rechargeId)
    }

    suspend fun chargeList(isLoading: Boolean) = post<RechargeBean>("/recharge", isLoading)

    suspend fun isStoreEnable(isLoading: Boolean) = post<Any>("/seller/isEnable", isLoading)

    /**
     * The ImgCaptchaBean fetched here supplies the image code that sendCaptcha can forward as
     * img_captcha.
     */
    suspend fun getImgCaptcha(isShowLoading: Boolean) = post<ImgCaptchaBean>("/register/img_captcha", isShowLoading)

    /**
     * mobile and sms_type are always sent; the image code and key are each added only when
     * non-null.
     */
    suspend fun sendCaptcha(phone: String, smsType: String, imgCode: String?, key: String?, isShowLoading: Boolean) = post<Any>("/register/sms_captcha", isShowLoading) {
        put("mobile", phone)
        put("sms_type", smsType)
        imgCode?.let { put("img_captcha", it) }
        // The key argument travels under the name "token", not "key".
        key?.let { put("token", key) }
    }

    suspend fun validateResetCode(phone: String, code: String, smsType: String, isLoading: Boolean) = post<ResetPwdBean>("/register/reset/validate", isLoading) {
        put("mobile", phone)
        put("sms_type", smsType)
        put("sms_captcha", code)
    }

    /**
     * The code argument is sent as "key", not as sms_captcha; only the password is hashed.
     */
    suspend fun setPwdAfterRegister(phone: String, code: String, pwd: String, adcode: String, smsType: String, isLoading: Boolean) = post<LoginBean>("/register/set/password", isLoading) {
        put("mobile", phone)
        put("key", code)
        put("sms_type", smsType)
        put("adcode", adcode)
        put("password", Md5Helper.hash(pwd))
    }

    suspend fun getSettingInfo(isLoading: Boolean) = post<SettingInfoBean>("/system/info", isLoading)

    suspend fun servicePhone(adcode: String, isShowLoading: Boolean) = post<ServicePhoneBean>("/service/info", isShowLoading) {
        put("adcode", adcode)
    }

    suspend fun getServiceDetail(orderCode: String, isShowLoading: Boolean) = post<AfterSalesBean>("/service/detail", isShowLoading) {
        put("order_code", orderCode)
    }

    /**
     * The image list is added only when non-null. An empty list is still sent.
     */
    suspend fun applyAfterSales(orderCode: String, serviceType: String, remark: String, images: List<String>?, isLoading: Boolean) = post<Any>("/order/service", isLoading) {
        put("order_code", orderCode)
        put("service_type", serviceType)
        put("remark", remark)
        images?.let { put("image", it) }
    }

    suspend fun getCoupon(page: Int, pageSize: Int, isLoading: Boolean) = post<CouponBean>("/coupon", isLoading) {
        put("page", page)
        put("size", pageSize)
    }

    /**
     * price is sent as a Double together with the adcode, and the coupons come back in the same
     * CouponBean type that getCoupon uses.
     */
    suspend fun getOrderCoupons(price: Double, adcode: String, isLoading: Boolean) = post<CouponBean>("/order/coupon", isLoading) {
        put("price", price)
        put("adcode", adcode)
    }

    /**
     * Both passwords are hashed before sending, so any equality check on the server compares
     * hashed values. Its result is a LoginBean.
     */
    suspend fun resetPwd(smsType: String, mobile: String, key: String, pwd: String, confirmPwd: String, isLoading: Boolean) =
        post<LoginBean>("/register/reset/password", isLoading) {
            put("mobile", mobile)
            put("key", key)
            put("sms_type", smsType)
            put("password", Md5Helper.hash(pwd))
            put("confirm_password", Md5Helper.hash(confirmPwd))
        }


    suspend fun orderAgain(orderCode: String, isLoading: Boolean) = post<OrderAgainBean>("/order/again", isLoading) {
        put("order_code", orderCode)
    }


    /**
     * The whole array of order codes is sent under the single key "order_code"; payOrder and
     * orderSubmitPay do the same.
     */
    suspend fun payInit(orderCList: Array<String>, isLoading: Boolean) = post<PayInitBean>("/pay/init", isLoading) {
        put("order_code", orderCList)
    }

    suspend fun getUserInfo(isLoading: Boolean) = post<UserCenterBean>("/seller/info", isLoading)

    /**
     * Unlike most calls, the area is sent as "area_code" rather than "adcode", and weightRange
     * goes under "weight". server_type is fixed at "1".
     */
    suspend fun getOrderPrice(shipLat: Double, shipLng: Double, receiptLat: Double, receiptLng: Double, goodId: String, weightRange: String, areaCode: String, couponId: String?, vip: String, isLoading: Boolean) =
        post<OrderPriceBean>("/price/index", isLoading) {
            put("ship_lat", shipLat)
            put("ship_lng", shipLng)
            put("receipt_lat", receiptLat)
            put("receipt_lng", receiptLng)
            put("good_id", goodId)
            put("weight", weightRange)
            put("server_type", "1")
            put("area_code", areaCode)
            // Without a coupon the key is left out, rather than sent empty.
            couponId?.let{ put("coupon_id",it) }
            put("vip", vip)
        }

    suspend fun getUploadInfo(type: String, isLoading: Boolean) = post<QiNiuBean>("/upload/info", isLoading) {
        put("type", type)
    }

    suspend fun getAddressList(type: Int, isLoading: Boolean) = post<AddressResultBean>("/address/list", isLoading) {
        put("type", type)
    }

    suspend fun getDefaultAddress(isLoading: Boolean) = post<DefaultAddressBean>("/address/get", isLoading)


    /**
     * Logs in with an SMS code instead of a password, but sends the same equipment string as login
     * and also returns a LoginBean.
     */
    suspend fun sendLogin(phone: String, code: String, isLoading: Boolean) = post<LoginBean>("/send/login", isLoading) {
        put("mobile", phone)
        put("sms_captcha", code)
        put("equipment", "Android:${Build.PRODUCT},OS:${Build.VERSION.SDK_INT}")
    }

    /**
     * Every filter is optional and added only when non-null. With all of them null, the request
     * carries an empty map rather than a null one.
     */
    suspend fun getOrders(searchTime: String?, orderStatus: Int?, keywords: String?, page: Int?, size: Int?, startTime: String?, endTime: String?, isShowLoading: Boolean): ApiResult<OrderBean> = post("/order/index", isShowLoading) {
        searchTime?.run { put("search_time", this) }
        keywords?.run { put("keywords", this) }
        startTime?.run { put("start_time", this) }
        endTime?.run { put("end_time", this) }
        // run is used the same way as let here: the receiver this is the unwrapped Int.
        orderStatus?.run { put("order_status", this) }
        page?.run { put("page", this) }
        size?.run { put("size", this) }
    }

    /**
     * payType goes under "pay_source", the same key that charge and addOrder use.
     */
    suspend fun payOrder(orderCodes: Array<String>, payType: String, isShowLoading: Boolean) = post<ThirdPayBean>("/order/pay", isShowLoading) {
        put("order_code", orderCodes)
        put("pay_source", payType)
    }

    suspend fun getAreaEnable(adcode: String, isShowLoading: Boolean) = post<CityBean>("/area/enabled", isShowLoading) {
        put("adcode", adcode)
    }

    suspend fun getServiceAddresses(isLoading: Boolean) = post<CityBean>("/area/search", isLoading)

    suspend fun getAreaList(isLoading: Boolean) = post<CityBean>("/area", isLoading)

    /**
     * The balance payment goes to its own path; the password is optional.
     */
    suspend fun orderSubmitPay(orderCodes: Array<String>, password: String?, isShowLoading: Boolean) = post<ThirdPayBean>("/order/pay/balance", isShowLoading) {
        put("order_code", orderCodes)
        // The password is hashed only when one is supplied; otherwise no password key is sent.
        password?.run{put("password", Md5Helper.hash(password))}

    }

    /**
     * isConfirm is a String, not a Boolean, and is sent unchanged.
     */
    suspend fun orderCancel(orderCode: String, isConfirm: String, isLoading: Boolean) = post<Any>("/order/cancel", isLoading) {
        put("order_code", orderCode)
        put("is_confirm", isConfirm)
    }

    suspend fun orderProgress(orderCode: String, isShowLoading: Boolean) = post<OrderProgressBean>("/order/progress", isShowLoading) {
        put("order_code", orderCode)
}

    /**
     * Takes the receiver list and sender position from addOrder, without the contact and payment
     * fields, and returns a CalculateResultBean.
     */
    suspend fun orderCalculate(senderLat: Double, senderLng: Double, areaCode: String, receiverList: List<OrderCalcRequestBean>, isLoading: Boolean) = post<CalculateResultBean>("/order/calc", isLoading) {
        put("order_type", "1")
        put("sender_lat", senderLat)
        put("sender_lng", senderLng)
        put("adcode", areaCode)
        put("receiver", receiverList)
    }

    /**
     * The time filter is optional; type, page and size are always sent.
     */
    suspend fun getTransactionRecordList(recordTime: String?, type: Int, page: Int, size: Int, isLoading: Boolean) = post<TransactionRecordBean>("/consume/record", isLoading) {
        recordTime?.let { put("time", it) }
        put("type", type)
        put("page", page)
        put("size", size)
    }

    suspend fun getTransactionDetail(type: Int, id: Int, isLoading: Boolean) = post<TransactionDetailBean>("/consume/detail", isLoading) {
        put("type", type)
        put("record_id", id)
    }

    suspend fun getOrderDetail(orderId: String, isLoading: Boolean) = post<OrderDetailBean>("/order/detail", isLoading) {
        put("order_code", orderId)
    }

    suspend fun getOrderPriceInfo(orderCode: String, isLoading: Boolean) = post<OrderPriceInfoBean>("/order/price/info", isLoading) {
        put("order_code", orderCode)
    }

    suspend fun getNotices(page: Int, pageSize: Int, isLoading: Boolean) = post<NoticeBean>("/announcement", isLoading) {
        put("page", page)
        put("size", pageSize)
    }

    suspend fun getLatestNotice(isLoading: Boolean) = post<MainNoticeBean>("/announcement/latest", isLoading)

    suspend fun getNoticeDetail(id: Int, isLoading: Boolean) = post<NoticeDetailBean>("/announcement/detail", isLoading) {
        put("ann_id", id)
    }


    suspend fun getGoodsTypes(isLoading: Boolean) = post<GoodsType>("/goods/type", isLoading)

    suspend fun sellerTypeGet(isLoading: Boolean) =
        post<SellerType>("/seller/type", isLoading)

    /** 向服务器注册推送平台的token */
    suspend fun registerPushToken(deviceToken: String): ApiResult<Any> {
        // A missing user token counts the same as an empty one, so the wait below covers both.
        var token = UserRepository.getUser().token ?: ""
        // Polls once a second until a token appears; delay is cancellable, so cancelling the
        // calling coroutine ends the wait.
        while (token.isEmpty()) {
            delay(1000)
            token = UserRepository.getUser().token ?: ""
        }
        // Always runs with the loading flag false, so this background call shows no dialog.
        return post("/push/token/set", false) {
            put("device_token", deviceToken)
        }
    }

    /**
     * Any failure is ignored. baseUrl changes only when the response carries data, and otherwise
     * keeps its current value.
     */
    suspend fun loadResourcesHost() {
        val resourcesHost = post<ResourcesConfigBean>("/resources/host", false).data
        if (resourcesHost != null) {
            // Overwrites the shared base address with info.host, which changes where later
            // requests that use UrlProvider are sent.
            UrlProvider.baseUrl = resourcesHost.info.host
        }
    }


    suspend fun setSellerInfo(isLoading: Boolean) = post<Any>("/seller/info/set", isLoading)

    /**
     * Both ad calls pass false, so they never show the loading dialog.
     */
    suspend fun getStartAd() = post<AdBean>("/ad/start", false)

    /**
     * As with addAddress, the whole bean is sent as one value under "param".
     */
    suspend fun setStoreInfo(storeInfo: StoreInfoBean, isLoading: Boolean) = post<Any>("/seller/setting", isLoading) {
        put("param", storeInfo)
    }

    suspend fun getDataBoard(isLoading: Boolean) = post<DataBean>("/databoard/index", isLoading)

    /**
     * Asks for one ad slot by sending the literal "homePageAd" under "type".
     */
    suspend fun getHomeAd() = post<AdHomePageBean>("/ad/info", false) {
        put("type", "homePageAd")
    }

    /** Sends the request for [url] with the given parameters; the dialog and the toasts need the main thread. */
    private suspend inline fun <reified T : Any> post(url: String, showLoading: Boolean, params: HashMap<String, Any>? = null): ApiResult<T> =
        withContext(Dispatchers.Main) { postTypedRequest<T>(showLoading, params, url) }

    /** Builds the parameter map with [build] and sends the request for [url]. */
    private suspend inline fun <reified T : Any> post(url: String, showLoading: Boolean, build: HashMap<String, Any>.() -> Unit): ApiResult<T> =
        post(url, showLoading, HashMap<String, Any>().apply(build))
}
