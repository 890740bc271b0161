/*
 * Gson wrapper that reuses AddressResultBean.Data as the shape of its "info" object.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class DefaultAddressBean(
  @SerializedName("info")
  val info: AddressResultBean.Data
)
