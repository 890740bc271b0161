/*
 * Holds the parsed order-detail response, mapping snake_case JSON keys onto Kotlin properties
 * through Gson's SerializedName annotations. The outer wrapper only unwraps the "info" object. The
 * nested OrderDetail and every type it embeds are Parcelable through @Parcelize, so an order can
 * be passed in a Bundle or Intent, while the wrapper itself is not. Gson fills fields by
 * reflection rather than through the constructor, so a key missing from the JSON leaves a non-null
 * String such as orderNote holding null, and leaves primitive fields such as distance at zero.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 订单详情
 */
data class OrderDetailBean(
    @SerializedName("info")
    val info: OrderDetail
){
    @Parcelize
    data class OrderDetail(
        @SerializedName("adcode")
        val adcode: String,
        @SerializedName("cancel_time")
        val cancelTime: String?,
        @SerializedName("coupon_id")
        val couponId: Int,
        @SerializedName("create_date")
        val createDate: String,
        @SerializedName("distance")
        val distance: Float,
        @SerializedName("distribute_type")
        val distributeType: Int,
        @SerializedName("goods_budget")
        val goodsBudget: Int,
        @SerializedName("goods_type")
        val goodsType: Int,
        @SerializedName("helper")
        val helper: Helper?,
        @SerializedName("helper_id")
        val helperId: Int,
        @SerializedName("helper_location")
        var helperLocation: HelperLocation?,
        @SerializedName("id")
        val id: Int,
        @SerializedName("init_weight")
        val initWeight: Int,
        @SerializedName("order_code")
        val orderCode: String,
        @SerializedName("order_name")
        val orderName: String?,
        @SerializedName("order_note")
        val orderNote: String,
        @SerializedName("order_status")
        val orderStatus: Int,
        @SerializedName("order_status_name")
        val orderStatusName: String,
        @SerializedName("order_type")
        val orderType: Int,
        @SerializedName("pay_id")
        val payId: Int,
        @SerializedName("pay_source")
        val paySource: String,
        @SerializedName("pay_status")
        val payStatus: Int,
        @SerializedName("pay_time")
        val payTime: Int,
        @SerializedName("price")
        val price: String,
        @SerializedName("receiver_address")
        val receiverAddress: String?,
        @SerializedName("receiver_lat")
        val receiverLat: Double,
        @SerializedName("receiver_lng")
        val receiverLng: Double,
        @SerializedName("receiver_mobile")
        val receiverMobile: String?,
        @SerializedName("receiver_number")
        val receiverNumber: String?,
        @SerializedName("receiver_person")
        val receiverPerson: String?,
        @SerializedName("refund_id")
        val refundId: Int,
        @SerializedName("seller_id")
        val sellerId: Int,
        @SerializedName("sender_address")
        val senderAddress: String?,
        @SerializedName("sender_lat")
        val senderLat: Double,
        @SerializedName("sender_lng")
        val senderLng: Double,
        @SerializedName("sender_mobile")
        val senderMobile: String?,
        @SerializedName("sender_number")
        val senderNumber: String?,
        @SerializedName("sender_person")
        val senderPerson: String?,
        @SerializedName("service_id")
        val serviceId: Int,
        @SerializedName("user_id")
        val userId: Int,
        @SerializedName("weight")
        val weight: String,
        @SerializedName("pickup_countdown")
        val pickupCountdown: Long, // 取货倒计时
        @SerializedName("cancel")
        val cancel: Cancel?,
        @SerializedName("finish_descript")
        val finishDescript: String?,
        @SerializedName("is_can_service")
        val isCanService: Boolean,
        @SerializedName("after_id")
        val afterId: Int,
        @SerializedName("is_can_comment")
        val isCanComment: Boolean,
        @SerializedName("comment_id")
        val commentId: Int,
        @SerializedName("receive_duration")
        val receiveDuration: Long, // 骑手接单耗时
        @SerializedName("wait_duration")
        val waitDuration: Long,
        @SerializedName("delivery_duration")
        val deliveryDuration: Long, // 骑手送单耗时
        @SerializedName("delivery_countdown")
        val deliveryCountdown: Long, // 骑手送单倒计时
        @SerializedName("cancel_time_setting")
        val cancelTimeSetting: Long, // 取消订单倒计时设置
        @SerializedName("pay_countdown")
        val payCountdown: Long, // 支付倒计时
        @SerializedName("order_source")
        val orderSource: Int,
        @SerializedName("extra_code")
        val extra_code: String?,
        @SerializedName("premium_id")
        val premiumId : Int,
        @SerializedName("premium")
        val premium:Premium?
    ) : Parcelable{
        // Unlike the order's Int payStatus, the premium's payStatus is a Boolean, and its price
        // stays an optional string.
        @Parcelize
        data class Premium(
            @SerializedName("pay_status")
            val payStatus: Boolean,
            @SerializedName("price")
            val price: String?
        ):Parcelable
        // The order holds helperId as a non-null Int but helper as nullable, so code reading
        // helper must handle null even when helperId is set.
        @Parcelize
        data class Helper(
            @SerializedName("name")
            val name: String?,
            @SerializedName("phone")
            val phone: String?
        ) : Parcelable

        // Both coordinates are primitive Doubles, so a location object whose keys are missing
        // parses as 0.0, 0.0 instead of null.
        @Parcelize
        data class HelperLocation(
            @SerializedName("latitude")
            val latitude: Double,
            @SerializedName("longitude")
            val longitude: Double
        ) : Parcelable

        // The whole cancel object and its descript text are both nullable, so reading the reason
        // needs two null checks.
        @Parcelize
        data class Cancel(
            @SerializedName("descript")
            val descript: String?
        ) : Parcelable
    }
}
