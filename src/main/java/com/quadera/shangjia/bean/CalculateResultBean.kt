/*
 * Models the JSON reply of a price calculation as Kotlin classes that Gson fills through the
 * @SerializedName keys. The top-level bean holds a list of coupons, a list of price breakdowns and
 * one total. Each Price entry is a set of named components, each pairing a name with a Double
 * amount, plus a description list and a distance string. Values are read as sent, and only a
 * coupon's isChosen can change after parsing.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

/**
 * All three arguments are required with no defaults; priceTotal is held apart from the Price
 * entries and is not derived from them here.
 */
data class CalculateResultBean(
    @SerializedName("coupon")
    val coupon: List<Coupon>,
    @SerializedName("price")
    val price: List<Price>,
    @SerializedName("price_total")
    val priceTotal: Double
) {
    /**
     * Most fields default to zero or an empty string for direct construction, but isUsable, money
     * and webCouponInfo have no default and must always be passed, and webCouponInfo alone among
     * the strings may be null. isChosen is an Int rather than a Boolean like isUsable, and is the
     * only var. money is a Double while couponMaxMoney and couponMinAmount stay strings, so
     * comparing them needs a conversion first.
     */
    data class Coupon(
        @SerializedName("agent_id")
        val agentId: Int = 0,
        @SerializedName("area_name")
        val areaName: String = "",
        @SerializedName("coupon_info")
        val couponInfo: String = "",
        @SerializedName("coupon_max_money")
        val couponMaxMoney: String = "",
        @SerializedName("coupon_min_amount")
        val couponMinAmount: String = "",
        @SerializedName("distribute_id")
        val distributeId: Int = 0,
        @SerializedName("end_date")
        val endDate: String = "",
        @SerializedName("end_time")
        val endTime: Int = 0,
        @SerializedName("id")
        val id: String = "",
        @SerializedName("is_chosen")
        var isChosen: Int = 0,
        @SerializedName("is_usable")
        val isUsable: Boolean,
        @SerializedName("money")
        val money: Double,
        @SerializedName("rule_type")
        val ruleType: Int = 0,
        @SerializedName("start_date")
        val startDate: String = "",
        @SerializedName("start_time")
        val startTime: Int = 0,
        @SerializedName("title")
        val title: String = "",
        @SerializedName("web_coupon_info")
        val webCouponInfo: String?
    )

    /**
     * distance is a String rather than a number. desc is a mutable ArrayList, so holders can add
     * or remove entries in place. The sixteen component fields each use their own class with the
     * same two fields.
     */
    data class Price(
        @SerializedName("coupon_price")
        val couponPrice: CouponPrice,
        @SerializedName("customer_price")
        val customerPrice: CustomerPrice,
        @SerializedName("desc")
        val desc: ArrayList<PriceDescBean>,
        @SerializedName("discount_price")
        val discountPrice: DiscountPrice,
        @SerializedName("distance")
        val distance: String,
        @SerializedName("distance_price")
        val distancePrice: DistancePrice,
        @SerializedName("goods_price")
        val goodsPrice: GoodsPrice,
        @SerializedName("holiday_price")
        val holidayPrice: HolidayPrice,
        @SerializedName("insurance_price")
        val insurancePrice: InsurancePrice,
        @SerializedName("order_price")
        val orderPrice: OrderPrice,
        @SerializedName("pay_price")
        val payPrice: PayPrice,
        @SerializedName("period_price")
        val periodPrice: PeriodPrice,
        @SerializedName("platform_price")
        val platformPrice: PlatformPrice,
        @SerializedName("random_price")
        val randomPrice: RandomPrice,
        @SerializedName("start_price")
        val startPrice: StartPrice,
        @SerializedName("vip_price")
        val vipPrice: VipPrice,
        @SerializedName("weather_price")
        val weatherPrice: WeatherPrice,
        @SerializedName("weight_price")
        val weightPrice: WeightPrice
    ) {
        // Under data class equality two CouponPrice values match only when both name and price are
        // equal, with price compared as an exact Double.
        data class CouponPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class CustomerPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class DiscountPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        // Giving each component a distinct type lets the compiler reject, say, a WeightPrice
        // passed where a DistancePrice is expected, even though the fields are identical.
        data class DistancePrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class GoodsPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class HolidayPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class InsurancePrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class OrderPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        // Like its siblings, this holds one labelled amount; none of these classes adds amounts
        // together or checks them against priceTotal.
        data class PayPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class PeriodPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class PlatformPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class RandomPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class StartPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class VipPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        data class WeatherPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )

        // Last of the sixteen name and price pairs; a new component needs a class here plus a
        // matching field and JSON key in Price.
        data class WeightPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )
    }
}
