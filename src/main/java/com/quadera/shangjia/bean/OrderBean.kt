/*
 * Maps an order-list JSON response onto Kotlin data classes that Gson reads. OrderBean holds a
 * list of items and a total count, and each Item nests a Cancel record and an optional Helper.
 * Each @SerializedName string ties a property to a snake_case JSON key. A Kotlin property can be
 * renamed without changing parsing, but editing the key string changes which JSON field is read.
 * Gson fills the properties by reflection, so no call order is involved. The classes hold no logic
 * beyond what a Kotlin data class generates (equals, hashCode, copy, toString).
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

/**
 * The total is read as its own JSON field, and nothing here ties it to items.size. A response can
 * carry a total larger than the number of items in the list.
 */
data class OrderBean(
    @SerializedName("items") val items:ArrayList<Item>,
    @SerializedName("total") val total:Int
){
    /**
     * Most event times appear twice: as a preformatted String under a *_date key and as a Long
     * under the matching *_time key. Neither is converted or checked against the other, so code
     * that shows or compares times must pick one. Latitudes and longitudes are Strings and must be
     * parsed before any arithmetic. Distance and price are Doubles. Helper is the only property
     * declared nullable.
     */
    data class Item(
        @SerializedName("cancel") val cancel:Cancel,
        @SerializedName("is_can_service") val isCanService:String,
        @SerializedName("order_code") val orderCode:String,
        @SerializedName("order_note") val orderNote:String,
        @SerializedName("order_status") val orderStatus:Int,
        @SerializedName("order_status_name") val orderStatusName:String,
        @SerializedName("order_type") val orderType:Int,
        @SerializedName("order_type_name") val orderTypeName:String,
        @SerializedName("pay_status") val payStatus:Int,
        @SerializedName("receiver_address") val receiverAddress:String,
        @SerializedName("receiver_mobile") val receiverMobile:String,
        @SerializedName("receiver_number") val receiverNumber:String,
        @SerializedName("receiver_person") val receiverPerson:String,
        @SerializedName("sender_address") val senderAddress:String,
        @SerializedName("sender_mobile") val senderMobile:String,
        @SerializedName("sender_number") val senderNumber:String,
        @SerializedName("sender_person") val senderPerson:String,
        @SerializedName("weight") val weight:Int,
        @SerializedName("adcode") val adcode:String,
        @SerializedName("after_id") val afterId:Int,
        @SerializedName("receiver_lat") val receiverLat:String,
        @SerializedName("receiver_lng") val receiverLng:String,
        @SerializedName("sender_lat") val senderLat:String,
        @SerializedName("sender_lng") val senderLng:String,
        @SerializedName("cancel_time_setting") val cancelTimeSetting:Int,
        @SerializedName("create_date_has_year") val createDateHasYear:String,
        @SerializedName("distance") val distance:Double,
        @SerializedName("distribute_type") val distributeType:Int,
        @SerializedName("goods_type") val goodsType:Int,
        @SerializedName("helper") val helper:Helper?,
        @SerializedName("helper_id") val helperId:Int,
        @SerializedName("init_weight") val initWeight:Int,
        @SerializedName("order_name") val orderName:String,
        @SerializedName("pay_source") val paySource:String,
        @SerializedName("price") val price:Double,


        @SerializedName("expect_delivery_time") val expectDeliveryTime:String,
        @SerializedName("expect_pickup_time") val expectPickupTime:String,
        @SerializedName("pay_date") val payDate:String,
        @SerializedName("arrive_date") val arriveDate:String,
        @SerializedName("delivery_date") val deliveryDate:String,
        @SerializedName("finsh_date") val finshDate:String,
        @SerializedName("pickup_date") val pickupDate:String,
        @SerializedName("receive_date") val receiveDate:String,
        @SerializedName("create_date") val createDate:String,
        @SerializedName("cancel_date") val cancelDate:String,


        @SerializedName("delivery_time") val deliveryTime:Long,
        @SerializedName("finsh_time") val finshTime:Long,
        @SerializedName("pickup_time") val pickupTime:Long,
        @SerializedName("pay_time") val payTime:Long,
        @SerializedName("receive_time") val receiveTime:Long,
        @SerializedName("create_time") val createTime:Long,
        @SerializedName("arrive_time") val arriveTime:Long,
        @SerializedName("cancel_time") val cancelTime:Long,

        @SerializedName("order_source") val orderSource:Int,
        @SerializedName("receive_duration") val receiveDuration:Long,
        @SerializedName("already_receive_duration") val alreadyReceiveDuration:Long,
        @SerializedName("wait_duration") val waitDuration:Long,
        @SerializedName("delivery_duration") val deliveryDuration:Long
        ){
            // This is the nested object found under the item's "cancel" key. Its duty money is an
            // Int, unlike the Double price on Item.
            data class Cancel(
                @SerializedName("descript") val descript:String,
                @SerializedName("duty_money") val dutyMoney:Int,
                @SerializedName("source") val source:Int
            )
            // An Item carries this nullable object and also a separate non-null helperId. No code
            // here keeps helperId equal to helper.id.
            data class Helper(
                @SerializedName("id") val id:Int,
                @SerializedName("name") val name:String,
                @SerializedName("phone") val phone:String
            )
        }
}
