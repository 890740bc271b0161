/*
 * Describes the JSON body of an order price quote so that Gson can map it into Kotlin objects. The
 * outer wrapper holds one "data" object. That object carries one entry per charge or deduction,
 * each a labelled amount, plus a distance string and a list of description items. Gson reads the
 * wrapper first, then Data, then each nested entry by its SerializedName key, so renaming a Kotlin
 * property is harmless but changing a key string breaks the mapping. No logic or shared state
 * lives here; the classes only hold parsed values.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

/**
 * Matches the top level of the response; only the "data" key is read, and Gson skips any other
 * top-level keys.
 */
data class OrderPriceBean(
    @SerializedName("data")
    val `data`: Data
) {
    /**
     * Every property is a val with a non-null type, but Gson fills fields by reflection instead of
     * calling this constructor. A key missing from the response therefore leaves an object
     * property null, or a Double at 0.0, with no error at parse time. Distance arrives as a
     * String, so any arithmetic on it needs an explicit conversion first.
     */
    data class Data(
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
        /**
         * Each entry class has the same name-and-price shape, and keeping them as separate types
         * lets a field's type show which JSON key filled it. The price is a plain Double, so
         * summing entries can show binary rounding: 0.1 + 0.2 gives 0.30000000000000004.
         */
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

        /**
         * Nothing here derives this amount from the other entries, so it holds whatever value the
         * server sent under pay_price, not a checked sum.
         */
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

        /**
         * Like every other entry, this one is filled only from its own key, weight_price, inside
         * the data object.
         */
        data class WeightPrice(
            @SerializedName("name")
            val name: String,
            @SerializedName("price")
            val price: Double
        )
    }
}
