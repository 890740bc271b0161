/*
 * Lists seller types, each an integer id paired with a name.
 */
package com.quadera.shangjia.bean

data class SellerType(
    val data: List<Data>
) {
    data class Data(
        val type_id: Int,
        val type_name: String
    )
}
