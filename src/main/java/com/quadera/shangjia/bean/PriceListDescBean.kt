/*
 * Groups PriceDescBean entries as a list of lists, one inner list per group; Parcelize makes both
 * levels Parcelable, which works because PriceDescBean is Parcelable too.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PriceListDescBean(
    val descList: ArrayList<PriceDescListBean>
) : Parcelable {
    @Parcelize
    data class PriceDescListBean(
        val priceDescList: ArrayList<PriceDescBean>
    ) : Parcelable
}
